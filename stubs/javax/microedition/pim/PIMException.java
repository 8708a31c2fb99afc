// Stand-in for the phone's address book (JSR-75 javax.microedition.pim): see PIM.java.
package javax.microedition.pim;

public class PIMException extends Exception {
    public PIMException() {
        super();
    }

    public PIMException(String detailMessage) {
        super(detailMessage);
    }
}
