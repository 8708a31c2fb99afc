/*
 * Shows recent callback entries loaded from SettingsStore and adds new ones through addEntry.
 * Choosing an entry copies its country and number into both CallContactsForm and CallBackForm,
 * then shows previousScreen. This class never assigns previousScreen itself. Each shown string is
 * split at its first space: the whole string is used to find the country, and the text after the
 * space becomes the number.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public class CallBackHistoryList extends List implements CommandListener {

    public Command backCommand = new Command("Back", Command.BACK, 1);

    /**
     * Set by the constructor; getInstance creates one only while this is null.
     */
    private static CallBackHistoryList instance;
    public Displayable previousScreen;

    public CallBackHistoryList() {
        super("Last CallBacks", List.IMPLICIT);
        instance = this;
        addCommand(backCommand);
        // A null result leaves the list empty.
        String[] callbacks = SettingsStore.getInstance().getRecentContacts();

        if (callbacks != null) {
            for (int i = 0; i < callbacks.length; i++) {
                append(callbacks[i], null);
            }
        }
        setCommandListener(this);
    }

    public void commandAction(Command command, Displayable d) {
        if (command == List.SELECT_COMMAND) {
            applySelection();
            IMLoader.show(previousScreen);
        } else if (command == backCommand) {
            IMLoader.show(previousScreen);
        }
    }

    /**
     * For example, "+44 12345" sets both number fields to "12345". Both country choices get the
     * index CountryCodes.findCountryIndexOf returns for the whole string. With no space, indexOf
     * gives -1, so the whole string becomes the number.
     */
    private void applySelection() {
        String selection = getString(getSelectedIndex());
        CallContactsForm.getInstance().callbackCountryChoice.setSelectedIndex(CountryCodes.findCountryIndexOf(selection), true);
        CallBackForm.getInstance().callbackCountryChoice.setSelectedIndex(CountryCodes.findCountryIndexOf(selection), true);
        CallContactsForm.getInstance().numberField.setString(selection.substring(selection.indexOf(' ') + 1));
        CallBackForm.getInstance().numberField.setString(selection.substring(selection.indexOf(' ') + 1));
    }

    /**
     * Compares against each shown row with equals, in order, so the cost grows with the list size.
     */
    public boolean containsItem(String newItem) {
        for (int i = 0; i < size(); i++) {
            if (newItem.equals(getString(i))) {
                return true;
            }
        }//end for loop
        return false;
    }

    public void addEntry(String newItem, ChoiceGroup countryChoice, TextField numberField) {
        if (CallBackForm.historyActive) {//if callback list is active

            // Duplicates are neither shown nor stored. The stored string is "countryCode;number", not
            // newItem.
            if (!containsItem(newItem)) {
                append(newItem, null);
                //delete first entry in list if List is full
                if (SettingsStore.getInstance().addRecentContact(CountryCodes.codes[countryChoice.getSelectedIndex()] + ";" + numberField.getString())) {
                    // Removing row 0 keeps the shown list in step with the store; row 0 holds the
                    // earliest appended entry.
                    delete(0);
                }
            }
         } else {
            // First entry while history is off: both forms get history enabled, and the item is
            // appended and stored with no duplicate check.
            CallBackForm.getInstance().enableHistory();
            CallContactsForm.getInstance().enableHistory();
            append(newItem, null);
            // Once set, later calls take the duplicate-checking branch above.
            CallBackForm.historyActive = true;
            SettingsStore.getInstance().addRecentContact(CountryCodes.codes[countryChoice.getSelectedIndex()] + ";" + numberField.getString());
        }

    }

    public static CallBackHistoryList getInstance() {
        if (instance == null) {
            instance = new CallBackHistoryList();
        }
        return instance;
    }
}
