package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * Form for adding a contact by country, number and name. The stored id is the country code followed by
 * the number.
 */
public class AddContactForm extends Form implements CommandListener {
	private ChoiceGroup countryChoice;
	private TextField nameField = null;
	private TextField numberField = new TextField(Strings.instance.getString(201),"",50,TextField.NUMERIC);
	public char kind='K';
	
	public Command saveCommand = new Command(Strings.instance.getString(111), Command.OK, 1);
	public Command cancelCommand = new Command(Strings.instance.getString(64), Command.BACK, 2);

	private static AddContactForm instance;

	public AddContactForm(String title, char kind) {
		super(title);
		// The latest form built becomes the one getInstance returns.
		instance=this;
		this.kind = kind;
		
		countryChoice = new ChoiceGroup(Strings.instance.getString(188),Choice.POPUP);
		nameField = new TextField(Strings.instance.getString(200),"",50,TextField.ANY);
		
		fillCountries(countryChoice);
		countryChoice.setSelectedIndex(219, true);
		this.append(countryChoice);
		this.append(numberField);
		this.append(nameField);
		
		// add commands
		this.addCommand(saveCommand);
		this.addCommand(cancelCommand);

		// add current class as command listener.
		this.setCommandListener(this);
	}

	public static AddContactForm getInstance() {
		if(instance==null) {
			return new AddContactForm("Add Contact",'K'); 
		}
		return instance;
	}
	
	private void fillCountries(ChoiceGroup group) {
		for (int i=0; i< CountryCodes.names.length; i++) {
			group.append(CountryCodes.names[i],null);
		}
	}

	public void commandAction(Command c, Displayable s) {
		if (c == saveCommand) {			
			// The name is checked before the number. Each alert returns to this form after 4 s.
			if(nameField.getString().equals("")) {
				IMLoader.showAlert(Strings.instance.getString(1),
								   Strings.instance.getString(202),
								   null,
								   AlertType.INFO,
								   4000,
								   this);	

				return;
			}

			if(numberField.getString().equals("")) {
				IMLoader.showAlert(Strings.instance.getString(1),
							    "You must enter the Phone number",
							    null,
							    AlertType.INFO,
								4000,
								this);	
				return;
			}
			// With country code c and number 5551234, the id is c followed by 5551234.
			String uin= new StringBuffer()
				.append(CountryCodes.codes[countryChoice.getSelectedIndex()])
				.append(numberField.getString()).toString();
			IMLoader.getClient().addGroupedContact(kind,uin,nameField.getString(),null);

			IMLoader.show(IMLoader.getMainScreen());
		} //if (c == saveCommand)
		else if (c == cancelCommand) {
			// Cancel goes back to the "Add Contact" list, not the main screen itself.
			IMLoader.show(IMLoader.getMainScreen().contactList);
		}
	} //commandAction
}
