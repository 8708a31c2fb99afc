package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;

public class TextForm extends Form {
	
	/**
	 * Shared by all instances and built at class load, so Strings.instance must already exist.
	 */
	public final static Command okCommand = new Command(Strings.instance.getString(10), Command.OK, 1);
	public final static Command cancelCommand = new Command(Strings.instance.getString(109), Command.BACK, 2);

	
	public TextForm(String title, String text) {
		super(title);
		append(text);
		addCommand(okCommand);
		addCommand(cancelCommand);
	}	
}
