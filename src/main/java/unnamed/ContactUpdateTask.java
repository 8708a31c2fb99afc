/*
 * Runs as a timer task that either places a call straight away through CallEventHandler or, when
 * the user's status is still the default one and the account type is 0, shows a form built from
 * resource strings and the contact name. The form offers a hyperlink opened through NokiaLauncher,
 * a back command to the main screen and, for names not starting with '+', a chat command that
 * finds or creates the matching contact and opens a chat. The anonymous listeners reach the task's
 * name through the static getSkypeName accessor.
 */
package unnamed;

import core.IMLoader;

import java.util.TimerTask;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

public final class ContactUpdateTask
extends TimerTask {

   private final String skypeName;
   private final ChoiceGroup choices;
   /**
    * Handler passed back to CallEventHandler.placeCallFor when the call goes ahead.
    */
   private final CallEventHandler owner;

   public ContactUpdateTask(CallEventHandler owner, String skypeName, ChoiceGroup choices) {

      this.owner = owner;
      this.skypeName = skypeName;
      this.choices = choices;
   }

   public final void run() {

      // A call is placed directly unless both hold: the current status equals DEFAULT_STATUS and
      // the stored account type is 0; only that combination reaches the form.
      if(!ContactListScreen.currentStatus.equals(ContactListScreen.DEFAULT_STATUS) || SettingsStore.getInstance().getAccountType() != 0) {

         CallEventHandler.placeCallFor(this.owner, this.choices, this.skypeName);
      }
      else {

         Form form = new Form(ResourceStrings.getString(116));
         // Appearance mode 1 is Item.HYPERLINK, so the link renders as a selectable item, and its
         // command is attached to the item rather than to the form.
         Item linkItem = new StringItem("", "http://wap.example/java/skypeout.php", 1);
         form.append(ResourceStrings.getString(320) + this.skypeName + ResourceStrings.getString(321));
         form.append(linkItem);
         Command linkCommand = new Command(ResourceStrings.getString(322), 1, 2);
         linkItem.addCommand(linkCommand);
         // The listener keeps its own reference to linkCommand and compares by identity, so only
         // that exact Command object opens the URL; an exception from openUrl is swallowed and the
         // form stays shown.
         linkItem.setItemCommandListener(new ItemCommandListener() {

            private final Command itemCommand = linkCommand;
            public final void commandAction(Command command, Item item) {

               if(command == this.itemCommand) {
                  try {

                     NokiaLauncher.openUrl("http://wap.example/java/skypeout.php");
                     return;
                  }
                  catch(Exception e) {
                  }
               }

            }
         });
         // The call state is cleared before the form appears, since no call is placed on this
         // path.
         IMLoader.getClient().setCallState(false, null);
         Command backCommand = new Command(ResourceStrings.getString(8), 2, 1);
         // Type 4 (OK) on touch devices and 1 (SCREEN) otherwise, both at priority 1; the back
         // command above uses type 2 (BACK).
         Command chatCommand = new Command(ResourceStrings.getString(12), IMLoader.touchEnabled?4:1, 1);
         form.addCommand(backCommand);
         // The name must be non-empty, as charAt(0) throws on an empty string; names beginning
         // with '+' get neither the extra line nor the chat command, so the listener below never
         // receives chatCommand for them.
         if(this.skypeName.charAt(0) != '+') {

            form.append(ResourceStrings.getString(323) + this.skypeName + "\'");
            form.addCommand(chatCommand);
         }

         form.setCommandListener(new CommandListener() {

            private final Command expectedBack = backCommand;
            private final Command expectedChat = chatCommand;
            private final ContactUpdateTask task = ContactUpdateTask.this;
            public final void commandAction(Command command, Displayable displayable) {

               if(command == this.expectedBack) {

                  IMLoader.show(IMLoader.getMainScreen());
               }
               else if(command == this.expectedChat) {

                  Contact2 contact;
                  // Contacts are looked up by the name plus "@skype.localhost"; if none exists, a
                  // new 'K' contact is built from that address and the bare name and added to the
                  // roster, so openChat always receives a contact held in the roster.
                  if((contact = ContactRegistry.getInstance().getContact("" + getSkypeName(this.task) + "@skype.localhost")) == null) {

                     contact = new Contact2('K', getSkypeName(this.task) + "@skype.localhost", getSkypeName(this.task), (byte)1, false);
                     IMLoader.getRoster().addContact(contact);
                  }

                  IMLoader.getController().openChat(contact);
               }

            }
         });
         IMLoader.show(form);
      }

   }

   /**
    * Static accessor used by the anonymous command listener, which keeps the task in its own
    * field.
    */
   public static String getSkypeName(ContactUpdateTask task) {

      return task.skypeName;
   }
}
