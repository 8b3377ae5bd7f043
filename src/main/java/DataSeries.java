/*
 * Keeps one named data series for an XY plot: values sit in numbered groups, each with a min/max
 * range at the same index, plus series-wide extremes and drawing style. The constructor starts one
 * empty group and takes the next colour from the plotter's shared palette. addValue files each
 * parsed value into a group while widening the extremes, and paintSymbol draws the series' sample
 * symbol from the style fields.
 */
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.util.Vector;

class DataSeries {

    XyPlotter owner;
    /**
     * One Vector of NumericValue per group; groupRanges holds that group's DoublePoint at the same
     * index, so both must grow together.
     */
    Vector pointGroups; 
    Vector groupRanges;
    Vector symbolColors; // non-NULL symbolColors may be individual over-rides
                         // of the series baseColor for a particular point's
                         // representative symbol
    String name;
    double maxValue;
    double minValue;
    int yAxis;
    byte lineStyle;
    byte lineWidth;
    byte shapeType;
    byte filled;
    byte outlineWidth;
    byte visible;
    String unitLabel;
    int baseColor;
    String overrideLabel;
    byte markerSize;

    DataSeries(XyPlotter o, String n) {
	pointGroups = new Vector(10, 5);
	groupRanges = new Vector(10, 5);
	symbolColors = new Vector(10, 5);
	unitLabel = null;
	overrideLabel = null;
	owner = o;

	pointGroups.add(new Vector(100, 50));
	groupRanges.add(new DoublePoint(0.0, 0.0));

	name      = n;
	maxValue  = 0.0;
	minValue  = 0.0;
	visible = 0;
	yAxis = 1;
	lineStyle  = 0;
	lineWidth = 1;
	shapeType = 1;
	filled    = 1;
	markerSize = 4;
	outlineWidth = 1;

	// Wraps the shared palette index back to 0 once it reaches the end, so the read below stays in
	// range and each new series takes the next colour.
	if (owner.nextColor < XyPlotter.colors.length)
	    ;
	else
	    owner.nextColor = 0;

	baseColor =
	    XyPlotter.colors[owner.nextColor++];
	symbolColors.add(new IntHolder(baseColor)); // set 0's colour, as its group and extremes
    }

    void paintSymbol(Graphics g, int x, int y, int w, 
		     int h, boolean hilite,
                     int symbolIndex) {

	Graphics2D g2 = (Graphics2D) g;
	g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
			    RenderingHints.VALUE_ANTIALIAS_ON);

	// blank underneath the thing

	g.setColor(new Color(owner.bgColor));
	g2.fill(new Rectangle2D.Double(x, y, w, h));
        int fillColor = baseColor;
        // An index of -1, one at or past the stored colours, or a null entry keeps baseColor.
        if (symbolIndex != -1 && symbolIndex < symbolColors.size()) {
          IntHolder colorHolder = (IntHolder) symbolColors.elementAt(symbolIndex);
          if (colorHolder != null)
            fillColor = colorHolder.value;
        }

	// draw the symbol

	g2.setColor(new Color(fillColor));
	// Plain symbols are drawn one pixel up and left; x and y are restored before the bevel and
	// line.
	if (!hilite) {
	    x--;
	    y--;
	}
	// Each shape is inset by 5 pixels on every side. Any other shapeType draws no shape.
	if (shapeType == XyPlotter.MARKER_CIRCLE) {
	    if (filled == 1)
		g2.fillOval(x + 5, y + 5, w - 10, h - 10);
	    else
		g2.drawOval(x + 5, y + 5, w - 10, h - 10);
	}
	else if (shapeType == XyPlotter.MARKER_SQUARE) {
	    if (filled == 1)
		g2.fillRect(x + 5, y + 5, w - 10, h - 10);
	    else
		g2.drawRect(x + 5, y + 5, w - 10, h - 10);
	}
	else if (shapeType == XyPlotter.MARKER_TRIANGLE) {
	    // For a 20 by 20 box at 0,0 the triangle is (5,15), (15,15), (10,5): flat base, apex up.
	    int[] polyx = new int[] {
		x + 5, x + w - 5, x + 5 + (w - 10)/2};
	    int[] polyy = new int[] {
		y + h - 5, y + h - 5, y + 5};
	    if (filled == 1)
		g2.fillPolygon(polyx, polyy, 3);
	    else
		g2.drawPolygon(polyx, polyy, 3);
	}
	else if (shapeType == XyPlotter.MARKER_DIAMOND) {
	    // The corners are the midpoints of the inset box's left, top, right and bottom sides.
	    int[] polyx =
		new int[] {x + 5, x + 5 + (w - 10)/2, x
	        + w - 5, x + 5 + (w - 10)/2};

	    int[] polyy =
		new int[] {y + 5 + (h - 10)/2, y
	        + 5, y + 5 + (h - 10)/2, y + h - 5};

	    if (filled == 1)
		g2.fillPolygon(polyx, polyy, 4);
	    else
		g2.drawPolygon(polyx, polyy, 4);
	}

	if (!hilite) {
	    x++;
	    y++;
	}
	Rectangle r = new Rectangle(x + 1, y + 1, w - 2, h - 2);
	// A plain symbol gets its bevel before the line so the line sits on top; a highlighted one
	// gets it last, over the line.
	if (!hilite) owner.hostWindow.applet
			 .drawBevel(g, r,
			    hilite);

	if (lineStyle != 0) {
	    g2.setColor(new Color(fillColor));
	    g2.setStroke(new BasicStroke(2.0F));
	    // The line crosses the vertical middle: with y=0 and h=20, a is 9.0, running from x+1 (x+2
	    // when highlighted) to x+w-2.
	    double a = y + (h - 2.0)/2.0;
	    double b = x + 1;
	    if (hilite) b++;
	    g2.draw(new Line2D.Double(b, a, x + w - 2, a));
	    g2.setStroke(new BasicStroke(1.0F));
	}

	// mark the symbol as selected when highlighted

	if (hilite) owner.hostWindow.applet
			.drawBevel(g, r,
			    hilite);
    }

    void addValue(String s, int ndx) {
				   
	// A malformed string throws NumberFormatException before any state changes; ndx must name an
	// existing group or elementAt throws.
	double d = Double.parseDouble(s);

	Vector group = (Vector) pointGroups.elementAt(ndx);
	DoublePoint dp = (DoublePoint) groupRanges.elementAt(ndx);

	// The first value in a group sets both extremes of the series and both ends of the group's range.
	if (group.size() == 0) {
	    minValue = d;
	    maxValue = d;
	    dp.max = d;
	    dp.min = d;
	}
	else if (d < minValue) {
	    minValue   = d;
	    dp.min = d;
	}
	else if (d > maxValue) {
	    maxValue   = d;
	    dp.max = d;
	}

	group.add(new NumericValue(d));
    }

}
