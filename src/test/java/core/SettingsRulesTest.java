/*
 * Checks the rules behind Settings' Save using one Settings instance created after a licensed
 * start. Each test sets form fields through Settings' static getters and runs SettingsSaveTask
 * directly on the test thread. It then reads the result from alerts, SettingsStore records and
 * Settings' static fields. The tests share the same store and instance, so values saved by one
 * test are still there for later ones.
 */
package core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.ChoiceGroup;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.ResourceStrings;
import unnamed.Settings;
import unnamed.SettingsSaveTask;
import unnamed.SettingsStore;

/**
 * The rules under Settings' Save: each form's checks refuse and store nothing; a good Save writes
 * each value to its record, and loadSettings (the start's read) brings them back; Voicemail's
 * "answer the call" needs SkypeOut on the Standard plan.
 */
public class SettingsRulesTest {

	/**
	 * Created once in start and shared by every test and by refused.
	 */
	static Settings settings;

	@BeforeClass
	public static void start() throws Exception {
		Phone.startLicensed();
		settings = Settings.getInstance(IMLoader.getMainScreen());
	}

	@Test
	public void eachFormsCheckRefusesAndStoresNothing() throws Exception {
		// History is set to 77 first and left in place through every refusal, so refused can check
		// that record 13 never took that value. Each later step fixes the field that was just
		// refused and breaks the next one.
		Settings.getHistoryField(settings).setString("77");
		// A call notification made only of spaces is refused.
		Settings.getCallNotificationField(settings).setString("  ");
		refused(ResourceStrings.getString(300));
		Settings.getCallNotificationField(settings).setString("Hi");
		Settings.getReconnectAttemptsField(settings).setString("");
		refused(ResourceStrings.getString(204));
		Settings.getReconnectAttemptsField(settings).setString("3");
		// Turning on choice 0 makes Save check the address field. The four values are empty,
		// missing the part before @, missing the part after @, and with a doubled @.
		Settings.getEmailChoice(settings).setSelectedIndex(0, true);
		String[] wrong = {"", "@example.org", "me@", "me@@example.org"};
		for (int i = 0; i < wrong.length; i++) {
			Settings.getEmailField().setString(wrong[i]);
			refused(ResourceStrings.getString(301));
		}
		Settings.getEmailChoice(settings).setSelectedIndex(0, false);
		Settings.getHistoryField(settings).setString("");
		// With email off, an empty history is refused with a notice that contains these words.
		refused("amount of messages");
	}

	@Test
	public void saveStoresEachValueAndTheStartReadsThemBack() throws Exception {
		Settings.getInstance(IMLoader.getMainScreen());
		Settings.getClickActionChoice(settings).setSelectedIndex(1, true);
		Settings.getAutoSignInChoice(settings).setSelectedIndex(0, false);
		Settings.getHideOfflineChoice(settings).setSelectedIndex(0, true);
		Settings.getSortChoice(settings).setSelectedIndex(1, true);
		Settings.getGroupsChoice(settings).setSelectedIndex(0, false);
		Settings.getSoundChoice(settings).setSelectedIndex(2, true);
		Settings.getModeChoice(settings).setSelectedIndex(2, true);
		Settings.getUnansweredCallChoice(settings).setSelectedIndex(1, true);
		Settings.getEmailChoice(settings).setSelectedIndex(0, true);
		Settings.getEmailField().setString("me @example.org");
		Settings.getReconnectAttemptsField(settings).setString("5");
		Settings.getCallNotificationField(settings).setString("Hi");
		// 999 is stored as 300, so record 13 holds 300 and Settings.historyLimit later reads back
		// 300.
		Settings.getHistoryField(settings).setString("999");
		new SettingsSaveTask(settings).run();
		Phone.waitForAlert(ResourceStrings.getString(30));

		// records[i] pairs with values[i]. For example, record 35 gets 5 from the reconnect field
		// and record 13 gets the clamped 300.
		int[] records = {8, 15, 5, 6, 7, 10, 12, 32, 28, 35, 13};
		int[] values = {1, 0, 1, 1, 0, 2, 2, 1, 1, 5, 300};
		for (int i = 0; i < records.length; i++)
			assertEquals("record " + records[i], values[i], SettingsStore.getIntRecord(records[i]));
		assertEquals("me@example.org", SettingsStore.getStringRecord(29));
		assertEquals("Hi", SettingsStore.getStringRecord(33));

		// These static fields are overwritten with other values before getInstance reads the store
		// again. The asserts that follow therefore show the values came back from the records and
		// were not left over in memory.
		Settings.autoSignIn = true;
		Settings.historyLimit = 0;
		Settings.modeIndex = 0;
		Settings.getInstance(IMLoader.getMainScreen());
		assertFalse(Settings.autoSignIn);
		assertTrue(Settings.hideOffline);
		assertFalse(Settings.showGroups);
		assertEquals(300, Settings.historyLimit);
		assertEquals(1, Settings.sortMode);
		assertEquals(2, Settings.modeIndex);
		assertEquals(5, Settings.reconnectAttempts);
		assertEquals("Hi", Settings.callNotification);
		// The form field is refilled from the store too, and it shows the clamped value.
		assertEquals("300", Settings.getHistoryField(settings).getString());
		assertEquals(1, Settings.getSortChoice(settings).getSelectedIndex());
	}

	@Test
	public void answeringCallsNeedsSkypeOutOnTheStandardPlan() throws Exception {
		Settings.getInstance(IMLoader.getMainScreen());
		// The email form has to be on screen first, and the check waits until it is current.
		IMLoader.show(Settings.getEmailForm(settings));
		Phone.waitFor(new Phone.Check() {
			public boolean ok() {
				return Phone.current() == Settings.getEmailForm(settings);
			}
		});
		ChoiceGroup unansweredCall = Settings.getUnansweredCallChoice(settings);
		unansweredCall.setSelectedIndex(0, true);
		new SettingsSaveTask(settings).run();
		Phone.waitForText(ResourceStrings.getString(99));
		// Save shows text 99 and puts the choice back to index 1.
		assertEquals(1, unansweredCall.getSelectedIndex());
	}

	/** Save shows the notice with these words and returns before anything is stored (history 77). */
	private static void refused(String words) throws Exception {
		// Running the task directly means the alert appears on this thread's call path before the
		// wait starts.
		new SettingsSaveTask(settings).run();
		Phone.waitForAlert(words);
		assertTrue(SettingsStore.getIntRecord(13) != 77);
		// Settings is shown again because the alert has taken the screen, and the next change and
		// Save expect the Settings form.
		IMLoader.show(settings);
		Phone.waitForScreen(Settings.class);
	}
}
