package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class Alert2 {

    private String name = "";
    private Vector listeners = new Vector(1);

    public Alert2(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns true when any listener's Contact2 is on the list; an empty vector gives false. The
     * vector stays locked while it is iterated.
     */
    public boolean isAnyActive() {
        Contact2 item = null;
        synchronized (listeners) {
            for (Enumeration e = listeners.elements(); e.hasMoreElements();) {
                if ((item = (Contact2) e.nextElement()).isStored()) {
                    return true;
                }
            }
        }
        return false;
    }

}
