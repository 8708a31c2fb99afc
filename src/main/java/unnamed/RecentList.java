/*
 * List of recently used entries, newest first. Selecting one copies its name and country choice
 * into the fields of two screens, then returns to returnScreen. Entries show as "name (code)" and
 * are stored through SettingsStore as "country;phone:code". addEntry adds one, and the constructor
 * loads the stored ones.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

public final class RecentList extends List implements CommandListener {
    private Command backCommand = new Command(ResourceStrings.getString(14), Command.BACK,2);
    private Command actionCommand = new Command(ResourceStrings.getString(282), IMLoader.touchEnabled?Command.OK:Command.SCREEN, 1);    
    private static RecentList instance;
    /**
     * Set by the caller. Both select and back show it, so it must be set before either is used.
     */
    public Displayable returnScreen;
    
    public RecentList(){
        super(ResourceStrings.getString(131), List.IMPLICIT);
        instance = this;
        
        addCommand(backCommand);
        addCommand(actionCommand);
        
        SettingsStore.getInstance();
        String[] recent = SettingsStore.getRecentContacts();
        // Stored entries are appended from last to first, so the last one stored ends up at the
        // top. A null array leaves the list empty.
        if(recent != null)
            for(int i = recent.length-1;i>=0;--i)
                append(recent[i], null);
        
        setCommandListener(this);
    }    
    
    public final void commandAction(Command command, Displayable d) {
        // The screen changes only when selectCurrent succeeds. On failure its alert returns to
        // this list.
        if(command == List.SELECT_COMMAND || command == actionCommand){
           if(selectCurrent())
               IMLoader.show(returnScreen);
        }
        else if (command == backCommand) {
            IMLoader.show(returnScreen);
        }
    }
    
    private boolean selectCurrent(){
        String name = null;
        try {
            // Takes the text before "(", so "Ann 555 (12)" gives name "Ann 555". An entry with no
            // "(" makes substring throw, and the whole entry is used instead.
            name = getString(getSelectedIndex()).substring(0, getString(getSelectedIndex()).indexOf("(")).trim();
        } catch (Exception e){
            name = getString(getSelectedIndex());
        }
        try {
            // The name field gets the text after the first space, "555" in the example. Without a
            // space, indexOf gives -1 and the whole name is used. The same values go to both
            // screens.
            name = name.trim();
            ((CountryCodes)ConferenceScreen.getInstance()).nameField.setString(name.substring(name.indexOf(' ')+1));
            CountryCodes.getInstance().nameField.setString(name.substring(name.indexOf(' ')+1));
            String entry = getString(getSelectedIndex());
            // Entries without a code pick the country by name, the others by the code in
            // parentheses, "12" in the example.
            if(entry.indexOf("(") == -1){
                ((CountryCodes)ConferenceScreen.getInstance()).countryChoice.setSelectedIndex(CountryCodes.indexOfCountry(name), true);
                CountryCodes.getInstance().countryChoice.setSelectedIndex(CountryCodes.indexOfCountry(name), true);
            } else {
                String code = entry.substring(entry.indexOf("(")+1, entry.indexOf(")"));
                ((CountryCodes)ConferenceScreen.getInstance()).countryChoice.setSelectedIndex(CountryCodes.indexOfCode(code), true);
                CountryCodes.getInstance().countryChoice.setSelectedIndex(CountryCodes.indexOfCode(code), true);
            }
            return true;
        } catch (IllegalArgumentException e){
            // Any IllegalArgumentException while filling the fields shows this alert naming the
            // entry and returns false.
            IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(283)+name+ResourceStrings.getString(284), null, null, 3000, this);
            return false;
        }
    }
    
    /**
     * Compares exactly, case-sensitively, against every displayed entry.
     */
    public final boolean contains(String contactId){
        for(int i = 0;i<size();++i)
            if(contactId.equals(getString(i)))
                return true;
        
        return false;
    }    
    
    public final void addEntry(String name, ChoiceGroup cg, TextField phoneField){
        // Once recents are loaded, an entry already shown is skipped. A new one goes to the top
        // and is removed again if addRecentContact returns true.
        if(CountryCodes.recentsLoaded){
            if(contains(name+" ("+CountryCodes.codeAt(cg.getSelectedIndex())+")"))
                return;
            
            insert(0, name+" ("+CountryCodes.codeAt(cg.getSelectedIndex())+")", null);
            if(SettingsStore.getInstance().addRecentContact(CountryCodes.countryAt(cg.getSelectedIndex())+";"+phoneField.getString()+":"+CountryCodes.codeAt(cg.getSelectedIndex())))
                delete(0);
        }
        else {
            // The first call clears both screens' fields, adds without the duplicate check and
            // marks recents as loaded. It ignores addRecentContact's result.
            CountryCodes.getInstance().clearFields();
            ((CountryCodes)ConferenceScreen.getInstance()).clearFields();
            insert(0, name+" ("+CountryCodes.codeAt(cg.getSelectedIndex())+")", null);
            CountryCodes.recentsLoaded = true;
            SettingsStore.getInstance().addRecentContact(CountryCodes.countryAt(cg.getSelectedIndex())+";"+phoneField.getString()+":"+CountryCodes.codeAt(cg.getSelectedIndex()));
        }
    }
    
    /**
     * The constructor, not this method, stores the new object in instance.
     */
    public static RecentList getInstance(){
        if(instance == null)
            return new RecentList();
        else
            return instance;
    }
}
