/*
 * Holds one presence stanza. The reader constructor fills the fields from XML events, and toXml
 * writes them back as a UTF-8 presence element. Parsing takes attributes from the opening event,
 * then walks child events until the closing presence event. Along the way it fills fields from
 * recognised children and skips all others. toXml emits only the fields that are set, so a null
 * field leaves out its attribute or element.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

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

    /**
     * A presence built by hand defaults to priority 5. The parsing constructor does not run this,
     * so a parsed presence keeps priority 0 unless it has a priority child.
     */
    public PresenceInfo() {
        priority = 5;
    }

    public PresenceInfo(final XmlReader reader) throws Exception {
        // The next event must be type 64 named presence, or the reader rejects it.
        final XmlEvent start = reader.expectEvent(64, null, "presence");

        to = start.getAttribute("to") == null ? null : TextCodec
                .urlDecode(start.getAttribute("to").value);
        from = start.getAttribute("from") == null ? null : TextCodec
                .urlDecode(start.getAttribute("from").value);
        id = start.getAttribute("id") == null ? null : start.getAttribute("id").value;
        type = start.getAttribute("type") == null ? null : start
                .getAttribute("type").value;
        name = start.getAttribute("name") == null ? null : TextCodec
                .urlDecode(start.getAttribute("name").value);

        // Each pass consumes one event, so unrecognised children and their contents are passed
        // over without effect.
        while (!reader.matchesEvent(16, null, "presence")) {
            final XmlEvent child;
            if ((child = reader.nextEvent()).type == 64)
                if (child.getName().equals("x")) {
                    XmlEvent inner;
                    // Every event inside x is consumed; when several item events appear, the last
                    // one's jid wins.
                    while (!reader.matchesEvent(16, null, "x")) {
                        if ((inner = reader.nextEvent()).type == 64
                                && inner.getName().equals("item")) {
                            itemJid = inner.getAttribute("jid") == null ? null
                                    : TextCodec.urlDecode(inner
                                            .getAttribute("jid").value);
                        }
                    }
                    reader.expectEvent(16, null, "x");
                } else if (child.getName().equals("show")) {
                    XmlEvent next;
                    // The text event is only peeked here. The next outer pass consumes it and,
                    // since it is not type 64, ignores it. A show with no text event next sets
                    // show to the empty string.
                    if ((next = reader.peekEvent()).type == 128) {
                        show = next.text;
                    } else
                        show = "";
                } else if (child.getName().equals("status")) {
                    XmlEvent next;
                    if ((next = reader.peekEvent()).type == 128) {
                        status = TextCodec.toUtf8(next.text);
                    } else
                        status = "";
                } else if (child.getName().equals("priority")) {
                    XmlEvent next;
                    if ((next = reader.peekEvent()).type == 128) {
                        // A non-numeric value makes parseInt throw, which aborts the whole
                        // constructor.
                        priority = Integer.parseInt(next.text);
                    } else
                        priority = 5;
                } else if (child.getName().equals("group")) {
                    XmlEvent next;
                    if ((next = reader.peekEvent()).type == 128) {
                        group = TextCodec.toUtf8(next.text);
                    }
                } else if (child.getName().equals("connection_fee")) {
                    XmlEvent next;
                    if ((next = reader.peekEvent()).type == 128) {
                        connectionFee = TextCodec.toUtf8(next.text);
                    }
                } else if (child.getName().equals("per_minute_fee")) {
                    XmlEvent next;
                    if ((next = reader.peekEvent()).type == 128) {
                        perMinuteFee = TextCodec.toUtf8(next.text);
                    }
                }
        }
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
                // Only the part before the last '@' is URL-encoded, so "a b@host" becomes
                // urlEncode("a b") followed by "@host". Without an '@', the prefix is empty and
                // the whole value is written unencoded.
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
            if (id != null)
                xmlwriter.writeAttribute("id", id);
            if (type != null)
                xmlwriter.writeAttribute("type", type);
            if (name != null)
                xmlwriter.writeAttribute("name", name);
            // All attributes must be written before this call, because it closes the presence
            // start tag.
            xmlwriter.closeStartTag();
            if (show != null) {
                xmlwriter.writeLocalName("show");
                // An empty string still emits the element, just without content; a null value
                // omits it entirely.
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
                    // Only status passes through escapeXml; show and group are written exactly as
                    // stored.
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
            // Zero is what a parsed presence holds when it had no priority child, and it omits the
            // element.
            if (priority != 0) {
                xmlwriter.writeLocalName("priority");
                xmlwriter.closeStartTag();
                xmlwriter.write(Integer.toString(priority));
                xmlwriter.endElement();
            }
            // The x element is ended before the user elements, so each user becomes a sibling of x
            // inside presence. Every entry in users must be a String, or the cast fails.
            if (users != null) {
                xmlwriter.writeLocalName("x");
                xmlwriter.writeAttribute("xmlns", "http://jabber.org/protocol/muc");
                xmlwriter.endElement();
                for (int i = 0; i < users.size(); i++) {
                    xmlwriter.writeLocalName("user");
                    xmlwriter.writeAttribute("id", (String) users.elementAt(i));
                    xmlwriter.endElement();
                }

            }
            xmlwriter.endElement();
            // Any IOException above is swallowed and leaves xml null, so callers receive null
            // instead of an exception.
            xml = new String(outputstream.toByteArray(), "UTF-8");
            outputstream.close();
        } catch (final IOException ioexception) {
        }
        return xml;
    }
}
