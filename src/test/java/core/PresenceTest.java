/*
 * Checks how the contact list reacts as two peer accounts sign in, change presence, chat and
 * disconnect while the phone is signed in through the relay. After each step, waitForRows polls
 * the shared Phone state until the row order and one row's icon match. The steps depend on each
 * other, because every wait starts from the list the previous step left behind.
 */
package core;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import unnamed.Contact2;
import unnamed.ImageCache;

/**
 * Others sign in, go away and sign out: each change moves the contact's row within its group (by
 * status) and changes its icon; a contact with an unread message keeps the unread marker.
 */
public class PresenceTest {

	/**
	 * Row indexes count the group header rows too, so index 1 is the first contact under the first
	 * group. A status of 0 asks for the unread-message image rather than a status image.
	 */
	static void waitForRows(final String rows, final int row, final int status) throws Exception {
		try {
			Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				// Vector equality depends on order, so the split labels must match the list row
				// for row.
				return Phone.rows().equals(new Vector(Arrays.asList(rows.split(","))))
						&& Phone.icon(row) == (status == 0 ? ImageCache.getImage("unread_message")
								: ImageCache.getStatusImage('K', (byte) status));
			}
		});
		} catch (AssertionError e) { throw new AssertionError(Phone.rows() + " " + Phone.icon(row) + " " + status); }
	}

	@Test
	public void presenceChangesMoveRowsAndIcons() throws Exception {
		Phone.startRelay();
		Phone.signIn("alice01", "secret1");
		// Both peers are still offline here, and the second contact row shows status 7.
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456", 2, 7);

		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		// Once the first peer signs in, its row moves ahead of the other contact to index 1.
		waitForRows("Friends,Bobby,Carol,Phones,+4930123456", 1, 1);
		Peer carol = Peer.signIn("carol03", "secret3", "away");
		waitForRows("Friends,Bobby,Carol,Phones,+4930123456", 2, 3);
		carol.presence("away", "lunch");
		bobby.presence("dnd", "");
		// The two rows swap, so the second row now holds the peer that set busy (status 5).
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456", 2, 5);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				// The roster key is built from the network char and the full id, the same form
				// waitForRows' icon lookup uses.
				return "lunch".equals(IMLoader.getRoster().getContact(Contact2.makeKey('K', "carol03@skype.localhost")).note);
			}
		});

		carol.chat("alice01", "hi");
		// The chat puts the unread marker (status 0) on row 1.
		waitForRows("Friends,Carol,Bobby,Phones,+4930123456", 1, 0);
		carol.close();
		// The peer that chatted falls back to row 2 when it disconnects, but it still shows the
		// unread marker instead of a status icon.
		waitForRows("Friends,Bobby,Carol,Phones,+4930123456", 2, 0);
		bobby.close();
		// After both peers close, row 1 shows status 7 again, as it did at the start.
		waitForRows("Friends,Bobby,Carol,Phones,+4930123456", 1, 7);
	}
}
