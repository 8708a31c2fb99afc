/*
 * Consumes the start of an info element. When the next event has type 128, its text, converted by
 * TextCodec.toUtf8, becomes body; otherwise body stays null.
 */
package unnamed;

import java.io.IOException;

public final class UpdateInfoReader
implements XmlHandler {
    public String body;

    public UpdateInfoReader(ProtocolHandler protocolHandler, XmlReader xmlReader) throws IOException {
        xmlReader.expectEvent(64, null, "info");
        XmlEvent xmlEvent = xmlReader.peekEvent();
        if (xmlEvent.type == 128) {
            this.body = TextCodec.toUtf8(xmlEvent.text);
        }
    }

    public final String toXml() {
        return "";
    }
}
