/*
 * Text entry screen for one chat conversation. It keeps unsent text as the conversation's draft,
 * inserts smileys from a picture grid, and sends the text through the chat screen. The constructor
 * restores the draft and sets up four commands, which commandAction handles. The smiley grid
 * reports choices back through the inner SmileyListener, which inserts the matching SMILEYS string
 * at the caret.
 */
package unnamed;

import core.IMLoader;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public final class MessageComposer extends TextBox implements CommandListener {
    private Command smileyCommand    = new Command(ResourceStrings.getString(219), Command.SCREEN, 300);
    private Command clearCommand    = new Command(ResourceStrings.getString(64), Command.SCREEN, 350);

    /**
     * The order must match the images added to the grid in commandAction, because the grid's item
     * index selects the entry here. The padding spaces keep an inserted smiley apart from the text
     * around it.
     */
    public static final String[] SMILEYS = new String[]{
        " :-) ", " :-D ", " :-( ", " ;-) ", " :-P ", " ;( ", " (blush) ", " :@ ", " :-O "
    };
    private Command backCommand;
    private Command sendCommand;
    /**
     * Its conversation's draft is read on construction and written on back and send.
     */
    private ChatScreen chatScreen;

    // UTF-8 encoding of the paragraph separator (U+2029)
    private static final int[] SPECIAL_BYTES = new int[]{226, 128, 169};

    /**
     * Acts as both the grid's item listener and its command listener, bound to the composer that
     * opened the grid.
     */
    private final class SmileyListener implements ItemActionListener, CommandListener {
        private final MessageComposer composer;

        private SmileyListener() {
            this.composer = MessageComposer.this;

        }

        public final void onItemAction(int index) {
            int caret = composer.getCaretPosition();
            // The insert is allowed only if it keeps the text within the box's maximum of 300. For
            // example, 296 characters plus " :-) " (5) is refused with an alert that returns to
            // the composer after 3000 ms.
            if(composer.getString().length() + SMILEYS[index].length() <= composer.getMaxSize()){
                composer.insert(SMILEYS[index], caret);
                IMLoader.show(composer);
            } else {
                IMLoader.showAlert("", ResourceStrings.getString(188), null,
                                  AlertType.ERROR, 3000, composer);
            }
            return;
        }

        public final void commandAction(Command command,
                                         Displayable displayable) {
            // The grid's select command is passed on to the grid's listeners, which include this
            // object through addListener. Any other command, such as back, returns to the composer
            // without inserting.
            if (command == GridCanvas.selectCommand) {
                GridCanvas.getInstance().notifyListeners();
                return;
            }
            IMLoader.show(composer);
            return;
        }

    }

    public MessageComposer(ChatScreen screen) {
        // 300 is the maximum number of characters the box holds.
        super(ResourceStrings.getString(68), "", 300, TextField.ANY);
        chatScreen = screen;
        if(!screen.conversation.draft.equals(""))
            setString(screen.conversation.draft);
        // The send command uses type OK when the platform string starts with "SE" and BACK
        // otherwise. A failure while reading the platform keeps BACK.
        int sendCommandType = Command.BACK;
        try {
            if(IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE"))
                sendCommandType = Command.OK;
        } catch (Exception e){}
        sendCommand = new Command(ResourceStrings.getString(15), sendCommandType, 10);
        if(IMLoader.touchEnabled)
            backCommand = new Command(ResourceStrings.getString(14), Command.CANCEL, 20);
        else
            backCommand = new Command(ResourceStrings.getString(14), Command.BACK, 20);
        addCommand(smileyCommand);
        addCommand(clearCommand);
        addCommand(sendCommand);
        addCommand(backCommand);
        setCommandListener(this);
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            // The text is trimmed and each tab becomes four spaces before any separator
            // conversion.
            String text = getString().trim();
            text = IMLoader.replaceAll(text, String.valueOf('\t'), "    ");

            if (IMLoader.touchEnabled) {
                // replace paragraph separators with line breaks
                try {
                    StringBuffer buf = new StringBuffer();

                    int byteCount = 0;
                    byte[] bytes = null;
                    try {
                        byteCount = text.getBytes("UTF-8").length;
                        bytes = text.getBytes("UTF-8");
                    } catch (Exception e) {
                        byteCount = text.getBytes().length;
                        bytes = text.getBytes();
                    }

                    int pos = 0;
                    int popCount = 0;
                    // pos counts how many separator bytes have matched so far. popCount is the
                    // index in text of the next character to copy. A full match writes "\n" and
                    // skips one character. Any other character is copied at its last byte, a
                    // four-byte one as its two chars (a surrogate pair).
                    for (int i = 0; i < byteCount; i++) {
                        // Example: "a", U+2029, "b" is the bytes 61 E2 80 A9 62. 61 fails the
                        // match and is copied as "a", E2 80 A9 match in turn and write "\n", then
                        // 62 is copied, giving "a\nb". pos++ advances even on a mismatch, so the
                        // else branch resets it.
                        if ((0xFF & (int) bytes[i]) == SPECIAL_BYTES[pos++]) {
                            if(pos == 3){
                                buf = buf.append("\n");
                                popCount++;
                                pos = 0;
                            }
                        } else {
                            pos = 0;
                            // A byte is the last of its character when the array ends or the next
                            // byte is not a 10xxxxxx continuation byte. Only then is a character
                            // copied.
                            if (i + 1 == byteCount || (bytes[i + 1] & 0xC0) != 0x80) {
                                int chars = (i >= 3 && (bytes[i - 3] & 0xF8) == 0xF0) ? 2 : 1;
                                buf = buf.append(text.substring(popCount, (popCount + chars)));
                                popCount += chars;
                            }
                        }
                    }
                    text = buf.toString();
                } catch (Exception e) {
                    // text is replaced only after the loop, so after this alert the text as it was
                    // before conversion is still sent.
                    IMLoader.showAlert(ResourceStrings.getString(0),
                             ResourceStrings.getString(220), null,
                             AlertType.ERROR, 3000, this);
                }
            }

            // Text that is empty after trimming is not sent. The alert returns to the composer and
            // the draft is left as it was.
            if (!text.equals("")) {
                // The message is added to the chat screen with type 2 and sent, then the box and
                // the draft are emptied.
                chatScreen.addMessage(2, text);
                chatScreen.sendMessage(text);
                setString("");
                chatScreen.conversation.draft = "";
                IMLoader.show(chatScreen);
            } else {
                IMLoader.showAlert(
                    ResourceStrings.getString(116),
                    ResourceStrings.getString(221), null,
                    AlertType.ERROR,
                    3000,
                    this);
            }
        }
        else if (command == backCommand) {
            // Back keeps whatever is typed as the draft, which the constructor restores when a
            // composer is built for this chat screen.
            chatScreen.conversation.draft = getString();
            IMLoader.show(chatScreen);
        }
        else if (command == clearCommand){
            setString("");
        }
        else if (command == smileyCommand) {
            // Nine images are added in the same order as SMILEYS and shown three per row, with
            // three rows visible. Back on the grid is the composer's back command, handled by
            // SmileyListener rather than here.
            GridCanvas gc = new GridCanvas("", 25);
            gc.columns = 3;
            gc.setVisibleRows(3);
            gc.addImage(ImageCache.getImage("smiley_amused"));
            gc.addImage(ImageCache.getImage("smiley_laughing"));
            gc.addImage(ImageCache.getImage("smiley_sad"));
            gc.addImage(ImageCache.getImage("smiley_wink"));
            gc.addImage(ImageCache.getImage("smiley_tongueout"));
            gc.addImage(ImageCache.getImage("smiley_crying"));
            gc.addImage(ImageCache.getImage("smiley_ablush"));
            gc.addImage(ImageCache.getImage("smiley_wicked"));
            gc.addImage(ImageCache.getImage("smiley_surprised"));
            gc.addCommand(backCommand);
            SmileyListener smileyListener = new SmileyListener();
            gc.setCommandListener(smileyListener);
            gc.addListener(smileyListener);
            IMLoader.show(gc);
            return;
        }
    }

}
