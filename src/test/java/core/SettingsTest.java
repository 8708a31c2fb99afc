package core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import relay.RelayServer;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Strings;

/**
 * Settings while signed in: Appearance's Save applies at once (groups off and alphabetical order,
 * then status order with online contacts only), History's Save clamps the size, and each Save says
 * "Settings saved."; Back leaves a form without saving; a call status change asks to reconnect.
 */
public class SettingsTest {

	@Test
	public void saveAppliesAppearanceAndHistoryAtOnce() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Peer.signIn("bobby02", "secret2", "away");
		Phone.signIn("alice01", "secret1");
		rowsAre("Friends", "Bobby", "Carol", "Phones", "+4930123456");

		Settings settings = open(2);
		Settings.getGroupsChoice(settings).setSelectedIndex(0, false);
		Settings.getSortChoice(settings).setSelectedIndex(1, true);
		save();
		rowsAre("+4930123456", "Bobby", "Carol");

		open(2);
		Settings.getSortChoice(settings).setSelectedIndex(0, true);
		Settings.getHideOfflineChoice(settings).setSelectedIndex(0, true);
		save();
		rowsAre("Bobby", "+4930123456");

		open(6);
		Settings.getHistoryField(settings).setString("999");
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(Settings.class);
		assertEquals(0, Settings.historyLimit);
		open(6);
		assertEquals("0", Settings.getHistoryField(settings).getString());
		Settings.getHistoryField(settings).setString("999");
		save();
		assertEquals(300, Settings.historyLimit);

		open(1);
		Settings.getLoggingChoice(settings).setSelectedIndex(0, false);
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForText(ResourceStrings.getString(302));
		Phone.command(ResourceStrings.getString(9));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return relay.isOnline("alice01") && IMLoader.getClient().isConnected('K');
			}
		});
		assertEquals(0, SettingsStore.getIntRecord(26));
	}

	/** Opens Settings from the contact list and then its entry ROW. */
	private static Settings open(int row) throws Exception {
		IMLoader.show(IMLoader.getMainScreen());
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		Phone.command(Strings.instance.getString(35));
		Settings settings = (Settings) Phone.waitForScreen(Settings.class);
		Phone.select(row);
		Phone.waitForScreen(javax.microedition.lcdui.Form.class);
		return settings;
	}

	private static void save() throws Exception {
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForAlert(ResourceStrings.getString(30));
	}

	private static void rowsAre(String... rows) throws Exception {
		final Vector expected = new Vector(Arrays.asList(rows));
		try {
			Phone.waitFor(new Phone.Check() {
				public boolean ok() {
					return Phone.rows().equals(expected);
				}
			});
		} finally {
			assertEquals(expected, Phone.rows());
		}
	}
}
