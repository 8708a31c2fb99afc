/*
 * Signs in with a password the relay refuses and checks both sides. The client shows notice 239 on
 * a text screen, the relay has no session for the account, and the client's 'K' connection is
 * down. After command 214, the main screen returns with label 29 and no overlay.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import relay.RelayServer;
import unnamed.ResourceStrings;
import unnamed.ScrollTextCanvas;
import unnamed.Strings;

/** A wrong password: the relay refuses, the program shows its notice and stays signed out. */
public class WrongPasswordTest {

	@Test
	public void aWrongPasswordShowsTheNoticeAndStaysSignedOut() throws Exception {
		RelayServer relay = Phone.startRelay();
		Phone.signIn("alice01", "wrong-password");

		ScrollTextCanvas notice = (ScrollTextCanvas) Phone.waitForScreen(ScrollTextCanvas.class);
		// Spaces are stripped from both texts, so only the wording is compared.
		assertEquals(ResourceStrings.getString(239).replace(" ", ""), notice.getText().replace(" ", ""));
		assertFalse(relay.isOnline("alice01"));
		assertFalse(IMLoader.getClient().isConnected('K'));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertTrue(Phone.labels().contains(Strings.instance.getString(29)));
		assertEquals(null, IMLoader.getMainScreen().overlay);
	}
}
