/*
 * Builds the form for starting a conference call with one dialed number plus a list of contacts,
 * kept as a single shared instance. setItems stores the participants and shows their nicknames,
 * refresh records the screen to go back to and displays the form, and restoreSelection loads the
 * active saved location from PhoneNumberList into the country, code and number fields. On send,
 * commandAction checks the number, then builds the callee list, the call and conversation names
 * and the status note, notifies the contacts, starts the call and shows the call screen. The
 * participants and the return screen are fields shared between these steps.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class ConferenceScreen extends BaseForm {

    private static ConferenceScreen instance = null;
    /**
     * All the participant contacts
     */
    public Vector items;
    public Displayable returnScreen;

    /**
     * Stores itself as the shared instance first, so getInstance returns this object from then on.
     */
    private ConferenceScreen(Vector _items) {
        instance = this;
        this.setItems(_items);
        this.setTitle(ResourceStrings.getString(133));
    }

    /**
     * @return The singleton instance
     */
    public static ConferenceScreen getInstance() {
        // The first call creates the form with an empty Vector, so setItems has a list to walk;
        // every later call returns that same object.
        if (instance == null) {
            return new ConferenceScreen(new Vector());
        }
        return instance;
    }

    public final void refresh() {
        // A null current screen leaves the earlier returnScreen unchanged; if the current screen
        // is this form, closeCommand below treats it like null.
        if (IMLoader.getDisplay().getCurrent() != null) {
            returnScreen = IMLoader.getDisplay().getCurrent();
        }
        // Removed first so repeated refreshes never add it twice; it is added back only when
        // returning to a Form titled with string 101.
        this.removeCommand(backCommand);
        if (returnScreen instanceof Form && ((Form) returnScreen).getTitle().equals(ResourceStrings.getString(101))) {
            this.addCommand(backCommand);
        }
        refreshFields();
        IMLoader.show(this);
    }

    public final void restoreSelection() {
        // fillChoice rebuilds the country choices, and selectedName is then read from the selected
        // row so the later call uses the active location's name.
        PhoneNumberList.getInstance().fillChoice(countryChoice);
        countryChoice.setSelectedIndex(PhoneNumberList.getInstance().activeIndex, true);
        selectedName = countryChoice.getString(countryChoice.getSelectedIndex());
        codeChoice.setSelectedIndex(PhoneNumberList.getInstance().getSelectedCode(), true);
        numberField.setString(PhoneNumberList.getInstance().getSelectedPhone());
    }

    /**
     * Joins the nicknames with ", ", e.g. Ann and Bob give "Ann, Bob", and an empty Vector gives
     * an empty label; every element must be a Contact2.
     */
    public final void setItems(Vector _items) {
        items = _items;
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < _items.size(); i++) {
            sb.append((i != 0 ? ", " : "") + ((Contact2) _items.elementAt(i)).nickname);
        }
        recipientsItem.setLabel(sb.toString());
    }

    public final void resetLayout() {
        super.resetLayout();
        // Deletes index 3 before index 2, so the first removal does not shift the item the second
        // one targets.
        this.delete(3);
        this.delete(2);
    }

    public final void commandAction(Command c, Displayable s) {
        if (c == super.sendCommand) {
            // An empty number, or one LocationForm rejects, gets the alert at the end of this
            // branch; a valid number shorter than 4 characters gets a 3-second alert and returns
            // before any call state changes.
            if ((numberField.getString()).compareTo("") != 0
                    && LocationForm.isValidPhone(numberField.getString())) {
                if (numberField.getString().length() < 4) {
                    IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(191), null, null, 3000, this);
                    return;
                }
                prepareSubmit();
                String number = buildNumber(codeChoice, numberField);

                // The dialed number comes first, then each participant's id cut before '@', e.g.
                // "ann@host" becomes "ann".
                Vector calleeIds = new Vector(); // includes number
                calleeIds.addElement(number);
                Enumeration conferees = items.elements();
                while (conferees.hasMoreElements()) {
                    Contact2 conferee = (Contact2) conferees.nextElement();
                    calleeIds.addElement(conferee.contactId.substring(0, conferee.contactId.indexOf('@')));
                }
                // A size of 2 means exactly one participant, so the call is named after that
                // contact; otherwise string 134 is used.
                IMLoader.getMainScreen().callScreen.setCallName(calleeIds.size() == 2 ? ((Contact2) items.elementAt(0)).nickname : ResourceStrings.getString(134));


                String convoNickname = null;
                if (calleeIds.size() == 2) {
                    convoNickname = ((Contact2) items.elementAt(0)).nickname;
                } else {
                    StringBuffer sb = new StringBuffer();
                    for (int i = 0; i < items.size(); i++) {
                        sb.append((i != 0 ? ", " : "") + ((Contact2) items.elementAt(i)).nickname);
                    }
                    convoNickname = sb.toString();
                }
                // A status equal to string 182 or to the fixed literal clears the note. With a "|
                // " separator, the fixed 10-character prefix is skipped, the space before '|' is
                // dropped and a newline is added: the prefix followed by "0.02 | per min" yields
                // string 278, then "0.02", a newline and "per min".
                if (!statusField.getString().equals(ResourceStrings.getString(182)) && !statusField.getString().equals("No Skype charges")) {
                    int pos;
                    if ((pos = statusField.getString().indexOf("| ")) != -1) {
                        ChatClient.statusNote = ResourceStrings.getString(278) + statusField.getString().substring("SkypeOut: ".length(), pos - 1) + "\n" + statusField.getString().substring(pos + 2, statusField.getString().length());
                    } else {
                        ChatClient.statusNote = statusField.getString();
                    }
                } else {
                    ChatClient.statusNote = "";
                }
                // A fresh enumeration is needed because the first loop used up the earlier one;
                // contacts whose status is 10 are not sent the notification.
                conferees = items.elements();
                while (conferees.hasMoreElements()) {
                    Contact2 conferee = (Contact2) conferees.nextElement();
                    if (conferee.status != 10) {
                        ChatManager.deliverMessage(conferee, Settings.callNotification);
                    }
                }
                IMLoader.getCallManager().startCall(calleeIds, convoNickname, number, selectedName);
                // Lets the contact list return to this form after the call.
                ContactListScreen.previousScreen = this;
                IMLoader.getMainScreen().callScreen.prepare();
                IMLoader.getMainScreen().callScreen.show();
                // The recent-calls entry name is the selected code's country name, a space, then
                // the typed number.
                String fullcallname = countryName(codeChoice.getSelectedIndex()) + " " + numberField.getString();
                ContactRegistry2.getInstance().addRecent(fullcallname, codeChoice, numberField);
            } else {
                // A timeout of -2 is Alert.FOREVER, so this alert stays until the user dismisses
                // it.
                IMLoader.showAlert(ResourceStrings.getString(116), ResourceStrings.getString(174), null, null, -2, this);
            }
        } else if (c == menuCommand) {
            // The menu's only command brings the user back to this form.
            Form menu = new Form(ResourceStrings.getString(128));
            menu.append(ResourceStrings.getString(119));
            menu.append(ResourceStrings.getString(120));
            final Command logoutCommand = new Command(ResourceStrings.getString(214), IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 1);
            menu.addCommand(logoutCommand);
            menu.setCommandListener(new CommandListener() {

                public final void commandAction(Command c, Displayable d) {
                    if (c == logoutCommand) {
                        IMLoader.show(ConferenceScreen.this);
                    }
                }
            });
            IMLoader.show(menu);
        } else if (c == closeCommand) {
            if (returnScreen == null || returnScreen == this) {
                IMLoader.show(IMLoader.getMainScreen());
            } else {
                IMLoader.show(returnScreen);
            }
        } else if (c == backCommand) {
            IMLoader.show(IMLoader.getMainScreen());
        } else {
            // Commands not handled here go to BaseForm.
            super.commandAction(c, s);
        }
    }
}
