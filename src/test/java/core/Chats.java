package core;

import java.util.Vector;

import unnamed.ChatScreen;

/** Helpers of the chat tests: the rows of a chat screen and waiting for a contact row. */
public class Chats {

	/** The rows of the chat screen as it wrapped them. */
	public static Vector lines(ChatScreen chat) throws Exception {
		java.lang.reflect.Field lines = ChatScreen.class.getDeclaredField("lines");
		lines.setAccessible(true);
		return (Vector) lines.get(chat);
	}

	/** Waits until the contact list's row LABEL shows the online icon; returns its index. */
	public static int waitOnline(final String label) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.icon(Phone.rows().indexOf(label)) == unnamed.ImageCache.getStatusImage('K', (byte) 1);
			}
		});
		return Phone.rows().indexOf(label);
	}

	/** Moves the contact list's selection down to the row LABEL. */
	public static void selectRow(String label) throws Exception {
		while (!Phone.rows().elementAt(IMLoader.getMainScreen().getSelectedIndex()).equals(label))
			Phone.key(-2);
	}

	/** Waits until the contact list's row I reads LABEL with the status icon STATUS. */
	public static void waitForRow(final int i, final String label, final int status) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.rows().size() > i && Phone.rows().elementAt(i).equals(label)
						&& Phone.icon(i) == unnamed.ImageCache.getStatusImage('K', (byte) status);
			}
		});
	}
}
