package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public abstract class BaseCanvas extends Canvas {
    public int highlightColor, fontFace;
	public int titleColor;
	public int textColor;
	public int backgroundColor;
	public int shadowColor;

    /**
     * Defaults are black title, text, highlight and shadow on a white background, with font face
     * 0.
     */
    public BaseCanvas() {
    	fontFace=0;
    	titleColor=0x000000;
    	highlightColor=0x000000;
    	textColor=0x000000;
    	backgroundColor=0xFFFFFF;
    	shadowColor=0x000000;
	}

	public abstract void paint(Graphics grph);

	public abstract void keyPressed(int keyCode);
}
