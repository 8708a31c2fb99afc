package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.TextForm;
import unnamed.TextNoticeScreen;

/**
 * An incoming call from another signed-in account: "Incoming Call" names the caller; answering
 * shows the wait screen (the caller's call stays in progress), whose Cancel declines: the caller
 * then gets "finished".
 */
public class IncomingCallTest {

	@Test
	public void answerThenCancelEndsTheCall() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		Calls.signIn(1, "Bobby");

		bobby.send("<presence type=\"voice\"><x xmlns=\"http://jabber.org/protocol/muc\"/>"
				+ "<user id=\"+4940555666\"/><user id=\"alice01\"/></presence>");
		Phone.waitForText("Incoming Call");
		String text = Phone.text(Phone.current());
		assertTrue(text, text.indexOf("bobby02") >= 0);
		bobby.waitFor("<show>inprogress</show>");
		Phone.command(TextForm.okCommand.getLabel());
		Phone.waitForScreen(TextNoticeScreen.class);
		Thread.sleep(300);
		assertTrue(bobby.received(), bobby.received().indexOf("<show>finished</show>") < 0);
		Phone.command("Cancel");
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		bobby.waitFor("<show>finished</show>");
	}
}
