/*
 * Checks the confirmation step of deleting a contact. After sign-in, Bobby gets one history
 * message. The first answer keeps him in the list and on the relay; the second removes him from
 * the list, the relay and the history, while Carol stays.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import relay.RelayServer;
import unnamed.Contact2;
import unnamed.HistoryManager;
import unnamed.Settings;
import unnamed.Strings;
import unnamed.TextForm;

/**
 * Delete contact asks first: No leaves the contact; Yes removes it on the relay, from the list and
 * from the history.
 */
public class DeleteContactTest {

	@Test
	public void deleteAsksThenRemovesEverywhere() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Phone.signIn("alice01", "secret1");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				// Five rows means the roster has fully arrived: two group headers and three
				// entries, as GroupsTest lists them.
				return Phone.rows().size() == 5;
			}
		});
		final Contact2 bobby = IMLoader.getRoster().getContact(Contact2.makeKey('K', "bobby02@skype.localhost"));
		// History is kept only with a non-zero limit. The message is stored under 'K', keyed by
		// the hash of the contact's key, which the later checks reuse.
		Settings.historyLimit = 10;
		HistoryManager.getInstance().saveMessage(bobby, (byte) 1, "hi");
		final int hash = bobby.getKey().hashCode();
		assertEquals(1, HistoryManager.getInstance().getStore(new Character('K')).loadMessages(hash).size());

		Phone.moveTo("Bobby");
		Phone.command(Strings.instance.getString(110));
		Phone.waitForScreen(TextForm.class);
		Phone.command(Strings.instance.getString(109));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertTrue(Phone.rows().contains("Bobby"));
		assertTrue(relay.lists("alice01", "bobby02"));

		Phone.command(Strings.instance.getString(110));
		Phone.waitForScreen(TextForm.class);
		Phone.command(Strings.instance.getString(10));
		// The removal reaches the list, the relay and the history store at different moments, so
		// all three are polled together rather than asserted once.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return !Phone.rows().contains("Bobby") && !relay.lists("alice01", "bobby02")
						&& HistoryManager.getInstance().getStore(new Character('K')).loadMessages(hash).size() == 0;
			}
		});
		assertFalse(IMLoader.getRoster().contains(bobby));
		assertTrue(Phone.rows().toString(), Phone.rows().contains("Carol"));
	}
}
