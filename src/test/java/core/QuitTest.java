package core;

import org.junit.Test;
import org.microemu.MIDletBridge;

import unnamed.Strings;

/** Quit on the contact list ends the MIDlet: the emulator no longer runs it. */
public class QuitTest {

	@Test
	public void quitEndsTheMidlet() throws Exception {
		Phone.startLicensed();
		Phone.command(Strings.instance.getString(11));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return IMLoader.getInstance() == null;
			}
		});
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return !(MIDletBridge.getCurrentMIDlet() instanceof IMLoader);
			}
		});
	}
}
