package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Hashtable;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import unnamed.AccountForm;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Strings;

/**
 * Account Setup from Settings: wrong values give their notices, the password shows and hides, Help
 * opens its pages, Back asks whether to save (No leaves it unsaved), and the first save stores the
 * account and leads to the Locations help.
 */
public class AccountSetupTest {

	@Test
	public void accountSetupChecksStoresAndLeadsToLocations() throws Exception {
		Phone.startLicensed();
		Phone.command(Strings.instance.getString(35));
		Phone.waitForScreen(Settings.class);
		Phone.select(0);
		Form form = (Form) Phone.waitForScreen(AccountForm.class);

		Phone.enter(0, "alice");
		Phone.enter(1, "secret1");
		notice(180);
		Phone.enter(0, "alice01");
		Phone.enter(1, "sec");
		notice(181);

		passwordShown(form, 314, TextField.ANY);
		passwordShown(form, 315, TextField.PASSWORD);

		Phone.command(ResourceStrings.getString(128));
		Phone.waitForText(ResourceStrings.getString(161));
		Phone.command(ResourceStrings.getString(197));
		Phone.waitForText(ResourceStrings.getString(162));
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForText(ResourceStrings.getString(161));
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(AccountForm.class);

		Phone.enter(1, "secret1");
		Phone.command(ResourceStrings.getString(32));
		Phone.waitForText(ResourceStrings.getString(313));
		Phone.command(ResourceStrings.getString(52));
		Phone.waitForScreen(Settings.class);
		assertFalse(SettingsStore.getInstance().hasCredentials('K'));

		Phone.select(0);
		form = (Form) Phone.waitForScreen(AccountForm.class);
		Phone.enter(0, "alice01");
		Phone.enter(1, "secret1");
		((ChoiceGroup) form.get(2)).setSelectedIndex(2, true);
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForText(ResourceStrings.getString(165));
		Hashtable account = SettingsStore.getInstance().loadSettings('K');
		assertEquals("alice01", account.get("login"));
		assertEquals("secret1", account.get("password"));
		assertEquals("2", account.get("acctype"));
	}

	/** The command RS N turns the password field to CONSTRAINTS, keeping the typed password. */
	private static void passwordShown(final Form form, int n, final int constraints) throws Exception {
		Phone.command(ResourceStrings.getString(n));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				TextField field = (TextField) form.get(1);
				return field.getConstraints() == constraints && field.getString().equals("sec");
			}
		});
	}

	/** Save shows the notice RS N; its OK returns to the form. */
	private static void notice(int n) throws Exception {
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForAlert(ResourceStrings.getString(n));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(AccountForm.class);
	}
}
