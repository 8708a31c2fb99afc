/*
 * Starts without a licence so the agreement shows first, declines it, and waits until the MIDlet's
 * instance is gone.
 */
package core;

import org.junit.Test;

import unnamed.ResourceStrings;

/** "No" on the licence agreement ends the MIDlet. */
public class EulaDeclineTest {

	@Test
	public void noEndsTheMidlet() throws Exception {
		Phone.start();
		Phone.waitForText(ResourceStrings.getString(206));
		Phone.command(ResourceStrings.getString(52));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return IMLoader.getInstance() == null;
			}
		});
	}
}
