// Stand-in for the phone's address book (JSR-75 javax.microedition.pim): see PIM.java.
package javax.microedition.pim;

/**
 * One address-book entry: a formatted name and its telephone numbers. The constants have their
 * JSR-75 values.
 */
public class Contact {
    public static final int FORMATTED_NAME = 105;
    public static final int NAME = 106;
    public static final int TEL = 115;
    public static final int NAME_FAMILY = 0;
    public static final int NAME_GIVEN = 1;
    public static final int NAME_OTHER = 2;
    public static final int NAME_PREFIX = 3;

    private final String formattedName;
    private final String[] tels;

    Contact(String formattedName, String[] tels) {
        this.formattedName = formattedName;
        this.tels = tels;
    }

    public int countValues(int field) {
        if (field == FORMATTED_NAME) {
            return formattedName.length() > 0 ? 1 : 0;
        }
        if (field == TEL) {
            return tels.length;
        }
        return 0;
    }

    public String getString(int field, int index) {
        if (field == FORMATTED_NAME && index == 0 && formattedName.length() > 0) {
            return formattedName;
        }
        if (field == TEL) {
            return tels[index];
        }
        throw new IndexOutOfBoundsException("no value " + index + " for field " + field);
    }

    /** The stand-in keeps no NAME parts, so every index is out of bounds, as for an empty field. */
    public String[] getStringArray(int field, int index) {
        throw new IndexOutOfBoundsException("no value " + index + " for field " + field);
    }
}
