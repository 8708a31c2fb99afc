/*
 * Sorts the entries strings by writing each one into a scratch record store and reading the
 * records back through an enumeration ordered by compare. loadSorted deletes the store and reopens
 * it, so that fillStore writes fresh records; it then collects them in sorted order and closes the
 * store again. Each record holds one writeUTF string, and readRecord decodes it through a fixed
 * 200-byte buffer shared with dataInput. loadSorted returns null when the store cannot be opened.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class SortedRecordStore implements RecordComparator {
    private RecordStore store;
    private String[] entries;
    /**
     * Holds one record at a time; a record longer than 200 bytes fails to copy in and is skipped.
     * writeUTF adds a 2-byte length, so ten ASCII characters take 12 bytes.
     */
    private byte[] buffer = new byte[200];
    /**
     * Reads from the shared buffer; its mark stays at 0, so reset rewinds it for the next record.
     */
    private ByteArrayInputStream bufferInput = new ByteArrayInputStream(this.buffer);
    private DataInputStream dataInput = new DataInputStream(this.bufferInput);
    /**
     * Reused by compare to hold the two decoded strings.
     */
    private RecordHolder first = new RecordHolder();
    private RecordHolder second = new RecordHolder();

    public SortedRecordStore(String[] entries) {
        this.entries = entries;
    }

    /**
     * The returned array is a fresh copy in ascending order, and duplicate entries are kept.
     */
    public final String[] loadSorted() {
        this.deleteStore();
        if (this.openStore()) {
            Vector vector = this.collectRecords();
            String[] result = new String[vector.size()];
            // Closed again, so that the next call can delete the store.
            this.closeStore();
            for (int i = 0; i < vector.size(); ++i) {
                result[i] = (String)vector.elementAt(i);
            }
            return result;
        } else {
            return null;
        }
    }

    /**
     * Writes one record per entry in array order; the order of entries does not affect the result,
     * since reading sorts.
     */
    private void fillStore() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(stream);
        for (int i = 0; i < this.entries.length; ++i) {
            this.writeRecord(this.entries[i], stream, dataStream);
        }
    }

    private void writeRecord(String text, ByteArrayOutputStream stream, DataOutputStream dataStream) {
        // Any failure here drops this entry from the result without notice.
        try {
            dataStream.writeUTF(text);
            dataStream.flush();
            byte[] bytes = stream.toByteArray();
            this.store.addRecord(bytes, 0, bytes.length);
            // Clearing the stream keeps each record to a single string.
            stream.reset();
        } catch (Exception e) {
        }
    }

    private boolean openStore() {
        try {
            // Closes a store that was left open, so only one handle is held.
            if (this.store != null) {
                this.closeStore();
            }
            this.store = RecordStore.openRecordStore("Skype_Sort", true);
            // Fills only an empty store, which is the usual case after deleteStore.
            if (this.store.getNumRecords() == 0) {
                this.fillStore();
            }
            return true;
        } catch (RecordStoreException e) {
            return false;
        }
    }

    private void closeStore() {
        if (this.store != null) {
            try {
                this.store.closeRecordStore();
            } catch (RecordStoreException e) {
            }
            // Cleared even when closing fails.
            this.store = null;
        }
    }

    /**
     * Decodes both records and maps String.compareTo to -1, 0 or 1 (PRECEDES, EQUIVALENT,
     * FOLLOWS). Ordering is by UTF-16 code unit, so "Zed" sorts before "adam". Records that fail
     * to decode compare as equal.
     */
    public final int compare(byte[] left, byte[] right) {
        try {
            ByteArrayInputStream leftStream = new ByteArrayInputStream(left);
            DataInputStream leftData = new DataInputStream(leftStream);
            this.first.text = leftData.readUTF();
            ByteArrayInputStream rightStream = new ByteArrayInputStream(right);
            DataInputStream rightData = new DataInputStream(rightStream);
            this.second.text = rightData.readUTF();
            int comparison;
            if ((comparison = this.first.text.compareTo(this.second.text)) == 0) {
                return 0;
            } else if (comparison < 0) {
                return -1;
            } else return 1;
        } catch (Exception e) {
            return 0;
        }
    }

    private void deleteStore() {
        try {
            // Errors, such as the store not existing yet, are ignored; store is cleared only when
            // deletion succeeds.
            RecordStore.deleteRecordStore("Skype_Sort");
            this.store = null;
        } catch (Exception e) {
        }
    }

    private Vector collectRecords() {
        Vector vector = new Vector();
        try {
            // Uses no filter, this object as the comparator, and no live updates.
            RecordEnumeration enumeration = this.store.enumerateRecords(null, this, false);
            // One holder is reused; its text is added to the vector before the next read replaces
            // it.
            RecordHolder holder = new RecordHolder();
            while (enumeration.hasNextElement()) {
                if (this.readRecord(enumeration.nextRecordId(), holder)) {
                    vector.addElement(holder.text);
                }
            }
            enumeration.destroy();
            return vector;
        } catch (RecordStoreException e) {
            return null;
        }
    }

    /**
     * Returns false and leaves holder.text null when there is no store or when the read or decode
     * fails.
     */
    private boolean readRecord(int recordId, RecordHolder holder) {
        boolean found = false;
        holder.text = null;
        if (this.store != null) {
            try {
                this.store.getRecord(recordId, this.buffer, 0);
                holder.text = this.dataInput.readUTF();
                // Rewinds to the start of the buffer, so the next readUTF begins at offset 0.
                this.dataInput.reset();
                found = true;
            } catch (Exception e) {
            }
        }
        return found;
    }
}
