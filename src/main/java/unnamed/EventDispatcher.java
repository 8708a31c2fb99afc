/*
 * Connects a chat client to a set of MessageListener objects. The constructor registers one
 * anonymous ChatUi with the client, and each callback the client makes becomes a call on every
 * listener in the shared vector, in vector order. Callbacks are paired with listener methods by
 * position rather than by name: showError arrives as onMessage with string 274 prepended,
 * refreshScreen as onConnect and onReconnect as onDisconnect. Contact callbacks first look up or
 * build a Contact2 under a 'K' key and update its nickname, group or status before listeners see
 * it. The roster, the contact registry, the Settings flags and ContactList2.groups are static
 * state shared with the rest of the program.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

/**
 * Dispatches client events to all registered listeners.
 */
public final class EventDispatcher {
	/**
	 * Read afresh on every callback. Each element must be a MessageListener, or the cast in the
	 * loops throws ClassCastException.
	 */
	public Vector listeners;
	/**
	 * The caller's vector is kept, so later changes to it change who is notified. With null
	 * client nothing is registered or dispatched.
	 */
	public EventDispatcher(Vector vector, ChatClient client) {
		ChatUi eventListener;
		this.listeners = vector;
		if (client != null) {
			eventListener = new ChatUi() {

				private final EventDispatcher dispatcher;

				{
					this.dispatcher = EventDispatcher.this;
				}

				public final void addMessage(ContactAddress from, int status,
						String nickname, String group, String note) {
					Contact2 contact;
					// An unknown sender gets the part of the address before '@' as nickname, so
					// the address must contain '@'. It is only announced through onContactAdded:
					// it is not put into the roster here, and nickname, group and note are ignored
					// for it.
					if ((contact = IMLoader.getRoster().getContact(Contact2.makeKey('K', from.address()))) == null) {
						contact = new Contact2('K', from.address(), from.address().substring(0, from.address().indexOf("@")), (byte) status, true);
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
							((MessageListener) this.dispatcher.listeners.elementAt(i)).onContactAdded(contact);
						}
						return;
					}
					// The old values are kept so listeners can be told the previous status, and a
					// null stored note compares as "". Example: stored status 2 with note "away",
					// then a call with status 2 and note "away" fires nothing, while status 3
					// fires onStatusChanged(contact, 2).
					byte oldStatus = contact.status;
					String oldNote = contact.note == null ? "" : contact.note;
					if (nickname != null && !nickname.equals("")) {
						contact.nickname = nickname;
					}
					// The group is only overwritten while the contact still sits in the group
					// named by string 74, so a group set earlier is not replaced.
					if (group != null && !group.equals("")
							&& contact.connectionName.equals(ResourceStrings.getString(74))) {
						contact.connectionName = group;
					}
					if (oldStatus != status || !oldNote.equals(note)) {
						contact.status = (byte) status;
						contact.note = note;
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
							((MessageListener) this.dispatcher.listeners.elementAt(i)).onStatusChanged(contact, oldStatus);
						}
					}
				}

				public final void addContact(String host,
						String port) {
				}

				public final void updateContacts(ContactAddress jid,
						String nickname, Vector groups) {
					int atIndex;
					// nickname is reassigned inside the condition, so an empty nickname first
					// becomes the whole address and is then cut at '@'. "ann@host" gives "ann",
					// while "5551234", which has no '@', stays "5551234".
					if ((nickname == null || nickname.equals("")) && (atIndex = (nickname = jid.address())
							.indexOf("@")) != -1) {
						nickname = nickname.substring(0, atIndex);
					}
					// Only the first group is used. An empty vector gives "", which is mapped to
					// string 74 only for a new contact.
					String group = groups.size() > 0 ? (String) groups
							.elementAt(0) : "";
					Contact2 contact;
					// This lookup goes through ContactRegistry, while the other callbacks use
					// IMLoader.getRoster().
					if ((contact = ContactRegistry.getInstance().getContact(
							Contact2.makeKey('K', jid.address()))) == null) {
						// New contacts start with status 7, and their group is the first groups
						// entry or string 74.
						contact = new Contact2('K', jid.address(), nickname,
								(byte) 7, true);
						if (!group.equals("")) {
							contact.connectionName = group;
						} else {
							group = ResourceStrings.getString(74);
							contact.connectionName = group;
						}
					} else {
						// For a known contact only the nickname is replaced, and its group is left
						// as it was even if groups names another one.
						contact.nickname = nickname;
					}
					// Addresses starting with '+' or a digit get status 10, whether the contact is
					// new or known. An empty address throws here from charAt(0).
					if (jid.address().charAt(0) == '+'
							|| jid.address().charAt(0) >= '0'
							&& jid.address().charAt(0) <= '9') {
						contact.status = (byte) 10;
					}
					// With groups shown, listeners receive the invite; otherwise it goes
					// straight into the roster. Neither path runs if an invite for this name
					// exists.
					if (Settings.showGroups
							&& !IMLoader.getRoster().hasGroup(group)) {
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onRequestAdded(new ItemList(
											group));
						}
					} else if (!IMLoader.getRoster().hasGroup(group)) {
						IMLoader.getRoster().addGroup(new ItemList(group));
					}
					// onContactAdded fires for known contacts as well as new ones, and only after
					// the group has been handled.
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onContactAdded(contact);
					}
					// ContactList2.groups collects each non-empty group name once.
					if (!group.equals("")
							&& ContactList2.groups.indexOf(group) < 0) {
						ContactList2.groups.addElement(group);
					}
				}

				// This callback and the next plain ones pass their arguments on unchanged:
				// updateContact goes to onRoomJoined, showDialog to onChannelMessage,
				// removeContact to onTopicChanged, showWarning to onNotice and renameContact to
				// onWarning.
				public final void updateContact(String connectionFee,
						String perMinuteFee) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onRoomJoined(connectionFee,
										perMinuteFee);
					}
				}
				public final void showDialog(String from,
						String title) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onChannelMessage(from,
										title);
					}

				}

				public final void refreshScreen() {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onConnect();
					}
				}

				public final void showMessage(String text) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onError(text);
					}
				}

				public final void onResume() {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						MessageListener listener = (MessageListener) this.dispatcher.listeners
								.elementAt(i);
					}
				}

				public final void removeContact(String text) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onTopicChanged(text);
					}
				}

				public final void showWarning(String warning) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onNotice(warning);
					}

				}

				public final void renameContact(String callStatus) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onWarning(callStatus);
					}
				}

				// Every listener gets the text prefixed with string 271. No separate error event
				// is raised.
				public final void showError(String error) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onMessage(ResourceStrings.getString(271)
										+ error);
					}
				}

				public final void blockContact(String text) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						MessageListener listener = (MessageListener) this.dispatcher.listeners
								.elementAt(i);
					}
				}

				// An address that is not in the roster is dropped without notifying anyone.
				public final void showContact(ContactAddress jid) {
					String key = Contact2.makeKey('K', jid.address());
					Contact2 contact;
					if ((contact = IMLoader.getRoster().getContact(key)) == null) {
						return;
					}
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onContactChanged(contact);
					}
				}

				public final void setStatus(ContactAddress jid,
						String note) {
					String key = Contact2.makeKey('K', jid.address());
					Contact2 contact = IMLoader.getRoster().getContact(key);
					// With strangersAllowed, an unknown contact is created with status 1 and added to
					// the roster before the note is reported. Otherwise only known contacts are
					// reported.
					if (Settings.strangersAllowed) {
						if (contact == null) {
							// The nickname is the part before '@', so this path needs an '@' in
							// the address. Unlike the contact addMessage builds, this one is
							// stored in the roster.
							contact = new Contact2('K', jid.address(), jid
									.address().substring(0,
											jid.address().indexOf("@")),
											(byte) 1, false);
							IMLoader.getRoster().addContact(contact);
						}
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i)
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onContactNoteChanged(
											contact, note);
					} else if (contact != null) {
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i)
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onContactNoteChanged(
											contact, note);
					}
				}

				// requiresAction is not read. The text reaches onMessage as it is, without the
				// prefix that showError adds.
				public final void showNotice(String text, boolean requiresAction) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onMessage(text);
					}
				}

				public final void showInfo(String info) {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						MessageListener listener = (MessageListener) this.dispatcher.listeners
								.elementAt(i);
					}
				}

				public final void onReconnect() {
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onDisconnect();
					}
				}

				// Only sets the flag. This callback does not clear it or notify listeners.
				public final void onStart() {
					if(!IMLoader.sessionStarted){
						IMLoader.sessionStarted = true;
					}

				}

				public final void onStop() {

				}

			};
			// A listener is built and registered only when a client is given, once per dispatcher.
			client.addListener(eventListener);
		}
	}
}
