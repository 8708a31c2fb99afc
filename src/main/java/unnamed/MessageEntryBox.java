/*
 * Lets the user compose a chat message of up to 300 characters for the given ChatScreen. Send adds
 * non-empty text to the chat screen with type 2, sends it, clears the box, and returns to the chat
 * screen. Cancel, or sending empty text, returns without changing anything.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class MessageEntryBox extends TextBox implements CommandListener {
    
    private Command sendCommand = null;
    private Command cancelCommand = new Command(Strings.instance.getString(17), Command.BACK, 20);
    private ChatScreen chatScreen;
    
    public MessageEntryBox(ChatScreen chatScreen) {
        super(Strings.instance.getString(131), "", 300, TextField.ANY);
        this.chatScreen = chatScreen;
        //initialize commands
        int sendCommandType = Command.BACK;
        // Any exception while reading the platform leaves the BACK type in place.
        try {
            if (IMLoader.getInstance().platform!=null &&
                IMLoader.getInstance().platform.startsWith("SE")) {
                //"SE" platforms get an OK-type send command
                sendCommandType = Command.OK; 
            }
            
        } catch (Exception e) {}
        sendCommand = new Command(Strings.instance.getString(18), sendCommandType, 10);
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }
    
    public void commandAction(Command com, Displayable d) {
        if (com == sendCommand) {
            String text = getString();
            // Empty text is neither added nor sent, but the chat screen is still shown.
            if (!text.equals("")) {
                chatScreen.addMessage(2, text);
                chatScreen.sendMessage(text);
                //clear the textbox
                setString("");
            }
            //go back to chatscreen
            IMLoader.show(chatScreen);
        } else if (com == cancelCommand) {
            IMLoader.show(chatScreen);
        }
    }
}
