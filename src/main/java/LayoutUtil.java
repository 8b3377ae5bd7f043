/*
 * Places and sizes a form window and its cells from requests that mix plain pixel values with
 * sentinel codes such as FILL, CENTER and AUTO. positionComponent sets the window's own bounds
 * against the screen or its hosting cell. addCell resolves a cell rectangle through the four
 * resolve methods, records a FormCell in w.group.items and adds one matching child to
 * w.contentPanel; removeCell deletes both at the same index. layoutGrid builds a button grid from
 * repeated addCell calls, then attaches drag handlers to separator cells, whose ids start at
 * SPLIT_SEPARATOR.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Rectangle;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

// Static helpers for positioning windows and laying out cells.
class LayoutUtil {

    // Axis alignment values.

    final static int FILL = 100001; // fill max poss
    /**
     * The codes sit far above any likely pixel value, so one int parameter can carry either a
     * coordinate or a code. resolveLeft and resolveTop also accept the negated codes, which place
     * the cell measured from the far edge.
     */
    final static int CENTER = 100002; // centre actual wd
    final static int THIRD = 100003; // align 1/3 x
    final static int QUARTER = 100004; // align *1/4
    final static int ORIGIN = 100005; // align at origin

    final static int AUTO  = 100006; // indicates auto/automatic
    final static int SMALL_GAP = 100; // indicates small gap
    final static int MEDIUM_GAP = 1000; // indicates medium gap
    /**
     * layoutGrid numbers its separator cells upward from this value, and its drag-handler pass
     * treats any cell whose id is at least this value as a separator.
     */
    final static int SPLIT_SEPARATOR = 10000; // indicates start of separator region


    final static int ALIGN_LEFT_TOP = 0;
    final static int ALIGN_RIGHT_BOTTOM = 1;
    final static int ALIGN_CENTER_SPAN = 2;


    // -----------------------------------------
    // Position and size change request on a Grid .
    // A top-level window is packed, moved and sent an action event.
    // -----------------------------------------
    static void positionComponent(CommandWindow w, int x, int y, int wd, int ht) {

        // establish stretch to required size w.r.t parent size
        double parentWd = 0;
        int trimX = 0;
        double parentHt = 0;
        int trimY = 0;

        // A top-level window is placed against the screen with a 10% inset. A window inside a cell
        // is placed against that cell with a 2-pixel inset, and its insets are reset.
        if (w.panelId == 0) {
            // Example: a 1920x1080 screen gives trimX 192 and trimY 108, so a FILL width becomes
            // 1920 - 384 = 1536.
            Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
            parentHt = dim.getHeight();
            trimY = (int) parentHt / 10;
            parentWd = dim.getWidth();
            trimX = (int) parentWd / 10;

        } else {
            CommandWindow parent = w.parentWindow;
            // The window's panelId is looked up as a cell id in the parent's group. That cell's
            // component must already exist, since its current width and height become the parent
            // size.
            int slotIndex = parent.group.indexOfId(w.panelId);
            FormCell entry = (FormCell) parent.group.items.elementAt(slotIndex);
            Component cellComponent = entry.component;

            parentWd = cellComponent.getWidth();
            trimX = 2;
            parentHt = cellComponent.getHeight();
            trimY = 2;
            // Zeroing the insets here means the later inset additions to the bounds add nothing
            // for an embedded window.
            w.layout.insetWidth = 0;
            w.layout.insetHeight = 0;
        }
        // Copied so the AUTO and CENTER cases read the bounds as they were before the writes
        // further down overwrite them.
        Rectangle currentBounds = new Rectangle(w.layout.bounds);

        // AUTO keeps the current value. CENTER centres at the size on that axis (the current one
        // for AUTO).
        if (x == AUTO) {
            x = currentBounds.x;
        } else if (x == ORIGIN) {
            x = trimX;
        } else if (x == CENTER) {
            // wd is still the raw request here, which is why the FILL and AUTO tests work; sizes
            // are resolved only after both positions. Example: parentWd 1920 and wd 800 give x =
            // (1920 - 800) / 2 = 560.
            x = (wd == FILL) ? trimX : ((int) parentWd - (wd == AUTO ? currentBounds.width : wd)) / 2;
        }

        if (y == AUTO) {
            y = currentBounds.y;
        } else if (y == ORIGIN) {
            y = trimY;
        } else if (y == CENTER) {
            y = (ht == FILL) ? trimY : ((int) parentHt - (ht == AUTO ? currentBounds.height : ht)) / 2;
        }

        if (wd == AUTO) {
            wd = currentBounds.width;
        } else if (wd == FILL) {
            // Example: a 300x200 cell with a FILL width gives 300 - 4 = 296, leaving 2 pixels on
            // each side when x is ORIGIN.
            wd = (int) parentWd - 2 * trimX;
        }

        if (ht == AUTO) {
            ht = currentBounds.height;
        } else if (ht == FILL) {
            ht = (int) parentHt - 2 * trimY;
        }

        // The inset height is added to the height and the inset width to the width, mirroring how
        // addCell reads them back.
        w.layout.bounds.height = ht + w.layout.insetHeight;
        w.layout.bounds.width = wd + w.layout.insetWidth;
        w.layout.bounds.x = x;
        w.layout.bounds.y = y;

        if (w.panelId == 0) {
            w.pack(); // resets peer or moves to new position...
            (w.delegate != null ? w.delegate : w).setLocation(x, y);
            w.postEvent(new Event(w, Event.ACTION_EVENT, w));
        } else {
            // An embedded window switches to autoSize and as-needed scrollbars, so content larger
            // than the hosting cell can be scrolled.
            w.autoSize = true;
            w.scrollIconPane
                    .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
            w.scrollIconPane
                    .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
            w.contentPanel.setSize(w.layout.bounds.width,
                    w.layout.bounds.height);

            // trigger a componentResized to repack, so the content panel
            // is forced to the same size
                w.contentPanel.doLayout();
            w.pack();

            // The resize listener is called directly with a null event, so its handler must not
            // read the event.
            w.contentPanel.componentListener.componentResized(null);
        }
    }
    // -----------------------------------------------
    static int resolveLeft(int x, int wd, int currentWd, boolean sub) {
        // Returns the left pixel edge for a horizontal request within currentWd. When sub is
        // false, a code or a negative x first turns wd into pixels through resolveRight with sub
        // true. That call uses x as given and does not call back, so the mutual recursion stops
        // after one level.
        int horizontal = x;

        if (x == CENTER) {
            if (!sub) {
                wd = resolveRight(x, wd, currentWd, true);
            }
            // CENTER and -CENTER both centre the cell: currentWd 600 and width 120 give 300 - 60 =
            // 240.
            horizontal = currentWd / 2 - wd / 2;
        } else if (x == -CENTER) {
            if (!sub) {
                wd = resolveRight(x, wd, currentWd, true);
            }
            horizontal = currentWd / 2 - wd / 2;
        } else
            if (x == ORIGIN) {
                // ORIGIN needs no width, so wd is left unresolved.
                horizontal = 0;
            } else if (x == -ORIGIN) {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                // -ORIGIN lines the cell's right edge up with the far edge.
                horizontal = currentWd - wd;
            } else if (x == THIRD) {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                // THIRD puts the cell's centre at one third of the width: currentWd 600 and wd 120
                // give 200 - 60 = 140.
                horizontal = currentWd / 3 - wd / 2;
            } else if (x == -THIRD) {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                // -THIRD centres the cell at two thirds of the width, and -QUARTER at three
                // quarters.
                horizontal = 2 * currentWd / 3 - wd / 2;
            } else if (x == QUARTER) {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                horizontal = currentWd / 4 - wd / 2;
            } else if (x == -QUARTER) {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                horizontal = 3 * currentWd / 4 - wd / 2;
            } else if (x >= 0) {
                horizontal = x;
            } else {
                if (!sub) {
                    wd = resolveRight(x, wd, currentWd, true);
                }
                // Any other negative x counts from the far edge, so the right edge ends -x short
                // of it: x -10, wd 100 and currentWd 600 give 600 - 10 - 100 = 490.
                horizontal = currentWd + x - wd;
            }
        return horizontal;
    }

    // -----------------------------------------------
    static int resolveRight(int x, int wd, int currentWd, boolean sub) {
        // Returns a width, not a right edge. Codes in wd take a share of the space to the right of
        // the resolved left edge, and when sub is true, x is used as given.
        int horizontal = x;

        if (wd == FILL) {
            if (!sub) {
                x = resolveLeft(x, wd, currentWd, true);
            }
            // Example: x 50 with FILL in 600 gives a width of 600 - 50 = 550.
            horizontal = currentWd - x;
        } else if (wd == CENTER) {
            if (!sub) {
                x = resolveLeft(x, wd, currentWd, true);
            }
            // CENTER, THIRD and QUARTER used as widths take a half, a third or a quarter of the
            // remaining span: x 100 with THIRD in 600 gives 500 / 3 = 166.
            horizontal = (currentWd - x) / 2;
        } else if (wd == THIRD) {
            if (!sub) {
                x = resolveLeft(x, wd, currentWd, true);
            }
            horizontal = (currentWd - x) / 3;
        } else if (wd == QUARTER) {
            if (!sub) {
                x = resolveLeft(x, wd, currentWd, true);
            }
            horizontal = (currentWd - x) / 4;
        } else if (wd < 0) {
            // from the left edge the cell gets, so that it ends -wd short of the far edge
            if (!sub) {
                // Unlike the other branches, this call passes false, so resolveLeft can resolve a
                // negative x against this width. Its inner resolveRight call uses sub true and
                // cannot recurse again.
                x = resolveLeft(x, wd, currentWd, false);
            }
            // Example: x 40 and wd -20 in 600 give 600 - 40 - 20 = 540.
            horizontal = currentWd - x + wd;
        } else {
            // A plain non-negative width is returned unchanged.
            horizontal = wd;
        }
        return horizontal;

    }

    // -----------------------------------------------
    static int resolveTop(int y, int ht, int currentHt, boolean sub) {
        // Mirrors resolveLeft on the vertical axis, with resolveBottom supplying the height, and
        // maps the same codes to the same fractions of currentHt.
        int vertical = y;
        if (y == CENTER) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = currentHt / 2 - ht / 2;
        } else if (y == -CENTER) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = currentHt / 2 - ht / 2;
        } else
            if (y == ORIGIN) {
            vertical = 0;
        } else if (y == -ORIGIN) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = currentHt - ht;
        } else if (y == THIRD) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = currentHt / 3 - ht / 2;
        } else if (y == -THIRD) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = 2 * currentHt / 3 - ht / 2;
        } else if (y == QUARTER) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = currentHt / 4 - ht / 2;
        } else if (y == -QUARTER) {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            vertical = 3 * currentHt / 4 - ht / 2;
        } else
            if (y >= 0) {
            vertical = y;
        } else {
            if (!sub) {
                ht = resolveBottom(y, ht, currentHt, true);
            }
            // Example: y -5 with a height of 40 in 300 gives 300 - 5 - 40 = 255.
            vertical = currentHt + y - ht;
        }
        return vertical;
    }

    // -----------------------------------------------
    static int resolveBottom(int y, int ht, int currentHt, boolean sub) {
        // Mirrors resolveRight and returns a height, measured from the resolved top edge when ht
        // is a code.
        int vertical = y;

        if (ht == FILL) {
            if (!sub) {
                y = resolveTop(y, ht, currentHt, true);
            }
            // Example: y 20 with FILL in 300 gives a height of 280.
            vertical = currentHt - y;
        } else if (ht == CENTER) {
            if (!sub) {
                y = resolveTop(y, ht, currentHt, true);
            }
            vertical = (currentHt - y) / 2;
        } else if (ht == THIRD) {
            if (!sub) {
                y = resolveTop(y, ht, currentHt, true);
            }
            vertical = (currentHt - y) / 3;
        } else if (ht == QUARTER) {
            if (!sub) {
                y = resolveLeft(y, ht, currentHt, true);
            }
            vertical = (currentHt - y) / 4;
        } else
            if (ht < 0) {
            // from the top edge the cell gets, so that it ends -ht short of the far edge
            if (!sub) {
                y = resolveTop(y, ht, currentHt, false);
            }
            vertical = currentHt - y + ht;
        } else {
            vertical = ht;
        }

        return vertical;
    }

    /**
     * Deletes the cell with the given id from w.group.items and from w.contentPanel at the same
     * index. This works only while addCell keeps adding exactly one child for each entry.
     */
    static void removeCell(CommandWindow w, int id) {

        // An unknown id does nothing.
        int rowIndex = w.indexOfSlot(id);
        if (rowIndex == -1)
            return;

        // delete just this one cell....

        FormCell entry = (FormCell) w.group.items.elementAt(rowIndex);
        // The entry is read before it is removed, so its component and label panel can still be
        // released afterwards.
        w.group.items.remove(rowIndex);
        w.getContentComponent(rowIndex);

        w.contentPanel.remove(rowIndex);
        entry.component = null;

        if (entry.labelPanel != null) {
            CommandWindow panel = entry.labelPanel;
            // The field is cleared before destroy runs, so the entry no longer refers to the
            // destroyed panel.
            entry.labelPanel = null;
            panel.destroy();
        }
        // Laying out and packing again makes the remaining cells and the window size reflect the
        // removal.
        w.contentPanel.doLayout();
        w.pack();
    }

    /**
     * Resolves the cell bounds against the window's size, converts them to units, records the
     * cell, and adds a component chosen by kind; unknown kinds get an empty placeholder, so that
     * the panel children stay in step with the table entries.
     */
    static void addCell(CommandWindow w, int kind, int id, int x, int y, int wd, int ht,
            int style, String text) {

        // Copied before the growth step further down can enlarge the bounds, so the edges are
        // resolved against the size before this cell was added.
        Rectangle currentBounds = new Rectangle(w.layout.bounds);

        // Both extents add the insets to the bounds; positionComponent zeroes the insets for
        // embedded windows.
        int currentWd = (currentBounds.width + w.layout.insetWidth);
        int currentHt = (currentBounds.height + w.layout.insetHeight);

        // Position and size are resolved separately on each axis, and each call re-resolves the
        // other parameter internally, so a code on either side is handled. Example: x CENTER and
        // wd 200 in a 600-wide window give left 200 and width 200.
        int left = LayoutUtil.resolveLeft(x, wd, currentWd, false);
        int top = LayoutUtil.resolveTop(y, ht, currentHt, false);
        int width = LayoutUtil.resolveRight(x, wd, currentWd, false);
        int height = LayoutUtil.resolveBottom(y, ht, currentHt, false);

        Rectangle inBounds = new Rectangle(left, top, width, height);

        // left, top, width and height stay in pixels because only inBounds is passed to
        // unscaleRect, and the growth check below uses those pixel values.
        w.layout.unscaleRect(inBounds);

        FormCell entry = new FormCell(kind, id, inBounds.x,
                inBounds.y, inBounds.width, inBounds.height, text, style, 1,
                false);

        entry.parentPanel = w;
        // The entry is appended before its component, and each switch branch adds exactly one
        // child, so item and child indexes stay aligned for removeCell.
        w.group.items.add(entry);

        switch (kind) {
        case 3: // action button
            ActionButton buttonComponent = new ActionButton(w, entry);
            AppletHelper.applyTheme(w.pageName, buttonComponent);

            // Empty text marks the button as pressed; layoutGrid always passes empty text.
            buttonComponent.pressed = (text.equals("")) ? true : false;
            w.contentPanel.add(buttonComponent);
            break;


        case 4: // label
            InteractiveLabel label = new InteractiveLabel(w, entry);
            AppletHelper.applyTheme(w.pageName, label);

            // The raw wd and ht are tested here, so a label is visible only when either axis was
            // requested as FILL.
            label.visible = (wd == LayoutUtil.FILL || ht == LayoutUtil.FILL) ? true
                    : false;
            w.contentPanel.add(label);
            break;

        case 5: // edit text
            w.contentPanel.add(new EditableTextField(w, entry));
            
            break;

        case 7: // list
        case 13: // drop-down list

            // A drop-down list is stored as kind 7 and enabled, then built the same way as a list.
            if (kind == 13) {
                entry.kind = 7;
                entry.enabled = true;
            }

            w.contentPanel.add(new ComboBoxControl(w, entry ));

            break;

        case 8: // scrollbar
            boolean flip = (entry.baseWidth > entry.baseHeight) ? false : true;
            w.contentPanel.add(new ScrollBarControl(w, entry ));

            break;
        case 12: // group box
            TitledBorder border = BorderFactory
                    .createTitledBorder(BorderFactory
                            .createEtchedBorder(EtchedBorder.LOWERED));

            // The group box shows the cell text as the title on a lowered etched border.
            border.setTitle(entry.text);
            border.setTitleFont(devwin.menuFont);
            border.setTitleColor(Color.black);

            JComponent groupComponent = new JPanel();
            AppletHelper.applyTheme(w.pageName, groupComponent);
                groupComponent.setBorder(border);

            // The plain panel is stored as the entry's component here, so lookups through
            // entry.component, as in positionComponent, find it.
            entry.component = groupComponent;

            w.contentPanel.add(groupComponent);
            break;

        default:
            w.contentPanel.add(new JLabel());
            break;
        }

        // if this panel is dynamic, then ensure content panel is all the way
        // visible.

        if (w.panelId != 0) {
            // One flag covers growth on either axis. Example: bounds 400 wide and a cell with left
            // 350 and width 100 grow both the bounds width and the group width to 450.
            boolean extendedWidth = false;
            if (left + width > w.layout.bounds.width) {
                w.layout.bounds.width = w.group.width = left + width;
                extendedWidth = true;
                }
                if (top + height > w.layout.bounds.height) {
                    w.layout.bounds.height = w.group.height = top + height;
                    extendedWidth = true;
                    }
                if (extendedWidth) {
                    w.autoSize = true;
                        w.scrollIconPane
                                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
                        w.scrollIconPane
                                .setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                        w.contentPanel.setSize(
                                w.layout.bounds.width,
                                w.layout.bounds.height);
                    }
            }
            // These steps run for every window, top-level or embedded, after each added cell, and
            // the resize listener again receives a null event.
            w.contentPanel.doLayout();
            w.pack(); // trigger a componentResized to pack.
            w.contentPanel.componentListener.componentResized(null);
    }


// -------------------------------------------------------------
// Lays out a grid of evenly sized buttons on the panel, optionally with
// separator cells between them (1: between columns and rows, 2: between rows,
// with vertical separators spanning the last row).
// -------------------------------------------------------------

static void layoutGrid(CommandWindow w, int firstId, int rows, int columns,
        int separatorStyle, int pressButtonStyle, int activeButtonStyle) {

        // Gaps are 1 pixel, or 5 when separators are drawn, so each separator cell has room to
        // fit.
        int rowGap = 1;
        int columnGap = 1;
        int separatorCount = 0;
        int buttonCount = 0;

        if (separatorStyle != 0) rowGap=columnGap = 5;


        Rectangle currentBounds = new Rectangle(w.layout.bounds);

        int currentWd = (currentBounds.width + w.layout.insetWidth);
        int currentHt = (currentBounds.height + w.layout.insetHeight);

        // currentWd becomes the width left for buttons, and currentHt the height of one row.
        // Example: 400x300 with 3 rows, 4 columns and separators gives 400 - 15 = 385, a button
        // width of 96, and a row height of (300 - 10) / 3 = 96.
        currentWd = currentWd - (columns-1)*columnGap;
        currentHt = (currentHt - (rows-1)*rowGap)/rows;

        int actualWd = currentWd/columns;
        // Buttons and separators are all action buttons (kind 3). Their coordinates are plain
        // non-negative pixels, so the resolve methods pass them through unchanged.
        int type = 3;
        int orgY = 0;
        for (int cellY = 0; cellY < rows; cellY++) {
            int orgX = 0;
            for (int cellX = 0; cellX < columns; cellX++) {
                // Add Cell
                addCell(w,type,firstId+buttonCount,orgX,orgY,actualWd,currentHt,pressButtonStyle,"");
                // Button ids run upward from firstId. They must stay below SPLIT_SEPARATOR, or the
                // final loop treats them as separators.
                buttonCount++;
                // In the example, each style 1 vertical separator sits at orgX + 96 and is 5 wide,
                // filling the gap before the next button at orgX + 101.
                if(separatorStyle==1 && cellX<columns-1) {
                    // add a vertical separator if not at end
                    addCell(w,type,SPLIT_SEPARATOR+separatorCount,orgX+actualWd,orgY,columnGap,currentHt,activeButtonStyle,"");
                    separatorCount++;
                }
                if(separatorStyle==2 && cellY<rows-1) {
                    // add a horizontal separator if not at end
                    addCell(w,type,SPLIT_SEPARATOR+separatorCount,orgX,orgY+currentHt,actualWd,rowGap,activeButtonStyle,"");
                    separatorCount++;
                }
                // Advancing by width plus gap leaves orgX one gap past the grid's right edge after
                // the last column, which is why the separator positions subtract columnGap.
                orgX = orgX + actualWd+columnGap;
                // On the last row, style 2 adds vertical separators that run from the top down to
                // the bottom of that row, so each one spans every row.
                if(separatorStyle==2 && cellY==rows-1 && cellX<columns-1) {
                    // add a vertical separator if not at end
                    addCell(w,type,SPLIT_SEPARATOR+separatorCount,orgX-columnGap,0,columnGap,orgY+currentHt,activeButtonStyle,"");
                    separatorCount++;
                }
            }
            // The style 1 horizontal separator spans the whole grid, from 0 to orgX - columnGap,
            // which is 4 × 96 + 3 × 5 = 399 in the example.
            if(separatorStyle==1 && cellY<rows-1) {
                // add a horizontal separator if not at end
                addCell(w,type,SPLIT_SEPARATOR+separatorCount,0,orgY+currentHt,orgX-columnGap,rowGap,activeButtonStyle,"");
                separatorCount++;
            }
            orgY = orgY + currentHt+rowGap;
        }
        // Each separator becomes a drag handle: a tall one is dragged across, a wide one down.
        for (int i = 0; i < w.group.items.size(); i++) {
            // The loop scans every item in the window, including cells added by earlier calls. Any
            // cell with an id at or above SPLIT_SEPARATOR must be an ActionButton, and one that
            // already has a drag handler is skipped.
            FormCell entry = (FormCell) w.group.items.elementAt(i);
            if (entry.id >= SPLIT_SEPARATOR && ((ActionButton) entry.component).dragHandler == null)
                new DragHandler(w, (ActionButton) entry.component, i, entry.baseWidth < entry.baseHeight ? 'H' : 'V',
                        entry.baseWidth < entry.baseHeight ? 'H' : 'V', entry);
        }

    }



    /**
     * Stores mode in gridRowCount and hGap in gridColumnCount, restarts grid placement at row 0
     * and column 0, and returns the active slot to its minimum size. It then calls the parent
     * window's resize listener with a null event, so the window must have a parent.
     */
    static void setLayoutMode(CommandWindow w, int mode, int hGap) {
        w.gridRowCount = mode;
        w.gridColumnCount = hGap;
        w.nextGridColumn = 0;
        w.nextGridRow = 0;
        w.activeSlot.baseWidth = w.activeSlot.minWidth;
        w.activeSlot.baseHeight = w.activeSlot.minHeight;
        w.parentWindow.contentPanel.componentListener.componentResized(null);
    }

}
