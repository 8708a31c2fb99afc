package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public class MessageInfoForm extends Form implements CommandListener {
    
    private Command backCommand = new Command(Strings.table.get(64), Command.BACK, 1);
    
    private Displayable returnScreen = null;
    
    /**
     * Builds a read-only details form for the contact and shows it at once. Back returns to
     * returnScreen.
     */
    public MessageInfoForm(Displayable returnScreen, Contact2 contact) {

        super(Strings.table.get(74));
        this.returnScreen = returnScreen;
        
        String skypeLabel = "Skype";
 
        // The id below is cut at its first '@': "user@host" gives "user". An id without '@' makes
        // substring throw, because indexOf returns -1.
        String statusText = Contact2.typeName((int) contact.getStatus());

        
        //contact information
        append(new StringItem(Strings.table.get(76),
                contact.getId().substring(0, contact.getId().indexOf("@")) + "\n"));
        append(new StringItem(Strings.table.get(75), contact.getNick() + "\n"));
        //contact's status
        append(new StringItem(Strings.table.get(78), statusText + "\n"));
        //contact's note
        if (contact.getNoteAlt() != null) {
            // The note row is added only when a note exists.
            append(new StringItem(Strings.table.get(171), contact.getNoteAlt() + "\n"));
        }

        append(new StringItem(Strings.table.get(146), contact.getDisplayName()+"\n"));
        
        addCommand(backCommand);
        setCommandListener(this);
        
        // The form is shown from the constructor, so creating it switches the display.
        show();
    }
    
    public void commandAction(Command com, Displayable d) {
        if (com == backCommand) {
            IMLoader.showScreen(returnScreen);
        }
    }

    public void show() {
        IMLoader.showScreen(this);
    }


}
