import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;

/**
 * The layout of a form window's content panel. Cells are given in dialog units, a quarter of the
 * dialog font's average character width across and an eighth of its height down; this class turns
 * them into pixels, places component i at the bounds of cell i of the window's group, and holds
 * the design size, the zoom factors and the scroll offsets that FormCell.layoutBounds applies.
 */
class ScaledLayout implements LayoutManager {
    CommandWindow owner;
    // Size of one character cell of the dialog font, in pixels.
    int unitWidth;
    int unitHeight;
    // The design size of the form, in pixels.
    Rectangle bounds;
    // Pixel offsets set from the window's scroll bars.
    int scrollX = 0;
    int scrollY = 0;
    // Zoom of the window beyond its design size.
    double scaleX = 1.0;
    double scaleY = 1.0;
    // Space the content panel's own insets take up across and down.
    int insetWidth = 0;
    int insetHeight = 0;

    public ScaledLayout(Container target, int width, int height, CommandWindow owner) {
        this.owner = owner;
        Font font = devwin.plainFont;
        FontMetrics fm = target.getFontMetrics(font);
        // The average width over the letters, as dialog units are defined.
        this.unitWidth = (fm.stringWidth("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz") / 26 + 1) / 2;
        // The full font height is used for unitHeight, not the average height.
        this.unitHeight = fm.getHeight();
        this.bounds = new Rectangle(0, 0, width, height);
        // The width and height passed in are therefore in dialog units. bounds holds pixels from
        // here on.
        scaleRect(this.bounds);
    }

    /**
     * Turns a rectangle in dialog units into pixels, in place. The right and bottom edges are
     * converted rather than the size, so cells that touch in units still touch in pixels.
     */
    public void scaleRect(Rectangle r, int unitW, int unitH) {
        // The +2 and +4 round to the nearest pixel. For example, with unitW 7, x 3 and width 5:
        // right = (8 * 7 + 2) / 4 = 14, x = 23 / 4 = 5, width = 9.
        int right = ((r.x + r.width) * unitW + 2) / 4;
        int bottom = ((r.y + r.height) * unitH + 4) / 8;
        r.x = (r.x * unitW + 2) / 4;
        r.y = (r.y * unitH + 4) / 8;
        r.width = right - r.x;
        r.height = bottom - r.y;
    }

    public void scaleRect(Rectangle r) {
        scaleRect(r, this.unitWidth, this.unitHeight);
    }

    /**
     * Turns a rectangle in pixels back into dialog units, in place.
     */
    public void unscaleRect(Rectangle r) {
        int right = toUnitsX(r.x + r.width);
        int bottom = toUnitsY(r.y + r.height);
        r.x = toUnitsX(r.x);
        r.y = toUnitsY(r.y);
        r.width = right - r.x;
        r.height = bottom - r.y;
    }

    /**
     * Turns a point in pixels into dialog units, in place, and returns it.
     */
    public Point scalePoint(Point p) {
        p.x = toUnitsX(p.x);
        p.y = toUnitsY(p.y);
        return p;
    }

    int toUnitsX(int x) {
        // Rounds to the nearest unit. For example, with unitWidth 7, 14 pixels give (56 + 3) / 7 =
        // 8 units. A unitWidth of 0 divides by zero.
        return (x * 4 + this.unitWidth / 2) / this.unitWidth;
    }

    int toUnitsY(int y) {
        return (y * 8 + this.unitHeight / 2) / this.unitHeight;
    }

    /**
     * The pixel position of a cell's component in the content panel, which turns a point on the
     * component into a point on the panel.
     */
    public int horizontalOffset(FormCell cell) {
        // The cell's component must be set and already placed.
        return cell.component.getX();
    }

    public int verticalOffset(FormCell cell) {
        return cell.component.getY();
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container parent) {
        Insets insets = parent.getInsets();
        // The insets are recorded on size queries as well as on layout, so these fields follow the
        // panel's current insets.
        this.insetWidth = insets.left + insets.right;
        this.insetHeight = insets.top + insets.bottom;
        return new Dimension(this.bounds.width + this.insetWidth, this.bounds.height + this.insetHeight);
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    /**
     * Places each component at the bounds of the cell with the same index; the content panel
     * keeps its components in the order of the group's cells.
     */
    public void layoutContainer(Container parent) {
        Insets insets = parent.getInsets();
        this.insetWidth = insets.left + insets.right;
        this.insetHeight = insets.top + insets.bottom;
        Rectangle r = new Rectangle();
        // Views that are appended after the cells' components are not placed here; they keep the
        // bounds they were given.
        int count = Math.min(this.owner.group.items.size(), parent.getComponentCount());
        for (int i = 0; i < count; i++) {
            FormCell fc = (FormCell) this.owner.group.items.elementAt(i);
            // The cell is tied to this window before its bounds are computed.
            fc.parentPanel = this.owner;
            fc.layoutBounds(r);
            // layoutBounds gives bounds without the insets; they are added here.
            parent.getComponent(i).setBounds(r.x + insets.left, r.y + insets.top, r.width, r.height);
        }
    }
}
