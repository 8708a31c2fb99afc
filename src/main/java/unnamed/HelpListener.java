/*
 * Handles the two commands of the account help form. Back returns to the owning AccountForm, and
 * info opens a second text screen whose close command returns to the help form.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class HelpListener
implements CommandListener {
    private final Command backCommand;
    private final Command infoCommand;
    /**
     * The help form this listener serves, kept so the info screen's close command goes back to it
     * rather than to the account form.
     */
    private final Form infoForm;
    private final AccountForm owner;

    public HelpListener(AccountForm accountForm, Command backCommand, Command infoCommand, Form infoForm) {
        this.owner = accountForm;
        this.backCommand = backCommand;
        this.infoCommand = infoCommand;
        this.infoForm = infoForm;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.backCommand) {
            IMLoader.show(this.owner);
            return;
        }
        if (command == this.infoCommand) {
            Form form = new Form(ResourceStrings.getString(197));
            // Declared final so the anonymous listener below can compare against it. Any other
            // command on the info screen is ignored.
            final Command closeCommand = new Command(ResourceStrings.getString(14), 2, 1);
            form.append(ResourceStrings.getString(162));
            form.append(ResourceStrings.getString(163));
            form.addCommand(closeCommand);
            form.setCommandListener(new CommandListener() {
                public final void commandAction(Command command, Displayable displayable) {
                    if (command == closeCommand) {
                        IMLoader.show(HelpListener.this.infoForm);
                    }
                }
            });
            IMLoader.show(form);
            return;
        }
    }
}
