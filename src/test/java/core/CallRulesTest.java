/*
 * Exercises the call helpers directly, with no relay, after starting the licensed program once for
 * the class. Each test feeds fixed inputs to number validation, prefix lookups, country detection,
 * the recent-callback store or sorted loading.
 */
package core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.CallBackHistoryList;
import unnamed.CountryCodes;
import unnamed.LocationForm;
import unnamed.SettingsStore;
import unnamed.SortedRecordStore;

/**
 * The rules under the call jobs: the phone-number check, the country table's prefix searches, and
 * the recent callbacks (record 18: at most ten, the oldest dropped).
 */
public class CallRulesTest {

	@BeforeClass
	public static void start() throws Exception {
		Phone.startLicensed();
	}

	@Test
	public void phoneNumbersAreDigitsWithoutALeadingZero() {
		assertTrue(LocationForm.isValidPhone("4930123"));
		String[] wrong = {"", "030123", "30-123", "30 123", "3012a"};
		for (int i = 0; i < wrong.length; i++)
			assertFalse(wrong[i], LocationForm.isValidPhone(wrong[i]));
	}

	@Test
	public void prefixSearchesTakeTheLongestPrefixAndTheHighestRow() {
		// The longest prefix wins: +12645551234 matches +1264 rather than +1, and +15551234, with
		// no longer match, resolves to row 219. A number without a leading + gives -1.
		assertEquals("Germany", CountryCodes.names[CountryCodes.findCountryIndex("+4930123")]);
		assertEquals("+1264", CountryCodes.codes[CountryCodes.findCountryIndex("+12645551234")]);
		assertEquals(219, CountryCodes.findCountryIndex("+15551234"));
		assertEquals("Russia", CountryCodes.names[CountryCodes.findCountryIndex("+7495")]);
		assertEquals(-1, CountryCodes.findCountryIndex("4930123"));
		// findCountryIndexOf reads the code up to the space, so "+4 2071234" matches no country.
		assertEquals("United Kingdom", CountryCodes.names[CountryCodes.findCountryIndexOf("+44 2071234")]);
		assertEquals(-1, CountryCodes.findCountryIndexOf("+4 2071234"));

		ChoiceGroup country = new ChoiceGroup("", ChoiceGroup.POPUP);
		CountryCodes.fillCountries(country);
		TextField number = new TextField("", "", 20, TextField.PHONENUMBER);
		// A leading 00 is read like +: Germany is selected and only 301234 stays in the field,
		// while a number with no prefix is left as typed.
		CountryCodes.detectCountry("0049301234", country, number);
		assertEquals("Germany", CountryCodes.names[country.getSelectedIndex()]);
		assertEquals("301234", number.getString());
		CountryCodes.detectCountry("301234", country, number);
		assertEquals("301234", number.getString());
	}

	@Test
	public void recentCallbacksKeepTheLastTen() {
		CallBackHistoryList.getInstance(); // built before, as when its addEntry stores a callback
		CountryCodes.recentEnabled = true;
		// The first ten adds return false; the eleventh returns true and pushes out "+49;30100",
		// so 30101 becomes first. Stored ';' reads back as a space.
		for (int i = 0; i < 10; i++)
			assertFalse(SettingsStore.getInstance().addRecentContact("+49;3010" + i));
		assertTrue(SettingsStore.getInstance().addRecentContact("+44;2071"));
		String[] kept = SettingsStore.getRecentContacts();
		assertEquals(10, kept.length);
		assertEquals("+49 30101", kept[0]);
		assertEquals("+44 2071", kept[9]);
		// With recent callbacks off, one add leaves only that entry.
		CountryCodes.recentEnabled = false;
		SettingsStore.getInstance().addRecentContact("+1;555");
		assertArrayEquals(new String[] {"+1 555"}, SettingsStore.getRecentContacts());
	}

	/** The address book's names are sorted afresh for each new list. */
	@Test
	public void eachSortTakesItsOwnNames() {
		// Each store sorts only the array it was given, so the second yields just Cy:0.
		assertArrayEquals(new String[] {"Ann:1", "Bob:0"}, new SortedRecordStore(new String[] {"Bob:0", "Ann:1"}).loadSorted());
		assertArrayEquals(new String[] {"Cy:0"}, new SortedRecordStore(new String[] {"Cy:0"}).loadSorted());
	}
}
