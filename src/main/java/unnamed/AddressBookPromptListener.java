/*
 * Answers the address-book question that ContactListScreen's call-phone command raises. OK shows a
 * loading alert over AddressBookPicker's address book list and starts a new thread that runs
 * loadContacts, so this handler returns at once. Cancel skips the address book and shows the
 * call-back form.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class AddressBookPromptListener implements CommandListener {
    private final ContactListScreen screen;


    public AddressBookPromptListener(ContactListScreen screen) {
        this.screen = screen;
    }

    public void commandAction(Command command, Displayable displayable) {
        if (command == TextForm.okCommand) {
            IMLoader.showAlert("Loading...", "", null, null, -2, AddressBookPicker.getInstance().addressBookList);
            // Load the address book in the background
            new Thread() {
                public void run() {
                    AddressBookPicker.getInstance().loadContacts();
                }
            }.start();
        } else if (command == TextForm.cancelCommand) {
            // Declining the address book leads straight to the call form.
            IMLoader.show(CallBackForm.getInstance());
        }
    }
}
