/*
 * Checks that View Profile shows a peer's details. The peer sets its presence before the phone
 * signs in, so that presence reaches the phone with the roster. The test then opens the profile
 * from the peer's row, compares the whole form text, and goes Back.
 */
package core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import unnamed.Contact2;
import unnamed.MessageInfoForm;
import unnamed.Strings;

/**
 * View Profile shows the contact's id, nickname, status, status message and group; Back returns to
 * the list.
 */
public class ProfileTest {

	@Test
	public void theProfileShowsTheContact() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		bobby.presence("away", "at lunch");
		Phone.signIn("alice01", "secret1");
		// Waiting for the note as well as the five rows keeps the profile from opening before the
		// status message has reached the roster.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.rows().size() == 5 && "at lunch".equals(IMLoader.getRoster().getContact(
						Contact2.makeKey('K', "bobby02@skype.localhost")).note);
			}
		});
		Phone.moveTo("Bobby");
		Phone.command(Strings.instance.getString(16));
		MessageInfoForm form = (MessageInfoForm) Phone.waitForScreen(MessageInfoForm.class);
		// The text must match exactly, including the double spaces after each label and the blank
		// line after each field.
		assertEquals("Profile\nID:  bobby02\n\nNickname:  Bobby\n\nStatus:  Away\n\n"
				+ "Status message:  at lunch\n\nGroup:  Friends\n\n", Phone.text(form));
		Phone.command(Strings.instance.getString(64));
		// Back (string 64) must return to the main screen's class.
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
	}
}
