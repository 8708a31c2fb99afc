/*
 * Shows the saved locations, each stored as a String[3] of name, country index as text and phone,
 * in a selectable list and tracks which one is active. The constructor loads the stored favorites,
 * runs one-time renumbering of country indexes guarded by flag records 27 and 36, then
 * reloadEntries inserts the rows and the entries in display order and markActive highlights the
 * active one. Record 21 holds the active index, and the edit, create, delete and activate commands
 * keep it, the list rows and the entries Vector in step. Other screens read the active location
 * through the getters and fillChoice.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * List form that lists locations
 */
public final class PhoneNumberList extends List implements CommandListener {

    /**
     * All six commands are built in createCommands and added in addCommands.
     */
    private Command createCommand;
    private Command backCommand;
    private Command helpCommand;
    private Command editCommand;
    private Command deleteCommand;
    private Command activateCommand;
    /**
     * The active index
     */
    public int activeIndex;
    /**
     * The locations
     */
    public Vector entries;
    /**
     * Set by the constructor; getInstance creates the object on first use.
     */
    private static PhoneNumberList instance;

    /**
     * Constructs a new PhoneNumberList instance
     */
    private PhoneNumberList() {
        // An IMPLICIT list, so choosing a row sends SELECT_COMMAND, which commandAction treats
        // like edit.
        super(ResourceStrings.getString(265), List.IMPLICIT);
        // Assigned before the rest of construction, so getInstance returns this object from now
        // on.
        instance = this;
        createCommands();
        addCommands();
        SettingsStore.getInstance();
        entries = SettingsStore.getFavorites();
        // The blank rows and the bold font on row 0 are removed again by deleteAll below, so the
        // list is empty until reloadEntries fills it.
        for (int i = 0; i < entries.size() + 10; i++) {
            append("", null);
        }
        setFont(0, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0));
        this.deleteAll();
        // With no favorites but stored 'K' credentials, one entry is seeded from the stored ccode
        // and phone under name string 261; it is added and saved, and record 22 set to 1, only
        // when phone is non-empty. Flags 27 and 36 are set either way, so the seed skips the
        // renumbering below.
        if (entries.size() == 0 && SettingsStore.getInstance().hasCredentials('K')) {
            SettingsStore.getInstance();
            Hashtable params = SettingsStore.loadSettings('K');
            String ccode = (String) params.get("ccode");
            String phone = (String) params.get("phone");
            String[] newfav = new String[3];
            newfav[0] = ResourceStrings.getString(261);
            newfav[1] = "" + CountryCodes.findCountryIndexOf(ccode);
            newfav[2] = phone;
            if (phone != null && !phone.equals("")) {
                entries.addElement(newfav);
                SettingsStore.setIntRecord(1, 22);
                SettingsStore.getInstance();
                SettingsStore.appendFavorite(newfav);
            }
            SettingsStore.setIntRecord(1, 27);
            SettingsStore.setIntRecord(1, 36);
        } else if (SettingsStore.getIntRecord(27) == 0) {
            bumpCodes(137);
            SettingsStore.setIntRecord(1, 27);
        }
        // Runs after the first renumbering in the same start when both flags are unset.
        if (SettingsStore.getIntRecord(36) == 0) {
            // The two shifts apply in order, so an index can rise twice: 152 becomes 153 and then
            // 154, 153 becomes 155, and 59 stays unchanged.
            bumpCodes(60);
            bumpCodes(153);
            SettingsStore.setIntRecord(1, 36);
        }
        // The stored active index may still be remapped to display order by reloadEntries.
        activeIndex = SettingsStore.getIntRecord(21);
        reloadEntries();
        // If marking fails, row 0 is given the suffix instead.
        try {
            markActive();
        } catch (Exception e) {
            this.set(0, this.getString(0) + " / Active", null);
        }
        setCommandListener(this);
    }

    /**
     * Increments every stored country code that is at least the given code
     */
    private void bumpCodes(int code) {
        // Each entry whose index is at least code is rewritten in the store with index plus one,
        // e.g. bumpCodes(137) turns "140" into "141" and leaves "136". The entries are then
        // reloaded from the store, because the changes are written only there.
        for (int ind = 0; ind < entries.size(); ind++) {
            if (Integer.parseInt(((String[]) ((String[]) entries.elementAt(ind)))[1]) >= code) {
                String[] newloc = new String[3];
                newloc[0] = ((String[]) ((String[]) entries.elementAt(ind)))[0];
                newloc[1] = String.valueOf(Integer.parseInt(((String[]) ((String[]) entries.elementAt(ind)))[1]) + 1);
                newloc[2] = ((String[]) ((String[]) entries.elementAt(ind)))[2];
                SettingsStore.getInstance();
                SettingsStore.replaceFavorite(ind, newloc);
            }
        }
        SettingsStore.getInstance();
        entries = SettingsStore.getFavorites();
    }

    /**
     * Marks the active element (represented by activeIndex)
     * in the list and makes it bold
     */
    public final void markActive() {
        // Does nothing on an empty list; an active index past the end falls back to 0 in memory
        // only, without being saved to record 21.
        if (size() == 0) {
            return;
        }
        if (activeIndex >= size()) {
            activeIndex = 0;
        }
        set(activeIndex, getString(activeIndex) + " / Active", null);
        // A failed font change is ignored, so the " / Active" suffix still marks the row.
        try {
            setFont(activeIndex, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0));
        } catch (Exception e) {
        }
    }

    /**
     * @return The singleton instance
     */
    public static PhoneNumberList getInstance() {
        if (null == instance) {
            return new PhoneNumberList();
        }
        return instance;
    }

    /**
     * Returns the country index as text for a row in display order, with no bounds check.
     */
    public final String getCountryCode(int index) {
        return ((String[]) ((String[]) entries.elementAt(index)))[1];
    }

    public final String getPhone(int index) {
        return ((String[]) ((String[]) entries.elementAt(index)))[2];
    }

    /**
     * Choice rows follow the order of entries, which matches the list, so activeIndex selects the
     * same location in both.
     */
    public final void fillChoice(ChoiceGroup to) {
        to.deleteAll();
        for (int i = 0; i < entries.size(); i++) {
            to.append(((String[]) ((String[]) entries.elementAt(i)))[0], null);
        }
        to.setSelectedIndex(activeIndex, true);
    }

    private void selectActiveIn(ChoiceGroup to) {
        to.setSelectedIndex(activeIndex, true);
    }

    /**
     * An empty list gives "" rather than indexing into entries.
     */
    public final String getName() {
        if (entries.size() == 0) {
            return "";
        }
        return ((String[]) ((String[]) entries.elementAt(activeIndex)))[0];
    }

    /**
     * @return Returns empty string if we have no location entries
     */
    public final String getCountryName() {
        if (entries.size() == 0) {
            return "";
        }
        // The stored country index text is parsed and used as a position in CountryCodes.codes.
        return CountryCodes.codes[Integer.parseInt((((String[]) ((String[]) entries.elementAt(activeIndex)))[1]))];
    }

    /**
     * @return -1 if we have no location entries
     */
    public final int getSelectedCode() {
        // Callers get -1 when there are no locations.
        if (entries.size() == 0) {
            return -1;
        }
        return Integer.parseInt((((String[]) ((String[]) entries.elementAt(activeIndex)))[1]));
    }

    /**
     * @return Empty string if we have no location entries
     */
    public final String getSelectedPhone() {
        if (entries.size() == 0) {
            return "";
        }
        return (((String[]) ((String[]) entries.elementAt(activeIndex)))[2]);
    }

    /**
     * Record 31 is 0 only on the first run, which sets it and moves activeIndex from stored order
     * to display order. Later runs take the stored index as already in display order.
     */
    private void reloadEntries() {
        int remapped = 0;
        if (SettingsStore.getIntRecord(31) == 0) {
            remapped = 0;
        } else {
            remapped = 1;
        }
        if (remapped == 0) {
            SettingsStore.setIntRecord(1, 31);
        }
        Vector newEntries = new Vector(entries.size());
        boolean activeFound = false;
        // Each entry goes to the same findInsertIndex slot in both the list and newEntries,
        // keeping rows and entries aligned. Once the active entry is placed, any later insert at
        // or before it pushes it down one. If it lands at 0 and two later entries land at 0 and 1,
        // activeIndex goes from 0 to 1 and then to 2.
        for (int ind = 0; ind < entries.size(); ind++) {
            int pos = LocationForm.findInsertIndex(((String[]) ((String[]) entries.elementAt(ind)))[0]);
            if (remapped == 0) {
                if (activeFound && pos <= activeIndex) {
                    activeIndex++;
                }
                if (!activeFound && ind == activeIndex) {
                    activeIndex = pos;
                    activeFound = true;
                }
            }
            insert(pos, ((String[]) ((String[]) entries.elementAt(ind)))[0], null);
            newEntries.insertElementAt(entries.elementAt(ind), pos);
            try {
                setFont(pos, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0));
            } catch (Exception e) {
            }
        }
        if (remapped == 0) {
            // The remapped index is saved only on that first run.
            SettingsStore.setIntRecord(activeIndex, 21);
        }
        entries = newEntries;
    }

    /**
     * Touch devices get OK and CANCEL types instead of SCREEN and BACK; priorities 1 to 4, 10 and
     * 50 set the menu order.
     */
    private void createCommands() {
        createCommand = new Command(ResourceStrings.getString(259), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 1);
        activateCommand = new Command(ResourceStrings.getString(266), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 2);
        editCommand = new Command(ResourceStrings.getString(267), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 3);
        deleteCommand = new Command(ResourceStrings.getString(268), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 4);
        backCommand = new Command(ResourceStrings.getString(14), IMLoader.touchEnabled ? Command.CANCEL : Command.BACK, 10);
        helpCommand = new Command(ResourceStrings.getString(128), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 50);
    }

    private void addCommands() {
        addCommand(editCommand);
        addCommand(deleteCommand);
        addCommand(activateCommand);
        addCommand(createCommand);
        addCommand(backCommand);
        addCommand(helpCommand);
    }

    public final void commandAction(Command c, Displayable s) {
        // An empty list has no selected row (-1) to edit, remove or activate.
        // The form is built on its own thread while the info alert shows for up to 15 s.
        if (c == SELECT_COMMAND || c == editCommand) {
            if (getSelectedIndex() < 0) {
                return;
            }
            IMLoader.showAlert("", ResourceStrings.getString(156), null, AlertType.INFO, 15000, this);
            (new Thread() {

                public final void run() {
                    // The selected index is read inside the thread, when the form is built.
                    LocationForm.getInstance().editLocation(PhoneNumberList.this.getSelectedIndex());
                    IMLoader.getDisplay().setCurrentItem(LocationForm.getInstance().nameField);
                }
            }).start();
        } else if (c == createCommand) {
            IMLoader.showAlert("", ResourceStrings.getString(156), null, AlertType.INFO, 15000, this);
            new Thread() {

                public final void run() {
                    LocationForm.getInstance().openCreateForm();
                    IMLoader.getDisplay().setCurrentItem(LocationForm.getInstance().nameField);
                }
            }.start();
        } else if (c == deleteCommand) {
            if (getSelectedIndex() < 0) {
                return;
            }
            // Deleting the active location is refused with string 269.
            if (getSelectedIndex() == activeIndex) {
                IMLoader.showAlert("", ResourceStrings.getString(269), null, null, 3000, this);
                return;
            }
            // Row and entry are dropped at the same index; if the removed row was before the
            // active one, the index moves up one, e.g. deleting row 1 with active 3 leaves active
            // 2, and is saved. The store keeps a different order from the list, so the stored
            // record is found by its name, which has no suffix because it is not the active row.
            // The list row is deleted last, so getSelectedIndex stays valid until then.
            entries.removeElementAt(getSelectedIndex());
            if (getSelectedIndex() < activeIndex) {
                activeIndex--;
            }
            SettingsStore.setIntRecord(activeIndex, 21);
            int removedIndex = indexOfName(getString(getSelectedIndex()));
            if (removedIndex != -1) {
                SettingsStore.getInstance();
                SettingsStore.removeFavorite(removedIndex);
            }
            delete(getSelectedIndex());
        } else if (c == activateCommand) {
            if (getSelectedIndex() < 0) {
                return;
            }
            // Re-activating the active location is refused with string 270.
            if (getSelectedIndex() == activeIndex) {
                IMLoader.showAlert("", ResourceStrings.getString(270), null, null, 3000, this);
                return;
            }
            // The old label is cut before the space that precedes its last '/', e.g. "Home /
            // Active" becomes "Home".
            String oname = getString(activeIndex);
            int newIndex = getSelectedIndex();
            set(activeIndex, oname.substring(0, oname.lastIndexOf('/') - 1), null);
            try {
                setFont(activeIndex, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, 0));
            } catch (Exception e) {
            }
            activeIndex = newIndex;
            set(newIndex, getString(newIndex) + ResourceStrings.getString(262), null);
            try {
                setFont(newIndex, Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, 0));
            } catch (Exception e) {
            }
            // Moves the cursor onto the newly active row.
            setSelectedIndex(newIndex, true);
            // The new active index is persisted, then the settings and the callback forms, whose
            // callback number is the active location's, are updated.
            SettingsStore.setIntRecord(newIndex, 21);

            LocationForm.getInstance();
            LocationForm.saveSettings();
            if (IMLoader.getMainScreen() != null) {
                CallBackForm.getInstance().resetForm();
                CallContactsForm.getInstance().resetForm();
            }
            IMLoader.show(this);
        } else if (c == backCommand) {
            // Goes back to the main screen.
            IMLoader.show(IMLoader.getMainScreen());
        } else if (c == helpCommand) {
            Form help = new Form(ResourceStrings.getString(128));
            // Lets the user return to the list
            final Command backCommand = new Command(ResourceStrings.getString(14), IMLoader.touchEnabled ? Command.CANCEL : Command.BACK, 1);
            help.addCommand(backCommand);

            help.append(ResourceStrings.getString(175));
            help.append(ResourceStrings.getString(176));
            // The help form's back command returns to this list.
            help.setCommandListener(
                    new CommandListener() {

                        public void commandAction(Command c2, Displayable d) {
                            if (c2 == backCommand) {
                                IMLoader.show(PhoneNumberList.this);
                            }
                        }
                    });
            IMLoader.show(help);
        }
    }

    /**
     * Searches the favorites for the position of a given name, ignoring case
     * @param name The given name
     * @return The index of the favorite with the given name,
     * or -1 if not found
     */
    public static int indexOfName(String name) {
        // Reads the favorites fresh from the store, in stored order, and returns the first
        // case-insensitive match, e.g. "home" matches "Home"; with no match the result stays -1.
        SettingsStore.getInstance();
        Vector favs = SettingsStore.getFavorites();
        int pos = -1;
        for (int ind = 0; ind < favs.size(); ind++) {
            String nam = ((String[]) ((String[]) favs.elementAt(ind)))[0];
            if (name.toLowerCase().compareTo(nam.toLowerCase()) == 0) {
                pos = ind;
                break;
            }
        }
        return pos;
    }
}
