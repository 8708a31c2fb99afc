/*
 * Timer task run each second while the screen is shown: with unread messages it flips
 * screenVisible, which paint checks to draw the message icon, and repaints that corner, so the
 * icon blinks.
 */
package unnamed;

import java.util.TimerTask;

public class RefreshTask extends TimerTask {
    private final ContactListScreen screen;


    RefreshTask(ContactListScreen screen) {
        this.screen = screen;
    }

    public void run() {
        if (ChatManager.getInstance().hasUnread) {
            screen.repaint(screen.getWidth() - 25, 1, 25, 20);
            screen.screenVisible = !screen.screenVisible;
        }
    }
}
