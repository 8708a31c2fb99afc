package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.Vector;

import org.junit.Test;

import unnamed.ActivationForm;
import unnamed.ResourceStrings;
import unnamed.ScrollTextCanvas;
import unnamed.SettingsStore;

/**
 * First start: the constructor builds every part, the EULA shows, Read All asks the platform to open
 * the agreement's page, and Yes stores the acceptance (record 9, which startApp reads to skip the
 * EULA on a later start) and leads to activation.
 */
public class StartTest {

	@Test
	public void eulaYesLeadsToTheActivationForm() throws Exception {
		Phone.start();
		assertNotNull(IMLoader.getSession());
		assertNotNull(IMLoader.getClient());
		assertNotNull(IMLoader.getRoster());
		assertNotNull(IMLoader.getMainScreen());
		assertNotNull(IMLoader.getController());

		Phone.waitForText(ResourceStrings.getString(206));
		final Vector urls = Phone.platformRequests();
		Phone.command(ResourceStrings.getString(208));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return urls.contains("http://www.vendor-site.example/en/eula/messenger/index.html");
			}
		});
		assertEquals(0, SettingsStore.getIntRecord(9));
		Phone.command(ResourceStrings.getString(9));
		Phone.waitForScreen(ScrollTextCanvas.class);
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(ActivationForm.class);
		assertEquals(1, SettingsStore.getIntRecord(9));
	}
}
