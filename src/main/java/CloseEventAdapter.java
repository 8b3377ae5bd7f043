/*
 * Bridges the listener-based window-closing callback to the owning command window by posting a
 * legacy AWT WINDOW_DESTROY event, so closing follows the older event path.
 */
import java.awt.Event;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class CloseEventAdapter extends WindowAdapter
{
    private final CommandWindow commandWindow;
    CloseEventAdapter(CommandWindow owner)
    {
        super();
        commandWindow = owner;
    }
    
    public void windowClosing(WindowEvent winevent)
    {
        // the owner's handleEvent sees a destroy request
        commandWindow.postEvent(new Event(this, Event.WINDOW_DESTROY, null));
    }
}
