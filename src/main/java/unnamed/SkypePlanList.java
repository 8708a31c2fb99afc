/*
 * Builds a menu and shows it on construction. Row 0 opens a home page through BrowserLauncher, and
 * each later row opens a PlanDetailForm. Row n uses index n-1 of the parallel arrays planTitles
 * and planDescriptions, so rows 1 to 3 must stay in the same order as those arrays. Back returns
 * to the main screen, and each detail form's back returns to this list.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

public class SkypePlanList extends List implements CommandListener {
    
    private Command backCommand = new Command(Strings.instance.getString(64),
            Command.BACK, 1);
    /**
     * Index k holds the title for list row k+1, matching planDescriptions at the same index.
     */
    private static final String[] planTitles =
    {
        Strings.instance.getString(90),
        "Skype Plan",
        "Skype Out"
    };
    private static final String[] planDescriptions =
    {
        Strings.instance.getString(93),
        "You should specify your Skype Plan in application Settings. There are 3 different Skype plans: Standard, Unlimited for USA & Canada and Skype Pro",
        "SkypeOut is your personal account where you can add Skype credits to make and receive calls in IM+ for Skype Software. Skype credit is necessary for any incoming or outgoing calls. The calling rates with IM+ for Skype Software are by far a lot cheaper than regular phone calls."
    };
    
    
    public SkypePlanList() {
        super(Strings.instance.getString(37), IMPLICIT);
        append(Strings.instance.getString(164), null);
        append(Strings.instance.getString(90), null);
        //Skype Plan
        append("Skype Plan", null);
        //Skype Out
        append("Skype Out", null);
        addCommand(backCommand);
        setCommandListener(this);
        // Constructing the list is enough to display it.
        IMLoader.show(this);
    }

    public void commandAction(Command com, Displayable d) {
        if (com == backCommand) {
            IMLoader.show(IMLoader.getMainScreen());
        } else if (com == List.SELECT_COMMAND) {
            int pos = getSelectedIndex();
            if (pos<0) {
                return;
            }
            // Row 0 only tries to open the home page. Any exception is ignored and the list stays
            // on screen.
            if (pos==0) {
                try {
                    (new BrowserLauncher()).openHomePage();
                } catch (Exception e) {
                }//end catch
                return;
            }
            //the first list entry has no plan text
            pos--;
            // For example, row 2 becomes index 1, giving the second title and description.
            new PlanDetailForm(planTitles[pos], planDescriptions[pos]);
        }
    }

    /**
     * Hands the detail form this list's own Command object, so the identity check in its
     * commandAction matches.
     */
    public static Command getBackCommand(SkypePlanList outer) {
        return outer.backCommand;
    }
    
    
    /**
     * Shows one plan's text as soon as it is built; its back command returns to the enclosing
     * list.
     */
    class PlanDetailForm extends Form implements CommandListener {

        private final SkypePlanList parentList;
        
        public PlanDetailForm(String title, String text) {
            super(title);
            parentList = SkypePlanList.this;
            append(text);
            addCommand(SkypePlanList.getBackCommand(SkypePlanList.this));
            setCommandListener(this);
            IMLoader.show(this);
        }

        public void commandAction(Command com, Displayable d) {
            if (com == SkypePlanList.getBackCommand(parentList)) {
                IMLoader.show(parentList);
            }
        }
        
    }
    
}
