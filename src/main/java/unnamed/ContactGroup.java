package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class ContactGroup {

    private String name = "";
    private Vector members = new Vector(1);

    public ContactGroup(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true when any member Contact2 is on the list; an empty vector gives false. The
     * vector stays locked while it is iterated.
     */
    public boolean isAnyActive() {
        Contact2 item = null;
        synchronized (members) {
            for (Enumeration e = members.elements(); e.hasMoreElements();) {
                if ((item = (Contact2) e.nextElement()).isStored()) {
                    return true;
                }
            }
        }
        return false;
    }

}
