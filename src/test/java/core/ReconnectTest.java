package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import relay.RelayServer;
import unnamed.ResourceStrings;
import unnamed.ScrollTextCanvas;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Strings;

/**
 * The relay closes the connection: 2 s later the program connects again and signs in. When the
 * relay is gone, that connect makes "Reconnection attempts" + 1 tries 3 s apart, then the program
 * shows that it is offline.
 */
public class ReconnectTest {

	@Test
	public void aLostConnectionIsTriedAgainThenShownOffline() throws Exception {
		final RelayServer relay = Phone.startRelay();
		Phone.startLicensed();
		SettingsStore.setIntRecord(1, 35);
		Settings.getInstance(IMLoader.getMainScreen());
		Phone.storeAccount("alice01", "secret1");
		Phone.command(Strings.instance.getString(29));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return relay.isOnline("alice01") && Phone.rows().size() == 5;
			}
		});

		relay.disconnect("alice01");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !relay.isOnline("alice01");
			}
		});
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return relay.isOnline("alice01") && IMLoader.getClient().isConnected('K');
			}
		});

		long start = System.currentTimeMillis();
		relay.stop();
		ScrollTextCanvas notice = (ScrollTextCanvas) Phone.waitForScreen(ScrollTextCanvas.class);
		long took = System.currentTimeMillis() - start;
		assertTrue("offline after " + took + " ms", took > 6500 && took < 10000); // 2 s + 2 tries of 3 s
		assertEquals(ResourceStrings.getString(257).replace(" ", ""), notice.getText().replace(" ", ""));
		assertFalse(IMLoader.getClient().isConnected('K'));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertTrue(Phone.labels().contains(Strings.instance.getString(29)));
	}
}
