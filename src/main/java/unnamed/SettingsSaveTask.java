/*
 * Runs a settings Save on its own thread: it validates the form entries, copies every widget into
 * the Settings statics, persists them and then reacts to the changes. A validation failure shows
 * an alert and stops before the related values are stored. After that, values are written one by
 * one, some through SettingsStore records as they are read and the rest together through
 * Settings.saveSettings near the end. A changed flag gathers whether the contact list must be
 * redrawn, and the pendingSave flag decides whether a reconnect prompt replaces the final success
 * alert.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingsSaveTask
        extends Thread {
    private final Settings settings;

    public SettingsSaveTask(final Settings settings) {
        this.settings = settings;
    }

    @Override
    public final void run() {
        // Checks run in order: call notification, reconnection attempts, e-mail, then
        // unanswered-call restriction. Each failure shows an alert on the related form and returns
        // before anything is stored.
        Settings.callNotification = Settings.getCallNotificationField(this.settings).getString().trim();
        // Trimmed first, so text made only of spaces counts as empty; the static holds the trimmed
        // value even when this check fails.
        if (Settings.callNotification.equals("")) {
            IMLoader.showAlert("", ResourceStrings.getString(300), null, AlertType.ERROR, 3000, Settings.getAccountForm(this.settings));
            return;
        }
        if (Settings.getReconnectAttemptsField(this.settings).getString().trim().equals("")) {
            IMLoader.showAlert("", ResourceStrings.getString(204), null, AlertType.ERROR, 3000, Settings.getAccountForm(this.settings));
            return;
        }
        try {
            // Parsed here only to validate; the value is parsed again and stored near the end.
            Integer.parseInt(Settings.getReconnectAttemptsField(this.settings).getString().trim());
        } catch (NumberFormatException e) {
            IMLoader.showAlert("", ResourceStrings.getString(204), null, AlertType.ERROR, 3000, Settings.getAccountForm(this.settings));
            return;
        }
        boolean[] flags = new boolean[1];
        boolean emailSelected = Settings.getEmailChoice(this.settings).getSelectedFlags(flags) > 0;
        String email = IMLoader.replaceAll(IMLoader.replaceAll(Settings.getEmail(), "\n", "").trim(), " ", "");
        // Checked only when the box is ticked: exactly one '@', neither first nor last. "a@b"
        // passes, while "@b", "a@", "a@b@c" and "" fail.
        if (emailSelected && (email.equals("") || email.indexOf("@") == -1 || email.indexOf("@") == 0 || email.indexOf("@") == email.length() - 1 || Settings.countChar(this.settings, email, '@') > 1)) {
            IMLoader.showAlert("", ResourceStrings.getString(301), null, AlertType.ERROR, 3000, Settings.getEmailForm(this.settings));
            return;
        }
        boolean restricted = ContactListScreen.currentStatus.equals(ContactListScreen.restrictedStatus) && SettingsStore.getInstance().getAccountType() == 0;
        int selectedIndex;
        // The first option is undone here only while the e-mail form is on screen; a Save from
        // another form keeps index 0 and stores it.
        if ((selectedIndex = Settings.getUnansweredCallChoice(this.settings).getSelectedIndex()) == 0 && restricted && Display.getDisplay(IMLoader.getInstance()).getCurrent() == Settings.getEmailForm(this.settings)) {
            Settings.getUnansweredCallChoice(this.settings).setSelectedIndex(1, true);
            ContactListScreen.showLinkDialog("", ResourceStrings.getString(99), "http://wap.vendor.example/java/skypeout.php", this.settings);
            return;
        }
        // Written before the history check, so a bad history entry still leaves this choice
        // stored.
        if (selectedIndex != Settings.unansweredCallAction) {
            SettingsStore.setIntRecord(Settings.unansweredCallAction = selectedIndex, 32);
        }
        // changed records whether the contact list must be redrawn; the comparison is made before
        // the statics are overwritten below.
        boolean changed = Settings.hideOffline != Settings.getHideOfflineChoice(this.settings).isSelected(0);
        if (!changed) {
            changed = Settings.alertEnabled != Settings.getAlertChoice(this.settings).isSelected(0);
        }
        int limit;
        try {
            // Unparsable text, including an empty field, shows the history prompt as a modal alert
            // (timeout -2 is Alert.FOREVER) and stops; writes made earlier in this method stay
            // stored.
            limit = Integer.parseInt(Settings.getHistoryField(this.settings).getString());
        } catch (Exception e) {
            IMLoader.showAlert(ResourceStrings.getString(116), "Please enter the amount of messages you may to keep in history.", null, null, -2, Settings.getHistoryForm(this.settings));
            return;
        }
        // Clamped to 0..300, so 450 becomes 300 and -7 becomes 0.
        if (limit < 0) {
            limit = 0;
        }
        if (limit > 300) {
            limit = 300;
        }
        Settings.historyLimit = limit;
        Settings.hideOffline = Settings.getHideOfflineChoice(this.settings).isSelected(0);
        Settings.alertEnabled = Settings.getAlertChoice(this.settings).isSelected(0);
        // Alert state goes to record 25 here; saveSettings does not write it.
        SettingsStore.setIntRecord(Settings.alertEnabled ? 1 : 0, 25);
        boolean[] freshFlags = new boolean[1];
        // autoSignIn, sslEnabled, soundMode and vibrateEnabled are persisted later by
        // saveSettings.
        Settings.autoSignIn = Settings.getAutoSignInChoice(this.settings).getSelectedFlags(freshFlags) > 0;
        freshFlags = new boolean[1];
        Settings.sslEnabled = Settings.getSslChoice(this.settings).getSelectedFlags(freshFlags) > 0;
        Settings.soundMode = Settings.getSoundChoice(this.settings).getSelectedIndex();
        // Compared before sortMode is updated; the contact list is re-sorted only while
        // connected.
        if (Settings.getSortChoice(this.settings).getSelectedIndex() != Settings.sortMode && IMLoader.getClient().isConnected('K')) {
            Settings.sortContactList(this.settings);
            changed = true;
        }
        Settings.sortMode = Settings.getSortChoice(this.settings).getSelectedIndex();
        freshFlags = new boolean[1];
        Settings.vibrateEnabled = Settings.getVibrateChoice(this.settings).getSelectedFlags(freshFlags) > 0;
        // getSelectedFlags fills the whole one-slot array on each call, so reusing sharedFlags for
        // the following choices carries nothing over.
        boolean[] sharedFlags = new boolean[1];
        boolean showGroups = Settings.getGroupsChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        // While connected, a groups change clears the shown contacts and forces a redraw.
        if (Settings.showGroups != showGroups && IMLoader.getClient().isConnected('K')) {
            IMLoader.getMainScreen().clearContacts();
            changed = true;
        }
        // Turning groups on notifies all contacts and turning them off clears groups, whether or
        // not connected.
        if (Settings.showGroups != showGroups) {
            if (showGroups) {
                ContactListScreen.addGroupHeaders();
            } else {
                IMLoader.getMainScreen().clearGroups();
            }
        }
        Settings.showGroups = showGroups;
        Settings.clickAction = Settings.getClickActionChoice(this.settings).getSelectedIndex();
        SettingsStore.setIntRecord(Settings.clickAction, 8);
        Settings.timeStampsEnabled = Settings.getTimeStampChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        SettingsStore.setIntRecord(Settings.timeStampsEnabled ? 1 : 0, 24);
        boolean logging = Settings.getLoggingChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        SettingsStore.setIntRecord(logging ? 1 : 0, 26);
        // Toggling logging while connected sets pendingSave, which leads to the reconnect prompt
        // below.
        if (Settings.loggingEnabled != logging && IMLoader.getClient().isConnected('K')) {
            Settings.setPendingSave(this.settings, true);
        }
        Settings.loggingEnabled = logging;
        boolean remember = Settings.getRememberChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        SettingsStore.setIntRecord(remember ? 1 : 0, 30);
        Settings.rememberEnabled = remember;
        // modeIndex has no SettingsStore record here; saveSettings writes it as record 12.
        Settings.modeIndex = Settings.getModeChoice(this.settings).getSelectedIndex();
        Settings.emailEnabled = Settings.getEmailChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        SettingsStore.setIntRecord(Settings.emailEnabled ? 1 : 0, 28);
        SettingsStore.setStringRecord(email, 29);
        SettingsStore.setStringRecord(Settings.callNotification, 33);
        boolean strangersAllowed = Settings.getStrangersChoice(this.settings).getSelectedFlags(sharedFlags) > 0;
        SettingsStore.setIntRecord(strangersAllowed ? 1 : 0, 34);
        Settings.strangersAllowed = strangersAllowed;
        Settings.reconnectAttempts = Integer.parseInt(Settings.getReconnectAttemptsField(this.settings).getString().trim());
        SettingsStore.setIntRecord(Settings.reconnectAttempts, 35);
        // Passes the freshly updated statics. saveSettings catches its own storage exceptions, so
        // this method carries on either way.
        Settings.saveSettings(this.settings, Settings.hideOffline, Settings.sslEnabled,
                Settings.historyLimit,
                Settings.soundMode,
                Settings.sortMode,
                Settings.vibrateEnabled,
                Settings.showGroups
        );

        // refreshAllContacts runs once for all the changes gathered in changed.
        if (changed) {
            IMLoader.getMainScreen().refreshAllContacts();
        }
        if (Settings.isPendingSave(this.settings)) {
            Form form = new Form("");
            form.append(ResourceStrings.getString(302));
            // Both commands share one command type; priorities 1 and 2 put Yes before No.
            final Command yesCommand = new Command(ResourceStrings.getString(9), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 1);
            final Command noCommand = new Command(ResourceStrings.getString(303), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 2);
            form.addCommand(yesCommand);
            form.addCommand(noCommand);
            form.setCommandListener(new CommandListener() {
                private final Command yes = yesCommand;
                private final Command no = noCommand;

                @Override
                public final void commandAction(Command command, Displayable displayable) {
                    // Yes disconnects and connects again, then shows the main screen; No only
                    // shows the main screen.
                    if (command == this.yes) {
                        IMLoader.getMainScreen().disconnect();
                        IMLoader.getMainScreen().connect();
                        IMLoader.show(IMLoader.getMainScreen());
                        return;
                    }
                    if (command == this.no) {
                        IMLoader.show(IMLoader.getMainScreen());
                        return;
                    }
                }
            });
            // Cleared before the prompt is shown, so a later Save prompts only if logging changes
            // again while connected.
            Settings.setPendingSave(this.settings, false);
            IMLoader.show(form);
            return;
        }
        // The success alert returns to the settings menu after 2 s; it is skipped whenever the
        // reconnect prompt is shown instead.
        IMLoader.showAlert("", ResourceStrings.getString(30), null, AlertType.INFO, 2000, this.settings);
    }
}
