package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.Test;

import unnamed.ChatScreen;
import unnamed.GridCanvas;
import unnamed.MessageComposer;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.Strings;

/**
 * Write and send: text and an emoticon from the grid go through the relay to the other account and
 * show in the chat with the sender and the time; Back keeps the contact's draft, Clear empties it.
 */
public class ChatSendTest {

	@Test
	public void sentMessageReachesTheOtherAccount() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Phone.signIn("alice01", "secret1");
		Chats.waitOnline("Bobby");
		Settings.timeStampsEnabled = true;
		Phone.key(-2);
		Phone.command(Strings.instance.getString(14));
		final ChatScreen chat = (ChatScreen) Phone.waitForScreen(ChatScreen.class);
		assertEquals("Bobby", chat.conversation.nickname);

		Phone.key(-5);
		TextBox box = (TextBox) Phone.waitForScreen(MessageComposer.class);
		box.setString("draft");
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(ChatScreen.class);
		assertEquals("draft", chat.conversation.draft);
		Phone.command(ResourceStrings.getString(79));
		box = (TextBox) Phone.waitForScreen(MessageComposer.class);
		assertEquals("draft", box.getString());
		Phone.command(ResourceStrings.getString(64));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return ((TextBox) Phone.current()).getString().length() == 0;
			}
		});

		box.setString("hello");
		Phone.command(ResourceStrings.getString(219));
		Phone.waitForScreen(GridCanvas.class);
		Phone.key(-4);
		Phone.key(-5);
		Phone.waitForScreen(MessageComposer.class);
		assertEquals("hello :-D ", box.getString());
		Phone.command(ResourceStrings.getString(15));
		Phone.waitForScreen(ChatScreen.class);
		bobby.waitFor("<body>hello :-D</body>");
		String line = Chats.lines(chat).toString();
		assertTrue(line, line.matches("\\[\\(\\d+:\\d\\d\\)<You>: hello :-D \\]"));
		assertEquals("", chat.conversation.draft);

		// on a touch phone paragraph separators become line breaks and other characters stay
		IMLoader.touchEnabled = true;
		Phone.key(-5);
		box = (TextBox) Phone.waitForScreen(MessageComposer.class);
		box.setString("d\u00e9j\u00e0\u2029vu");
		Phone.command(ResourceStrings.getString(15));
		bobby.waitFor("<body>d\u00e9j\u00e0\nvu</body>");
		Phone.waitForScreen(ChatScreen.class);

		// UP on the grid's first page wraps to the last emoticon
		Phone.key(-5);
		box = (TextBox) Phone.waitForScreen(MessageComposer.class);
		Phone.command(ResourceStrings.getString(219));
		Phone.waitForScreen(GridCanvas.class);
		Phone.key(-1);
		Phone.key(-5);
		Phone.waitForScreen(MessageComposer.class);
		assertEquals(" :-O ", box.getString());
	}
}
