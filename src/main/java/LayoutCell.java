import java.awt.Rectangle;

/**
 * Layout data for one cell of a ScrollCanvas; -1 in x, y, x2, y2 or imageIndex means not
 * yet set.
 */
class LayoutCell {
    byte kind;
    ScrollCanvas owner;
    int x = -1, y = -1, x2 = -1, y2 = -1;
    byte lineStyle;
    int lineWidth;
    int fontStyle = 0;
    int sizeOffset = 0;
    int buttonMark = 0;
    boolean pressed = false;
    Rectangle bounds = new Rectangle(0, 0, 0, 0);
    String tooltip = null;
    int imageIndex = -1;
    String labelText = null;
    int borderRgb, backgroundRgb, foregroundRgb;

    LayoutCell(ScrollCanvas owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
