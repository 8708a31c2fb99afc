package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
    public int fontSize, fontFace;
	public int fontStyle;
	public int textColor;
	public int backgroundColor;
	public int titleOffset;

    /**
     * Defaults are black text on a white background, in the plain medium font of face 0, with the
     * title at offset 0.
     */
    public BaseCanvas() {
    	fontFace=0;
    	fontStyle=Font.STYLE_PLAIN;
    	fontSize=Font.SIZE_MEDIUM;
    	textColor=0x000000;
    	backgroundColor=0xFFFFFF;
    	titleOffset=0;
	}

	public abstract void paint(Graphics grph);

	public abstract void keyPressed(int keyCode);
}
