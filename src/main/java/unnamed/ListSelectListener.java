/*
 * Forwards a list selection to the screen's commandAction as SELECT_COMMAND, doing nothing while
 * the main screen has no rows.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.List;

public class ListSelectListener implements SelectionListener {
    private final ContactListScreen screen;


    ListSelectListener(ContactListScreen screen) {
        this.screen = screen;
    }

    public void onSelect(int index) {
        if (IMLoader.getMainScreen().getSize() > 0)
            screen.commandAction(List.SELECT_COMMAND, IMLoader.getMainScreen());
    }
}
