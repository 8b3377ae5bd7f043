/*
 * Scroll pane over a ResizeHandlingPanel that passes old-style AWT events to its CommandWindow and
 * puts images from devwin's table on tabs of the SheetFrame's tabbed pane.
 */
import java.awt.Event;

import javax.swing.ImageIcon;
import javax.swing.JScrollPane;

class ScrollIconPane extends JScrollPane {

    CommandWindow host;
    ResizeHandlingPanel contentPanel;
    ImageIcon icon;
    SheetFrame container;

    public ScrollIconPane(CommandWindow h, SheetFrame c, 
			  ResizeHandlingPanel p) {
	super(p);
	icon = null;
	contentPanel = p;
	host = h;
	container = c;
    }

    public boolean handleEvent(Event e) {
	return host.handleEvent(e);
    }

    public void setTabIcon(int j, int k) {
	icon = new ImageIcon(devwin.images[k]);
	// An index past the last tab leaves the tab unchanged, though icon is already replaced.
	if (j >= container.content.tabbedPane.getTabCount())
	    return;

	container.content.tabbedPane.setIconAt(j, icon);
    }

    public void setTabIconByName(String s, int j) {
	// When the name has no slot yet, an Item carrying the tab index j is queued on devwin.thread
	// and the thread resumed.
	int k = devwin.thread.findSlot(s, host.dialogName);
	if (k != -1) setTabIcon(j, k);
	else {
	    devwin.thread.requests.add
		(new Item(s, -3, host, null, null, j, 8,
			  host.dialogName, null, null, null, null));
	    devwin.thread.resume();
	}
    }
}
