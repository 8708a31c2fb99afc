// Stand-in for the phone's address book (JSR-75 javax.microedition.pim), with only what the
// program uses. The contacts come from the text file named by the system property
// pim.contacts.file: one contact a line, "Formatted Name;+123456;+456789" (a name, then its
// telephone numbers); empty lines and lines starting with '#' are skipped.
package javax.microedition.pim;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;
import java.util.Vector;

public class PIM {
    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static PIM instance;

    public static synchronized PIM getInstance() {
        if (instance == null) {
            instance = new PIM();
        }
        return instance;
    }

    protected PIM() {
    }

    /** Reads the contacts file anew on every call; without one the list cannot be opened. */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        if (pimListType != CONTACT_LIST || mode != READ_ONLY) {
            throw new PIMException("only the contact list can be opened, read-only");
        }
        String path = System.getProperty("pim.contacts.file");
        if (path == null) {
            throw new PIMException("pim.contacts.file is not set");
        }
        Vector contacts = new Vector();
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            try {
                String line;
                while ((line = in.readLine()) != null) {
                    line = line.trim();
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    StringTokenizer fields = new StringTokenizer(line, ";");
                    String name = fields.hasMoreTokens() ? fields.nextToken().trim() : "";
                    Vector tels = new Vector();
                    while (fields.hasMoreTokens()) {
                        String tel = fields.nextToken().trim();
                        if (tel.length() > 0) {
                            tels.addElement(tel);
                        }
                    }
                    String[] telArray = new String[tels.size()];
                    tels.copyInto(telArray);
                    contacts.addElement(new Contact(name, telArray));
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new PIMException("cannot read " + path + ": " + e.getMessage());
        }
        return new ContactList(contacts);
    }
}
