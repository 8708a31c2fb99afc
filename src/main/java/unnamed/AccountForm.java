/*
 * Presents an editable login, password and plan choice for one stored account slot, chosen by the
 * char passed in, and saves them through SettingsStore. The constructor builds the items, picks
 * which commands to offer and fills the fields from stored settings. loadAccount also keeps the
 * loaded login and plan index, and submit later compares them with the entries to decide whether a
 * live connection must restart. commandAction sets the saving flag only around its own call to
 * submit, so submit can tell a direct save from one confirmed after Back and pick the next screen.
 */
package unnamed;

import core.IMLoader;

import java.util.Hashtable;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * The form owns its TextFields. hidePassword replaces the password field at item index 1, which
 * relies on addItems appending login, password and plan in that order.
 */
public final class AccountForm
extends Form
implements CommandListener {
    private Command submitCommand;
    private Command backCommand;
    private Command helpCommand;
    private Command showPasswordCommand;
    private Command hidePasswordCommand;
    private TextField loginField;
    private TextField passwordField;
    private ChoiceGroup regionChoice;
    /**
     * Screen shown again when Back ends without saving or when the save confirmation is declined.
     */
    private Displayable parentScreen = null;
    /**
     * Settings slot key used for loading, saving and the connection check. Back and
     * getCurrentLogin read the 'K' slot instead.
     */
    private char accountType;
    /**
     * These hold the values loadAccount read in the constructor and are not refreshed after
     * saving, so every submit on this form compares against those values.
     */
    private String savedLogin = "";
    private String savedPassword = "";
    private int savedRegion;
    /**
     * Set by the constructor from the 'K' slot, and by saveAccount to the login that was stored
     * before it is overwritten.
     */
    public static String currentLogin = "";
    /**
     * True only while a Submit command is handled. A submit confirmed from the Back dialog runs
     * with it false.
     */
    private boolean saving;

    public AccountForm(Displayable parentScreen, char accountType) {
        super(ResourceStrings.getString(96));
        this.removeCommand(IMLoader.getMainScreen().defaultCommand);
        this.accountType = accountType;
        this.parentScreen = parentScreen;
        this.createItems();
        this.addItems();
        this.addCommand(this.submitCommand);
        // Back is offered only while the activation form is not submitted, and show-password only
        // when no 'K' credentials are stored.
        if (!ActivationForm.getInstance().isSubmitted()) {
            this.addCommand(this.backCommand);
        }
        if (!SettingsStore.getInstance().hasCredentials('K')) {
            this.addCommand(this.showPasswordCommand);
        }
        this.addCommand(this.helpCommand);
        this.setCommandListener(this);
        // loadAccount must follow createItems because it writes into the fields.
        this.loadAccount();
        currentLogin = AccountForm.getCurrentLogin();
    }

    /**
     * Validates the trimmed entries in a fixed order and stops at the first failure with an info
     * alert that returns to this form. If every check passes, it saves and then picks one of three
     * follow-ups.
     */
    private void submit() {
        // Hiding first restores a masked password field before the text is read.
        this.hidePassword();
        String login = this.loginField.getString().trim();
        String password = this.passwordField.getString().trim();
        // The chosen plan index is published before validation, so it changes even when the
        // entries are rejected.
        Settings.accountIndex = this.regionChoice.getSelectedIndex();
        // Stored values are null when the slot has never been saved. Replacing them with "" keeps
        // the change check below from calling equals on null.
        if (this.savedLogin == null) {
            this.savedLogin = "";
        }
        if (this.savedPassword == null) {
            this.savedPassword = "";
        }
        if (login.equals("")) {
            IMLoader.showAlert("", ResourceStrings.getString(178), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        if (password.equals("")) {
            IMLoader.showAlert("", ResourceStrings.getString(179), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        // Example: login "ab1" passes the empty checks and stops here, since 3 < 6. A 33-character
        // login also stops here.
        if (login.length() < 6 || login.length() > 32) {
            IMLoader.showAlert("", ResourceStrings.getString(180), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        if (password.length() < 4) {
            IMLoader.showAlert("", ResourceStrings.getString(181), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        if (login.indexOf(" ") != -1) {
            IMLoader.showAlert("", ResourceStrings.getString(200), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        // Only an ASCII letter may start the login, so "1abcdef" passes the length and space
        // checks and is rejected here.
        if (!('a' <= login.charAt(0) && login.charAt(0) <= 'z' || 'A' <= login.charAt(0) && login.charAt(0) <= 'Z')) {
            IMLoader.showAlert("", ResourceStrings.getString(201), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        // Example: "john@x" yields "@", and the alert text is string 202, then "@", then string
        // 203.
        String invalidChar = AccountForm.findInvalidChar(login);
        if (!invalidChar.equals("")) {
            IMLoader.showAlert("", new StringBuffer().append(ResourceStrings.getString(202)).append(invalidChar).append(ResourceStrings.getString(203)).toString(), null, AlertType.INFO, IMLoader.unsetTimeout, this);
            return;
        }
        this.saveAccount();
        // a changed account on a live connection needs a reconnect
        if (!(this.savedLogin.equals(login) && this.savedRegion == this.regionChoice.getSelectedIndex()) && IMLoader.getClient().isConnected(this.accountType)) {
            Form form = new Form("");
            form.append(ResourceStrings.getString(302));
            Command reconnectCommand = new Command(ResourceStrings.getString(9), IMLoader.touchEnabled ? 4 : Command.SCREEN, 1);
            Command cancelCommand = new Command(ResourceStrings.getString(303), IMLoader.touchEnabled ? 4 : Command.SCREEN, 2);
            form.addCommand(reconnectCommand);
            form.addCommand(cancelCommand);
            form.setCommandListener(new ReconnectListener(this, reconnectCommand, cancelCommand));
            IMLoader.show(form);
        } else if (SettingsStore.getIntRecord(22) != 1 && this.saving) {
            ActivationForm.getInstance().showHelp();
        } else {
            Displayable nextScreen = ActivationForm.getInstance();
            // After a direct save, the 1500 ms alert leads to the Settings screen. Otherwise it
            // leads to the activation form.
            if (this.saving) {
                nextScreen = Settings.getInstance(IMLoader.getMainScreen());
            }
            IMLoader.showAlert("", ResourceStrings.getString(30), null, AlertType.INFO, 1500, nextScreen);
        }
    }

    /**
     * Scans the forbidden characters in list order, not login order, and returns the first one
     * present as a one-character string, or "" when none occurs. For "ab(c;d" it returns ";"
     * because ';' comes before '(' in the list.
     */
    private static String findInvalidChar(String string) {
        String invalidChars = ";:<>+=?'`~!@#$%^&*()[]/\\|\"";
        for (int i = 0; i < invalidChars.length(); ++i) {
            if (string.indexOf(invalidChars.charAt(i)) == -1) continue;
            return String.valueOf(invalidChars.charAt(i));
        }
        return "";
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.submitCommand) {
            // saving is reset right after submit returns, so it is read only during that call.
            this.saving = true;
            this.submit();
            this.saving = false;
            return;
        }
        if (command == this.showPasswordCommand) {
            this.showPassword();
            return;
        }
        if (command == this.hidePasswordCommand) {
            this.hidePassword();
            return;
        }
        if (command == this.helpCommand) {
            // HelpListener handles the help form's back and info commands and keeps this form so
            // the info screen can return to it.
            Form form = new Form(ResourceStrings.getString(128));
            Command backCommand = new Command(ResourceStrings.getString(14), 2, 1);
            Command infoCommand = new Command(ResourceStrings.getString(197), IMLoader.touchEnabled ? 4 : 1, 2);
            form.addCommand(backCommand);
            form.addCommand(infoCommand);
            form.append(ResourceStrings.getString(161));
            form.setCommandListener(new HelpListener(this, backCommand, infoCommand, form));
            IMLoader.show(form);
            return;
        }
        if (command == this.backCommand) {
            // Back compares the entries against the 'K' slot rather than this form's own slot.
            Hashtable hashtable = SettingsStore.getInstance().loadSettings('K');
            // Missing keys become "0", "" and "". A never-saved slot with an empty login, an empty
            // password and the first plan therefore counts as unchanged.
            String storedType = (String)hashtable.get("acctype") == null ? "0" : (String)hashtable.get("acctype");
            String storedLogin = (String)hashtable.get("login") == null ? "" : (String)hashtable.get("login");
            String storedPassword = (String)hashtable.get("password") == null ? "" : (String)hashtable.get("password");
            ConfirmForm confirmForm = new ConfirmForm(ResourceStrings.getString(116), ResourceStrings.getString(313));
            // Yes runs submit with saving false, so a valid save ends on the activation form and a
            // failed check leaves this form showing. Any other command drops the edits and returns
            // to the parent screen.
            confirmForm.setCommandListener(new CommandListener() {
                public final void commandAction(Command command, Displayable displayable) {
                    if (command == ConfirmForm.yesCommand) {
                        AccountForm.this.submit();
                        return;
                    }
                    AccountForm.this.hidePassword();
                    IMLoader.show(AccountForm.this.parentScreen);
                }
            });
            if (storedLogin == null || storedPassword == null || storedType == null) {
                return;
            }
            // unchanged values go straight back, otherwise ask whether to save
            if (storedType.equals(new StringBuffer().append("").append(this.regionChoice.getSelectedIndex()).toString()) && storedLogin.equals(this.loginField.getString()) && storedPassword.equals(this.passwordField.getString())) {
                this.hidePassword();
                IMLoader.show(this.parentScreen);
            } else {
                IMLoader.show(confirmForm);
            }
        }
    }

    /**
     * Swaps the show command for hide and lifts the masking constraint (0 allows any text). The
     * text typed so far is kept unless 'K' credentials exist.
     */
    private void showPassword() {
        String password = this.passwordField.getString();
        this.addCommand(this.hidePasswordCommand);
        this.removeCommand(this.showPasswordCommand);
        this.passwordField.setString("");
        // a stored password is not shown in plain text
        if (SettingsStore.getInstance().hasCredentials('K')) {
            this.passwordField.setString("");
        } else {
            this.passwordField.setString(password);
        }
        this.passwordField.setConstraints(0);
    }

    /**
     * Builds a new masked field that carries the current text, puts it at item index 1, then swaps
     * hide for show. It is called before reading the password and before leaving the form.
     */
    private void hidePassword() {
        String password = this.passwordField.getString();
        this.passwordField = new TextField(ResourceStrings.getString(26), "", 128, 65536);
        this.set(1, this.passwordField);
        this.addCommand(this.showPasswordCommand);
        this.removeCommand(this.hidePasswordCommand);
        this.passwordField.setString(password);
    }

    /**
     * Writes login, password, plan index and the PhoneNumberList country and phone into this
     * form's slot. Other keys already in the loaded table are written back unchanged.
     */
    private void saveAccount() {
        String head;
        String login = this.loginField.getString().trim();
        String password = this.passwordField.getString().trim();
        String countryName = PhoneNumberList.getInstance().getCountryName();
        String selectedPhone = PhoneNumberList.getInstance().getSelectedPhone();
        int selectedIndex = this.regionChoice.getSelectedIndex();
        // remove line breaks
        while (login.indexOf('\n') != -1) {
            head = login.substring(0, login.indexOf('\n'));
            String tail = login.substring(login.indexOf('\n') + 1);
            login = new StringBuffer().append(head).append(tail).toString();
        }
        while (password.indexOf('\n') != -1) {
            head = password.substring(0, password.indexOf('\n'));
            String tail = password.substring(password.indexOf('\n') + 1);
            password = new StringBuffer().append(head).append(tail).toString();
        }
        Hashtable hashtable = SettingsStore.getInstance().loadSettings(this.accountType);
        // currentLogin takes the previously stored login before the new one replaces it.
        currentLogin = (String)hashtable.get("login") == null ? "" : (String)hashtable.get("login");
        hashtable.put("login", login.trim());
        hashtable.put("password", password);
        hashtable.put("ccode", countryName);
        hashtable.put("phone", selectedPhone);
        // The plan is stored as the decimal string of its list position, which loadAccount parses
        // back.
        String acctype = new StringBuffer().append("").append(selectedIndex).toString();
        hashtable.put("acctype", acctype);
        SettingsStore.getInstance().saveSettings(this.accountType, hashtable);
    }

    /**
     * Fills the fields from this form's slot. A missing login or password shows as empty, and an
     * absent or unparsable plan falls back to the first entry.
     */
    private void loadAccount() {
        Hashtable hashtable = SettingsStore.getInstance().loadSettings(this.accountType);
        String login = (String)hashtable.get("login");
        String password = (String)hashtable.get("password");
        int region = 0;
        try {
            region = Integer.parseInt((String)hashtable.get("acctype"));
        }
        catch (Exception e) {
            // missing or malformed account type: keep the first entry
        }
        this.savedLogin = login;
        this.savedPassword = password;
        this.savedRegion = region;
        this.loginField.setString(null == login ? "" : login);
        this.passwordField.setString(null == password ? "" : password);
        try {
            // A stored index beyond the list, for example "45" with 38 entries, throws, and the
            // first entry is selected instead.
            this.regionChoice.setSelectedIndex(region, true);
        }
        catch (IndexOutOfBoundsException indexOutOfBoundsException) {
            this.regionChoice.setSelectedIndex(0, true);
        }
    }

    private void createItems() {
        this.submitCommand = new Command(ResourceStrings.getString(24), IMLoader.touchEnabled ? 4 : Command.SCREEN, 1);
        this.backCommand = new Command(ResourceStrings.getString(32), IMLoader.touchEnabled ? 3 : 2, 2);
        this.loginField = new TextField(ResourceStrings.getString(25), "", 128, 0);
        // 65536 is the password constraint, which masks input. hidePassword builds the field the
        // same way.
        this.passwordField = new TextField(ResourceStrings.getString(26), "", 128, 65536);
        // 4 is the popup choice type, so exactly one plan is selected at a time.
        this.regionChoice = new ChoiceGroup(ResourceStrings.getString(102), 4);
        this.showPasswordCommand = new Command(ResourceStrings.getString(314), IMLoader.touchEnabled ? 4 : Command.SCREEN, 20);
        this.hidePasswordCommand = new Command(ResourceStrings.getString(315), IMLoader.touchEnabled ? 4 : Command.SCREEN, 20);
        this.helpCommand = new Command(ResourceStrings.getString(128), IMLoader.touchEnabled ? 4 : Command.SCREEN, 100);
        // Stored plans are positions in this list of 38 entries. Inserting or reordering entries
        // changes what saved acctype values select.
        this.regionChoice.append(ResourceStrings.getString(103), null);
        this.regionChoice.append(ResourceStrings.getString(104), null);
        this.regionChoice.append("Skype Pro Germany", null);
        this.regionChoice.append("Unlimited World", null);
        this.regionChoice.append("Unlimited Europe", null);
        this.regionChoice.append("Unlimited Australia", null);
        this.regionChoice.append("Unlimited Austria", null);
        this.regionChoice.append("Unlimited Belgium", null);
        this.regionChoice.append("Unlimited China", null);
        this.regionChoice.append("Unlimited Chile", null);
        this.regionChoice.append("Unlimited Czech Republic", null);
        this.regionChoice.append("Unlimited Denmark", null);
        this.regionChoice.append("Unlimited Estonia", null);
        this.regionChoice.append("Unlimited France", null);
        this.regionChoice.append("Unlimited Germany", null);
        this.regionChoice.append("Unlimited Greece", null);
        this.regionChoice.append("Unlimited Guam", null);
        this.regionChoice.append("Unlimited Hong Kong", null);
        this.regionChoice.append("Unlimited Hungary", null);
        this.regionChoice.append("Unlimited Ireland", null);
        this.regionChoice.append("Unlimited Italy", null);
        this.regionChoice.append("Unlimited Japan", null);
        this.regionChoice.append("Unlimited Korea, Republic of", null);
        this.regionChoice.append("Unlimited Luxembourg", null);
        this.regionChoice.append("Unlimited Malaysia", null);
        this.regionChoice.append("Unlimited Netherlands", null);
        this.regionChoice.append("Unlimited New Zealand", null);
        this.regionChoice.append("Unlimited Norway", null);
        this.regionChoice.append("Unlimited Poland", null);
        this.regionChoice.append("Unlimited Portugal", null);
        this.regionChoice.append("Unlimited Puerto Rico", null);
        this.regionChoice.append("Unlimited Singapore", null);
        this.regionChoice.append("Unlimited Spain", null);
        this.regionChoice.append("Unlimited Sweden", null);
        this.regionChoice.append("Unlimited Switzerland", null);
        this.regionChoice.append("Unlimited Taiwan", null);
        this.regionChoice.append("Unlimited United Kingdom", null);
        this.regionChoice.append("Unlimited USA", null);
        this.regionChoice.setSelectedIndex(0, true);
    }

    private void addItems() {
        this.append(this.loginField);
        this.append(this.passwordField);
        this.append(this.regionChoice);
    }

    /**
     * Reads the 'K' slot on each call and returns "" when no login is stored.
     */
    public static String getCurrentLogin() {
        Hashtable hashtable = SettingsStore.getInstance().loadSettings('K');
        String login = (String)hashtable.get("login");
        if (login == null) {
            return "";
        }
        return login;
    }

}
