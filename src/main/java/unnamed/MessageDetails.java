/*
 * Read-only form listing a contact's id, nickname, status, note and connection name. Constructing
 * it displays it at once, and its back command returns to the screen passed in.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class MessageDetails extends Form implements CommandListener {
    private Command backCommand;
    private Displayable previous = null;
    public MessageDetails(Displayable previous, Contact2 contact) {
        super(ResourceStrings.getString(36));

        backCommand = new Command(ResourceStrings.getString(32), Command.BACK, 1);
        this.previous = previous;

        String statusText = Contact2.getTypeName(contact.status);

        // Status 10 picks a different label for the first line. The value is the contactId text
        // before its first '@', so the id must hold one or substring throws.
        append(new StringItem((contact.status == 10 ? ResourceStrings.getString(111)+" " :
            ResourceStrings.getString(38)),
        contact.contactId.substring(0, contact.contactId.indexOf("@"))+"\n"));
        append(new StringItem(ResourceStrings.getString(37),
                contact.nickname+"\n"));

        append(new StringItem(ResourceStrings.getString(39), statusText+"\n"));

        // A null note adds no line, and an empty note adds its label without a trailing newline.
        if(contact.note != null){
            if(contact.note.equals("")){
                append(new StringItem(ResourceStrings.getString(85),contact.note));
            } else {
                append(new StringItem(ResourceStrings.getString(85),contact.note+"\n"));
            }
        }

        append(new StringItem(ResourceStrings.getString(75),
                contact.connectionName+"\n"));

        addCommand(backCommand);

        setCommandListener(this);
        show();
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == backCommand) {
            IMLoader.show(previous);
        }
    }

    private void show() {
        IMLoader.show(this);
    }

}
