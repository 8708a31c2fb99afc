/*
 * Draws a scrolling, selectable list on a MIDP canvas: a title bar, rows of text with optional
 * icons, a highlight on the selected row that can unfold a second line beneath it, and an optional
 * scroll bar down the left edge. Each insert or removal replaces the item and icon arrays with
 * copies one element longer or shorter, and itemCount tracks their length. The key, drag and tap
 * handlers keep selectedIndex and topIndex, the first row shown, in step. paint draws from those
 * two values through drawSelectedItem, drawItems, getVisibleLines, drawItem and drawIcon. Fire, or
 * a tap on the selected row, notifies each registered ItemActionListener. Selection moves end in
 * onSelectionChanged, called either at once or half a second later through a RepeatTask.
 */
package unnamed;

import core.IMLoader;

import java.util.Enumeration;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameList extends BaseCanvas {
   private static int iconX;
   private static int iconXAlt;
   private int width;
   private int height;
   public int itemCount;
   public int rowCount = 1;
   public int selectedIndex = 0;
   /**
    * Index of the item drawn on the first row; every row position is computed relative to it.
    */
   private int topIndex;
   /**
    * Number of lines drawn by the last drawItems call, counting a shown second line; the scroll
    * bar math reads it.
    */
   private int drawnCount;
   /**
    * 1 while the selected item's second line is shown under it, else 0; getVisibleLines sets it on
    * every pass.
    */
   private int extraRows;
   private String title = "";
   private String[] items;
   private String[] subItems;
   public int selectedColor = 16644813;
   public int selectedTextColor = 0;
   /**
    * 4 is Graphics.LEFT; drawItem also handles 1, Graphics.HCENTER, and draws no text for any
    * other value.
    */
   private int drawMode = 4;
   private Image[] icons;
   private Vector listeners = new Vector();
   /**
    * Hold the arrays being replaced while an insert or removal copies from them.
    */
   private String[] oldItems;
   private String[] oldSubItems;
   private Image[] oldIcons;
   private int titleHeight;
   /**
    * Vertical offset of the scroll thumb below the list top, recomputed on each paint.
    */
   private int thumbOffset;
   private int flags;
   private boolean hasSubItems;
   private boolean hasScrollBar;
   public ProgressIndicator overlay;
   public int scrollHeight;
   /**
    * Non-null while a deferred selection report is pending; RepeatTask clears it through
    * setRepeatTimer.
    */
   private Timer repeatTimer;
   private int dragStartY;
   /**
    * Set to 1 on press; drags OR in 8 (down) or 2 (up), so a release treats only an undragged
    * press as a tap.
    */
   private byte pointerState;

   public GameList(String title, int flags) {
      // Height of the bold, large variant of fontFace (style 1, size 8); the title underline and
      // list top sit just below it.
      this.titleHeight = Font.getFont(super.fontFace, 1, 8).getHeight();
      this.thumbOffset = 1;
      this.flags = 1;
      this.serviceRepaints();
      this.initColors();
      this.title = title;
      this.flags = flags;
      this.hasSubItems = false;
      this.hasScrollBar = false;
      // bit 4: items may carry a second line, bit 1: a scroll bar is drawn
      if((flags & 4) > 0) {
         this.hasSubItems = true;
      }

      if((flags & 1) > 0) {
         this.hasScrollBar = true;
      }

      // The canvas size is read once here; paint and the row layout use these copies from then on.
      this.height = this.getHeight();
      this.width = this.getWidth();
      this.itemCount = 0;
      // The arrays start with one empty slot while itemCount is 0, and the first append replaces
      // them.
      this.items = new String[1];
      if(this.hasSubItems) {
         this.subItems = new String[1];
      }

      this.icons = new Image[1];
   }

   /**
    * Both positions stay 0 until this runs; drawIcon uses iconX when flag bit 1 is set and
    * iconXAlt, three pixels further left, otherwise.
    */
   public static void initIconPositions() {
      iconX = 14;
      iconXAlt = iconX - 3;
   }

   /**
    * Runs from the constructor, so these values replace the field initializers of selectedColor
    * and selectedTextColor.
    */
   private void initColors() {
      super.textColor = 0;
      this.selectedTextColor = 16777215;
      this.selectedColor = 2397917;
      super.backgroundColor = 16777215;
   }

   public final void appendItem(String text, Image icon) {
      this.appendItemWithSubItem(text, (String)null, icon);
   }

   /**
    * Grows each array by copying into a new one a slot longer, so every append costs time
    * proportional to the list length. subItems is copied only when a second line is given.
    */
   public final synchronized void appendItemWithSubItem(String text, String subText, Image icon) {
      this.oldItems = this.items;
      this.oldIcons = this.icons;
      this.items = new String[this.itemCount + 1];
      this.icons = new Image[this.itemCount + 1];
      System.arraycopy(this.oldItems, 0, this.items, 0, this.itemCount);
      System.arraycopy(this.oldIcons, 0, this.icons, 0, this.itemCount);
      this.items[this.itemCount] = text;
      this.icons[this.itemCount] = icon;
      if(subText != null) {
         this.oldSubItems = this.subItems;
         this.subItems = new String[this.itemCount + 1];
         System.arraycopy(this.oldSubItems, 0, this.subItems, 0, this.itemCount);
         this.subItems[this.itemCount] = subText;
      }

      // A selection of -1, which removeItem leaves on an emptied list, moves to the new item.
      if(this.selectedIndex == -1) {
         this.selectedIndex = this.itemCount;
      }

      ++this.itemCount;
      this.repaint();
   }

   public final synchronized void removeItem(int index) {
      // Indices outside 0..itemCount-1 are ignored.
      if(this.itemCount > 0 && index >= 0 && index < this.itemCount) {
         this.oldItems = this.items;
         this.oldIcons = this.icons;
         this.items = new String[this.itemCount - 1];
         this.icons = new Image[this.itemCount - 1];

         int i;
         // Copies every old slot except the removed one, shifting later ones down; removing 1 from
         // [a, b, c] gives [a, c].
         for(i = 0; i < this.itemCount; ++i) {
            if(i < index) {
               this.items[i] = this.oldItems[i];
               this.icons[i] = this.oldIcons[i];
            } else if(i > index) {
               this.items[i - 1] = this.oldItems[i];
               this.icons[i - 1] = this.oldIcons[i];
            }
         }

         if(this.hasSubItems) {
            this.oldSubItems = this.subItems;
            this.subItems = new String[this.itemCount - 1];

            for(i = 0; i < this.itemCount; ++i) {
               if(i < index) {
                  this.subItems[i] = this.oldSubItems[i];
               } else if(i > index) {
                  this.subItems[i - 1] = this.oldSubItems[i];
               }
            }
         }

         --this.itemCount;
         // Pulls the view up one row when the window would reach too far past the end; with
         // topIndex 8, rowCount 4 and itemCount now 9, 12 > 11, so topIndex becomes 7.
         if(this.topIndex > 0 && this.topIndex + this.rowCount > this.itemCount + 2) {
            --this.topIndex;
         }

         // A selection that fell off the end moves back into range. For example, with itemCount 10
         // and rowCount 4, topIndex becomes 10 - 4 + 1 = 7, the last top row that the keys use.
         if(this.selectedIndex >= this.itemCount) {
            if(this.itemCount > 0) {
               this.topIndex = this.itemCount - this.rowCount + 1 > 0?this.itemCount - this.rowCount + 1:0;
               // A selection equal to the new count, that is on the removed last item, steps back
               // to the new last item.
               this.selectedIndex = this.selectedIndex == this.itemCount?this.itemCount - 1:this.itemCount;
            } else {
               // -1 marks an empty list; the next append or insert selects the new item.
               this.selectedIndex = -1;
            }
         }

         this.repaint();
      }
   }

   public final synchronized void insertItem(int index, String text, String subText, Image icon) {
      this.oldItems = this.items;
      this.oldIcons = this.icons;
      this.items = new String[this.itemCount + 1];
      this.icons = new Image[this.itemCount + 1];
      // index must lie in 0..itemCount, or arraycopy throws; entries from index onward move up one
      // slot.
      System.arraycopy(this.oldItems, 0, this.items, 0, index);
      System.arraycopy(this.oldIcons, 0, this.icons, 0, index);
      this.items[index] = text;
      this.icons[index] = icon;
      System.arraycopy(this.oldItems, index, this.items, index + 1, this.itemCount - index);
      System.arraycopy(this.oldIcons, index, this.icons, index + 1, this.itemCount - index);
      if(subText != null) {
         this.oldSubItems = this.subItems;
         this.subItems = new String[this.itemCount + 1];
         System.arraycopy(this.oldSubItems, 0, this.subItems, 0, index);
         this.subItems[index] = subText;
         System.arraycopy(this.oldSubItems, index, this.subItems, index + 1, this.itemCount - index);
      }

      if(this.selectedIndex == -1) {
         this.selectedIndex = this.itemCount;
      }

      ++this.itemCount;
      // Scrolls down one row when the selection now lies below the window; with topIndex 0,
      // rowCount 5 and selection 5, topIndex becomes 1.
      if(this.topIndex + this.rowCount <= this.selectedIndex) {
         ++this.topIndex;
      }

      this.repaint();
   }

   /**
    * Replaces one entry in place: a null subText keeps the old second line, while the icon is
    * always overwritten, even with null.
    */
   public final synchronized void setItem(int index, String text, String subText, Image icon) {
      if(this.itemCount > 0 && index >= 0 && index < this.itemCount) {
         this.items[index] = text;
         if(subText != null) {
            this.subItems[index] = subText;
         }

         this.icons[index] = icon;
         this.repaint();
      }
   }

   public final int computeVisibleRows() {
      // Rows that fit the whole canvas height, each as tall as the default face's bold large font
      // plus 5 pixels; a height of 320 and a font 16 high give 320 / 21 = 15.
      return this.getHeight() / (5 + Font.getFont(0, 1, 8).getHeight());
   }

   public final synchronized void updateVisibleRows() {
      // In this class rowCount starts at 1 and changes only here, so the layout follows the screen
      // only after this call.
      this.rowCount = this.computeVisibleRows();
   }

   public void showNotify() {
      this.repaint();
   }

   public void paint(Graphics g) {
      // Clears the whole canvas, then draws the title at TOP|LEFT (anchor 20) and a line under it.
      g.setColor(16777215);
      g.fillRect(0, 0, this.width, this.height);
      g.setColor(super.textColor);
      g.setFont(Font.getFont(super.fontFace, 0, 8));
      g.drawString(this.title, 2, super.titleOffset + 1, 20);
      g.drawLine(0, this.titleHeight + 1, this.width, this.titleHeight + 1);
      // Nothing of the list is drawn while rowCount is 0, which also keeps the row-pitch divisions
      // from dividing by zero.
      if(this.items != null && this.rowCount != 0) {
         this.drawSelectedItem(this.selectedIndex, g);
      }

      // The overlay is painted last so it sits above the list.
      if(this.overlay != null) {
         this.overlay.paint(g);
      }
   }

   /**
    * Fills the list area, leaving a 4-pixel strip free for the scroll bar when one is shown, then
    * draws each visible line in the normal text colour with its icon.
    */
   private void drawItems(int selected, boolean withIcons, Graphics g) {
      g.setFont(Font.getFont(super.fontFace, super.fontStyle, super.fontSize));
      g.setColor(super.backgroundColor);
      int left = this.hasScrollBar?4:0;
      g.fillRect(left, this.titleHeight + 2, this.width - left, this.height - (this.titleHeight + 2));
      Vector lines = this.getVisibleLines(selected);
      String line = null;
      this.drawnCount = lines.size();

      for(int row = 0; row < this.drawnCount; ++row) {
         if((line = (String)lines.elementAt(row)) != null) {
            this.drawItem(g, line, row, super.textColor, this.drawMode);
         }

         this.drawIcon(g, this.topIndex, row, selected, withIcons);
      }

   }

   /**
    * Draws one line on a given row. The y position is the list top, plus an eighth of an even row
    * share of the canvas, plus row times the row pitch. With height 320, titleHeight 18 and
    * rowCount 15, that is 20 + 2 + 3 * 20 = 82 for row 3.
    */
   public final void drawItem(Graphics g, String text, int row, int color, int anchor) {
      String original = text;
      int fitLength;
      // Text is cut to fit the width left after the 23-pixel left margin, one asterisk and three
      // dots, then gets "..." appended.
      if((fitLength = fitText(g.getFont(), text, this.width - 23 - g.getFont().charWidth('*') - 3 * g.getFont().charWidth('.'))) != text.length()) {
         text = text.substring(0, fitLength) + "...";
      }

      if(anchor == 4) {
         g.setColor(color);
         g.drawString(text, 23 + g.getFont().charWidth('*'), this.titleHeight + 2 + this.height / (8 * this.rowCount) + row * ((this.height - (this.titleHeight + 2)) / this.rowCount), anchor | 16);
         // When the untruncated text is a roster key whose contact is marked, a '*' is drawn at x
         // 23, just before the text.
         if(IMLoader.getRoster().contains(original) && IMLoader.getRoster().getContact(original).isMarked()) {
            g.setColor(16711680);
            g.drawString("*", 23, this.titleHeight + 2 + this.height / (8 * this.rowCount) + row * ((this.height - (this.titleHeight + 2)) / this.rowCount), anchor | 16);
         }
      }

      // Centred mode draws at width / 2 + 8 and shows no marker.
      if(anchor == 1) {
         g.setColor(color);
         g.drawString(text, this.width / 2 + 8, this.titleHeight + 2 + this.height / (8 * this.rowCount) + row * ((this.height - (this.titleHeight + 2)) / this.rowCount), anchor | 16);
      }

   }

   /**
    * Draws the icon of item top + row centred at its point (anchor 3 is HCENTER|VCENTER), half a
    * title height lower than the text top. Rows after the selected item move down by extraRows so
    * they clear its second line.
    */
   public final void drawIcon(Graphics g, int top, int row, int selected, boolean visible) {
      if(visible && top + row < this.icons.length && this.icons[top + row] != null) {
         int shift = 0;
         if(top + row > selected) {
            shift += this.extraRows;
         }

         g.drawImage(this.icons[top + row], (this.flags & 1) > 0?iconX:iconXAlt, this.titleHeight * 3 / 2 + 2 + this.height / (8 * this.rowCount) + (row + shift) * ((this.height - (this.titleHeight + 2)) / this.rowCount), 3);
      }

   }

   /**
    * Returns the length of the longest prefix that fits in maxWidth pixels, found by dropping one
    * trailing character at a time. Text that already fits returns its full length, which is how
    * drawItem decides whether to add "...".
    */
   public static int fitText(Font font, String text, int maxWidth) {
      while(font.stringWidth(text) > maxWidth) {
         text = text.substring(0, text.length() - 1);
      }

      return text.length();
   }

   public final Vector getVisibleLines(int selected) {
      // Reset on every pass so extraRows reflects only the lines collected now.
      this.extraRows = 0;
      Vector lines = new Vector();
      int rows = 0;
      int index = this.topIndex;

      // Collects items from topIndex until computeVisibleRows rows are filled or the items run
      // out. The selected item's second line goes directly after it and uses up one row.
      for(int done = 0; rows < this.computeVisibleRows() && done == 0; ++index) {
         if(index < this.items.length) {
            lines.addElement(this.items[index]);
            ++rows;
            if(this.subItems != null && index == selected && this.subItems[index] != null) {
               rows += this.addSubItemLine(lines, this.subItems, index);
            }
         } else {
            done = 1;
         }
      }

      return lines;
   }

   /**
    * Always adds one line and sets extraRows to 1; the return value is the number of rows added.
    */
   public final int addSubItemLine(Vector lines, String[] source, int index) {
      lines.addElement(source[index]);
      this.extraRows = 1;
      return 1;
   }

   private synchronized void drawSelectedItem(int selected, Graphics g) {
      try {
         // An empty list shows only the title; drawItems and the highlight are skipped.
         if(this.itemCount == 0) {
            return;
         }

         this.drawItems(selected, true, g);
         g.setColor(this.selectedColor);
         g.setFont(Font.getFont(super.fontFace, 1, super.fontSize));
         // The highlight spans 1 + extraRows row pitches minus one pixel; with a second line, 300
         // list pixels and rowCount 15, that is 2 * 300 / 15 - 1 = 39.
         g.fillRect(this.hasScrollBar?5:0, this.titleHeight + 2 + (selected - this.topIndex) * ((this.height - (this.titleHeight + 2)) / this.rowCount), this.width - 1, (1 + this.extraRows) * (this.height - (this.titleHeight + 2)) / this.rowCount - 1);
         g.setColor(13355727);
         int left = this.hasScrollBar?5:0;
         g.drawRect(left, this.titleHeight + 2 + (selected - this.topIndex) * ((this.height - (this.titleHeight + 2)) / this.rowCount), this.width - left - 1, (1 + this.extraRows) * (this.height - (this.titleHeight + 2)) / this.rowCount - 1);
         // The selected text and icon are drawn again on top of the highlight in the selected text
         // colour.
         this.drawItem(g, this.items[selected], selected - this.topIndex, this.selectedTextColor, this.drawMode);
         this.drawIcon(g, this.topIndex, selected - this.topIndex, selected, true);
         // Second lines use the italic style (2).
         g.setFont(Font.getFont(super.fontFace, 2, super.fontSize));

         for(int extra = 0; extra < this.extraRows; ++extra) {
            this.drawItem(g, this.subItems[selected + extra], selected + extra + 1 - this.topIndex, 13355727, this.drawMode);
            this.drawIcon(g, this.topIndex, extra, selected, true);
         }

         if(!this.hasScrollBar) {
            return;
         }

         // The thumb moves in proportion to the selection. With height 320, titleHeight 18,
         // drawnCount 15, selection 10 and 40 items, the offset is 287 * 10 / 40 = 71.
         this.thumbOffset = (this.height - this.titleHeight - this.drawnCount) * selected / this.itemCount;
         int thumbHeight;
         // The thumb height shares the track among the items, with a floor of 4. 285 / 40 = 7
         // here. When one item would need more than half the screen, no bar is drawn at all.
         if((thumbHeight = (this.height - this.titleHeight - 2 - this.drawnCount) / this.itemCount) < 4) {
            thumbHeight = 4;
         } else if(thumbHeight > this.height / 2) {
            return;
         }

         // pointerReleased reads the thumb's extent from here.
         this.scrollHeight = thumbHeight;

         g.setColor(super.textColor);
         g.drawLine(2, this.titleHeight + 2, 2, this.height - 2);
         g.drawRect(1, this.titleHeight + 2 + this.thumbOffset, 2, thumbHeight);
      } catch (Exception e) {
         return;
      }
   }

   public final void setListTitle(String title) {
      this.title = title;
      this.repaint();
   }

   public final synchronized void setSelectedIndex(int index) {
      // Indices past the end are ignored.
      if(index > this.itemCount - 1) {
         return;
      }

      if(index == 0) {
         this.selectedIndex = index;
         this.topIndex = 0;
      } else {
         // A non-zero index is reached by stepping forward one item at a time, wrapping from the
         // last item to 0. topIndex moves down whenever the selection steps just past the window.
         // From selection 2, top 0 and rowCount 5, target 7 makes top 3, leaving 7 on the window's
         // last row.
         while(this.selectedIndex != index) {
            if(this.selectedIndex == this.itemCount - 1) {
               this.selectedIndex = 0;
               this.topIndex = 0;
            } else {
               ++this.selectedIndex;
            }

            if(this.selectedIndex == this.topIndex + this.rowCount) {
               ++this.topIndex;
            }
         }
      }

      this.repaint();
   }

   public final void addListener(ItemActionListener listener) {
      // A null listener is ignored.
      if(listener == null) {
         return;
      }

      this.listeners.addElement(listener);
   }

   public final void removeListener(ItemActionListener listener) {
      this.listeners.removeElement(listener);
   }

   public synchronized void keyPressed(int keyCode) {
      if(IMLoader.getInstance().platform != null) {
         IMLoader.getInstance().platform.startsWith("SE");
      }

      int action;
      try {
         // An exception from getGameAction ends handling of this key.
         action = this.getGameAction(keyCode);
      } catch (Exception e) {
         return;
      }

      // Down, or raw code -39, moves down; up or -38 moves up; fire or -42 notifies listeners;
      // left and right page.
      if(action != Canvas.DOWN && keyCode != -39) {
         if(action != Canvas.UP && keyCode != -38) {
            if(action != Canvas.FIRE && keyCode != -42) {
               int target;
               int newTop;
               if(action == Canvas.LEFT) {
                  // Left on the top row moves the window up by rowCount - 1 rows, clamped at 0,
                  // and selects its first row; elsewhere it jumps to the top visible row.
                  if(this.selectedIndex == this.topIndex) {
                     if((target = this.topIndex - this.rowCount + 1) < 0) {
                        target = 0;
                     }

                     this.setSelectedIndex(target);
                     this.topIndex = target;
                  } else {
                     this.setSelectedIndex(this.topIndex);
                     this.topIndex = this.selectedIndex;
                  }

                  this.onSelectionChanged();
               } else if(action == Canvas.RIGHT) {
                  // Right on row topIndex + rowCount - 2 pages down: the window starts just after
                  // the selection, which lands rowCount - 1 further on, and both are clamped to
                  // the end. With 30 items, rowCount 10, top 0 and selection 8, the result is
                  // selection 17 and top 9.
                  if(this.selectedIndex == this.topIndex + this.rowCount - 2) {
                     target = this.selectedIndex + this.rowCount - 1;
                     newTop = this.selectedIndex + 1;
                     int maxTop = this.itemCount - this.rowCount + 1;
                     if(newTop > maxTop) {
                        newTop = maxTop;
                        target = this.itemCount - 1;
                     }

                     this.setSelectedIndex(target);
                     this.topIndex = newTop;
                  } else {
                     // Otherwise the selection moves to row topIndex + rowCount - 2, or to the
                     // last item if that is nearer.
                     if((target = this.topIndex + this.rowCount - 2) >= this.itemCount) {
                        target = this.itemCount - 1;
                     }

                     this.setSelectedIndex(target);
                  }

                  this.onSelectionChanged();
               }
            } else {
               if(this.itemCount <= 0) {
                  return;
               }

               // Every listener receives the current selectedIndex.
               for(int i = 0; i < this.listeners.size(); ++i) {
                  ((ItemActionListener)this.listeners.elementAt(i)).onItemAction(this.selectedIndex);
               }
            }
         } else {
            // Lists of zero or one item ignore up and down.
            if(this.itemCount <= 1) {
               return;
            }

            // Up from the first item wraps to the last and shows the end; 20 items and rowCount 5
            // give topIndex 16.
            if(this.selectedIndex == 0) {
               this.selectedIndex = this.itemCount - 1;
               if(this.itemCount >= this.rowCount) {
                  this.topIndex = this.itemCount - this.rowCount + 1;
               } else {
                  this.topIndex = 0;
               }
            } else {
               --this.selectedIndex;
            }

            // The window follows when the selection moves just above it.
            if(this.selectedIndex == this.topIndex - 1) {
               --this.topIndex;
            }

            // For raw code -38, the report waits on the timer, started only if none is pending;
            // other up keys report at once.
            if(keyCode == -38) {
               if(this.repeatTimer == null) {
                  this.scheduleRepeat();
               }
            } else {
               this.onSelectionChanged();
            }

            this.repaint();
         }
      } else {
         if(this.itemCount <= 1) {
            return;
         }

         if(this.selectedIndex == this.itemCount - 1) {
            this.selectedIndex = 0;
            this.topIndex = 0;
         } else {
            ++this.selectedIndex;
         }

         // Scrolls once the selection reaches the window's last row; with topIndex 0 and rowCount
         // 5, moving to 4 makes topIndex 1.
         if(this.selectedIndex == this.topIndex + this.rowCount - 1) {
            ++this.topIndex;
         }

         if(keyCode == -39) {
            if(this.repeatTimer == null) {
               this.scheduleRepeat();
            }
         } else {
            this.onSelectionChanged();
         }

         this.repaint();
      }

   }

   public void keyRepeated(int keyCode) {
      // Held keys repeat as ordinary presses.
      this.keyPressed(keyCode);
   }

   public void keyReleased(int keyCode) {
      // Releasing up or down reports the change at once, unless IMLoader.deferSelection is set;
      // the timer then reports it, and a new one starts only when none is pending.
      if(this.getGameAction(keyCode) == Canvas.DOWN || this.getGameAction(keyCode) == Canvas.UP) {
         if(IMLoader.deferSelection) {
            if(this.repeatTimer == null) {
               this.scheduleRepeat();
            }

            return;
         }

         this.onSelectionChanged();
      }

   }

   // reports the selection change once the list has been still for half a second
   private void scheduleRepeat() {
      // Any pending timer is cancelled first, so only the latest request reports, and errors from
      // cancel are ignored.
      if(this.repeatTimer != null) {
         try {
            this.repeatTimer.cancel();
         } catch (Exception e) {
            ;
         }
      }

      this.repeatTimer = new Timer();
      // After 500 ms the RepeatTask calls onSelectionChanged and then clears repeatTimer.
      this.repeatTimer.schedule(new RepeatTask(this), 500L);
   }

   public final synchronized String getItem(int index) {
      // An index outside the array throws.
      return this.items[index];
   }

   public String toString() {
      return "GList";
   }

   /**
    * Empty hook for subclasses, called after selection moves and after every pointer release.
    */
   public void onSelectionChanged() {
   }

   private int getItemHeight() {
      // Row pitch: the list area's height divided by rowCount.
      return (this.height - (this.titleHeight + 2)) / this.rowCount;
   }

   private int getListTop() {
      return this.titleHeight + 2;
   }

   /**
    * Closes every open chat that has no unread message.
    */
   public static void purgeEntries() {
      if(IMLoader.getController().hasOpenChats()) {
         Enumeration keys = IMLoader.getController().chatScreens.keys();

         while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            // Keys of chatScreens are looked up as roster names.
            Contact2 contact = IMLoader.getRoster().getContact(key);
            if(!IMLoader.getController().hasUnreadFrom(contact)) {
               IMLoader.getController().closeChat(contact);
            }
         }

      }
   }

   public void pointerDragged(int x, int y) {
      int delta;
      // Each 30 pixels of vertical drag from the last anchor acts as one down or up key press and
      // then resets the anchor, so a long drag steps several rows.
      if((delta = y - dragStartY) > 30) {
         pointerState = (byte)(pointerState | 8);
         this.keyPressed(this.getKeyCode(Canvas.DOWN));
         dragStartY = y;
      } else if(delta < -30) {
         pointerState = (byte)(pointerState | 2);
         this.keyPressed(this.getKeyCode(Canvas.UP));
         dragStartY = y;
      }

   }

   public void pointerPressed(int x, int y) {
      dragStartY = y;
      pointerState = 1;
   }

   public void pointerReleased(int x, int y) {
      int savedTop;
      // Only a release that follows a press with no drag acts, although onSelectionChanged runs
      // after every release.
      if(pointerState == 1) {
         if(y <= this.getListTop()) {
            // a tap in the top right corner of the title bar
            if(x >= IMLoader.getMainScreen().getWidth() - 25 && x <= IMLoader.getMainScreen().getWidth() - 2) {
               purgeEntries();
            }

            return;
         }

         // A tap in the 7-pixel strip on the left works the scroll bar. Below the thumb it pages
         // down by rowCount - 1, above it it acts like the left key, and on the thumb it does
         // nothing.
         if(x < 7) {
            int target;
            if(y >= this.thumbOffset + this.getListTop()) {
               if(y > this.thumbOffset + this.scrollHeight + this.getListTop()) {
                  if((target = this.selectedIndex + this.rowCount - 1) >= this.itemCount) {
                     target = this.itemCount - 1;
                  }

                  this.setSelectedIndex(target);
               }
            } else if(this.selectedIndex != this.topIndex) {
               this.setSelectedIndex(this.topIndex);
               this.topIndex = this.selectedIndex;
            } else {
               if((target = this.topIndex - this.rowCount + 1) < 0) {
                  target = 0;
               }

               this.setSelectedIndex(target);
               this.topIndex = target;
            }
         } else {
            // Otherwise the tapped row is (y - list top) / row pitch; y 85 with list top 20 and
            // pitch 20 gives row 3.
            int row = (y -= this.getListTop()) / this.getItemHeight();
            int index = this.topIndex + row;
            System.out.println("idx = " + index + ", selHeight = " + this.getItemHeight() + ", getSelectedIndex() = " + this.selectedIndex + ", y = " + y);
            // Tapping the selected item, or the row under it when second lines are enabled, fires
            // it like the fire key.
            if(this.selectedIndex == index || this.hasSubItems && this.selectedIndex == index - 1) {
               this.keyPressed(this.getKeyCode(Canvas.FIRE));
            } else {
               savedTop = this.topIndex;
               // When second lines are enabled, rows further down are shifted one back to skip the
               // second line. topIndex is restored afterwards so the tap does not scroll the list.
               if(this.hasSubItems && index >= this.selectedIndex) {
                  --index;
               }

               this.setSelectedIndex(index);
               this.topIndex = savedTop;
            }
         }
      }

      this.onSelectionChanged();
   }

   /**
    * Lets RepeatTask clear the pending-timer field; returns the timer it was given.
    */
   public static Timer setRepeatTimer(GameList list, Timer timer) {
      list.repeatTimer = timer;
      return timer;
   }
}
