package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface for drawable objects
 */
public interface Paintable
{
    /**
     * Draws this object onto the given Graphics.
     */
    void paint(Graphics g);
}
