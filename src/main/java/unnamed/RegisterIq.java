/*
 * Reads and writes the query element of the jabber:iq:register namespace. The reading constructor
 * consumes events up to the closing query tag, taking the text right after a username or password
 * start tag and setting registered when that child appears. toXml writes username and password
 * back as children of a new query element, and getCode identifies this query type with the value
 * 3.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public final class RegisterIq
extends IqQuery {

   private String username = "";
   private String password = "";
   public boolean registered = false;


   public RegisterIq() {
   }

   public RegisterIq(XmlReader reader) throws Exception {

      reader.expectEvent(64, "jabber:iq:register", "query");

      while(!reader.matchesEvent(16, "jabber:iq:register", "query")) {

         XmlEvent event = null;
         if((event = reader.nextEvent()).type == 64) {

            if(event.getName().equals("username")) {

               // The event after the start tag is consumed either way; if it is not text, e.g. the
               // end tag of an empty element, the field becomes empty.
               if((event = reader.nextEvent()).type == 128) {

                  this.username = event.text;
               }
               else {

                  this.username = "";
               }
            }
            else if(event.getName().equals("password")) {

               if((event = reader.nextEvent()).type == 128) {

                  this.password = event.text;
               }
               else {

                  this.password = "";
               }
            }
            else if(event.getName().equals("registered")) {

               this.registered = true;
            }
         }
      }

      reader.expectEvent(16, "jabber:iq:register", "query");
   }

   public final String toXml() {

      // Stays null if writing throws IOException.
      String result = null;
      ByteArrayOutputStream stream = new ByteArrayOutputStream();
      OutputStreamWriter writer = new OutputStreamWriter(stream);
      XmlWriter2 xml = new XmlWriter2(writer);

      try {

         xml.writeNamespacedName("jabber:iq:register", "query");
         xml.closeStartTag();
         if(this.username != null) {

            xml.writeLocalName("username");
            // An empty value skips closeStartTag and the text, so the element is ended straight
            // after its name is written.
            if(!this.username.equals("")) {

               xml.closeStartTag();
               xml.write(this.username);
            }

            xml.endElement();
         }

         if(this.password != null) {

            xml.writeLocalName("password");
            if(!this.password.equals("")) {

               xml.closeStartTag();
               xml.write(this.password);
            }

            xml.endElement();
         }

         xml.endElement();
         // The buffer is read only after the outer query element has been ended.
         result = stream.toString();
         stream.close();
      }
      catch(IOException e) {
      }

      return result;
   }

   public final int getCode() {

      return 3;
   }
}
