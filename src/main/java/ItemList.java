/*
 * Swing list keeping a back-reference to the scroll pane that holds it.
 */
import javax.swing.JList;

class ItemList extends JList
{
    ListPane scroller = null;
    
    public ItemList()
    {
    }
    
}
