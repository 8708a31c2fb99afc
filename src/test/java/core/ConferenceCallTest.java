/*
 * Drives a conference call end to end. Two peers sign in on the relay, and the phone signs in with
 * a stored account and callback number. The chosen contacts are ticked on the multi-select form,
 * and the test waits until each peer's stream carries the voice query.
 */
package core;

import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.CallContactsForm;
import unnamed.Strings;
import unnamed.TextNoticeScreen;

/**
 * Conference Call: the online contacts chosen on the multi-select form go to the call form, and
 * Call rings each of them through the relay.
 */
public class ConferenceCallTest {

	@Test
	public void chosenContactsAreCalledTogether() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Peer carol = Peer.signIn("carol03", "secret3", null);
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		Phone.storeCallback("+49", "30111222");
		Phone.command(Strings.instance.getString(29));
		Chats.waitOnline("Bobby");
		Chats.waitOnline("Carol");

		Phone.command(Strings.instance.getString(191));
		Phone.waitForText(Strings.instance.getString(191));
		// The form's first item is the contact chooser. Rows are ticked by index, so only rows
		// whose label matches exactly are picked, whatever their order.
		ChoiceGroup group = (ChoiceGroup) ((Form) Phone.current()).get(0);
		for (int i = 0; i < group.size(); i++)
			if (group.getString(i).equals("Bobby") || group.getString(i).equals("Carol"))
				Phone.choose(0, i);
		Phone.command(Strings.instance.getString(176));
		Phone.waitForScreen(CallContactsForm.class);
		String form = Phone.text(Phone.current());
		assertTrue(form, form.indexOf("Bobby") >= 0 && form.indexOf("Carol") >= 0);

		// The same label now fires the call form's own command, which places the call.
		Phone.command(Strings.instance.getString(176));
		Phone.waitForScreen(TextNoticeScreen.class);
		bobby.waitFor("jabber:iq:im+voice");
		carol.waitFor("jabber:iq:im+voice");
	}
}
