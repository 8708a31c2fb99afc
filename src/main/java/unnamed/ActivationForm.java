/*
 * Shows one activation screen where the user types a key, then moves on to account setup,
 * registration or a help screen, depending on stored settings. getInstance builds the form once,
 * and the constructor records itself as the instance. showForm displays the form and puts focus on
 * the shared key field. commandAction checks the typed key and stores in the static submitted flag
 * whether the connect path was taken. Its checks on the 'K' credentials and record 22 then choose
 * between AccountForm, RegistrationMain and showHelp.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

public final class ActivationForm extends Form implements CommandListener {
	private static ActivationForm instance;

	private Command connectCommand;

	public Command activateCommand;

	public Command backCommand;

	public Command websiteCommand;

	private Command exitCommand;

	/**
	 * Static, so setKey can fill the field before the form exists; the field holds at most 18
	 * characters.
	 */
	private static TextField keyField = new TextField(null, "", 18,
			TextField.ANY);

	public static boolean submitted = false;

	public String enteredKey;

	private ActivationForm() {
		super(ResourceStrings.getString(168));
		append(ResourceStrings.getString(34));
		append(ResourceStrings.getString(285));
		append(ResourceStrings.getString(286));
		append(keyField);
		append(ResourceStrings.getString(44));
		instance = this;

		// The activate, back, website and exit commands share this soft-key type. It is BACK by
		// default and SCREEN when the platform id starts with "SE". On touch devices it is OK,
		// which overrides both.
		int t = Command.BACK;
		final String ideId = IMLoader.getInstance().platform;
		if (ideId != null && ideId.startsWith("SE")) {
			t = Command.SCREEN;
		}

		if (IMLoader.touchEnabled) {
			connectCommand = new Command(ResourceStrings.getString(33),
					Command.OK, 20);
			t = Command.OK;
		} else {
			connectCommand = new Command(ResourceStrings.getString(33),
					Command.SCREEN, 20);
		}
		activateCommand = new Command(ResourceStrings.getString(56), t, 10);
		backCommand = new Command(ResourceStrings.getString(14), t, 15);
		websiteCommand = new Command(ResourceStrings.getString(287), t, 25);
		exitCommand = new Command(ResourceStrings.getString(10), t, 100);
		addCommand(exitCommand);
		addCommand(connectCommand);
		addCommand(activateCommand);
		addCommand(websiteCommand);

		String key = null;
		if ((key = ((MIDlet) IMLoader.getInstance()).getAppProperty("KEY")) != null) {
			keyField.setString(key);
		}

		setCommandListener(this);
		IMLoader.getDisplay().setCurrentItem(keyField);
	}

	public static boolean isSubmitted() {
		return submitted;
	}

	public final void commandAction(final Command c, final Displayable d) {
		if (c == connectCommand) {
			submitted = true;
			// Lower-casing comes before validation, so capitals still pass. For example, "
			// Abc123def456ghi " becomes "abc123def456ghi", which is 15 characters long and
			// accepted.
			enteredKey = keyField.getString().toLowerCase().trim();
			if (enteredKey.length() == 15 && isValidKey(enteredKey)) {
				// Without stored 'K' credentials, the account form opens first and returns to this
				// form. Otherwise, record 22 equal to 1 starts registration with the key, and any
				// other value shows help.
				if (!SettingsStore.getInstance().hasCredentials('K')) {
					IMLoader.show(new AccountForm(this, 'K'));
				} else if (SettingsStore.getIntRecord(22) == 1)
					RegistrationMain.startRegistration(enteredKey);
				else
					showHelp();
			} else if (enteredKey != null && enteredKey.length() == 0) {
				// Empty input gets a 3-second error alert that returns to this form. Any other
				// wrong length or character gets the form below, whose OK command also comes back
				// here.
				IMLoader.showAlert("", ResourceStrings.getString(349), null,
						AlertType.ERROR, 3000, this);
			} else {
				final Form form = new Form(ResourceStrings.getString(116));
				final Command okCommand = new Command(ResourceStrings
						.getString(214), IMLoader.touchEnabled ? Command.OK
						: Command.SCREEN, 1);
				form.append(ResourceStrings.getString(35));
				form.addCommand(okCommand);
				form.setCommandListener(new CommandListener() {
					public final void commandAction(Command c, Displayable d) {
						if (c == okCommand) {
							IMLoader.show(ActivationForm.this);
						}
					}
				});
				IMLoader.show(form);
			}
		} else if (c == activateCommand) {
			// Follows the same routing as connect, but clears submitted and starts registration
			// with an empty key.
			submitted = false;
			if (!SettingsStore.getInstance().hasCredentials('K')) {
				IMLoader.show(new AccountForm(this, 'K'));
			} else if (SettingsStore.getIntRecord(22) == 1)
				RegistrationMain.startRegistration("");
			else
				showHelp();
		} else if (c == backCommand) {
			IMLoader.show(IMLoader.getMainScreen());
		} else if (c == exitCommand) {
			IMLoader.getInstance().shutdown(true);
		} else if (c == websiteCommand) {
			// Any failure while opening the link is ignored, and the form stays on screen.
			try {
				new NokiaLauncher();
				NokiaLauncher.openUrl("http://wap.vendor.example");
			} catch (Exception e) {
			}
		}
	}

	// Accepts only digits and lowercase latin letters.
	private static boolean isValidKey(final String name) {
		for (int i = 0; i < name.length(); i++) {
			if (!(name.getBytes()[i] >= 48 && name.getBytes()[i] <= 57 || name
					.getBytes()[i] >= 97
					&& name.getBytes()[i] <= 122)) {
				return false;
			}
		}
		return true;
	}

	public static final void showForm() {
		IMLoader.show(getInstance());
		IMLoader.getDisplay().setCurrentItem(keyField);
	}

	public static final ActivationForm getInstance() {
		if (null == instance) {
			instance = new ActivationForm();
		}
		return instance;
	}

	public final void removeActivateCommand() {
		removeCommand(getInstance().activateCommand);

		try {
			// Index 4 is the fifth appended item, the string-44 text after the key field, and it
			// is deleted only while its text still matches. Exceptions are swallowed, so a second
			// call hits an out-of-range index harmlessly.
			if (((StringItem) ((Form) getInstance()).get(4)).getText().equals(
					ResourceStrings.getString(44))) {
				super.delete(4);
			}
		} catch (final Exception e) {

		}
	}

	public static void setKey(String key) {
		if (key != null) {
			keyField.setString(key);
		}
	}

	public final void showHelp() {
		final Form form = new Form(ResourceStrings.getString(116));
		form.append((new StringBuffer()).append(
				ResourceStrings.getString(165)).append(
				ResourceStrings.getString(166)).toString());
		form.append(ResourceStrings.getString(167));
		final Command okCommand = new Command(ResourceStrings.getString(214),
				IMLoader.touchEnabled ? Command.CANCEL : Command.BACK, 1);
		form.addCommand(okCommand);
		form.setCommandListener(new CommandListener() {
			public final void commandAction(final Command c, final Displayable d) {
				if (c == okCommand) {
					// Confirming help moves on to the location form's create screen rather than
					// back to this form.
					LocationForm.getInstance().openCreateForm();
				}
			}
		});
		IMLoader.show(form);
	}
}
