// Stand-in for the phone's address book (JSR-75 javax.microedition.pim): see PIM.java.
package javax.microedition.pim;

import java.util.Enumeration;

public interface PIMList {
    Enumeration items() throws PIMException;

    boolean isSupportedField(int field);

    boolean isSupportedArrayElement(int stringArrayField, int arrayElement);

    void close() throws PIMException;
}
