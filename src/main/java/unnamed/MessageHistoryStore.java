/*
 * Stores chat history in a MIDP record store whose name is "IM_HISTORY_" plus a suffix character.
 * Each record holds a contact id, a type byte, a millisecond timestamp and UTF text. Each public
 * operation opens the store, works on it and closes it again, so the RecordStore open count stays
 * balanced between calls. Loading filters records by the id in their first four bytes and returns
 * them newest first.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class MessageHistoryStore
{
    private RecordStore store = null;
    public String storeName = "IM_HISTORY_";
    private static MessageHistoryStore instance = null;

    public MessageHistoryStore(Character suffix)
    {
        try
        {
            // A suffix of 'A' gives the store name "IM_HISTORY_A".
            storeName = storeName + suffix;
            // Opening with create set to true makes sure the store exists, and it is closed again
            // at once; any failure here is ignored.
            store = RecordStore.openRecordStore(storeName, true);
            store.closeRecordStore();
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Record layout is int id, byte type, long time, then a writeUTF string, and the record
     * filters rely on the id being the first four bytes. Returns the new record ID, or -1 when
     * serializing fails.
     */
    public synchronized int addMessage(int id, byte type, String content) throws RecordStoreException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try
        {
            openStore();
            dos.writeInt(id);
            dos.writeByte(type);
            dos.writeLong(System.currentTimeMillis());
            dos.writeUTF(content);
            int recordID;
            try
            {
                recordID = store.addRecord(baos.toByteArray(), 0, baos.size());
            }
            finally
            {
                // The store is closed even if addRecord throws, and that exception still reaches
                // the caller.
                closeStore();
            }
            return recordID;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            store.closeRecordStore();
            return -1;
        }
    }

    public void clearAll() throws RecordStoreException
    {
        openStore();

        RecordEnumeration re = store.enumerateRecords(null, null, false);
        int recordID;

        while (re.hasNextElement())
        {
            recordID = 0;
            byte[] nextRecord = null;
            try
            {
                recordID = re.nextRecordId();
            }
            catch (Exception e)
            {
            }
            store.deleteRecord(recordID);
        }
        re.destroy();
        closeStore();
    }

    public synchronized Vector loadMessages(int id) throws RecordStoreException
    {
        openStore();

        Vector messages = new Vector();
        // An id of 0 passes no filter, so every record is listed.
        RecordEnumeration re = store.enumerateRecords(id == 0 ? null : new RecordFilter()
        {
            private int filterId;

            {
                filterId = id;
            }

            public boolean matches(byte[] candidate)
            {
                if (filterId == 0) return true;
                // Rebuilds the big-endian int written by writeInt, so bytes 00 00 01 02 give 258
                // and match only contact id 258.
                return ((candidate[0] << 24) + ((candidate[1] & 0xFF) << 16) + ((candidate[2] & 0xFF) << 8) +
                        (candidate[3] & 0xFF)) == filterId;
            }
        }, null, false);
        byte[] nextRecord;
        int recordID;
        while (re.hasNextElement())
        {
            recordID = 0;
            nextRecord = null;
            try
            {
                recordID = re.nextRecordId();
            }
            catch (Exception e)
            {
            }
            try
            {
                nextRecord = store.getRecord(recordID);
            }
            catch (Exception e)
            {
            }
            // Each record is wrapped with its ID so that callers can later delete it through
            // deleteMessage.
            HistoryRecord msg = new HistoryRecord(recordID, nextRecord);
            messages.addElement(msg);
        }
        sortByTime(messages);
        re.destroy();

        closeStore();

        return messages;
    }

    /**
     * Orders messages from newest to oldest: slot i is swapped with any later record whose time is
     * greater. Re-reading slot i in the inner loop means each swap compares against the new holder
     * of that slot.
     */
    private void sortByTime(Vector messages)
    {
        for (int i = 0; i < messages.size() - 1; i++)
        {
            for (int j = i; j < messages.size() - 1; j++)
            {
                HistoryRecord a = (HistoryRecord) messages.elementAt(i);
                HistoryRecord b = (HistoryRecord) messages.elementAt(j + 1);
                if (a.getDate().getTime() < b.getDate().getTime())
                {
                    messages.setElementAt(b, i);
                    messages.setElementAt(a, j + 1);
                }
            }
        }
    }

    public int countMessages(int id)
    {
        try
        {
            openStore();

            try
            {
                // Passes true for keepUpdated, then reads only numRecords and destroys the enumeration.
                // Any RecordStoreException yields 0.
                RecordEnumeration re = store.enumerateRecords(new RecordFilter()
                {
                    private int filterId;

                    {
                        filterId = id;
                    }

                    public boolean matches(byte[] candidate)
                    {
                        if (filterId == 0) return true;
                        return ((candidate[0] << 24) + ((candidate[1] & 0xFF) << 16) + ((candidate[2] & 0xFF) << 8) +
                                (candidate[3] & 0xFF)) == filterId;
                    }
                }, null, true);
                int count = re.numRecords();
                re.destroy();

                return count;
            }
            finally
            {
                closeStore();
            }
        }
        catch (RecordStoreException e)
        {
            return 0;
        }
    }

    public synchronized void deleteMessage(int recordID) throws RecordStoreException
    {
        openStore();
        store.deleteRecord(recordID);
        closeStore();
    }

    /**
     * Every openStore must be paired with one closeStore, because MIDP counts opens and only
     * releases the store after the last close.
     */
    public void closeStore() throws RecordStoreException
    {
        store.closeRecordStore();
    }

    public void openStore() throws RecordStoreException
    {
        store = RecordStore.openRecordStore(storeName, true);
    }
}
