/*
 * Handles the reconnect prompt shown after an account's login or plan changed while connected.
 * Reconnect disconnects and reconnects the main screen and then shows it, first asking for
 * confirmation when ChatManager reports unread messages. Cancel, or declining that confirmation,
 * shows the main screen without touching the connection.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public final class ReconnectListener
implements CommandListener {
    private final Command reconnectCommand;
    private final Command cancelCommand;

    public ReconnectListener(AccountForm accountForm, Command reconnectCommand, Command cancelCommand) {
        this.reconnectCommand = reconnectCommand;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.reconnectCommand) {
            // With unread messages, the restart waits for a yes on a confirmation form. Commands
            // other than yes and no leave that form open.
            if (ChatManager.getInstance().hasUnread) {
                ConfirmForm confirmForm = new ConfirmForm(ResourceStrings.getString(116), "You have unread messages\r\nAre you sure you want to reconnect anyway?");
                confirmForm.setCommandListener(new CommandListener() {
                    public final void commandAction(Command command, Displayable displayable) {
                        if (command == ConfirmForm.yesCommand) {
                            IMLoader.getMainScreen().disconnect();
                            IMLoader.getMainScreen().connect();
                            IMLoader.show(IMLoader.getMainScreen());
                            return;
                        }
                        if (command == ConfirmForm.noCommand) {
                            IMLoader.show(IMLoader.getMainScreen());
                        }
                    }
                });
                IMLoader.show(confirmForm);
                return;
            }
            // Without unread messages the connection restarts at once: disconnect, then connect,
            // then show the main screen.
            IMLoader.getMainScreen().disconnect();
            IMLoader.getMainScreen().connect();
            IMLoader.show(IMLoader.getMainScreen());
            return;
        }
        if (command == this.cancelCommand) {
            IMLoader.show(IMLoader.getMainScreen());
        }
    }
}
