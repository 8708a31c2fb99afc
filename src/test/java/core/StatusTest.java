package core;

import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import relay.RelayServer;
import unnamed.StatusForm;
import unnamed.ResourceStrings;
import unnamed.Strings;

/**
 * Status: each choice reaches the other signed-in account with the status message; invisible looks
 * offline to it, offline signs out, and a status chosen while signed out signs in.
 */
public class StatusTest {

	/** Chooses the status with code CODE (1..7, the form's order) and the message, then OK. */
	static void choose(int code, String message) throws Exception {
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		Phone.command(Strings.instance.getString(31));
		Form form = (Form) Phone.waitForScreen(StatusForm.class);
		((TextField) form.get(0)).setString(message);
		((ChoiceGroup) form.get(1)).setSelectedIndex(code - 1, true);
		Phone.command(ResourceStrings.getString(41));
	}

	@Test
	public void eachStatusReachesTheOtherAccount() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		String from = "<presence from=\"alice01@skype.localhost\" to=\"bobby02@skype.localhost\" name=\"Alice\">";
		bobby.waitFor(from + "<status>");

		String[] shows = {null, "chat", "away", "na", "dnd"};
		for (int code = 5; code >= 1; code--) {
			bobby.clear();
			choose(code, "note " + code);
			bobby.waitFor(from + (code == 1 ? "" : "<show>" + shows[code - 1] + "</show>") + "<status>note " + code + "</status>");
		}
		bobby.clear();
		choose(6, "");
		bobby.waitFor("<presence type=\"unavailable\" from=\"alice01@skype.localhost\"");

		choose(7, "");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !relay.isOnline("alice01");
			}
		});
		assertFalse(IMLoader.getClient().isConnected('K'));
		Phone.command(ResourceStrings.getString(32)); // offline leaves the form shown

		bobby.clear();
		choose(3, "back soon");
		bobby.waitFor(from + "<show>away</show><status>back soon</status>");
	}
}
