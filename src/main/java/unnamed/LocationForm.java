/*
 * Lets the user create a location or edit the selected one, keeping PhoneNumberList's entries
 * vector, its visible rows, its activeIndex and the stored favorites in step. getInstance builds
 * the form once, and editLocation or openCreateForm then reset its title, fields and commands
 * before showing it. commandAction checks the name and phone, then inserts the entry at its
 * case-insensitive sorted position, shifts activeIndex and writes it to int record 21. Creating
 * runs on a new thread behind an info alert. Int record 22 marks whether a first location exists,
 * and saveSettings copies the list's phone and country into the 'K' settings table.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

/**
 * Form for creating and editing a location entry, stored as three strings: name, country index as
 * a decimal string, and phone number with dashes removed. Entries in PhoneNumberList.entries
 * are kept in the same order as the list rows.
 */
public final class LocationForm extends Form
  implements CommandListener {
  /**
   * Save is on the form only in edit mode and Create only in create mode. Back and Help are added
   * at construction.
   */
  public Command saveCommand;
  public Command backCommand;
  public Command createCommand;
  public Command helpCommand;
  public TextField nameField;
  public TextField phoneField;
  public ChoiceGroup countryChoice;

  /**
   * The constructor sets this, so the form returned by the first getInstance call is the one later
   * calls return.
   */
  private static LocationForm instance;

  public static LocationForm getInstance() {
    if (null == instance) {
      return new LocationForm();
    }
    return instance;
  }

  private LocationForm() {
    super("");
    instance = this;

    // Fields must exist before they are appended, and the country choice must be filled before
    // selectCurrentCountry can select an entry in it.
    createCommands();
    createFields();
    appendItems();
    addDefaultCommands();

    fillCountries(countryChoice);
    selectCurrentCountry();

    setCommandListener(this);
  }

  private static void fillCountries(ChoiceGroup cg) {
    for (int i = 0; i < CountryCodes.names.length; i++) {
      cg.append(CountryCodes.names[i], null);
    }
  }

  /**
   * idx indexes PhoneNumberList.entries, and loc[1] must parse as an int within the country
   * list or this throws.
   */
  public final void editLocation(int idx) {
    setTitle("Edit Location");

    String[] loc = (String[])PhoneNumberList.getInstance().entries.elementAt(idx);
    phoneField.setString(loc[2]);
    countryChoice.setSelectedIndex(Integer.parseInt(loc[1]), true);
    nameField.setString(loc[0]);

    // addCommand has no effect for a command already on the screen, so reopening edit mode does
    // not duplicate Back or Save.
    removeCommand(createCommand);
    addCommand(backCommand);
    addCommand(saveCommand);

    IMLoader.show(this);
  }

  public final void openCreateForm() {
    setTitle("Create Location");
    selectCurrentCountry();
    phoneField.setString("");

    // The first successful create sets record 22 to 1. Until then Back is removed and the name
    // field keeps its text.
    if (SettingsStore.getIntRecord(22) == 1) {
      nameField.setString("");
      addCommand(backCommand);
    } else {
      removeCommand(backCommand);
    }

    removeCommand(saveCommand);
    addCommand(createCommand);

    IMLoader.show(this);
  }

  private void selectCurrentCountry() {
    SettingsStore.getInstance();
    // The code is read from the stored 'K' settings under "ccode". The search runs from the last
    // index down, so if a code repeats, the highest index wins.
    Hashtable hashtable = SettingsStore.loadSettings('K');
    String ccode = (String)hashtable.get("ccode");
    try {
      // 219 is the default selection when no stored country code matches
      int i = 219;
      if (ccode != null) {
        for (int j = CountryCodes.names.length - 1; j >= 0; j--) {
          if (ccode.equals(CountryCodes.codes[j])) {
            i = j;
            break;
          }
        }
      }
      // Any exception from the lookup or the selection is swallowed, and the current selection
      // stays as it was.
      countryChoice.setSelectedIndex(i, true);
    } catch (Exception e) {
    }
  }

  private void createCommands() {
    // On touch devices Save, Create and Help use Command.OK (4) and Back uses Command.CANCEL (3);
    // otherwise they are SCREEN and BACK (2). Back has priority 1, so it ranks before the others.
    saveCommand = new Command(ResourceStrings.getString(24), IMLoader.touchEnabled ? 4 : Command.SCREEN, 2);
    backCommand = new Command(ResourceStrings.getString(8), IMLoader.touchEnabled ? 3 : 2, 1);
    createCommand = new Command(ResourceStrings.getString(259), IMLoader.touchEnabled ? 4 : Command.SCREEN, 2);
    helpCommand = new Command(ResourceStrings.getString(128), IMLoader.touchEnabled ? 4 : Command.SCREEN, 10);
  }

  private void createFields() {
    // The name field allows 20 characters with ANY constraints (0). The phone field allows 18 with
    // PHONENUMBER (3). The country choice is a POPUP (4).
    nameField = new TextField(ResourceStrings.getString(260), ResourceStrings.getString(261), 20, 0);
    phoneField = new TextField(ResourceStrings.getString(111), "", 18, 3);
    countryChoice = new ChoiceGroup(ResourceStrings.getString(125), 4);
    ((Form)this).setItemStateListener(new ItemStateListener(){ 
    	private final LocationForm owner; 
    	 { 
    	owner = LocationForm.this; 

    	}
    	public final void itemStateChanged(Item item) { 
    		// Only edits to a non-empty phone field are passed on, together with the field and the
    		// choice, so CountryCodes.detectCountry can act on both.
    		if (item==owner.phoneField) { 
    			if (!owner.phoneField.getString().equals("")) 
    				CountryCodes.detectCountry(owner.phoneField.getString(), owner.countryChoice, owner.phoneField); 
    			}
    		}
    	}
    );
  }

  private void appendItems() {
    append(nameField);
    append(countryChoice);
    append(phoneField);
  }

  private void addDefaultCommands() {
    addCommand(backCommand);
    addCommand(helpCommand);
  }

  public final void commandAction(Command command, Displayable displayable) {
    if (command == createCommand) {
      // The alert comes up before the work starts and stays for up to 15 seconds. Any check alert
      // from the thread replaces it.
      IMLoader.showAlert("", ResourceStrings.getString(156), null, AlertType.INFO, 15000, this);
      new Thread() {
        private final LocationForm owner;

        {
          owner = LocationForm.this;
        }

        public final void run() {
          // Newlines are removed before trimming, so a name made only of whitespace counts as
          // empty.
          String name = IMLoader.replaceAll(owner.nameField.getString(), "\n", "").trim();
          int index;
          if (name.equals("")) {
            IMLoader.showAlert(ResourceStrings.getString(116), "Please enter a Location name", null, null, 3000, owner);
            return;
          }
          // The phone must be non-empty, must not start with '0' and must parse as a long. The
          // length check then uses the raw field text, so "123" is rejected with string 191.
          if (!owner.phoneField.getString().equals("") && LocationForm.isValidPhone(owner.phoneField.getString())) {
            if (owner.phoneField.getString().length() < 4) {
              IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(191), null, null, 3000, owner);
              return;
            }
            // Names are compared case-insensitively with entries, so "Home" is taken if "home"
            // exists.
            if (LocationForm.isNameTaken(owner, name)) {
              IMLoader.showAlert(ResourceStrings.getString(116), "Location name already exists", null, null, 3000, owner);
              return;
            }
            String[] location = new String[3];
            location[0] = name;
            location[1] = String.valueOf(owner.countryChoice.getSelectedIndex());
            location[2] = IMLoader.replaceAll(owner.phoneField.getString(), "-", "");
            // Entries and rows share an index, and the index is found from the row strings before
            // anything is inserted.
            index = LocationForm.findInsertIndex(name);
            PhoneNumberList.getInstance().entries.insertElementAt(location, index);
            // An insert at or before the active row pushes it down one: active 2 and index 1 make
            // it 3. When there are no rows yet, activeIndex is left unchanged.
            if (index <= PhoneNumberList.getInstance().activeIndex && PhoneNumberList.getInstance().size() > 0) {
              PhoneNumberList.getInstance().activeIndex++;
            }
            SettingsStore.setIntRecord(PhoneNumberList.getInstance().activeIndex, 21);
            // The first row gets string 262 appended to its name and is drawn bold (face 0, style
            // 1 = BOLD, size 0 = MEDIUM). The settings are saved at once.
            if (PhoneNumberList.getInstance().size() == 0) {
              PhoneNumberList.getInstance().append(name + ResourceStrings.getString(262), null);
              try {
                PhoneNumberList.getInstance().setFont(0, Font.getFont(0, 1, 0));
              } catch (Exception e) {
              }
              LocationForm.saveSettings();
            }else{
            	// The rows are copied, cleared and re-appended with the new name at index. For rows
            	// [A, C] and index = 1 the result is [A, new, C]. Afterwards only activeIndex is bold.
            	String[] items=new String[PhoneNumberList.getInstance().size()];
            	for(int f=0; f<PhoneNumberList.getInstance().size(); f++){
            		items[f]=PhoneNumberList.getInstance().getString(f);
            	}
            	PhoneNumberList.getInstance().deleteAll();
            	// rebuild the list with the new name at its sorted position
            	int next=0;
            	for(int j=0; j<items.length+1; j++){
            		if(j==index){
            			PhoneNumberList.getInstance().append(name, null);
            		}else{
            			PhoneNumberList.getInstance().append(items[next++], null);
            		}
            	}
            	for(int j=0; j<items.length+1; j++){
            		if(j==PhoneNumberList.getInstance().activeIndex){
            			PhoneNumberList.getInstance().setFont(j, Font.getFont(0, 1, 0));
            		}else{
            			PhoneNumberList.getInstance().setFont(j, Font.getFont(0, 0, 0));
            		}
            	}
            }
            SettingsStore.getInstance();
            SettingsStore.appendFavorite(location);
            // The first create sets record 22 to 1. If the 'K' client is then not connected,
            // registration starts with the submitted activation key or an empty one, and the list
            // is not shown. If it is connected, this branch shows nothing.
            if (SettingsStore.getIntRecord(22) == 0) {
              SettingsStore.setIntRecord(1, 22);
              if (!IMLoader.getClient().isConnected('K')) {
                ActivationForm.getInstance();
                if (ActivationForm.isSubmitted()) {
                  RegistrationMain.startRegistration(ActivationForm.getInstance().enteredKey);
                } else {
                  RegistrationMain.startRegistration("");
                }
                return;
              }
            } else {
              IMLoader.show(PhoneNumberList.getInstance());
            }
          } else {
            // Reached for an empty phone, a non-numeric one or one starting with '0'.
            IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(174), null, null, 3000, owner);
          }
        }
      }
      .start();
    } else if (command == saveCommand) {
      String name = IMLoader.replaceAll(nameField.getString(), "\n", "").trim();
      // The old name is read from the selected entry before anything is removed. The duplicate
      // check and replaceFavorite both need it.
      String oldName = ((String[])PhoneNumberList.getInstance().entries.elementAt(PhoneNumberList.getInstance().getSelectedIndex()))[0];
      if (name.equals("")) {
        IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(263), null, null, 3000, this);
        return;
      }
      if (!phoneField.getString().equals("") && isValidPhone(phoneField.getString())) {
        if (phoneField.getString().length() < 4) {
          IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(191), null, null, 3000, this);
          return;
        }
        // The duplicate check runs only when the name has changed, since the entry being edited is
        // still in entries and would match itself.
        if (!oldName.equals(name)) {
          if (containsLocation(name)) {
            IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(264), null, null, 3000, this);
            return;
          }
        }
        String[] location = new String[3];
        location[0] = name;
        location[1] = String.valueOf(countryChoice.getSelectedIndex());
        location[2] = IMLoader.replaceAll(phoneField.getString(), "-", "");
        int oldIndex = PhoneNumberList.getInstance().getSelectedIndex();
        // The entry and its row are removed first, so newIndex is computed among the other rows.
        // The reinserted row is plain, and markActive restores bold only when it was the active
        // row.
        PhoneNumberList.getInstance().entries.removeElementAt(PhoneNumberList.getInstance().getSelectedIndex());
        PhoneNumberList.getInstance().delete(PhoneNumberList.getInstance().getSelectedIndex());
        int newIndex = findInsertIndex(name);
        PhoneNumberList.getInstance().entries.insertElementAt(location, newIndex);
        PhoneNumberList.getInstance().insert(newIndex, name, null);
        try {
          PhoneNumberList.getInstance().setFont(newIndex, Font.getFont(0, 0, 0));
        } catch (Exception e) {
        }
        // Example: rows [A, B, C, D] with C active (2), and A is renamed E. Removing A and
        // inserting E gives newIndex 3 and rows [B, C, D, E], and activeIndex drops to 1, which is
        // still C.
        if (oldIndex == PhoneNumberList.getInstance().activeIndex) {
          PhoneNumberList.getInstance().activeIndex = newIndex;
          PhoneNumberList.getInstance().markActive();
          SettingsStore.setIntRecord(PhoneNumberList.getInstance().activeIndex, 21);
          saveSettings();
        } else if (oldIndex < PhoneNumberList.getInstance().activeIndex && newIndex >= PhoneNumberList.getInstance().activeIndex) {
          // A row moving down past the active row moves it up one, a row moving up past it moves
          // it down one; a move that does not cross it leaves it in place.
          PhoneNumberList.getInstance().activeIndex--;
        } else if (oldIndex > PhoneNumberList.getInstance().activeIndex && newIndex <= PhoneNumberList.getInstance().activeIndex) {
          PhoneNumberList.getInstance().activeIndex++;
        }
        // The shifted active row is persisted too, or the next start would mark another row.
        SettingsStore.setIntRecord(PhoneNumberList.getInstance().activeIndex, 21);
        // The cursor returns to the old row index, not to newIndex.
        PhoneNumberList.getInstance().setSelectedIndex(oldIndex, true);
        IMLoader.show(PhoneNumberList.getInstance());
        SettingsStore.getInstance();
        PhoneNumberList.getInstance();
        // The favorite is looked up by the old name, since the stored record still carries it.
        SettingsStore.replaceFavorite(PhoneNumberList.indexOfName(oldName), location);
        IMLoader.getMainScreen().refreshAllContacts();
      } else {
        IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(174), null, null, 3000, this);
      }
    } else if (command == helpCommand) {
      // Shows strings 164 and 166 joined, then 167. The Close command is type BACK (2) and returns
      // to this form.
      Form helpForm = new Form(ResourceStrings.getString(128));

      helpForm.append(ResourceStrings.getString(164) + ResourceStrings.getString(166));
      helpForm.append(ResourceStrings.getString(167));

      final Command closeCommand = new Command(ResourceStrings.getString(214), 2, 1);
      helpForm.addCommand(closeCommand);
      helpForm.setCommandListener(
          new CommandListener() {
        private final Command closeCmd;
        private final LocationForm owner;

        {
          owner = LocationForm.this;
          closeCmd = closeCommand;
        }

        public final void commandAction(Command c, Displayable d) {
          if (c == closeCmd) {
            IMLoader.show(owner);
          }
        }
      });
      IMLoader.show(helpForm);
    } else if (command == backCommand) {
      // If the list cannot be shown, the main screen is shown instead.
      try {
        IMLoader.show(PhoneNumberList.getInstance());
      } catch (Throwable e) {
        IMLoader.show(IMLoader.getMainScreen());
      }
    }
  }

  /**
   * Rewrites the 'K' settings table. Login and password are put back as read, and acctype becomes
   * a decimal string, "0" for a missing or non-numeric value. ccode and phone come from
   * PhoneNumberList's getCountryName and getSelectedPhone. Hashtable.put throws
   * NullPointerException on a null value, so each of these values must be present.
   */
  public static void saveSettings() {
    String ccode = PhoneNumberList.getInstance().getCountryName(); 
    String phone = PhoneNumberList.getInstance().getSelectedPhone();
    SettingsStore.getInstance();
    Hashtable hashtable = SettingsStore.loadSettings('K');
    String login = (String)hashtable.get("login");
    String password = (String)hashtable.get("password");
    int accountType = 0;
    
    try {
      accountType = Integer.parseInt((String)hashtable.get("acctype"));
    } catch (Exception e) {
    }
    hashtable.put("login", login);
    hashtable.put("password", password);
    hashtable.put("acctype", "" + accountType);
    hashtable.put("ccode", ccode);
    hashtable.put("phone", phone);
    SettingsStore.getInstance();
    SettingsStore.saveSettings('K', hashtable);
  }

  /**
   * Example: "0123" gives false, "12a" gives false and "4915551234" gives true. A number too large
   * for a long gives false.
   */
  public static boolean isValidPhone(String phone) {
    if (phone.startsWith("0")) {
      return false;
    }
    boolean valid = true;
    try {
      Long.parseLong(phone);
    } catch (Exception e) {
      valid = false;
    }
    return valid;
  }

  /**
   * Returns the first row whose lowercased text sorts after the lowercased name, or the row count
   * if none does. With rows ["alpha", "delta"], "Beta" gives 1. A name equal to a row goes after
   * it.
   */
  public static int findInsertIndex(String name) {
    for (int i = 0; i < PhoneNumberList.getInstance().size(); i++) {
    	String text = PhoneNumberList.getInstance().getString(i);
      	if (name.toLowerCase().compareTo(text.toLowerCase()) < 0) {
        	return i;
      	}
    }
    return PhoneNumberList.getInstance().size();
  }
  /**
   * Checks the names held in entries, not the row strings, so text appended to a row does not
   * affect the match.
   */
  private static boolean containsLocation(String name) {
    for (int i = 0; i < PhoneNumberList.getInstance().entries.size(); i++) {
    	String text = ((String[])
                     (String[])PhoneNumberList.getInstance().entries.elementAt(i))[0];
      if (name.toLowerCase().compareTo(text.toLowerCase()) == 0) {
        return true;
      }
    }
    return false;
  }

  /**
   * screen is not read. The result is simply that of containsLocation.
   */
  public static boolean isNameTaken(LocationForm screen, String name) {
    return containsLocation(name);
  }


}
