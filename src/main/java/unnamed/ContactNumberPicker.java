/*
 * Reads device contacts on a worker thread into a table from display name to phone numbers, lists
 * the names in sorted order, and routes a chosen number to one of three forms by mode. load
 * records the mode and then either reshows the list already built or starts the thread.
 * populateGroups rekeys the table by list position, so commandAction can look numbers up from the
 * selected index. The constructor stores the object in a static field, and getInstance returns it.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;

/**
 * Lets the user pick a phone number from the device's PIM contacts. The number goes to
 * CallBackForm, SkypeOutForm or ComposeForm depending on mode.
 */
public final class ContactNumberPicker implements CommandListener {

    /**
     * Stays non-null after a successful open even though the thread closes it, which is what makes
     * later load calls skip reloading.
     */
    private ContactList contactList;
    private static ContactNumberPicker instance;
    /**
     * Values for mode. load stores one, and both commandAction and the thread's open-failure path
     * branch on it.
     */
    public static int MODE_CALLBACK = 0;
    public static int MODE_SKYPEOUT = 1;
    public static int MODE_COMPOSE = 2;
    private int mode;
    /**
     * Before populateGroups runs, keys are "name:n" with n a running count, so equal names stay
     * distinct. Afterwards keys are list positions "0", "1" and so on, and values are Vectors of
     * number strings.
     */
    private Hashtable groups = new Hashtable();
    private Command backCommand;
    private Command selectCommand;
    public List mainList;
    public List detailList;

    /**
     * Registers this object as the shared instance. Both lists share the same back and select
     * commands, and this object handles commands for both.
     */
    public ContactNumberPicker() {
        instance = this;
        mainList = new List(ResourceStrings.getString(114), List.IMPLICIT);
        detailList = new List(ResourceStrings.getString(115), List.IMPLICIT);
        backCommand = new Command(ResourceStrings.getString(8), IMLoader.touchEnabled?Command.CANCEL:Command.BACK , 3);
        selectCommand = new Command("Select", IMLoader.touchEnabled?Command.OK:Command.SCREEN, 1);
        mainList.addCommand(selectCommand);
        mainList.addCommand(backCommand);
        detailList.addCommand(backCommand);
        detailList.addCommand(selectCommand);
        mainList.setCommandListener(this);
        detailList.setCommandListener(this);
    }

    /**
     * A repeated call after a successful read only swaps the mode and reshows the earlier list. If
     * the open failed before, contactList is still null and the contacts are read again.
     */
    public final void load(int mode) {
        this.mode = mode;
        if(contactList != null){
            updateButtons();
            return;
        }
        // The contact read runs on its own thread, so load returns at once and the list is shown
        // from that thread by updateButtons.
        Thread t = new Thread() {
            // Set by the instance initializer below, which runs while the thread object is built,
            // before run can use it.
            private final ContactNumberPicker outer;

            public final void run() {
                mainList.deleteAll();
                PIM pim = PIM.getInstance();
                try {
                    // If opening fails, no list is shown. Callback mode resets and shows its form,
                    // SkypeOut and compose modes show their forms, and any other mode reshows the
                    // current screen.
                    contactList = (ContactList) pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                } catch (Throwable t) {
                    Displayable parent = IMLoader.getDisplay().getCurrent();
                    if (outer.mode == MODE_CALLBACK) {
                        CallBackForm.getInstance().resetForm();
                        IMLoader.show(CallBackForm.getInstance());
                    } else {
                        if (outer.mode == MODE_SKYPEOUT) {
                            parent = SkypeOutForm.getInstance();
                        } else if(outer.mode == MODE_COMPOSE)
                            parent = ComposeForm.getInstance();
                        IMLoader.show(parent);
                        return;
                    }
                    return;
                }
                try {
                    int count = 0;
                    Enumeration en = contactList.items();
                    StringBuffer sb = new StringBuffer();
                    while (en.hasMoreElements()) {
                        Contact c = (Contact) en.nextElement();
                        String name = null;
                        // Contacts with a formatted name use it directly. The rest build a name
                        // from the NAME parts.
                        if ((contactList.isSupportedField(Contact.FORMATTED_NAME)) && (c.countValues(Contact.FORMATTED_NAME) > 0)) {
                            name = c.getString(Contact.FORMATTED_NAME, 0);
                            Vector numbers = new Vector();
                            for (int i = 0; i < c.countValues(Contact.TEL); ++i) {
                                String number = c.getString(Contact.TEL, i);

                                numbers.addElement(number);
                            }
                            // Two contacts both named "Ann" get keys such as "Ann:0" and "Ann:3",
                            // depending on their position, and both appear in the list as "Ann".
                            groups.put(name + ":" + String.valueOf(count++), numbers);
                        } else {
                            // position becomes non-zero once a part has been written, so a space
                            // goes only between parts. A missing prefix, given "Ann" and family
                            // "Lee" gives "Ann Lee".
                            int position = 0;
                            String[] strings = null;
                            try {
                                if (contactList.isSupportedField(Contact.NAME)) {
                                    strings = c.getStringArray(Contact.NAME, 0);
                                }
                                sb.delete(0, sb.length());
                                if(strings != null){
                                    if (strings[Contact.NAME_PREFIX] != null) {
                                        sb.append(strings[Contact.NAME_PREFIX]);
                                        position = 1;
                                    }
                                    if (strings[Contact.NAME_GIVEN] != null) {
                                        if (position != 0)
                                            sb.append(' ');
                                        sb.append(strings[Contact.NAME_GIVEN]);
                                        position = 1;
                                    }
                                    if (strings[Contact.NAME_FAMILY] != null) {
                                        if (position != 0)
                                            sb.append(' ');
                                        sb.append(strings[Contact.NAME_FAMILY]);
                                        position = 1;
                                    }
                                    if (strings[Contact.NAME_OTHER] != null) {
                                        if (position != 0)
                                            sb.append(' ');
                                        sb.append(strings[Contact.NAME_OTHER]);
                                    }

                                    // A contact with no usable name parts, or one read where NAME
                                    // is unsupported, is left out of the list and does not use up
                                    // a count.
                                    if (sb.length() != 0) {
                                        name = sb.toString();
                                        Vector numbers = new Vector();
                                        for (int i = 0; i < c.countValues(Contact.TEL); ++i) {
                                            String number = c.getString(Contact.TEL, i);

                                            numbers.addElement(number);
                                        }
                                        groups.put(name + ":" + String.valueOf(count++), numbers);
                                    }
                                }
                            } catch (IndexOutOfBoundsException e) {
                                //ignore
                            } catch (Throwable t) {
                                //ignore
                            }
                        }
                    }
                    // Reached only when the enumeration finished. A failure in items(), the loop
                    // or populateGroups ends in the catch blocks below, which close the list
                    // without showing anything.
                    populateGroups();
                    updateButtons();

                } catch (PIMException pime) {
                    // Every exit from run after a successful open closes the contact list, and
                    // close errors are ignored.
                    if (contactList != null) {
                        try {
                            contactList.close();
                        } catch (PIMException pe) {
                            //ignore
                        }
                    }
                    return;
                } catch (Throwable throwable) {
                    if (contactList != null) {
                        try {
                            contactList.close();
                        } catch (PIMException pe) {
                            //ignore
                        }
                    }
                    return;
                }
                if (contactList != null) {
                    try {
                        contactList.close();
                    } catch (PIMException pe) {
                    //ignore
                    }
                }
                return;
            }

            {
                outer = ContactNumberPicker.this;

            }
        };
        t.start();

    }

    /**
     * Hiding select on an empty list leaves back as the only way out. Either way the list is put
     * on screen.
     */
    private void updateButtons() {
        if (groups.size() == 0) {
            mainList.removeCommand(selectCommand);
        } else {
            mainList.addCommand(selectCommand);
        }
        IMLoader.show(mainList);
    }

    /**
     * The keys go to SortedRecordStore, and the order loadSorted returns decides the list order.
     * Position i in mainList then holds the numbers under key String.valueOf(i). The ":n" suffix
     * is cut at the last ':', so a name that itself holds ':' keeps it.
     */
    private void populateGroups() {
        String[] groupNames = new String[groups.size()];
        Enumeration en = groups.keys();
        int c = 0;
        while (en.hasMoreElements()) {
            groupNames[c++] = (String) en.nextElement();
        }
        SortedRecordStore sorter = new SortedRecordStore(groupNames);
        String[] sorted = sorter.loadSorted();
        Hashtable newGroups = new Hashtable();
        for (int i = 0; i < sorted.length; ++i) {
            Vector numbers = (Vector) groups.get(sorted[i]);
            newGroups.put(String.valueOf(i), numbers);
            String item = sorted[i].substring(0, sorted[i].lastIndexOf(':'));
            mainList.append(item, null);
        }
        groups = newGroups;
    }

    /**
     * The constructor, not this method, stores the new object in instance.
     */
    public static ContactNumberPicker getInstance() {
        if (instance == null) {
            return new ContactNumberPicker();
        } else {
            return instance;
        }
    }

    /**
     * Both the list's implicit select and the explicit select command arrive here. Which list sent
     * it decides between opening a contact and taking a number.
     */
    public final void commandAction(Command command, Displayable displayable) {
        if (command == List.SELECT_COMMAND ||
                command == selectCommand) {

            if (displayable == mainList) {
                detailList.deleteAll();
                try {
                    // numbers is null with no selection, and the resulting exception is silently
                    // ignored. A contact with no numbers takes the else branch and shows an empty
                    // detail list.
                    Vector numbers = (Vector) groups.get(String.valueOf(mainList.getSelectedIndex()));
                    // A single number is handed straight to the form for the current mode, and if
                    // setNumber or applyNumber returns false the picker stays on screen. The
                    // callback and SkypeOut forms are reset first, the compose form is not.
                    if (numbers.size() == 1) {
                        if (mode == MODE_CALLBACK) {
                            String number = (String) numbers.firstElement();
                            CallBackForm.getInstance().resetForm();
                            if (CallBackForm.getInstance().setNumber(number)) {
                                IMLoader.show(CallBackForm.getInstance());
                            }
                            return;
                        } else if (mode == MODE_SKYPEOUT) {
                            String number = (String) numbers.firstElement();
                            SkypeOutForm.getInstance().reset();
                            if (SkypeOutForm.getInstance().applyNumber(number)) {
                                IMLoader.show(SkypeOutForm.getInstance());
                            }
                            return;
                        } else if (mode == MODE_COMPOSE){
                            String number = (String) numbers.firstElement();
                            if (ComposeForm.getInstance().setNumber(number)) {
                                IMLoader.show(ComposeForm.getInstance());
                            }
                        }
                    } else {
                        // Several numbers are listed so the user can make a second choice.
                        for (int i = 0; i < numbers.size(); ++i) {
                            String item = (String) numbers.elementAt(i);
                            detailList.append(item, null);
                        }
                        IMLoader.show(detailList);
                    }


                } catch (Exception e) {
                    //ignore
                }
            } else if (displayable == detailList) {
                // A contact with no numbers leaves the detail list empty, with nothing selected.
                if (detailList.getSelectedIndex() < 0) {
                    return;
                }
                // The chosen text is the number itself, since the detailList entries are the
                // number strings.
                String number = detailList.getString(detailList.getSelectedIndex());
                if (mode == MODE_CALLBACK) {
                    CallBackForm.getInstance().resetForm();
                    if (CallBackForm.getInstance().setNumber(number)) {
                        IMLoader.show(CallBackForm.getInstance());
                    }
                    return;
                } else if (mode == MODE_SKYPEOUT) {
                    SkypeOutForm.getInstance().reset();
                    if (SkypeOutForm.getInstance().applyNumber(number)) {
                        IMLoader.show(SkypeOutForm.getInstance());
                    }
                    return;
                } else if (mode == MODE_COMPOSE){
                    if (ComposeForm.getInstance().setNumber(number)) {
                        IMLoader.show(ComposeForm.getInstance());
                    }
                }

            }
        } else if(command == backCommand){
            // Back from the contact list returns to the mode's form, resetting the callback and
            // SkypeOut forms. Compose mode calls reload instead of showing the form here.
            if(displayable == mainList){
                if(mode == MODE_CALLBACK){
                    CallBackForm.getInstance().resetForm();
                    IMLoader.show(CallBackForm.getInstance());
                } else if(mode == MODE_SKYPEOUT){
                    SkypeOutForm.getInstance().reset();
                    IMLoader.show(SkypeOutForm.getInstance());
                } else if(mode == MODE_COMPOSE){
                    ComposeForm.getInstance().reload();
                }
            }
            else if(displayable == detailList){
                // Back from the numbers returns to the contact list, which keeps its entries.
                IMLoader.show(mainList);
            }
        }
    }

}
