/*
 * Models an iq stanza that is either built empty and filled through setters, then serialized by
 * getTitle, or parsed from an XmlReader. The parsing constructor reads the iq start tag and its
 * address, id and type attributes. It then parses at most one known query payload, collects any
 * error details and consumes the closing iq tag, so the reader ends just past this stanza. getKind
 * then reduces the parsed result to one number.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class IqPacket implements Titled {

    // the stanza type.
    private String type;
    // the stanza destination.
    private String to;
    
    // the stanza source.
    private String from;
    
    // the stanza Id.
    private String id;
    
    // it might be a IQ payload or a query payload.
    private BaseContact payload = null;
    /**
     * Set only when the im+voice query was skipped; it makes getKind return 4 when no payload
     * exists.
     */
    private boolean voiceQuery = false;
    /**
     * Set only when an error child is found; the three fields below stay null otherwise.
     */
    private boolean hasError = false;
    private String errorType;
    private String errorCondition;
    private String errorText;

	/**
	 * Empty constructor for the IQ packet builder.
	 */
	public IqPacket() {
		// Only this builder constructor generates an id; the parsing constructor takes it from the
		// attribute, which may leave it null.
		id = IdGenerator.nextBbId();
	}
	
	/**
     * Streaming parser constructor.
     * Event types: 64 start tag, 16 end tag, 128 text.
     * 
     * @param xmlParser
     */
    public IqPacket(XmlReader xmlParser) throws Exception {
      
        // Extract the attributes and then construct the payload
        ParseEvent iqHead = xmlParser.read(64, null, "iq");

		// Addresses are URL-decoded on parse; getTitle re-encodes only the part before the last
		// '@'.
		if(iqHead.getAttribute("to") == null) {
			to = null;
		} else {
			to = TextCodec.urlDecode(iqHead.getAttribute("to").getValue());
		}
		
		if(iqHead.getAttribute("from") == null) {
			from = null;
		} else {
			from = TextCodec.urlDecode(iqHead.getAttribute("from").getValue());
		}
		
        id = iqHead.getAttribute("id") == null ? null : iqHead.getAttribute("id").getValue();
		type = iqHead.getAttribute("type") == null ? null : iqHead.getAttribute("type").getValue();

        // Now parses the payload
        if (xmlParser.peek(64, "jabber:iq:auth", "query")) {
            // Namespaces are tried in order and only the first match is parsed; an unrecognized
            // query leaves payload null and voiceQuery false.
            payload = new AuthQuery(xmlParser);
        }
		else if (xmlParser.peek(64, "jabber:iq:roster", "query")) {
			payload = new RosterQuery(xmlParser);
		}
		else if (xmlParser.peek(64, "jabber:iq:register", "query")) {
			payload = new RegisterQuery(xmlParser);
        }
        else if (xmlParser.peek(64, "jabber:iq:im+voice", "query")) {
            // voice queries are only skipped
            voiceQuery = true;
            // Stops before the closing iq tag, so the error check below finds nothing and the
            // final read still consumes that tag.
            while (!xmlParser.peek(16, null, "iq")) {
                xmlParser.read(); // just discarding the events
            }
        }
	
		if (xmlParser.peek(64, null, "error")) { 
			hasError = true;
			// Save the error type ...
			ParseEvent ev = xmlParser.read(64, null, "error");
			errorType = ev.getAttribute("type") == null ? null : ev.getAttribute("type").getValue();

			// The parser points to the next tag (something like <recipient-unavailable>)
			if (errorType != null) {
                // The condition is taken from the child after error only when a type attribute
                // exists. Three names are mapped to transport messages and any other name is kept
                // as it is.
                errorCondition = xmlParser.peek().getName();
                if (errorCondition != null && errorCondition.equals("concurrent-user-login"))
                    errorCondition = JabberTransport.loginElsewhereMessage;
                else if (errorCondition != null && errorCondition.equals("remote-server-not-found"))
                    errorCondition = JabberTransport.connectErrorMessage;
                else if (errorCondition != null && errorCondition.equals("not-authorized"))
                    errorCondition = JabberTransport.authErrorMessage;
                else if (errorCondition == null)
                    errorCondition = "Auth error";
            }
			
			// Start parsing the error ...
			while (!xmlParser.peek(16, null, "iq")) {
				// Reads every event up to the closing iq tag, and the matched names below
				// overwrite the condition. For example, not-authorized keeps authErrorMessage,
				// because no branch here matches it, while item-not-found is simply set again to
				// the same name.
				ev = xmlParser.read();
				if(ev.getType() == 64) {
					if(ev.getName().equals("item-not-found"))
					{
						errorCondition="item-not-found";
					}
					else if(ev.getName().equals("internal-server-error"))
					{
						errorCondition="internal-server-error";
					}
					else if(ev.getName().equals("recipien-unavailable"))
					{
						errorCondition="recipien-unavailable";
					}
					else if(ev.getName().equals("bad-request"))
					{
						errorCondition="bad-request";
					}
					else if(ev.getName().equals("not-allowed"))
					{
						errorCondition="not-allowed";
					}
					else if(ev.getName().equals("text"))
					{
						// The text is only peeked, so the next read in the loop consumes it.
						ParseEvent evt = xmlParser.peek();
						if (evt.getType() == 128) {
							errorText = evt.getText();
						}
						else {
							// A text element with no text directly inside gives an empty string
							// instead of null.
							errorText="";
						}
							
					}
				}
			}
		}
        // remove the closing iq tag..
        xmlParser.read(16, null, "iq");
    }

	public String getType() {
		return type;
	}
	
    public String getErrorType() {
        return errorType;
    }
	
	public String getErrorCondition() {
		return errorCondition;
	}

    public String getErrorText() {
        return errorText;
    }
    
    public String getFrom() {
        return from;
    }

    public String getId() {
    	return id;
    }
    
    public int getKind() {
        // An error is reported as 5 only when a payload was parsed; an error on a voice or unknown
        // query still yields 4 or 0.
        if (payload != null) {
        	// 5: error
            return hasError ? 5 : payload.getId();
        } else if (voiceQuery) {
        	// 4: voice query
            return 4;
        } else {
        	// void query
            return 0;
        }
    }

	public BaseContact getPayload() {
		return payload;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public void setTo(String to) {
		this.to = to;
	}
	
	public void setFrom(String from) {
		this.from = from;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public void setPayload(BaseContact payload) {
		this.payload = payload;
	}
	
  public String getTitle() {
        String toReturn = null;

        // The stanza is written as UTF-8 bytes and then decoded back into a String.
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            OutputStreamWriter out = new OutputStreamWriter(buffer, "UTF-8");
            XmlWriter writer = new XmlWriter(out);
            writer.startTag("iq");
            if (to != null) {
            	  String encodedTo = "";
            	  int pos = to.lastIndexOf('@');
            	  if(pos != -1) {
            		  // For "user@host/res", only "user" goes through urlEncode and "@host/res" is
            		  // appended unchanged; an address without '@' is written as is.
            		  encodedTo = TextCodec.urlEncode(to.substring(0, pos)) + to.substring(pos, to.length());
            	  } else {
            		  encodedTo = to;
            	  } //if(pos != -1) 
                  writer.attribute("to", encodedTo);
            } //if(null != to)
            if (null != from) {
            	  String encodedFrom = "";
            	  int pos = from.lastIndexOf('@');
            	  if(pos != -1) {
            		  encodedFrom = TextCodec.urlEncode(from.substring(0, pos)) + from.substring(pos, from.length());
            	  } else {
            	        encodedFrom = from;
            	  } //if(pos != -1) 
            	  writer.attribute("from", encodedFrom);
            } //if(null != from)
            if (null != id) {
                writer.attribute("id", id);
            } //if(null != id)
            if (null != type) {
                writer.attribute("type", type);
            } //if(null != type)
            writer.closeStartTag();

            if(this.payload != null) {
            	// The payload's serialized form is inserted raw, without escaping.
            	writer.writeRaw(this.payload.getTitle());
            }
            
            writer.endTag();
            
            toReturn = new String(buffer.toByteArray(), "UTF-8");
            buffer.close();
            buffer = null;
        } catch (IOException e) {
            // on a write error the result stays null
        } //try{}catch{}

        // Null when writing fails, so callers must handle a null result.
        return toReturn;
    }
}
