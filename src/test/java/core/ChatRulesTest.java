/*
 * Tests the chat and history classes directly on the licensed program, with no relay, using Bobby
 * and Carol, who are added once to the roster with timestamps off. Drawing checks paint a
 * ChatScreen into an off-screen image and compare which pixel rows carry non-white ink. They read
 * firstLineY and lineHeight by reflection and the wrapped rows through Chats.lines. The history
 * tests share HistoryManager's singleton and its 'K' store, so each one clears the store or sets
 * Settings.historyLimit before writing.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ChatEventHandler;
import unnamed.ChatManager;
import unnamed.ChatMessage;
import unnamed.ChatScreen;
import unnamed.Contact2;
import unnamed.Decimal;
import unnamed.HistoryManager;
import unnamed.HistoryRecord;
import unnamed.HistoryStore;
import unnamed.Settings;

/**
 * The rules under the chat jobs: ChatScreen's line wrapping, scrolling and Clear Chat; the history
 * limit and its pruning; the history record layout that the writer and the History form share.
 */
public class ChatRulesTest {

	/**
	 * Built with protocol 'K', status byte 7 and flag true, and shared by every test in the class.
	 */
	static Contact2 bobby, carol;

	@BeforeClass
	public static void start() throws Exception {
		Phone.startLicensed();
		bobby = new Contact2('K', "bobby02@skype.localhost", "Bobby", (byte) 7, true);
		carol = new Contact2('K', "carol03@skype.localhost", "Carol", (byte) 7, true);
		IMLoader.getRoster().addContact(bobby);
		IMLoader.getRoster().addContact(carol);
		Settings.timeStampsEnabled = false;
	}

	/** Paints the chat; returns the y (TOP to BOTTOM) of every pixel row with ink left of the scrollbar. */
	static Vector inkedLines(ChatScreen chat, int top, int bottom) throws Exception {
		// A whole frame is painted, but each row scan stops 6 pixels short of the right edge. The
		// 0xffffff mask drops alpha, so any non-white pixel counts, and each y is recorded once.
		Image image = Image.createImage(chat.getWidth(), chat.getHeight());
		chat.paint(image.getGraphics());
		int[] rgb = new int[chat.getWidth() - 6];
		Vector lines = new Vector();
		for (int y = top; y < bottom; y++) {
			image.getRGB(rgb, 0, rgb.length, 0, y, rgb.length, 1);
			for (int x = 0; x < rgb.length; x++)
				if ((rgb[x] & 0xffffff) != 0xffffff && !lines.contains(new Integer(y)))
					lines.addElement(new Integer(y));
		}
		return lines;
	}

	static int field(ChatScreen chat, String name) throws Exception {
		java.lang.reflect.Field f = ChatScreen.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.getInt(chat);
	}

	@Test
	public void longMessagesWrapAtBreaksWithinTheWidth() throws Exception {
		ChatScreen chat = new ChatScreen(bobby);
		String text = "the quick brown fox jumps over the lazy dog, again and again. "
				+ "Averyveryveryverylongwordthatcannotfitononerowatall ok?";
		chat.addMessage(1, text);
		Vector lines = Chats.lines(chat);
		StringBuffer joined = new StringBuffer();
		Font font = Font.getFont(32, 0, 8);
		for (int i = 0; i < lines.size(); i++) {
			String row = (String) lines.elementAt(i);
			// Every trimmed row must fit the screen width less 5 pixels in this font.
			assertTrue(row, font.stringWidth(row.trim()) <= chat.getWidth() - 5);
			joined.append(row);
		}
		// The first row ends at a space. Joining all rows and trimming gives back the prefix and
		// the full text, so the long word is split without losing characters.
		assertTrue(lines.toString(), lines.size() > 3);
		assertTrue(lines.toString(), ((String) lines.elementAt(0)).endsWith(" "));
		assertEquals("<Bobby>: " + text, joined.toString().trim());
	}

	@Test
	public void aScrolledPageIsDrawnWholeUpToTheLastRow() throws Exception {
		ChatScreen chat = new ChatScreen(bobby);
		for (int i = 1; i <= 10; i++)
			chat.addMessage(1, "row " + i);
		int[] keys = {ChatScreen.UP, ChatScreen.UP, ChatScreen.DOWN, ChatScreen.UP, ChatScreen.UP};
		// the rows that are wholly in view
		int top = field(chat, "firstLineY"), rows = field(chat, "lineHeight");
		// The bottom is the end of the last whole row: with firstLineY 20, lineHeight 12 and
		// height 100, (100 - 20) / 12 = 6 rows, giving bottom 92.
		int bottom = top + (chat.getHeight() - top) / rows * rows;
		for (int i = 0; i < keys.length; i++) {
			chat.keyPressed(chat.getKeyCode(keys[i]));
			Vector scrolled = inkedLines(chat, top, bottom);
			// After each key the page is painted twice, and both paints must ink the same pixel
			// rows.
			assertEquals("after key " + i, inkedLines(chat, top, bottom), scrolled);
		}
	}

	@Test
	public void aShortRowOpeningWithAParenthesisIsDrawnAndSoAreTheNext() throws Exception {
		ChatScreen chat = new ChatScreen(bobby);
		chat.addMessage(1, "hi\n(a");
		chat.addMessage(1, "next");
		// The text after the line break becomes its own row with a trailing space. The band of the
		// third row, "next", must carry ink.
		assertEquals("(a ", Chats.lines(chat).elementAt(1));
		int top = field(chat, "firstLineY"), rows = field(chat, "lineHeight");
		assertTrue(inkedLines(chat, top + 2 * rows, top + 3 * rows).size() > 0);
	}

	@Test
	public void aContactRemovedByTheServerTakesItsChatTabAlong() throws Exception {
		ChatManager chats = ChatManager.getInstance();
		try {
			chats.openChat(carol);
			chats.openChat(bobby);
			// The change event for Bobby removes his chat, so reopening Carol's leaves one open
			// chat. clearAll in finally empties the singleton for the other tests.
			new ChatEventHandler(chats).onContactChanged(bobby);
			chats.openChat(carol);
			assertEquals(1, chats.openChats.size());
		} finally {
			chats.clearAll();
		}
	}

	@Test
	public void clearChatDrawsTheNextMessageAsAFreshChatDoes() throws Exception {
		ChatScreen chat = new ChatScreen(bobby);
		for (int i = 1; i <= 30; i++)
			chat.addMessage(1, "row " + i);
		java.lang.reflect.Field clear = ChatScreen.class.getDeclaredField("clearCommand");
		clear.setAccessible(true);
		// Clear is reached through the private clearCommand. The next message must then paint the
		// same rows as on a fresh screen, so the scroll position left by the 30 rows cannot carry
		// over.
		chat.commandAction((Command) clear.get(chat), chat);
		chat.addMessage(1, "after");
		ChatScreen fresh = new ChatScreen(bobby);
		fresh.addMessage(1, "after");
		assertEquals(inkedLines(fresh, 0, chat.getHeight()), inkedLines(chat, 0, chat.getHeight()));
	}

	static int count(Contact2 c) throws Exception {
		// Records are filed under the hash code of the contact's key, and a new store reads them.
		return new HistoryStore(new Character('K')).getRecords(c.getKey().hashCode()).size();
	}

	@Test
	public void historyAtItsLimitDropsWholeContactsOrEverything() throws Exception {
		HistoryManager history = HistoryManager.getInstance();
		history.getStore(new Character('K')).clearAll();
		Settings.historyLimit = 6;
		for (int i = 0; i < 3; i++) {
			history.saveMessage(bobby, (byte) 1, "b" + i);
			history.saveMessage(carol, (byte) 2, "c" + i);
		}
		assertEquals(6, history.countMessages());
		// Six records fill the limit of 6, and the seventh save prunes down to 4. Either Carol's
		// three go (Bobby 3 + 1 = 4) or Bobby's three go (Bobby 1, Carol 3).
		history.saveMessage(bobby, (byte) 2, "over");
		assertEquals(4, history.countMessages());
		assertTrue(count(bobby) + " " + count(carol), count(bobby) == 4 || count(bobby) == 1 && count(carol) == 3);
		Phone.waitForAlert("Cleaning history.");

		history.getStore(new Character('K')).clearAll();
		Contact2 stranger = new Contact2('K', "dave04@skype.localhost", "Dave", (byte) 7, true);
		while (history.countMessages() < 6)
			history.saveMessage(stranger, (byte) 1, "d");
		// When a single contact fills the limit, no other contact can be dropped, so everything
		// goes and only "last" remains.
		history.saveMessage(stranger, (byte) 1, "last");
		assertEquals(1, history.countMessages());
		assertEquals(1, count(stranger));
	}

	@Test
	public void aRecordIsHashTypeTimeAndTextAndTheFormReadsIt() throws Exception {
		// The limit is raised so that this save does not trigger pruning.
		Settings.historyLimit = 100;
		long before = System.currentTimeMillis();
		HistoryManager.getInstance().saveMessage(carol, (byte) 2, "hi");
		RecordStore store = RecordStore.openRecordStore("IM_HISTORY_K", false);
		// The newest record is the one just below the next record id.
		byte[] record = store.getRecord(store.getNextRecordID() - 1);
		store.closeRecordStore();
		java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
		assertEquals(carol.getKey().hashCode(), in.readInt());
		assertEquals(2, in.readByte());
		assertTrue(in.readLong() >= before);
		assertEquals("hi", in.readUTF());
		// 4 bytes of hash, 1 of type, 8 of time, 2 of UTF length and 2 for "hi" make 17.
		assertEquals(17, record.length);
		Vector read = new HistoryStore(new Character('K')).getRecords(carol.getKey().hashCode());
		ChatMessage first = (ChatMessage) read.elementAt(0);
		assertEquals("hi", first.text);
		assertEquals(2, first.type);
	}

	@Test
	public void aCutRecordStillShowsInTheHistory() {
		// A 5-byte record, shorter than the 15 fixed bytes, still formats: it shows zeros, the
		// same time as a message built from no data, and a reported size of 13.
		assertEquals("1|0|0|" + new ChatMessage(0, null).formatTime() + "| (size: 13)", new ChatMessage(1, new byte[5]).toString());
		HistoryRecord cut = new HistoryRecord(1, new byte[5]);
		assertEquals(13, cut.getSize());
		assertTrue(cut.getFormattedDate().endsWith(" "));
	}

	/** The scroll bar's arithmetic: a product leaves its operands as they were; x/0 is NaN, and NaN ends. */
	@Test(timeout = 10000)
	public void decimalsKeepTheirOperandsAndNaNEnds() {
		// The product must leave a unchanged. 3 / 0 gives NaN, marked by the exponent
		// Long.MAX_VALUE, and adding to NaN stays NaN. toLong on NaN must return within the
		// 10-second timeout.
		Decimal a = new Decimal(12345678901L);
		a.multiply(new Decimal(12345678901L));
		assertEquals(12345678901L, a.toLong());
		Decimal nan = new Decimal(3).divide(new Decimal(0));
		assertEquals(Long.MAX_VALUE, new Decimal(1).add(nan).exponent);
		nan.toLong();
	}
}
