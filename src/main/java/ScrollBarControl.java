/*
 * Turns a JScrollBar into a control that reports only the direction of each move to the owning
 * window. Each value change is compared with the last reported value and sent as a CLICK command
 * with SCR=1 for up or SCR=0 for down. The bar sets itself as its slot's component. Mouse events
 * go to the owner.
 */
import java.awt.Adjustable;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JScrollBar;

class ScrollBarControl extends JScrollBar implements AdjustmentListener {
    public CommandWindow owner = null;
    FormCell slot = null;
    int lastValue = 0;

    public ScrollBarControl(CommandWindow owner, FormCell slot) {
	// Starts in the middle of 0..500 with extent 1, so either direction can move from the start.
	super(Adjustable.VERTICAL, 250, 1, 0, 500);
	this.owner = owner;
	this.slot = slot;
	this.slot.component = this;

	int orientation = Adjustable.VERTICAL;
	// A slot wider than it is tall gets a horizontal bar.
	if (this.slot.baseWidth > this.slot.baseHeight)
	    orientation = Adjustable.HORIZONTAL;
	setOrientation(orientation);

	setUnitIncrement(1);
	addAdjustmentListener(this);
	lastValue = this.getValue();

	addMouseListener(this.owner);
	addMouseMotionListener(this.owner);
    }

    public void adjustmentValueChanged(AdjustmentEvent e) {
	int direction = -1;
	int curvalue = this.getValue();

	if (curvalue > lastValue) {
	    direction = 1;
	} else if (curvalue < lastValue) {
	    direction = 0;
	}

	// Unchanged values send nothing. For example, 250 to 251 sends SCR=1 and 251 to 249 sends
	// SCR=0.
	if (direction >= 0) {
	    lastValue = curvalue;
	    owner.sendCommand("CLICK:IDN=" + slot.id +
		":SCR=" + direction, 5, true);
	}
    }
}
