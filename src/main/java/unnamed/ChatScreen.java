package unnamed;

import core.IMLoader;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ChatScreen extends Canvas implements CommandListener {

    public Contact2 conversation;
    private int drawY;
    private int contentTop;
    private int lineCount;
    private int height;
    private int width;
    private Vector lines;
    private Font font;
    private int lineHeight;
    private int wrapWidth = 0;
    private int penX = 0;
    private boolean inNameSpan = false;
    private boolean ownNameSpan = false;
    private Command callCommand;
    private Command composeCommand;
    private Command backCommand;
    Command clearCommand;
    private Command historyCommand;
    private Command activeChatsCommand;
    private Command enableCommand;
    private Command disableCommand;
    private Command closeCommand;
    private int smileyWidth = 0;
    /**
     * Graphics.LEFT, always combined with TOP when drawing.
     */
    private int anchor = Graphics.LEFT;
    private boolean blinkOn = false;
    private Timer blinkTimer = new Timer();
    private int scrollThumbY = 1;
    public int scrollThumbHeight;
    private int scrollbarColor = 0;
    private final int firstLineY;
    private final int scrollTop; // scrollbar related!
    private final int scrollBottom;
    private final int scrollTrackHeight;
    private boolean pendingScroll;
    private int firstVisibleLine;
    private int lastVisibleLine;

    public ChatScreen(Contact2 conversation) {
        // Proportional face, plain style, small size.
        this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // Row height is the taller of the font and the smiley image, plus one pixel when the image
        // is taller.
        this.lineHeight = this.font.getHeight() < ImageCache.getImage("smiley_amused").getHeight() ? ImageCache.getImage("smiley_amused").getHeight() + 1 : this.font.getHeight();
        // firstLineY is the fixed y of the first row when not scrolled, below the nickname header
        // and the dialog image. contentTop starts here and moves by lineHeight as rows scroll.
        this.firstLineY = this.contentTop = this.font.getHeight() + ChatManager.getInstance().leftDialogImage.getHeight() + 1;
        this.drawY = 0;
        this.height = this.getHeight();
        this.width = this.getWidth();
        this.smileyWidth = ImageCache.getImage("smiley_amused").getWidth();
        this.lines = new Vector();
        this.conversation = conversation;
        this.initCommands();
        this.addCommands();
        this.setCommandListener(this);
        this.scrollTop = this.firstLineY + 5;
        this.scrollBottom = this.height - 2;
        // Inclusive span, hence +1. With firstLineY 20 and height 160, the track runs from 25 to
        // 158 and is 134 pixels tall.
        this.scrollTrackHeight = this.scrollBottom - this.scrollTop + 1;
    }

    private void initCommands() {
        // Compose and call are OK commands when screen commands are used, otherwise SCREEN. The
        // priorities set the menu order.
        int commandType = IMLoader.touchEnabled ? Command.OK : Command.SCREEN;
        this.composeCommand = new Command(ResourceStrings.getString(79), commandType, 10);
        this.callCommand = new Command(ResourceStrings.getString(88), commandType, 20);
        if (IMLoader.touchEnabled) {
            this.backCommand = new Command(ResourceStrings.getString(14), Command.CANCEL, 30);
        } else {
            this.backCommand = new Command(ResourceStrings.getString(14), Command.BACK, 30);
        }
        this.activeChatsCommand = new Command(ResourceStrings.getString(215), Command.SCREEN, 35);
        this.historyCommand = new Command(ResourceStrings.getString(57), Command.SCREEN, 40);
        this.closeCommand = new Command(ResourceStrings.getString(87), Command.SCREEN, 50);
        this.clearCommand = new Command(ResourceStrings.getString(216), Command.SCREEN, 60);
        this.enableCommand = new Command(ResourceStrings.getString(217), Command.SCREEN, 37);
        this.disableCommand = new Command(ResourceStrings.getString(218), Command.SCREEN, 37);
    }

    private void addCommands() {
        this.addCommand(this.composeCommand);
        this.addCommand(this.backCommand);
        this.addCommand(this.callCommand);
        this.addCommand(this.historyCommand);
        this.addCommand(this.closeCommand);
        this.addCommand(this.clearCommand);
        this.addCommand(this.activeChatsCommand);
        // Exactly one of enable or disable is present, matching Settings.timeStampsEnabled;
        // refreshCommands and commandAction keep it that way.
        if (!Settings.timeStampsEnabled) {
            this.addCommand(this.enableCommand);
        } else {
            this.addCommand(this.disableCommand);
        }
    }

    /**
     * Removes both commands first so the swap works whichever one is present. Every key in
     * openChats must map to a ChatScreen in chatScreens, or the cast fails.
     */
    public static void refreshCommands() {
        Vector openChats = ChatManager.getInstance().openChats;
        for (int i = 0; i < openChats.size(); i++) {
            ChatScreen chatScreen = (ChatScreen) ChatManager.getInstance().chatScreens.get(openChats.elementAt(i));
            chatScreen.removeCommand(chatScreen.disableCommand);
            chatScreen.removeCommand(chatScreen.enableCommand);
            chatScreen.addCommand(Settings.timeStampsEnabled ? chatScreen.disableCommand : chatScreen.enableCommand);
        }
    }

    public final void sendMessage(String s) {
        ChatManager.deliverMessage(this.conversation, s);
        HistoryManager.getInstance().saveMessage(this.conversation, (byte) 2, s);
    }

    public final void paint(final Graphics graphics) {
        this.drawY = this.contentTop;
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setFont(this.font);
        this.lineCount = this.lines.size();
        // Any exception while drawing rows is swallowed: later rows are skipped, but the header,
        // indicator and scrollbar are still painted.
        try {
            drawMessages(graphics);
        } catch (Exception e) {
        }
        // The header band is painted after the rows, so rows scrolled above firstLineY are covered
        // by it.
        graphics.setColor(16777215);
        graphics.fillRect(0, 0, this.width, this.lineHeight + 3);
        graphics.setColor(0);
        graphics.drawString(this.conversation.nickname, 8, 1, Graphics.TOP | this.anchor);
        graphics.drawLine(7, this.lineHeight + 1, this.width - 8, this.lineHeight + 1);
        if (ChatManager.getInstance().hasMultipleChats()) {
            graphics.drawImage(ChatManager.getInstance().leftDialogImage, 1, this.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
            graphics.drawImage(ChatManager.getInstance().rightDialogImage, this.width - 5, this.lineHeight - 2, Graphics.TOP | Graphics.LEFT);
        }
        if (this.blinkOn) {
            this.drawIndicator(graphics);
        }
        this.drawScrollbar(graphics);
    }

    private void drawIndicator(final Graphics graphics) {
        if (ChatManager.getInstance().hasUnread) {
            graphics.drawImage(IMLoader.getMainScreen().messageIcon, this.width - 2, 1, Graphics.TOP | Graphics.RIGHT);
        }
    }

    public final void showNotify() {
        // A new Timer is made on every show, because hideNotify cancels the previous one and a
        // cancelled java.util.Timer cannot be scheduled again. A Timer still running (the one made
        // with the screen) is cancelled first, so its thread ends.
        if (ChatManager.getInstance().hasUnreadFrom(this.conversation)) {
            ChatManager.getInstance().markRead(this.conversation);
        }
        this.blinkOn = true;
        if (this.blinkTimer != null) {
            this.blinkTimer.cancel();
        }
        this.blinkTimer = new Timer();
        this.blinkTimer.schedule(new TimerTask() {
            public final void run() {
                if (ChatManager.getInstance().hasUnread) {
                    // Repaints only the header strip each second while messages are unread, so the
                    // new-message icon flashes.
                    ChatScreen.this.repaint(0, 1, getScreenWidth(ChatScreen.this), getLineHeight(ChatScreen.this) - 2 + ChatManager.getInstance().leftDialogImage.getHeight());
                    setBlinkOn(ChatScreen.this, !isBlinkOn(ChatScreen.this));
                }
            }
        }, 1000L, 1000L);
    }

    /**
     * A second call finds blinkTimer null, and the catch absorbs the resulting exception.
     */
    public final void hideNotify() {
        this.blinkOn = false;
        try {
            this.blinkTimer.cancel();
            this.blinkTimer = null;
        } catch (Exception ex) {
        }
    }

    private void drawMessages(final Graphics graphics) {
        boolean smileyDrawn = false;
        boolean nameMatches = false;
        String ownName = ResourceStrings.getString(49);
        // Declared outside the row loop, so once a '[' row starts grey system text, its wrapped
        // continuation rows stay grey until a later row opens a '<' name span. inNameSpan and
        // ownNameSpan are fields, so a name span can also carry over to the next row.
        boolean inSystemText = false;
        int first = 0;
        int last = this.lineCount;
        // Set by scrollUp and scrollDown. This paint draws only rows firstVisibleLine-1 up to
        // lastVisibleLine, where firstVisibleLine is 1-based, starting at firstLineY. The flag is
        // cleared so the next paint draws every row from contentTop again.
        if (this.pendingScroll) {
            first = this.firstVisibleLine - 1;
            last = this.lastVisibleLine;
            this.pendingScroll = false;
            this.drawY = this.firstLineY;
        }
        for (int i = first; i < last; ++i) {
            final String line = (String) this.lines.elementAt(i);
            this.penX = 2;
            final boolean hasSmiley = containsSmiley(line);
            boolean hasTimeStamp = false;
            for (int j = 0; j < line.length(); ++j) {
                // a one-digit hour makes the time stamp one character shorter
                int shortHour;
                // A one-digit hour shifts every later position one to the left. "(9:05)" has ':'
                // at index 2 and ')' at index 5, giving 1; "(12:05)" gives 0.
                if (line.length() > 5 && line.charAt(0) == '(' && line.charAt(2) == ':' && line.charAt(5) == ')') {
                    shortHour = 1;
                } else {
                    shortHour = 0;
                }
                if (j == 0 && line.length() > 6 - shortHour && line.charAt(j) == '(' && line.charAt(3 - shortHour) == ':' && line.charAt(6 - shortHour) == ')') {
                    hasTimeStamp = true;
                    try {
                        // A stamp followed by the own-name marker is drawn blue, otherwise red. If
                        // the line is too short, the catch draws it black and treats the line as
                        // unstamped.
                        if (line.substring(7 - shortHour, 13 - shortHour).equals("<" + ownName + ">:")) {
                            graphics.setColor(2397917);
                        } else {
                            graphics.setColor(16711680);
                        }
                    } catch (Exception ex) {
                        graphics.setColor(0);
                        hasTimeStamp = false;
                    }
                    for (int k = 0; k < "(##:##)".length() - shortHour; ++k) {
                        graphics.drawChar(line.charAt(k), this.penX, this.drawY, Graphics.TOP | this.anchor);
                        this.penX += this.font.charWidth(line.charAt(k));
                    }
                    // Moves j onto the stamp's closing ')', so the loop's ++j continues after it.
                    // For "(12:05)" j becomes 6 and the next character read is index 7.
                    j += 6 - shortHour;
                } else {
                    int stampLength = "(##:##)".length();
                    int nameStart;
                    if (hasTimeStamp) {
                        // The name starts right after the stamp, at index 7 or 6, unless the
                        // current character is '['.
                        nameStart = stampLength - shortHour;
                        if (line.charAt(j) == '[') {
                            nameStart = 0;
                        }
                    } else {
                        nameStart = 0;
                    }
                    // At the name position, decide once per row whether it starts with the own
                    // name or the contact's nickname. Only such rows get name or system colouring.
                    if (j == nameStart) {
                        if (hasTimeStamp) {
                            if (line.length() >= 8 + ownName.length() - shortHour && line.substring(8 - shortHour, 8 + ownName.length() - shortHour).equals(ownName)
                                    || line.length() >= 8 + this.conversation.nickname.length() - shortHour && line.substring(8 - shortHour, 8 + this.conversation.nickname.length() - shortHour).equals(this.conversation.nickname)
                                    || line.length() >= this.conversation.nickname.length() + 1 && line.substring(1, this.conversation.nickname.length() + 1).equals(this.conversation.nickname)) {
                                nameMatches = true;
                            } else {
                                nameMatches = false;
                            }
                        } else if (line.length() >= ownName.length() + 1 && line.substring(1, ownName.length() + 1).equals(ownName)
                                || line.length() >= this.conversation.nickname.length() + 1 && line.substring(1, this.conversation.nickname.length() + 1).equals(this.conversation.nickname)) {
                            nameMatches = true;
                        } else {
                            nameMatches = false;
                        }
                    }
                    // '[' starts system text (addMessage type 3), drawn grey to the end. '<'
                    // starts a name span.
                    if (j == nameStart && (line.charAt(j) == '<' || line.charAt(j) == '[') && nameMatches) {
                        if (line.charAt(j) == '[') {
                            inSystemText = true;
                            this.inNameSpan = false;
                            graphics.setColor(13355727);
                            graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                        } else {
                            this.inNameSpan = true;
                            inSystemText = false;
                            if (hasTimeStamp) {
                                if (7 + shortHour + ownName.length() + 2 < line.length() && line.substring(j, j + ownName.length() + 2).equals("<" + ownName + ">")) {
                                    nameMatches = true;
                                } else {
                                    nameMatches = false;
                                }
                            } else if (ownName.length() + 3 < line.length() && line.substring(j, ownName.length() + 3).equals("<" + ownName + ">:")) {
                                nameMatches = true;
                            } else if (this.conversation.nickname.length() + 3 < line.length() && line.substring(j, this.conversation.nickname.length() + 3).equals("<" + this.conversation.nickname + ">:")) {
                                nameMatches = false;
                            } else {
                                this.inNameSpan = false;
                            }
                            if (nameMatches) {
                                this.ownNameSpan = true;
                                graphics.setColor(2397917);
                            } else {
                                this.ownNameSpan = false;
                                graphics.setColor(16711680);
                            }
                            graphics.setColor(0);
                            graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                        }
                    } else if (this.inNameSpan && line.charAt(j) == '>' && line.length() > j + 1 && line.charAt(j + 1) == ':') {
                        this.inNameSpan = false;
                        graphics.setColor(0);
                        graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                    } else if (this.inNameSpan) {
                        if (this.ownNameSpan) {
                            graphics.setColor(2397917);
                        } else {
                            graphics.setColor(16711680);
                        }
                        graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                    } else if (inSystemText) {
                        graphics.setColor(13355727);
                        graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                    } else {
                        graphics.setColor(0);
                        // Carriage return and newline are not drawn, but still advance penX by
                        // their char width below.
                        if (line.charAt(j) != '\r' && line.charAt(j) != '\n') {
                            boolean drawn = true;
                            // hasSmiley is tested for the whole row. Reading past the row end
                            // while matching lands in the catch, and the character is drawn as
                            // text.
                            if (hasSmiley) {
                                try {
                                    if (line.charAt(j) == ':') {
                                        if (line.charAt(j + 1) == ')') {
                                            graphics.drawImage(ImageCache.getImage("smiley_amused"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '(') {
                                            graphics.drawImage(ImageCache.getImage("smiley_sad"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '$') {
                                            graphics.drawImage(ImageCache.getImage("smiley_ablush"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '@') {
                                            graphics.drawImage(ImageCache.getImage("smiley_wicked"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == 'D') {
                                            graphics.drawImage(ImageCache.getImage("smiley_laughing"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == 'P') {
                                            graphics.drawImage(ImageCache.getImage("smiley_tongueout"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '\'') {
                                            if (line.charAt(j + 2) == '(') {
                                                graphics.drawImage(ImageCache.getImage("smiley_crying"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                                j += 2;
                                            } else {
                                                drawn = false;
                                            }
                                        } else if (line.charAt(j + 1) == 'O') {
                                            graphics.drawImage(ImageCache.getImage("smiley_surprised"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '-') {
                                            if (line.charAt(j + 2) == ')') {
                                                graphics.drawImage(ImageCache.getImage("smiley_amused"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else if (line.charAt(j + 2) == '(') {
                                                graphics.drawImage(ImageCache.getImage("smiley_sad"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else if (line.charAt(j + 2) == 'D') {
                                                graphics.drawImage(ImageCache.getImage("smiley_laughing"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else if (line.charAt(j + 2) == 'P') {
                                                graphics.drawImage(ImageCache.getImage("smiley_tongueout"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else if (line.charAt(j + 2) == 'o' || line.charAt(j + 2) == 'O') {
                                                graphics.drawImage(ImageCache.getImage("smiley_surprised"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else if (line.charAt(j + 2) == '$') {
                                                graphics.drawImage(ImageCache.getImage("smiley_ablush"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            } else {
                                                drawn = false;
                                                j -= 2;
                                            }
                                            j += 2;
                                        } else {
                                            drawn = false;
                                        }
                                    } else if (line.charAt(j) == ';') {
                                        if (line.charAt(j + 1) == ')') {
                                            graphics.drawImage(ImageCache.getImage("smiley_wink"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else if (line.charAt(j + 1) == '-' && line.charAt(j + 2) == ')') {
                                            graphics.drawImage(ImageCache.getImage("smiley_wink"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            j += 2;
                                        } else if (line.charAt(j + 1) == '(') {
                                            graphics.drawImage(ImageCache.getImage("smiley_crying"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            ++j;
                                        } else {
                                            drawn = false;
                                        }
                                    } else if (line.charAt(j) == '(') {
                                        // "(blush)" is 7 characters, so j += 6 leaves the loop's
                                        // ++j just past the ')'.
                                        if (line.substring(j).length() >= "(blush)".length() && line.substring(j, j + 7).compareTo("(blush)") == 0) {
                                            graphics.drawImage(ImageCache.getImage("smiley_ablush"), this.penX, this.drawY, Graphics.TOP | this.anchor);
                                            j += 6;
                                        } else {
                                            drawn = false;
                                        }
                                    } else {
                                        drawn = false;
                                    }
                                } catch (IndexOutOfBoundsException ex) {
                                    drawn = false;
                                }
                            } else {
                                drawn = false;
                            }
                            if (!drawn) {
                                smileyDrawn = false;
                                graphics.drawChar(line.charAt(j), this.penX, this.drawY, Graphics.TOP | this.anchor);
                            } else {
                                smileyDrawn = true;
                            }
                        }
                    }
                    // A smiley advances by the image width instead of the width of the characters
                    // it replaced.
                    if (smileyDrawn) {
                        smileyDrawn = false;
                        this.penX += this.smileyWidth;
                    } else {
                        this.penX += this.font.charWidth(line.charAt(j));
                    }
                }
            }
            // A row holding a smiley is one pixel taller than the image; otherwise it uses
            // lineHeight. When the image is taller than the font, both are the same.
            this.drawY += hasSmiley ? ImageCache.getImage("smiley_amused").getHeight() + 1 : this.lineHeight;
        }
    }

    /**
     * Type 2 uses the own name as sender and type 3 formats a "[name]: text" system line with no
     * stamp. Any other type uses the contact's nickname. Tabs become spaces, and text that is
     * empty after trimming is dropped.
     */
    public final void addMessage(final int type, final String s) {
        final String sender = (type == 2) ? ResourceStrings.getString(49) : this.conversation.nickname;
        final String trim = s.trim();
        String text;
        if ((text = trim.replace('\t', ' ')).length() == 0) {
            return;
        }
        String message;
        if (type == 3) {
            message = "[" + sender + "]: " + text;
        } else if (Settings.timeStampsEnabled) {
            // Calendar field 10 is HOUR (0-11) and 9 is AM_PM, so PM adds 12 to give a 24-hour
            // value. The hour is not padded, so 9 o'clock gives "(9:05)"; drawMessages relies on
            // shortHour for that case. Minutes are padded: 5 becomes "05".
            int hour = Calendar.getInstance().get(Calendar.HOUR);
            if (Calendar.getInstance().get(Calendar.AM_PM) == Calendar.PM) {
                hour += 12;
            }
            int minute;
            String minutes = String.valueOf(minute = Calendar.getInstance().get(Calendar.MINUTE));
            if (minute <= 9) {
                minutes = "0" + String.valueOf(minute);
            }
            message = "(" + hour + ":" + minutes + ")" + "<" + sender + ">: " + text;
        } else {
            message = "<" + sender + ">: " + text;
        }
        // Each row is filled from fitLine chunks until fewer than 18 pixels remain, a chunk ends
        // in a newline, or fitLine returns "". wrapWidth restarts at width - 5 for every row.
        final StringBuffer sb = new StringBuffer();
        int length = 0;
        while (length < message.length()) {
            this.wrapWidth = this.width - 5;
            while (this.wrapWidth > 17 && length < message.length()) {
                final String fitLine = this.fitLine(message.substring(length, message.length()), this.wrapWidth);
                length += fitLine.length();
                sb.append(fitLine);
                if (!containsSmiley(fitLine)) {
                    this.wrapWidth -= this.font.stringWidth(fitLine);
                } else {
                    this.wrapWidth -= this.measureText(fitLine, this.font);
                }
                if (fitLine.endsWith("\n") || fitLine.equals("")) {
                    break;
                }
            }
            this.lines.addElement(sb.toString());
            // Once there are more rows than fit (height / lineHeight - 2), each further row moves
            // the content up one lineHeight so the newest row stays in view. With height 160 and
            // lineHeight 14 that limit is 9, so the tenth row and every later one shift contentTop
            // by 14.
            if (this.lines.size() > this.height / this.lineHeight - 2) {
                this.contentTop -= this.lineHeight;
            }
            sb.delete(0, sb.length());
        }
        this.repaint();
    }

    /**
     * Returns the next chunk of text, up to and including the first break character (space,
     * newline, ',', '.', '?', '!', '(' or ')'). The appended space always gives a break point, so
     * the last word comes back with that space. The caller's length counter can then pass
     * message.length() by one, which still ends its loops.
     */
    private String fitLine(String substring, int n) {
        int index = 0;
        substring = substring + ' ';
        if (substring.indexOf(' ') > 0 && substring.indexOf(' ') != -1) {
            index = substring.indexOf(' ');
        }
        if (substring.indexOf('\n') < index && substring.indexOf('\n') != -1) {
            index = substring.indexOf('\n');
        }
        if (substring.indexOf(',') < index && substring.indexOf(',') != -1) {
            index = substring.indexOf(',');
        }
        if (substring.indexOf('.') < index && substring.indexOf('.') != -1) {
            index = substring.indexOf('.');
        }
        if (substring.indexOf('?') < index && substring.indexOf('?') != -1) {
            index = substring.indexOf('?');
        }
        if (substring.indexOf('!') < index && substring.indexOf('!') != -1) {
            index = substring.indexOf('!');
        }
        if (substring.indexOf('(') < index && substring.indexOf('(') != -1) {
            index = substring.indexOf('(');
            // keep "(blush)" together
            if (substring.indexOf(')', index) != -1 && substring.substring(index, substring.indexOf(')', index) + 1).equals("(blush)")) {
                // A "(blush)" at the start of the chunk is returned whole, up to its ')'.
                // Otherwise the break moves to just before the '('. For example, "hi(blush)"
                // breaks after "hi".
                if (substring.substring(0, index).equals("")) {
                    index = substring.indexOf(')', index);
                } else {
                    --index;
                }
            }
        }
        if (substring.indexOf(')') < index && substring.indexOf(')') != -1) {
            index = substring.indexOf(')');
        }
        StringBuffer sb = new StringBuffer();
        if (this.measureText(substring.substring(0, index + 1), this.font) > n) {
            // Only a fresh row (n equal to the full wrap width) may split a word. On a partly
            // filled row, "" tells addMessage to start a new row instead.
            if (n != this.width - 5) {
                return "";
            }
            for (int i = 0; i < substring.substring(0, index + 1).length() && this.measureText(sb.toString() + substring.substring(0, index + 1).charAt(i), this.font) < n; ++i) {
                sb.append(substring.substring(0, index + 1).charAt(i));
            }
        } else {
            sb.append(substring.substring(0, index + 1));
        }
        return sb.toString();
    }

    private static boolean containsSmiley(final String s) {
        if (s.indexOf(":)") == -1 && s.indexOf(":@") == -1 && s.indexOf(":$") == -1 && s.indexOf(":-$") == -1 && s.indexOf(";(") == -1 && s.indexOf(":O") == -1 && s.indexOf("(blush)") == -1 && s.indexOf(":-)") == -1 && s.indexOf(":(") == -1 && s.indexOf(":'(") == -1 && s.indexOf(":-(") == -1 && s.indexOf(";)") == -1 && s.indexOf(";-)") == -1 && s.indexOf(":-D") == -1 && s.indexOf(":D") == -1 && s.indexOf(":P") == -1 && s.indexOf(":-P") == -1 && s.indexOf(":-o") == -1 && s.indexOf(":-O") == -1) {
            return false;
        }
        return true;
    }

    /**
     * Pixel width of s with each supported smiley counted as smileyWidth rather than as its
     * characters. An index past the end stops the count, so a ':' or ';' as the last character
     * adds no width.
     */
    private int measureText(final String s, final Font font) {
        StringBuffer sb = new StringBuffer(s);
        int n = 0;
        boolean isSmiley = false;
        try {
            for (int i = 0; i < sb.length(); ++i) {
                isSmiley = false;
                if (sb.charAt(i) != ':' && sb.charAt(i) != ';') {
                    if (sb.charAt(i) == ';') {
                        if (sb.charAt(i + 1) == ')') {
                            n += this.smileyWidth;
                            ++i;
                            isSmiley = true;
                        } else if (sb.charAt(i + 1) == '-' && sb.charAt(i + 2) == ')') {
                            n += this.smileyWidth;
                            i += 2;
                            isSmiley = true;
                        }
                    } else if (sb.toString().substring(i).length() >= "(blush)".length() && sb.toString().substring(i, i + 7).equals("(blush)")) {
                        n += this.smileyWidth;
                        i += 6;
                        isSmiley = true;
                    }
                } else if (sb.charAt(i + 1) != ')' && sb.charAt(i + 1) != '(' && sb.charAt(i + 1) != '$' && sb.charAt(i + 1) != '@') {
                    if (sb.charAt(i + 1) == '\'') {
                        if (sb.charAt(i + 2) == '(') {
                            n += this.smileyWidth;
                            i += 2;
                            isSmiley = true;
                        }
                    } else if (sb.charAt(i + 1) == '-' && (sb.charAt(i + 2) == ')' || sb.charAt(i + 2) == '(' || sb.charAt(i + 2) == 'P' || sb.charAt(i + 2) == 'D' || sb.charAt(i + 2) == 'o' || sb.charAt(i + 2) == 'O')) {
                        n += this.smileyWidth;
                        i += 2;
                        isSmiley = true;
                    }
                } else {
                    n += this.smileyWidth;
                    ++i;
                    isSmiley = true;
                }

                if (!isSmiley) {
                    n += font.charWidth(sb.charAt(i));
                }
            }
        } catch (IndexOutOfBoundsException ex) {
        }
        return n;
    }

    /**
     * UP and DOWN game actions (1, 6) scroll, FIRE (8) composes, and LEFT and RIGHT (2, 5) switch
     * chats. A key with no game action makes getGameAction throw, and the key is ignored.
     */
    public final void keyPressed(final int keyCode) {
        if (IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE")) {
            if (keyCode == -11) {
                this.commandAction(this.backCommand, this);
            }
        }
        int gameAction;
        try {
            gameAction = this.getGameAction(keyCode);
        } catch (Exception ex) {
            return;
        }
        if (gameAction == Canvas.DOWN || keyCode == -39) {
            this.scrollDown();
        } else if (gameAction == Canvas.UP || keyCode == -38) {
            this.scrollUp();
        } else if (gameAction == Canvas.FIRE) {
            this.commandAction(this.composeCommand, this);
        } else if (gameAction == Canvas.LEFT) {
            ChatManager.getInstance().previousChat();
        } else if (gameAction == Canvas.RIGHT) {
            ChatManager.getInstance().nextChat();
        }
    }

    /**
     * Moves the content down one row while it is scrolled up (contentTop < 10). Otherwise it wraps
     * to the last page, moving contentTop up one lineHeight per hidden row; 12 rows with 9 visible
     * gives 3 steps.
     */
    private void scrollUp() {
        if (this.contentTop < 10) {
            this.contentTop += this.lineHeight;
        } else {
            // already at the top: jump to the last page
            int visibleLines = (this.height - this.firstLineY) / this.lineHeight;
            int hiddenLines = this.lines.size() - visibleLines;
            for (int i = 0; i < hiddenLines; ++i) {
                this.contentTop -= this.lineHeight;
            }
        }
        this.pendingScroll = true;
        // 1-based index of the top visible row. contentTop = firstLineY - 3 * lineHeight gives 4.
        this.firstVisibleLine = Math.abs(this.contentTop - this.firstLineY) / this.lineHeight + 1;
        int n = (this.height - this.firstLineY) / this.lineHeight;
        this.lastVisibleLine = (this.firstVisibleLine + n - 1 > this.lineCount) ? this.lines.size() : (this.firstVisibleLine + n - 1);
        this.repaint();
    }

    /**
     * Scrolls only while the last visible row is before lineCount, which paint refreshes on every
     * call.
     */
    private void scrollDown() {
        this.firstVisibleLine = Math.abs(this.contentTop - this.firstLineY) / this.lineHeight + 1;
        int n = (this.height - this.firstLineY) / this.lineHeight;
        this.lastVisibleLine = (this.firstVisibleLine + n - 1 > this.lineCount) ? this.lines.size() : (this.firstVisibleLine + n - 1);
        if (this.lastVisibleLine < this.lineCount) {
            this.contentTop -= this.lineHeight;
            this.pendingScroll = true;
            this.firstVisibleLine = Math.abs(this.contentTop - this.firstLineY) / this.lineHeight + 1;
            n = (this.height - this.firstLineY) / this.lineHeight;
            this.lastVisibleLine = (this.firstVisibleLine + n - 1 > this.lineCount) ? this.lines.size() : (this.firstVisibleLine + n - 1);
            this.repaint();
        }
    }

    /**
     * Holding a key repeats the press, so scrolling continues.
     */
    public final void keyRepeated(final int keyCode) {
        this.keyPressed(keyCode);
    }

    public final void commandAction(final Command command, final Displayable displayable) {
        if (command == this.composeCommand) {
            // Compose and call need the 'K' connection signed in; without it a 3000 ms error alert
            // is shown over this screen.
            if (!IMLoader.getClient().isConnected('K')) {
                IMLoader.showAlert("", ResourceStrings.getString(192), null, AlertType.ERROR, 3000, this);
            } else {
                IMLoader.show(new MessageComposer(this));
            }
        } else if (command == this.backCommand) {
            // Back returns to the message list if that was the last screen, otherwise to a
            // refreshed contact list.
            if (IMLoader.previousScreen instanceof MessageListScreen) {
                IMLoader.show(IMLoader.previousScreen);
            } else {
                IMLoader.getMainScreen().refreshAllContacts();
                IMLoader.show(IMLoader.getMainScreen());
            }
        } else if (command == this.historyCommand) {
            IMLoader.show(new HistoryForm(this.conversation));
        } else if (command == this.callCommand) {
            if (!IMLoader.getClient().isConnected('K')) {
                IMLoader.showAlert("", ResourceStrings.getString(192), null, AlertType.ERROR, 3000, this);
            } else {
                IMLoader.getMainScreen().openConversation(this.conversation.getKey());
            }
        } else if (command == this.clearCommand) {
            this.lines.removeAllElements();
            this.contentTop = this.firstLineY;
            this.repaint();
        } else if (command == this.closeCommand) {
            // The next screen is chosen before closeChat removes this conversation.
            if (ChatManager.getInstance().hasMultipleChats()) {
                ChatManager.getInstance().nextChat();
            } else {
                IMLoader.show(IMLoader.getMainScreen());
            }
            ChatManager.getInstance().closeChat(this.conversation);
        } else if (command == this.activeChatsCommand) {
            MessageListScreen.getInstance().open(this, this.conversation);
        } else if (command == this.enableCommand) {
            // Saves the setting and swaps the command on every open chat. Rows already added keep
            // their format; only later messages are stamped.
            Settings.getInstance(IMLoader.getMainScreen()).setTimeStampsEnabled(true);
            final Vector openChats = ChatManager.getInstance().openChats;
            for (int i = 0; i < openChats.size(); ++i) {
                final ChatScreen chatScreen = (ChatScreen) ChatManager.getInstance().chatScreens.get(openChats.elementAt(i));
                chatScreen.removeCommand(chatScreen.enableCommand);
                chatScreen.addCommand(chatScreen.disableCommand);
            }
        } else if (command == this.disableCommand) {
            Settings.getInstance(IMLoader.getMainScreen()).setTimeStampsEnabled(false);
            final Vector openChats = ChatManager.getInstance().openChats;
            for (int i = 0; i < openChats.size(); ++i) {
                final ChatScreen chatScreen = (ChatScreen) ChatManager.getInstance().chatScreens.get(openChats.elementAt(i));
                chatScreen.removeCommand(chatScreen.disableCommand);
                chatScreen.addCommand(chatScreen.enableCommand);
            }
        }
    }

    /**
     * Any touch opens the composer, the same as FIRE.
     */
    public final void pointerPressed(int x, int y) {
        this.commandAction(this.composeCommand, this);
    }

    /**
     * Nothing is drawn when all rows fit, or when the thumb would be taller than half the screen.
     * The thumb is track / (hidden + 1), at least 4. With a 134-pixel track and 3 hidden rows it
     * is 33.
     */
    private void drawScrollbar(final Graphics graphics) {
        final int size = this.lines.size();
        final int visibleLines = (this.height - this.firstLineY) / this.lineHeight;
        final int firstLine = Math.abs(this.contentTop - this.firstLineY) / this.lineHeight + 1;
        int hiddenLines;
        if ((hiddenLines = size - visibleLines) < 0) {
            return;
        }
        if (size - firstLine + 1 == visibleLines - 1) {
            hiddenLines++;
        }
        this.scrollThumbHeight = this.scrollTrackHeight / (hiddenLines + 1);
        if (this.scrollThumbHeight < 4) {
            this.scrollThumbHeight = 4;
        } else if (this.scrollThumbHeight > this.height / 2) {
            return;
        }
        graphics.setColor(this.scrollbarColor);
        graphics.drawLine(this.width - 3, this.scrollTop, this.width - 3, this.scrollBottom);
        final int steps = hiddenLines + 1;
        final int maxThumbY = this.scrollBottom - this.scrollThumbHeight - this.firstLineY - 2;
        // Maps firstLine linearly from 1..steps onto thumb offsets 3..maxThumbY, using slope = (3
        // - maxThumbY) / (1 - steps) and offset = 3 - slope. firstLine 1 gives 3, and firstLine
        // equal to steps gives 3 + slope*(steps - 1) = maxThumbY.
        final Decimal slope = new Decimal(3 - maxThumbY).divide(new Decimal(1 - steps));
        final Decimal one = new Decimal(1L);
        final Decimal slopeCopy = new Decimal(slope);
        final Decimal offset = new Decimal(3).subtract(one.multiply(slopeCopy));
        this.scrollThumbY = (int) slope.multiplyLong(firstLine).add(offset).toLong();
        graphics.fillRect(this.width - 4, this.firstLineY + this.scrollThumbY + 3, 3, this.scrollThumbHeight);
    }

    /**
     * These static accessors let the anonymous TimerTask read and flip the blink state.
     */
    public static int getScreenWidth(final ChatScreen chatScreen) {
        return chatScreen.width;
    }

    public static int getLineHeight(final ChatScreen chatScreen) {
        return chatScreen.lineHeight;
    }

    public static boolean setBlinkOn(final ChatScreen chatScreen, final boolean blinkOn) {
        return chatScreen.blinkOn = blinkOn;
    }

    public static boolean isBlinkOn(final ChatScreen chatScreen) {
        return chatScreen.blinkOn;
    }
}
