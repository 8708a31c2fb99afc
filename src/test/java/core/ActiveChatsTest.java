/*
 * Drives the emulated phone through two chats against a local relay, with Carol and Bobby as peer
 * accounts. chatWith moves the list selection to a nickname and issues a command; showing polls
 * until the current screen is a ChatScreen for that nickname and returns it. Carol's chat opens
 * first and Bobby's second, so the Active Chats list holds Carol at row 0 and Bobby at row 1.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.MessageListScreen;
import unnamed.ResourceStrings;
import unnamed.Strings;

/**
 * Several chats: left and right switch between the open chats, Active Chats lists them and opens
 * one, Clear Chat empties one and Close Chat closes them one by one.
 */
public class ActiveChatsTest {

	static ChatScreen chatWith(String nickname) throws Exception {
		Chats.selectRow(nickname);
		Phone.command(Strings.instance.getString(14));
		return showing(nickname);
	}

	/**
	 * The nickname is the display name shown in the list, such as Carol, not the account id
	 * carol03.
	 */
	static ChatScreen showing(final String nickname) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return ((ChatScreen) Phone.current()).conversation.nickname.equals(nickname);
			}
		});
		return (ChatScreen) Phone.current();
	}

	@Test
	public void switchListClearAndCloseChats() throws Exception {
		Phone.startRelay();
		Peer carol = Peer.signIn("carol03", "secret3", null);
		Phone.signIn("alice01", "secret1");
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Chats.waitOnline("Bobby");
		final ChatScreen carolChat = chatWith("Carol");
		// Exactly one row must arrive before the list opens, so that the title counts one chat.
		carol.chat("alice01", "one");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Chats.lines(carolChat).size() == 1;
			}
		});

		Phone.command(ResourceStrings.getString(215));
		final List list = (List) Phone.waitForScreen(MessageListScreen.class);
		// The title carries the open-chat count in parentheses.
		assertEquals("Active Chats (1)", list.getTitle());
		// Bobby's message arrives while the list is showing, and the list updates in place: both
		// the title and the size become 2.
		bobby.chat("alice01", "hey");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return list.getTitle().equals("Active Chats (2)") && list.size() == 2;
			}
		});
		assertEquals("Bobby", list.getString(1));
		Phone.select(1);
		ChatScreen bobbyChat = showing("Bobby");
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(MessageListScreen.class);
		Phone.select(0);
		showing("Carol");
		// These key presses cycle between the open chats and land on the existing screens, which
		// assertSame checks.
		Phone.key(-4);
		assertSame(bobbyChat, showing("Bobby"));
		Phone.key(-3);
		assertSame(carolChat, showing("Carol"));

		// Clearing empties Carol's rows but keeps her chat open.
		Phone.command(ResourceStrings.getString(216));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Chats.lines(carolChat).isEmpty();
			}
		});
		// Closing one chat shows the remaining one; closing the last returns to the main screen
		// and removes the Active Chats command.
		Phone.command(ResourceStrings.getString(87));
		showing("Bobby");
		assertEquals(1, ChatManager.getInstance().openChats.size());
		Phone.command(ResourceStrings.getString(87));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertFalse(ChatManager.getInstance().hasOpenChats());
		assertFalse(Phone.labels().contains(ResourceStrings.getString(215)));
	}
}
