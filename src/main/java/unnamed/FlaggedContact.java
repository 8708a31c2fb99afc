/*
 * Extends Contact2 with an enabled flag fixed at construction and a selected flag set later
 * through setSelected.
 */
package unnamed;

public class FlaggedContact extends Contact2 {

    private boolean enabled;
    private boolean selected;

    public FlaggedContact(char network, String name, String nick, byte status, boolean added, boolean enabled) {
        super(network, name, nick, status, added);
        this.enabled = enabled;
    }

    public void setSelected(boolean s) {
        this.selected = s;
    }

}
