/*
 * Ordered list of DrawItem objects belonging to a GridView, offering bounds-checked lookup by
 * index and search by identity; itemHeight starts at 18.
 */
import java.awt.Font;
import java.util.Vector;

class ItemList2 {
    Vector items;
    GridView owner;
    int itemHeight;
    int y = 0;
    int fontKind = 0;
    int fontSize = 0;
    Font font = null;

    ItemList2(GridView owner) {
        this.owner = owner;
        this.itemHeight = 18;
        // Starts with room for 12 items and grows by 10 at a time.
        items = new Vector(12, 10);
    }

    DrawItem getItem(int i) {
        if (i < 0 || i >= items.size()) {
            return null;
        }
        return (DrawItem) items.elementAt(i);
    }

    int indexOf(DrawItem item) {
        for (int i = 0; i < items.size(); i++) {
            DrawItem el = (DrawItem) items.elementAt(i);
            if (el == item) {
                return i;
            }
        }
        return -1;
    }
}
