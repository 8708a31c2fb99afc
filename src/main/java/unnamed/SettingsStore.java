/*
 * Persists the application's settings in MIDP record stores, using two layouts. The shared
 * "SkypeSettings" store is addressed by fixed record ids. Ids 1, 2 and 3 hold a name, a password
 * and a boolean, 18 holds a recent-contacts string, 20 a newline-separated favorites list, and
 * other ids hold single ints, longs or strings through the typed getters and setters. Stores named
 * "im_tr_settings" plus a one-character id keep one "key\nvalue" record per entry, and
 * loadSettings and saveSettings move them into and out of a Hashtable. Each store access opens the
 * store, works and closes it in a finally block, swallowing exceptions, so failures show up only
 * as default return values or unchanged records. initRecords has to run first on a fresh store,
 * because setRecord only overwrites ids that already exist.
 */
package unnamed;

import core.IMLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class SettingsStore {
    /**
     * Created lazily by getInstance; the static methods work without it, and only the instance
     * methods need it.
     */
    private static SettingsStore instance = null;
    /**
     * Set by setAccount alongside record 1; getSkypeName reads the record, not this field.
     */
    private String skypeName = null;
    /**
     * Set by setPassword alongside record 2; getPassword reads the record, not this field.
     */
    private String password = null;

    private SettingsStore() {
    }

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static SettingsStore getInstance() {
        if (null == instance) {
            instance = new SettingsStore();
        }

        return instance;
    }

    /**
     * Counts how often ch occurs in s by comparing the byte of s.getBytes() at each char position
     * 0 to length-1. The count therefore matches the char count when the text encodes as one byte
     * per char, as plain ASCII does; an empty string gives 0.
     */
    private static int countChar(String s, char ch) {
	int counter = 0;
	for (int i = 0; i < s.length(); i++) {
	    if (s.getBytes()[i] == ch) counter++;
	}
	return counter;
    }

    /**
     * Records u as the newest entry in record 18 and returns true only when the oldest entry had
     * to be dropped. Entries are stored as one string, each followed by a single space, so the
     * space count equals the entry count. Storage failures are swallowed, and result may already
     * be true when the later write fails.
     */
    public final boolean addRecentContact(String u) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        boolean result = false;

        try {
            // Opened with create set, but a newly created store has no record 18 until initRecords
            // runs, so getRecord and setRecord then throw and nothing is stored.
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

	    // Appending happens only when recents are enabled and CallBackHistoryList does not already
	    // hold u; the else branch covers every other case.
	    if(CountryCodes.recentEnabled && !CallBackHistoryList.getInstance().containsItem(u)) {

		byte[] bArray = recordStore.getRecord(18);
		DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
		String contacts = dataInputStream.readUTF();

		// A one-character list, such as the lone space stored after an empty u, holds no usable
		// entry and is discarded before appending.
		if (contacts.length() == 1) contacts = "";
		// keep at most ten entries: drop the oldest one
		if (countChar(contacts, ' ') >= 10) {
			result = true;
			// Example: with "a b c d e f g h i j " (ten spaces), cutting after the first space
			// leaves "b c d e f g h i j ", and appending u brings it back to ten entries.
			contacts = contacts.substring(contacts.indexOf(' ') + 1);
		}
		// The list grows at its end, so the first entry is the oldest one and is the one cut
		// above.
		dataOutputStream.writeUTF(contacts + u + " ");
		recordStore.setRecord(18, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);

	   } else {
		// When recents are off or u is already in CallBackHistoryList, the whole list is replaced by
		// u alone.
		dataOutputStream.writeUTF(u + " ");

		// result stays false on this path, since nothing is dropped.
		recordStore.setRecord(18, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
	    }
        } catch (Exception e) {
        } finally {
            try {
                // If openRecordStore threw, recordStore is still null and this call's
                // NullPointerException is caught; the same guard appears in every finally block
                // below.
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return result;
    }

    /**
     * Reads record 18 and turns it into display strings. SplitTokenizer is given '+' as the
     * delimiter, and every non-empty piece is trimmed and gets its leading '+' back. Then ';'
     * becomes a space, and a ':' part is passed through IMLoader.replaceAll with " (" and given a
     * closing ")". Returns null when the store or record cannot be read, and an empty array when
     * no piece remains.
     */
    public static String[]  getRecentContacts() {
        RecordStore recordStore = null;
        String contacts[];

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] bArray = recordStore.getRecord(18);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            String text = dataInputStream.readUTF();

            // Entries written by addRecentContact are space-separated, but pieces here are taken
            // between '+' signs, and the trim() below strips the separating spaces.
            SplitTokenizer splitTokenizer = new SplitTokenizer(text, "+");
            String token;
            Vector vcontacts = new Vector();

            while (splitTokenizer.hasMoreTokens()) {
                token = splitTokenizer.nextToken();

                // Skips empty pieces and pieces equal to the delimiter itself, so they do not
                // become a lone "+" entry.
                if (token.compareTo("") == 0 || token.compareTo("+") == 0) continue;

                vcontacts.addElement("+"+token.trim());
            }

            contacts = new String[vcontacts.size()];

            for (int i = 0;i < contacts.length;i++) {
                // Example: the piece "4412;Home " is trimmed and prefixed to "+4412;Home", then
                // the ';' swap gives "+4412 Home"; only strings containing ':' take the replaceAll
                // step.
                contacts[i] = ((String)vcontacts.elementAt(i)).replace(';',' ');
                if (contacts[i].indexOf(":") != -1) contacts[i] = IMLoader.replaceAll(contacts[i], ":", " (") + ")";
            }

        } catch (Exception e) {
	    // Any failure, including a missing record 18, makes the result null, so callers must check
	    // before using the array; the finally block still closes the store.
	    return null;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return contacts;
    }

    /**
     * Parses record 20, one favorite per '\n'-terminated line, into three-element String arrays.
     * Each line is split at its last two ';', so only the first field may itself contain ';':
     * "a;b;c;d" gives {"a;b", "c", "d"}. Returns an empty Vector for an empty or unreadable
     * record, and a malformed line stops parsing while the lines read before it are kept.
     */
    public static Vector getFavorites() {
        Vector favorites = new Vector();
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] bArray = recordStore.getRecord(20);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            String text = dataInputStream.readUTF();
	    String nl = "\n";
            SplitTokenizer splitTokenizer = new SplitTokenizer(text, nl);
            String token;

	    // An empty list returns at once with the empty Vector, and the tokenizer built above is
	    // not used.
	    if (text.length() == 0) return favorites;
            while (splitTokenizer.hasMoreTokens()) {
                token = splitTokenizer.nextToken();

                if (token.compareTo("") == 0 || token.compareTo(nl) == 0) continue;

		String[] s = new String[3];
                int sep2 = token.lastIndexOf(';');
                // A line with fewer than two ';' leaves sep1 at -1, so one of the substrings below
                // throws; the catch ends the loop and the favorites parsed so far are returned.
                int sep1 = token.lastIndexOf(';',sep2 - 1);

		s[2] = token.substring(sep2 + 1, token.length());
		s[1] = token.substring(sep1 + 1, sep2);
		s[0] = token.substring(0, sep1);
                favorites.addElement(s);
            }
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
	return favorites;
    }

    /**
     * Appends f[0], f[1] and f[2], joined by ';', as a new last line of record 20. f must hold at
     * least three elements, f[1] and f[2] must be free of ';', and no field may hold '\n', or
     * getFavorites will split the line differently. Failures, including a missing record, leave
     * the list unchanged.
     */
    public static void appendFavorite(String[] f) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] bArray = recordStore.getRecord(20);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            String favorites = dataInputStream.readUTF();

	    // writeUTF rejects strings whose encoding exceeds 65535 bytes, so a very long list makes
	    // this throw and the append is dropped.
	    dataOutputStream.writeUTF(favorites + f[0]+";"+f[1]+";"+f[2] + "\n");

	    recordStore.setRecord(20, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Overwrites the favorite at zero-based index n with f, keeping the lines before and after it;
     * n must lie between 0 and the number of favorites minus one.
     */
    public static void replaceFavorite(int n, String[] f) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] bArray = recordStore.getRecord(20);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            String favorites = dataInputStream.readUTF();
	    int pose = -1;

	    // After the loop pose is the index of the n-th '\n', which ends the line before entry n,
	    // or -1 when n is 0.
	    for (int i = 0; i < n; i++) {
	        pose = favorites.indexOf('\n', pose + 1);
	    }
	    // end is the '\n' that closes entry n.
	    int end = favorites.indexOf('\n', pose + 1);

	    // Example: for "a;b;c\nd;e;f\n" and n = 1, pose is 5 and end is 11, so the text becomes
	    // "a;b;c\n" plus the new line plus "".
	    dataOutputStream.writeUTF(favorites.substring(0, pose + 1) +
				      f[0]+";"+f[1]+";"+f[2] + "\n" +
				      favorites.substring(end + 1));

	    recordStore.setRecord(20, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }


    /**
     * Deletes the favorite at zero-based index n by cutting out the text between the newline
     * before it and the newline that ends it. It finds these with the same position search as
     * replaceFavorite, and the same range rule for n applies.
     */
    public static void removeFavorite(int n) {
        RecordStore recordStore = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            byte[] bArray = recordStore.getRecord(20);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            String favorites = dataInputStream.readUTF();
	    int pose = -1;

	    for (int i = 0; i < n; i++) {
	        pose = favorites.indexOf('\n', pose + 1);
	    }
	    int end = favorites.indexOf('\n', pose + 1);

	    // Example: for "a;b;c\nd;e;f\n" and n = 0, pose is -1 and end is 5, leaving "d;e;f\n".
	    dataOutputStream.writeUTF(favorites.substring(0, pose + 1) +
				      favorites.substring(end + 1));

	    recordStore.setRecord(20, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stores status under the key "psm" in the settings store chosen by storeId, with every '\n'
     * removed and surrounding spaces trimmed. The whole table is loaded and written back, so other
     * keys keep their values.
     */
    public final void setStatusMessage(char storeId, final String status) {
	Hashtable data = loadSettings(storeId);
	String text = status;

	// Each pass removes the first '\n' without inserting anything, so "Hi\nthere" becomes
	// "Hithere".
	while (text.indexOf('\n') != -1) {
	    text = text.substring(0, text.indexOf('\n')) +
		text.substring(text.indexOf('\n') + 1);
	}

	data.put("psm", text.trim());
	// saveSettings removes unchanged entries from data while saving, so data should not be used
	// after this call.
	saveSettings(storeId, data);
    }

    /**
     * Returns the stored "psm" value, or ResourceStrings string 86 when the key is absent, which
     * includes the case where the store does not exist.
     */
    public final String getStatusMessage(char storeId) {
	Hashtable data = loadSettings(storeId);
	String status = null;

	if (data.containsKey("psm")) status = (String)data.get("psm");
	else status = ResourceStrings.getString(86);

	return status;
    }


    /**
     * Makes the store named "im_tr_settings" plus storeId hold the entries of data, one
     * "key\nvalue" record each, rewriting only what changed. Records whose key and value match an
     * entry are kept and that entry is taken out of data, and all other records are deleted. The
     * entries left in data are then added as new records, and an empty data deletes every record.
     * data is modified, and a failure partway leaves the store partly updated.
     */
    public static void saveSettings( char storeId,  Hashtable data) {
        RecordStore rs = null;
        int num;
        String test;
        RecordEnumeration re;
        String key;
        String value;

        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + storeId, true);

             byte[] buf = null;

            ByteArrayInputStream bais = null;
            DataInputStream dis = null;
            // keepUpdated is false, so deleting the current record inside the loop does not change
            // the enumeration being walked.
            re = rs.enumerateRecords(null, null, false);

            if (data.size() > 0) {
                // keep unchanged entries, delete the rest
                while (re.hasNextElement()) {
                    num = re.nextRecordId();
                    buf = rs.getRecord(num);
                    bais = new ByteArrayInputStream(buf);
                    dis = new DataInputStream(bais);
                    test = dis.readUTF();
                    // The key is the text before the first '\n' and the value is everything after
                    // it, matching the write below; a record with no '\n' makes substring throw
                    // and ends the save there.
                    key = test.substring(0, test.indexOf("\n"));
                    value = test.substring(test.indexOf("\n") + 1);

                    // A duplicate record with the same key and value is deleted, because the first
                    // one already removed the key from data. A non-String value never equals the
                    // stored text, so its record is rewritten on every save.
                    if (data.containsKey(key) && data.get(key).equals(value)) {
                        data.remove(key);
                    } else {
                        rs.deleteRecord(num);
                    }
                }
                // add leftover values

                ByteArrayOutputStream baos;
                DataOutputStream dos;
                byte[] bytes;

                Enumeration keys = data.keys();
                while (keys.hasMoreElements()) {
                    baos = new ByteArrayOutputStream();
                    dos = new DataOutputStream(baos);

                    Object okey = keys.nextElement();
                    // The value goes through string concatenation, so any object is stored as its
                    // toString() text and comes back from loadSettings as a String.
                    dos.writeUTF(okey + "\n" + data.get(okey));
                    bytes = baos.toByteArray();
                    rs.addRecord(bytes, 0, bytes.length);
                }
            } else {
                while (re.hasNextElement()) {
                    num = re.nextRecordId();
                    rs.deleteRecord(num);
                }
            }
        } catch (Exception exception) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads every "key\nvalue" record of the store named "im_tr_settings" plus storeId into a new
     * Hashtable. A missing store yields an empty table, because opening without create throws. A
     * record without '\n' stops the read, and the pairs read before it are kept.
     */
    public static Hashtable loadSettings(char storeId) {
        RecordStore rs = null;
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;

        Hashtable data = new Hashtable();


        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + storeId, false);

            RecordEnumeration re;
            re = rs.enumerateRecords(null, null, false);

            if (re.numRecords() > 0) {

                byte[] buf = null;

                String test;
                // each record holds "key\nvalue"
                while (re.hasNextElement()) {
                    buf = re.nextRecord();
                    bais = new ByteArrayInputStream(buf);
                    dis = new DataInputStream(bais);
                    test = dis.readUTF();

                    // Splits at the first '\n', so values may contain further newlines; when two
                    // records share a key, the one enumerated later wins.
                    data.put(test.substring(0, test.indexOf("\n")),
                              test.substring(test.indexOf("\n") + 1));
                }

            }
        } catch (Exception exception) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }
        return data;
    }

    /**
     * Parses "acctype" from settings store 'K'; a missing key or non-numeric text makes parseInt
     * throw, and the result stays 0.
     */
    public final int getAccountType() {
	Hashtable data = loadSettings('K');
	int result = 0;
	try {
	    result = Integer.parseInt((String)data.get("acctype"));
	} catch (Exception e) {}
	return result;
    }

    /**
     * Returns true only when store storeId exists, has at least one record, and holds non-empty
     * "login" and "password" values; any failure to open or read counts as false.
     */
    public final boolean hasCredentials(char storeId) {
        RecordStore rs = null;
        boolean hasCredentials = true;


        try {
            rs = RecordStore.openRecordStore("im_tr_settings" + storeId, false);

            RecordEnumeration re;
            re = rs.enumerateRecords(null, null, false);

            if (re.numRecords() <= 0) {
                hasCredentials = false;
            }

	    // An empty store has already failed the check above, and the key checks below would also
	    // fail for it, since an empty table has neither key.
	    Hashtable data = loadSettings(storeId);
	    if ("".equals(data.get("password")) || null == data.get("password")) {
		hasCredentials = false;
	    }

	    if ("".equals(data.get("login")) || null == data.get("login")) {
		hasCredentials = false;
	    }

        } catch (Exception exception) {
            // Exception means that the credentials have not been set, or
            // they were set but have been removed.
            //
            hasCredentials = false;
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return hasCredentials;
    }

    /**
     * Returns the string in record 1 of "SkypeSettings", or null when the store is missing or the
     * record cannot be read as UTF.
     */
    public final String getSkypeName() {
        String stringRecord1 = null;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            // Before setAccount runs, initRecords leaves a single zero byte here; readUTF needs a
            // two-byte length, throws EOFException, and the method returns null.
            byte[] bArray = recordStore.getRecord(1);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            stringRecord1 = dataInputStream.readUTF();
        } catch (Exception e) {
           stringRecord1 = null;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return stringRecord1;
    }

    /**
     * Saves name as a UTF string in record 1 and flag as a boolean in record 3, and keeps name in
     * skypeName even when the store write fails. Both records must already exist; if the first
     * setRecord succeeds and the second throws, only the name is updated.
     */
    public final void setAccount(final String name, final boolean flag) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        ByteArrayOutputStream byteArrayOutputStream2 = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream2 = new DataOutputStream(byteArrayOutputStream2);
        RecordStore recordStore = null;

        skypeName = name;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            dataOutputStream.writeUTF(name);
            dataOutputStream2.writeBoolean(flag);
            recordStore.setRecord(1, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
            recordStore.setRecord(3, byteArrayOutputStream2.toByteArray(), 0, byteArrayOutputStream2.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the UTF string in record 2, or null when the store is missing or the record still
     * holds only the single byte from initRecords.
     */
    public final String getPassword() {
        String stringRecord2 = null;
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            byte[] bArray = recordStore.getRecord(2);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            stringRecord2 = dataInputStream.readUTF();
        } catch (Exception e) {
           stringRecord2 = null;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return stringRecord2;
    }

    /**
     * Writes string to record 2 and to the password field. A null string makes writeUTF throw, so
     * the record keeps its old value while the field becomes null.
     */
    public final void setPassword(final String string) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;

        password = string;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            dataOutputStream.writeUTF(string);
            recordStore.setRecord(2, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads the boolean that setAccount saves in record 3; the single zero byte from initRecords
     * reads as false, and so does any failure.
     */
    public static boolean getFlag() {
        boolean flag = false;
        RecordStore recordStore = null;

        byte[] bArray = null;
        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            bArray = recordStore.getRecord(3);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            flag = dataInputStream.readBoolean();
        } catch (Exception e) {
           flag = false;
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return flag;
    }

    /**
     * Writes value as a four-byte int into existing record num. setRecord does not create records,
     * so num must already exist; on a fresh store initRecords provides ids 1 to 36.
     */
    public static void setIntRecord(int value, int num) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            dataOutputStream.writeInt(value);
            recordStore.setRecord(num, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads record num as an int, returning 0 when the store or record is missing or the record is
     * shorter than four bytes, such as the single byte initRecords leaves in ids without a
     * default.
     */
    public static int getIntRecord(int num) {
        int result = 0;
        RecordStore recordStore = null;

        byte[] bArray = null;
        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            bArray = recordStore.getRecord(num);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            result = dataInputStream.readInt();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Same as setIntRecord, but stores an eight-byte long.
     */
    public static void setLongRecord(long value, int num) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            dataOutputStream.writeLong(value);
            recordStore.setRecord(num, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reads an eight-byte long from record num; any failure, including a record written by
     * setIntRecord and so only four bytes long, returns 0.
     */
    public static long getLongRecord(int num) {
        long result = 0;
        RecordStore recordStore = null;

        byte[] bArray = null;
        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            bArray = recordStore.getRecord(num);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            result = dataInputStream.readLong();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Writes str to record num in writeUTF form; a null str or an encoding over 65535 bytes throws
     * and leaves the record unchanged.
     */
    public static void setStringRecord(String str, int num) {

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        RecordStore recordStore = null;

        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

            dataOutputStream.writeUTF(str);
            recordStore.setRecord(num, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns the UTF string in record num, or "" on any failure, unlike getSkypeName and
     * getPassword, which return null.
     */
    public static String getStringRecord(int num) {
        String result = "";
        RecordStore recordStore = null;

        byte[] bArray = null;
        try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", false);

            bArray = recordStore.getRecord(num);
            DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(bArray));
            result = dataInputStream.readUTF();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }

        return result;
    }

    /**
     * Ensures "SkypeSettings" has records through id 36 and gives many of them default values.
     * Most get ints; 17 gets a long 0, 18 and 20 get empty strings, 13 gets Settings.historyLimit,
     * and 33 gets ResourceStrings string 193. Ids without a default, such as 1 to 5, keep a single
     * zero byte.
     */
    public static void initRecords() {
	  RecordStore recordStore = null;
	  try {
            recordStore = RecordStore.openRecordStore("SkypeSettings", true);

	    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);

	    // create missing records up to id 36 and write their defaults
	    for (int i = recordStore.getNumRecords(); i <= 36; i++) {
		// On a fresh store getNumRecords() is 0, so iterations 0 to 36 add ids 1 to 37; iteration
		// i adds id i + 1, and the default below goes to id i, which the previous iteration added.
		// With N records and no deletions, the loop starts at N, so a default for id N is written
		// again.
		recordStore.addRecord(new byte[1], 0, 1);

		// Each i matches at most one branch, so the order of the branches does not change the
		// result.
		if (i == 35) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(3);
		    recordStore.setRecord(35, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 34) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(34, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 33) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeUTF(ResourceStrings.getString(193));
		    recordStore.setRecord(33, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 32) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(32, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 30) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(30, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 27) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(27, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 36) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(36, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 26) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(26, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 25) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(25, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 24) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(24, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 23) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(23, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 8) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(8, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 22) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(22, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 19) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(19, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 21) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(21, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 18) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeUTF("");
		    recordStore.setRecord(18, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 20) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeUTF("");
		    recordStore.setRecord(20, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 15) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(15, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 14) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(14, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 13) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(Settings.historyLimit);
		    recordStore.setRecord(13, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 9) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(9, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 10) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(10, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 6) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(0);
		    recordStore.setRecord(6, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 11) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(11, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 7) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeInt(1);
		    recordStore.setRecord(7, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		} else if (i == 17) {
		    byteArrayOutputStream = new ByteArrayOutputStream();
		    dataOutputStream = new DataOutputStream(byteArrayOutputStream);
		    dataOutputStream.writeLong(0);
		    recordStore.setRecord(17, byteArrayOutputStream.toByteArray(), 0, byteArrayOutputStream.toByteArray().length);
		}
	    }

            byteArrayOutputStream.close();
            dataOutputStream.close();
        } catch (Exception e) {
        } finally {
            try {
                recordStore.closeRecordStore();
            } catch (Exception e) {
            }
        }
    }
}
