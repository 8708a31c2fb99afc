/*
 * Adds a phone-number contact through the second entry of the add menu and checks that it reaches
 * both the relay's roster for alice01 and the phone's list. Germany's dial code is put before the
 * entered digits, so 301234567 becomes +49301234567.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Arrays;

import org.junit.Test;

import relay.RelayServer;
import unnamed.AddContactForm;
import unnamed.Contact2;
import unnamed.CountryCodes;
import unnamed.ImageCache;
import unnamed.Strings;

/**
 * Add contact, SkypeOut Contact: the country's dial code and the number make the id; the contact
 * shows with the SkypeOut status.
 */
public class AddPhoneContactTest {

	@Test
	public void aPhoneContactGetsTheDialCodeAndSkypeOutStatus() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Phone.signIn("alice01", "secret1");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().size() == 5 && Phone.labels().contains(Strings.instance.getString(111));
			}
		});
		Phone.command(Strings.instance.getString(111));
		Phone.waitForText("Add Contact");
		Phone.select(1);
		Phone.waitForScreen(AddContactForm.class);
		Phone.choose(0, Arrays.asList(CountryCodes.names).indexOf("Germany"));
		Phone.enter(1, "301234567");
		Phone.enter(2, "Office");
		Phone.command(Strings.instance.getString(111));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().contains("Office") && relay.lists("alice01", "+49301234567");
			}
		});
		// The roster key uses protocol 'K' and the id with the @skype.localhost suffix, while the
		// relay lists the bare number.
		Contact2 office = IMLoader.getRoster().getContact(Contact2.makeKey('K', "+49301234567@skype.localhost"));
		assertEquals(10, office.status);
		// The row icon must be the very cached image for 'K' and status 10.
		assertSame(ImageCache.getStatusImage('K', (byte) 10), Phone.icon(Phone.rows().indexOf("Office")));
	}
}
