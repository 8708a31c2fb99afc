/*
 * Checks subscription handling. The relay runs on an accounts file with two extra accounts, and
 * three peers sign in before the phone. One peer's request is accepted, another's is declined, Add
 * Contact sends a request, and a third peer's unsubscribe removes it from the list. Every step
 * goes through ConfirmForm or an alert on the phone, then the test checks the peer stream and the
 * relay's lists.
 */
package core;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

import relay.RelayServer;
import unnamed.ConfirmForm;
import unnamed.ContactForm;
import unnamed.ResourceStrings;
import unnamed.Strings;

/**
 * Another account adds this one: the request asks; Yes adds it back and answers "subscribed", No
 * answers "unsubscribed". Adding an account asks it. An account that removes this one gives the
 * notice and leaves the list.
 */
public class SubscriptionTest {

	/**
	 * One send carries both the roster item and the subscribe presence to the given account.
	 */
	static void add(Peer peer, String name) throws Exception {
		peer.send("<iq type=\"set\" id=\"r1\"><query xmlns=\"jabber:iq:roster\"><item jid=\"" + name
				+ "@skype.localhost\"/></query></iq><presence type=\"subscribe\" to=\"" + name + "@skype.localhost\"/>");
	}

	@Test
	public void requestsAskAndRemovalsLeaveTheList() throws Exception {
		// The stub accounts are copied to a temporary file and two accounts are appended to it, so
		// the stub file itself is left unchanged.
		File accounts = File.createTempFile("accounts", ".txt");
		accounts.deleteOnExit();
		Files.copy(new File("stubs/accounts.txt").toPath(), accounts.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		FileWriter w = new FileWriter(accounts, true);
		w.write("\ndave04;secret4;Dave\nerin05;secret5;Erin\n");
		w.close();
		// The relay is built here on port 4443 with this file, instead of through
		// Phone.startRelay.
		final RelayServer relay = new RelayServer(4443, accounts);
		relay.start();
		Peer dave = Peer.signIn("dave04", "secret4", null);
		Peer erin = Peer.signIn("erin05", "secret5", null);
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().size() == 5 && Phone.labels().contains(Strings.instance.getString(30));
			}
		});

		add(dave, "alice01");
		Phone.waitForScreen(ConfirmForm.class);
		// The confirm text must contain the requester's id followed directly by text 235.
		assertTrue(Phone.text(Phone.current()), Phone.text(Phone.current()).indexOf("dave04" + ResourceStrings.getString(235)) >= 0);
		Phone.command(ResourceStrings.getString(9));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				// Accepting has to both add the row and make the relay list the requester for this
				// account.
				return Phone.rows().contains("Dave") && relay.lists("alice01", "dave04");
			}
		});
		dave.waitFor("<presence from=\"alice01@skype.localhost\"");

		add(erin, "alice01");
		Phone.waitForScreen(ConfirmForm.class);
		Phone.command(ResourceStrings.getString(52));
		erin.waitFor("type=\"unsubscribed\" from=\"alice01@skype.localhost\"");
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		// After declining, neither account lists the other and the phone shows no row for the
		// requester.
		assertTrue(!Phone.rows().contains("Erin") && !relay.lists("alice01", "erin05") && !relay.lists("erin05", "alice01"));

		// Add Contact asks the added account
		Phone.command(Strings.instance.getString(111));
		Phone.waitForText("Add Contact");
		// Entry 0 of the Add Contact list leads to ContactForm, where field 0 takes the account
		// id.
		Phone.select(0);
		Phone.waitForScreen(ContactForm.class);
		Phone.enter(0, "erin05");
		Phone.command(Strings.instance.getString(111));
		erin.waitFor("type=\"subscribe\" from=\"alice01@skype.localhost\"");

		bobby.send("<presence type=\"unsubscribed\" to=\"alice01@skype.localhost\"/>");
		// The removal shows notice 234, and then the peer's row and the relay listing both go
		// away.
		Phone.waitForAlert(ResourceStrings.getString(234));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !Phone.rows().contains("Bobby") && !relay.lists("alice01", "bobby02");
			}
		});
	}
}
