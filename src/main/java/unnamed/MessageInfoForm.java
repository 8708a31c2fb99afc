/*
 * Builds a read-only form of one contact's id, nickname, status, optional note and connection
 * name, and shows it as soon as it is constructed. Labels come from Strings by index, and the back
 * command returns to returnScreen.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class MessageInfoForm extends Form implements CommandListener {
    
    private Command backCommand = new Command(Strings.instance.getString(64), Command.BACK, 1);
    
    private Displayable returnScreen = null;
    
    public MessageInfoForm(Displayable returnScreen, Contact2 contact) {

        super(Strings.instance.getString(74));
        this.returnScreen = returnScreen;
        
 
        // The id row below shows contactId up to its first "@"; for example, "ann@host" shows
        // "ann".
        String statusText = Contact2.getTypeName(contact.status);

        
        //contact information
        append(new StringItem(Strings.instance.getString(76),
                contact.contactId.substring(0, contact.contactId.indexOf("@")) + "\n"));
        append(new StringItem(Strings.instance.getString(75), contact.nickname + "\n"));
        //contact's status
        append(new StringItem(Strings.instance.getString(78), statusText + "\n"));
        //contact's note
        if (contact.note != null) {
            // The note row appears only when the contact has a non-null note.
            append(new StringItem(Strings.instance.getString(171), contact.note + "\n"));
        }

        append(new StringItem(Strings.instance.getString(146), contact.connectionName+"\n"));
        
        addCommand(backCommand);
        setCommandListener(this);
        
        // The constructor shows the form, so creating one is enough to display it.
        show();
    }
    
    public void commandAction(Command com, Displayable d) {
        if (com == backCommand) {
            IMLoader.show(returnScreen);
        }
    }

    public void show() {
        IMLoader.show(this);
    }


}
