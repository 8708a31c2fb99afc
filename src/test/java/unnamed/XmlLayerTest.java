/*
 * Checks the XML layer on its own. It covers XmlReader's events over a pipe and over fixed text,
 * and round trips of the stanza classes through toXml and their reading constructors. It also
 * checks AuthIq's password field against a value computed with the JDK's DES cipher, XmlEscaper's
 * numeric references, and that AsyncLineSender sends lines queued before close. As the expectEvent
 * calls show, event type 64 is a start tag and 16 an end tag.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;

public class XmlLayerTest {

    private static XmlReader reader(String xml) throws Exception {
        return new XmlReader(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /** The server waits after its stream header, so the reader must not read past a tag's '>'. */
    @Test(timeout = 10000)
    public void readerReturnsEachTagOnArrivalAndFailsWhenTheStreamEndsOpen() throws Exception {
        // A pipe lets the test send the header alone and keep the stream open; a reader that read
        // past '>' would block, and the 10-second timeout would fail the test.
        PipedOutputStream server = new PipedOutputStream();
        XmlReader r = new XmlReader(new PipedInputStream(server));
        server.write(("<?xml version='1.0'?><stream:stream xmlns:stream=\"http://etherx.jabber.org/streams\""
                + " xmlns=\"jabber:client\" id=\"SEED1234\">").getBytes("UTF-8"));
        server.flush();
        r.skipIgnorable();
        XmlEvent stream = r.nextEvent();
        assertEquals(64, stream.type);
        assertEquals("stream", stream.getName());
        // For the stream start tag, getName and getData both give "stream", and the namespace is
        // the one bound by xmlns:stream.
        assertEquals("stream", stream.getData());
        assertEquals("http://etherx.jabber.org/streams", stream.getNamespace());
        assertEquals("SEED1234", stream.getAttribute("id").value);

        server.write("<iq type=\"result\"><query xmlns=\"jabber:iq:auth\"><username/></query></iq>\n".getBytes("UTF-8"));
        server.flush();
        // Namespaces are inherited: username gets jabber:iq:auth from query, while the iq end is
        // expected with a null namespace.
        r.expectEvent(64, "jabber:client", "iq");
        r.expectEvent(64, "jabber:iq:auth", "query");
        r.expectEvent(64, "jabber:iq:auth", "username");
        r.expectEvent(16, "jabber:iq:auth", "username");
        r.expectEvent(16, "jabber:iq:auth", "query");
        r.expectEvent(16, null, "iq");

        // Closing the pipe while stream:stream is still open must raise ParseException rather than
        // end quietly.
        server.close();
        try {
            r.nextEvent();
            fail("end of input inside the open stream element must throw");
        } catch (ParseException expected) {
        }
    }

    @Test
    public void readerDecodesEntitiesInTextAndAttributes() throws Exception {
        // Named entities appear in both an attribute and text, along with decimal &#65; and hex
        // &#x42;, which decode to A and B.
        XmlReader r = reader("<a t=\"&quot;x&quot; &amp; y\">&lt;b&gt; &amp; &apos;c&apos; &#65;&#x42;</a>");
        assertEquals("\"x\" & y", r.nextEvent().getAttribute("t").value);
        assertEquals("<b> & 'c' AB", r.nextEvent().text);
        r.expectEvent(16, null, "a");
        // Type 8 is what follows the closing tag of the only element.
        assertEquals(8, r.nextEvent().type);
    }

    @Test
    public void whatTheWriterWritesTheReaderReadsBack() throws Exception {
        // Angle brackets, ampersands and quotes in the status, names and body check the escaping
        // in each toXml. Priority is never set, yet the parsed copy reports 5.
        PresenceInfo p = new PresenceInfo();
        p.to = "bob.smith@skype.localhost";
        p.type = "subscribed";
        p.show = "away";
        p.status = "at <lunch> & \"out\"";
        PresenceInfo back = new PresenceInfo(reader(p.toXml()));
        assertEquals(p.to, back.to);
        assertEquals("subscribed", back.type);
        assertEquals("away", back.show);
        assertEquals(p.status, back.status);
        assertEquals(5, back.priority);

        Vector groups = new Vector();
        groups.addElement("Friends & Co");
        RosterIq roster = new RosterIq();
        roster.addItem(new ContactUpdate(new ContactAddress("bob@skype.localhost"), "Bob <B>", groups));
        ContactUpdate removal = new ContactUpdate(new ContactAddress("carol@skype.localhost"), null, null);
        // A removal has no name and no groups; read back, its groups are an empty vector, not
        // null.
        removal.subscription = "remove";
        roster.addItem(removal);
        RosterIq rosterBack = new RosterIq(reader(roster.toXml()));
        ContactUpdate bob = (ContactUpdate) rosterBack.items.elementAt(0);
        ContactUpdate carol = (ContactUpdate) rosterBack.items.elementAt(1);
        assertEquals("bob@skype.localhost", bob.jid);
        assertEquals("Bob <B>", bob.name);
        assertEquals(groups, bob.groups);
        assertEquals("carol@skype.localhost", carol.jid);
        assertEquals("remove", carol.subscription);
        assertEquals(0, carol.groups.size());

        OutgoingMessage m = new OutgoingMessage();
        m.to = "bob@skype.localhost";
        m.type = "chat";
        m.body = "1 < 2 & \"3\"";
        OutgoingMessage mBack = new OutgoingMessage(reader(m.toXml()));
        assertEquals(m.to, mBack.to);
        assertEquals("chat", mBack.type);
        // The id produced by the writer must come back unchanged; from, never set, reads back as
        // an empty string.
        assertEquals(m.id, mBack.id);
        assertEquals(m.body, mBack.body);
        assertEquals("", mBack.from);

        OutgoingMessage signal = new OutgoingMessage();
        signal.emptySignal = true;
        // emptySignal alone makes toXml include the jabber:x:event element with reject_call.
        assertTrue(signal.toXml().indexOf("<x xmlns=\"jabber:x:event\"><reject_call/></x>") != -1);
    }

    /** Key: first 4 chars of the stream id + first 4 of the username; DES-CBC, zero IV, zero padding. */
    @Test
    public void passwordIsDesCbcKeyedByStreamIdAndUsername() throws Exception {
        // Worked key: stream id SEED1234 gives "SEED" and username alice123 gives "alic", so the
        // 8-byte key is "SEEDalic". secret-password is 15 bytes, padded with one zero byte to 16,
        // which is two DES blocks under an IV of eight zero bytes.
        AuthIq auth = new AuthIq();
        auth.seed = "SEED1234";
        auth.username = "alice123";
        auth.password = "secret-password";
        AuthIq sent = new AuthIq(reader(auth.toXml()));

        Cipher des = Cipher.getInstance("DES/CBC/NoPadding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("SEEDalic".getBytes("UTF-8"), "DES"),
                new IvParameterSpec(new byte[8]));
        byte[] expected = des.doFinal("secret-password\0".getBytes("UTF-8"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(expected), sent.password);
        assertEquals("alice123", sent.username);

        // A non-ASCII password: its UTF-8 bytes, zero-padded to 8-byte blocks (10 bytes to 16).
        auth.password = "p\u00e4sswort1";
        sent = new AuthIq(reader(auth.toXml()));
        expected = des.doFinal("p\u00e4sswort1\0\0\0\0\0\0".getBytes("UTF-8"));
        assertEquals(java.util.Base64.getEncoder().encodeToString(expected), sent.password);
    }

    /** A character outside the basic plane (a surrogate pair) is one numeric reference. */
    @Test
    public void escaperWritesOneReferencePerCharacter() throws Exception {
        // é becomes &#233;, and the surrogate pair becomes a single reference to its code point,
        // &#128512;, not one for each half.
        assertEquals("&#233;&#128512;", XmlEscaper.escapeXml("\u00e9\ud83d\ude00", 2));
    }

    /** Lines queued before close are still sent. */
    @Test(timeout = 10000)
    public void lineSenderSendsLinesQueuedBeforeClose() throws Exception {
        final StringBuffer sent = new StringBuffer();
        AsyncLineSender s = new AsyncLineSender() {
            // Runs on the sender's thread, so the batch is handed back under the monitor of sent,
            // with notify waking the test.
            public void sendBatch(String out) {
                synchronized (sent) { sent.append(out); sent.notify(); }
            }
            public void onSendFailed(String out) { }
        };
        synchronized (s) { // the sender thread cannot wake until both calls are made
            s.enqueue("a");
            s.close();
        }
        synchronized (sent) {
            // Waits at most three seconds; the length check covers a batch that arrived before
            // this thread reached wait.
            if (sent.length() == 0) sent.wait(3000);
        }
        // The queued line comes out with a newline appended.
        assertEquals("a\n", sent.toString());
    }
}
