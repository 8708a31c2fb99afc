package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Singleton holding one MessageHistoryStore per protocol character. Each store is created the
 * first time it is requested.
 */
public class HistoryManager {

    private static HistoryManager instance = null;


    private Hashtable stores = new Hashtable();

    private HistoryManager() {
    }

    public static HistoryManager getInstance() {
        if (instance == null) {
            instance = new HistoryManager();
        }
        return instance;
    }

    /**
     * Get message history store for the given protocol
     * @param protocol protocol identification to which store is to be returned
     * @return message history collection of stores
     */
    public MessageHistoryStore getStore(Character protocol) {
        // Character keys compare by value, so every request for the same protocol char returns the
        // same store object.
        if (!stores.containsKey(protocol)) {
            stores.put(protocol, new MessageHistoryStore(protocol));
        }
        return (MessageHistoryStore) stores.get(protocol);
    }


    /**
     * Save text message into log of message histories, according to protocol
     * used by the Contact to communicate. Log is saved into appropriate record
     * store.
     * @param c Contact object for which the message is meant
     * @param messageType direction of the message - incoming or outgoing
     * @param text the text of the message
     */
    public synchronized void saveMessage(Contact2 c, byte messageType, String text) {

        //do nothing if history stores nowhere
        if (Settings.historyLimit == 0) {
            return;
        }

        // Records are filed by the hash of the contact key, not by the key itself.
        int contactHash = c.getKey().hashCode();
        MessageHistoryStore store = getStore(new Character(c.trType));

        try {
            if (store != null) {

                // when the history limit is reached, trim the history and
                // clear all stores if it is still above half the limit

                if (countMessages() >= Settings.historyLimit) {
                    // Once the limit is reached, whole contact histories are deleted in roster
                    // order until at most half the limit is left. If more than half still remains,
                    // every store is cleared. With limit 100, trimming stops at 50 or fewer.
                    trimHistory(c);
                    if (countMessages() > (Settings.historyLimit/2)) {
                        Enumeration elements = stores.elements();
                        MessageHistoryStore s = null;
                        while (elements.hasMoreElements()) {
                            s = (MessageHistoryStore) elements.nextElement();
                            s.clearAll();
                        }
                    }
                    IMLoader.showAlert("Please wait", "Cleaning history.", null, AlertType.INFO, 5000, null);
                }
                //save the message into appropriate store
                store.addMessage(contactHash, messageType, text);
            }
        } catch (RecordStoreFullException e) {
            // On a full record store this message is not saved. The user is alerted and history is
            // trimmed so later saves have room.
            e.printStackTrace();
            IMLoader.showAlert("Memory is full", "No memory to store message in history.", null, AlertType.ERROR, 2000, IMLoader.getMainScreen());
            trimHistory(c);
        } catch (RecordStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Count total messages in all message histories
     * @return total number of messages
     */
    public int countMessages() {
        // Only stores already created through getStore are counted; protocols never requested add
        // nothing.
        int cnt = 0;
        Enumeration en = stores.elements();

        while (en.hasMoreElements()) {
            cnt += ((MessageHistoryStore) en.nextElement()).countMessages(0);
        }
        return cnt;
    }

    /**
     * Stops as soon as the total is at most historyLimit/2 in integer division. Limit 5 stops at 2
     * or fewer. Each contact reached loses its entire history.
     */
    private void trimHistory(Contact2 currContact) {
        //delete the history of contacts until at most half the limit is left
        Enumeration contacts = IMLoader.getRoster().elements();

        while (contacts.hasMoreElements() && countMessages() > (Settings.historyLimit/2)) {
            Contact2 c = (Contact2) contacts.nextElement();
            pruneHistory(c.trType, c.getKey().hashCode(), true);
        }
    }

    /**
     * Delete the history for specified account and contact
     * @param protocol protocol identification of the store
     * @param hash hash of the contact key
     * @param deleteAll true to delete all history records, false to delete half
     * of the count of records
     * @return true if the history was deleted
     */
    public boolean pruneHistory(char protocol, int hash, boolean deleteAll) {
        // Records are deleted from the end of the loaded vector backwards. Any exception returns
        // false, and records deleted before it stay deleted.
        try {
            MessageHistoryStore store = getStore(new Character(protocol));
            //delete messages for this contact
            Vector messages = store.loadMessages(hash);
            //delete all records, or half of them
            if (deleteAll) {
                while (!messages.isEmpty()) {
                store.deleteMessage(((HistoryRecord)
                                    messages.elementAt(messages.size()-1)).getRecordId());
                    messages.removeElementAt(messages.size()-1);
                }
            } else {
                int limit = messages.size();
                // With 7 loaded records, limit/2 is 3, so the last 4 are deleted and the first 3
                // kept.
                while (messages.size() > limit/2) {
                store.deleteMessage(((HistoryRecord)
                                    messages.elementAt(messages.size()-1)).getRecordId());
                    messages.removeElementAt(messages.size()-1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    
    
    
}
