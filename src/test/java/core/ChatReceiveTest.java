/*
 * Signs the phone in against a local relay with two peers and checks what an incoming message does
 * under two notification settings. recordVibrations replaces MicroEmulator's static device with a
 * proxy that logs each vibrate argument and forwards every call to the real device, so the
 * emulator keeps working. The first message arrives with mode index 0 and vibration on: the chat
 * fills in the background and 800 is logged. The second arrives with mode index 2 and vibration
 * off: Carol's chat comes to the front and nothing more is logged.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.Test;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

import unnamed.ChatManager;
import unnamed.ChatScreen;
import unnamed.Contact2;
import unnamed.ImageCache;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.Strings;

/**
 * Receive: an incoming message fills the sender's chat, marks the contact unread in the list and
 * plays the tone (silent on this host) and vibrates as the Notifications settings say; with "open
 * chat" set it opens the sender's chat; opening the chat clears the mark.
 */
public class ChatReceiveTest {

	/** Puts a device in place that records the vibrations asked of it and passes the rest on. */
	static Vector recordVibrations() throws Exception {
		final Vector vibrations = new Vector();
		final Device real = DeviceFactory.getDevice();
		// DeviceFactory holds the device in a private static field named device, so reflection is
		// the only way to swap it.
		java.lang.reflect.Field field = DeviceFactory.class.getDeclaredField("device");
		field.setAccessible(true);
		field.set(null, Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
				new InvocationHandler() {
					public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
						// Only vibrate is recorded, by its first argument; every call, vibrate
						// included, still reaches the real device.
						if (m.getName().equals("vibrate"))
							vibrations.addElement(args[0]);
						return m.invoke(real, args);
					}
				}));
		return vibrations;
	}

	static Contact2 contact(String name) {
		// The roster keys contacts by protocol 'K' and the account id with the @skype.localhost
		// suffix.
		return IMLoader.getRoster().getContact(Contact2.makeKey('K', name + "@skype.localhost"));
	}

	@Test
	public void incomingMessageFillsTheChatAndMarksTheContact() throws Exception {
		Phone.startRelay();
		Peer bobby = Peer.signIn("bobby02", "secret2", null);
		Peer carol = Peer.signIn("carol03", "secret3", null);
		Phone.signIn("alice01", "secret1");
		Chats.waitOnline("Carol");
		Chats.waitOnline("Bobby");
		Vector vibrations = recordVibrations();
		// With timestamps off, a row reads exactly "<Bobby>: hi there " with no time prefix.
		Settings.timeStampsEnabled = false;
		Settings.vibrateEnabled = true;
		Settings.modeIndex = 0;
		Settings.soundMode = 1;

		bobby.chat("alice01", "hi there");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				// The unread mark is checked by identity against the cached image.
				return Phone.icon(Phone.rows().indexOf("Bobby")) == ImageCache.getImage("unread_message");
			}
		});
		ChatScreen chat = ChatManager.getInstance().getChatWindow(contact("bobby02"));
		assertEquals("[<Bobby>: hi there ]", Chats.lines(chat).toString());
		assertTrue(ChatManager.getInstance().hasUnread);
		// Under mode 0 the chat opens without taking the screen.
		assertSame(IMLoader.getMainScreen(), Phone.current());
		assertEquals("[800]", vibrations.toString());

		Settings.modeIndex = 2;
		Settings.vibrateEnabled = false;
		carol.chat("alice01", "hello");
		final ChatScreen carolChat = (ChatScreen) Phone.waitForScreen(ChatScreen.class);
		assertEquals("Carol", carolChat.conversation.nickname);
		assertEquals("[<Carol>: hello ]", Chats.lines(carolChat).toString());
		// The log still holds a single entry, because vibration was switched off.
		assertEquals("[800]", vibrations.toString());
		assertEquals(2, ChatManager.getInstance().openChats.size());
		assertNotNull(ChatManager.getNotifier(ChatManager.getInstance()));

		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		Chats.selectRow("Bobby");
		Phone.command(Strings.instance.getString(14));
		// Reopening from the list returns the existing screen and clears hasUnread.
		assertSame(chat, Phone.waitForScreen(ChatScreen.class));
		assertFalse(ChatManager.getInstance().hasUnread);
	}
}
