/*
 * Models an XMPP iq stanza in both directions. The reader constructor consumes one iq element,
 * URL-decodes its addresses, hands the first child to a query class matched by namespace, and
 * collects error details; getKind reduces the result to one int. The no-arg constructor takes a
 * fresh id, and serialize writes the attributes plus query.toXml() as UTF-8 text.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class IqStanza implements XmlHandler
{
    public String to;
    public String from;
    public String id;
    public String type;
    public IqQuery query = null;
    /**
     * Set when the child is a jabber:iq:im+voice query, whose content is skipped rather than
     * parsed.
     */
    private boolean imVoice = false;
    /**
     * Consulted by getKind only when a query was parsed.
     */
    private boolean hasError = false;
    public String errorType;
    public String errorMessage;
    public String textBody;

    public IqStanza()
    {
        // Outgoing stanzas get their id here; the reader constructor instead takes the id
        // attribute as is.
        id = IdGenerator.nextBbId();
    }

    public IqStanza(XmlReader reader) throws Exception
    {
        XmlEvent xmlevent = reader.expectEvent(64 /*START_TAG*/, null, "iq");
        // Addresses are URL-decoded on read; serialize encodes the local part again.
        to = xmlevent.getAttribute("to") == null ? null : TextCodec.urlDecode(xmlevent.getAttribute("to").value);
        from = xmlevent.getAttribute("from") == null ? null : TextCodec.urlDecode(xmlevent.getAttribute("from").value);
        id = xmlevent.getAttribute("id") == null ? null : xmlevent.getAttribute("id").value;
        type = xmlevent.getAttribute("type") == null ? null : xmlevent.getAttribute("type").value;

        // Only the first child is tested. An unrecognised child leaves query null and is skipped
        // up to an error element or the closing iq.
        if(reader.matchesEvent(64 /*START_TAG*/, "jabber:iq:auth", "query"))
            query = new AuthIq(reader);
        else
            if(reader.matchesEvent(64 /*START_TAG*/, "jabber:iq:roster", "query"))
                query = new RosterIq(reader);
            else
                if(reader.matchesEvent(64 /*START_TAG*/, "jabber:iq:register", "query"))
                    query = new RegisterIq(reader);
                else if(reader.matchesEvent(64 /*START_TAG*/, "jabber:iq:im+voice", "query"))
                {
                    imVoice = true;
                    // Skipping to the closing iq means an error element inside an im+voice stanza
                    // is never collected.
                    while(!reader.matchesEvent(16 /*END_TAG*/, null, "iq"))
                        reader.nextEvent();
                }
                else
                    while(!reader.matchesEvent(16 /*END_TAG*/, null, "iq") && !reader.matchesEvent(64 /*START_TAG*/, null, "error"))
                        reader.nextEvent();
        // The reader now sits on an error start tag or on the closing iq.
        if(reader.matchesEvent(64 /*START_TAG*/, null, "error"))
        {
            hasError = true;
            xmlevent = reader.expectEvent(64 /*START_TAG*/, null, "error");
            errorType = xmlevent.getAttribute("type") == null ? null : xmlevent.getAttribute("type").value;
            if(errorType != null)
            {
                // The first child of error is peeked, not consumed, and becomes the message; three
                // known names map to ChatClient texts, a null name gives "Auth error", and other
                // names are kept raw. Without a type attribute errorMessage stays null until the
                // loop below.
                errorMessage = reader.peekEvent().getName();
                if(errorMessage != null && errorMessage.equals("concurrent-user-login"))
                    errorMessage = ChatClient.CONCURRENT_LOGIN_TEXT;
                else
                    if(errorMessage != null && errorMessage.equals("remote-server-not-found"))
                        errorMessage = ChatClient.SERVER_NOT_FOUND_TEXT;
                    else
                        if(errorMessage != null && errorMessage.equals("not-authorized"))
                            errorMessage = ChatClient.NOT_AUTHORIZED_TEXT;
                        else
                            if(errorMessage == null)
                                errorMessage = "Auth error";
            }
            XmlEvent xmlevent2;
            // Reads every remaining event up to the closing iq and inspects only start tags. A
            // later recognised condition overwrites errorMessage, so a not-allowed child replaces
            // the peeked name. A text element stores the next event's text when that event has
            // type 128, otherwise "".
            while(!reader.matchesEvent(16 /*END_TAG*/, null, "iq"))
            {
                if((xmlevent2 = reader.nextEvent()).type != 64)
                    continue;
                if(xmlevent2.getName().equals("item-not-found"))
                    errorMessage = "item-not-found";
                else
                    if(xmlevent2.getName().equals("internal-server-error"))
                        errorMessage = "internal-server-error";
                    else
                        if(xmlevent2.getName().equals("recipient-unavailable"))
                            errorMessage = "recipient-unavailable";
                        else
                            if(xmlevent2.getName().equals("bad-request"))
                                errorMessage = "bad-request";
                            else
                                if(xmlevent2.getName().equals("not-allowed"))
                                    errorMessage = "not-allowed";
                                else
                                    if(xmlevent2.getName().equals("text"))
                                        if ((xmlevent2 = reader.peekEvent()).type == 128)
                                            textBody = xmlevent2.text;
                                        else
                                            textBody = "";
            }

        }
        // Consumes the closing iq; if expectEvent throws, the exception leaves the constructor.
        reader.expectEvent(16 /*END_TAG*/, null, "iq");
    }

    /**
     * Query parsed without error gives query.getCode(); query with error gives 5; no query gives 4
     * for im+voice, otherwise 0, even when an error was recorded.
     */
    public final int getKind()
    {
        if(query != null) {
            if(!hasError)
                return query.getCode();
            else
                return 5;
        }
        if(imVoice)
            return 4;
        else
            return 0;
    }

    /**
     * Returns null if writing throws IOException. Only query.toXml() is written inside the
     * element, and it is written raw.
     */
    public final String serialize()
    {
        String s = null;
        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
        try
        {
            OutputStreamWriter outputstreamwriter = new OutputStreamWriter(bytearrayoutputstream, "UTF-8");
            XmlWriter2 xmlwriter = new XmlWriter2(outputstreamwriter);
            xmlwriter.writeLocalName("iq");
            if(to != null)
            {
                String tos = null;
                // Only the part before the last '@' is URL-encoded and the rest is copied; for
                // "a@b@host" "a@b" is encoded and "@host" kept. With no '@' the address is written
                // unencoded.
                int j = to.lastIndexOf('@');
                if (j != -1)
                    tos = (new StringBuffer()).append(TextCodec.urlEncode(to.substring(0, j))).append(to.substring(j, to.length())).toString();
                else
                    tos = to;
                xmlwriter.writeAttribute("to", tos);
            }
            if(from != null)
            {
                String s2 = null;
                int k = from.lastIndexOf('@');
                if (k != -1)
                    s2 = (new StringBuffer()).append(TextCodec.urlEncode(from.substring(0, k))).append(from.substring(k, from.length())).toString();
                else
                    s2 = from;
                xmlwriter.writeAttribute("from", s2);
            }
            if(id != null)
                xmlwriter.writeAttribute("id", id);
            if(type != null)
                xmlwriter.writeAttribute("type", type);
            xmlwriter.closeStartTag();
            if(query != null)
                xmlwriter.write(query.toXml());
            xmlwriter.endElement();
            // The bytes are decoded as UTF-8, matching the writer's encoding.
            s = new String(bytearrayoutputstream.toByteArray(), "UTF-8");
            bytearrayoutputstream.close();
        }
        catch(IOException _ex) { }
        return s;
    }
}
