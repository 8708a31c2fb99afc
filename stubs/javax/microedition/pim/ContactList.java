// Stand-in for the phone's address book (JSR-75 javax.microedition.pim): see PIM.java.
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class ContactList implements PIMList {
    private final Vector contacts;
    private boolean closed = false;

    ContactList(Vector contacts) {
        this.contacts = contacts;
    }

    public Enumeration items() throws PIMException {
        if (closed) {
            throw new PIMException("list is closed");
        }
        return contacts.elements();
    }

    /** The stand-in holds formatted names and telephone numbers only. */
    public boolean isSupportedField(int field) {
        return field == Contact.FORMATTED_NAME || field == Contact.TEL;
    }

    /** No NAME parts, so no element of that array is supported. */
    public boolean isSupportedArrayElement(int stringArrayField, int arrayElement) {
        return false;
    }

    public void close() throws PIMException {
        closed = true;
    }
}
