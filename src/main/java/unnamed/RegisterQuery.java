/*
 * Parses and builds the query element of the jabber:iq:register namespace, holding a username, a
 * password and a registered flag. The parsing constructor consumes events from the reader up to
 * the closing query event. It keeps the text of username and password children and sets the flag
 * when a registered child appears. getTitle serialises the username and password back to an XML
 * string through an in-memory writer, and getId returns the fixed value 3.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class RegisterQuery extends BaseContact {
    private String username = "";
    private String password = "";
    private boolean registered = false;
    
    /**
     * Requires the reader to be positioned at the opening query event. Other child elements are
     * skipped, and a username or password whose content is not a type-128 event leaves that field
     * as the empty string.
     */
    public RegisterQuery(XmlReader parser) throws Exception {
        parser.expect(64, "jabber:iq:register", "query");
        while(!parser.isNext(16, "jabber:iq:register", "query")) {
            ParseEvent event = parser.read();
            if (event.getType() == 64) {
                if (event.getName().equals("username")) {
                    event = parser.readContent();
                    if (event.getType() == 128) {
                        username = event.getText();
                    } else {
                        username = "";
                    }
                } else if (event.getName().equals("password")) {
                    event = parser.readContent();
                    if (event.getType() == 128) {
                        password = event.getText();
                    } else {
                        password = "";
                    }
                } else if (event.getName().equals("registered")) {
                    registered = true;
                }
            }
        }
        parser.expect(16, "jabber:iq:register", "query");
    }
    
    /**
     * Leaves username and password empty and registered false, so getTitle then emits both
     * elements with no text.
     */
    public RegisterQuery() {        
    }
    
    public boolean isRegistered() {
        return registered;
    }

    /**
     * Returns null if the writer throws IOException, because msg is set only after the closing tag
     * is written. An empty username or password gets no closeStartTag and no text, so the writer's
     * endTag decides how that element is closed.
     */
    public String getTitle() {
        String msg = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        OutputStreamWriter osw = new OutputStreamWriter(baos);
        XmlWriter writer = new XmlWriter(osw);
        try {
            writer.startQualifiedTag("jabber:iq:register", "query");
            writer.closeStartTag();

            if (null != username) {
                writer.startTag("username");
                if (!this.username.equals("")) {
                    writer.closeStartTag();
                    writer.text(username);
                }
                writer.endTag();
            }

            if (null != password) {
                writer.startTag("password");
                if (!this.password.equals("")) {
                    writer.closeStartTag();
                    writer.text(password);
                }
                writer.endTag();
            }
            
            writer.endTag();
            msg = baos.toString();
            baos.close();
        } catch (IOException e) {
        }
        return msg;
    }

    public int getId() {
        return 3;
    }
}
