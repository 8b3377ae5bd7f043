import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Turns a cell's button into a resize handle and reports drags to the owning command window.
 */
class DragHandler implements MouseListener, MouseMotionListener
{ // One end of an item that can be dragged to move
	final static char MODE_HORIZONTAL = 'H';
	final static char MODE_VERTICAL = 'V';
	final static char MODE_ARC = 'A';
	final static char MODE_PAN = 'P';
    char mode;
    char axis;
    int index;
	FormCell target = null; // Selected cell
    boolean dragging, hovered;
    ActionButton handle;
    CommandWindow owner;
    
	public DragHandler(CommandWindow owner, ActionButton handle, int index, char mode, char axis, FormCell target)
    {
    	super();
        dragging = false;
        hovered = false;
        this.owner = owner;
        this.index = index;
        this.mode = mode; // H or V
        this.axis = axis;
        this.target = target;
        this.handle = handle;
        this.handle.dragHandler = this;
        if (this.owner.dragHandlers == null)
            this.owner.dragHandlers = new DragHandler[5];
        else if (this.owner.dragCount == this.owner.dragHandlers.length)
            this.owner.dragHandlers = java.util.Arrays.copyOf(this.owner.dragHandlers, this.owner.dragCount * 2);
        // Put this object into the list of drag handles so we can keep track of them:
        this.owner.dragHandlers[this.owner.dragCount++] = this;
		// Turn the cell's button into a 'drag handle' in the window:
		this.handle = (ActionButton) this.target.component;
		this.handle.dragHandler = this;
		this.handle.setEnabled(false);
		this.handle.addMouseListener(this);
        this.handle.addMouseMotionListener(this); // For sensing drag operations
    }
public void mouseMoved(MouseEvent event) 
{
}
public void mouseDragged(MouseEvent event) 
{
      owner.draggedHandler = this; // Start tracking...
	  if (mode == MODE_HORIZONTAL)
	  	owner.setCursorFor(new Cursor(Cursor.W_RESIZE_CURSOR));	// Horizontal resize cursor
	  else
	  	owner.setCursorFor(new Cursor (Cursor.N_RESIZE_CURSOR));	// Vertical resize cursor
	  	// Converts the point from handle coordinates to layout coordinates before the owner moves
	  	// the cell.
	  	Point dragPoint = event.getPoint(); // Location relative to the handle
	  	// Translate by the cell's offsets:
	  	dragPoint.translate(owner.layout.horizontalOffset(target), 
	  	                                owner.layout.verticalOffset(target));
	  	owner.dragTo(this, dragPoint, true);
}
public void mouseReleased(MouseEvent event) 
{
		if (owner.draggedHandler != null)
		{
			owner.setCursorFor(devwin.defaultCursor);
			owner.draggedHandler = null;
		}
}
public void mousePressed(MouseEvent event) 
{
}
public void mouseClicked(MouseEvent event) 
{
}
public void mouseEntered(MouseEvent event) 
{
		owner.hoveredHandler = this;
		if (mode == MODE_HORIZONTAL)
	  	owner.setCursorFor(new Cursor(Cursor.W_RESIZE_CURSOR));	// Horiz.
		else
			owner.setCursorFor(new Cursor (Cursor.N_RESIZE_CURSOR));
}
public void mouseExited(MouseEvent event) 
{
    // Only turn off the 'in a slot' flag if no drag is in progress...
    if (owner.hoveredHandler != null && owner.hoveredHandler == this && owner.draggedHandler == null)
    {
      owner.hoveredHandler = null;
      owner.setCursorFor(devwin.defaultCursor); 
    }
}

}
