/*
 * Checks Sign Out. The phone signs in beside a peer, then signs out, and the test confirms that
 * the peer receives an unavailable presence, that the relay and client show the account offline,
 * and that the sign-in command replaces sign-out.
 */
package core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import relay.RelayServer;
import unnamed.Strings;

/** Sign Out leaves the stream; the other signed-in accounts see the account offline. */
public class SignOutTest {

	@Test
	public void signOutShowsTheAccountOfflineToTheOthers() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		bobby.waitFor("<presence from=\"alice01@skype.localhost\"");
		// The peer's buffer is cleared after the sign-in presence arrives, so the next wait can
		// only match the presence sent by sign-out.
		bobby.clear();

		Phone.command(Strings.instance.getString(30));
		bobby.waitFor("<presence type=\"unavailable\" from=\"alice01@skype.localhost\"");
		assertFalse(relay.isOnline("alice01"));
		assertFalse(IMLoader.getClient().isConnected('K'));
		assertTrue(Phone.labels().contains(Strings.instance.getString(29)));
		assertFalse(Phone.labels().contains(Strings.instance.getString(30)));
	}
}
