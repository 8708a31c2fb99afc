package core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import unnamed.AccountForm;
import unnamed.CallBackForm;
import unnamed.PhoneNumberList;
import unnamed.LocationForm;
import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SettingsStore;
import unnamed.Strings;

/**
 * Locations, reached as the code leads there: Account Setup's first save while signed in, its help,
 * Create Location (twice: the first location stays on the form), then the list. Create, Activate
 * (the active location becomes the callback number), Edit that moves another row past the active
 * one or not, Remove (not the active one), Help and Back.
 */
public class LocationsTest {

	@Test
	public void locationsListKeepsTheActiveOne() throws Exception {
		Phone.startRelay();
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		// as Account Setup's save stores it before any location exists
		Phone.storeCallback("", "");
		Calls.signIn(4, "+4930123456");
		Phone.command(Strings.instance.getString(35));
		Phone.waitForScreen(Settings.class);
		Phone.select(0);
		Phone.waitForScreen(AccountForm.class);
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForText(ResourceStrings.getString(167));
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(LocationForm.class);
		create(null, "30111222");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() throws Exception {
				return Phone.record(22) == 1;
			}
		});
		refused(156); // signed in, the form stays under the "please wait" alert
		create("Office", "40222333");
		PhoneNumberList list = (PhoneNumberList) Phone.waitForScreen(PhoneNumberList.class);
		String active = ResourceStrings.getString(262), home = ResourceStrings.getString(261);
		assertEquals(Arrays.asList(new String[] {ResourceStrings.getString(259), ResourceStrings.getString(266),
				ResourceStrings.getString(267), ResourceStrings.getString(268), ResourceStrings.getString(14),
				ResourceStrings.getString(128)}), Phone.labels());
		Phone.command(ResourceStrings.getString(259));
		Phone.waitForScreen(LocationForm.class);
		create("Work", "0503");
		refused(174);
		create("Work", "503");
		refused(191);
		create("Work", "50333444");
		Phone.waitForScreen(PhoneNumberList.class);
		assertEquals(Arrays.asList(new String[] {home + active, "Office", "Work"}), Calls.rows(list));

		highlight(list, 2);
		Phone.command(ResourceStrings.getString(266));
		Phone.settle();
		Phone.waitForScreen(PhoneNumberList.class);
		// the callback form reads the saved number back
		assertEquals("50333444", CallBackForm.getInstance().numberField.getString());
		edit(list, 0, "Paris");
		assertEquals(Arrays.asList(new String[] {"Office", "Paris", "Work" + active}), Calls.rows(list));
		assertEquals(2, list.activeIndex);
		edit(list, 0, "Zoo");
		assertEquals(Arrays.asList(new String[] {"Paris", "Work" + active, "Zoo"}), Calls.rows(list));
		assertEquals(1, list.activeIndex);
		assertEquals(1, Phone.record(21));

		highlight(list, 1);
		Phone.command(ResourceStrings.getString(268));
		Phone.waitForAlert(ResourceStrings.getString(269));
		Phone.waitForScreen(PhoneNumberList.class);
		highlight(list, 0);
		Phone.command(ResourceStrings.getString(268));
		Phone.settle();
		assertEquals(0, Phone.record(21));
		assertEquals(2, SettingsStore.getFavorites().size());
		assertEquals(Arrays.asList(new String[] {"Work" + active, "Zoo"}), Calls.rows(list));
		assertEquals("50333444", list.getSelectedPhone());

		Phone.command(ResourceStrings.getString(128));
		Phone.waitForText(ResourceStrings.getString(128));
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(PhoneNumberList.class);
		Phone.command(ResourceStrings.getString(14));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());

		// a store from before both code renumberings gets both at its next start: 76 -> 77
		SettingsStore.setIntRecord(0, 27);
		SettingsStore.setIntRecord(0, 36);
		java.lang.reflect.Field single = PhoneNumberList.class.getDeclaredField("instance");
		single.setAccessible(true);
		single.set(null, null);
		assertEquals("77", PhoneNumberList.getInstance().getCountryCode(0));
	}

	/** Waits for the alert with RS N, dismisses it and waits for the location form again. */
	static void refused(int n) throws Exception {
		Phone.waitForAlert(ResourceStrings.getString(n).substring(0, 10));
		Phone.command((String) Phone.labels().elementAt(0));
		Phone.waitForScreen(LocationForm.class);
	}

	/** Fills the current Create Location form (a null name keeps the field's) and presses Create. */
	static void create(String name, String phone) throws Exception {
		if (name != null)
			Phone.enter(0, name);
		Phone.choose(1, 76);
		Phone.enter(2, phone);
		Phone.command(ResourceStrings.getString(259));
	}

	/** Renames the location at ROW through Edit and Save. */
	static void edit(PhoneNumberList list, int row, String name) throws Exception {
		highlight(list, row);
		Phone.command(ResourceStrings.getString(267));
		Phone.waitForText("Edit Location");
		Phone.enter(0, name);
		Phone.command(ResourceStrings.getString(24));
		Phone.waitForScreen(PhoneNumberList.class);
	}

	/** Moves the list's cursor to ROW without selecting it. */
	static void highlight(final PhoneNumberList list, final int row) throws Exception {
		Phone.access().getDisplay().callSerially(new Runnable() {
			public void run() {
				list.setSelectedIndex(row, true);
			}
		});
		Phone.settle();
	}
}
