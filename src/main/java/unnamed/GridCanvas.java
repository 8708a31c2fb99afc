/*
 * Shows a titled grid of images with one highlighted selection, moved by keys or touch, and
 * reports the selected index to the registered ItemActionListener objects. Images are laid out row
 * by row using the public columns count and visibleRows, while drawGrid and pointerPressed assume
 * a fixed 3 by 3 layout in thirds of the screen. Width and height are captured once in the
 * constructor, and all layout arithmetic uses them. selectNext and selectPrevious wrap around the
 * image list, and every larger move (paging, tapping) is built from repeated single steps, so it
 * wraps the same way.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GridCanvas extends BaseCanvas {
    /**
     * Captured in the constructor; later size changes of the canvas are not picked up by painting
     * or touch mapping.
     */
    private int width;
    private int height;
    private int cellSize;
    /**
     * Images per row; drawItems, pageUp and pageDown divide by it, so it must be set to a positive
     * value before the canvas is painted or paged.
     */
    public int columns;
    /**
     * Starts at 1 and is capped by setVisibleRows at what maxVisibleRows allows.
     */
    private int visibleRows = 1;
    private int page = 0;
    /**
     * Index into images of the highlighted item, which is passed to listeners on activation.
     */
    private int selected;
    private String title = "";
    private Vector images;
    private int selectedColor = 0xfdfacd;
    private int borderColor = 0;
    private Vector listeners = new Vector();
    /**
     * Taken from the bold small font of fontFace; paint draws the line under the title one pixel
     * below this height.
     */
    private int headerHeight = Font.getFont(this.fontFace, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
    /**
     * Shared by every instance: an OK command on touch devices and a SCREEN command otherwise.
     */
    public static final Command selectCommand = new Command("Select", IMLoader.touchEnabled ? Command.OK : Command.SCREEN, 1);
    /**
     * When set, it is painted last, so it covers the grid.
     */
    public ProgressIndicator overlay = null;
    private static GridCanvas instance;

    public GridCanvas(String title, int cellSize) {
        instance = this;
        serviceRepaints();
        this.title = title;
        this.cellSize = cellSize;
        applyTheme();
        this.width = this.getWidth();
        this.height = this.getHeight();
        this.selected = 0;
        this.page = 0;
        this.images = new Vector();
        this.addCommand(selectCommand);
    }

    /**
     * Returns the last canvas built, or builds one with an empty title and cell size 25, which
     * then becomes the instance.
     */
    public static GridCanvas getInstance() {
        if (instance == null) {
            return new GridCanvas("", 25);
        } 
        return instance;
    }

    /**
     * Runs at construction and again in showNotify, so any other values in these four fields are
     * replaced whenever the canvas is shown again.
     */
    private void applyTheme() {
        this.textColor = 0x2496dd;
        this.borderColor = 0xffffff;
        this.selectedColor = 0x2496dd;
        this.backgroundColor = 0xffffff;
    }

    public final void addImage(Image image) {
        this.images.addElement(image);
        this.repaint();
    }

    /**
     * Rows that fit when each takes a bold small system-font line plus 5 pixels; for example,
     * height 320 and font height 15 give 320 / 20 = 16.
     */
    private int maxVisibleRows() {
        return this.getHeight() / (5 + Font.getFont(0, 1, Font.SIZE_SMALL).getHeight());
    }

    /**
     * Clamps the request: with a maximum of 16, a request of 20 stores 16 and a request of 10
     * stores 10.
     */
    public final synchronized void setVisibleRows(int rows) {
        int maxRows = this.maxVisibleRows();
        if (rows < maxRows) {
            this.visibleRows = rows;
        } else {
            this.visibleRows = maxRows;
        } 
    }

    public final void showNotify() {
        this.applyTheme();
        this.repaint();
    }

    public final void paint(Graphics graphics) {
        graphics.setColor(0xffffff);
        graphics.fillRect(0, 0, this.width, this.height);
        graphics.setColor(this.textColor);
        graphics.setFont(Font.getFont(this.fontFace, 1, Font.SIZE_SMALL));

        // Anchor 20 is TOP plus LEFT, which puts the title's top-left corner at (2, titleOffset +
        // 1).
        graphics.drawString(this.title, 2, this.titleOffset + 1, 20);
        graphics.drawLine(0, this.headerHeight + 1, this.width, this.headerHeight + 1);
        this.drawItems(graphics);

        if (overlay != null) {
            overlay.paint(graphics);
        }
    }

    private void drawItems(Graphics graphics) {
        graphics.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
        graphics.setColor(this.backgroundColor);
        graphics.fillRect(0, this.headerHeight, this.width, this.height - this.headerHeight);
        int columnWidth = this.width / this.columns;
        // Row height divides the full canvas height, not only the height below the header.
        int rowHeight = (this.height) / this.visibleRows;

        // Item i sits in column i % columns and row i / columns. With width 240, 3 columns, height
        // 300 and 3 visible rows, item 4 gets the cell at (80, 100), and its image is centered at
        // (120, 150).
        for (int i = 0; i < this.images.size(); i++) {
            int posX = ((i % this.columns) * columnWidth);
            int posY = (i / this.columns) * rowHeight;

            if (i == this.selected) {
                graphics.setColor(this.selectedColor);
                // A square of cellSize centered in the cell; with a cell 80 wide and 100 high and
                // cellSize 50, it starts at (80 + 15, 100 + 25).
                graphics.fillRect(posX + (this.width / this.columns - this.cellSize) / 2,
                   posY + ((this.height / this.visibleRows - this.cellSize) / 2),
                   this.cellSize, this.cellSize);
                graphics.setColor(this.borderColor);
                graphics.drawRect(posX + (this.width / this.columns - this.cellSize) / 2,
                   posY + ((this.height / this.visibleRows - this.cellSize) / 2),
                   this.cellSize, this.cellSize);
            }

            // Anchor 3 is HCENTER plus VCENTER, so each image is centered in its cell whatever its
            // size.
            graphics.drawImage((Image)this.images.elementAt(i), posX + columnWidth / 2, posY + rowHeight / 2, 3);
        }
        drawGrid(graphics);
    }

    /**
     * Draws a black 3 by 3 frame of paired lines two pixels apart at each third of the screen,
     * regardless of columns and visibleRows; with width 240, the column pairs sit at 79 and 81,
     * then 159 and 161.
     */
    private void drawGrid(Graphics g) {
        int y = this.height / 3;
        int x = this.width / 3;

        g.setColor(0x000000);
        g.drawLine(0, 1, width, 1); // top
        g.drawLine(0, y - 1, width, y - 1); // row divider 1
        g.drawLine(0, y + 1, width, y + 1); // row divider 1
        g.drawLine(0, y * 2 - 1, width, y * 2 - 1); // row divider 2
        g.drawLine(0, y * 2 + 1, width, y * 2 + 1); // row divider 2
        g.drawLine(0, y * 3 - 1, width, y * 3 - 1); // bottom


        g.drawLine(0, 1, 0, height); // left
        g.drawLine(x - 1, 1, x - 1, height); // column divider 1
        g.drawLine(x + 1, 1, x + 1, height); // column divider 1
        g.drawLine(x * 2 - 1, 1, x * 2 - 1, height); // column divider 2
        g.drawLine(x * 2 + 1, 1, x * 2 + 1, height); // column divider 2
        g.drawLine(x * 3 + 1, 1, x * 3 + 1, height); // right

    }

    /**
     * Reaches the index by stepping, so an out-of-range index wraps: with 9 images, selecting 9
     * from 0 takes nine forward steps and ends back at 0.
     */
    private void selectIndex(int itemIndex) {
        this.moveSelection(itemIndex - this.selected);
        this.repaint();
    }

    /**
     * A negative n steps backward, a positive n steps forward and zero does nothing; n forward
     * steps from s end at (s + n) modulo the image count.
     */
    private void moveSelection(int n) {
        if (n < 0) {
            for (int i = 0; i < -n; ++i) {
                this.selectPrevious();
            }
        } else if (n > 0) {
            for (int j = 0; j < n; ++j) {
                this.selectNext();
            }
        }
    }

    private void selectPrevious() {
        if (this.selected > 0) {
            --this.selected;
        } else {
            // Wraps from the first item to the last; with no images, this sets selected to -1.
            this.selected = this.images.size() - 1;
        }
    }

    private void selectNext() {
        if (this.selected < this.images.size() - 1) {
            ++this.selected;
        } else {
            this.selected = 0;
        }
    }

    /**
     * Above the first page, it moves back one row. Otherwise it jumps to the last image and sets
     * page to the row count; for example, 7 images in 3 columns give 2 full rows plus 1, so page
     * 3.
     */
    private void pageUp() {
        if (this.page > 0) {
            this.moveSelection(-this.columns);
        } else {
            this.selected = this.images.size() - 1;
            this.page = this.images.size() / this.columns;
            if (this.images.size() % this.columns > 0) {
                ++this.page;
            }
        }
    }

    private void pageDown() {
        // When page equals the number of full rows and a partial last row exists (7 images, 3
        // columns, page 2), page advances and the selection moves back one row. Otherwise it moves
        // forward one row with wrapping, so from index 5 of 7 it lands on 1.
        if (this.page == this.images.size() / this.columns && this.images.size() % this.columns > 0) {
            ++this.page;
            this.moveSelection(-this.columns);
        } else {
            ++this.page;
            this.moveSelection(this.columns);
        }
    }

    /**
     * Null is ignored; the same listener added twice is called twice.
     */
    public final void addListener(ItemActionListener gListener) {
        if (gListener == null) return;
        this.listeners.addElement(gListener);
    }

    /**
     * Synchronized with setVisibleRows. Navigation keys do nothing with fewer than two images, but
     * FIRE still notifies listeners when there is exactly one.
     */
    public final synchronized void keyPressed(int keyCode) {
        if (IMLoader.getInstance().platform != null && IMLoader.getInstance().platform.startsWith("SE")) {
            ;
        }

        if (this.getGameAction(keyCode) == Canvas.DOWN) {
            if (this.images.size() <= 1) {
                return;
            }
            this.pageDown();
            this.repaint();
           } else if (this.getGameAction(keyCode) == Canvas.UP) {
            if (this.images.size() <= 1) {
                return;
            }
            this.pageUp();
            this.repaint();
        } else if (this.getGameAction(keyCode) == Canvas.LEFT || keyCode == -38) {
            if (this.images.size() <= 1) {
                return;
            }
            this.selectPrevious();
            this.repaint();
        } else if (this.getGameAction(keyCode) == Canvas.RIGHT || keyCode == -39) {
            if (this.images.size() <= 1) {
                return;
            }
            this.selectNext();
            this.repaint();
        } else if (this.getGameAction(keyCode) == Canvas.FIRE || keyCode == -42) {
            notifyListeners();
        } 
    }

    public final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    public final void keyReleased(int keyCode) {
        if (this.getGameAction(keyCode) != Canvas.DOWN) {
            this.getGameAction(keyCode);
        } 
    }

    public final String toString() {
        return "GTable";
    }

    /**
     * Each listener gets the selected index, in the order the listeners were added; nothing is
     * sent when there are no images.
     */
    public final void notifyListeners() {
        if (this.images.size() <= 0) {
            return;
        }
        for (int index = 0; index < this.listeners.size(); ++index) {
            ItemActionListener actionListener = (ItemActionListener)this.listeners.elementAt(index);
            actionListener.onItemAction(this.selected);
        }
    }

    /**
     * The arguments are pixel coordinates mapped onto a fixed 3 by 3 grid: with width 240 and
     * height 300, a tap at (170, 120) gives column 2, row 1 and index 5. A single tap both selects
     * and activates.
     */
    public final void pointerPressed(int cellX, int cellY) {
        int cellWidth = width / 3;
        int cellHeight = height / 3;
        int col = cellX / cellWidth;
        int row = cellY / cellHeight;
        selectIndex(col + (3 * row));
        notifyListeners();
    }
}
