/*
 * Converts one roster item between a ContactUpdate and its XML form. An item is built either from
 * a contact address, nickname and group list, or from an XmlReader, which URL-decodes the jid and
 * passes name and group texts through TextCodec.toUtf8. toXml reverses these steps with urlEncode
 * and escapeXml. The fields are public and toXml reads them when called, so changes made after
 * construction are written out.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

/**
 * A roster item: <item jid="bob@skype.localhost" name="Bob" subscription="both"><group>Friends</group></item>.
 * The part of jid before the last '@' is URL-encoded; name and group texts are XML-escaped. An item
 * without groups is written as an empty element, e.g. <item jid="bob@skype.localhost" subscription="remove"/>.
 */
public final class ContactUpdate {
    public String jid;
    public String name;
    public String subscription;
    public Vector groups = new Vector();

    /**
     * The given Vector is kept rather than copied, so the caller's later changes to it appear in
     * toXml; null keeps the empty default. subscription stays null and is then left out of the
     * XML.
     */
    public ContactUpdate(ContactAddress contact, String nickname, Vector groups) {
        this.jid = contact.address();
        this.name = nickname;
        if (groups != null) {
            this.groups = groups;
        }
    }

    /**
     * Reads one item element, its start tag included. Missing attributes stay null.
     */
    public ContactUpdate(XmlReader reader) throws Exception {
        XmlEvent item = reader.expectEvent(64, null, "item");
        this.jid = item.getAttribute("jid") == null ? null : TextCodec.urlDecode(item.getAttribute("jid").value);
        this.name = item.getAttribute("name") == null ? null : TextCodec.toUtf8(item.getAttribute("name").value);
        this.subscription = item.getAttribute("subscription") == null ? null : item.getAttribute("subscription").value;
        // Consumes events until the item end is next. A group start whose following event has type
        // 128 adds that event's text as a group; every other event is skipped.
        while (!reader.matchesEvent(16, null, "item")) {
            XmlEvent event = reader.nextEvent();
            if (event.type == 64 && event.getName().equals("group") && reader.peekEvent().type == 128) {
                this.groups.addElement(TextCodec.toUtf8(reader.nextEvent().text));
            }
        }
        reader.expectEvent(16, null, "item");
    }

    public final String toXml() {
        String xml = null;
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        try {
            XmlWriter2 writer = new XmlWriter2(new OutputStreamWriter(stream, "UTF-8"));
            writer.writeLocalName("item");
            if (this.jid != null) {
                // Only the local part is encoded; the last '@' and the domain after it are kept as
                // they are. A jid without '@' is written unencoded.
                int at = this.jid.lastIndexOf('@');
                writer.writeAttribute("jid", at == -1 ? this.jid : TextCodec.urlEncode(this.jid.substring(0, at)) + this.jid.substring(at));
            }
            if (this.name != null) {
                writer.writeAttribute("name", TextCodec.escapeXml(this.name));
            }
            if (this.subscription != null) {
                writer.writeAttribute("subscription", this.subscription);
            }
            for (int i = 0; i < this.groups.size(); i++) {
                String group = (String) this.groups.elementAt(i);
                if (i == 0) {
                    writer.closeStartTag();
                }
                writer.writeLocalName("group");
                writer.closeStartTag();
                writer.write(TextCodec.escapeXml(group));
                writer.endElement();
            }
            writer.endElement();
            // On an IOException the method returns null instead of partial text.
            xml = new String(stream.toByteArray(), "UTF-8");
        } catch (IOException e) {
        }
        return xml;
    }
}
