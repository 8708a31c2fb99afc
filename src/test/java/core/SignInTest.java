/*
 * Checks Sign In both without and with a stored account. A peer signs in away before the phone
 * starts. The first Sign In has no account and opens Account Setup. After the account is stored,
 * the second Sign In reaches the relay, and the test waits for the roster rows and checks each
 * contact's icon.
 */
package core;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import relay.RelayServer;
import unnamed.AccountForm;
import unnamed.ImageCache;
import unnamed.Strings;

/**
 * Sign In: without an account it opens Account Setup; with one it signs in to the relay and the
 * roster arrives under its groups, each contact with its presence.
 */
public class SignInTest {

	@Test
	public void signInShowsTheRosterUnderItsGroups() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Peer.signIn("bobby02", "secret2", "away");
		Phone.startLicensed();
		Phone.command(Strings.instance.getString(29));
		Phone.waitForScreen(AccountForm.class);

		// The main screen is shown again before the account is stored, because the next Sign In is
		// issued from the list.
		IMLoader.show(IMLoader.getMainScreen());
		Phone.storeAccount("alice01", "secret1");
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		Phone.command(Strings.instance.getString(29));
		// The wait also needs row 1's icon, because the peer's presence can arrive after the rows
		// do.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return relay.isOnline("alice01") && Phone.rows().size() == 5
						&& Phone.icon(1) == ImageCache.getStatusImage('K', (byte) 3);
			}
		});
		assertTrue(Phone.rows().toString(), Phone.rows().equals(
				new java.util.Vector(Arrays.asList("Friends", "Bobby", "Carol", "Phones", "+4930123456"))));
		assertSame(ImageCache.getStatusImage('K', (byte) 3), Phone.icon(1));
		assertSame(ImageCache.getStatusImage('K', (byte) 7), Phone.icon(2));
		// Indexes 1, 2 and 4 are the contacts; 0 and 3 are the group headers.
		assertSame(ImageCache.getStatusImage('K', (byte) 10), Phone.icon(4));
		assertSame(null, IMLoader.getMainScreen().overlay);
		// Once signed in, the list offers the sign-out command (string 30).
		assertTrue(Phone.labels().contains(Strings.instance.getString(30)));
	}
}
