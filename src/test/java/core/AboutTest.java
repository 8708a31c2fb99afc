package core;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.Form;

import org.junit.Test;

import unnamed.Strings;

/** About shows the vendor from the MIDlet's properties; Goto WAP opens the WAP site; Back returns. */
public class AboutTest {

	@Test
	public void aboutShowsTheVendorAndOpensTheWapSite() throws Exception {
		Phone.startLicensed();
		final Vector urls = Phone.platformRequests();
		Phone.command(Strings.instance.getString(36));
		Phone.waitForScreen(Form.class);
		Phone.waitForText("\u00a9 " + IMLoader.getInstance().getProperty("MIDlet-Vendor"));
		Phone.command("Goto WAP");
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				// Waiting for exactly one request also fails if Goto WAP asks the platform twice.
				return urls.size() == 1;
			}
		});
		assertEquals("http://wap.imvendor.example", urls.elementAt(0));
		Phone.command(Strings.instance.getString(64));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
	}
}
