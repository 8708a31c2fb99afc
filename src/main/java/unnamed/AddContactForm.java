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
 * Form for adding a contact by type, number and name. The stored id is the type code followed by
 * the number.
 */
public class AddContactForm extends Form implements CommandListener {
	private ChoiceGroup typeGroup;
	private TextField nameField = null;
	private TextField numberField = new TextField(StringTable.instance.getString(201),"",50,TextField.NUMERIC);
	public char kind='K';
	
	public Command saveCommand = new Command(StringTable.instance.getString(111), Command.OK, 1);
	public Command cancelCommand = new Command(StringTable.instance.getString(64), Command.BACK, 2);

	private static AddContactForm instance;

	public AddContactForm(String title, char kind) {
		super(title);
		// The latest form built becomes the one getInstance returns.
		instance=this;
		this.kind = kind;
		
		typeGroup = new ChoiceGroup(StringTable.instance.getString(188),Choice.POPUP);
		nameField = new TextField(StringTable.instance.getString(200),"",50,TextField.ANY);
		
		fillTypes(typeGroup);
		typeGroup.setSelectedIndex(216, true);
		this.append(typeGroup);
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
	
	private void fillTypes(ChoiceGroup group) {
		// the last type is left out
		for (int i=0; i< AccountForm.typeNames.length-1; i++) {
			group.append(AccountForm.typeNames[i],null);
		}
	}

	public void commandAction(Command c, Displayable s) {
		if (c == saveCommand) {			
			// The name is checked before the number. Each alert returns to this form after 4 s.
			if(nameField.getString().equals("")) {
				IMLoader.tryShowAlert(StringTable.instance.getString(1),
								   StringTable.instance.getString(202),
								   null,
								   AlertType.INFO,
								   4000,
								   this);	

				return;
			}

			if(numberField.getString().equals("")) {
				IMLoader.tryShowAlert(StringTable.instance.getString(1),
							    "You must enter the Phone number",
							    null,
							    AlertType.INFO,
								4000,
								this);	
				return;
			}
			// With type code c and number 5551234, the id is c followed by 5551234.
			String uin= new StringBuffer()
				.append(AccountForm.typeCodes[typeGroup.getSelectedIndex()])
				.append(numberField.getString()).toString();
			IMLoader.getClient().addNewContact(kind,uin,nameField.getString(),null);

			IMLoader.showScreen(IMLoader.getMainScreen());
		} //if (c == saveCommand)
		else if (c == cancelCommand) {
			// Cancel goes to the main screen's back screen, not the main screen itself.
			IMLoader.showScreen(IMLoader.getMainScreen().backScreen);
		}
	} //commandAction
}
