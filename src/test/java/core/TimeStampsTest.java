/*
 * Drives the signed-in program through a local relay to check that the time-stamp toggle acts on
 * every chat, not just the one it is issued in. One chat switches stamps on, and the other open
 * chat must then offer the opposite command. The setting and its stored record must agree, and a
 * peer's later messages must arrive with or without a "(h:mm)" prefix. waitForLine polls until a
 * chat's line at a given index exists and matches a regex.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SettingsStore;

/**
 * Show Time Stamps / Hide Time Stamps switch the stamps for all chats: the other open chat offers
 * the opposite command too, and later messages there come with or without the time.
 */
public class TimeStampsTest {

	static void waitForLine(final ChatScreen chat, final int i, final String pattern) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				// The size check comes first, so elementAt(i) is only reached once line i exists;
				// matches() must cover the whole line, trailing space included.
				return Chats.lines(chat).size() > i && ((String) Chats.lines(chat).elementAt(i)).matches(pattern);
			}
		});
	}

	@Test
	public void stampsSwitchForAllChats() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		Chats.waitOnline("Bobby");
		// Stamps start off, so the first command, string 217, has to be the one that turns them
		// on.
		Settings.timeStampsEnabled = false;
		ActiveChatsTest.chatWith("Carol");
		// Carol's chat is opened and then left for the main screen before Bobby's is opened, so
		// two chats stay open.
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		final ChatScreen bobbyChat = ActiveChatsTest.chatWith("Bobby");

		Phone.command(ResourceStrings.getString(217));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.labels().contains(ResourceStrings.getString(218));
			}
		});
		assertTrue(Settings.timeStampsEnabled);
		// Record 24 stores the setting as 1 or 0; it is checked again at the end, after switching
		// off.
		assertEquals(1, SettingsStore.getIntRecord(24));
		Phone.key(-4);
		ActiveChatsTest.showing("Carol");
		// Carol's chat was not where the command was given, yet it already offers 218, the
		// opposite command.
		assertTrue(Phone.labels().contains(ResourceStrings.getString(218)));
		bobby.chat("alice01", "stamped");
		// Index 0 is the first line in Bobby's chat: the time in parentheses, then the sender and
		// text.
		waitForLine(bobbyChat, 0, "\\(\\d+:\\d\\d\\)<Bobby>: stamped ");

		Phone.command(ResourceStrings.getString(218));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.labels().contains(ResourceStrings.getString(217));
			}
		});
		Phone.key(-3);
		ActiveChatsTest.showing("Bobby");
		assertTrue(Phone.labels().contains(ResourceStrings.getString(217)));
		bobby.chat("alice01", "plain");
		// The second line has no time prefix at all.
		waitForLine(bobbyChat, 1, "<Bobby>: plain ");
		assertEquals(0, SettingsStore.getIntRecord(24));
	}
}
