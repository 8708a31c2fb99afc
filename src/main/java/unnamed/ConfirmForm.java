/*
 * Yes/no confirmation screen that shows a message above two shared commands. Their labels are
 * ResourceStrings ids 9 and 52, so the string table must be loaded before this class first
 * initializes.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public final class ConfirmForm extends Form
{
   /**
    * A single static command shared by every form. It has the lcdui OK type (4) and priority 1, so
    * it ranks ahead of the no command.
    */
   public static final Command yesCommand;
   /**
    * A shared static command with the lcdui BACK type (2) and priority 2.
    */
   public static final Command noCommand;

   public ConfirmForm(String title, String message) {
      super(title);
      // Appends the message as a plain string item; a null message is not checked here.
      this.append(message);
      this.addCommand(yesCommand);
      this.addCommand(noCommand);
   }

   static {
      // The static initializer reads the string table the first time this class is used. If no
      // ResourceStrings has been constructed yet, getString fails because its array is still null.
      yesCommand = new Command(ResourceStrings.getString(9), 4, 1);
      noCommand = new Command(ResourceStrings.getString(52), 2, 2);
   }
}
