import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Transparent overlay laid exactly over the GraphPanel of an XyPlotter. It takes the mouse
 * for the plot: a left drag inside the plot area zooms to the dragged rectangle, a right
 * (or shift) drag pans, and a drag of the legend box moves the legend.
 */
class SelectionPanel extends JComponent implements MouseListener,MouseMotionListener,ActionListener {
	static final int DRAG_NONE = 0,DRAG_ZOOM = 1,DRAG_PAN = 2,DRAG_LEGEND = 3;
	XyPlotter plotter;
	Timer timer; // paints the rubber band at most every 40ms while dragging
	Rectangle2D crossRect = new Rectangle2D.Double(); // plot area, set on every paint
	Rectangle2D handleRect = new Rectangle2D.Double(); // legend box, set when the legend is drawn
	int dragMode = DRAG_NONE;
	Point mousePoint = null; // latest mouse position, painted by the timer

	SelectionPanel( XyPlotter plotter,int panelIndex ) {
		this.plotter = plotter;
		setOpaque( false );
		// The timer repeats every 40 ms. It only runs between a press that starts a drag and the
		// release.
		timer = new Timer( 40,this );
		addMouseListener( this );
		addMouseMotionListener( this );
	}

	// timer: move the 'painted' endpoint to the latest mouse position
	public void actionPerformed( ActionEvent e ) {
		// A tick after the release sees nulls and does nothing.
		if ( plotter.dragStart == null || mousePoint == null ) return;
		// No repaint while the mouse has not moved since the last tick.
		if ( mousePoint.equals( plotter.dragEnd ) ) return;
		plotter.dragEnd = mousePoint;
		repaint();
	}

	public void mousePressed( MouseEvent e ) {
		Point p = e.getPoint();
		dragMode = DRAG_NONE;
		// The legend wins over the plot area where they overlap. handleRect counts only while the
		// legend is shown and has a font.
		if ( plotter.showLegend != 0 && plotter.fonts[ XyPlotter.INDEX_LEGEND ] != null && handleRect.contains( p ) )
			dragMode = DRAG_LEGEND;
		else if ( crossRect.contains( p ) ) {
			// A left press without shift zooms. Right, middle or shift-left pans.
			if ( SwingUtilities.isLeftMouseButton( e ) && ( e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK ) == 0 )
				dragMode = DRAG_ZOOM;
			else dragMode = DRAG_PAN;
		}
		// A press outside both areas leaves dragStart null, so the drag and the release are
		// ignored.
		if ( dragMode == DRAG_NONE ) return;
		plotter.dragStart = p;
		plotter.dragEnd = p;
		mousePoint = p;
		timer.start();
	}

	public void mouseDragged( MouseEvent e ) {
		// Only records the point; the timer paints it, so there are at most 25 repaints a second.
		if ( plotter.dragStart != null ) mousePoint = e.getPoint();
	}

	public void mouseReleased( MouseEvent e ) {
		if ( plotter.dragStart == null ) return;
		timer.stop();
		// The release point is used, not the last painted one, so a move the timer has not caught
		// up with still counts.
		int x = e.getX(),y = e.getY();
		int dx = x - plotter.dragStart.x,dy = y - plotter.dragStart.y;
		if ( dragMode == DRAG_ZOOM ) {
			plotter.zoomTo( x,y ); // ignores too small rectangles
		} else if ( dragMode == DRAG_PAN ) {
			// A pan shorter than MIN_DRAG_PIXELS on both axes counts as a click and does nothing.
			if ( Math.abs( dx ) >= XyPlotter.MIN_DRAG_PIXELS || Math.abs( dy ) >= XyPlotter.MIN_DRAG_PIXELS )
				plotter.panTo( x,y );
		} else if ( dragMode == DRAG_LEGEND ) {
			// The new legend position is clamped to zero or more; it is not clamped at the right
			// or bottom.
			plotter.legendLeft = Math.max( 0,handleRect.getX() + dx );
			plotter.legendTop = Math.max( 0,handleRect.getY() + dy );
		}
		// Cleared only after the zoom or pan, since those calls are given just the release point.
		plotter.dragStart = null;
		plotter.dragEnd = null;
		mousePoint = null;
		dragMode = DRAG_NONE;
		plotter.repaintAll();
		repaint();
	}

	public void mouseMoved( MouseEvent e ) {
		Point p = e.getPoint();
		if ( plotter.showLegend != 0 && plotter.fonts[ XyPlotter.INDEX_LEGEND ] != null && handleRect.contains( p ) )
			setCursor( Cursor.getPredefinedCursor( Cursor.MOVE_CURSOR ) );
		else if ( crossRect.contains( p ) )
			setCursor( Cursor.getPredefinedCursor( Cursor.CROSSHAIR_CURSOR ) );
		else setCursor( Cursor.getDefaultCursor() );
	}

	public void mouseClicked( MouseEvent e ) {}

	public void mouseEntered( MouseEvent e ) {}

	public void mouseExited( MouseEvent e ) {}

	// paint only the rubber band; the plot itself is painted by the GraphPanel below
	public void paintComponent( Graphics graphics ) {
		Point start = plotter.dragStart,end = plotter.dragEnd;
		// Outside a drag the overlay draws nothing.
		if ( start == null || end == null ) return;
		Graphics2D g = (Graphics2D)graphics;
		g.setColor( Color.black );
		// A one-pixel dashed line, 4 pixels on and 4 off.
		g.setStroke( new BasicStroke( 1,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,10,new float[] { 4,4 },0 ));
		if ( dragMode == DRAG_ZOOM ) {
			int x = Math.min( start.x,end.x ),y = Math.min( start.y,end.y );
			int w = Math.abs( end.x - start.x ),h = Math.abs( end.y - start.y );
			// A translucent blue fill with alpha 40 of 255, so the plot shows through.
			g.setColor( new Color( 0,0,255,40 ));
			g.fillRect( x,y,w,h );
			g.setColor( Color.black );
			g.drawRect( x,y,w,h );
		} else if ( dragMode == DRAG_PAN ) {
			// the plot frame at the place it is dragged to
			g.drawRect( (int)crossRect.getX() + end.x - start.x,(int)crossRect.getY() + end.y - start.y,
				(int)crossRect.getWidth(),(int)crossRect.getHeight() );
			// The line from the press to the current point shows the pan vector.
			g.drawLine( start.x,start.y,end.x,end.y );
		} else if ( dragMode == DRAG_LEGEND ) {
			g.drawRect( (int)handleRect.getX() + end.x - start.x,(int)handleRect.getY() + end.y - start.y,
				(int)handleRect.getWidth(),(int)handleRect.getHeight() );
		}
	}
}
