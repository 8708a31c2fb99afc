/*
 * Exercises per-contact history through the chat screen. A sent and a received message are stored,
 * then listed newest first as numbered, timestamped entries. They are cleared through the
 * confirmation form, which also empties the chat. With the limit at zero, an incoming message is
 * shown but not stored, and the history form says so and links to the settings.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextBox;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.ConfirmForm;
import unnamed.HistoryForm;
import unnamed.MessageComposer;
import unnamed.ResourceStrings;
import unnamed.Settings;

/**
 * History: sent and received messages are kept in 'IM_HISTORY_K'; History lists the contact's
 * messages newest first; Clear asks, then deletes them; with history off the program says so and
 * offers the history settings.
 */
public class HistoryTest {

	/**
	 * Returns the text of the history form's item at I; it casts, so the item must be a
	 * StringItem.
	 */
	static String item(Form form, int i) {
		return ((StringItem) form.get(i)).getText();
	}

	@Test
	public void historyShowsClearsAndPointsToSettings() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		Chats.waitOnline("Bobby");
		Settings.historyLimit = 50;
		final ChatScreen chat = ActiveChatsTest.chatWith("Bobby");
		Phone.command(ResourceStrings.getString(79));
		((TextBox) Phone.waitForScreen(MessageComposer.class)).setString("ping");
		Phone.command(ResourceStrings.getString(15));
		Phone.waitForScreen(ChatScreen.class);
		bobby.waitFor("<body>ping</body>");
		// Spaces the two messages apart in time, so the newest-first order checked below does not
		// rest on equal timestamps.
		Thread.sleep(20);
		bobby.chat("alice01", "pong");
		// Opening the store with false throws until the store exists; waitFor treats that as not
		// ready yet and polls again.
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Chats.lines(chat).size() == 2
						&& RecordStore.openRecordStore("IM_HISTORY_K", false).getNumRecords() == 2;
			}
		});

		Phone.command(ResourceStrings.getString(57));
		Form history = (Form) Phone.waitForScreen(HistoryForm.class);
		assertEquals(2, history.size());
		// Entry 1 is the reply, since numbering starts at 1 and runs newest first. Each entry
		// holds the date, time and sender, then the text ending in CR LF.
		assertTrue(item(history, 0), item(history, 0).matches("1\\) \\d+\\.\\d+\\.\\d{4} \\d\\d:\\d\\d:\\d\\d Bobby:\npong\r\n"));
		assertTrue(item(history, 1), item(history, 1).matches("2\\) .* You:\nping\r\n"));
		Phone.command(ResourceStrings.getString(64));
		Phone.waitForScreen(ConfirmForm.class);
		Phone.command(ResourceStrings.getString(9));
		// Clearing returns to the same form object, now empty, rather than building a new one.
		assertSame(history, Phone.waitForScreen(HistoryForm.class));
		assertEquals(0, history.size());
		assertEquals(0, RecordStore.openRecordStore("IM_HISTORY_K", false).getNumRecords());
		assertEquals(0, Chats.lines(chat).size());
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(ChatScreen.class);

		Settings.historyLimit = 0;
		bobby.chat("alice01", "unsaved");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Chats.lines(chat).size() == 1;
			}
		});
		Phone.command(ResourceStrings.getString(57));
		history = (Form) Phone.waitForScreen(HistoryForm.class);
		assertEquals(ResourceStrings.getString(65) + ResourceStrings.getString(107), item(history, 0) + item(history, 1));
		Phone.command(ResourceStrings.getString(222));
		Phone.waitForText(ResourceStrings.getString(58).trim());
	}
}
