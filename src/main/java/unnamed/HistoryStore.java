/*
 * Keeps chat history in one RMS record store per service character, named by storeName plus that
 * character. Each method opens the store, works on it and closes it again, so calls need no setup;
 * the constructor only makes sure the store exists. A record holds the owner's int key hash, a
 * type byte, the time in milliseconds and the UTF text, in that order. The filters in getRecords
 * and countRecords read the first four bytes as that owner.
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

public final class HistoryStore {
	private RecordStore store = null;

	public HistoryStore(Character service) {
		try {
			// Field initializers run before this body, so storeName already holds its prefix here.
			this.storeName = this.storeName + service;
			// openRecordStore is static, so calling it through the still-null field works; true
			// creates the store when it is absent.
			store = store.openRecordStore(storeName, true);
			store.closeRecordStore();
		}
		catch (Exception e) {

		}
	}

	public final synchronized int addRecord(int user, byte type, String text) throws RecordStoreException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Stays -1 when writing the record data fails.
		int recordId = -1;

		try {
			openStore();
			out.writeInt(user);
			out.writeByte(type);
			out.writeLong(System.currentTimeMillis());
			out.writeUTF(text);
			try {
				// The finally closes the store even when addRecord throws.
				recordId = store.addRecord(bytes.toByteArray(), 0, bytes.size());
			}
			finally {
				closeStore();
			}
		}
		catch (IOException e) {
			e.printStackTrace();
			store.closeRecordStore();
		}
		return recordId;
	}

	public final void clearRecords() throws RecordStoreException {
		openStore();
		// Enumerates every record, unfiltered and unordered, and deletes each by id.
		RecordEnumeration recEnum = store.enumerateRecords(null, null, false);
		while (recEnum.hasNextElement()) {
			int id = 0;
			try {
				id = recEnum.nextRecordId();
			}
			catch (Exception e) {}
			store.deleteRecord(id);
		}
		recEnum.destroy();
		closeStore();
	}

	/**
	 * Reads each matching record into a ChatMessage along with its record id, and returns the list
	 * sorted newest first.
	 */
	public final synchronized Vector getRecords(int target) throws RecordStoreException {
		openStore();
		Vector records = new Vector();
		// Each record starts with its owner's key hash as a big-endian int; 0 matches all records.
		RecordEnumeration recEnum = store.enumerateRecords((target == 0) ? ((RecordFilter) null) : ((RecordFilter) new RecordFilter() { private final int filterTarget = target; public final boolean matches(byte[] data) {
					if (filterTarget == 0) {
						return true;
					}
					int owner;
					// Rebuilds the big-endian int written by writeInt; the lower three bytes are
					// masked so their sign does not spread.
					if (((owner = (data[0] << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF)) == this.filterTarget)) {
						return true;
					}
					return false;
				}

			}), null, false);

		while (recEnum.hasNextElement()) {
			int id = 0;
			byte[] data = null;
			try {
				id = recEnum.nextRecordId();
			}
			catch (Exception e) {}
			try {
				data = store.getRecord(id);
			}
			catch (Exception e) {}
			records.addElement(new ChatMessage(id, data));
		}
		sortByDate(records);
		recEnum.destroy();
		closeStore();
		return records;
	}

	// Newest messages first.
	private static void sortByDate(Vector chatMessages) {
		// For each slot i, swaps in any later message with a greater time, so slot i ends up
		// holding the newest of the rest. Times 1,3,2 become 3,1,2 after i=0, then 3,2,1.
		for (int i = 0; i < chatMessages.size() - 1; ++i) {
			for (int j = i; j < chatMessages.size() - 1; ++j) {
				ChatMessage chatMessage1 = (ChatMessage) chatMessages.elementAt(i);
				ChatMessage chatMessage2 = (ChatMessage) chatMessages.elementAt(j + 1);

				if (chatMessage1.time.getTime() < chatMessage2.time.getTime()) {
					chatMessages.setElementAt(chatMessage2, i);
					chatMessages.setElementAt(chatMessage1, j + 1);
				}
			}
		}
	}

	/**
	 * Counts the records owned by target, or all of them for 0, through a kept-updated
	 * enumeration; any store error returns 0.
	 */
	public final int countRecords(int target) {
		int n = 0;
		try {
			openStore();
			try {
				RecordEnumeration recEnum = store.enumerateRecords((RecordFilter) new RecordFilter() {
						private final int filterTarget = target;

						public final boolean matches(byte[] data) {
							if (filterTarget == 0) {
								return true;
							}
							int owner;
							if (((owner = (data[0] << 24) + ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF)) == this.filterTarget)) {
								return true;
							}
							return false;
						}

					}, null, true);
				n = recEnum.numRecords();
				recEnum.destroy();
			}
			finally {
				closeStore();
			}
		}
		catch (RecordStoreException e) {
			return 0;
		}
		return n;
	}

	public final synchronized void deleteRecord(int recordId) throws RecordStoreException {
		openStore();
		store.deleteRecord(recordId);
		closeStore();
	}

	private void closeStore() throws RecordStoreException {
		store.closeRecordStore();
	}

	private void openStore() throws RecordStoreException {
		store = store.openRecordStore(storeName, true);
	}

	/**
	 * Prefix of the store name; the constructor appends the service character.
	 */
	public String storeName = "IM_HISTORY_";
}
