package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * canvas must be assigned before start or paint, since both dereference it.
 */
public final class ProgressIndicator implements Paintable {

    private String message = null;
    private Timer timer = null;
    public BaseCanvas canvas = null;
    private int frame = 0;

    /**
     * Constructor.
     */
    public ProgressIndicator(String message) {
        this.message = message;
    }

    /**
     * Draw progress bar.
     */
    public final void paint(Graphics gr) {
        gr.setColor(canvas.textColor);
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        // frame steps 0, 8, ..., 56 and then wraps to 0, moving the 19-pixel block along the bar.
        if (frame >= 60) {
            frame = 0;
        }
        gr.setFont(Font.getFont(canvas.fontFace, Font.STYLE_BOLD, Font.SIZE_MEDIUM));
        gr.drawString(message, w / 2, h / 2 - 10, Graphics.BASELINE | Graphics.HCENTER);
        gr.setColor(0x2496dd);
        gr.drawRect(w / 2 - 41, h / 2 + 4, 75, 8);
        gr.fillRect(w / 2 - 40 + frame, h / 2 + 5, 19, 7);
        frame += 8;
    }

    /**
     * Start the progress animation.
     */
    public final void start() {
        if (!isRunning()) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public final void run() {
                	// Every 800 ms only the bar area is repainted, and the message lies outside
                	// it.
                	canvas.repaint(canvas.getWidth() / 2 - 41, canvas.getHeight() / 2 + 4, 75, 8);
                }
            }, 0, 800);
        }
    }

    /**
     * Stop the progress animation.
     */
    public final void stop() {
        // If the timer was never started, the NullPointerException is swallowed.
        try {
            timer.cancel();
            timer = null;
        } catch (Exception ex) {
        }
    }

    /**
     * Reset the progress and stop.
     */
    public final void reset() {
        frame = 0;
        stop();
    }

    /**
     * Is the progress bar running now?
     * @return true or false.
     */
    public final boolean isRunning() {
        if (timer != null) {
            return true;
        }
        return false;
    }

}
