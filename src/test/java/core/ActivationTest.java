package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Vector;

import org.junit.After;
import org.junit.Test;

import registration.RegistrationServer;
import unnamed.AccountForm;
import unnamed.ActivationForm;
import unnamed.LocationForm;
import unnamed.ResourceStrings;
import unnamed.SettingsStore;

/**
 * The activation form without a licence: a blank key gives the error alert and the form again, a
 * key that is not 15 letters or digits gives the notice whose OK returns to the form, Buy Online
 * asks the platform for the shop page, and Try takes the first-time path (Account Setup, its help,
 * Create Location). Its trial request fails before it leaves (the blank checksum salt, decision 14):
 * the registration servers get nothing and no licence is set.
 */
public class ActivationTest {

	private RegistrationServer reg1 = new RegistrationServer(80), reg2 = new RegistrationServer(443);

	@After
	public void stop() {
		reg1.stop();
		reg2.stop();
	}

	@Test
	public void theFormChecksTheKeyAndTryFailsBeforeItsRequest() throws Exception {
		reg1.start();
		reg2.start();
		Phone.toActivationForm();

		Phone.enter(3, "  ");
		Phone.command(ResourceStrings.getString(33));
		Phone.waitForAlert(ResourceStrings.getString(349).substring(0, 8));
		Phone.waitForScreen(ActivationForm.class);

		Phone.enter(3, "abcde-12345fghi");
		Phone.command(ResourceStrings.getString(33));
		Phone.waitForText(ResourceStrings.getString(35));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(ActivationForm.class);

		final Vector urls = Phone.platformRequests();
		Phone.command(ResourceStrings.getString(287));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return urls.contains("http://wap.vendor.example");
			}
		});

		Phone.command(ResourceStrings.getString(56));
		Phone.waitForScreen(AccountForm.class);
		Phone.enter(0, "alice01");
		Phone.enter(1, "secret1");
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForText(ResourceStrings.getString(167));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(LocationForm.class);
		Phone.enter(2, "4930123456");
		Phone.command(ResourceStrings.getString(259));
		Phone.waitForAlert(ResourceStrings.getString(209).substring(0, 5));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertEquals(0, reg1.requests() + reg2.requests());
		assertFalse(SettingsStore.getFlag());
	}
}
