package core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import org.junit.Test;

import unnamed.ActivationForm;
import unnamed.ChatClient;
import unnamed.ConnectionBase;
import unnamed.ProtocolHandler;
import unnamed.ResourceStrings;
import unnamed.SettingsStore;

/**
 * The licence and update notices inside the relay's stream, read by the program's own reader
 * (ProtocolHandler over a connection that yields the stanza): a sar error with no-such-license
 * clears the licence and shows error 2, whose OK returns to the activation form; license-expired
 * (error 4) shows the trial-expired form, whose Register returns to that form without Try; a sar
 * info with an update offer shows the update form, whose Update asks the platform for the offered
 * page and ends the MIDlet.
 */
public class LicenceNoticeTest {

	/** Runs the program's stream reader over these bytes, as if the relay had sent them. */
	static void receive(final String xml) {
		new ProtocolHandler(new ConnectionBase() {
			public void setPort(int port) {
			}

			public DataInputStream getInputStream() {
				return new DataInputStream(new ByteArrayInputStream(xml.getBytes()));
			}

			public DataOutputStream getOutputStream() {
				return null;
			}

			public void reset() {
			}

			public void closeAsync() {
			}
		}, ChatClient.getInstance()).start();
	}

	@Test
	public void sarNoticesReachTheUser() throws Exception {
		Phone.start();
		// decision 6: the record state of a server-granted trial; then the start's licence check,
		// which shows the contact list and sets up registration, whose trial request then fails
		// before it leaves (the blank checksum salt, decision 14)
		SettingsStore.getInstance().setAccount("", true);
		SettingsStore.setIntRecord(1, 9);
		try {
			IMLoader.getInstance().checkLicense();
			fail("the trial request was built");
		} catch (ArrayIndexOutOfBoundsException expected) {
		}
		Phone.waitForAlert(ResourceStrings.getString(209).substring(0, 5));

		receive("<sar:error xmlns:sar='urn:sar'><no-such-license>Error Code: 2\r</no-such-license></sar:error>");
		Phone.waitForAlert(ResourceStrings.getString(338).substring(0, 30));
		assertFalse(SettingsStore.getFlag());
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(ActivationForm.class);

		receive("<sar:error xmlns:sar='urn:sar'><license-expired>Error Code: 4\r</license-expired></sar:error>");
		Phone.waitForText(ResourceStrings.getString(341));
		Phone.command(ResourceStrings.getString(33));
		Phone.waitForScreen(ActivationForm.class);
		assertFalse(Phone.labels().contains(ResourceStrings.getString(56)));

		receive("<sar:info xmlns:sar='urn:sar'>UPD level: 0\rUPD version: 2.1\rUPD url: http://update.example/im.jad\r"
				+ "UPD note: Faster sign-in\r</sar:info>");
		Phone.waitForText("Faster sign-in");
		Phone.waitForText(ResourceStrings.getString(169));
		final Vector urls = Phone.platformRequests();
		Phone.command(ResourceStrings.getString(170));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return urls.contains("http://update.example/im.jad") && IMLoader.getInstance() == null;
			}
		});
	}
}
