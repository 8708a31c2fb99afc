package core;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import unnamed.ActivationForm;
import unnamed.ResourceStrings;
import unnamed.ScrollTextCanvas;

/** First start: the constructor builds every part, the EULA shows, and Yes leads to activation. */
public class StartTest {

	@Test
	public void eulaYesLeadsToTheActivationForm() throws Exception {
		Phone.start();
		assertNotNull(IMLoader.getSession());
		assertNotNull(IMLoader.getClient());
		assertNotNull(IMLoader.getRoster());
		assertNotNull(IMLoader.getMainScreen());
		assertNotNull(IMLoader.getController());

		Phone.waitForText(ResourceStrings.getString(206));
		Phone.command(ResourceStrings.getString(9));
		Phone.waitForScreen(ScrollTextCanvas.class);
		Phone.command(ResourceStrings.getString(214));
		Phone.waitForScreen(ActivationForm.class);
	}
}
