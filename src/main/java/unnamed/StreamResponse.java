/*
 * Holds the attributes of a stream opening tag. One constructor reads them from a parsed start
 * tag; the other takes the target of an outgoing stream. getTitle serialises the outgoing header
 * as an unclosed stream:stream start tag with version and client attributes and returns it as a
 * string. Values from an incoming tag are read through the getters.
 */
package unnamed;

import core.IMLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class StreamResponse implements Titled {

    private String to;
    private String from;
    private String streamId;
    private boolean redirect = false;
    private String address = "";
    private String port = "";
    private final String version = "1.8";
    private String client = "Java IM+ for Skype Software 1.0 BETA " + IMLoader.getInstance().platform;

    public StreamResponse(String to) {
        this.to = to;
    }

    public StreamResponse(XmlReader reader) throws Exception {
        // 64 is the start-tag event type
        ParseEvent event = reader.read(64, null, "stream");
        // A missing attribute becomes null, so address and port lose their empty defaults when
        // absent. to and from are URL-decoded, while id, address and port are kept as read.
        to = event.findElementByName("to") == null ? null : TextCodec.urlDecode(event.findElementByName("to").getValue());
        from = event.findElementByName("from") == null ? null : TextCodec.urlDecode(event.findElementByName("from").getValue());
        streamId = event.findElementByName("id") == null ? null : event.findElementByName("id").getValue();
        // Redirect is true only when the attribute equals "1" exactly.
        redirect = event.findElementByName("redirect") == null ? false : event.findElementByName("redirect").getValue().equals("1");
        address = event.findElementByName("address") == null ? null : event.findElementByName("address").getValue();
        port = event.findElementByName("port") == null ? null : event.findElementByName("port").getValue();
    }

    public String getStreamId() {
        return streamId;
    }

    public boolean isRedirect() {
        return redirect;
    }

    public String getAddress() {
        return address;
    }

    public String getPort() {
        return port;
    }

    public String getTitle() {
        String result = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        OutputStreamWriter outWriter = new OutputStreamWriter(out);
        XmlWriter xmlWriter = new XmlWriter(outWriter);

        // The element is opened in this scope, which binds the stream prefix, so openElement can
        // declare it along with jabber:client.
        NamespaceScope scope = new NamespaceScope(null, "stream", "http://etherx.jabber.org/streams");
        try {
            xmlWriter.openElement(scope, "jabber:client", "stream:stream");
            // An empty to, as the transport passes, writes no to attribute.
            if (to != null && !to.equals("")) {
                xmlWriter.writeAttribute("to", to);
            }
            if (from != null) {
                // Only the part before the last '@' is URL-encoded, and the domain from '@' on is
                // copied unchanged. Without an '@', the whole value is written unencoded.
                int offset = from.lastIndexOf('@');
                String username = "";
                if (offset != -1) {
                    username = TextCodec.urlEncode(from.substring(0, offset));
                }
                xmlWriter.writeAttribute("from", username + from.substring(offset == -1 ? 0 : offset, from.length()));
            }
            if (streamId != null) {
                xmlWriter.writeAttribute("id", streamId);
            }
            xmlWriter.writeAttribute("version", version);
            xmlWriter.writeAttribute("client", client);
            // Only the start tag is closed, so the stream element stays open after this header.
            xmlWriter.closeStartTag();
            // The buffered bytes become the result. Any IOException leaves result null, which is
            // what the method then returns.
            result = out.toString();
            out.close();
        } catch (IOException e) {
        }
        return result;
    }

}
