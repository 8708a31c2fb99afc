/*
 * Turns RegistrationClient results into launch steps. Text and titled results continue to the
 * start screen; the titled result first saves the registration URL as an account with a true flag.
 * Alert results may show an update form, limited by a timestamp kept in long record 17. Event
 * results show a registration error notice.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

public final class ClientIdCallback implements UiCallback {

    /**
     * The registration URL passed to ClientId.start, saved when a titled result arrives.
     */
    private final String url;

    public ClientIdCallback(String url) {
        this.url = url;
    }

    public void notifyText(String text) {
        ClientId.resumeLaunch();
    }

    public void notifyTitled(String title, String value) {
        SettingsStore.getInstance().setAccount(url, true);
        ClientId.resumeLaunch();
    }

    /**
     * Severities 0, 1 and 2 allow the notice once per 5, 2 and 1 days since the time in record 17;
     * any other severity never shows it. The url parameter hides the field and is the link that
     * Update opens.
     */
    public void notifyAlert(String title, int severity, String url, String value) {
        long lastTime = SettingsStore.getLongRecord(17);
        boolean showMsg = false;
        switch (severity) {
            case 0:
                // every 5 days
                if ((System.currentTimeMillis() - lastTime) > 5 * 24 * 60 * 60 * 1000)
                    showMsg = true;
                break;
            case 1:
                // every 2 days
                if ((System.currentTimeMillis() - lastTime) > 2 * 24 * 60 * 60 * 1000)
                    showMsg = true;
                break;
            case 2:
                // every 1 days
                if ((System.currentTimeMillis() - lastTime) > 24 * 60 * 60 * 1000)
                    showMsg = true;
                break;
        }
        if (showMsg) {
            // The time is saved before the form appears, so the interval counts from when the
            // notice was shown, whatever the user chooses.
            SettingsStore.setLongRecord(System.currentTimeMillis(), 17);

            String caption = "New version of IM+ available!";

            final Form form = new Form(caption);
            final Command updateButton = new Command("Update", Command.OK, 1);
            Command cancelButton = new Command("Cancel", Command.CANCEL, 2);
            final String link = url;

            String message = "Do you wish to update IM+ for Skype Software now?\n";
            form.append(message);

            StringItem si = new StringItem("Version: ", title + "\n");
            form.append(si);

            if (value != null) {
                si = new StringItem("Update notes: ", value + "\n");
                form.append(si);
            }

            form.addCommand(updateButton);
            form.addCommand(cancelButton);

            // The screen showing before the form is kept so Cancel can return to it.
            final Displayable current = IMLoader.getDisplay().getCurrent();
            form.setCommandListener(new CommandListener() {

                public void commandAction(Command c, Displayable s) {
                    if (c == updateButton) {
                        try {
                            // Update asks the platform to open the link and then exits. A failed
                            // request is ignored, and the exit still happens.
                            IMLoader.getInstance().platformRequest(link);
                        } catch (Exception ignored) {
                        }
                        IMLoader.getInstance().shutdown(false);
                    } else {
                        IMLoader.show(current);
                    }
                }
            }
            );
            IMLoader.show(form);
        }
    }

    public void notifyEvent(int error, String message, String reason) {
        // error becomes the result code for the notice and message becomes its details; reason is
        // not passed on.
        ClientId.reportError("Registration:\n", error, message);
    }
}
