/*
 * Draws a scrollable view of line, image and text cells over an optional backdrop image inside a
 * Swing component. It turns mouse and key input into scrolling, and into click commands sent
 * through the session. addCell adds cells from tab-split commands, and setItemCaption resolves
 * image names. paintView places each cell shifted by the current thumb positions and records the
 * cell's on-screen bounds. handleMouse hit-tests those recorded bounds, so its result depends on
 * the most recent paint, and pollArrows later releases the pressed states that a press set. The
 * thumb positions vThumb and hThumb double as scroll offsets, and a thumb at 15 means no shift.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.util.Vector;

import javax.swing.JComponent;

class ScrollCanvas {
    /**
     * Set to whichever canvas last took a real mouse event in handleMouse; hit tests leave it
     * unchanged.
     */
    static ScrollCanvas activeCanvas = null;
    static final int SCROLL_BAR_SIZE = 18;
    static final int HANDLE_SIZE = 6;
    static final int ARROW_SIZE = 11;
    static final byte ALIGN_LEFT = 1;
    static final byte ALIGN_CENTER = 2;
    static final byte ALIGN_RIGHT = 3;
    static final byte FONT_PLAIN = 1;
    static final byte FONT_BOLD = 2;
    static final byte FONT_ITALIC = 3;
    /**
     * Position of the last press (clickCount 0); a click clears it to null.
     */
    Point pressPoint = null;
    int componentId = 0;
    CommandWindow session = null;
    /**
     * Index into devwin.images of the backdrop image, or -1 for none; setItemCaption sets it when
     * called with a null cell.
     */
    int imageIndex = -1;
    JComponent component = null;
    int reserved = 0;
    int reserved2 = 0;
    Vector items = null;
    Font font = null;
    int viewWidth;
    int viewHeight;
    /**
     * Nonzero turns scrolling on; while it is zero the scroll methods return at once and paintView
     * draws no bars.
     */
    int scrollable = 0;
    /**
     * Recomputed by each paintView, so handleMouse and pollArrows work from the bar layout of the
     * last paint.
     */
    boolean needsVerticalScroll = false;
    boolean needsHorizontalScroll = false;
    /**
     * Top of the vertical thumb in view pixels and also the vertical scroll offset: content is
     * drawn shifted up by vThumb - 15.
     */
    int vThumb;
    /**
     * Cell hit by the last real press or click, or null; a click sends a command only when it hits
     * the same cell as this.
     */
    LayoutCell selectedItem = null;
    /**
     * Arrow flags are set while an arrow is held so paintView shades it, and pollArrows clears
     * them.
     */
    boolean leftArrowDown = false;
    boolean rightArrowDown = false;
    boolean upArrowDown = false;
    boolean downArrowDown = false;
    int hThumb;
    /**
     * Index of the cell under the last mouse position, or -1 when the point hit no cell.
     */
    int hoveredIndex = -1;
    boolean pendingRepaint = false;
    boolean hasTooltips = false; // some cell has a tooltip, shown on mouse moves
    /**
     * Packed RGB fill painted under all content; starts white.
     */
    int backgroundRgb;
    /**
     * Packed RGB of the outer border, 0 (black) by default; the value 1 hides the border unless
     * the component has focus.
     */
    int borderRgb;
    /**
     * Component bounds moved to the origin, so they are in the canvas's own coordinates.
     */
    Rectangle bounds = null;

    /**
     * Takes viewWidth and viewHeight from the component's current bounds, so the component must
     * already have its size when this runs.
     */
    public ScrollCanvas(int componentId, CommandWindow session, JComponent component) {
        this.session = session;
        this.componentId = componentId;
        this.component = component;
        this.imageIndex = -1;
        this.items = new Vector(10, 12);
        this.bounds = this.component.getBounds();
        // Keeps only width and height; x and y become 0.
        this.bounds = new Rectangle(0, 0, this.bounds.width, this.bounds.height);
        this.viewWidth = this.bounds.width;
        this.viewHeight = this.bounds.height;
        this.font = devwin.menuFont;
        this.backgroundRgb = Color.white.getRGB();
        // 15 is the thumb origin just past the first arrow, which paintView treats as no scroll.
        this.vThumb = 15;
        this.hThumb = 15;
        // Links button and label components back to this canvas through their own fields; other
        // component types get no link.
        if (this.component instanceof ActionButton) {
            ((ActionButton) this.component).canvas = this;
        } else if (this.component instanceof InteractiveLabel) {
            ((InteractiveLabel) this.component).iconPainter = this;
        }
        // Focusable so requestFocus in handleMouse can succeed and paintView's focus border can
        // show.
        this.component.setFocusable(true);
    }

    /**
     * Returns null for an index out of range instead of throwing.
     */
    LayoutCell getItem(int index) {
        if ((index < 0) || (index >= this.items.size())) return null;
        return (LayoutCell) this.items.elementAt(index);
    }

    /**
     * Drags a thumb to the pointer. The vertical thumb moves when the pointer is within 45 pixels
     * of the right edge and of the thumb, and between the top arrow and the lower limit. Otherwise
     * the horizontal thumb is tried the same way. With dryRun set, or while the session is busy,
     * nothing changes.
     */
    void moveThumb(int x, int y, boolean dryRun) {
        int i = 0;
        // Keeps the thumb clear of the corner square when both bars show; for example, viewHeight
        // 200 with both bars allows y from 15 to 155.
        if ((this.needsHorizontalScroll) && (this.needsVerticalScroll)) i = 15;
        if ((x > this.viewWidth - 45) && (y > 15) && (y < this.viewHeight - 30 - i) && (y > this.vThumb - 45) && (y < this.vThumb + 45)) {
            if ((!dryRun) && (!this.session.busy)) {
                this.vThumb = y;
                this.component.repaint();
            }
        } else if ((y > this.viewHeight - 45) && (x > 15) && (x < this.viewWidth - 30 - i) && (x > this.hThumb - 45) && (x < this.hThumb + 45) && (!dryRun) && (!this.session.busy)) {
            this.hThumb = x;
            this.component.repaint();
        }
    }

    /**
     * Handles a press (clickCount 0) or a click (1, or more for a double click) at view
     * coordinates. The scroll bars are checked first and consume the event; otherwise the topmost
     * cell under the point becomes the selection. With hitTestOnly set, only the cell index is
     * found and written to hitResult[0], and all state is left as it was.
     */
    void handleMouse(int x, int y, int clickCount, boolean hitTestOnly, int[] hitResult) {
        if (!hitTestOnly) {
            activeCanvas = this;
            if (clickCount == 0) this.pressPoint = new Point(x, y);
            else
                this.pressPoint = null;
        }

        // j is the corner allowance when both bars show.
        int j = 0;
        // The vertical bar is the right 15-pixel column, with one arrow at the top and one at the
        // bottom, raised 15 pixels when the horizontal bar takes the corner.
        if ((!hitTestOnly) && (this.needsVerticalScroll)) {
            if (this.needsHorizontalScroll) j = 15;
            if ((x > this.viewWidth - 15) && (y < 15)) {
                // A press only shades the arrow; the click that follows does the scroll.
                if (clickCount != 0) scrollUp();
                else
                    this.upArrowDown = true;
                return;
            }
            if ((x > this.viewWidth - 15) && (y > this.viewHeight - 15 - j)) {
                if (clickCount != 0) scrollDown();
                else
                    this.downArrowDown = true;
                return;
            }

            if (x > this.viewWidth - 15) {
                // A press or click on the thumb itself is consumed and does nothing here.
                if ((y >= this.vThumb) && (y <= this.vThumb + 15)) return;
                // Above the thumb pages up and below it pages down, and only on clicks.
                if (y < this.vThumb) {
                    if (clickCount != 0) pageUp();
                } else if (clickCount != 0) pageDown();
                return;
            }
        }

        // The horizontal bar is the bottom 15-pixel row; the trough on either side of the thumb
        // takes the same small step as the arrows, not a page.
        if ((!hitTestOnly) && (this.needsHorizontalScroll)) {
            if (this.needsVerticalScroll) j = 15;
            if ((x < 15) && (y > this.viewHeight - 15)) {
                if (clickCount != 0) scrollLeft();
                else
                    this.leftArrowDown = true;
                return;
            }
            if ((x > this.viewWidth - 15 - j) && (y > this.viewHeight - 15)) {
                if (clickCount != 0) scrollRight();
                else
                    this.rightArrowDown = true;
                return;
            }
            if ((x < this.hThumb) && (y > this.viewHeight - 15)) {
                if (clickCount != 0) scrollLeft();
                else
                    this.leftArrowDown = true;
                return;
            }
            if ((x > this.hThumb + 15) && (y > this.viewHeight - 15)) {
                if (clickCount != 0) scrollRight();
                else {
                    this.rightArrowDown = true;
                }
                return;
            }
        }

        boolean needsValidate = false;
        int k = this.hoveredIndex;
        boolean hit = false;
        Rectangle oldBounds = new Rectangle();
        Rectangle newBounds = new Rectangle();
        // Cleared before the search, so a miss leaves -1.
        this.hoveredIndex = -1;
        LayoutCell previousSelected = this.selectedItem;
        // A real event drops the old selection and takes focus; a hit test must do neither.
        if (!hitTestOnly) {
            this.selectedItem = null;
            needsValidate = true;
            this.component.requestFocus();
        }

        // Searching from the last cell back matches paintView's list order, where later cells are
        // drawn on top, so the topmost cell wins.
        for (int m = this.items.size() - 1; m >= 0; m--) {
            LayoutCell cell = (LayoutCell) this.items.elementAt(m);
            if (cell != null) {
                if ((!hitTestOnly) && (m == k)) {
                    oldBounds.setBounds(cell.bounds);
                    this.component.invalidate();
                }
                if (cell.bounds.contains(x, y)) {
                    this.hoveredIndex = m;
                    if (!hitTestOnly) {
                        newBounds.setBounds(cell.bounds);
                        this.component.invalidate();
                        // buttonMark 99999 marks a button-like cell. It is pressed on the press and
                        // released on the click.
                        if (cell.buttonMark == 99999) {
                            if (clickCount == 0) cell.pressed = true;
                            else
                                cell.pressed = false;
                        }
                        needsValidate = true;
                        this.selectedItem = cell;
                    }
                    hit = true;
                    break;
                }
            }
        }
        // Reports the hit and restores the previous hover index, so a hit test leaves no trace.
        if (hitTestOnly) {
            hitResult[0] = this.hoveredIndex;
            this.hoveredIndex = k;
            return;
        }
        // needsValidate is always true on this path, so validate runs for hits and misses alike.
        if (hit) {
            if ((this.hoveredIndex != k) || (needsValidate)) this.component.validate();
        } else this.component.validate();

        int n = -1;
        if (hit) n = this.hoveredIndex;
        // A command goes out only for a click whose hit matches the selection held before this
        // call; a press on one cell with a release on another sends nothing. Example: a single
        // click at (10, 20) on cell 2 of canvas 4 sends CLICK:IDN=4:XCO=10:YCO=20:LND=2, and a
        // press and click that both miss send LND=-1.
        if ((clickCount != 0) && (previousSelected == this.selectedItem)) {
            // clickCount 1 reports CLICK; 2 or more report DCLICK.
            if (clickCount <= 1) {
                this.session.sendCommand(String.valueOf(new StringBuffer("CLICK:IDN=").append(this.componentId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(n)), 0, true);
            } else {
                this.session.sendCommand(String.valueOf(new StringBuffer("DCLICK:IDN=").append(this.componentId).append(":XCO=").append(x).append(":YCO=").append(y).append(":LND=").append(n)), 0, true);
            }
        }
    }

    /**
     * Releases each held arrow, repainting only that arrow's 15-pixel square, and releases a
     * pressed button cell with a full repaint.
     */
    void pollArrows() {
        if (this.upArrowDown) {
            this.upArrowDown = false;
            repaintArea(new Rectangle(this.viewWidth - 15, 0, 15, 15));
        }
        if (this.downArrowDown) {
            int i = 0;
            // The down arrow sits above the corner square when the horizontal bar is shown.
            if (this.needsHorizontalScroll) i = 15;
            this.downArrowDown = false;
            repaintArea(new Rectangle(this.viewWidth - 15, this.viewHeight - 15 - i, 15, 15));
        }

        if (this.leftArrowDown) {
            this.leftArrowDown = false;
            repaintArea(new Rectangle(0, this.viewHeight - 15, 15, 15));
        }
        if (this.rightArrowDown) {
            this.rightArrowDown = false;
            int i = 0;
            if (this.needsVerticalScroll) i = 15;
            repaintArea(new Rectangle(this.viewWidth - 15 - i, this.viewHeight - 15, 15, 15));
        }

        if ((this.selectedItem != null) && (this.selectedItem.pressed)) {
            this.selectedItem.pressed = false;
            repaintArea(null);
        }
    }

    /**
     * Steps the horizontal thumb by 5% of the track, which is viewWidth less the two 15-pixel
     * arrows. Example: viewWidth 230 gives 200 * 5 / 100 = 10 pixels, and the thumb stops at 15.
     */
    void scrollLeft() {
        if (this.scrollable == 0) return;
        this.hThumb -= (this.viewWidth - 30) * 5 / 100;
        if (this.hThumb <= 15) this.hThumb = 15;
        repaintArea(null);
    }

    /**
     * The upper stop is viewWidth - 30, less 15 more when the vertical bar is shown; viewWidth 230
     * with both bars stops at 185.
     */
    void scrollRight() {
        if (this.scrollable == 0) return;
        int i = 0;
        if (this.needsVerticalScroll) i = 15;
        this.hThumb += (this.viewWidth - 30) * 5 / 100;
        if (this.hThumb > this.viewWidth - 30 - i) this.hThumb = (this.viewWidth - 30 - i);
        repaintArea(null);
    }

    /**
     * Takes the same 5% step as scrollLeft, on the vertical track, and stops at 15.
     */
    void scrollUp() {
        if (this.scrollable == 0) return;
        this.vThumb -= (this.viewHeight - 30) * 5 / 100;
        if (this.vThumb < 15) this.vThumb = 15;
        repaintArea(null);
    }

    /**
     * A page is 20% of the track: viewHeight 230 gives 200 * 2 / 10 = 40 pixels.
     */
    void pageUp() {
        if (this.scrollable == 0) return;
        this.vThumb -= (this.viewHeight - 30) * 2 / 10;
        if (this.vThumb < 15) this.vThumb = 15;
        repaintArea(null);
    }

    /**
     * Clamped at viewHeight - 30, or 15 pixels less when the horizontal bar takes the bottom row.
     */
    void scrollDown() {
        if (this.scrollable == 0) return;
        int i = 0;
        if (this.needsHorizontalScroll) i = 15;
        this.vThumb += (this.viewHeight - 30) * 5 / 100;
        if (this.vThumb > this.viewHeight - 30 - i) this.vThumb = (this.viewHeight - 30 - i);
        repaintArea(null);
    }

    /**
     * Pages down by 20% of the track, with the same lower stop as scrollDown.
     */
    void pageDown() {
        if (this.scrollable == 0) return;
        int i = 0;
        if (this.needsHorizontalScroll) i = 15;
        this.vThumb += (this.viewHeight - 30) * 2 / 10;
        if (this.vThumb > this.viewHeight - 30 - i) this.vThumb = (this.viewHeight - 30 - i);
        repaintArea(null);
    }

    /**
     * Maps arrow and page keys to the scroll steps and ignores other keys; no key pages sideways.
     */
    void handleKey(int keyCode) {
        if (keyCode == KeyEvent.VK_UP) scrollUp();
        else if (keyCode == KeyEvent.VK_DOWN) scrollDown();
        else if (keyCode == KeyEvent.VK_PAGE_UP) pageUp();
        else if (keyCode == KeyEvent.VK_PAGE_DOWN) pageDown();
        else if (keyCode == KeyEvent.VK_LEFT) scrollLeft();
        else if (keyCode == KeyEvent.VK_RIGHT) scrollRight();
    }

    public void refresh() {
        repaintArea(null);
    }

    /**
     * A null area repaints the whole component; otherwise only the given rectangle, in component
     * coordinates, is repainted.
     */
    public void repaintArea(Rectangle area) {
        if (area == null) this.component.repaint();
        else
            this.component.repaint(area.x, area.y, area.width, area.height);
    }

    /**
     * Paints the backdrop, cells, scroll bars and border in that order. While it paints, it
     * decides which bars are needed and stores each image and text cell's on-screen bounds for hit
     * testing.
     */
    public void paintView(Graphics graphics) {
        // A bar shows once its thumb has left 15, or when content below reaches past the view
        // edge.
        this.needsHorizontalScroll = false;
        this.needsVerticalScroll = false;
        if (this.hThumb > 15) {
            this.needsHorizontalScroll = true;
        }
        if (this.vThumb > 15) {
            this.needsVerticalScroll = true;
        }
        graphics.setColor(new Color(this.backgroundRgb));
        graphics.fillRect(0, 0, this.viewWidth, this.viewHeight);
        // Scroll offsets: a thumb at 15 gives 0, and vThumb 55 shifts all content up 40 pixels.
        int i = -this.hThumb + 15;
        int j = -this.vThumb + 15;

        // The backdrop is drawn at its own size at the scrolled origin and before any cell, so
        // cells cover it.
        if (this.imageIndex != -1) {
            Image image = devwin.images[this.imageIndex];
            int k = image.getWidth(this.component);
            int m = image.getHeight(this.component);
            if (k + i > this.viewWidth) this.needsHorizontalScroll = true;
            if (m + j > this.viewHeight) this.needsVerticalScroll = true;
            graphics.drawImage(image, i, j, k, m, this.component);
        }
        Graphics2D g2 = (Graphics2D) graphics;
        for (int idx = 0; idx < this.items.size(); idx++) {
            LayoutCell cell = (LayoutCell) this.items.elementAt(idx);
            BasicStroke stroke = null;
            // Kind 1 is a line from (x, y) to (x2, y2). Style 1 is solid, 2 is long
            // dashes and 3 is dots; any other style leaves the stroke null, and the line is drawn with
            // the current stroke.
            if (cell.kind == 1) {
                g2.setColor(new Color(cell.foregroundRgb));
                if (cell.lineStyle == 1)
                    stroke = new BasicStroke(cell.lineWidth);
                else if (cell.lineStyle == 2)
                    stroke = new BasicStroke(cell.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{9.0F}, 0.0F);
                else if (cell.lineStyle == 3) {
                    stroke = new BasicStroke(cell.lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0.0F, new float[]{2.0F}, 0.0F);
                }
                if (stroke != null) g2.setStroke(stroke);
                g2.drawLine(cell.x + i, cell.y + j, cell.x2 + i, cell.y2 + j);
                // Resets to a 1-pixel solid stroke only when this cell changed the stroke.
                if (stroke != null) g2.setStroke(new BasicStroke(1.0F));
                // Only the two end points are tested against the view size.
                if ((cell.x + i > this.viewWidth) || (cell.x2 + i > this.viewWidth))
                    this.needsHorizontalScroll = true;
                if ((cell.y + j > this.viewHeight) || (cell.y2 + j > this.viewHeight))
                    this.needsVerticalScroll = true;
            } else if (cell.kind == 3) {
                Font cellFont = null;
                Font oldFont = null;
                int sizeOffset = 0;
                // A nonzero size offset makes a font that many points bigger than the base size.
                // Style 1, 2 and 3 mean bold, italic and both.
                if (cell.sizeOffset != 0) {
                    int style = Font.PLAIN;
                    if (cell.fontStyle == 1) style |= Font.BOLD;
                    else if (cell.fontStyle == 2) style |= Font.ITALIC;
                    else if (cell.fontStyle == 3) style = style | Font.ITALIC | Font.BOLD;
                    cellFont = new Font(devwin.fontFamily, style, devwin.baseFontSize + cell.sizeOffset);
                    sizeOffset = -cell.sizeOffset;
                } else if (cell.fontStyle == 1) {
                    cellFont = devwin.boldFont;
                } else if (cell.fontStyle == 2) {
                    cellFont = devwin.italicFont;
                } else if (cell.fontStyle == 3) {
                    cellFont = devwin.boldItalicFont;
                }
                if (cellFont != null) {
                    oldFont = graphics.getFont();
                    graphics.setFont(cellFont);
                }
                // Measured after the cell font is set, so the box fits the styled text.
                FontMetrics fontMetrics = graphics.getFontMetrics();
                int ascent;
                if (fontMetrics != null) ascent = fontMetrics.getAscent();
                else
                    ascent = 7;
                // A trailing space widens the box, leaving room on the right, since the text
                // starts 2 pixels in.
                int textWidth = fontMetrics.stringWidth(String.valueOf(cell.labelText).concat(" "));
                int textHeight = fontMetrics.getHeight();
                graphics.setColor(new Color(cell.backgroundRgb));
                graphics.fillRect(cell.x + i, cell.y + j, textWidth, textHeight);
                graphics.setColor(new Color(cell.foregroundRgb));
                // Stores the scrolled box as the cell's hit area for handleMouse.
                cell.bounds.setBounds(cell.x + i, cell.y + j, textWidth, textHeight);
                if (cell.bounds.x + textWidth > this.viewWidth) this.needsHorizontalScroll = true;
                if (cell.bounds.y + textHeight > this.viewHeight) this.needsVerticalScroll = true;
                // Plain text gets an outline in borderRgb; button text gets a bevel instead.
                if (cell.buttonMark != 99999) {
                    graphics.drawString(cell.labelText, cell.x + 2 + i, cell.y + ascent + j);
                    graphics.setColor(new Color(cell.borderRgb));
                    graphics.drawRect(cell.x + i, cell.y + j, textWidth, textHeight);
                } else {
                    // The frame sits one pixel inside the box on each side.
                    Rectangle frame = new Rectangle(cell.x + 1 + i, cell.y + 1 + j, textWidth - 2, textHeight - 2);
                    // Centring uses the unshifted x and y, and the scroll offset is added when
                    // drawing. A pressed button moves its text one pixel down and right.
                    int textX = cell.x + (textWidth - fontMetrics.stringWidth(cell.labelText)) / 2;
                    // textHeight equals the metrics height, so textY is cell.y before the press
                    // shift, and textX is cell.x plus half the width of a space.
                    int textY = cell.y + (textHeight - fontMetrics.getHeight()) / 2;
                    if (cell.pressed) {
                        textX++;
                        textY++;
                    }
                    // Keeps the text from starting left of the frame.
                    if (textX < cell.x + 1) textX = cell.x + 1;
                    graphics.drawString(cell.labelText, textX + i, textY + ascent + j);
                    this.session.applet.drawBevel(graphics, frame, cell.pressed);
                }
                // Restores the font, so later cells start from the component's font.
                if (oldFont != null) graphics.setFont(oldFont);
            } else if ((cell.kind == 2) && (cell.imageIndex != -1)) {
                Image image = devwin.images[cell.imageIndex];
                int k = image.getWidth(this.component);
                int m = image.getHeight(this.component);
                cell.bounds.setBounds(cell.x + i, cell.y + j, k, m);
                if (cell.bounds.x + k > this.viewWidth) this.needsHorizontalScroll = true;
                if (cell.bounds.y + m > this.viewHeight) this.needsVerticalScroll = true;
                if (cell.buttonMark != 99999) {
                    graphics.drawImage(image, cell.x + i, cell.y + j, k, m, this.component);
                } else {
                    // The frame is one pixel outside the image on the top and left, and a pressed
                    // button shifts the image one pixel down and right.
                    Rectangle frame = new Rectangle(cell.x + i - 1, cell.y - 1 + j, k + 1, m + 1);
                    int drawX = cell.x;
                    int drawY = cell.y;
                    if (cell.pressed) {
                        drawX++;
                        drawY++;
                    }
                    graphics.drawImage(image, drawX + i, drawY + j, k, m, this.component);
                    this.session.applet.drawBevel(graphics, frame, cell.pressed);
                }
            }
        }

        // Bars are drawn last, over the content, and only while scrolling is on.
        if (this.scrollable != 0) {
            int[] xs = new int[3];
            int[] ys = new int[3];
            Rectangle thumb;
            if (this.needsHorizontalScroll) {
                graphics.setColor(Color.white);
                graphics.fillRect(0, this.viewHeight - 15, this.viewWidth, 15);
                graphics.setColor(Color.black);
                graphics.drawRect(0, this.viewHeight - 15, this.viewWidth, 15);
                if (this.leftArrowDown) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(0, this.viewHeight - 15, 15, 15);
                }
                // Left-pointing triangle inside the first 15-pixel square, with its tip at x 4 and
                // its base at x 11.
                xs[0] = 11;
                ys[0] = (this.viewHeight - 4);
                xs[1] = 4;
                ys[1] = (this.viewHeight - 7);
                xs[2] = 11;
                ys[2] = (this.viewHeight - 15 + 4);
                graphics.setColor(Color.gray);
                graphics.fillPolygon(xs, ys, 3);
                int k = 0;
                if (this.needsVerticalScroll) {
                    k = 15;
                }
                if (this.rightArrowDown) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(this.viewWidth - 15 - k, this.viewHeight - 15, 15, 15);
                }
                // The right arrow shifts left 15 pixels when the vertical bar takes the corner.
                xs[0] = (this.viewWidth - 15 + 4 - k);
                ys[0] = (this.viewHeight - 4);
                xs[1] = (this.viewWidth - 4 - k);
                ys[1] = (this.viewHeight - 7);
                xs[2] = (this.viewWidth - 15 + 4 - k);
                ys[2] = (this.viewHeight - 15 + 4);
                graphics.setColor(Color.gray);
                graphics.fillPolygon(xs, ys, 3);
                // The horizontal thumb is 13 by 11 pixels at hThumb, 2 pixels below the bar's top;
                // white top and left edges with black bottom and right edges make it look raised.
                int m = 6;
                int n = 6;
                thumb = new Rectangle(this.hThumb, this.viewHeight - 15 + 2, m * 2 + 1, n * 2 - 1);
                graphics.setColor(devwin.background);
                graphics.fillRect(thumb.x, thumb.y, thumb.width, thumb.height);
                graphics.setColor(Color.white);
                graphics.drawLine(thumb.x, thumb.y + thumb.height - 1, thumb.x, thumb.y);
                graphics.drawLine(thumb.x, thumb.y, thumb.x + thumb.width, thumb.y);
                graphics.setColor(Color.black);
                graphics.drawLine(thumb.x + thumb.width, thumb.y, thumb.x + thumb.width, thumb.y + thumb.height);

                graphics.drawLine(thumb.x + thumb.width, thumb.y + thumb.height, thumb.x, thumb.y + thumb.height);
            }
            if (this.needsVerticalScroll) {
                graphics.setColor(Color.white);
                graphics.fillRect(this.viewWidth - 15, 0, 15, this.viewHeight);
                graphics.setColor(Color.black);
                graphics.drawRect(this.viewWidth - 15, 0, 15, this.viewHeight);
                if (this.upArrowDown) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(this.viewWidth - 15, 0, 15, 15);
                }
                xs[0] = (this.viewWidth - 15 + 4);
                ys[0] = 11;
                xs[1] = (this.viewWidth - 7);
                ys[1] = 4;
                xs[2] = (this.viewWidth - 4);
                ys[2] = 11;
                graphics.setColor(Color.gray);
                graphics.fillPolygon(xs, ys, 3);
                int k = 0;
                if (this.needsHorizontalScroll) {
                    k = 15;
                    // Marks the top of the corner square, drawn in the gray still set from the up
                    // arrow.
                    graphics.drawLine(this.viewWidth - 15, this.viewHeight - 15, this.viewWidth, this.viewHeight - 15);
                }
                if (this.downArrowDown) {
                    graphics.setColor(Color.darkGray);
                    graphics.fillRect(this.viewWidth - 15, this.viewHeight - 15 - k, 15, 15);
                }
                xs[0] = (this.viewWidth - 15 + 4);
                ys[0] = (this.viewHeight - 15 + 4 - k);
                xs[1] = (this.viewWidth - 7);
                ys[1] = (this.viewHeight - 4 - k);
                xs[2] = (this.viewWidth - 4);
                ys[2] = (this.viewHeight - 15 + 4 - k);
                graphics.setColor(Color.gray);
                graphics.fillPolygon(xs, ys, 3);
                int m = 6;
                int n = 6;
                // The vertical thumb is 13 by 13 pixels with its top at vThumb.
                thumb = new Rectangle(this.viewWidth - 15 + 2, this.vThumb, m * 2 + 1, n * 2 + 1);
                graphics.setColor(devwin.background);
                graphics.fillRect(thumb.x, thumb.y, thumb.width, thumb.height);
                graphics.setColor(Color.white);
                graphics.drawLine(thumb.x, thumb.y + thumb.height - 1, thumb.x, thumb.y);
                graphics.drawLine(thumb.x, thumb.y, thumb.x + thumb.width, thumb.y);
                graphics.setColor(Color.black);
                graphics.drawLine(thumb.x + thumb.width, thumb.y, thumb.x + thumb.width, thumb.y + thumb.height);

                graphics.drawLine(thumb.x + thumb.width, thumb.y + thumb.height, thumb.x, thumb.y + thumb.height);
            }
        }

        // borderRgb 1 hides the border unless the component has focus; focus draws a second black
        // rectangle one pixel inside, giving a 2-pixel frame.
        if ((this.borderRgb != 1) || (this.component.isFocusOwner())) {
            if (this.component.isFocusOwner()) graphics.setColor(Color.black);
            else
                graphics.setColor(new Color(this.borderRgb));
            graphics.drawRect(0, 0, this.viewWidth - 1, this.viewHeight - 1);
            if (this.component.isFocusOwner()) {
                graphics.setColor(Color.black);
                graphics.drawRect(0, 0, this.viewWidth - 2, this.viewHeight - 2);
            }
        }
    }

    /**
     * Appends one cell from addCanvasCell\t<canvasId>\t<kind>\t<x>\t<y>\t followed by, for a
     * line (1): <x2>\t<y2>\t<rgb>\t<style 1 solid, 2 dashed, 3 dotted>\t<width>\t; for an image
     * (2): <image name>\t<1 = button>\t; for a text (3): <text>\t<text rgb>\t<background rgb>\t
     * <box rgb>\t<style 1 bold, 2 italic, 3 both>\t<size offset>\t<1 = button>\t.
     */
    void addCell(String[] args) {
        // args[1] is not read here; args[2] gives the kind.
        LayoutCell cell = new LayoutCell(this, Byte.parseByte(args[2]));
        cell.x = Integer.parseInt(args[3]);
        cell.y = Integer.parseInt(args[4]);
        if (cell.kind == 1) {
            cell.x2 = Integer.parseInt(args[5]);
            cell.y2 = Integer.parseInt(args[6]);
            cell.foregroundRgb = Integer.parseInt(args[7]);
            cell.lineStyle = Byte.parseByte(args[8]);
            cell.lineWidth = Integer.parseInt(args[9]);
        } else if (cell.kind == 2) {
            // The image name is looked up, or requested if not found.
            setItemCaption(cell, args[5]);
            if (args[6].equals("1")) cell.buttonMark = 99999;
        } else {
            cell.labelText = args[5];
            cell.foregroundRgb = Integer.parseInt(args[6]);
            cell.backgroundRgb = Integer.parseInt(args[7]);
            cell.borderRgb = Integer.parseInt(args[8]);
            cell.fontStyle = Integer.parseInt(args[9]);
            cell.sizeOffset = Integer.parseInt(args[10]);
            if (args[11].equals("1")) cell.buttonMark = 99999;
        }
        // Appended at the end, so the new cell is drawn on top and wins hit tests.
        this.items.addElement(cell);
        repaintArea(null);
    }

    /**
     * Sets a cell's caption and image, or, with a null cell, the canvas backdrop image. A found
     * slot index is stored at once. A -1 result instead queues an Item request carrying the cell,
     * or this canvas for a backdrop, and calls resume on devwin.thread.
     */
    public void setItemCaption(LayoutCell cell, String caption) {
        // For an image cell the caption holds the image name.
        if (cell != null) cell.labelText = caption;
        int i = devwin.thread.findSlot(caption, this.session.dialogName);
        if (i != -1) {
            if (cell != null) cell.imageIndex = i;
            else
                this.imageIndex = i;
        } else {
            Item item = new Item(caption, this.componentId, this.session, null, null, 0, 9, this.session.dialogName, null, null, cell, null);
            if (cell == null) item.canvas = this;
            devwin.thread.requests.add(item);
            devwin.thread.resume();
        }
    }
}
