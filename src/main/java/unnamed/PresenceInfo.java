package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * Presence stanza, either read from an XmlReader or filled in by hand and then serialised with
 * toXml.
 */
public final class PresenceInfo implements XmlHandler {
    public String to;
    public String status;
    public String from;
    public String id;
    public String type;
    public String show;
    public String name;
    public String group;
    public Vector users = null;
    public int priority;
    public String subscription;
    public String connectionFee;
    public String perMinuteFee;
    public String itemJid;

    public PresenceInfo() {
        // 5 is also the value used when a parsed priority element is empty.
        priority = 5;
    }

    public PresenceInfo(final XmlReader reader) throws Exception {
        final XmlEvent event1 = reader.expectEvent(64, null, "presence");

        // to, from and name are URL-decoded as a whole; id and type are kept as received.
        to = event1.getAttribute("to") == null ? null : TextCodec
                .urlDecode(event1.getAttribute("to").value);
        from = event1.getAttribute("from") == null ? null : TextCodec
                .urlDecode(event1.getAttribute("from").value);
        id = event1.getAttribute("id") == null ? null : event1.getAttribute("id").value;
        type = event1.getAttribute("type") == null ? null : event1
                .getAttribute("type").value;
        name = event1.getAttribute("name") == null ? null : TextCodec
                .urlDecode(event1.getAttribute("name").value);

        // Loops until the closing presence event. Events other than start events (64) are consumed
        // and ignored, including the text of the elements handled below.
        while (!reader.matchesEvent(16, null, "presence")) {
            final XmlEvent event2;
            if ((event2 = reader.nextEvent()).type == 64)
                if (event2.getName().equals("x")) {
                    XmlEvent event3;
                    // Reads to the end of x. If several item elements carry a jid, the last one
                    // wins.
                    while (!reader.matchesEvent(16, null, "x")) {
                        if ((event3 = reader.nextEvent()).type == 64
                                && event3.getName().equals("item")) {
                            itemJid = event3.getAttribute("jid") == null ? null
                                    : TextCodec.urlDecode(event3
                                            .getAttribute("jid").value);
                        }
                    }
                    reader.expectEvent(16, null, "x");
                } else if (event2.getName().equals("show")) {
                    XmlEvent event4;
                    // peekEvent leaves the text event for the next loop pass to consume. An empty
                    // element yields "".
                    if ((event4 = reader.peekEvent()).type == 128) {
                        show = event4.text;
                    } else
                        show = "";
                } else if (event2.getName().equals("status")) {
                    XmlEvent event5;
                    if ((event5 = reader.peekEvent()).type == 128) {
                        // status, group and both fees go through TextCodec.toUtf8; show is stored
                        // as read.
                        status = TextCodec.toUtf8(event5.text);
                    } else
                        status = "";
                } else if (event2.getName().equals("priority")) {
                    XmlEvent event6;
                    if ((event6 = reader.peekEvent()).type == 128) {
                        // Non-numeric text makes parseInt throw NumberFormatException out of the
                        // constructor.
                        priority = Integer.parseInt(event6.text);
                    } else
                        priority = 5;
                } else if (event2.getName().equals("group")) {
                    XmlEvent event7;
                    // Group and both fee fields stay null when their element is empty.
                    if ((event7 = reader.peekEvent()).type == 128) {
                        group = TextCodec.toUtf8(event7.text);
                    }
                } else if (event2.getName().equals("connection_fee")) {
                    XmlEvent event8;
                    if ((event8 = reader.peekEvent()).type == 128) {
                        connectionFee = TextCodec.toUtf8(event8.text);
                    }
                } else if (event2.getName().equals("per_minute_fee")) {
                    XmlEvent event9;
                    if ((event9 = reader.peekEvent()).type == 128) {
                        perMinuteFee = TextCodec.toUtf8(event9.text);
                    }
                }
        }
        // The loop condition only peeked at the closing presence event; this consumes it.
        reader.expectEvent(16, null, "presence");
    }

    public final String toXml() {
        String xml = null;
        final ByteArrayOutputStream outputstream = new ByteArrayOutputStream();
        try {
            final OutputStreamWriter writer = new OutputStreamWriter(outputstream,
                    "UTF-8");
            final XmlWriter2 xmlwriter;
            (xmlwriter = new XmlWriter2(writer)).writeLocalName("presence");
            if (to != null) {
                String toPercent;
                final int i;
                // Only the part before the last '@' is URL-encoded; the '@' and the rest are kept.
                // "a b@host" becomes urlEncode("a b") + "@host". Without an '@', the whole value
                // is written unencoded.
                if ((i = to.lastIndexOf('@')) != -1)
                    toPercent = TextCodec.urlEncode(to.substring(0, i));
                else
                    toPercent = "";
                xmlwriter.writeAttribute("to", toPercent
                        + to.substring(i == -1 ? 0 : i, to.length()));
            }
            if (from != null) {
                String fromPercent;
                final int j;
                if ((j = from.lastIndexOf('@')) != -1)
                    fromPercent = TextCodec.urlEncode(from.substring(0, j));
                else
                    fromPercent = "";
                xmlwriter.writeAttribute("from", fromPercent
                        + from.substring(j == -1 ? 0 : j, from.length()));
            }
            // id, type and name are written as they are, with no encoding.
            if (id != null)
                xmlwriter.writeAttribute("id", id);
            if (type != null)
                xmlwriter.writeAttribute("type", type);
            if (name != null)
                xmlwriter.writeAttribute("name", name);
            xmlwriter.closeStartTag();
            if (show != null) {
                xmlwriter.writeLocalName("show");
                // An empty string still emits the element, just with no text.
                if (!show.equals("")) {
                    xmlwriter.closeStartTag();
                    xmlwriter.write(show);
                }
                xmlwriter.endElement();
            }
            if (status != null) {
                xmlwriter.writeLocalName("status");
                if (!status.equals("")) {
                    xmlwriter.closeStartTag();
                    // Only status goes through escapeXml; show and group text is written as is.
                    xmlwriter.write(TextCodec.escapeXml(status));
                }
                xmlwriter.endElement();
            }
            if (group != null) {
                xmlwriter.writeLocalName("group");
                if (!group.equals("")) {
                    xmlwriter.closeStartTag();
                    xmlwriter.write(group);
                }
                xmlwriter.endElement();
            }
            // Zero omits the element. Any other value is written, negative ones included.
            if (priority != 0) {
                xmlwriter.writeLocalName("priority");
                xmlwriter.closeStartTag();
                xmlwriter.write(Integer.toString(priority));
                xmlwriter.endElement();
            }
            if (users != null) {
                xmlwriter.writeLocalName("x");
                xmlwriter.writeAttribute("xmlns", "http://jabber.org/protocol/muc");
                // x is closed before the user elements, so they become siblings of x inside
                // presence. An empty vector still emits x.
                xmlwriter.endElement();
                for (int i = 0; i < users.size(); i++) {
                    xmlwriter.writeLocalName("user");
                    xmlwriter.writeAttribute("id", (String) users.elementAt(i));
                    xmlwriter.endElement();
                }

            }
            xmlwriter.endElement();
            xml = new String(outputstream.toByteArray(), "UTF-8");
            outputstream.close();
        } catch (final IOException ioexception) {
        }
        // Null when an IOException interrupted the writing.
        return xml;
    }
}
