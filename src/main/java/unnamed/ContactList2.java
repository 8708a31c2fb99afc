package unnamed;

import core.IMLoader;

import java.util.Vector;

/**
 * The connection manager that IMLoader builds over the ChatClient: the account ('K') API of the
 * screens, and the EventHub whose chat listeners the screens register. Client events reach the
 * MessageListener handlers through its EventDispatcher.
 */
public class ContactList2 extends EventHub {

	/** Cleared by the client whenever it disconnects. */
	public static Vector entries = new Vector();
	/** Group names seen in the roster, each once. */
	public static Vector groups = new Vector();

	public ChatClient client;
	public EventDispatcher dispatcher;
	/** The own status code that the next sign-in uses (1 online ... 7 offline). */
	public byte status = 1;
	public boolean callActive;

	public ContactList2(ChatClient client) {
		EventHub.instance = this;
		this.client = client;
		dispatcher = new EventDispatcher(new Vector(), client);
		// The client's events fill the roster and reach the hub's chat listeners.
		addListener(new MessageListener() {
			public void onContactAdded(Contact2 c) {
				IMLoader.getRoster().addContact(c);
			}

			public void onStatusChanged(Contact2 c, byte lastState) {
				IMLoader.getRoster().addContact(c);
			}

			/** A roster push that removes the contact. */
			public void onContactChanged(Contact2 c) {
				IMLoader.getRoster().removeContact(c);
			}

			public void onRequestAdded(ItemList group) {
				IMLoader.getRoster().addGroup(group);
			}

			public void onConnect() {
				for (int i = 0; i < listeners.size(); i++)
					((ChatListener) listeners.elementAt(i)).onSignedIn('K', getStatus('K'));
			}

			public void onError(String text) {
				for (int i = 0; i < listeners.size(); i++)
					((ChatListener) listeners.elementAt(i)).showSignedOut('K', text);
			}

			/** A notice that comes while signed out tells why the sign-in failed. */
			public void onMessage(String text) {
				for (int i = 0; i < listeners.size(); i++)
					if (isConnected('K'))
						((ChatListener) listeners.elementAt(i)).showMessage(text, false);
					else
						((ChatListener) listeners.elementAt(i)).showSignedOut('K', text);
			}

			public void onTopicChanged(String credit) {
				for (int i = 0; i < listeners.size(); i++)
					((ChatListener) listeners.elementAt(i)).removeContact(credit);
			}

			public void onWarning(String callStatus) {
				for (int i = 0; i < listeners.size(); i++)
					((ChatListener) listeners.elementAt(i)).showCallStatus(callStatus);
			}

			public void onChannelMessage(String from, String title) {
				for (int i = 0; i < listeners.size(); i++)
					((ChatListener) listeners.elementAt(i)).showIncomingCall(from);
			}
		});
	}

	public void addListener(MessageListener listener) {
		dispatcher.listeners.addElement(listener);
	}

	public boolean isConnected(char trType) {
		return trType == 'K' && client.loggedIn;
	}

	public void login(char trType, String statusMessage) {
		if (trType != 'K')
			return;
		if (status == 7)
			status = 1;
		client.connect(status, statusMessage == null ? "" : statusMessage);
	}

	public void logout(char trType) {
		if (trType != 'K')
			return;
		client.disconnect();
	}

	/** The own status: the chosen one while signed in, else offline (7). */
	public byte getStatus(char trType) {
		return isConnected(trType) ? (byte) client.getPresenceCode() : (byte) 7;
	}

	/** Keeps the status for the next sign-in, and sends it at once while signed in. */
	public void setStatus(char trType, int statusCode, String statusMessage) {
		if (trType != 'K')
			return;
		status = (byte) statusCode;
		if (client.loggedIn) {
			client.setPresenceByCode(statusCode, statusMessage == null ? "" : statusMessage);
		}
	}

	/** Adds a contact to the roster on the server; an empty group becomes "ungrouped contacts". */
	public void addGroupedContact(char trType, String id, String nickname, String group) {
		if (trType != 'K')
			return;
		Vector groupNames = new Vector();
		if (group == null || group.equals(""))
			group = "ungrouped contacts";
		groupNames.addElement(group);
		client.sendContactUpdate(ContactAddress.create(id, ""), nickname, groupNames);
	}

	/** Answers (true) or declines (false) the incoming call. */
	public void answerCall(boolean accept) {
		callActive = accept;
		client.sendSignal(accept, null);
	}

	public void setCallState(boolean active, String callStatus) {
		callActive = active;
	}
}
