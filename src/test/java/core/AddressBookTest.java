package core;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.CallBackForm;
import unnamed.CountryCodes;
import unnamed.Strings;
import unnamed.TextForm;

/**
 * Call Phone with the address book: the program asks whether to pick from it; the address book
 * lists its contacts, then the chosen one's numbers, and the chosen number goes into the callback
 * form as its country and the rest.
 */
public class AddressBookTest {

	@Test
	public void pickedNumberGoesIntoTheCallForm() throws Exception {
		System.setProperty("microedition.pim.version", "1.0");
		System.setProperty("pim.contacts.file", "stubs/pim-contacts.txt");
		Phone.startRelay();
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		Calls.signIn(4, "+4930123456");

		Phone.command(Strings.instance.getString(177));
		Phone.waitForScreen(TextForm.class);
		Phone.command(TextForm.okCommand.getLabel());
		Phone.waitForScreen(List.class);
		assertEquals("Address Book", Phone.current().getTitle());
		assertEquals(Arrays.asList("Alice Example", "Bob Example"), Calls.rows((List) Phone.current()));
		Phone.select(1);
		Phone.waitForText("Telephones");
		assertEquals(Arrays.asList("+442071234567", "+447700900123"), Calls.rows((List) Phone.current()));
		Phone.select(1);
		CallBackForm form = (CallBackForm) Phone.waitForScreen(CallBackForm.class);
		assertEquals(CountryCodes.findCountryIndexOf("+44"), form.targetChoice.getSelectedIndex());
		assertEquals("7700900123", form.targetField.getString());
	}
}
