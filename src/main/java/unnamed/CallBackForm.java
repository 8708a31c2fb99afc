package unnamed;

import core.IMLoader;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * The "Call Phone" form. Call asks the server to ring the callback number (by default the
 * account's phone) and to connect it to the phone number to call. Items: 0 the credit line, 1 and
 * 2 the country and number to call, 3 and 4 the country and callback number. CallContactsForm
 * removes items 1 and 2 and calls contacts instead.
 */
public class CallBackForm extends Form implements CommandListener {
    private static CallBackForm instance;

    /**
     * True once a callback has been remembered; enableHistory then adds the "Last CallBacks" command.
     */
    public static boolean historyActive = false;

    public StringItem contactsField;
    public ChoiceGroup targetChoice;
    public TextField targetField;
    public ChoiceGroup callbackCountryChoice;
    public TextField numberField;

    public Command callCommand = new Command(Strings.instance.getString(176), Command.OK, 1);
    public Command backCommand = new Command(Strings.instance.getString(64), Command.BACK, 2);
    public Command historyCommand = new Command("Last CallBacks", Command.SCREEN, 3);
    public Command helpCommand = new Command("Help", Command.HELP, 4);

    public TextNoticeScreen callScreen;

    public CallBackForm() {
        super(Strings.instance.getString(177));
        callScreen = IMLoader.getMainScreen().callScreen;
        resetForm();
        addCommand(callCommand);
        addCommand(backCommand);
        addCommand(helpCommand);
        // Callbacks remembered in an earlier session make the history active from the start.
        String[] remembered = SettingsStore.getRecentContacts();
        if (historyActive || (remembered != null && remembered.length > 0)) {
            historyActive = true;
            enableHistory();
        }
        setCommandListener(this);
    }

    /**
     * The base form is built on first use. A CallContactsForm is a separate form and never
     * becomes this instance.
     */
    public static CallBackForm getInstance() {
        if (instance == null) {
            instance = new CallBackForm();
        }
        return instance;
    }

    /**
     * Rebuilds the five items. Both countries start at the account's country ("ccode") and the
     * callback number at the account's phone.
     */
    public void resetForm() {
        deleteAll();
        Hashtable settings = SettingsStore.loadSettings('K');
        String ccode = (String) settings.get("ccode");
        String phone = (String) settings.get("phone");
        int country = ccode == null ? -1 : CountryCodes.findCountryIndexOf(ccode);

        contactsField = new StringItem("", IMLoader.getMainScreen().callCountText + " " + Strings.instance.getString(186));
        targetChoice = new ChoiceGroup(Strings.instance.getString(188), ChoiceGroup.POPUP);
        targetField = new TextField(Strings.instance.getString(187), "", 20, TextField.PHONENUMBER);
        callbackCountryChoice = new ChoiceGroup("Callback " + Strings.instance.getString(188), ChoiceGroup.POPUP);
        numberField = new TextField("Callback number: ", "", 20, TextField.PHONENUMBER);
        CountryCodes.fillCountries(targetChoice);
        CountryCodes.fillCountries(callbackCountryChoice);
        if (country != -1) {
            targetChoice.setSelectedIndex(country, true);
            callbackCountryChoice.setSelectedIndex(country, true);
        }
        if (phone != null) {
            numberField.setString(phone);
        }
        append(contactsField);
        append(targetChoice);
        append(targetField);
        append(callbackCountryChoice);
        append(numberField);
    }

    /**
     * Puts a number to call into items 1 and 2: a known international prefix ("+" or "00")
     * selects its country and the rest goes into the field; any other number goes into the field
     * as it is. Returns false, after an alert, when the field refuses the number.
     */
    public boolean setNumber(String number) {
        try {
            number = number.trim();
            if (number.startsWith("00")) {
                number = "+" + number.substring(2);
            }
            int country = number.startsWith("+") ? CountryCodes.findCountryIndex(number) : -1;
            if (country == -1) {
                targetField.setString(number);
            } else {
                targetChoice.setSelectedIndex(country, true);
                targetField.setString(number.substring(CountryCodes.codes[country].length()));
            }
            return true;
        } catch (IllegalArgumentException e) {
            IMLoader.showAlert(Strings.instance.getString(0), Strings.instance.getString(184), null, null, 3000, this);
            return false;
        }
    }

    /**
     * Shows a call status ("Call in progress..." and the like) on the call screen.
     */
    public void setCallStatus(String status) {
        callScreen.wrapText(status);
    }

    public void enableHistory() {
        addCommand(historyCommand);
        CountryCodes.recentEnabled = true;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == callCommand) {
            if (!LocationForm.isValidPhone(targetField.getString()) || !LocationForm.isValidPhone(numberField.getString())) {
                IMLoader.showAlert(Strings.instance.getString(0), Strings.instance.getString(184), null, null, 3000, this);
                return;
            }
            // The callback number comes first, then the number to call.
            String target = CountryCodes.formatNumber(targetChoice, targetField);
            Vector numbers = new Vector();
            numbers.addElement(CountryCodes.formatNumber(callbackCountryChoice, numberField));
            numbers.addElement(target);
            ChatClient.getInstance().sendVoice(numbers);
            callScreen.setHeading(target);
            callScreen.wrapText("Calling...");
            IMLoader.show(callScreen);
            CallBackHistoryList.getInstance().addEntry(CountryCodes.codes[callbackCountryChoice.getSelectedIndex()] + " " + numberField.getString(), callbackCountryChoice, numberField);
        } else if (c == historyCommand) {
            CallBackHistoryList.getInstance().previousScreen = this;
            IMLoader.show(CallBackHistoryList.getInstance());
        } else if (c == helpCommand) {
            IMLoader.showAlert("Help", "Enter the phone number to call. The server first calls you on the \"Callback number\", "
                    + "by default the phone number of your account, and then connects you.", null, null, -2, this);
        } else if (c == backCommand) {
            IMLoader.show(IMLoader.getMainScreen());
        }
    }
}
