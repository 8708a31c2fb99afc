/*
 * Tests the contact list and roster by calling the roster event handler directly and comparing the
 * shown rows with comma-separated lists. The handler is found among the client dispatcher's
 * listeners by class name. The MIDlet starts once for the class, and each test clears the shared
 * roster first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import core.IMLoader;
import core.Phone;

/**
 * The roster's rules: its events place and remove rows (a group's header goes with its last
 * member, and comes back on a refresh only while groups are shown), and a roster item whose id
 * starts with '+' or a digit is a SkypeOut contact.
 */
public class RosterRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
	}

	/**
	 * Splits a comma list into the Vector form that Phone.rows() is compared with; "Work,Yuri"
	 * gives two elements.
	 */
	static Vector rows(String rows) {
		return new Vector(Arrays.asList(rows.split(",")));
	}

	/** EventDispatcher's handler of the client's roster and presence events. */
	static ChatUi events() {
		// startsWith also matches nested classes of EventDispatcher; if none is found, null is
		// returned and the caller fails with a NullPointerException.
		Vector handlers = ChatClient.getDispatcher(ChatClient.getInstance()).listeners;
		for (int i = 0; i < handlers.size(); i++)
			if (handlers.elementAt(i).getClass().getName().startsWith("unnamed.EventDispatcher"))
				return (ChatUi) handlers.elementAt(i);
		return null;
	}

	@Test
	public void rosterEventsPlaceRowsUnderTheirHeaders() throws Exception {
		ContactRegistry roster = IMLoader.getRoster();
		roster.clear();
		ContactAddress xena = new ContactAddress("xena@skype.localhost");
		events().updateContacts(xena, "Xena", rows("Work"));
		events().updateContacts(new ContactAddress("yuri@skype.localhost"), "Yuri", rows("Work"));
		// Under Work, Yuri is listed above Xena at first; after Xena's presence with status 1,
		// Xena moves to the top.
		assertEquals(rows("Work,Yuri,Xena"), Phone.rows());
		events().addMessage(xena, 1, null, null, "");
		assertEquals(rows("Work,Xena,Yuri"), Phone.rows());

		IMLoader.getMainScreen().clearContacts();
		// With groups hidden the rows have no headers, and the new Zoe row sits between Xena and
		// Yuri. Once groups are shown again, the refresh brings back both headers, each followed
		// by its members.
		Settings.showGroups = false;
		IMLoader.getMainScreen().refreshAllContacts();
		events().updateContacts(new ContactAddress("zoe@skype.localhost"), "Zoe", rows("Home"));
		assertEquals(rows("Xena,Zoe,Yuri"), Phone.rows());
		IMLoader.getMainScreen().clearContacts();
		Settings.showGroups = true;
		IMLoader.getMainScreen().refreshAllContacts();
		assertEquals(rows("Work,Xena,Yuri,Home,Zoe"), Phone.rows());

		// Removing Zoe also removes the Home header, since she was its last member; removing Yuri
		// then empties the list and drops Work from the roster.
		roster.removeContact(roster.getContact(Contact2.makeKey('K', "zoe@skype.localhost")));
		roster.removeContact(roster.getContact(Contact2.makeKey('K', "xena@skype.localhost")));
		assertEquals(rows("Work,Yuri"), Phone.rows());
		roster.removeContact(roster.getContact(Contact2.makeKey('K', "yuri@skype.localhost")));
		assertEquals(0, Phone.rows().size());
		assertFalse(roster.hasGroup("Work"));
	}

	@Test
	public void idsStartingWithPlusOrADigitAreSkypeOut() throws Exception {
		IMLoader.getRoster().clear();
		// Ids starting with '+' or a digit get status 10, and a letter-first id gets 7. With no
		// name given, each nickname is the id, and the connection name is string 74.
		String[] ids = {"+4912345", "0049123", "9bob", "bob"};
		int[] status = {10, 10, 10, 7};
		for (int i = 0; i < ids.length; i++) {
			events().updateContacts(new ContactAddress(ids[i] + "@skype.localhost"), null, new Vector());
			Contact2 c = IMLoader.getRoster().getContact(Contact2.makeKey('K', ids[i] + "@skype.localhost"));
			assertEquals(ids[i], status[i], c.status);
			assertEquals(ids[i], c.nickname);
			assertEquals(ResourceStrings.getString(74), c.connectionName);
		}
		IMLoader.getRoster().clear();
		assertEquals(0, Phone.rows().size());
	}
}
