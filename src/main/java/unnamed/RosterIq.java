/*
 * Represents a jabber:iq:roster query as a list of ContactUpdate items. The reader constructor
 * walks the query element, builds one ContactUpdate for each item child and discards every other
 * event. toXml writes the items back inside a query element as UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Vector;

public final class RosterIq
extends IqQuery {
    /**
     * Items keep insertion order, which toXml follows when writing.
     */
    public Vector items = new Vector();

    public RosterIq() {
    }

    public RosterIq(XmlReader xmlReader) throws Exception {
        xmlReader.expectEvent(64, "jabber:iq:roster", "query");
        // The loop stops at the query end event without consuming it, so the final expectEvent can
        // read and check it.
        while (!xmlReader.matchesEvent(16, "jabber:iq:roster", "query")) {
            XmlEvent xmlEvent;
            // The item start tag is left for ContactUpdate to read; anything else is consumed.
            if ((xmlEvent = xmlReader.peekEvent()).type != 64 || !xmlEvent.getName().equals("item")) { xmlReader.nextEvent(); continue; }
            this.addItem(new ContactUpdate(xmlReader));
        }
        xmlReader.expectEvent(16, "jabber:iq:roster", "query");
    }

    public final void addItem(ContactUpdate contactUpdate) {
        this.items.addElement(contactUpdate);
    }

    public final String toXml() {
        String string = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(byteArrayOutputStream, "UTF-8");
            XmlWriter2 xmlWriter2 = new XmlWriter2(outputStreamWriter);
            xmlWriter2.writeNamespacedName("jabber:iq:roster", "query");
            xmlWriter2.closeStartTag();
            for (int i = 0; i < this.items.size(); ++i) {
                // Each item's XML string comes from ContactUpdate and is written as given.
                xmlWriter2.write(((ContactUpdate)this.items.elementAt(i)).toXml());
            }
            xmlWriter2.endElement();
            // The bytes are decoded with the same UTF-8 charset the writer used, so non-ASCII
            // contact names survive the round trip.
            string = new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            byteArrayOutputStream.close();
        }
        catch (IOException iOException) {
            // the query is returned as null
        }
        return string;
    }

    public final int getCode() {
        return 2;
    }
}
