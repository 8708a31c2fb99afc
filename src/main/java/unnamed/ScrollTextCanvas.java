package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Canvas that displays word-wrapped, scrollable text beneath a heading
 */
public class ScrollTextCanvas extends BaseCanvas implements CommandListener {
    /**
     * Width and height are read once in the constructor. Wrapping and painting use these values.
     */
    private int width = 0;
    private int height = 0;
    /**
     * The wrapped text lines
     */
    private Vector lines = new Vector();
    public Command okCommand = new Command(ResourceStrings.getString(214), Command.CANCEL, 10);
    public Command cancelCommand;
    public Command backCommand;
    private String heading = null;
    private int contentHeight = 0;
    /**
     * Top of the text
     */
    private int textTop = 0;
    /**
     * The height of a line
     */
    private int lineHeight = 0;
    /**
     * Delay after which the canvas returns to the previous screen
     */
    public int delay = IMLoader.autoCloseDelay;
    private Displayable returnTo = null;
    /**
     * Canvas timer
     */
    private Timer timer = new Timer();
    private Font font;


    /**
     * Constructs a new ScrollTextCanvas instance
     * @param _heading Heading text
     * @param _text Main content text to display beneath the heading
     * @param _returnTo Displayable instance to return to when the back
     * command is selected
     */
    public ScrollTextCanvas(String _heading, String _text, final Displayable _returnTo) {

        width = getWidth();
        height = getHeight();
        font = Font.getDefaultFont();
        // Text containing a euro sign uses the bold default face. lineHeight always follows the
        // chosen font.
        if (_text.indexOf('\u20AC') != -1) { // euro sign
            font = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        lineHeight = font.getHeight();
        cancelCommand = new Command(ResourceStrings.getString(8), IMLoader.touchEnabled ? Command.OK : Command.CANCEL, 10);
        backCommand = new Command(ResourceStrings.getString(14), Command.CANCEL, 10);
        if (_heading != null) {
            // A null or empty heading is replaced by the fixed title.
            this.heading = (_heading.equals("") ? "IM+ for Skype" : _heading);
        } else {
            this.heading = "IM+ for Skype";
        }

        // A null target falls back to whatever is showing when the canvas is built.
        returnTo = (_returnTo != null ? _returnTo : IMLoader.getDisplay().getCurrent());
        // Text starts one line plus 4 px down, below the heading and its rule.
        textTop = lineHeight + 4;

        wrapText(_text);

        addCommand(okCommand);
        setCommandListener(this);
    }

    /**
     * Sets the header text
     * @param _heading The new text
     */
    public final void setHeading(String _heading) {
        this.heading = _heading;
        repaint();
    }

    /**
     * The font is chosen the same way as in the constructor, so rewrapping different text can
     * switch fonts.
     */
    private void updateFont(String _text) {
        font = Font.getDefaultFont();
        if (_text.indexOf('\u20AC') != -1) { // euro sign
            font = Font.getFont(Font.getDefaultFont().getFace(), Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        }
        lineHeight = font.getHeight();
        textTop = lineHeight + 4;
    }

    /**
     * Word wraps the given text and adds the lines to the lines vector
     * to be drawn on the panel
     * @param _text Text to wrap
     */
    public final void wrapText(String _text) {
        // The font must be set before wrapping, because every width is measured with it.
        updateFont(_text);
        clearLines();
        // trims whitespace char off ends of string
        _text = _text.trim();
        _text = _text.replace('\t', ' ');

        // Blank or whitespace-only text leaves no lines.
        if (_text.length() == 0) {
            return;
        }

        String wrappedLine = "";
        String line = "";
        int offset = 0;
        int lineWidth = 0;
        while (offset < _text.length()) {
            // Each pass fills one screen row with wrapped pieces, shrinking the remaining width by
            // each piece. For example, with width 176, a 30 px piece leaves 146. The row ends
            // below 18 px, at a newline, or when wrapLine returns "" because the next word does
            // not fit.
            for (lineWidth = width; !(lineWidth < 18) && offset < _text.length(); lineWidth -= font.stringWidth(wrappedLine)) {
                wrappedLine = wrapLine(_text.substring(offset, _text.length()), lineWidth);
                offset += wrappedLine.length();
                line = (line + wrappedLine);
                // stop at wrapped text that ends with a new line;
                // avoids wrapping to the next line after a new line
                // in case the space fits exactly
                if (wrappedLine.endsWith("\n") || wrappedLine.equals("")) {
                    break;
                }
            }

            // A row is drawn with a single drawString call, so newlines become spaces.
            line = line.replace('\n', ' ');
            lines.addElement(line);
            line = "";
        }
        repaint();
    }

    /**
     * Wraps a line of text at the next space, new line, comma, full stop,
     * question mark or exclamation mark.
     * If a space cannot be found or if the next word to wrap is after the available
     * length parameter, the largest number of chars on the string that will fit into
     * the available width will be returned.
     * @param line The line of text to wrap
     * @param availableWidth The available width (of the panel) in pixels for line
     * to wrap into
     * @return The wrapped line
     */
    private String wrapLine(String line, int availableWidth) {
        int index = 0;
        // The appended space guarantees a break point, so "word" breaks after index 4. A leading
        // space leaves index at 0.
        line += ' ';
        if (line.indexOf(' ') > 0 && line.indexOf(' ') != -1) {
            index = line.indexOf(' ');
        }
        if (line.indexOf('\n') < index && line.indexOf('\n') != -1) {
            index = line.indexOf('\n');
        }
        if (line.indexOf(',') < index && line.indexOf(',') != -1) {
            index = line.indexOf(',');
        }
        if (line.indexOf('.') < index && line.indexOf('.') != -1) {
            int pos = line.indexOf('.');
            // A dot between two digits is not a break. In "2.85", both parses succeed and index
            // stays. A dot at position 0 makes substring throw, and the catch breaks there.
            try { // check if we are wrapping a float like 2.85
                Integer.parseInt(line.substring(pos - 1, pos));
                Integer.parseInt(line.substring(pos + 1, pos + 2)); // we need 2 digits, otherwise we would catch sentences like '.29 I bet this works'
            } catch (Exception e) {
                index = line.indexOf('.');
            }
        }
        if (line.indexOf('?') < index && line.indexOf('?') != -1) {
            index = line.indexOf('?');
        }
        if (line.indexOf('!') < index && line.indexOf('!') != -1) {
            index = line.indexOf('!');
        }

        String wrapped = "";
        // if the space index is outside of the available width, return the
        // characters that fit into the width and wrap them onto the next line
        if (font.stringWidth(line.substring(0, index)) > availableWidth) {
            // A word too wide for a partly filled row returns "", so the caller starts a new
            // full-width row for it.
            if (availableWidth != width) {
                return "";
            }
            // On a full-width row the word is cut character by character to what fits strictly
            // inside the width.
            int charPos = 0;
            while (charPos < line.substring(0, index).length()
                    && font.stringWidth(wrapped + line.substring(0, index).charAt(charPos)) < availableWidth) {
                wrapped += line.substring(0, index).charAt(charPos++);
            }
        } else {
            // The break character itself stays at the end of the piece.
            wrapped = line.substring(0, index + 1);
        }
        return wrapped;
    }

    /**
     * Paints the canvas area
     * @param g Graphics object
     */
    public void paint(Graphics g) {
        // The lines are drawn first and the heading band is repainted over them afterwards, so
        // scrolled text never covers the heading.
        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, height);
        g.setFont(font);
        g.drawString(heading, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, lineHeight + 2, width, lineHeight + 2);

        int drawPos = textTop + 2;
        // contentHeight is recomputed on every paint. Key handling uses the last painted value,
        // which falls as textTop moves up.
        contentHeight = textTop + 2;

        Enumeration e = lines.elements();
        g.setColor(0x000000);
        while (e.hasMoreElements()) {
            g.drawString((String) e.nextElement(), 1, drawPos, Graphics.TOP | Graphics.LEFT);
            drawPos += lineHeight + 1;
            contentHeight += lineHeight + 1;
        }

        g.setColor(0xFFFFFF);
        g.fillRect(0, 0, width, lineHeight + 1);
        g.setColor(0x000000);
        g.drawString(heading, 1, 1, Graphics.TOP | Graphics.LEFT);
        g.drawLine(0, lineHeight + 1, width, lineHeight + 1);
    }

    private void clearLines() {
        lines.removeAllElements();
        repaint();
    }

    /**
     * Handles keypresses
     */
    public void keyPressed(int keyCode) {
        // getGameAction throws IllegalArgumentException for an invalid key code. Such keys are
        // ignored.
        int action = 0;
        try {
            action = getGameAction(keyCode);
        } catch (Exception ex) {
            return;
        }

        if (action == DOWN) {
            // Scrolling down one line per press continues only while the painted content is taller
            // than the screen.
            if (contentHeight > height) {
                textTop -= lineHeight;
                repaint();
            }
        } else if (action == UP) {
            // Scrolling up stops at the start position. With lineHeight 16, textTop goes 20, then
            // 4 after one press down, then back to 20; 20 < 17 is false, so it stops.
            if (textTop < lineHeight + 1) {
                textTop += lineHeight;
                repaint();
            }
        }
    }

    /**
     * Handles commandActions
     * @param c Command object that was selected
     * @param d The displayable the command was selected on
     */
    public void commandAction(Command c, Displayable d) {
        if (c == okCommand) {
            // The auto-close timer is cancelled before leaving so it cannot switch screens later.
            hideNotify();
            IMLoader.getDisplay().setCurrent(returnTo);
        }
    }

    public void showNotify() {
        // hideNotify cancels the timer and nulls it. A cancelled java.util.Timer cannot schedule
        // again, so a fresh one is made.
        if (timer == null) {
            timer = new Timer();
        }
        // A delay of zero or less disables auto-close. Otherwise returnTo is shown after delay ms.
        if (delay > 0) {
            timer.schedule(
                    new TimerTask() {

                        public final void run() {
                            IMLoader.getDisplay().setCurrent(getReturnTo(ScrollTextCanvas.this));
                        }
                    }, delay);
        }
    }

    public void hideNotify() {
        try {
            timer.cancel();
        } catch (Exception iae) {
        } finally {
            timer = null;
        }
    }

    /**
     * @return All the lines in the lines vector as a string
     */
    public final String getText() {
        // Lines are joined with no separator. Newlines were already turned into spaces during
        // wrapping.
        StringBuffer sb = new StringBuffer();
        Enumeration e = lines.elements();
        while (e.hasMoreElements()) {
            sb.append((String) e.nextElement());
        }
        return sb.toString();
    }

    public static Displayable getReturnTo(ScrollTextCanvas _canvas) {
        return _canvas.returnTo;
    }
}
