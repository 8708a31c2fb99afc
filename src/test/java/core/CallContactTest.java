package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CallContactsForm;
import unnamed.Strings;
import unnamed.TextNoticeScreen;

/**
 * Call on a contact: the call form shows the contact and the account's callback number; Call sends
 * the call through the relay, the call screen shows "Calling..." and then each status as it comes
 * (the callee's client rejects: refused); Cancel ends it. The credit that the relay sends on
 * sign-in shows in the list's title.
 */
public class CallContactTest {

	@Test
	public void callShowsEachStatusOnTheCallScreen() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		Phone.storeCallback("+49", "30111222");
		Calls.signIn(1, "Bobby");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Calls.title().indexOf("EUR 5.00") >= 0;
			}
		});

		Phone.key(-2);
		Phone.command(Strings.instance.getString(176));
		Phone.waitForScreen(CallContactsForm.class);
		String form = Phone.text(Phone.current());
		assertTrue(form, form.indexOf("Bobby") >= 0);
		assertTrue(form, CallContactsForm.getInstance().numberField.getString().equals("30111222"));
		Phone.command(Strings.instance.getString(176));
		Phone.waitForScreen(TextNoticeScreen.class);
		bobby.waitFor("jabber:iq:im+voice");
		assertTrue(Phone.callScreen(), Phone.callScreen().indexOf("Bobby") >= 0);
		Calls.waitForStatus("Call in progress...");
		bobby.send("<message><x xmlns=\"jabber:x:event\"><reject_call/></x></message>");
		Calls.waitForStatus("Call refused.");
		Phone.command("Cancel");
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
	}
}
