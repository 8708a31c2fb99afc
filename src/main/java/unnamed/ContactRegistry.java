package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The roster: contacts keyed by Contact2.getKey(), and their groups by name. Every change is
 * reported to the registered ChatEventAdapter listeners.
 */
public final class ContactRegistry {

	private static ContactRegistry instance;

	private Hashtable contacts = new Hashtable();
	private Hashtable groups = new Hashtable();
	private Vector listeners = new Vector();

	public static ContactRegistry getInstance() {
		if (instance == null) {
			instance = new ContactRegistry();
		}
		return instance;
	}

	/** All contacts, as a new Vector. */
	public static Vector getContacts() {
		Vector all = new Vector();
		for (Enumeration e = getInstance().elements(); e.hasMoreElements();) {
			all.addElement(e.nextElement());
		}
		return all;
	}

	/** The contacts of one transport, as a new Vector the caller may change. */
	public Vector getContacts(char trType) {
		Vector result = new Vector();
		for (Enumeration e = elements(); e.hasMoreElements();) {
			Contact2 contact = (Contact2) e.nextElement();
			if (contact.trType == trType) {
				result.addElement(contact);
			}
		}
		return result;
	}

	public void addListener(ChatEventAdapter listener) {
		listeners.addElement(listener);
	}

	public Contact2 getContact(String key) {
		return key == null ? null : (Contact2) contacts.get(key);
	}

	public boolean contains(String key) {
		return key != null && contacts.containsKey(key);
	}

	public boolean contains(Contact2 contact) {
		return contacts.containsKey(contact.getKey());
	}

	public Enumeration keys() {
		return contacts.keys();
	}

	public Enumeration elements() {
		return contacts.elements();
	}

	/** Adds the contact, or replaces the one with the same key, and tells the listeners. */
	public void addContact(Contact2 contact) {
		boolean known = contacts.put(contact.getKey(), contact) != null;
		for (int i = 0; i < listeners.size(); i++) {
			ChatEventAdapter listener = (ChatEventAdapter) listeners.elementAt(i);
			if (known) {
				listener.onContactUpdated(contact);
			} else {
				listener.onContactAdded(contact);
			}
		}
	}

	public void removeContact(Contact2 contact) {
		if (contacts.remove(contact.getKey()) != null) {
			for (int i = 0; i < listeners.size(); i++) {
				((ChatEventAdapter) listeners.elementAt(i)).onContactRemoved(contact);
			}
		}
	}

	/** Removes every contact and group. */
	public void clear() {
		contacts.clear();
		groups.clear();
		for (int i = 0; i < listeners.size(); i++) {
			((ChatEventAdapter) listeners.elementAt(i)).onContactsCleared();
		}
	}

	public ItemList getGroup(String name) {
		return name == null ? null : (ItemList) groups.get(name);
	}

	public boolean hasGroup(String name) {
		return getGroup(name) != null;
	}

	public void addGroup(ItemList group) {
		groups.put(group.name, group);
		for (int i = 0; i < listeners.size(); i++) {
			((ChatEventAdapter) listeners.elementAt(i)).onGroupAdded(group);
		}
	}

	public void removeGroup(ItemList group) {
		if (group != null) {
			groups.remove(group.name);
		}
	}
}
