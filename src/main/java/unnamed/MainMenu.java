/*
 * Builds the top-level implicit list and routes each selected entry to an action. The first entry
 * opens the store, the sixth shows a form with a name from the settings store, the seventh
 * (present only while registering) shows the update notice, and the second to fifth each open a
 * DetailForm. primaryItems and secondaryItems hold the title and body for those four entries, in
 * list order. One back command is shared by the list and every form: on the list it returns to the
 * main screen, and on a form it returns to this list.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

public final class MainMenu extends List implements CommandListener {
    private Command backCommand;
    /**
     * Titles for list entries 1 to 4, the same strings appended in the constructor; they must stay
     * aligned with secondaryItems and with that order.
     */
    private static final String[] primaryItems = {ResourceStrings.getString(42), ResourceStrings.getString(136), ResourceStrings.getString(137), ResourceStrings.getString(197)};
    /**
     * Bodies matching primaryItems index by index.
     */
    private static final String[] secondaryItems = {ResourceStrings.getString(43), ResourceStrings.getString(138), ResourceStrings.getString(139), ResourceStrings.getString(162)};

    public MainMenu() {
        super(ResourceStrings.getString(23), Choice.IMPLICIT);
        append(ResourceStrings.getString(83), null);
        append(ResourceStrings.getString(42), null);
        append(ResourceStrings.getString(136), null);
        append(ResourceStrings.getString(137), null);
        append(ResourceStrings.getString(197), null);
        append(ResourceStrings.getString(279), null);
        // Adds a seventh entry only while registration is in progress, so index 6 exists only
        // then.
        if(RegistrationMain.registering) {
        	append(ResourceStrings.getString(170), null);
        }
        // Command type 3 is CANCEL and 2 is BACK, so touch devices get CANCEL.
        if (IMLoader.touchEnabled) {
            this.backCommand = new Command(ResourceStrings.getString(32), 3, 1);
        } else {
            this.backCommand = new Command(ResourceStrings.getString(32), 2, 1);
        }
        this.addCommand(this.backCommand);
        this.setCommandListener(this);
        // The menu displays itself as soon as it is built.
        IMLoader.show((Displayable)this);
    }

    public final void commandAction(Command c, Displayable disp) {
        if (c == this.backCommand) {
            IMLoader.show(IMLoader.getMainScreen());
        } else if (c == List.SELECT_COMMAND) {
            int selectedIndex;
            // A negative index means nothing is selected.
            if ((selectedIndex = this.getSelectedIndex()) < 0) {
                return;
            }
            if (selectedIndex == 0) {
                // Any failure while opening the store is ignored, and the menu stays shown.
                try {
                    new NokiaLauncher().openStore();
                } catch (Exception e) {
                }
                return;
            }
            if (selectedIndex == 5) {
                Form form = new Form("");
                StringItem item;
                (item = new StringItem("", ResourceStrings.getString(280))).setFont(Font.getFont(0, 1, 16));
                Item item1 = new StringItem("", "");
                SettingsStore.getInstance();
                // Shows the name from the settings store when the flag is set, otherwise a fixed
                // resource string.
                if (SettingsStore.getFlag()) {
                    item1.setLabel(SettingsStore.getInstance().getSkypeName());
                } else {
                    item1.setLabel(ResourceStrings.getString(281));
                }
                form.append(item);
                form.append(item1);
                form.addCommand(this.backCommand);
                // Back on this form returns to the menu rather than to the main screen.
                form.setCommandListener(new CommandListener() {
                    public final void commandAction(Command c, Displayable disp) {
                        if (c == MainMenu.this.backCommand) {
                            IMLoader.show((Displayable)MainMenu.this);
                        }
                    }
                });
                IMLoader.show((Displayable)form);
                return;
            }
            if(selectedIndex == 6) {
            	RegistrationMain.showUpdateNotice();
            	return;
            }
            // The store entry at index 0 has no form, so entry n shows form n - 1.
            --selectedIndex;
            MainMenu.this.new DetailForm(primaryItems[selectedIndex], secondaryItems[selectedIndex]);
        }
    }

    /**
     * Shows a title and body and returns to the menu on back; it displays itself from the
     * constructor, so creating one is enough.
     */
    final class DetailForm extends Form implements CommandListener {
        public DetailForm(String title, String body) {
            super(title);
            this.append(body);
            // Only the entry titled with string 197, the fourth detail entry, gets the extra line.
            if(title.equals(ResourceStrings.getString(197))) {
            	this.append(ResourceStrings.getString(163));
            }
            this.addCommand(MainMenu.this.backCommand);
            this.setCommandListener(this);
            IMLoader.show((Displayable)this);
        }

        public final void commandAction(Command c, Displayable disp) {
            if (c == MainMenu.this.backCommand) {
                IMLoader.show((Displayable)MainMenu.this);
            }
        }
    }

	/**
	 * Exposes the back command shared by the given menu and its forms.
	 */
	public static Command getBackCommand(MainMenu mainMenu) {
		return mainMenu.backCommand;
	}
}
