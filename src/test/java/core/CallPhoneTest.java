package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.CallBackForm;
import unnamed.CallBackHistoryList;
import unnamed.CountryCodes;
import unnamed.Strings;
import unnamed.TextNoticeScreen;

/**
 * Call Phone without an address book: the callback form opens at once with the account's callback
 * number; Call rings the number through the relay (a phone number is unreachable there: in
 * progress, then missed) and remembers the callback number, which "Last CallBacks" offers later.
 */
public class CallPhoneTest {

	@Test
	public void callPhoneAndPickTheCallbackLater() throws Exception {
		Phone.startRelay();
		Phone.startLicensed();
		Phone.storeAccount("alice01", "secret1");
		Phone.storeCallback("+49", "30111222");
		Calls.signIn(4, "+4930123456");

		Phone.command(Strings.instance.getString(177));
		CallBackForm form = (CallBackForm) Phone.waitForScreen(CallBackForm.class);
		assertEquals("30111222", form.numberField.getString());
		assertEquals(CountryCodes.findCountryIndexOf("+49"), form.callbackCountryChoice.getSelectedIndex());
		Phone.choose(1, CountryCodes.findCountryIndexOf("+44"));
		Phone.enter(2, "7700900123");
		Phone.command(Strings.instance.getString(176));
		Phone.waitForScreen(TextNoticeScreen.class);
		Calls.waitForStatus("Call missed.");
		assertTrue(Phone.callScreen(), Phone.callScreen().startsWith("+447700900123|"));
		Phone.command("Cancel");
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());

		Phone.command(Strings.instance.getString(177));
		Phone.waitForScreen(CallBackForm.class);
		Phone.enter(4, "40999888");
		Phone.command("Last CallBacks");
		Phone.waitForScreen(CallBackHistoryList.class);
		Phone.select(0);
		Phone.waitForScreen(CallBackForm.class);
		assertEquals("30111222", form.numberField.getString());
		assertEquals(CountryCodes.findCountryIndexOf("+49"), form.callbackCountryChoice.getSelectedIndex());
	}
}
