/*
 * Shows a single start screen with a short notice and commands to start or exit, created lazily
 * and reused through getInstance. Start opens an account form when no credentials are stored for
 * account type 'K', and otherwise starts the client with an empty key; exit shuts the application
 * down.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public class KeyEntryForm extends Form implements CommandListener {
	private static KeyEntryForm instance;
	
	private Command okCommand = 	new Command(Strings.instance.getString(68),	Command.SCREEN, 20);	
	public  Command startCommand;
	private Command exitCommand = 	new Command(Strings.instance.getString(11),	Command.SCREEN, 100);
	/**
	 * Holds up to 18 characters and is prefilled from the KEY application property when one is
	 * set.
	 */
	private TextField keyField = new TextField(null, "", 18, TextField.ANY);
	
	private boolean busy = false;		
	
	private KeyEntryForm() {
		super("IM+ for Skype Software");
		append("This is BETA version of IM+ for Skype Software.\n");
		append("\nPlease, send us your reports at \nbeta.reports@support.example\n");
		append("Your opinion is very important for us!");
		
		instance = this;
		// The start command is a BACK command unless the platform string starts with "SE", where
		// it becomes a SCREEN command.
		int commandType = Command.BACK;		
		if (IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE"))
			commandType = Command.SCREEN;
		startCommand = new Command(Strings.instance.getString(198),	commandType, 10);
		
		addCommand(exitCommand);
		addCommand(startCommand);
		
		String key = ((MIDlet)IMLoader.getInstance()).getAppProperty("KEY");		
		if (key != null) keyField.setString(key);
		
		setCommandListener(this);
	}
	
	public void commandAction(Command c, Displayable d) { 
		if (c==okCommand) {
			// The key is lowercased first, so upper-case letters pass the check; it must be
			// exactly 15 characters, otherwise an alert quoting 15 is shown.
			String s = keyField.getString().toLowerCase();
			if (s.length() == 15 && isValidKey(s)) 
				ClientId.start(s);
			else
				IMLoader.showAlert(Strings.instance.getString(0), Strings.instance.formatString(70, String.valueOf(15)), null, 
						AlertType.INFO, IMLoader.noTimeout, null);
		} else if (c == startCommand) {
			if (!SettingsStore.getInstance().hasCredentials('K')) {
				IMLoader.show(new AccountForm(this, 'K'));
			} else
				ClientId.start("");
		} else if (c == exitCommand) {
			IMLoader.getInstance().shutdown(true);
		}
	}
	
	/**
	 * Accepts only ASCII digits (48 to 57) and lower-case letters (97 to 122), e.g. "abc123"
	 * passes and "ab-12" fails at the '-'.
	 */
	private boolean isValidKey(String key) {
		for (int i=0; i< key.length(); i++) {
			if ((key.getBytes()[i] < 48 || key.getBytes()[i] > 57)  && (key.getBytes()[i] < 97 || key.getBytes()[i] > 122))
				return false;
		}
		return true;
	}
	
	/**
	 * Lazily creates the single form; the constructor also stores itself in instance.
	 */
	public final static KeyEntryForm getInstance() {
		if (null == instance) instance = new KeyEntryForm();
		return instance;
	}
}
