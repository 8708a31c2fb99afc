package core;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.lcdui.List;

import org.junit.Test;

import unnamed.SkypePlanList;
import unnamed.Strings;

/**
 * Help & Support: the first entry opens the support page, the others show the description, the
 * plan and SkypeOut, each with Back to the list; Back on the list returns to the contact list.
 */
public class HelpTest {

	@Test
	public void helpOpensTheSupportPageAndEachTopic() throws Exception {
		Phone.startLicensed();
		final Vector urls = Phone.platformRequests();
		Phone.command(Strings.instance.getString(37));
		final List help = (List) Phone.waitForScreen(SkypePlanList.class);
		select(help, 0);
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return urls.size() == 1;
			}
		});
		assertEquals(Strings.supportUrl, urls.elementAt(0));

		String[] topics = {Strings.instance.getString(93), "Standard, Unlimited for USA & Canada", "Skype credit"};
		// the same topics on a MIDP 1.0 phone (platform level 1)
		for (int level = 2; level >= 1; level--) {
			IMLoader.getInstance().platformLevel = level;
			for (int i = 1; i <= 3; i++) {
				select(help, i);
				Phone.waitForText(topics[i - 1]);
				Phone.command(Strings.instance.getString(64));
				Phone.waitForScreen(SkypePlanList.class);
			}
		}
		Phone.command(Strings.instance.getString(64));
		Phone.waitForScreen(IMLoader.getMainScreen().getClass());
	}

	private static void select(List list, int index) throws Exception {
		list.setSelectedIndex(index, true);
		Phone.key(-5);
	}
}
