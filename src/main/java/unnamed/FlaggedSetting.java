package unnamed;

/**
 * Adds an enabled flag set at construction and a selected flag starting false to Contact2.
 */
public class FlaggedSetting extends Contact2 {

    private boolean enabled;
    private boolean selected;

    public FlaggedSetting(char network, String name, String nick, byte status, boolean x, boolean enabled) {
        super(network, name, nick, status, x);
        this.enabled = enabled;
    }

    public void setSelected(boolean s) {
        this.selected = s;
    }

}
