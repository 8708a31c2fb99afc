/*
 * Consumes an error element from its type 64 start to its type 16 end. Whenever one of the known
 * license error names is followed by a type 128 event, that event's text is kept as code. If
 * several appear, the last one wins; if none does, code stays null.
 */
package unnamed;

import java.io.IOException;

public final class RegistrationErrorReader
implements XmlHandler {
    public String code;

    public RegistrationErrorReader(ProtocolHandler protocolHandler, XmlReader xmlReader) throws IOException {
        xmlReader.expectEvent(64, null, "error");
        // The peeked text is not consumed here; the next nextEvent call takes it.
        while (!xmlReader.matchesEvent(16, null, "error")) {
            XmlEvent xmlEvent;
            XmlEvent textEvent;
            // the code is the text inside one of the known license error elements
            if ((xmlEvent = xmlReader.nextEvent()).getName() != null && (xmlEvent.getName().equals("no-such-license") || xmlEvent.getName().equals("license-in-use")
                    || xmlEvent.getName().equals("group-license-in-use") || xmlEvent.getName().equals("license-expired")
                    || xmlEvent.getName().equals("wrong-instcode") || xmlEvent.getName().equals("wrong-product")
                    || xmlEvent.getName().equals("bad-params") || xmlEvent.getName().equals("license-withdrawn")
                    || xmlEvent.getName().equals("sar-unknown")) && (textEvent = xmlReader.peekEvent()).type == 128) {
                this.code = textEvent.text;
            }
        }
        xmlReader.expectEvent(16, null, "error");
    }

    public final String toXml() {
        return "";
    }
}
