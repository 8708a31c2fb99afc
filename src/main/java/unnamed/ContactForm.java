/*
 * Lets the user add a contact: it collects an address and a name, and on save passes them with the
 * type character to the client's addGroupedContact, then shows the main screen. An empty address
 * raises an alert and leaves the form in place. Cancel adds nothing and shows the main screen's
 * contact list.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public class ContactForm extends Form implements CommandListener {

	private TextField jidField = null;
	private TextField nameField = new TextField(Strings.instance.getString(75), "", 50, TextField.ANY);
    public Command saveCommand = new Command(Strings.instance.getString(111), Command.OK, 1);
	public Command cancelCommand = new Command(Strings.instance.getString(64), Command.BACK, 2);
	
    /**
     * Always replaced by the constructor argument and passed unchanged as the first argument of
     * addGroupedContact.
     */
    public char type = 'K';

	public ContactForm(String title, char type) {
		super(title);	
		this.type = type;
		jidField = new TextField(Strings.instance.getString(76), "", 50, TextField.ANY);

		
		append(jidField);
		append(nameField);
		addCommand(saveCommand);
		addCommand(cancelCommand);
		setCommandListener(this);

	}

	public void commandAction(Command cmd, Displayable d) {
		if (cmd == saveCommand) {
			// Only an exactly empty address is rejected, so spaces pass; the return keeps the form
			// from switching screens.
			if (jidField.getString().equals("")) {
				IMLoader.showAlert(Strings.instance.getString(1), Strings.instance.getString(170), null, AlertType.INFO, 4000, this);
				return;
			} else {
				IMLoader.getClient().addGroupedContact(type, jidField.getString(), nameField.getString(), null);
			}
			IMLoader.show(IMLoader.getMainScreen());
		} else if (cmd == cancelCommand) {
			// Unlike save, cancel shows the contactList member instead of the main screen itself.
			IMLoader.show(IMLoader.getMainScreen().contactList);

		}
	}
	
		
}
