package core;

/** Helpers of the call tests: waiting for a contact row and for a status on the call screen. */
public class Calls {

	/** Signs in the stored account and waits until the list's row I reads LABEL. */
	public static void signIn(final int i, final String label) throws Exception {
		Phone.command(unnamed.Strings.instance.getString(29));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return IMLoader.getClient().isConnected('K') && Phone.rows().size() > i
						&& Phone.rows().elementAt(i).equals(label);
			}
		});
	}

	/** Waits until the call screen shows the status text. */
	public static void waitForStatus(final String status) throws Exception {
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.callScreen().indexOf(status) >= 0;
			}
		});
	}

	/** The title bar of the contact list (ImageList draws its own). */
	public static String title() throws Exception {
		java.lang.reflect.Field f = unnamed.ImageList.class.getDeclaredField("title");
		f.setAccessible(true);
		return (String) f.get(IMLoader.getMainScreen());
	}

	/** The rows of a List. */
	public static java.util.Vector rows(javax.microedition.lcdui.List list) {
		java.util.Vector rows = new java.util.Vector();
		for (int i = 0; i < list.size(); i++)
			rows.addElement(list.getString(i));
		return rows;
	}
}
