/*
 * Reacts to the e-mail form's two choices as the user changes them, before any Save. Picking the
 * first unanswered-call option under the restriction is undone at once, and ticking or clearing
 * the e-mail checkbox adds or removes the address field.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemStateListener;

public final class SettingsItemListener
        implements ItemStateListener
{
    private final Settings settings;

    public SettingsItemListener(Settings settings)
    {
        this.settings = settings;
    }

    @Override
    public final void itemStateChanged(Item item) {
        // Restricted status with account type 0 refuses the first unanswered-call option: a
        // link dialog is shown and the selection moves to index 1.
        if (item == Settings.getUnansweredCallChoice(this.settings)) {
            boolean restricted = ContactListScreen.currentStatus.equals(ContactListScreen.restrictedStatus) && SettingsStore.getInstance().getAccountType() == 0;
            if (Settings.getUnansweredCallChoice(this.settings).getSelectedIndex() == 0 && restricted) {
                ContactListScreen.showLinkDialog("", ResourceStrings.getString(99), "http://wap.vendor.example/java/skypeout.php", Settings.getEmailForm(this.settings));
                Settings.getUnansweredCallChoice(this.settings).setSelectedIndex(1, true);
            }
        }
        else if (item == Settings.getEmailChoice(this.settings)) {
            boolean[] flags = new boolean[1];
            // getSelectedFlags returns how many boxes are ticked; with a single box, a count above
            // 0 means it is on.
            if (Settings.getEmailChoice(this.settings).getSelectedFlags(flags) > 0) {
                Settings.getEmailForm(this.settings).append(Settings.getEmailField());
                // Focus moves to the newly added field so the address can be typed at once.
                IMLoader.getDisplay().setCurrentItem(Settings.getEmailField());
            } else {
                Settings.getEmailForm(this.settings).delete(2);
            }
        }
    }
}
