/*
 * Tests ProtocolHandler's parsing by feeding it a fixed byte stream, wrapped in a stream header
 * and end tag. Every listener call is recorded in order, and the expected logs are compared
 * verbatim, so the order of calls is part of each test. Other tests reach ChatClient's private
 * writer, output and queue through reflection or static accessors, change them for the test and
 * reset them in finally. TextCodec, XmlReader and StreamHeader are also checked on their own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ProtocolHandler's reading rules, fed a server stream: presence to status codes, the roster, and
 * the mapping of errors to notices. Each listener call is recorded as "name:args".
 */
public class ProtocolRulesTest {

	/**
	 * Every input given to read() starts with this header, so the handler sees an open client
	 * stream before the test's stanzas.
	 */
	static final String HEAD = "<stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\" xmlns=\"jabber:client\" id=\"SEED1234\">";

	/** The handler reads the MIDlet's properties and settings, so the MIDlet runs. */
	@BeforeClass
	public static void start() throws Exception {
		core.Phone.start();
	}

	/**
	 * Each callback appends one line: a prefix plus some of its arguments. The prefixes name what
	 * the tests expect, not the ChatUi method; for example, renameContact logs "call:" and
	 * addContact logs "redirect:host:port". Arguments left out, such as showNotice's boolean, are
	 * not checked by any test.
	 */
	static class Recorder implements ChatUi {
		StringBuffer log = new StringBuffer();
		void add(String s) { log.append(s).append('\n'); }
		public void refreshScreen() { add("refreshScreen"); }
		public void showNotice(String text, boolean b) { add("notice:" + text); }
		public void addMessage(ContactAddress c, int status, String name, String group, String note) { add("presence:" + c.address() + " " + status + " " + note); }
		public void updateContacts(ContactAddress c, String name, Vector groups) { add("item:" + c.address() + " " + name + " " + groups); }
		public void setStatus(ContactAddress c, String text) { add("chat:" + text); }
		public void onReconnect() { add("onReconnect"); }
		public void onStart() { add("onStart"); }
		public void onStop() { add("onStop"); }
		public void onResume() { add("onResume"); }
		public void showError(String s) { add("showError:" + s); }
		public void showContact(ContactAddress c) { add("removed:" + c.address()); }
		public void showInfo(String s) { add("showInfo:" + s); }
		public void showWarning(String s) { add("showWarning:" + s); }
		public void showMessage(String s) { add("message:" + s); }
		public void showDialog(String a, String b) { add("showDialog:" + a); }
		public void removeContact(String s) { add("removeContact:" + s); }
		public void renameContact(String s) { add("call:" + s); }
		public void blockContact(String s) { add("blockContact:" + s); }
		public void addContact(String host, String port) { add("redirect:" + host + ":" + port); }
		public void updateContact(String a, String b) { add("rates:" + a); }
	}

	/** Reads XML between the stream's start and end tags (the end gives message 228). */
	static String read(String xml) throws Exception {
		ProtocolHandler handler = new ProtocolHandler(new SocketConnection("localhost", 1, false), ChatClient.getInstance());
		Recorder r = new Recorder();
		handler.addListener(r);
		// The end tag is appended so the read loop ends; in the expected logs that end yields the
		// final "message:" line, string 228.
		ProtocolHandler.setInput(handler, new ByteArrayInputStream((HEAD + xml + "</stream:stream>").getBytes("UTF-8")));
		ProtocolHandler.runLoopFor(handler);
		return r.log.toString();
	}

	@Test
	public void presenceGivesTheStatusCodes() throws Exception {
		// Expected trace, in input order. The status text gives code 1 with note "hi", show "away"
		// gives 3, type "unavailable" gives 7, and a '+' id gives 10 even with no status. Each of
		// these is preceded by an item line. The voice presence yields only "call:inprogress", and
		// alice01's own presence yields no line.
		String me = " to=\"alice01@skype.localhost\"";
		assertEquals("onStart\n"
				+ "item:bob@skype.localhost Bob []\npresence:bob@skype.localhost 1 hi\n"
				+ "item:bob@skype.localhost null []\npresence:bob@skype.localhost 3 \n"
				+ "item:bob@skype.localhost null []\npresence:bob@skype.localhost 7 \n"
				+ "item:+4912345@skype.localhost null []\npresence:+4912345@skype.localhost 10 \n"
				+ "call:inprogress\n"
				+ "message:" + ResourceStrings.getString(228) + "\n",
				read("<presence from=\"bob@skype.localhost\"" + me + " name=\"Bob\"><status>hi</status></presence>"
						+ "<presence from=\"bob@skype.localhost\"" + me + "><show>away</show></presence>"
						+ "<presence type=\"unavailable\" from=\"bob@skype.localhost\"" + me + "/>"
						+ "<presence from=\"+4912345@skype.localhost\"" + me + "/>"
						+ "<presence type=\"voice\" from=\"bob@skype.localhost\"><show>inprogress</show></presence>"
						+ "<presence from=\"alice01@skype.localhost\"" + me + "/>"));
	}

	@Test
	public void rosterItemsAndRemovalsWithOneOnStopPerLogin() throws Exception {
		// The jid's %2e decodes to '.', and &amp; in the name decodes to '&'. The roster is read
		// twice, and onStop appears only after the first copy.
		String roster = "<iq type=\"result\" id=\"JBB_1\"><query xmlns=\"jabber:iq:roster\">"
				+ "<item jid=\"bob%2esmith@skype.localhost\" name=\"Bob &amp; Co\" subscription=\"both\"><group>Friends</group></item>"
				+ "<item jid=\"carol03@skype.localhost\" subscription=\"remove\"/></query></iq>";
		assertEquals("onStart\n"
				+ "item:bob.smith@skype.localhost Bob & Co [Friends]\nremoved:carol03@skype.localhost\nonStop\n"
				+ "item:bob.smith@skype.localhost Bob & Co [Friends]\nremoved:carol03@skype.localhost\n"
				+ "message:" + ResourceStrings.getString(228) + "\n", read(roster + roster));
	}

	@Test
	public void errorsMapToTheirNotices() throws Exception {
		// Expected mapping, in input order. not-authorized under a Jauth_ id gives notice 239,
		// concurrent-user-login gives 258, and item-not-found under a Jroster_ id gives 241. A
		// cancel error with "User is offline" gives "call:finished" and then notice 244. The
		// stream error makes the last line string 227 instead of 228.
		assertEquals("onStart\n"
				+ "notice:" + ResourceStrings.getString(239) + "\n"
				+ "notice:" + ResourceStrings.getString(258) + "\n"
				+ "notice:" + ResourceStrings.getString(241) + "\n"
				+ "call:finished\nnotice:" + ResourceStrings.getString(244) + "\n"
				+ "message:" + ResourceStrings.getString(227) + "\n",
				read("<iq type=\"error\" id=\"Jauth_2\"><error type=\"auth\"><not-authorized/></error></iq>"
						+ "<iq type=\"error\"><error type=\"auth\"><concurrent-user-login/></error></iq>"
						+ "<iq type=\"error\" id=\"Jroster_3\"><error><item-not-found/></error></iq>"
						+ "<iq type=\"error\"><error type=\"cancel\"><text>User is offline</text></error></iq>"
						+ "<stream:error><user-not-logged-in/></stream:error>"));
	}

	@Test
	public void percentCodesAndEntitiesAreDecodedOnce() {
		// Each code is decoded once: %20 to a space, %0a to a newline.
		assertEquals("bob smith\n", TextCodec.urlDecode("bob%20smith%0a"));
		// Only one level of entities is removed, so &amp;lt; becomes &lt;, not '<'.
		assertEquals("&lt; &amp;", TextCodec.unescapeXml("&amp;lt; &amp;amp;"));
	}

	/** An iq whose payload is of another namespace is skipped; an error to a contact add undoes it. */
	@Test
	public void otherIqPayloadsAreSkippedAndAFailedAddIsUndone() throws Exception {
		// connectionHandler is private, so reflection swaps in a BatchWriter whose send and
		// onError do nothing. finally stops it and puts null back, so later tests using the shared
		// instance see no writer.
		Field writer = ChatClient.class.getDeclaredField("connectionHandler");
		writer.setAccessible(true);
		writer.set(ChatClient.getInstance(), new BatchWriter() {
			public void send(String batch) {}
			public void onError(String batch) {}
		});
		try {
			// The ping iq adds no line of its own; the error presence with a Jadd_ id adds notice
			// 234.
			assertEquals("onStart\nnotice:" + ResourceStrings.getString(234) + "\nmessage:" + ResourceStrings.getString(228) + "\n",
					read("<iq type=\"get\" id=\"ping1\"><ping xmlns=\"urn:xmpp:ping\"/></iq>"
							+ "<presence type=\"error\" id=\"Jadd_1\" from=\"bob@skype.localhost\"/>"));
		} finally {
			((BatchWriter) writer.get(ChatClient.getInstance())).stop();
			writer.set(ChatClient.getInstance(), null);
		}
	}

	/** A write to a broken connection ends the queue flush with the error instead of retrying it forever. */
	@Test(timeout = 10000)
	public void aFailedWriteEndsTheQueueFlush() throws Exception {
		ChatClient client = ChatClient.getInstance();
		// Every byte written throws, so the first write of the queued presence fails.
		ChatClient.setOutput(client, new DataOutputStream(new OutputStream() {
			public void write(int b) throws IOException { throw new IOException("broken"); }
		}));
		ChatClient.getQueue(client).addElement("<presence/>");
		try {
			// flushPending must let the IOException out; a flush that kept retrying would hit the
			// 10-second timeout instead.
			ChatClient.flushPending(client);
			fail("the write error must reach the caller");
		} catch (IOException expected) {
		} finally {
			// Output and queue are reset so the shared client keeps neither the failing stream nor
			// the stanza.
			ChatClient.setOutput(client, null);
			ChatClient.getQueue(client).removeAllElements();
		}
	}

	/** A stream header from a plain domain (no '@') is written back with it. */
	@Test
	public void streamHeaderFromAPlainDomainIsWritten() throws Exception {
		// A from attribute is inserted before id by plain text replacement. skipIgnorable places
		// the reader at the start tag, which StreamHeader then parses.
		XmlReader r = new XmlReader(new ByteArrayInputStream(HEAD.replace("id=", "from=\"skype.localhost\" id=").getBytes("UTF-8")));
		r.skipIgnorable();
		assertTrue(new StreamHeader(r).toXml().indexOf(" from=\"skype.localhost\"") != -1);
	}
}
