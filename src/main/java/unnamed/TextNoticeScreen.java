package unnamed;

import core.IMLoader;

import java.util.Enumeration;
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
import javax.microedition.lcdui.Image;

/**
 * A notice canvas with a fixed heading over word-wrapped text that scrolls with UP and DOWN. Ok or
 * the timeout returns to the saved screen.
 */
public class TextNoticeScreen extends BaseCanvas implements CommandListener {
	private int canvasWidth=0;
	private int canvasHeight=0;
	private Vector lines=new Vector();
	public Command okCommand = new Command("Ok", Command.CANCEL, 10);
	public Command cancelCommand = new Command("Cancel", Command.CANCEL, 10);
	private String heading=null;
	private int contentHeight=0;
	private int scrollOffset=0;
	private int lineHeight=0;
	private int timeout=IMLoader.noTimeout;
	private Displayable returnScreen=null;
	private Timer dismissTimer = new Timer();

	public TextNoticeScreen(String title,String content,Image icon,AlertType alertType,Displayable returnTo) {

		canvasWidth = getWidth();
		canvasHeight = getHeight();
		lineHeight = Font.getDefaultFont().getHeight();
		if (null != title) {
			if (title.equals("")) {
				heading = IMLoader.getInstance().getProperty("MIDlet-Name");
			} else {
				heading = title;
			}
		} else
			heading = IMLoader.getInstance().getProperty("MIDlet-Name");

		// With no returnTo, the screen current at construction is restored, so build this before
		// showing it.
		returnScreen = returnTo != null ? returnTo : IMLoader.getDisplay().getCurrent();
		
		// start the text below the heading.
		scrollOffset = lineHeight + 4;

		// wrap text and add the lines to the array of line to display.
		wrapText(content);
		
		// add the OK command to the screen
		addCommand(okCommand);
		
		// set command listener to this object.
		this.setCommandListener(this);
	}

	public void setHeading(String title) {
		heading = title;
		repaint();
	}

	/**
	 * Replaces any earlier text: lines are cleared first. Tabs become spaces, and text that trims
	 * to empty leaves no lines. Null text throws on trim.
	 */
	public void wrapText(String text) {
		clearLines();
		String source = text;
		source = source.trim().replace('\t', ' ');
		if(source.length() == 0) return;
		int dx=0,x=0;
		String currentLine="";
		String gotLine="";
		
		while(x <source.length()) {
			dx=canvasWidth;
			// Fills one display line piece by piece until 17 px or less remain or the text ends.
			while(dx >17 && x <source.length()) {
				gotLine=splitLine(source.substring(x,source.length()),dx);
				x+=gotLine.length();
				currentLine+=gotLine;
				dx-=Font.getDefaultFont().stringWidth(gotLine);
				// A piece ending in a newline closes the line. An empty piece means the next word
				// did not fit in the width left, so it starts the next line.
				if(gotLine.endsWith("\n") || gotLine.equals("")) {
					break;
				}
			}
			// replace newline with spaces
			gotLine = currentLine.replace('\n',' ');
			// add line to list of lines to render
			lines.addElement(gotLine);
			dx = 0;
			currentLine ="";
			gotLine ="";
		}
		repaint();
	}
	
	/**
	 * Returns the text up to and including the first space, newline, comma, period, '?' or '!'.
	 * The added space guarantees a break is found. An over-wide piece gives "" on a partly filled
	 * line; on an empty line it is cut character by character to fit.
	 */
	private String splitLine(String text,int maxWidth) {
		int spaceIndex=0;
		int x=0;
		int y=0;
		String subS=text+' ';
		if (subS.indexOf(' ')> spaceIndex && subS.indexOf(' ') != -1)
			spaceIndex = subS.indexOf(' ');
		if (subS.indexOf('\n')< spaceIndex && subS.indexOf('\n')!= -1)
			spaceIndex = subS.indexOf('\n');
		if (subS.indexOf(',')< spaceIndex && subS.indexOf(',')!= -1)
			spaceIndex = subS.indexOf(',');
		if (subS.indexOf('.')< spaceIndex && subS.indexOf('.')!= -1)
			spaceIndex = subS.indexOf('.');
		if (subS.indexOf('?')< spaceIndex && subS.indexOf('?')!= -1)
			spaceIndex = subS.indexOf('?');
		if (subS.indexOf('!')< spaceIndex && subS.indexOf('!')!= -1)
			spaceIndex = subS.indexOf('!');
		
		String retS="";
		if(Font.getDefaultFont().stringWidth(subS.substring(x,spaceIndex))> maxWidth) {
			if (maxWidth != canvasWidth) {
				// don't bother checking width of line until it's full width of screen.
				// this way we don't return zero bytes from the splitLine function.
				return "";
			}
			
			while(x<subS.substring(y,spaceIndex).length()){
			if(Font.getDefaultFont().stringWidth(retS+subS.substring(x,spaceIndex).charAt(y)) < maxWidth) {
				retS += subS.substring(x,spaceIndex).charAt(y);
				y++;
			} else {
				break;
				}
			}
		} else {
			retS = subS.substring(x,spaceIndex+1);
		}
		return retS;
	}
	
	/**
	 * paints the Notice Screen.
	 */
	public void paint(Graphics g) {
		int headingY=1;
		// Text starts at scrollOffset+2. scrollOffset starts at lineHeight+4, below the heading
		// rule, and drops by lineHeight per DOWN.
		int linePos=scrollOffset+2;
		
		// set screen to all white
		g.setColor(0xffffff);
		g.fillRect(0,0,canvasWidth,canvasHeight);
		
		// paint the heading
		g.drawString(heading,1,headingY,Graphics.LEFT|Graphics.TOP);
		
		g.drawLine(0,lineHeight+2,canvasWidth,lineHeight+2);

		// paint the text
		Enumeration e = lines.elements();
		// Recomputed on every paint; keyPressed reads it, so it only holds after the first paint.
		contentHeight=scrollOffset+2;
		g.setColor(0x000000);
		while(e.hasMoreElements()) {
			g.drawString((String) e.nextElement() ,1,linePos,Graphics.LEFT|Graphics.TOP);
			linePos += lineHeight+1;
			contentHeight += lineHeight+1;
		}

		// Scrolled text may run into the heading band, so the band is blanked and the heading
		// redrawn last.
		g.setColor(0xffffff);
		g.fillRect(0,0,canvasWidth,lineHeight+1);
		g.setColor(0x000000);		
		// paint the heading over the scrolled text
		g.drawString(heading,1,1,Graphics.LEFT|Graphics.TOP);
		g.drawLine(0,lineHeight+1,canvasWidth,lineHeight+1);
	}
	
	private void clearLines() {
		lines.removeAllElements();
		repaint();
	}
	
	public void keyPressed(int keyCode) {
		if(getGameAction(keyCode)==Canvas.DOWN) {
			if(contentHeight > canvasHeight) {
			scrollOffset-= lineHeight;
				repaint();
			}
		} else if (getGameAction(keyCode)==Canvas.UP) {
			// With lineHeight 16, scrolling starts at 20. One DOWN gives 4. UP is allowed since 4
			// < 17, returning to 20, and further UP stops there.
			if(scrollOffset <lineHeight+1 ) {
				scrollOffset+= lineHeight;
				repaint();
			}
		}
	}

	public void commandAction(Command com, Displayable dis) {
		if(com==okCommand) {
			// Cancels the dismiss timer so it cannot switch screens later.
			this.hideNotify();
			IMLoader.getDisplay().setCurrent(returnScreen);
		}
	}

	/**
	 * 
	 * @param to milliseconds after which the notice is dismissed.
	 */
	public void setTimeout(int to) {
		timeout = to;
	}
	
	/**
	 * Schedules a timer task that dismisses the notice.
	 */
	public void showNotify() {
		
		// hideNotify drops the timer after cancelling it, so each show gets a new one.
		if(dismissTimer==null) dismissTimer=new Timer();
		
		// Each show schedules one task that restores returnScreen after timeout ms.
		if(timeout != IMLoader.noTimeout) { 
			dismissTimer.schedule(new TimerTask() {
				public void run() {
					IMLoader.getDisplay().setCurrent(returnScreen);
				}
			}, (long) timeout);
		}
	}

	/**
	 * Cancel the display dismiss timer.
	 */
	public void hideNotify() {
		try {
			dismissTimer.cancel();
		} catch(Exception ex) {			
			// the timer is null when it was already cancelled.
		} finally {
			// Always cleared so the next showNotify builds a fresh timer.
			dismissTimer=null;
		}
	}
	
}
