/*
 * Parses an error element from an XML reader into two flags. unavailable is set when a not-running
 * or connection-timeout child appears, and notLoggedIn when a user-not-logged-in child appears.
 * getTitle always returns the empty string.
 */
package unnamed;

public class SkypeStatusCheck implements Titled {
    private boolean unavailable = false;
    private boolean notLoggedIn = false;
    
    /**
     * Expects the reader at the opening error event and consumes every event through the closing
     * one. Children are matched by name alone, and other names, including invalid-xml, set
     * nothing.
     */
    public SkypeStatusCheck(XmlReader parser) throws Exception {        
        parser.expect(64, null, "error");
        while(!parser.isNext(16, null, "error")) {
            ParseEvent event = parser.read();
            if (event.getType() == 64) {
                if (event.getName().equals("skype-not-running")) {
                    unavailable = true;
                }
                if (event.getName().equals("user-not-logged-in")) {
                    notLoggedIn = true;
                }
                
                if (event.getName().equals("connection-timeout")) {
                    unavailable = true;
                }
                
                if (event.getName().equals("invalid-xml")) {
                }
            }
        }
        parser.expect(16, null, "error");
    }
    
    public boolean isNotLoggedIn() {
        return this.notLoggedIn;
    }

    public String getTitle() {
        return "";
    }
}
