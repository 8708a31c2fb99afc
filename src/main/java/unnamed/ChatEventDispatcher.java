/*
 * Bridges a transport's callbacks to a set of chat listeners. The constructor registers one
 * anonymous handler on the transport. Each callback either forwards its data to every listener in
 * order, or first looks up or builds a contact and then notifies them. Every event is tagged with
 * the account type 'K'. The listener Vector is held by reference, so listeners the caller adds or
 * removes later are seen on the next event, and with a null transport nothing is registered.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

public class ChatEventDispatcher {
	private Vector listeners;
	
	public ChatEventDispatcher(Vector listenerVector, JabberTransport transport) {
		this.listeners = listenerVector;	
		if (transport != null) {
			transport.addListener(new MessageHandler() {
				public void onLoggedIn() {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).onSignedIn('K', (byte)1);
				}
				public void onAlert(String text) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).showSignedOut('K', text);					
				}
				
				public void onRedirect(String host, String port) {
					
				}
				
				public void onRosterItem(SkypeAddress sender, String senderName,
						Vector groupsInfo, boolean respond) {
					// A missing or empty display name falls back to the user part before '@', e.g.
					// "alice@host" gives "alice", and such an entry starts unselected.
					String fromName = "";
					boolean isSelected = true;
					if (senderName == null || senderName.equals("")) {
						fromName = sender.getUser();
						int ix = fromName.indexOf("@");
						if (ix!=-1) fromName = fromName.substring(0, ix);
						isSelected = false;
					} else {
						fromName = senderName;								
					}
					// Only the first group of the item is used; an empty list leaves the tag
					// empty.
					String groupTag = "";
					if (groupsInfo.size() > 0)
						groupTag = (String)groupsInfo.elementAt(0);
					String key = Contact2.buildKey('K', sender.getAddress());
					// An entry already in the store is only flagged again: its name, group and
					// selection are kept, and groupTag stays whatever the item carried, possibly
					// empty.
					FlaggedContact entry = (FlaggedContact)EventHub.getInstance().getStore(key);
					if (entry == null) {
						entry = new FlaggedContact('K', sender.getAddress(), fromName, (byte)6, true, respond);
						if (!groupTag.equals("")) entry.setGroup(groupTag);
						else {
							// New entries with no group fall into the localized default group, so
							// the alert check and the queue below see a real tag.
							groupTag = Strings.instance.getString(145);
							entry.setGroup(groupTag);
						}																			
						entry.setSelected(isSelected);
					} else
						entry.setFlagged(true);
					
					// Addresses starting with '+' get status 10 whether the entry is new or
					// existing.
					if (sender.getAddress().charAt(0) == '+') //special case
						entry.setStatus((byte)10);
					
					// A group alert is raised only when the setting is on and the roster does not
					// yet have the group.
					if (Settings.showGroupAlerts && !IMLoader.getRoster().hasGroup(groupTag)) { 
						for (int i=0; i < listeners.size(); i++) 
							((ChatListener)listeners.elementAt(i)).showAlert(new ContactGroup(groupTag));					
					}
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).onContactAdded(entry);
					
					// The group is queued once. Repeated items from the same group add no
					// duplicate.
					if (!groupTag.equals("") && SkypeEventHandler.pendingGroups.indexOf(groupTag) < 0) 
						SkypeEventHandler.pendingGroups.addElement(groupTag);	
					
				}								
				public void onStatusChange(SkypeAddress address, int status, String note) {										
					// The lookup goes to the roster, not to the store used by onRosterItem.
					Contact2 contact = IMLoader.getRoster().findContact(Contact2.buildKey('K', address.getAddress()));
					// An unknown sender is reported as a new flagged contact, named from the part
					// before '@' and carrying the reported status; it is not added to the roster
					// here.
					if (contact == null) {
						FlaggedContact entry = new FlaggedContact('K', address.getAddress(), 
								address.getAddress().substring(0, address.getAddress().indexOf("@")), (byte)status, true, true);
						
						for (int i=0; i < listeners.size(); i++) 
							((ChatListener)listeners.elementAt(i)).onContactAdded(entry);
						return;	
					}
					byte oldStatus = contact.getStatus();
					// A null note counts as empty, so a repeat of the same status and note sends
					// no change event.
					String oldNote = contact.getNote() == null ? "" : contact.getNote(); 
					if (oldStatus == status && oldNote.equals(note))
						return; 
					
					// The status is narrowed to a byte when stored.
					contact.setStatus((byte)status);
					contact.setNote(note);
					
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).onContactStatusChanged(contact, oldStatus);
				}
				public void onServerCode(int status, String text) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).setPresenceMessage('K', (byte)status, text);					
				}
				
				public void onPresence(SkypeAddress address, String notes) {					
					
					String key = Contact2.buildKey('K', address.getAddress());
					Contact2 contact = IMLoader.getRoster().findContact(key);
					// An unknown sender is added to the roster with status 1 before the note goes
					// out, so listeners always get a roster contact.
					if (contact == null) {
						contact = new Contact2('K', address.getAddress(), 
								address.getAddress().substring(0, address.getAddress().indexOf("@")), 
								(byte)1, false);
						IMLoader.getRoster().addContact(contact);
					}
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).setContactNote(contact, notes);
					
				}
				public void onRetry() {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).forgetCollapsedGroups('K');					
				}
	
				public void onStart() {
					if (!IMLoader.launched) {
						IMLoader.launched = true;
					}
				}
				public void onReady() {
				}
				
				public void onUserMessage(String text, boolean showNotice) {
					
					for (int i=0; i < listeners.size(); i++)
						((ChatListener)listeners.elementAt(i)).showMessage(text, showNotice);
					
				}
				public void onRosterItemRemoved(SkypeAddress contact) {	
					String key = Contact2.buildKey('K', contact.getAddress());
					Contact2 contactObj = IMLoader.getRoster().findContact(key);
					// Removals for contacts not in the roster are ignored; known ones are passed
					// on as an update, not as a removal.
					if (contactObj == null) {
						return;
					}
					for (int i=0; i < listeners.size(); i++)
						((ChatListener)listeners.elementAt(i)).onContactUpdated(contactObj);
				}

				public void onClose() {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).setOffline('K');	
				}

				// The address is ignored; only the error text is shown, without a notice.
				public void onInvite(SkypeAddress address, String error) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).showMessage("Error occurred: "+error, false);
				}
				public void onNick(String groupSettings) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).removeGroup(groupSettings);
				}
				public void onTopic(String groupSettings) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).showIncomingCall(groupSettings);
				}
				public void onInfo(String groupSettings) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).addGroup(groupSettings);
				}
				public void onContactRemoved(String skypeAddressToRemove) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).removeContact(skypeAddressToRemove);
				}
				public void onError(String msg) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).showCallStatus(msg);
					
				}
				public void onWarning(String msg) {
					for (int i=0; i < listeners.size(); i++) 
						((ChatListener)listeners.elementAt(i)).onNotice(msg);					
				}
			});
		}
	}
}
