package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import registration.RegistrationServer;
import unnamed.AccountForm;
import unnamed.ActivationForm;
import unnamed.LocationForm;
import unnamed.Registration;
import unnamed.ResourceStrings;
import unnamed.SettingsStore;

/**
 * Register with a well-formed key, the first time: Account Setup, its help, Create Location, then
 * the GET to both registration servers (three tries each), which the stand-in refuses. The refusal
 * of a submitted key is silent (RegistrationMain's onError): the "Loading" canvas falls through to
 * the contact list after 8 s. No licence flag is set, so the start's licence check comes back to
 * the activation form, whose Quit ends the MIDlet.
 */
public class RegisterKeyTest {

	private RegistrationServer reg1 = new RegistrationServer(80), reg2 = new RegistrationServer(443);

	@After
	public void stop() {
		reg1.stop();
		reg2.stop();
	}

	@Test
	public void aRefusedKeyLeavesTheActivationForm() throws Exception {
		reg1.start();
		reg2.start();
		Phone.toActivationForm();

		Phone.enter(3, " ABCDE12345fghij ");
		Phone.command(ResourceStrings.getString(33));
		Phone.waitForScreen(AccountForm.class);
		Phone.enter(0, "alice01");
		Phone.enter(1, "secret1");
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForText(ResourceStrings.getString(167));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(LocationForm.class);
		Phone.enter(2, "4930123456");
		Phone.command(ResourceStrings.getString(259));

		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return reg1.requests() == 3 && reg2.requests() == 3 && Registration.registrationFailed;
			}
		});
		String query = reg1.lastQuery();
		assertEquals(query, reg2.lastQuery());
		assertTrue(query, query.matches("instCode=[0-9]{1,16}&product=IM_SKYPE_MIDP&version=1&device=[^&]*"
				+ "&imei=[^&]+&cversion=1\\.0&licenceCode=abcde12345fghij"));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
		assertFalse(SettingsStore.getFlag());

		IMLoader.getDisplay().callSerially(new Runnable() {
			public void run() {
				IMLoader.getInstance().checkLicense();
			}
		});
		Phone.waitForAlert(ResourceStrings.getString(205).substring(0, 8));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(ActivationForm.class);
		Phone.command(ResourceStrings.getString(10));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return IMLoader.getInstance() == null;
			}
		});
	}
}
