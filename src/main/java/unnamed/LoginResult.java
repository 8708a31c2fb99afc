/*
 * Reads an error element from the XML stream and records which known child elements it contains,
 * setting userNotLoggedIn and loginInternalError for two of the names and ignoring the others.
 * getPayload contributes no text.
 */
package unnamed;

public final class LoginResult
implements XmlHandler {

   public boolean userNotLoggedIn = false;
   public boolean loginInternalError = false;


   public LoginResult(XmlReader reader) throws Exception {

      reader.expectEvent(64, null, "error");
      XmlEvent event = null;

      // Consumes every event up to the closing error tag; only start events are inspected.
      while(!reader.matchesEvent(16, null, "error")) {

         if((event = reader.nextEvent()).type == 64) {

            if(event.getName().equals("skype-not-running")) {

               ;
            }

            if(event.getName().equals("user-not-logged-in")) {

               this.userNotLoggedIn = true;
            }

            if(event.getName().equals("connection-timeout")) {

               ;
            }

            if(event.getName().equals("login-internal-error")) {

               this.loginInternalError = true;
            }

            if(event.getName().equals("invalid-xml")) {

               ;
            }
         }
      }

      reader.expectEvent(16, null, "error");
   }

   public final String getPayload() {

      return "";
   }
}
