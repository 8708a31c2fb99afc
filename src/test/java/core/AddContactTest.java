package core;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import relay.RelayServer;
import unnamed.ContactForm;
import unnamed.Strings;

/**
 * Add contact, Skype Contact: the ID and nickname go to the relay as a roster add; the relay's push
 * puts the contact in the list. Signed out, the program says to connect first.
 */
public class AddContactTest {

	@Test
	public void anAddedContactAppearsInTheList() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Phone.signIn("alice01", "secret1");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().size() == 5 && Phone.labels().contains(Strings.instance.getString(111));
			}
		});
		Phone.command(Strings.instance.getString(111));
		Phone.waitForText("Add Contact");
		Phone.select(0);
		Phone.waitForScreen(ContactForm.class);
		Phone.enter(0, "dave04");
		Phone.enter(1, "Dave");
		Phone.command(Strings.instance.getString(111));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().contains("Dave") && relay.lists("alice01", "dave04");
			}
		});
		assertTrue(Phone.rows().toString(), Phone.rows().indexOf("Dave") == Phone.rows().indexOf("ungrouped contacts") + 1);

		Phone.command(Strings.instance.getString(30));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !relay.isOnline("alice01") && Phone.labels().contains(Strings.instance.getString(29));
			}
		});
		Phone.command(Strings.instance.getString(111));
		Phone.waitForText("Add Contact");
		Phone.select(0);
		Phone.waitForAlert(Strings.instance.getString(115));
	}
}
