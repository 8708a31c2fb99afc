/*
 * Declares the callbacks a chat front end implements: screen refresh, incoming messages and
 * statuses, contact list changes, lifecycle events, and user-facing notices and dialogs.
 */
package unnamed;

import java.util.Vector;

public interface ChatUi {
	public void refreshScreen();
	public void showNotice(String text, boolean noticeDateDisplayed);
	public void addMessage(ContactAddress contact, int status, String from, String text, String ts);
	public void updateContacts(ContactAddress contact, String newStatus, Vector featuredContact);
	public void setStatus(ContactAddress contact, String statusText);
	public void onReconnect();
	public void onStart();
	public void onStop();
	public void onResume();
	public void showError(String s);
	public void showContact(ContactAddress c);
	public void showInfo(String s);
	public void showWarning(String s);	
	public void showMessage(String s);
	public void showDialog(String message, String title);
	
	/**
	 * These contact list actions take a plain username string, while the methods above identify
	 * contacts by ContactAddress.
	 */
	public void removeContact(String username);
	public void renameContact(String username);
	public void blockContact(String username);
	public void addContact(String username, String group);
	public void updateContact(String username, String group);
}
