import java.awt.Rectangle;

/**
 * Layout data for one cell of a ScrollCanvas; -1 in row, col, lastRow, lastCol or index means not
 * yet set.
 */
class LayoutCell {
    byte kind;
    ScrollCanvas owner;
    int row = -1, col = -1, lastRow = -1, lastCol = -1;
    byte tag;
    int cellFlags;
    int padding = 0;
    int gap = 0;
    int span = 0;
    boolean selected = false;
    Rectangle bounds = new Rectangle(0, 0, 0, 0);
    String text = null;
    int index = -1;
    String labelText = null;
    int prefWidth, prefHeight, weight;

    LayoutCell(ScrollCanvas owner, byte kind) {
        this.owner = owner;
        this.kind = kind;
    }
}
