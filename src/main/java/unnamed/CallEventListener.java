/*
 * Applies session events from EventHub to the ContactListScreen it was built with. Sign-in and
 * sign-out swap that screen's command set, clear its connecting flag and banner and refresh its
 * title; sign-out also shows the error text. Call events turn a state keyword into status text for
 * the call forms, or raise an answer prompt for an incoming call. Every handler writes the
 * screen's package-level fields directly.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

public final class CallEventListener extends ChatListener {
    private final ContactListScreen screen;


    public CallEventListener(ContactListScreen screen) {
        this.screen = screen;
    }

    /**
     * Switches to the logged-in command set and clears the connecting banner.
     */
    public void onSignedIn(char type, byte presence) {
        // MIDP's addCommand has no effect for a command already on the screen, so repeated
        // sign-ins leave one copy of each.
        screen.connecting = false;
        screen.removeCommand(screen.loginCommand);
        screen.addCommand(screen.logoutCommand);
        screen.addCommand(screen.callPhoneCommand);
        screen.addCommand(screen.groupCallCommand);
        screen.addCommand(screen.addContactCommand);

        screen.hideConnectingBanner();
        screen.updateTitle();
    }

    /**
     * Reverses onSignedIn, then shows errorMsg as an error alert over the main screen with
     * IMLoader.noTimeout.
     */
    public void showSignedOut(char type, String errorMsg) {
        screen.connecting = false;
        screen.removeCommand(screen.callPhoneCommand);
        screen.removeCommand(screen.groupCallCommand);
        screen.removeCommand(screen.addContactCommand);
        screen.removeCommand(screen.logoutCommand);
        screen.addCommand(screen.loginCommand);

        screen.hideConnectingBanner();
        screen.updateTitle();
        IMLoader.showAlert("", errorMsg, null, AlertType.ERROR, IMLoader.noTimeout, IMLoader.getMainScreen());

    }


    /**
     * Forgets which groups were collapsed and which contacts were held back. Rows removed by
     * collapsing are not restored here; a later refreshContact gives those contacts rows again.
     */
    public void forgetCollapsedGroups(char type) {
        screen.connecting = false;
        screen.collapsedGroups.removeAllElements();
        screen.collapsedContacts.removeAllElements();
    }


    /**
     * Stores status as the count text that updateTitle adds after the status name; "-1" keeps the
     * previous text.
     */
    public void removeContact(String status) {
        if (!status.equals("-1"))
            screen.callCountText = status;

        screen.updateTitle();
    }

    public void showCallStatus(String str) {
        // Any keyword other than the four checked keeps "Calling..."; "finished", for example,
        // gives "Call finished.".
        String text = "Calling...";
        if (str.equals("inprogress"))
            text = "Call in progress...";
        else if (str.equals("finished"))
            text = "Call finished.";
        else if (str.equals("refused"))
            text = "Call refused.";
        else if (str.equals("missed"))
            text = "Call missed.";

        screen.callStatus = text;

        ((CallBackForm) (CallContactsForm.getInstance())).setCallStatus(screen.callStatus);
        // Both call forms receive the same text, so whichever one is showing reports the current
        // state.
        CallBackForm.getInstance().setCallStatus(screen.callStatus);
    }

    /**
     * OK answers and shows the screen's wait screen, whose cancel declines later; cancel declines
     * at once and returns to the main screen.
     */
    public void showIncomingCall(final String fromUser) {
        TextForm conferenceForm = new TextForm("Incoming Call", "Incomming call from " + fromUser + "\nDo you wish to answer the call?");
        conferenceForm.setCommandListener(new CommandListener() {
            public void commandAction(Command command, Displayable displayable) {
                if (command == TextForm.okCommand) {
                    IMLoader.getClient().answerCall(true);
                    IMLoader.show(screen.callScreen);
                }
                if (command == TextForm.cancelCommand) {
                    IMLoader.getClient().answerCall(false);
                    IMLoader.show(IMLoader.getMainScreen());
                }
            }
        });
        IMLoader.show(conferenceForm);
    }


    /**
     * Shows msg as a warning alert, passing the displayable currently on this MIDlet's Display as
     * showAlert's last argument.
     */
    public void showMessage(String msg, boolean error) {
        Display current = Display.getDisplay(IMLoader.getInstance());
        IMLoader.showAlert(null, msg, null, AlertType.WARNING, -2, current.getCurrent());
    }
}
