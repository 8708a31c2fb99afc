/*
 * Holds the app's user preferences as public static fields and shows them through a menu list that
 * opens six sub-forms. getInstance builds the single instance on first use. On every call it
 * reloads the statics from the settings record store and pushes them into the form widgets, so the
 * forms open showing stored values. Save on any form goes through SettingsCommandListener to
 * commandAction, which starts SettingsSaveTask. That task validates the widgets, copies them into
 * the statics and writes them back, partly through SettingsStore records and partly through
 * saveSettings here. The static accessors at the end let those helper classes reach the private
 * widgets.
 */
package unnamed;

import core.IMLoader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * As an IMPLICIT list (type 3), choosing an entry fires List.SELECT_COMMAND, which commandAction
 * treats the same as Open.
 */
public final class Settings extends List implements CommandListener {
    /**
     * Number of messages kept in history; the save task clamps it to 0..300 and saveSettings
     * stores it as record 13.
     */
    public static int historyLimit = 0;
    private Command saveCommand;
    private Command backCommand;
    private Command openCommand;
    /**
     * The one instance, created lazily by getInstance(Displayable); it is null until then, so
     * getInstance() and every accessor that needs an instance depend on that call having happened
     * first.
     */
    private static Settings instance;
    /**
     * Each sub-form has an empty title, carries Back and Save, and is filled once in createForms.
     */
    private Form networkForm = new Form("");
    private Form historyForm = new Form("");
    private Form displayForm = new Form("");
    private Form interfaceForm = new Form("");
    private Form accountForm = new Form("");
    private Form emailForm = new Form("");
    /**
     * Screen that Back on the menu returns to; getInstance overwrites it on every call, so it is
     * whatever screen most recently asked for the settings.
     */
    private Displayable previousScreen;
    private ChoiceGroup autoSignInChoice;
    private ChoiceGroup hideOfflineChoice;
    private ChoiceGroup alertChoice;
    private ChoiceGroup sortChoice;
    private ChoiceGroup sslChoice;
    private ChoiceGroup soundChoice;
    private ChoiceGroup vibrateChoice;
    private ChoiceGroup modeChoice;
    private ChoiceGroup clickActionChoice;
    private ChoiceGroup groupsChoice;
    private ChoiceGroup timeStampChoice;
    private ChoiceGroup loggingChoice;
    private ChoiceGroup rememberChoice;
    private ChoiceGroup unansweredCallChoice;
    private TextField callNotificationField;
    private ChoiceGroup strangersChoice;
    private TextField reconnectAttemptsField;
    private ChoiceGroup emailChoice;
    private static TextField emailField;
    private TextField historyField;
    /**
     * The statics below are the values the rest of the app reads. loadSettings fills them from
     * storage and SettingsSaveTask overwrites them from the widgets.
     */
    public static boolean autoSignIn = true;
    public static boolean hideOffline = false;
    public static boolean alertEnabled = true;
    /**
     * Index into soundChoice, 0..3. loadSettings resets it to 0 before reading record 10, so the
     * initial 1 only lasts until the first load.
     */
    public static int soundMode = 1;
    /**
     * Index into modeChoice, 0..2, stored as record 12 and not reset by loadSettings when that
     * record cannot be read.
     */
    public static int modeIndex = 0;
    /**
     * Always 0 or 1 after a successful load, because loadSettings folds any stored non-zero value
     * to 1.
     */
    public static int sortMode = 0;
    public static boolean vibrateEnabled = true;
    /**
     * Index into clickActionChoice, 0 or 1. The save task writes it as record 8 through
     * SettingsStore, and saveSettings writes record 8 again.
     */
    public static int clickAction = 0;
    public static boolean sslEnabled = false;
    public static boolean showGroups = true;
    public static int accountIndex = 0;
    /**
     * True when record 19, read through SettingsStore on each load, is non-zero.
     */
    public static boolean clickActionAsked;
    /**
     * Set by the save task when logging is toggled while connected. It triggers the reconnect
     * prompt and is cleared right before that prompt is shown.
     */
    private boolean pendingSave;
    public static boolean timeStampsEnabled;
    public static boolean loggingEnabled = true;
    public static boolean rememberEnabled = true;
    public static boolean emailEnabled = false;
    /**
     * Selected index of unansweredCallChoice, 0 or 1, kept in record 32; the save task rewrites it
     * only when the selection differs.
     */
    public static int unansweredCallAction = 0;
    public static boolean strangersAllowed = false;
    /**
     * Read from record 35. The field for it holds one character, so values that pass the save
     * task's parse range 0..9.
     */
    public static int reconnectAttempts;
    /**
     * Trimmed text of callNotificationField, kept in record 33; the save task refuses an empty
     * value.
     */
    public static String callNotification;

    /**
     * Builds the menu and every form once but loads no values; getInstance calls loadSettings
     * right after construction.
     */
    private Settings(Displayable previous) {
        super(ResourceStrings.getString(27), 3);
        this.previousScreen = previous;
        SettingsStore.initRecords();
        this.createForms();
        super.setCommandListener(this);
    }

    /**
     * Selections set here are only starting states. loadSettings later overwrites the choices and
     * fields from stored values.
     */
    private void createForms() {
        // With standard command types, Open and Save are OK commands and Back is CANCEL; otherwise
        // Back is BACK and the others use Command.SCREEN. Priorities 1, 10 and 20 order them
        // Open, Save, Back.
        this.openCommand = new Command(ResourceStrings.getString(282),
                IMLoader.touchEnabled ? 4 : Command.SCREEN, 1);
        this.saveCommand = new Command(ResourceStrings.getString(24),
                IMLoader.touchEnabled ? 4 : Command.SCREEN, 10);
        this.backCommand = new Command(ResourceStrings.getString(14),
                IMLoader.touchEnabled ? 3 : 2, 20);
        // Type 2 is MULTIPLE: a single checkbox whose state sits at index 0 and is read back
        // through isSelected(0) or getSelectedFlags.
        this.autoSignInChoice = new ChoiceGroup(ResourceStrings.getString(92), 2);
        this.autoSignInChoice.append(ResourceStrings.getString(29), null);
        this.autoSignInChoice.setSelectedIndex(0, autoSignIn);
        this.sslChoice = new ChoiceGroup(ResourceStrings.getString(31), 2);
        this.sslChoice.append("Use SSL", null);
        this.sslChoice.setSelectedIndex(0, sslEnabled);
        // Type 1 is EXCLUSIVE, so exactly one option is selected. clickAction must be 0 or 1 here,
        // or setSelectedIndex throws.
        this.clickActionChoice = new ChoiceGroup(ResourceStrings.getString(93), 1);
        this.clickActionChoice.append(ResourceStrings.getString(94), null);
        this.clickActionChoice.append(ResourceStrings.getString(95), null);
        this.clickActionChoice.setSelectedIndex(clickAction, true);
        this.loggingChoice = new ChoiceGroup(ResourceStrings.getString(288), 2);
        this.loggingChoice.append(ResourceStrings.getString(29), null);
        this.networkForm.append(this.clickActionChoice);
        this.networkForm.append(this.autoSignInChoice);
        this.networkForm.append(this.loggingChoice);
        this.networkForm.addCommand(this.backCommand);
        this.networkForm.addCommand(this.saveCommand);
        // Every form gets its own listener object, but each one routes Save back to the single
        // instance's commandAction.
        this.networkForm.setCommandListener(new SettingsCommandListener(this));
        // At most three characters with NUMERIC constraints (2), so typed values span -99..999;
        // the save task clamps them to 0..300.
        this.historyField = new TextField(ResourceStrings.getString(58),
                String.valueOf(historyLimit), 3, 2);
        this.historyForm.append(this.historyField);
        this.historyForm.addCommand(this.backCommand);
        this.historyForm.addCommand(this.saveCommand);
        this.historyForm.setCommandListener(new SettingsCommandListener(this));
        this.hideOfflineChoice = new ChoiceGroup(ResourceStrings.getString(28), 2);
        this.hideOfflineChoice.append(ResourceStrings.getString(29), null);
        this.alertChoice = new ChoiceGroup(ResourceStrings.getString(289), 2);
        this.alertChoice.append(ResourceStrings.getString(29), null);
        this.groupsChoice = new ChoiceGroup(ResourceStrings.getString(82), 2);
        this.groupsChoice.append(ResourceStrings.getString(29), null);
        this.timeStampChoice = new ChoiceGroup("Show time stamps in dialogs:", 2);
        this.timeStampChoice.append(ResourceStrings.getString(29), null);
        // Two exclusive options whose selected index is sortMode.
        this.sortChoice = new ChoiceGroup(ResourceStrings.getString(69), 1);
        this.sortChoice.append(ResourceStrings.getString(70), null);
        this.sortChoice.append(ResourceStrings.getString(71), null);
        this.sortChoice.setSelectedIndex(0, true);
        this.interfaceForm.append(this.hideOfflineChoice);
        this.interfaceForm.append(this.alertChoice);
        this.interfaceForm.append(this.sortChoice);
        this.interfaceForm.append(this.groupsChoice);
        this.interfaceForm.append(this.timeStampChoice);
        this.interfaceForm.addCommand(this.backCommand);
        this.interfaceForm.addCommand(this.saveCommand);
        this.interfaceForm.setCommandListener(new SettingsCommandListener(this));
        // The options are one resource string followed by "1", "2" and "3", giving indices 0..3
        // for soundMode.
        this.soundChoice = new ChoiceGroup(ResourceStrings.getString(61), 1);
        this.soundChoice.append(ResourceStrings.getString(78), null);
        this.soundChoice.append("1", null);
        this.soundChoice.append("2", null);
        this.soundChoice.append("3", null);
        this.soundChoice.setSelectedIndex(0, true);
        this.vibrateChoice = new ChoiceGroup(ResourceStrings.getString(72), 2);
        this.vibrateChoice.append(ResourceStrings.getString(29), null);
        this.vibrateChoice.setSelectedIndex(0, true);
        // Three exclusive options indexed by modeIndex.
        this.modeChoice = new ChoiceGroup(ResourceStrings.getString(80), 1);
        this.modeChoice.append(ResourceStrings.getString(81), null);
        this.modeChoice.append(ResourceStrings.getString(90), null);
        this.modeChoice.append(ResourceStrings.getString(91), null);
        this.modeChoice.setSelectedIndex(modeIndex, true);
        // Appending a String adds a text item at the top of the form, ahead of the choices.
        this.displayForm.append(ResourceStrings.getString(66));
        this.displayForm.append(this.vibrateChoice);
        this.displayForm.append(this.soundChoice);
        this.displayForm.append(this.modeChoice);
        this.displayForm.addCommand(this.backCommand);
        this.displayForm.addCommand(this.saveCommand);
        this.displayForm.setCommandListener(new SettingsCommandListener(this));
        // Max size 1 with NUMERIC constraints, so only one digit or a minus sign fits. A lone
        // minus fails parseInt in the save task, which shows an error.
        this.reconnectAttemptsField = new TextField(ResourceStrings.getString(290), "", 1, 2);
        this.strangersChoice = new ChoiceGroup(ResourceStrings.getString(291), 2);
        this.strangersChoice.append(ResourceStrings.getString(9), null);
        this.rememberChoice = new ChoiceGroup(ResourceStrings.getString(292), 2);
        this.rememberChoice.append("Yes", null);
        // Any text (constraint 0) up to 150 characters. It starts with resource string 204's
        // neighbour 193 until loadSettings replaces it with record 33.
        this.callNotificationField = new TextField(ResourceStrings.getString(293), ResourceStrings.getString(193), 150, 0);
        this.accountForm.append(this.reconnectAttemptsField);
        this.accountForm.append(this.strangersChoice);
        this.accountForm.append(this.rememberChoice);
        this.accountForm.append(this.callNotificationField);
        this.accountForm.addCommand(this.backCommand);
        this.accountForm.addCommand(this.saveCommand);
        this.accountForm.setCommandListener(new SettingsCommandListener(this));
        this.emailChoice = new ChoiceGroup(ResourceStrings.getString(294), 2);
        this.emailChoice.append(ResourceStrings.getString(29), null);
        // Static so getEmail can reach it without an instance. It is not added here; loadSettings
        // or the e-mail checkbox appends it, always as the form's third item after the call and
        // e-mail choices, which is the index SettingsItemListener deletes.
        emailField = new TextField("E-mail", "", 50, 1);
        // The timeout becomes whole seconds once, at construction: 30000 ms reads as 30 and 45500
        // as 45. Later changes to callTimeoutMs do not update the label.
        this.unansweredCallChoice = new ChoiceGroup(
                ResourceStrings.getString(295) + ContactListScreen.callTimeoutMs / 1000
                        + ResourceStrings.getString(296), 1);
        this.unansweredCallChoice.append(ResourceStrings.getString(297), null);
        this.unansweredCallChoice.append(ResourceStrings.getString(298), null);
        this.unansweredCallChoice.setSelectedIndex(0, true);
        // Item order matters: the unanswered choice is item 0 and the e-mail checkbox item 1, so
        // the e-mail field always lands at index 2.
        this.emailForm.append(this.unansweredCallChoice);
        this.emailForm.append(this.emailChoice);
        // Only this form has an item listener; it adds or removes the e-mail field and enforces
        // the unanswered-call restriction as selections change.
        this.emailForm.setItemStateListener(new SettingsItemListener(this));
        this.emailForm.addCommand(this.backCommand);
        this.emailForm.addCommand(this.saveCommand);
        this.emailForm.setCommandListener(new SettingsCommandListener(this));
        // Menu order: entry 0 opens the account screen directly in commandAction, and entries 1..6
        // are matched by their text in openItem.
        super.append(ResourceStrings.getString(96), null);
        super.append(ResourceStrings.getString(194), null);
        super.append(ResourceStrings.getString(67), null);
        super.append(ResourceStrings.getString(63), null);
        super.append(ResourceStrings.getString(187), null);
        super.append(ResourceStrings.getString(183), null);
        super.append(ResourceStrings.getString(57), null);
        super.setSelectedIndex(0, true);
        // The menu carries Open and Back but no Save, so saving is done only from the sub-forms.
        super.addCommand(this.openCommand);
        super.addCommand(this.backCommand);
    }

    /**
     * Dispatches on the entry's visible text rather than its index; text that matches none of the
     * six strings does nothing.
     */
    private void openItem(final String name) {
        if (name.equals(ResourceStrings.getString(194))) {
            IMLoader.show(this.networkForm);
        } else if (name.equals(ResourceStrings.getString(67))) {
            IMLoader.show(this.interfaceForm);
        } else if (name.equals(ResourceStrings.getString(63))) {
            IMLoader.show(this.displayForm);
        } else if (name.equals(ResourceStrings.getString(57))) {
            IMLoader.show(this.historyForm);
        } else if (name.equals(ResourceStrings.getString(183))) {
            IMLoader.show(this.accountForm);
        } else if (name.equals(ResourceStrings.getString(187))) {
            IMLoader.show(this.emailForm);
        }
    }

    /**
     * Linear count of ch in string; an empty string gives 0. The save task uses it to reject
     * addresses with more than one '@'.
     */
    private static int countChar(final String string, final char ch) {
        int result = 0;
        for (int index = 0; index < string.length(); ++index) {
            if (string.charAt(index) == ch) {
                ++result;
            }
        }
        return result;
    }

    @Override
    public final void commandAction(final Command cmd, final Displayable displayable) {
        if (cmd == this.saveCommand) {
            // The info alert returns to this menu after 5 s, while the checks and storage writes
            // run on the new thread started next.
            IMLoader.showAlert("", ResourceStrings.getString(299), null, AlertType.INFO, 5000, this);
            new SettingsSaveTask(this).start();
        } else if (cmd == this.backCommand) {
            // Back on the menu goes to the screen recorded by the latest getInstance call.
            IMLoader.show(this.previousScreen);
        } else if (cmd == List.SELECT_COMMAND || cmd == this.openCommand) {
            // Index 0 builds a new AccountForm each time rather than reusing a stored form.
            if (super.getSelectedIndex() == 0) {
                IMLoader.show(new AccountForm(this, 'K'));
            } else {
                this.openItem(super.getString(super.getSelectedIndex()));
            }
        }
    }

    /**
     * Creates the instance once. Every call then rebinds previousScreen and reloads all values, so
     * edits left unsaved in the forms are replaced by stored values.
     */
    public static Settings getInstance(final Displayable previous) {
        if (null == Settings.instance) {
            try {
                Settings.instance = new Settings(previous);
            } catch (Exception e) {}
        }
        try {
            Settings.instance.previousScreen = previous;
        } catch (Exception e) {}
        Settings.instance.loadSettings();
        return Settings.instance;
    }

    /**
     * Shows the menu with displayable as its Back target, reloading all values on the way.
     */
    public static void show(final Displayable displayable) {
        IMLoader.show(getInstance(displayable));
    }

    /**
     * Opens the history form directly, without passing through the menu and without reloading
     * values.
     */
    public final void showHistory() {
        IMLoader.show(this.historyForm);
    }

    /**
     * Some values are reset to defaults first, so a missing or unreadable record leaves a known
     * value. autoSignIn, sslEnabled, historyLimit and modeIndex are not reset and keep their
     * previous values in that case.
     */
    private void loadSettings() {
        hideOffline = false;
        alertEnabled = true;
        soundMode = 0;
        sortMode = 0;
        vibrateEnabled = true;
        showGroups = true;
        // These values come through SettingsStore helpers, outside the try below, so a failure in
        // the raw reads does not affect them.
        accountIndex = SettingsStore.getInstance().getAccountType();
        clickActionAsked = SettingsStore.getIntRecord(19) != 0;
        clickAction = SettingsStore.getIntRecord(8);
        timeStampsEnabled = (SettingsStore.getIntRecord(24) != 0);
        loggingEnabled = (SettingsStore.getIntRecord(26) != 0);
        emailEnabled = (SettingsStore.getIntRecord(28) != 0);
        rememberEnabled = (SettingsStore.getIntRecord(30) != 0);
        unansweredCallAction = SettingsStore.getIntRecord(32);
        strangersAllowed = (SettingsStore.getIntRecord(34) != 0);
        reconnectAttempts = SettingsStore.getIntRecord(35);
        // The remaining values come from raw records, each holding one int written by
        // DataOutputStream.writeInt. All reads share one try, so the first missing record or
        // failed read skips every read after it: a missing record 25 leaves ssl, history, sound,
        // sort, vibrate, mode and groups at their reset or earlier values. Opening with
        // createIfNecessary false throws when the store does not exist, which skips all of them.
        RecordStore rs = null;
        try {
            final byte[] autoSignInRecord = (rs = RecordStore.openRecordStore("SkypeSettings", false))
                    .getRecord(15);
            final ByteArrayInputStream autoSignInBytes = new ByteArrayInputStream(autoSignInRecord);
            final DataInputStream autoSignInIn = new DataInputStream(autoSignInBytes);
            autoSignIn = (autoSignInIn.readInt() != 0);
            final byte[] hideOfflineRecord = rs.getRecord(5);
            final ByteArrayInputStream hideOfflineBytes = new ByteArrayInputStream(hideOfflineRecord);
            final DataInputStream hideOfflineIn = new DataInputStream(hideOfflineBytes);
            hideOffline = (hideOfflineIn.readInt() != 0);
            final byte[] alertRecord = rs.getRecord(25);
            final ByteArrayInputStream alertBytes = new ByteArrayInputStream(alertRecord);
            final DataInputStream alertIn = new DataInputStream(alertBytes);
            alertEnabled = (alertIn.readInt() != 0);
            final byte[] sslRecord = rs.getRecord(14);
            final ByteArrayInputStream sslBytes = new ByteArrayInputStream(sslRecord);
            final DataInputStream sslIn = new DataInputStream(sslBytes);
            sslEnabled = (sslIn.readInt() != 0);
            final byte[] historyRecord = rs.getRecord(13);
            final ByteArrayInputStream historyBytes = new ByteArrayInputStream(historyRecord);
            final DataInputStream historyIn = new DataInputStream(historyBytes);
            // No range check on load; the 0..300 range comes from the clamp applied when saving.
            historyLimit = historyIn.readInt();
            final byte[] soundRecord = rs.getRecord(10);
            final ByteArrayInputStream soundBytes = new ByteArrayInputStream(soundRecord);
            final DataInputStream soundIn = new DataInputStream(soundBytes);
            soundMode = soundIn.readInt();
            final byte[] sortRecord = rs.getRecord(6);
            final ByteArrayInputStream sortBytes = new ByteArrayInputStream(sortRecord);
            final DataInputStream sortIn = new DataInputStream(sortBytes);
            sortMode = sortIn.readInt();
            // There are only two sort modes, so any non-zero stored value maps to 1 (e.g. 5
            // becomes 1). This keeps setSelectedIndex within the choice.
            if (sortMode == 0) {
                sortMode = 0;
            } else {
                sortMode = 1;
            }
            final byte[] vibrateRecord = rs.getRecord(11);
            final ByteArrayInputStream vibrateBytes = new ByteArrayInputStream(vibrateRecord);
            final DataInputStream vibrateIn = new DataInputStream(vibrateBytes);
            vibrateEnabled = (vibrateIn.readInt() != 0);
            final byte[] modeRecord = rs.getRecord(12);
            final ByteArrayInputStream modeBytes = new ByteArrayInputStream(modeRecord);
            final DataInputStream modeIn = new DataInputStream(modeBytes);
            modeIndex = modeIn.readInt();
            final byte[] groupsRecord = rs.getRecord(7);
            final ByteArrayInputStream groupsBytes = new ByteArrayInputStream(groupsRecord);
            final DataInputStream groupsIn = new DataInputStream(groupsBytes);
            showGroups = (groupsIn.readInt() != 0);
        } catch (Exception ex) {
        } finally {
            try {
                rs.closeRecordStore();
            } catch (Exception ex2) {
            }
        }
        // Stored indices must stay in range for their choices or setSelectedIndex throws: sound
        // 0..3, mode 0..2, click action 0..1, unanswered call 0..1.
        this.sslChoice.setSelectedIndex(0, sslEnabled);
        this.autoSignInChoice.setSelectedIndex(0, autoSignIn);
        this.hideOfflineChoice.setSelectedIndex(0, hideOffline);
        this.alertChoice.setSelectedIndex(0, alertEnabled);
        // historyLimit rendered as decimal text, so 50 becomes "50".
        this.historyField.setString(new StringBuffer().append("").append(historyLimit).toString());
        this.soundChoice.setSelectedIndex(soundMode, true);
        this.sortChoice.setSelectedIndex(sortMode, true);
        this.vibrateChoice.setSelectedIndex(0, vibrateEnabled);
        this.clickActionChoice.setSelectedIndex(clickAction, true);
        this.groupsChoice.setSelectedIndex(0, showGroups);
        this.modeChoice.setSelectedIndex(modeIndex, true);
        this.timeStampChoice.setSelectedIndex(0, timeStampsEnabled);
        this.loggingChoice.setSelectedIndex(0, loggingEnabled);
        this.rememberChoice.setSelectedIndex(0, rememberEnabled);
        this.emailChoice.setSelectedIndex(0, emailEnabled);
        // Form.append throws IllegalStateException when the field already belongs to a form, so
        // repeated loads while e-mail is on keep one copy at index 2.
        try {
            if (emailEnabled) {
                this.emailForm.append(emailField);
            }
        } catch (IllegalStateException ex3) {
        }
        try {
            // Guarded on its own so a failure here still lets the remaining fields load.
            emailField.setString(SettingsStore.getStringRecord(29));
        } catch (Exception ex4) {
        }
        // The static is set from the record first and the field mirrors it, so both start equal.
        callNotification = SettingsStore.getStringRecord(33);
        this.callNotificationField.setString(callNotification);
        // Record 32 must hold 0 or 1 to match the two options.
        this.unansweredCallChoice.setSelectedIndex(unansweredCallAction, true);
        this.strangersChoice.setSelectedIndex(0, strangersAllowed);
        this.reconnectAttemptsField.setString(String.valueOf(reconnectAttempts));
    }

    /**
     * Updates the static, record 24 and the checkbox together, so all three agree without a full
     * Save.
     */
    public final void setTimeStampsEnabled(final boolean enabled) {
        SettingsStore.setIntRecord((Settings.timeStampsEnabled = enabled) ? 1 : 0, 24);
        this.timeStampChoice.setSelectedIndex(0, timeStampsEnabled);
    }

    /**
     * The parameters shadow the static fields of the same names, while autoSignIn,
     * clickAction and modeIndex come from the statics. Record ids must match those read in
     * loadSettings. setRecord only replaces existing records, and any exception ends the method
     * silently, so records before the failure are written and those after are not.
     */
    private static void saveSettings(final boolean hideOffline, final boolean sslEnabled, final int historyLimit,
            final int soundMode, final int sortMode, final boolean vibrateEnabled, final boolean showGroups) {

        // out serves only the first record; each later record gets its own stream, so no bytes
        // carry over between records.
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final DataOutputStream dos = new DataOutputStream(out);
        try {
            final RecordStore rs = RecordStore.openRecordStore("SkypeSettings", true);
            // autoSignIn, clickAction and modeIndex are the statics, which the save task has
            // already updated from the widgets before calling here.
            dos.writeInt(autoSignIn ? 1 : 0);
            rs.setRecord(15, out.toByteArray(), 0, out.toByteArray().length);
            final ByteArrayOutputStream hideOfflineOut = new ByteArrayOutputStream();
            new DataOutputStream(hideOfflineOut).writeInt(hideOffline ? 1 : 0);
            rs.setRecord(5, hideOfflineOut.toByteArray(), 0, hideOfflineOut.toByteArray().length);
            final ByteArrayOutputStream sslOut = new ByteArrayOutputStream();
            new DataOutputStream(sslOut).writeInt(sslEnabled ? 1 : 0);
            rs.setRecord(14, sslOut.toByteArray(), 0, sslOut.toByteArray().length);
            final ByteArrayOutputStream historyOut = new ByteArrayOutputStream();
            new DataOutputStream(historyOut).writeInt(historyLimit);
            // size() equals toByteArray().length here: four bytes for one int.
            rs.setRecord(13, historyOut.toByteArray(), 0, historyOut.size());
            final ByteArrayOutputStream clickActionOut = new ByteArrayOutputStream();
            new DataOutputStream(clickActionOut).writeInt(Settings.clickAction);
            rs.setRecord(8, clickActionOut.toByteArray(), 0, clickActionOut.toByteArray().length);
            final ByteArrayOutputStream modeOut = new ByteArrayOutputStream();
            new DataOutputStream(modeOut).writeInt(modeIndex);
            rs.setRecord(12, modeOut.toByteArray(), 0, modeOut.toByteArray().length);
            final ByteArrayOutputStream soundOut = new ByteArrayOutputStream();
            new DataOutputStream(soundOut).writeInt(soundMode);
            rs.setRecord(10, soundOut.toByteArray(), 0, soundOut.toByteArray().length);
            final ByteArrayOutputStream sortOut = new ByteArrayOutputStream();
            new DataOutputStream(sortOut).writeInt(sortMode);
            rs.setRecord(6, sortOut.toByteArray(), 0, sortOut.toByteArray().length);
            final ByteArrayOutputStream vibrateOut = new ByteArrayOutputStream();
            new DataOutputStream(vibrateOut).writeInt(vibrateEnabled ? 1 : 0);
            rs.setRecord(11, vibrateOut.toByteArray(), 0, vibrateOut.toByteArray().length);
            final ByteArrayOutputStream groupsOut = new ByteArrayOutputStream();
            new DataOutputStream(groupsOut).writeInt(showGroups ? 1 : 0);
            rs.setRecord(7, groupsOut.toByteArray(), 0, groupsOut.toByteArray().length);
            rs.closeRecordStore();
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the shared static field, which exists only after an instance has been built.
     */
    public static String getEmail() {
        return emailField.getString();
    }

    // Null entries split the list into groups; inside each group contacts with
    // other statuses come first, then status 10, then status 7.
    private void sortContactList() {
        // The vector is a snapshot of contacts taken before any key is rewritten, so reads stay
        // correct while contactKeys is overwritten in place. In this example the list shows groups
        // and the keys are G1 a(7) b(10) c(1) G2 d(7) e(2), where G1 and G2 look up as
        // null. The result is G1 c b a G2 e d, and order inside each status band is kept.
        final Vector vector = new Vector(IMLoader.getMainScreen().contactNames.size());
        // Positions in vector match positions in contactNames, which is what lets one index
        // address both lists below.
        for (int i = 0; i < IMLoader.getMainScreen().contactNames.size(); ++i) {
            vector.addElement(IMLoader.getRoster().getContact((String)IMLoader.getMainScreen().contactNames
                    .elementAt(i)));
        }
        // While the list shows groups, each group between nulls is sorted on its own. Without
        // them, begin -1 and end size make the whole list one range. The list's own state counts
        // here, not the checkbox: a Save that turns groups off sorts before the headers go.
        final boolean groupsShown = showGroups;
        // index is the next contactNames slot to write; it is bumped past each header so headers
        // keep their positions.
        int index = 0;
        int j = 0;
        // sortOrder scans forward for the next null header, and j marks where the current run of
        // contacts ends.
        int sortOrder = 0;
        // Each pass sorts one run: the scan stops sortOrder on a header and j then advances to the
        // next header or the list end. In the example the first pass finds G1 at 0 and ends at 4,
        // and the second finds G2 at 4 and ends at 7.
        while (j < vector.size()) {
            while (sortOrder < vector.size()) {
                if (vector.elementAt(sortOrder) == null) {
                    ++index;
                    break;
                }
                ++sortOrder;
            }
            for (j = sortOrder + 1; j < vector.size()
                    && vector.elementAt(j) != null; ++j) {
            }
            int end = j;
            int begin;
            if (!groupsShown) {
                begin = -1;
                end = vector.size();
            } else {
                begin = sortOrder;
            }
            // First band: contacts whose status is neither 10 nor 7, kept in their existing order.
            for (int order = begin + 1; order < end; ++order) {
                final Contact2 contact = (Contact2) vector
                        .elementAt(order);
                if (contact.status != 10) {
                    if (contact.status == 7) {
                        continue;
                    }
                    IMLoader.getMainScreen().contactNames.setElementAt(contact.getKey(),
                            index++);
                }
            }
            // Two more passes over the same run, status 10 first and then status 7; s only counts
            // the passes.
            for (int status = 10, s = 0; s < 2; status = 7, ++s) {
                for (int order2 = begin + 1; order2 < end; ++order2) {
                    final Contact2 contact2 = (Contact2) vector
                            .elementAt(order2);
                    if (contact2.status == status) {
                        IMLoader.getMainScreen().contactNames.setElementAt(contact2.getKey(),
                                index++);
                    }
                }
            }
            // sortOrder steps off the header it stopped on so the next scan reaches the following
            // one. j = end ends the loop once a run reaches the list end, which without groups
            // happens after one pass.
            ++sortOrder;
            j = end;
        }
    }

    /**
     * The static accessors below take the instance explicitly and expose private widgets, forms
     * and commands to SettingsCommandListener, SettingsItemListener and SettingsSaveTask.
     */
    public static ChoiceGroup getUnansweredCallChoice(Settings set) {
        return set.unansweredCallChoice;
    }

    public static Form getEmailForm(Settings set) {
        return set.emailForm;
    }

    public static ChoiceGroup getEmailChoice(Settings set) {
        return set.emailChoice;
    }

    /**
     * Takes no instance argument because the field is static.
     */
    public static TextField getEmailField() {
        return emailField;
    }

    public static Command getBackCommand(Settings set) {
        return set.backCommand;
    }

    /**
     * Returns null until getInstance(Displayable) has run once.
     */
    public static Settings getInstance() {
        return Settings.instance;
    }

    public static Displayable getPreviousScreen(Settings set) {
        return set.previousScreen;
    }

    public static Command getSaveCommand(Settings set) {
        return set.saveCommand;
    }

    public static TextField getCallNotificationField(Settings set) {
        return set.callNotificationField;
    }

    public static Form getAccountForm(Settings set) {
        return set.accountForm;
    }

    public static TextField getReconnectAttemptsField(Settings set) {
        return set.reconnectAttemptsField;
    }

    public static ChoiceGroup getHideOfflineChoice(Settings set) {
        return set.hideOfflineChoice;
    }

    public static ChoiceGroup getAlertChoice(Settings set) {
        return set.alertChoice;
    }

    public static TextField getHistoryField(Settings set) {
        return set.historyField;
    }

    public static Form getHistoryForm(Settings set) {
        return set.historyForm;
    }

    public static ChoiceGroup getAutoSignInChoice(Settings set) {
        return set.autoSignInChoice;
    }

    public static ChoiceGroup getSslChoice(Settings set) {
        return set.sslChoice;
    }

    public static ChoiceGroup getSoundChoice(Settings set) {
        return set.soundChoice;
    }

    public static ChoiceGroup getSortChoice(Settings set) {
        return set.sortChoice;
    }

    public static void sortContactList(Settings set) {
        set.sortContactList();
    }

    public static ChoiceGroup getVibrateChoice(Settings set) {
        return set.vibrateChoice;
    }

    public static ChoiceGroup getGroupsChoice(Settings set) {
        return set.groupsChoice;
    }

    public static ChoiceGroup getClickActionChoice(Settings set) {
        return set.clickActionChoice;
    }

    public static ChoiceGroup getTimeStampChoice(Settings set) {
        return set.timeStampChoice;
    }

    public static ChoiceGroup getLoggingChoice(Settings set) {
        return set.loggingChoice;
    }

    public static ChoiceGroup getRememberChoice(Settings set) {
        return set.rememberChoice;
    }

    public static ChoiceGroup getModeChoice(Settings set) {
        return set.modeChoice;
    }

    public static ChoiceGroup getStrangersChoice(Settings set) {
        return set.strangersChoice;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setPendingSave(Settings set, boolean pendingSave) {
        return set.pendingSave = pendingSave;
    }

    /**
     * Public route to the private saveSettings; the instance argument is not used.
     */
    public static void saveSettings(Settings set, boolean hideOffline, boolean sslEnabled,
            int historyLimit, int soundMode, int sortMode, boolean vibrateEnabled,
            boolean showGroups) {
        Settings.saveSettings(hideOffline, sslEnabled, historyLimit, soundMode, sortMode,
                vibrateEnabled, showGroups);
    }

    /**
     * set is not used; the count comes from the private helper.
     */
    public static int countChar(Settings set, String string, char ch) {
        return Settings.countChar(string, ch);
    }

    /**
     * Read by the save task after all writes, to decide whether the reconnect prompt replaces the
     * success alert.
     */
    public static boolean isPendingSave(Settings set) {
        return set.pendingSave;
    }
}
