/*
 * A form for adding a phone-number contact, with a country popup, a number field and a name field.
 * getInstance keeps one shared form; reset and applyNumber prefill it from saved settings or a
 * dialled string. OK validates the fields, joins the country code and number, and passes them to
 * the client's addGroupedContact, then returns to the main screen.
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

public final class SkypeOutForm extends Form implements CommandListener
{
    private TextField numberField;
    private ChoiceGroup countryChoice;
    private TextField nameField;
    public char type;
    public Command okCommand;
    public Command cancelCommand;
    private static SkypeOutForm instance;

    private SkypeOutForm(String title, char type)
    {
        super(title);

        // PHONENUMBER constraint and 18 characters at most; setString beyond either throws
        // IllegalArgumentException, which applyNumber catches.
        numberField = new TextField(ResourceStrings.getString(111), "", 18, 3);
        // Overwritten by the constructor argument a few lines later.
        this.type = 'K';
        // Command types 4 and 2 are OK and BACK.
        okCommand = new Command(ResourceStrings.getString(54), 4, 1);
        cancelCommand = new Command(ResourceStrings.getString(32), 2, 2);

        instance = this;
        this.type = type;
        // Choice type 4 is a POPUP list.
        countryChoice = new ChoiceGroup(ResourceStrings.getString(98), 4);
        nameField = new TextField(ResourceStrings.getString(110), "", 50, 0);
        fillCountryChoices(countryChoice);

        preselectCountry();
        append(countryChoice);
        append(numberField);
        append(nameField);
        addCommand(okCommand);
        addCommand(cancelCommand);
        setCommandListener(this);

    }

    public static SkypeOutForm getInstance()
    {
        if (instance == null) {
            // The constructor stores itself in instance, so later calls return this same form.
            return new SkypeOutForm("SkypeOut contact", 'K');
        }
        else
            return instance;
    }

    private void preselectCountry()
    {
        String ccode = null;
        SettingsStore.getInstance();
        // Settings are always loaded under 'K', whatever this form's type is.
        Hashtable hashtable = SettingsStore.loadSettings('K');
        ccode = (String)hashtable.get("ccode");
        try{
            // Index 219 is used when no ccode is saved or none matches; any exception, such as an
            // index past the list, is swallowed and the selection left as it was.
            int selected = 219;
            if(ccode != null)
            {
                // The scan runs from the last index down, so the highest index with a matching
                // code wins; names and codes are read as parallel arrays.
                for(int i = CountryCodes.names.length - 1; i >= 0; i--)
                        if(ccode.equals(CountryCodes.codes[i]))
                        {
                            selected = i;
                            break;
                        }

            }
            countryChoice.setSelectedIndex(selected, true);
        return ;} catch(Exception exception){
        return ;}
    }

    public final void reset()
    {
        preselectCountry();
        nameField.setString("");
        numberField.setString("");
    }

    private static void fillCountryChoices(ChoiceGroup choicegroup)
    {
        for(int i = 0; i < CountryCodes.names.length; i++)
        {
            choicegroup.append(CountryCodes.names[i], null);
        }

    }

    public final boolean applyNumber(String whole_number)
    {
        try{
        whole_number = whole_number.trim();
        // A leading "00" becomes "+", so "0044 2012" becomes "+44 2012".
        if(whole_number.startsWith("00"))
           whole_number = (new StringBuffer())
                 .append("+")
                 .append(whole_number.substring(2))
                 .toString();
        int space_idx;
        if((space_idx = whole_number.indexOf(' ')) == -1)
        {
            int code_idx;
            if((code_idx = CountryCodes.findCountryIndex(whole_number)) == -1)
            {
                // With no matching code, the country index stored as entry[1] of the active
                // PhoneNumberList entry is used; a non-numeric value throws NumberFormatException,
                // an IllegalArgumentException, and ends in the alert below.
                int sel = PhoneNumberList.getInstance().activeIndex;
                String entry[] = (String[])PhoneNumberList.getInstance().entries.elementAt(sel);
                int selected_country_idx = Integer.parseInt(entry[1]);
                countryChoice.setSelectedIndex(selected_country_idx, true);
                numberField.setString(whole_number);
            } else 
            {
                countryChoice.setSelectedIndex(code_idx, true);
                // The matched code is cut off by its length, so it must be a prefix of the
                // input.
                numberField.setString(whole_number.substring(CountryCodes.codes[code_idx].length()));
            }
        } else
        {
            // With a space, everything after the first space is the number and the country comes
            // from the whole string; "+44 2012" puts "2012" in the field.
            numberField.setString(whole_number.substring(space_idx + 1));
            countryChoice.setSelectedIndex(CountryCodes.findCountryIndexOf(whole_number), true);
        }
        // On failure the alert returns to whatever screen was current, and false tells the caller
        // the form was not filled.
        return true;} catch(IllegalArgumentException illegalargumentexception){
        IMLoader.showAlert(ResourceStrings.getString(116),
                              (new StringBuffer())
                              .append(whole_number)
                              .append(ResourceStrings.getString(122))
                              .append(ResourceStrings.getString(121))
                              .toString(),
                              null, null, 3000, IMLoader.getDisplay().getCurrent());
        return false;}
    }


    public final void commandAction(Command command, Displayable displayable)
    {
        if(command == okCommand)
        {
            // Checks run in order: name empty, number empty or rejected by isValidPhone, then
            // number shorter than 4 characters; each alert returns to this form.
            if(nameField.getString().equals(""))
            {
                IMLoader.showAlert(ResourceStrings.getString(1),
                                      ResourceStrings.getString(112),
                                      null, AlertType.INFO, 4000, this);
                return;
            }
            if(numberField.getString().equals("") || !LocationForm.isValidPhone(numberField.getString()))
            {
                IMLoader.showAlert(ResourceStrings.getString(1),
                                      ResourceStrings.getString(174),
                                      null, AlertType.INFO, 4000, this);
                return;
            }
            if(numberField.getString().length() < 4) {
                IMLoader.showAlert(ResourceStrings.getString(116),
                                      ResourceStrings.getString(191),
                                  null, null, 3000, this);
                return;
            }
            // The country code and the number are joined with no separator.
            String number = (new StringBuffer())
                              .append(CountryCodes.codes[countryChoice.getSelectedIndex()])
                              .append(numberField.getString())
                              .toString();
            // The form's type goes first, and the last argument is null.
            IMLoader.getClient().addGroupedContact(type, number, nameField.getString(), null);
            IMLoader.show(IMLoader.getMainScreen());
            return;
        }
        if(command == cancelCommand)
        {
            // Cancel leaves the field contents in place; reset clears them.
            IMLoader.show(IMLoader.getMainScreen().contactList);
        }
        return;
    }
}
