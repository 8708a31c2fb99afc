package core;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import relay.RelayServer;
import unnamed.SettingsStore;

/**
 * Test driver: starts the real MIDlet in MicroEmulator's Headless host inside the test JVM (system
 * class loader, RMS in memory) and drives it as a user would, through commands and keys.
 */
public class Phone {

	public static final long WAIT = 10000;

	/** Starts core.IMLoader and waits for its first screen. */
	public static void start() throws Exception {
		Headless.main(new String[] {"--logCallLocation", "false", "--appclassloader", "system", "core.IMLoader"});
		waitFor(new Check() {
			public boolean ok() {
				return access() != null && access().getCurrent() != null;
			}
		});
	}

	/**
	 * Puts the record store in the state that a trial granted by the server leaves (no key, the flag
	 * set, the EULA accepted) and shows the contact list, as checkLicense's licensed branch does.
	 */
	public static void startLicensed() throws Exception {
		start();
		SettingsStore.getInstance().setAccount("", true);
		SettingsStore.setIntRecord(1, 9);
		IMLoader.show(IMLoader.getMainScreen());
		waitForScreen(IMLoader.getMainScreen().getClass());
	}

	/** Starts the relay stand-in on the port the program connects to, with stubs/accounts.txt. */
	public static RelayServer startRelay() throws Exception {
		RelayServer relay = new RelayServer(4443, new File("stubs/accounts.txt"));
		relay.start();
		return relay;
	}

	/** Stores the Skype account as Account Setup's Save does (store "im_tr_settingsK"). */
	public static void storeAccount(String login, String password) {
		Hashtable account = new Hashtable();
		account.put("login", login);
		account.put("password", password);
		account.put("acctype", "0");
		SettingsStore.saveSettings('K', account);
	}

	/** A licensed start with the account stored, then Sign In. */
	public static void signIn(String login, String password) throws Exception {
		startLicensed();
		storeAccount(login, password);
		command(unnamed.Strings.instance.getString(29));
	}

	/** Stores the account's callback number (country code and phone), as Create Location does. */
	public static void storeCallback(String ccode, String phone) {
		Hashtable account = SettingsStore.loadSettings('K');
		account.put("ccode", ccode);
		account.put("phone", phone);
		SettingsStore.saveSettings('K', account);
	}

	/** A first start: the EULA's Yes, the welcome alert's OK, then the activation form. */
	public static void toActivationForm() throws Exception {
		start();
		command(unnamed.ResourceStrings.getString(9));
		waitForAlert(unnamed.ResourceStrings.getString(205).substring(0, 8));
		command(unnamed.ResourceStrings.getString(214));
		waitForScreen(unnamed.ActivationForm.class);
	}

	public static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess() == null ? null : MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public static Displayable current() {
		return access().getCurrent();
	}

	public interface Check {
		boolean ok() throws Exception;
	}

	public static void waitFor(Check check) throws Exception {
		long end = System.currentTimeMillis() + WAIT;
		while (true) {
			try {
				if (check.ok())
					return;
			} catch (Exception e) {
				// not ready yet
			}
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out; current screen: " + describe());
			Thread.sleep(50);
		}
	}

	/**
	 * Reads int record NUM of the program's settings store and leaves it open: MicroEmulator's
	 * close closes a store for every opener, so a test's close could break the program's own write.
	 */
	public static int record(int num) throws Exception {
		return new DataInputStream(new ByteArrayInputStream(
				RecordStore.openRecordStore("SkypeSettings", false).getRecord(num))).readInt();
	}

	/** Waits until the event thread has run what was queued before it, such as a command's action. */
	public static void settle() throws Exception {
		final boolean[] done = new boolean[1];
		access().getDisplay().callSerially(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		waitFor(new Check() {
			public boolean ok() {
				return done[0];
			}
		});
	}

	public static Displayable waitForScreen(final Class type) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return type.isInstance(current());
			}
		});
		return current();
	}

	/** Waits for a screen whose title or text contains the words. */
	public static Displayable waitForText(final String words) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return text(current()).indexOf(words) >= 0;
			}
		});
		return current();
	}

	/** The title and, for a Form, the labels and texts of its items. */
	public static String text(Displayable d) {
		StringBuffer sb = new StringBuffer();
		sb.append(d.getTitle()).append('\n');
		if (d instanceof Form) {
			Form f = (Form) d;
			for (int i = 0; i < f.size(); i++) {
				Item item = f.get(i);
				sb.append(item.getLabel()).append(' ');
				if (item instanceof StringItem)
					sb.append(((StringItem) item).getText());
				sb.append('\n');
			}
		}
		return sb.toString();
	}

	public static String describe() {
		Displayable d = access() == null ? null : current();
		return d == null ? "none" : d.getClass().getName() + " " + text(d).replace('\n', '|') + " commands " + labels();
	}

	/** The labels of the current screen's commands. */
	public static Vector labels() {
		Vector result = new Vector();
		Vector commands = access().getCurrentUI().getCommandsUI();
		for (int i = 0; i < commands.size(); i++)
			result.addElement(((CommandUI) commands.elementAt(i)).getCommand().getLabel());
		return result;
	}

	/** Fires the current screen's command with this label on the display's event thread. */
	public static void command(String label) throws Exception {
		final DisplayAccess da = access();
		final Displayable d = da.getCurrent();
		Vector commands = da.getCurrentUI().getCommandsUI();
		Command found = null;
		for (int i = 0; i < commands.size(); i++) {
			Command c = ((CommandUI) commands.elementAt(i)).getCommand();
			if (c.getLabel().equals(label))
				found = c;
		}
		if (found == null)
			throw new AssertionError("no command " + label + " on " + describe());
		final Command c = found;
		da.getDisplay().callSerially(new Runnable() {
			public void run() {
				da.commandAction(c, d);
			}
		});
	}

	/** Presses and releases a key (a game action or digit key code) on the current Canvas. */
	public static void key(final int code) throws Exception {
		final DisplayAccess da = access();
		da.getDisplay().callSerially(new Runnable() {
			public void run() {
				da.keyPressed(code);
				da.keyReleased(code);
			}
		});
		settle();
	}

	/** The rows of the contact list, top to bottom: each row's label. */
	public static Vector rows() {
		Vector rows = new Vector();
		unnamed.ContactListScreen list = IMLoader.getMainScreen();
		for (int i = 0; i < list.getSize(); i++)
			rows.addElement(list.getItem(i));
		return rows;
	}

	/** The icon of the contact list's row I. */
	public static javax.microedition.lcdui.Image icon(int i) throws Exception {
		java.lang.reflect.Field images = unnamed.ImageList.class.getDeclaredField("images");
		images.setAccessible(true);
		return ((javax.microedition.lcdui.Image[]) images.get(IMLoader.getMainScreen()))[i];
	}

	/** Types the text into the current Form's text field at INDEX (on the display's event thread). */
	public static void enter(final int index, final String text) throws Exception {
		final DisplayAccess da = access();
		final Form form = (Form) da.getCurrent();
		da.getDisplay().callSerially(new Runnable() {
			public void run() {
				((javax.microedition.lcdui.TextField) form.get(index)).setString(text);
			}
		});
		settle();
	}

	/** Collects from now on the URLs that the MIDlet asks the platform to open (platformRequest). */
	public static Vector platformRequests() {
		final Vector urls = new Vector();
		org.microemu.app.ui.Message.addListener(new org.microemu.app.ui.MessageListener() {
			public void showMessage(int level, String title, String text, Throwable t) {
				String prefix = "the following URL:";
				if (text != null && text.indexOf(prefix) >= 0)
					urls.addElement(text.substring(text.indexOf(prefix) + prefix.length()).trim());
			}
		});
		return urls;
	}

	/** Waits for the alert canvas (ScrollTextCanvas) whose text contains the words. */
	public static unnamed.ScrollTextCanvas waitForAlert(final String words) throws Exception {
		waitFor(new Check() {
			public boolean ok() {
				return current() instanceof unnamed.ScrollTextCanvas
						&& ((unnamed.ScrollTextCanvas) current()).getText().indexOf(words) >= 0;
			}
		});
		return (unnamed.ScrollTextCanvas) current();
	}

	/** Selects row INDEX of the current implicit List and fires its SELECT_COMMAND, as the select key does. */
	public static void select(final int index) throws Exception {
		final DisplayAccess da = access();
		final javax.microedition.lcdui.List list = (javax.microedition.lcdui.List) da.getCurrent();
		da.getDisplay().callSerially(new Runnable() {
			public void run() {
				list.setSelectedIndex(index, true);
				da.commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, list);
			}
		});
	}

	/** Selects entry CHOICE of the ChoiceGroup at INDEX of the current Form (on the display's event thread). */
	public static void choose(final int index, final int choice) throws Exception {
		final DisplayAccess da = access();
		final Form form = (Form) da.getCurrent();
		da.getDisplay().callSerially(new Runnable() {
			public void run() {
				((javax.microedition.lcdui.ChoiceGroup) form.get(index)).setSelectedIndex(choice, true);
			}
		});
		settle();
	}

	/** Moves the contact list's selection down (down key presses) to the row labelled LABEL. */
	public static void moveTo(final String label) throws Exception {
		for (int i = 0; i < Phone.rows().size() && !label.equals(IMLoader.getMainScreen().getItem(IMLoader.getMainScreen().getSelectedIndex())); i++)
			key(-2);
		if (!label.equals(IMLoader.getMainScreen().getItem(IMLoader.getMainScreen().getSelectedIndex())))
			throw new AssertionError("no row " + label + " in " + rows());
	}

	/** The heading and the wrapped text of the call screen (ContactListScreen.callScreen), one string. */
	public static String callScreen() throws Exception {
		unnamed.TextNoticeScreen screen = IMLoader.getMainScreen().callScreen;
		StringBuffer sb = new StringBuffer();
		String[] names = {"heading", "lines"};
		for (int i = 0; i < names.length; i++) {
			java.lang.reflect.Field f = unnamed.TextNoticeScreen.class.getDeclaredField(names[i]);
			f.setAccessible(true);
			sb.append(f.get(screen)).append('|');
		}
		return sb.toString();
	}
}
