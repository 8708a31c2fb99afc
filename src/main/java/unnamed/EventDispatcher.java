package unnamed;

import core.IMLoader;

import java.util.Vector;

/**
 * Dispatches client events to all registered listeners.
 */
public final class EventDispatcher {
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
					// An unknown contact only triggers onContactAdded and a return. It is not put
					// in the roster, and no status event follows. The id must contain '@', or
					// substring throws.
					if ((contact = IMLoader.getRoster().getContact(Contact2.makeKey('K', from.address()))) == null) {
						contact = new Contact2('K', from.address(), from.address().substring(0, from.address().indexOf("@")), (byte) status, true);
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
							((MessageListener) this.dispatcher.listeners.elementAt(i)).onContactAdded(contact);
						}
						return;
					}
					// Old status and note are captured before updating, with a null note read as
					// "".
					byte oldStatus = contact.status;
					String oldNote = contact.note == null ? "" : contact.note;
					if (nickname != null && !nickname.equals("")) {
						contact.nickname = nickname;
					}
					// The connection name is replaced only while it still holds the default string
					// 74.
					if (group != null && !group.equals("")
							&& contact.connectionName.equals(ResourceStrings.getString(74))) {
						contact.connectionName = group;
					}
					// Fires only on a changed status or note, passing the previous status. A null
					// new note always counts as a change.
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

				public final void updateContacts(ContactAddress contact2,
						String nickname, Vector online) {
					int atIndex;
					// An empty nickname falls back to the address up to '@', or the whole address
					// without '@'.
					if ((nickname == null || nickname.equals("")) && (atIndex = (nickname = contact2.address())
							.indexOf("@")) != -1) {
						nickname = nickname.substring(0, atIndex);
					}
					String string0 = online.size() > 0 ? (String) online
							.elementAt(0) : "";
					Contact2 contact;
					if ((contact = ContactRegistry.getInstance().getContact(
							Contact2.makeKey('K', contact2.address()))) == null) {
						// New contacts start with status 7, and their group is the first online
						// entry or string 74.
						contact = new Contact2('K', contact2.address(), nickname,
								(byte) 7, true);
						if (!string0.equals("")) {
							contact.connectionName = string0;
						} else {
							string0 = ResourceStrings.getString(74);
							contact.connectionName = string0;
						}
					} else {
						contact.nickname = nickname;
					}
					// Ids starting with '+' or a digit get status 10, whether the contact is new
					// or existing.
					if (contact2.address().charAt(0) == '+'
							|| contact2.address().charAt(0) >= '0'
							&& contact2.address().charAt(0) <= '9') {
						contact.status = (byte) 10;
					}
					// With dialogs enabled, listeners receive the invite; otherwise it goes
					// straight into the roster. Neither path runs if an invite for this name
					// exists.
					if (Settings.dialogsEnabled
							&& !IMLoader.getRoster().hasGroup(string0)) {
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onRequestAdded(new ItemList(
											string0));
						}
					} else if (!IMLoader.getRoster().hasGroup(string0)) {
						IMLoader.getRoster().addGroup(new ItemList(string0));
					}
					// Fires for existing contacts too.
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onContactAdded(contact);
					}
					// Group names are collected once each, and "" is never added.
					if (!string0.equals("")
							&& ContactList2.groups.indexOf(string0) < 0) {
						ContactList2.groups.addElement(string0);
					}
				}

				// Each pass-through handler calls a listener callback that does not match its own
				// name; for example, this one calls onRoomJoined.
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

				public final void showError(String error) {
					// Listeners get the text prefixed with string 271.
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

				public final void showContact(ContactAddress contact2) {
					String key = Contact2.makeKey('K', contact2.address());
					Contact2 contact;
					if ((contact = IMLoader.getRoster().getContact(key)) == null) {
						return;
					}
					for (int i = 0; i < this.dispatcher.listeners.size(); ++i) {
						((MessageListener) this.dispatcher.listeners
								.elementAt(i)).onContactChanged(contact);
					}
				}

				public final void setStatus(ContactAddress contact2,
						String sleepMessage) {
					String string0 = Contact2.makeKey('K', contact2.address());
					Contact2 contact = IMLoader.getRoster().getContact(string0);
					// With proxyEnabled, an unknown contact is created with status 1 and added to
					// the roster before the note is reported. Otherwise only known contacts are
					// reported.
					if (Settings.proxyEnabled) {
						if (contact == null) {
							contact = new Contact2('K', contact2.address(), contact2
									.address().substring(0,
											contact2.address().indexOf("@")),
											(byte) 1, false);
							IMLoader.getRoster().addContact(contact);
						}
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i)
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onContactNoteChanged(
											contact, sleepMessage);
					} else if (contact != null) {
						for (int i = 0; i < this.dispatcher.listeners.size(); ++i)
							((MessageListener) this.dispatcher.listeners
									.elementAt(i)).onContactNoteChanged(
											contact, sleepMessage);
					}
				}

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

				public final void onStart() {
					if(!IMLoader.sessionStarted){
						IMLoader.sessionStarted = true;
					}

				}

				public final void onStop() {

				}

			};
			client.addListener(eventListener);
		}
	}
}
