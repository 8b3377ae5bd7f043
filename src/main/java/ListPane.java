/*
 * Scrollable, white, monospaced list bound to a form cell. The constructor links pane, list and
 * cell to each other, shows the items vector as list data, and routes the list's mouse, motion and
 * selection events to the owning command window.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.util.Vector;

import javax.swing.JScrollPane;

class ListPane extends JScrollPane
{
    public CommandWindow owner = null;
    FormCell model = null;
    Vector items = new Vector(12, 10);
    ItemList list = new ItemList();
    int selectedIndex = -1;
    Font font = null;
    
    public ListPane(CommandWindow window, FormCell cell)
    {
        super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        getViewport().setView(list);
        list.setListData(items);
        list.scroller = this;
        owner = window;
        model = cell;
        model.component = this;
        font = devwin.monoFont;
        list.setBackground(Color.white);
        list.setFont(font);
        list.addMouseListener(owner);
        list.addListSelectionListener(owner);
        list.setListData(items);
        list.addMouseMotionListener(owner);
    }
    
    static int stringWidth(String string)
    {
        // Measures with the main window's metrics for the monospaced list font, so no pane
        // instance is needed.
        FontMetrics metrics = devwin.window.getFontMetrics(devwin.monoFont);
        return metrics.stringWidth(string);
    }
}
