/*
 * Draws a scrolling list of labels with optional icons under a title bar, and turns key presses
 * into selection movement and listener callbacks. Labels and images live in two parallel arrays
 * that addItem, insertItem and removeItem rebuild one slot longer or shorter. itemCount,
 * selectedIndex and topIndex track the list size, the highlighted row and the first visible row.
 * paint draws the background and title, then drawSelection calls drawItems for the visible window
 * before drawing the highlighted row and, in layout mode 1, a scroll bar. Subclasses react through
 * the empty hook methods that keyPressed and keyReleased call.
 */
package unnamed;

import core.IMLoader;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageList extends BaseCanvas
{
	/**
	 * selectedIndex is -1 while nothing is selected, and topIndex is the first row shown;
	 * visibleRows splits the area below the title into that many equal strips.
	 */
	private int width, height, itemCount, visibleRows = 1, selectedIndex = -1, topIndex;
	private String title = "", labels[];
	private int selectedColor = 0x2496dd, selectedTextColor = 0xffffff, style = Graphics.LEFT;
	private Image images[];
	private Vector listeners = new Vector();
	private String oldLabels[];
	private Image oldImages[];
	/**
	 * Used as the title bar height: the separator is drawn one pixel below it and rows start at
	 * lineHeight + 2.
	 */
	private int lineHeight = Font.getFont(this.fontFace, Font.STYLE_BOLD, Font.SIZE_SMALL).getHeight();
	/**
	 * Overwritten in drawSelection with the scroll thumb's vertical offset below the title.
	 */
	private int scrollOffset = 1;
	/* 1 leaves a left margin for the scroll bar */
	private int layoutMode = 1;
	/**
	 * Painted last in paint, so it covers both the title and the list.
	 */
	public Paintable overlay = null;

	public ImageList(String title, int layoutMode)
	{
		this.serviceRepaints();
		initDefaults();
		this.title = title;
		this.layoutMode = layoutMode;
		// Screen size is read once here and used by all later drawing.
		height = this.getHeight();
		width = this.getWidth();
		itemCount = 0;
		// One-slot arrays while itemCount is 0; addItem copies only itemCount entries, so this
		// spare slot is dropped on the first add.
		labels = new String[1];
		images = new Image[1];
	}

	private void initDefaults()
	{
		// 0<<24 is 0, so text starts out black.
		this.textColor = 0<<24;
		setSelectedTextColor(0xffffff);
		setSelectedColor(0x2496dd);
		this.backgroundColor = 0xffffff;
	}

	/**
	 * Copies the first itemCount entries into arrays one slot longer and appends. Only an empty
	 * selection is changed: with selectedIndex -1 and itemCount 0, the new item gets index 0 and
	 * becomes selected.
	 */
	public synchronized void addItem(String label, Image img)
	{
		/* Store Old Values */
		oldLabels = labels;
		oldImages = images;
		/* Create New Arrays */
		labels = new String[itemCount + 1];
		images = new Image[itemCount + 1];
		System.arraycopy(oldLabels, 0, labels, 0, itemCount);
		System.arraycopy(oldImages, 0, images, 0, itemCount);
		/* Insert New Item */
		labels[itemCount] = label;
		images[itemCount] = img;
		if(selectedIndex == -1)
		{
			selectedIndex = itemCount;
		}
		/* Increment Item Count */
		itemCount++;
		/* Force A Repaint */
		this.repaint();
	}

	/**
	 * Copies every entry except index into arrays one shorter, shifting later ones down. topIndex
	 * steps back one row if the window would run past the end. If the selection fell off the end,
	 * it jumps to the first item, or to -1 when the list is now empty. Example: 3 items,
	 * selectedIndex 2, removing index 2 leaves itemCount 2, so selectedIndex and topIndex both
	 * become 0.
	 */
	public synchronized void removeItem(int index)
	{
		if(this.getSize() <= 0 || index < 0 || index >= this.getSize())
		{
			return;
		}
		/* Store Old Values */
		oldLabels = labels;
		oldImages = images;
		/* Create New Arrays */
		labels = new String[itemCount - 1];
		images = new Image[itemCount - 1];
		/* Remove Item From Arrays */
		for(int n = 0; n < itemCount; n++)
		{
			if(n < index)
			{
				labels[n] = oldLabels[n];
				images[n] = oldImages[n];
			}
			else if(n > index)
			{
				labels[n - 1] = oldLabels[n];
				images[n - 1] = oldImages[n];
			}
		}
		/* Decrement Item Count */
		itemCount--;
		/* Re-adjust List */
		if(topIndex > 0 && (topIndex + visibleRows > itemCount))
		{
			topIndex--;
		}
		if(selectedIndex >= itemCount)
		{
			if(itemCount > 0)
			{
				selectedIndex = 0;
				topIndex = 0;
			}
			else
			{
				selectedIndex = -1;
			}
		}
		/* Force A Repaint */
		this.repaint();
	}

	/**
	 * Copies entries before pos, stores the new item at pos and shifts the rest one slot right.
	 * pos must lie between 0 and itemCount, or arraycopy throws. An existing selection keeps its
	 * number, so inserting at or before it changes which entry that number names.
	 */
	public synchronized void insertItem(int pos, String label, Image img)
	{
		/* Store Old Values */
		oldLabels = labels;
		oldImages = images;
		/* Create New Arrays */
		labels = new String[itemCount + 1];
		images = new Image[itemCount + 1];
		System.arraycopy(oldLabels, 0, labels, 0, pos);
		System.arraycopy(oldImages, 0, images, 0, pos);
		/* Insert New Item */
		labels[pos] = label;
		images[pos] = img;
		System.arraycopy(oldLabels, pos, labels, pos + 1, itemCount - pos);
		System.arraycopy(oldImages, pos, images, pos + 1, itemCount - pos);
		if(selectedIndex == -1)
		{
			selectedIndex = itemCount;
		}
		/* Increment Item Count */
		itemCount++;
		/* Force A Repaint */
		this.repaint();
	}

	/**
	 * Replaces an entry in place without touching the count or the selection; an index outside the
	 * list is ignored.
	 */
	public synchronized void setItem(int index, String label, Image img)
	{
		if(this.getSize() <= 0 || index < 0 || index >= this.getSize())
		{
			return;
		}

		labels[index] = label;
		images[index] = img;
		this.repaint();
	}

	/**
	 * Takes effect on the next paint; every row position is divided by this value.
	 */
	public synchronized void setVisibleRows(int num)
	{
		visibleRows = num;
	}

	public void showNotify()
	{
		/* Force A Full Repaint */
		this.repaint();
	}

	public void paint(Graphics g)
	{
		/* Draw Background */
		g.setColor(0xffffff);
		// The background is always filled white here, whatever backgroundColor holds.
		g.fillRect(0, 0, width, height);
		/* Draw Title */
		g.setColor(this.textColor);
		g.setFont(Font.getFont(this.fontFace, 0, Font.SIZE_SMALL));
		g.drawString(title, 2, this.titleOffset + 1, Graphics.LEFT | Graphics.TOP);
		/* Draw Seperator */
		g.drawLine(0, lineHeight + 1, width, lineHeight + 1);

		/* Draw All Items And Selection */
		if(labels != null && visibleRows != 0)
		{
			drawSelection(selectedIndex, g);
		}

		if (overlay != null) {
			overlay.paint(g);
		}
	}

	/**
	 * Row n fills a strip of height (height - (lineHeight + 2)) / visibleRows, starting at
	 * lineHeight + 2 plus n strips. Its text and icon sit height / (8 * visibleRows) lower.
	 * Example: height 320, lineHeight 14 and 8 rows give 38-pixel strips; row 2 starts at y 92 and
	 * its text at y 97. Any exception ends the loop and is discarded, so the remaining rows go
	 * undrawn.
	 */
	private void drawItems(boolean images, Graphics g)
	{
		g.setFont(Font.getFont(this.fontFace, this.fontStyle, this.fontSize));
		try
		{
			/* Draw Items */
			for (int n = 0; n < visibleRows; n++)
			{
				/* Clear Area Where Item Will Be Drawn */
				g.setColor(this.backgroundColor);
				// Mode 1 starts the fill at x 5, keeping the left edge free for the scroll bar.
				g.fillRect(layoutMode == 1 ? 5 : 0,
								   lineHeight + 2 + n * ((height - (lineHeight + 2)) / visibleRows),
								   width - 1, (height - (lineHeight + 2)) / visibleRows);
				/* Set Item Text Color */
				g.setColor(this.textColor);
				if (style == Graphics.LEFT)
				{
					if (topIndex + n < labels.length && labels[topIndex + n] != null)
					{
						// A label that names a marked roster contact gets a red asterisk at x 23,
						// and the label is shifted right by the asterisk's width.
						if (IMLoader.getRoster().contains(labels[topIndex + n]) &&
								IMLoader.getRoster().getContact(labels[topIndex + n]).isMarked())
						{
							g.setColor(0xff0000);
							g.drawString("*",
										 (23),
										 lineHeight + 2 + (height / (8 * visibleRows)) +
										 n * ((height - (lineHeight + 2)) / visibleRows),
										 style | Graphics.TOP);
							g.setColor(this.textColor);
							g.drawString(labels[topIndex + n],
										 (23 + g.getFont().charWidth('*')),
										 lineHeight + 2 + (height / (8 * visibleRows)) +
										 n * ((height - (lineHeight + 2)) / visibleRows),
										 style | Graphics.TOP);
						}
						else
						{
							// Unmarked labels start at x 23 in layout mode 1 and x 20 otherwise,
							// to the right of the icon at x 8 or 5.
							g.drawString(labels[topIndex + n],
										 layoutMode ==
										 1 ? (23) : 20,
										 lineHeight + 2 + (height / (8 * visibleRows)) +
										 n * ((height - (lineHeight + 2)) / visibleRows),
										 style | Graphics.TOP);
						}
					}
				}
				else if (style == Graphics.HCENTER)
				{
					if (topIndex + n < labels.length && labels[topIndex + n] != null)
					{
						g.drawString(labels[topIndex + n],
									 width / 2 + 8,
									 lineHeight + 2 + (height / (8 * visibleRows)) +
									 n * ((height - (lineHeight + 2)) / visibleRows),
									 style | Graphics.TOP);
					}
				}
				/* Draw Item Image */
				if (images && topIndex + n < this.images.length && this.images[topIndex + n] != null)
				{
					g.drawImage(this.images[topIndex + n],
								layoutMode ==
								1 ? 8 : 5,
								lineHeight + 2 + (height / (8 * visibleRows)) +
								n * ((height - (lineHeight + 2)) / visibleRows),
								Graphics.LEFT | Graphics.TOP);
				}
			}
		}catch(Exception e) { }
	}

	/**
	 * Redraws every visible row first and then overdraws row index - topIndex, using the same
	 * strip geometry as drawItems. That row gets a filled highlight with a grey border, its label
	 * in bold and selectedTextColor, and its icon. With index -1, only the plain rows are drawn.
	 * Exceptions are discarded.
	 */
	private synchronized void drawSelection(int index, Graphics g)
	{
		try
		{
			/* Draw All Items */
			drawItems(true, g);
			/* Is An Item Actually Selected ? */
			if(index == -1)
			{
				return;
			}
			/* Draw Selected Item */
			g.setColor(selectedColor);
			g.setFont(Font.getFont(this.fontFace, Font.STYLE_BOLD, this.fontSize));
			/* Draw Highlight */
			g.fillRect(layoutMode ==
					   1 ? 5 : 0, lineHeight + 2 +
			(index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
					width - 1, (height - (lineHeight + 2)) / visibleRows - 1);
			g.setColor(0xcbcacf);
			g.drawRect(layoutMode ==
					   1 ? 5 : 0, lineHeight + 2 +
			(index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
					width - 1, (height - (lineHeight + 2)) / visibleRows - 1);
			/* Handle Text Colors */
			g.setColor(selectedTextColor);
			if(style == Graphics.LEFT)
			{
				if (IMLoader.getRoster().contains(labels[index]) &&
						IMLoader.getRoster().getContact(labels[index]).isMarked())
				{
					g.setColor(0xff0000);
					g.drawString("*", (23),
								 lineHeight + 2 + (height / (8 * visibleRows)) +
								 (index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
								 style | Graphics.TOP);
					// After the asterisk the label is drawn in textColor, not selectedTextColor.
					g.setColor(this.textColor);
					g.drawString(labels[index],
								 (23 + g.getFont().charWidth('*')),
								 lineHeight + 2 + (height / (8 * visibleRows)) +
								 (index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
								 style | Graphics.TOP);
				}
				else
				{
					g.drawString(labels[index],
								 layoutMode ==
								 1 ? (23) : 22,
								 lineHeight + 2 + (height / (8 * visibleRows)) +
								 (index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
								 style | Graphics.TOP);
				}
			}
			else if(style == Graphics.HCENTER)
			{
				g.drawString(labels[index],
							 width / 2 + 8,
							 lineHeight + 2 + (height / (8 * visibleRows)) +
							 (index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
							 style | Graphics.TOP);
			}
			else if(style == Graphics.RIGHT)
			{
				// drawItems draws no text for the RIGHT style, so only the selected label shows in
				// that case.
				g.drawString(labels[index],
							 width - 4,
							 lineHeight + 2 + (height / (8 * visibleRows)) +
							 (index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
							 style | Graphics.TOP);
			}
			/* Draw Selection Image */
			if(index < images.length && images[index] != null)
			{
				g.drawImage(images[index],
							layoutMode ==
							1 ? 8 : 5,
							lineHeight + 2 + (height / (8 * visibleRows)) +
							(index - topIndex) * ((height - (lineHeight + 2)) / visibleRows),
							Graphics.LEFT | Graphics.TOP);
			}
			if(layoutMode == 1)
			{
				// The thumb offset is proportional to index over the item count, and its length is
				// the track divided by the count, with a minimum of 4. Example: height 320,
				// lineHeight 14, 8 rows, 10 items, index 5 gives offset 298*5/10 = 149 and length
				// 296/10 = 29.
				scrollOffset = ((height - lineHeight - visibleRows) * index) / this.getSize();
				int scrollSize = (height - lineHeight - 2 - visibleRows) / this.getSize();
				if(scrollSize < 4)
				{
					scrollSize = 4;
				}
				else if(scrollSize > height / 2)
				{
					// A thumb longer than half the screen means few items, so no bar is drawn.
					return;
				}
				g.setColor(this.textColor);
				g.drawLine(2, lineHeight + 2, 2, height - 2);
				g.drawRect(1, lineHeight + 2 + scrollOffset, 2, scrollSize);
			}
		}
		catch (Exception e)
		{}
	}

	public void setSelectedColor(int color)
	{
		selectedColor = color;
	}

	public void setSelectedTextColor(int color)
	{
		selectedTextColor = color;
	}

	public void setTitle(String title)
	{
		this.title = title;
		/* Force A Repaint */
		this.repaint();
	}

	public synchronized int getSelectedIndex()
	{
		return selectedIndex;
	}

	/**
	 * Null is ignored, while a repeated listener is stored again and notified once for each time
	 * it was added.
	 */
	public void addSelectionListener(SelectionListener l)
	{
		if(l == null)
		{
			return;
		}
		this.listeners.addElement(l);
	}

	public void removeSelectionListener(SelectionListener l)
	{
		this.listeners.removeElement(l);
	}

	public synchronized void keyPressed(int keyCode)
	{
		// On platforms whose name starts with "SE", key code -11 calls onSpecialKey, and the key
		// is then still checked against the game actions.
		if (IMLoader.getInstance().platform != null &&
				IMLoader.getInstance().platform.
				startsWith("SE") && keyCode == -11)
		{
			this.onSpecialKey();
		}
		// DOWN on the last item wraps to the first and resets the window. Otherwise it steps down
		// and scrolls one row when the selection passes the bottom: with 5 rows, topIndex 0 and
		// selectedIndex 4, the new index 5 equals 0 + 5, so topIndex becomes 1. Lists of 0 or 1
		// items ignore the key.
		if (this.getGameAction(keyCode) == Canvas.DOWN)
		{
			/* Find if there are any options */
			if(this.getSize() <= 1)
			{
				return;
			}

			/* Are we currently at the last item ? */
			if (selectedIndex == itemCount - 1)
			{  /* Then move to the first item of the list */
				selectedIndex = 0;
				topIndex = 0;
			}
			else
			{
				selectedIndex++;
			}
			/* Check If We Should Change top_index */
			if(selectedIndex == topIndex + visibleRows)
			{
				topIndex++;
			}
			/* Paint Changes */
			this.repaint();
			this.onDownMoved();
		}
		else if (this.getGameAction(keyCode) == Canvas.UP)
		{
			/* Find if there are any options */
			if(this.getSize() <= 1)
			{
				return;
			}

			/* Are we currently at the first item ? */
			if (selectedIndex == 0)
			{  /* Then move to the last item of the list */
				// Wrapping from the first item selects the last one and puts it on the bottom row:
				// 12 items with 5 rows gives topIndex 7.
				selectedIndex = itemCount - 1;
				if (itemCount > visibleRows)
				{
					topIndex = itemCount - visibleRows;
				}
				else
				{
					topIndex = 0;
				}
			}
			else
			{
				selectedIndex--;
			}
			/* Check If We Should Change top_index */
			if(selectedIndex == topIndex - 1)
			{
				// Stepping above the window scrolls it up one row.
				topIndex--;
			}
			/* Paint Changes */
			this.repaint();
			this.onUpMoved();
		}
		else if (this.getGameAction(keyCode) == Canvas.FIRE)
		{
			if(this.getSize() <= 0)
			{
				return;
			}
			// FIRE passes the current index to each listener in the order they were added.
			for (int n = 0; n < listeners.size(); n++)
			{
				((SelectionListener)listeners.elementAt(n)).onSelect(selectedIndex);
			}
		}
		else if (this.getGameAction(keyCode) == Canvas.RIGHT)
		{
			onRight();
		}
		else if (this.getGameAction(keyCode) == Canvas.LEFT)
		{
			onLeft();
		}
	}

	public void onRight()
	{
	}

	public void onLeft()
	{
	}

	public void keyRepeated(int keyCode)
	{
		// A held key repeats the full press handling, so UP and DOWN keep moving the selection.
		keyPressed(keyCode);
	}

	public void keyReleased(int keyCode)
	{
		// Only UP and DOWN releases call onScrollReleased.
		if(this.getGameAction(keyCode) == Canvas.DOWN || this.getGameAction(keyCode) == Canvas.UP)
		{
			this.onScrollReleased();
		}
	}

	public synchronized String getItem(int index)
	{
		// The index is not checked against itemCount; before the first add, index 0 returns null
		// from the initial one-slot array.
		return labels[index];
	}

	public String toString()
	{
		return "GList";
	}

	public void onUpMoved()
	{
	}

	public void onDownMoved()
	{
	}

	public void onScrollReleased()
	{
	}

	public synchronized int getSize()
	{
		return itemCount;
	}

	public void onSpecialKey()
	{
	}

	public void setOverlay(Paintable overlay) {
		// Requests no repaint, so the overlay first appears on the next paint.
		this.overlay = overlay;
	}
}
