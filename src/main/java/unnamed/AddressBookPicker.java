/*
 * Lets the user pick a phone number from the device's PIM contacts and pass it to CallBackForm.
 * loadContacts reads the contact list on its own thread. It fills addressBookList with display
 * names and records each shown contact in contactIndex under its list position. commandAction
 * later looks up the selected position there. A contact with exactly one number goes straight to
 * CallBackForm; any other contact has its numbers listed in telephonesList for a second choice.
 * Cancel steps back one screen: from numbers to names, and from names to the callback form.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;

/**
 * AddressBookPicker is used to choice a contact from the Address Book for CallBack details
 */
public class AddressBookPicker implements CommandListener {
        
    /**
     * Every constructor call stores itself here, and getInstance returns this.
     */
    private static AddressBookPicker instance;

    /**
     * Opened read-only at the start of each loadContacts run and closed at its end.
     */
    public ContactList contactList;
    private Command cancelCommand;
    
    public javax.microedition.lcdui.List addressBookList;
    public javax.microedition.lcdui.List telephonesList;
    /**
     * Maps a list position, as a decimal string key ("0", "1", ...), to the Contact shown at that
     * row of addressBookList.
     */
    public Hashtable contactIndex = new Hashtable();
    
    /**
     * Both lists are IMPLICIT, so choosing a row sends SELECT_COMMAND to commandAction. The one
     * Cancel command is shared by both lists and told apart by the displayable passed in.
     */
    public AddressBookPicker() {
        instance = this;
        addressBookList = new javax.microedition.lcdui.List("Address Book", javax.microedition.lcdui.List.IMPLICIT);
        telephonesList = new javax.microedition.lcdui.List("Telephones", javax.microedition.lcdui.List.IMPLICIT);
        cancelCommand = new Command("Cancel", Command.BACK, 3);
        addressBookList.addCommand(cancelCommand);
        telephonesList.addCommand(cancelCommand);
        addressBookList.setCommandListener(this);
        telephonesList.setCommandListener(this);
    }

    
    
    /**
     * The whole read runs on a new thread, so the caller returns at once and the list is shown
     * only when the thread finishes.
     */
    public void loadContacts() {
        new Thread(new Runnable() {
            public void run() {
                // Clearing first means the list holds only the contacts read in this run.
                addressBookList.deleteAll();
                PIM pim = PIM.getInstance(); 
                //open for read only mode
                try {
                    // If the open fails, the alert is shown and reading still goes on with
                    // whatever contactList held before.
                    contactList = (ContactList)pim.openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
                } catch (Exception ex) {
                    IMLoader.showAlert("Attention",
                                          "Address Book is busy",
                                           null, null, 2000, CallBackForm.getInstance());
                }
                try {
                    Enumeration items = contactList.items();
                    // i is the next free row; it grows only when a row is appended, so
                    // contactIndex keys always match addressBookList positions.
                    int i = 0;
                    while (items.hasMoreElements()) {

                        Contact contact = (Contact)items.nextElement();

                        String title;

                        // FORMATTED_NAME is used when the list supports it and the contact has a
                        // value; otherwise a name is assembled from the NAME parts.
                        if (contactList.isSupportedField(Contact.FORMATTED_NAME) && contact.countValues(Contact.FORMATTED_NAME) > 0) {

                            title = contact.getString(Contact.FORMATTED_NAME, 0);
                            // The key and the appended row use the same i, so selecting row n
                            // finds this contact under "n".
                            contactIndex.put(String.valueOf(i++), contact);
                            addressBookList.append(title, null);
                        }
                        
                        else {
                            String names[] = null;
                            try {
                            
                            // Parts are joined as prefix, given, family, other, with single
                            // spaces. For example, a null prefix, given "Ann" and family "Lee"
                            // give "Ann Lee".
                            if (contactList.isSupportedField(Contact.NAME)) {//get the contact's name parts
                                names = contact.getStringArray(Contact.NAME, 0);
                            }
                            
                            // shouldSeparate turns true once any part is written, so a space goes
                            // only between parts, never before the first.
                            boolean shouldSeparate = false;
                            StringBuffer nameBuf = new StringBuffer();
                            if (names != null) {
                                // Only the prefix is checked with isSupportedArrayElement. The
                                // other parts are read directly, and an IndexOutOfBoundsException
                                // skips the whole contact.
                                if (contactList.isSupportedArrayElement(Contact.NAME, Contact.NAME_PREFIX) && names[Contact.NAME_PREFIX] != null) {
                                    nameBuf.append(names[Contact.NAME_PREFIX]);
                                    shouldSeparate = true;
                                }
                                if (names[Contact.NAME_GIVEN] != null) {
                                    if (shouldSeparate) {
                                        nameBuf.append(' ');
                                    }
                                    nameBuf.append(names[Contact.NAME_GIVEN]);
                                    shouldSeparate = true;
                                }
                                if (names[Contact.NAME_FAMILY] != null) {
                                    if (shouldSeparate) {
                                        nameBuf.append(' ');
                                    }
                                    nameBuf.append(names[Contact.NAME_FAMILY]);
                                    shouldSeparate = true;
                                }
                                if (names[Contact.NAME_OTHER] != null) {
                                    if (shouldSeparate) {
                                        nameBuf.append(' ');
                                    }
                                    nameBuf.append(names[Contact.NAME_OTHER]);
                                }
                                // A contact whose parts are all null gets no row and no index
                                // entry, and i is not advanced.
                                if ((nameBuf.length()!=0)) {//if name is found different than null
                                        addressBookList.append(nameBuf.toString(), null);
                                        contactIndex.put(String.valueOf(i++), contact);
                                }
                            }//end if(names!=null)
                            } catch (IndexOutOfBoundsException iex) {
                            }
                        }
                    }
                    // The list is shown only after every contact is read. PIMException or any
                    // other exception shows the busy alert, as a failed open does.
                    IMLoader.show(addressBookList);
                } catch (Exception ex) {
                    IMLoader.showAlert("Attention", "Address Book is busy", null, null, 2000, CallBackForm.getInstance());
                }
                // The list is opened anew on every load, so this one is closed.
                try {
                    contactList.close();
                } catch (Exception ex) {
                }
            }
        }).start();
    }

    /**
     * The constructor registers itself in instance, so only the first call creates a picker and
     * later calls return it.
     */
    public static AddressBookPicker getInstance() {
        if (instance ==null)
            return new AddressBookPicker();
        return instance;
    }


    /**
     * List selections drive the flow: names lead to numbers, and numbers lead to CallBackForm.
     * Cancel goes back one screen.
     */
    public void commandAction(Command c,Displayable d) {
        if (c == javax.microedition.lcdui.List.SELECT_COMMAND) {
            if (d == addressBookList) {
                // Cleared first so numbers from a previously chosen contact do not remain.
                telephonesList.deleteAll();
                Contact contact;
                try {
                // Any exception in this block, such as a null contact when no entry matches, is
                // caught by the empty catch and the current screen stays.
                contact = (Contact) contactIndex.get(String.valueOf(addressBookList.getSelectedIndex()));

                //if there is only one phone number, use it directly
                if (contact.countValues( Contact.TEL ) == 1) {
                    // CallBackForm is shown only when setNumber returns true.
                    if (CallBackForm.getInstance().setNumber(contact.getString( Contact.TEL, 0 )))
                    IMLoader.show(CallBackForm.getInstance());
                } else {
                    // Zero or several numbers are listed in stored order. Zero leaves the list
                    // empty, which the telephonesList branch handles.
                    for ( int n = 0; n < contact.countValues( Contact.TEL ); ++n ) {
                        String phoneNumber = contact.getString( Contact.TEL, n );
                        telephonesList.append(phoneNumber, null);
                    }
                    //should now show a select screen
                    IMLoader.show(telephonesList);
                }
                } catch (Exception e) {}

            } else if (d == telephonesList) {
                // A contact with no numbers leaves this list empty, with nothing selected.
                if (telephonesList.getSelectedIndex() < 0) {
                    return;
                }
                String number;
                // Each row's text is the number itself, as appended above. Here setNumber's result
                // is ignored and the form is always shown.
                number = telephonesList.getString(telephonesList.getSelectedIndex());
                CallBackForm.getInstance().setNumber(number);
                IMLoader.show(CallBackForm.getInstance());
            }
        }
        if (c == cancelCommand) {
            if (d == addressBookList) {
                IMLoader.show(CallBackForm.getInstance());
            } else
                if (d == telephonesList) {
                // Cancel on the numbers list returns to the already filled names list without
                // reloading it.
                IMLoader.show(addressBookList);
            }
        }
    }
}
