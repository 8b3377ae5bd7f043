import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RectangularShape;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Vector;

import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.UIManager;

class XyPlotter implements Printable {
	static final double MARGIN_RATIO = .15;
	static final int DEFAULT_FONT_SIZE = 18;
	static final int MIN_DRAG_PIXELS = 6;
	static final int TICK_COUNT = 11;
	static final byte LINE_SOLID = 0,LINE_DASHED = 1,LINE_DOTTED = 2,LINE_DASH_DOT = 3,
		LINE_LONG_DASH = 4;
	static final byte MARKER_NONE = 0,MARKER_CIRCLE = 1,MARKER_SQUARE = 2,
					  MARKER_TRIANGLE = 3,MARKER_DIAMOND = 4;
	// operation codes for handleCommand
	static final int OP_SAVE_IMAGE = 1,OP_PRINT = 2,OP_RESERVED_3 = 3,OP_SET_FORMAT = 4,
		OP_LOAD_FILE = 5,OP_SET_VISIBLE = 6,OP_SET_AXIS_VAR = 7,OP_SET_AXIS_LOG = 8,
		OP_CHOOSE_VAR_COLOR = 9,OP_SET_Y_AXIS = 10,OP_SET_VAR_NAME = 11,
		OP_SET_LINE_STYLE = 12,OP_SET_LINE_WIDTH = 13,OP_SET_SHAPE_TYPE = 14,
		OP_SET_FILLED = 15,OP_SET_MARKER_SIZE = 16,OP_SET_OUTLINE_WIDTH = 17,OP_SET_AXIS_AUTO = 18,
		OP_GET_AXIS_RANGE = 19,OP_SET_SHOW_GRID = 20,OP_SET_SHOW_LEGEND = 21,
		OP_SET_TITLE = 22,OP_UNDO_ZOOM = 23,OP_LOAD_REMOTE = 24,OP_GET_STATE = 25,
		OP_SET_STATE = 26,OP_GET_VAR = 27,OP_SET_VAR = 28,OP_RESERVED_29 = 29,
		OP_RESERVED_30 = 30,OP_RESET_VARS = 31,OP_CHOOSE_TEXT_COLOR = 32,
		OP_SET_FONT = 33,OP_SET_X_SCALE_MODE = 34,OP_SET_SIZE = 35,OP_SWAP_AXES = 36,
		OP_SET_DATA_MODE = 37,OP_SET_VAR_TAG = 38,
		OP_SET_SORT_SPEC = 39,OP_SET_AXIS_LABEL = 40,OP_SET_FIT_RANGE = 41,
		OP_GET_SET_RANGE = 42;
	// for axes
	static final int INDEX_X_AXIS = 0,INDEX_Y1_AXIS = 1,INDEX_Y2_AXIS = 2,INDEX_TITLE = 3,
		INDEX_X_NUMBERS = 4,INDEX_Y1_NUMBERS = 5,INDEX_Y2_NUMBERS = 6,INDEX_LEGEND = 7;
	/**
	 * log10(x) = ln(x) * LOG10_E.
	 */
	static final private double LOG10_E = 1.0 / Math.log(10.0);
	static public double log10( double val )
		{ return Math.log(val) * LOG10_E; }
	static String[] AXIS_NAMES = { "X-axis","Y-axis","Y2-axis" };
	static public int[] colors = new int[] { Palette.RED.getRGB(),Palette.BLUE.getRGB(),
		Palette.DARK_GREEN.getRGB(),Palette.BLACK.getRGB(),Palette.MAGENTA.getRGB(),
		Palette.ORANGE.getRGB(),Palette.GRAY.getRGB(),Palette.LIME.getRGB(),
		Palette.YELLOW.getRGB() };
	File dataFile = null; // remember last file data loaded from
	File saveFile = null; // remember last file image saved into
	int precision;
	String numberFormat;
	String[] axisFormats = new String[ 3 ]; // number format for x,y axes
	PrintfFormat[] formatters = new PrintfFormat[ 3 ]; // formatters for x,y axes
	String[] axisLabels = new String[ 3 ]; // display label for x,y axes
	String title = null;
	CommandWindow hostWindow = null; // window(frame) to which this belongs
	JComponent canvas = null; // panel to draw on
	Image offscreenImage = null; // offscreen image for the canvas
	int id = 0; // id of this plotter
	// drawing preferences
	int[] axisVar = new int[ 3 ]; // variable for the x-axis, y-axis, y2-axis
	int[] logScale = new int[ 3 ]; // 0=linear,1=log
	double[] axisMin = new double[ 3 ]; // minimal axis values
	double[] axisMax = new double[ 3 ]; // maximal axis values
	int[] axisAuto = new int[ 3 ]; // if true then axisMin,axisMax auto determined
	Rectangle bounds = null;
	double width,height;
	double plotLeft,plotTop,plotWidth,plotHeight,plotBottom;
	double totalWidth = 0,totalHeight = 0;
	int bgColor,gridColor;
	int[] textColors = new int[ 8 ]; // color for info texts
	byte[] fontSizes = new byte[ 8 ]; // font sizes for 0-7 above
	Font[] fonts = new Font[ 8 ]; // actual fonts created from fontSizes
	DataSeries currentVar = null;
	int selectedIndex = -1;
	boolean dirty = false;
	SelectionPanel overlay = null;
	double sizeFactor = .7;
	static Class renderedImageClass,stringClass,fileClass;
	int nextColor = 0;
	Vector zoomStack = new Vector( 12,10 ); // ready before the overlay exists
	Point dragStart = null,dragEnd = null;
	double legendTop,legendLeft;
	byte showGrid,showLegend,xScaleMode,dataMode = 0;
	Vector varSets = null; // which varsets are used & their color
	String sortSpec = null,fitRange = null;
	/**
	 * These fields are separate from the methods y1Min() and y1Max(), which read axisMin and
	 * axisMax.
	 */
	double y1Min,y1Max; // Y1 range remembered by refreshAxes
	int logoIndex = -1; // index of the logo image

	XyPlotter( int id,CommandWindow window,JComponent panel,int panelIndex ) {
		hostWindow = window;
		this.id = id;
		this.canvas = panel;
		reset();
		// get the initial width and height of this sub-plotter
		bounds = canvas.getBounds(); // pixels from subplotter's origin
		// The bounds are taken from the panel passed in before canvas is replaced by the
		// GraphPanel, and moved to origin 0,0.
		bounds = new Rectangle( 0,0,bounds.width,bounds.height );
		width = bounds.width;
		height = bounds.height;
		// create a unique panel for this sub-plotter, and then add it
		canvas = new GraphPanel( this );
		hostWindow.setPanelIndex( panelIndex );
		hostWindow.addPanel( canvas,panelIndex );
		// create also a selection overlay
		overlay = new SelectionPanel( this,panelIndex );
		hostWindow.addPanel( overlay,panelIndex );
		// now everything is ready, revalidate the GUI
		hostWindow.doLayout();
		hostWindow.pack();
		canvas.setFocusable( true );
	}

	/**
	 * Runs first from the constructor, before overlay exists, so the zoom and drag state is reset
	 * only on later calls.
	 */
	void reset() {
		// reset all these attributes to their defaults
		if ( overlay != null ) {
			dragStart = null; // start point
			dragEnd = null; // last 'painted' endpoint
			overlay.timer.stop();
			zoomStack = new Vector( 12,10 );
		}
		legendTop = -1;
		legendLeft = -1; // -1 means position it automatically
		xScaleMode = 0;
		dataMode = 0; // each var is one set
		varSets = new Vector( 12,10 );
		sortSpec = "None";
		fitRange = "None";
		showGrid = 1;
		showLegend = 1;
		// Logo loading is started early so it runs while the rest is set up.
		loadLogo(); // start loading while we are creating more vars
		vars = new Vector( 12,10 );
		title = "XY-plotter";
		axisVar[ INDEX_Y2_AXIS ] = axisVar[ INDEX_Y1_AXIS ] = axisVar[ INDEX_X_AXIS ] = -1;
		logScale[ INDEX_Y2_AXIS ] = logScale[ INDEX_Y1_AXIS ] = logScale[ INDEX_X_AXIS ] = 0;
		axisMin[ INDEX_Y2_AXIS ] = axisMin[ INDEX_Y1_AXIS ] = axisMin[ INDEX_X_AXIS ] = 0;
		axisMax[ INDEX_Y2_AXIS ] = axisMax[ INDEX_Y1_AXIS ] = axisMax[ INDEX_X_AXIS ] = 1;
		axisAuto[ INDEX_Y2_AXIS ] = axisAuto[ INDEX_Y1_AXIS ] = axisAuto[ INDEX_X_AXIS ] = 1;
		precision = 2;
		numberFormat = "%.4e"; // main axes number format
		for ( int a = 0; a < 3; a++ ) {
			axisFormats[ a ] = numberFormat;
			formatters[ a ] = new PrintfFormat( axisFormats[ a ] );
			formatters[ a ].exponentDigits = precision;
			axisLabels[ a ] = AXIS_NAMES[ a ];
		}
		bgColor = Color.white.getRGB();
		gridColor = devwin.background.getRGB();
		nextColor = 0;
		// fonts and colors for the texts
		byte fontSize;
		for ( int f = 0; f < 8; f++ ) {
			if ( f <= 2 ) { fontSize = 15; textColors[ f ] = Color.blue.getRGB(); }
			else if ( f == 3 ) { fontSize = 16; textColors[ f ] = Color.blue.getRGB(); }
			else {
				if ( f < 7 ) { fontSize = 11; textColors[ f ] = Color.black.getRGB(); }
				else { fontSize = 12; textColors[ f ] = Color.black.getRGB(); }
			}
			fontSizes[ f ] = fontSize;
			// A font size of 0 means that text element is hidden: its font is null, and drawGraph
			// checks for that.
			if ( fontSize == 0 ) fonts[ f ] = null;
			else fonts[ f ] = new Font( Font.DIALOG,Font.BOLD,fontSize );
		}
	} // end of reset

	// Screen conversion functions
	double xToScreen( double x ) {
		return plotLeft + scaleValue( x,xMin(),xMax(),0,plotWidth,logScale[ INDEX_X_AXIS ] );
	}

	double y1ToScreen( double z ) {
		// plotWidth and plotHeight are equal after paint makes the plot square, so either one
		// works as the vertical span here. Changing the square layout would change this mapping.
		return plotBottom - scaleValue( z,y1Min(),y1Max(),0,plotWidth,logScale[ INDEX_Y1_AXIS ] );
	}

	double y2ToScreen( double z ) {
		return plotBottom - scaleValue( z,y2Min(),y2Max(),0,plotWidth,logScale[ INDEX_Y2_AXIS ] );
	}

	double xMin() { return axisMin[ INDEX_X_AXIS ]; }

	double y1Min() { return axisMin[ INDEX_Y1_AXIS ]; }

	double y2Min() { return axisMin[ INDEX_Y2_AXIS ]; }

	double xMax() { return axisMax[ INDEX_X_AXIS ]; }

	double y1Max() { return axisMax[ INDEX_Y1_AXIS ]; }

	double y2Max() { return axisMax[ INDEX_Y2_AXIS ]; }

	/**
	 * Linear map of x from [x0,x1] onto [y0,y1]. Example: x = 5 in [0,10] onto [1,11] gives (5*10
	 * + 1*10) / 10 = 6. If x0 == x1 it divides by zero.
	 */
	static double interpolate( double x,double x0,double x1,double y0,double y1 ) {
		double xr = x1 - x0;
		return ( ( x - x0 ) * ( y1 - y0 ) + y0 * xr ) / xr;
	}

	/**
	 * Maps x from the value range [x0,x1] to an offset along a pixel span of length y1 - y0. The
	 * result is measured from the start of the span, and the callers here pass y0 = 0. On a log
	 * scale a range that starts at or below 0 is first shifted to [1, 1 + (x1 - x0)] so the
	 * logarithms are defined. Example: range [-5,5] becomes [1,11], x = 0 becomes 6, and with a
	 * span of 400 the result is log10(6)/log10(11) * 400, about 299.
	 */
	public double scaleValue( double x,double x0,double x1,double y0,double y1,int log ) {
		// this function scales values to the screen, according to scale mode (LOG/LINEAR)
		double yr = y1 - y0;
		if ( log != 0 ) {
			if ( x0 <= 0 ) {
				// for log scale x0 must be greater than 0;
				// range [x0,x1] is mapped to [1,1 + (x1 - x0)]
				double newX0 = 1,newX1 = newX0 + ( x1 - x0 );
				x = interpolate( x,x0,x1,newX0,newX1 ); // scale it to the new range
				x0 = newX0;
				x1 = newX1;
			}
			double logx0 = log10(x0),logx1 = log10(x1);
			return ( log10(x) - logx0 ) * ( yr / ( logx1 - logx0 ) );
		} else {
			return ( x - x0 ) * ( yr / ( x1 - x0 ) );
		}
	}

	/**
	 * Inverse of scaleValue: y is a pixel offset inside [x0,x1], and the result is a value in
	 * [y0,y1]. On a log scale it undoes the same shift to [1, 1 + (y1 - y0)] when y0 <= 0, so
	 * zooming stays consistent with drawing.
	 */
	public double unscaleValue( double y,double x0,double x1,double y0,double y1,int log ) {
		// this function is the inverse of scaleValue: y is in [x0,x1], result in [y0,y1]
		double xr = x1 - x0;
		if ( log != 0 ) {
			double low = y0,high = y1;
			if ( y0 <= 0 ) {
				// for log scale the range must be greater than 0;
				// range [y0,y1] is mapped to [1,1 + (y1 - y0)]
				low = 1;
				high = low + ( y1 - y0 );
			}
			double logLow = log10(low);
			double result = Math.pow( 10,y / ( xr / ( log10(high) - logLow ) ) + logLow );
			if ( y0 <= 0 )
				return interpolate( result,low,high,y0,y1 );
			else
				return result;
		} else {
			// Example: pixel offset 100 on a span of 400 with the range [0,2] gives 100 / (400 /
			// 2) + 0 = 0.5.
			return ( y / ( xr / ( y1 - y0 ) ) ) + y0;
		}
	}

	/**
	 * Splits at the first comma, as in "0.5,1.5". It returns "" on success and a string starting
	 * with "err:" otherwise. On error the axis is left unchanged. On success the axis stops being
	 * automatic, and min must be below max.
	 */
	String setRangeFromString( int ax,String minMaxstr ) {
		// get min,max from user represented string, ie "0.5,1.5"
		int index = minMaxstr.indexOf( ',' );
		if ( index == -1 )
			return "err: bad minmaxstr="+minMaxstr+" , no ','";
		String minstr = minMaxstr.substring( 0,index );
		String maxstr = minMaxstr.substring( index + 1 );
		double minVal,maxVal;
		try {
			minVal = Double.parseDouble( minstr );
			maxVal = Double.parseDouble( maxstr );
			if ( minVal >= maxVal )
				return "err: bad minmaxstr="+minMaxstr+": min>=max";
		} catch ( Exception e ) { return "err: bad minmaxstr="+minMaxstr+" bad min/max"; }
		// set them for the variable
		axisAuto[ ax ] = 0;
		axisMin[ ax ] = minVal;
		axisMax[ ax ] = maxVal;
		return ""; // empty string means no error
	} // end of setRangeFromString

	/**
	 * Changes nothing unless the axis is automatic. The axis var sets the range, taken from the
	 * enabled sets when dataMode is nonzero. For Y axes the range then widens to cover every
	 * visible var assigned to that axis. With no axis var, a Y axis starts from [0,1] and only
	 * widens.
	 */
	void computeAxisRange( int axis ) {
		if ( axisAuto[ axis ] == 0 ) return;
		axisMin[ axis ] = 0;
		axisMax[ axis ] = 1;
		DoublePoint point,prev = null;
		DataSeries var = null;
		if ( axisVar[ axis ] != -1 && ( var = getVar( axisVar[ axis ] ) ) != null ) {
			if ( dataMode == 0 ) { // each var is one set
				axisMin[ axis ] = var.minValue;
				axisMax[ axis ] = var.maxValue;
			} else {
				for ( int i = 0; i < varSets.size(); i++ ) {
					// check only set that are enabled for drawing
					if ( ((ByteTag)varSets.elementAt( i )).tag == 0 ||
						i >= var.groupRanges.size() ) continue;
					point = ((DoublePoint)var.groupRanges.elementAt( i ));
					if ( point == null ) continue;
					if ( prev == null ) {
						axisMin[ axis ] = point.min;
						axisMax[ axis ] = point.max;
					} else {
						if ( point.min < axisMin[ axis ] )
							axisMin[ axis ] = point.min;
						if ( point.max > axisMax[ axis ] )
							axisMax[ axis ] = point.max;
					}
					prev = point; // remember previous set valid to show
				} // end of for on sets
				// If no set is enabled, the range falls back to the var's full range over all
				// sets.
				if ( prev == null ) { // nothing to show
					axisMin[ axis ] = var.minValue;
					axisMax[ axis ] = var.maxValue;
				}
			}
		} // end of (axis var not none)
		// we want y axes to include the ranges of the visible variables on them
		if ( axis != INDEX_X_AXIS ) {
			// var.yAxis holds the axis index, 1 or 2, so it is compared with the axis number
			// directly.
			for ( int i = 0; i < vars.size(); i++ ) {
				var = getVar( i );
				if ( var == null || var.visible == 0 || var.yAxis != axis ) continue;
				if ( dataMode == 0 ) { // each var is one set
					if ( var.minValue < axisMin[ axis ] )
						axisMin[ axis ] = var.minValue;
					if ( var.maxValue > axisMax[ axis ] )
						axisMax[ axis ] = var.maxValue;
				} else {
					for ( int j = 0; j < varSets.size(); j++ ) {
						// check only set that are enabled for drawing
						if ( ((ByteTag)varSets.elementAt( j )).tag == 0 ||
								j >= var.groupRanges.size() ) continue;
						point = ((DoublePoint)var.groupRanges.elementAt( j ));
						if ( point == null ) continue;
						if ( point.min < axisMin[ axis ] )
							axisMin[ axis ] = point.min;
						if ( point.max > axisMax[ axis ] )
							axisMax[ axis ] = point.max;
					}
				}
			}
		}
		// A range of zero width becomes one unit wide, because the scaling divides by max - min.
		if ( axisMin[ axis ] == axisMax[ axis ] ) // nothing to show?
			axisMax[ axis ] = axisMin[ axis ] + 1; // just something to prevent /0 div
	}

	void computeAllRanges() {
		for ( int i = 0; i < 3; i++ ) computeAxisRange( i );
	}

	/**
	 * A var counts as visible if it is drawn or used as any axis variable. Callers use this to
	 * skip repaints.
	 */
	boolean isVarVisible( int varIndex ) {
		DataSeries var = getVar( varIndex );
		if ( var == null ) return false;
		if ( var.visible != 0 ) return true;
		for ( int a = 0; a < 3; a++ ) { // is it used for an axis?
			if ( axisVar[ a ] == varIndex ) return true;
		}
		return false;
	}

	/**
	 * A fitRange other than "None" must be "min,max" and pins both Y axes to the same fixed range.
	 * "None" sets both Y axes back to automatic.
	 */
	void refreshAxes() {
		// set y range according to fitting method ("None" or a "min,max" string)
		if ( fitRange.equals("None") ) { // let existing vars constraint y-axes...
			axisAuto[ INDEX_Y1_AXIS ] = axisAuto[ INDEX_Y2_AXIS ] = 1;
		} else { // set both axes to be equivalent
			setRangeFromString( INDEX_Y1_AXIS,fitRange );
			setRangeFromString( INDEX_Y2_AXIS,fitRange );
		}
		// set x.y ranges
		computeAllRanges();
		// remember Y1 range for others
		y1Min = axisMin[ INDEX_Y1_AXIS ];
		y1Max = axisMax[ INDEX_Y1_AXIS ];
	} // end of refreshAxes()

	// Data handling
	Vector vars = null;

	DataSeries getVar( int index ) {
		if ( index >= 0 && index < vars.size() )
			return (DataSeries)vars.elementAt( index );
		return null;
	}

	DataSeries findVar( String name ) {
		DataSeries var;
		for ( int i = 0; i < vars.size(); i++ ) {
			var = (DataSeries)vars.elementAt( i );
			if ( var != null && var.name.equals( name ) )
				return var;
		}
		return null;
	} // end of findVar

	public void repaintAll() {
		this.repaintRegion( null );
	} // end of repaintAll

	/**
	 * Any repaint throws away the cached image, because the whole graph is drawn again.
	 */
	public void repaintRegion( Rectangle invalidRect ) {
		offscreenImage = null; // invalidate the whole offscreen image
		if ( invalidRect == null ) canvas.repaint();
		else canvas.repaint( invalidRect.x,invalidRect.y,invalidRect.width,invalidRect.height );
	} // end of repaintRegion

	public void paint( Graphics graphics ) {
		// The cached image is reused until repaintRegion clears it, so every state change that
		// should show up has to go through repaintRegion.
		if ( offscreenImage != null ) { // if we have an uptodate offscreen image, draw it on
			graphics.drawImage( offscreenImage,0,0,(int)width,(int)height,hostWindow );
			return;
		}
		// overlay is set only at the end of the constructor, so the first paint calls keep the
		// size taken from the original panel.
		if ( overlay != null ) { // ready & not disposed off yet
			// reset local offset & dimensions
			Rectangle r = canvas.getBounds();
			width = r.getWidth(); // whole canvas dimensions
			height = r.getHeight();
		}
		// now recompute graph plot rectangle in pixels
		plotLeft = width * MARGIN_RATIO + 10;
		if ( fonts[ INDEX_Y1_NUMBERS ] == null ) plotLeft = 70;
		plotTop = 70;
		plotWidth = width * sizeFactor;
		plotHeight = height * sizeFactor;
		// now we want isotropic pixels
		plotWidth = plotHeight = Math.min( plotWidth,plotHeight );
		// The crosshair frame is updated even when the canvas is empty, before the early return
		// below.
		if ( overlay != null && overlay.crossRect != null )
			overlay.crossRect.setFrame( plotLeft,plotTop,plotWidth,plotHeight );
		// nothing to draw on an empty canvas
		if ( width <= 0 || height <= 0 ) return;
		// allocate offscreen image
		offscreenImage = canvas.createImage( (int)width,(int)height );
		Graphics buffer = offscreenImage.getGraphics();
		// paint on canvas
		devwin.fillGradient( (Graphics2D)buffer,devwin.background,0,0,(int)width,(int)height,false );
		// actually draw the whole graph (0 = on screen)
		drawGraph( buffer,0 );
		buffer.dispose();
		// paint it on visible graphics
		graphics.drawImage( offscreenImage,0,0,(int)width,(int)height,hostWindow );
	} // end of paint

	// target: 0 = on screen, 1 = into an image file, 2 = on printer
	public void drawGraph( Graphics graphics,int target ) {
		// Layout and drawing happen in one pass: tick labels are placed first, and the space they
		// take decides where the axis titles, the legend, totalWidth and totalHeight go. target 0
		// is the screen, 1 an image file and 2 a printer; only the screen shows the zoom notice,
		// and the printer skips the background fill and the outer frame.
		Graphics2D g = (Graphics2D)graphics;
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );
		// draw graph background
		if ( bgColor != devwin.background.getRGB() && target != 2 ) {
			g.setColor( new Color( bgColor ));
			g.fill( new Rectangle2D.Double( plotLeft,plotTop,plotWidth,plotHeight ));
		}
		// draw logo
		if ( logoIndex != -1 ) {
			g.drawImage( devwin.images[ logoIndex ],5,5,hostWindow );
			g.setColor( Color.black );
			g.drawRect( 5,5,devwin.images[ logoIndex ].getWidth(hostWindow ),
				devwin.images[ logoIndex ].getHeight(hostWindow));
		}
		// if we are zooming, make it very obvious by putting text in bottom left corner
		if ( target == 0 && zoomStack != null && zoomStack.size() > 0 ) {
			String warning = "ZOOM VIEW "+zoomStack.size();
			g.setColor( new Color( 255,0,0,50 ));
			g.setFont( devwin.largeFont );
			g.drawString( warning,5,(int)height - 10 );
		}
		AffineTransform rotate = new AffineTransform();
		// 4.71238898038469 is 3*pi/2 radians, which makes the Y axis titles read bottom to top.
		rotate.rotate( 4.71238898038469 ); // 270 degrees
		RectangularShape r;
		Font f;
		float x,y;
		// draw graph title
		if ( fonts[ INDEX_TITLE ] != null ) {
			g.setFont( fonts[ INDEX_TITLE ] );
			r = g.getFontMetrics().getStringBounds( title,g );
			x = (float)( plotLeft + plotWidth / 2 - r.getWidth() / 2 );
			g.setColor( new Color( textColors[ INDEX_TITLE ] ));
			g.drawString( title,x,25 );
		}
		// label and start X grid lines and numbers - VERTICAL LINES
		Color gridLineColor = new Color( gridColor );
		double xPixels,deltaX,sv,svBottom,labelBottom,labelRight,y1LabelLeft;
		double y1Top,deltaY1,y2Top;
		// FIRST GENERATE AND PLACE ALL AXES NUMBERS - this will limit the plot size
		xPixels = plotLeft;
		deltaX = plotWidth / 10; // width of a cell
		deltaY1 = plotHeight / 10; // height of a cell
		// now we have to compute the maximum height of the text labels under x-axis
		plotBottom = plotTop + 10 * deltaY1;
		labelBottom = plotBottom + 10;
		svBottom = labelBottom;
		// shown values stepping for each axis
		double xSVStep = ( xMax() - xMin() ) / 10;
		double y1SVStep = ( y1Max() - y1Min() ) / 10;
		double y2SVStep = ( y2Max() - y2Min() ) / 10;
		if ( fonts[ INDEX_X_NUMBERS ] != null )
			g.setFont( fonts[ INDEX_X_NUMBERS ] );
		double prevXEndPixels = 0;
		double gridLeft = xPixels;
		double y1TickLeft = gridLeft - 10;
		y1LabelLeft = y1TickLeft;
		boolean drawLabel = true;
		int a;
		// TICK_COUNT lines give 10 cells. The tick values are equally spaced in value, such as
		// 0,1,...,10 for the range [0,10]. Their positions come from scaleValue, so on a log scale
		// the lines are spaced unevenly.
		for ( a = 0; a < TICK_COUNT; a++ ) {
			// draw main vertical line
			if ( a == 0 || a == TICK_COUNT - 1 ) graphics.setColor( Color.black );
			else graphics.setColor( gridLineColor );
			if ( showGrid != 0 || a == 0 || a == TICK_COUNT - 1 ) g.draw( new Line2D.Double( xPixels,plotTop,xPixels,plotBottom ) );
			// draw label (every other one at most)
			if ( fonts[ INDEX_X_NUMBERS ] != null ) {
				// drawLabel alternates, so at most every other tick gets a label. A label that
				// would come within 2 pixels of the previous one is skipped, and drawLabel then
				// stays true so the next tick tries again.
				if ( drawLabel ) {
					sv = xMin() + xSVStep * a; // compute the pos to display shown value
					String valText = ""+formatters[ INDEX_X_AXIS ].formatDouble( sv );
					g.setFont( fonts[ INDEX_X_NUMBERS ] );
					r = g.getFontMetrics().getStringBounds( valText,g );
					x = (float)( xPixels - r.getWidth() / 2 );
					// draw only if doesn't interfere with last
					if ( x > prevXEndPixels + 2 ) {
						graphics.setColor( Color.black );
						g.draw( new Line2D.Double( xPixels,plotBottom,xPixels,labelBottom ) );
						g.setColor( new Color( textColors[ INDEX_X_NUMBERS ] ));
						g.drawString( valText,x,(float)( labelBottom + r.getHeight() ));
						prevXEndPixels = x + r.getWidth();
						svBottom = labelBottom + r.getHeight();
						drawLabel = false;
					}
				} else drawLabel = true;
			} // end of num. draw
			// now compute next line pos
			xPixels = scaleValue( xMin() + xSVStep * ( a + 1 ),xMin(),xMax(),0,plotWidth,
				logScale[ INDEX_X_AXIS ] );
			xPixels = plotLeft + xPixels;
		} // end of X grid lines and numbers
		if ( fonts[ INDEX_X_AXIS ] != null ) {
			// draw X-axis descriptive text
			g.setFont( fonts[ INDEX_X_AXIS ] );
			String s = axisLabels[ INDEX_X_AXIS ];
			if ( logScale[ INDEX_X_AXIS ] != 0 ) s = s+" /log scale/";
			r = g.getFontMetrics().getStringBounds( s,g );
			x = (float)( plotLeft + plotWidth / 2 - r.getWidth() / 2 );
			g.setColor( new Color( textColors[ INDEX_X_AXIS ] ));
			g.drawString( s,x,(float)( svBottom + r.getHeight() ));
			svBottom += r.getHeight();
		}
		// totalHeight and totalWidth are the extent of the last drawing. print relies on them to
		// scale the page, so a graph must have been drawn before it is printed.
		totalHeight = svBottom + 5;
		// now do the same for the horizontal lines - GRID HORIZONTAL LINES
		double gridRight = plotLeft + 10 * deltaX;
		labelRight = gridRight;
		y1Top = plotBottom;
		// Y labels go upward. y1LabelTop is the top of the last label drawn, and a new label is
		// drawn only if its baseline stays at least 2 pixels below it.
		double y1LabelTop = height;
		y2Top = plotBottom;
		double y2LabelTop = height;
		boolean drawY1Label = true,drawY2Label = true;
		for ( a = 0; a < TICK_COUNT; a++ ) {
			// draw main horizontal line
			if ( a == 0 || a == TICK_COUNT - 1 ) graphics.setColor( Color.black );
			else graphics.setColor( gridLineColor );
			if ( showGrid != 0 || a == 0 || a == TICK_COUNT - 1 ) g.draw( new Line2D.Double( gridLeft,y1Top,gridRight,y1Top ) );
			// draw label
			if ( fonts[ INDEX_Y1_NUMBERS ] != null ) { // [1] axis/labels
				if ( drawY1Label ) {
					sv = y1Min() + y1SVStep * a; // compute the pos to display shown value
					String valText = ""+formatters[ INDEX_Y1_AXIS ].formatDouble( sv );
					g.setFont( fonts[ INDEX_Y1_NUMBERS ] );
					r = g.getFontMetrics().getStringBounds( valText,g );
					// Centres the label roughly on the tick line using half the font size, with a
					// 3 pixel adjustment.
					y = (float)( y1Top + fonts[ INDEX_Y1_NUMBERS ].getSize2D() / 2.0 - 3.0 );
					// draw only if doesn't interfere with last
					if ( y < y1LabelTop - 2 ) {
						graphics.setColor( Color.black );
						g.draw( new Line2D.Double( gridLeft,y1Top,y1TickLeft,y1Top ) );
						g.setColor( new Color( textColors[ INDEX_Y1_NUMBERS ] ));
						g.drawString( valText,(float)( y1TickLeft - r.getWidth() + 3 ),y );
						y1LabelTop = y - r.getHeight();
						// y1LabelLeft keeps the leftmost edge reached by any Y1 number, so the
						// rotated Y1 title goes left of the widest label.
						if ( ( y1TickLeft - r.getWidth() - 10 ) < y1LabelLeft )
							y1LabelLeft = y1TickLeft - r.getWidth() - 10;
						drawY1Label = false;
					}
				} else drawY1Label = true;
			} // end of [1] axis/labels
			// The Y2 numbers and tick positions are handled only when the Y2 axis has a variable.
			if ( fonts[ INDEX_Y2_NUMBERS ] != null && axisVar[ INDEX_Y2_AXIS ] != -1 ) { // [2] axis/labels
				if ( drawY2Label ) {
					sv = y2Min() + y2SVStep * a; // compute the pos to display shown value
					String valText = ""+formatters[ INDEX_Y2_AXIS ].formatDouble( sv );
					g.setFont( fonts[ INDEX_Y2_NUMBERS ] );
					r = g.getFontMetrics().getStringBounds( valText,g );
					y = (float)( y2Top + fonts[ INDEX_Y2_NUMBERS ].getSize2D() / 2.0 - 3.0 );
					// draw only if doesn't interfere with last
					if ( y < y2LabelTop - 2 ) {
						graphics.setColor( Color.black );
						// place Y2 axis labels right of the plot
						g.draw( new Line2D.Double( gridRight,y2Top,gridRight + 10,y2Top ) );
						g.setColor( new Color( textColors[ INDEX_Y2_NUMBERS ] ));
						g.drawString( valText,(float)( gridRight + 14 ),y );
						y2LabelTop = y - r.getHeight();
						drawY2Label = false;
					}
					// labelRight grows to cover the widest Y2 label, so the Y2 title and the
					// legend start right of it.
					if ( ( gridRight + 14 + r.getWidth() ) > labelRight )
						labelRight = gridRight + 14 + r.getWidth();
				} else drawY2Label = true;
			}
			// now compute next line pos (note: vertical flipping)
			y1Top = plotBottom - scaleValue( y1Min() + y1SVStep * ( a + 1 ),y1Min(),y1Max(),0,plotHeight,
				logScale[ INDEX_Y1_AXIS ] );
			if ( axisVar[ INDEX_Y2_AXIS ] != -1 ) {
				y2Top = plotBottom - scaleValue( y2Min() + y2SVStep * ( a + 1 ),y2Min(),y2Max(),0,
					plotHeight,logScale[ INDEX_Y2_AXIS ] );
			}
		}
		if ( fonts[ INDEX_Y1_AXIS ] != null ) { // [1]
			// draw Y1 axis label (rotated)
			f = fonts[ INDEX_Y1_AXIS ].deriveFont( rotate );
			g.setFont( f );
			String s = axisLabels[ INDEX_Y1_AXIS ];
			if ( logScale[ INDEX_Y1_AXIS ] != 0 ) s = s+" /log scale/";
			r = g.getFontMetrics().getStringBounds( s,graphics );
			y = (float)( plotTop + plotHeight / 2 + r.getWidth() / 2 );
			g.setColor( new Color( textColors[ INDEX_Y1_AXIS ] ));
			g.drawString( s,(float)y1LabelLeft,y );
		} // [1]
		// Finally show the data. Each dependent var is plotted against the x-axis var
		if ( axisVar[ INDEX_X_AXIS ] != -1 ) {
			// plot series of points
			double xPos = 0,yPos = 0;
			DataSeries var,varX;
			Vector pointGroup,pointGroup2;
			NumericValue point1,point2;
			BasicStroke oldStroke = new BasicStroke( 1 ),varStroke,outlineStroke;
			DoublePoint varRanges;
			for ( int i = 0; i < vars.size(); i++ ) // for all vars
			{
				if ( ( var = getVar( i ) ) == null ||
					var.visible == 0 ) continue; // invisible
				outlineStroke = new BasicStroke( var.outlineWidth );
				// lineStyle 0 leaves varStroke null, and no connecting line is drawn for that var.
				varStroke = null;
				// determine how to draw its line
				if ( var.lineStyle == 1 ) {
					varStroke = new BasicStroke( var.lineWidth );
				} else if ( var.lineStyle == 2 ) {
					varStroke = new BasicStroke( var.lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_BEVEL,0,new float[]{ 8,8 },0 );
				} else if ( var.lineStyle == 3 ) {
					varStroke = new BasicStroke( var.lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,1,new float[]{ 2 },0 );
				} else if ( var.lineStyle == 4 ) {
					varStroke = new BasicStroke( var.lineWidth,BasicStroke.CAP_BUTT,BasicStroke.JOIN_MITER,1,new float[]{ 8,4,1,4 },0 );
				}
				for ( int s = 0; s < varSets.size(); s++ ) { // for all point sets
					if ( s >= var.pointGroups.size() ) continue;
					pointGroup = (Vector)var.pointGroups.elementAt( s );
					// check whether this set shall be displayed
					if ( pointGroup == null || ((ByteTag)varSets.elementAt( s )).tag == 0 )
						continue;
					int baseColor = var.baseColor;
					// When dataMode is nonzero, each set uses its own color from symbolColors;
					// otherwise the var's baseColor is used.
					if ( dataMode != 0 )
						baseColor = ((IntHolder)var.symbolColors.elementAt( s )).value;
					g.setColor( new Color( baseColor ));
					varRanges = (DoublePoint)var.groupRanges.elementAt( s );
					for ( int j = 0; j < pointGroup.size(); j++ ) {
						// Point j of a var is paired with point j of the x-axis var in the same
						// set. Drawing stops at the end of the shorter group.
						varX = getVar( axisVar[ INDEX_X_AXIS ] );
						if ( s >= varX.pointGroups.size() ) break;
						pointGroup2 = (Vector)varX.pointGroups.elementAt( s );
						if ( pointGroup2 == null || j >= pointGroup2.size() ) break;
						point2 = (NumericValue)pointGroup.elementAt( j );
						point1 = (NumericValue)pointGroup2.elementAt( j );
						double prevX = xPos;
						double prevY = yPos;
						xPos = xToScreen( point1.value );
						// Points more than one pixel outside the plot are skipped, and no line is
						// drawn to or from them.
						if ( xPos < plotLeft - 1 || xPos > plotLeft + plotWidth + 1 ) continue; // outside
						if ( var.yAxis == INDEX_Y1_AXIS )
							yPos = y1ToScreen( point2.evaluate( varRanges, this ));
						else yPos = y2ToScreen( point2.evaluate( varRanges, this ));
						if ( yPos < plotTop - 1 || yPos > plotTop + plotHeight + 1 ) continue; // outside
						// j != 0 keeps a line from joining the last point of the previous var or
						// set.
						if ( j != 0 && var.lineStyle != 0 ) {
							// do not connect beyond our borders
							if ( ( prevX >= plotLeft - 1 && prevX <= plotLeft + plotWidth + 1 ) &&
									( prevY >= plotTop - 1 && prevY <= plotTop + plotHeight + 1 )) {
								g.setStroke( varStroke );
								g.draw( new Line2D.Double( prevX,prevY,xPos,yPos ) );
							}
						}
						// now draw the marker
						if ( var.shapeType == MARKER_CIRCLE ) {
							if ( var.filled == 1 ) {
								g.fillOval( (int)xPos - var.markerSize,(int)yPos - var.markerSize,var.markerSize * 2,var.markerSize * 2 );
							} else {
								g.setStroke( outlineStroke );
								g.drawOval( (int)xPos - var.markerSize,(int)yPos - var.markerSize,var.markerSize * 2,var.markerSize * 2 );}
						} else if ( var.shapeType == MARKER_SQUARE ) {
							if ( var.filled == 1 ) {
								g.fillRect( (int)xPos - var.markerSize,(int)yPos - var.markerSize,var.markerSize * 2,var.markerSize * 2 );
							} else {
								g.setStroke( outlineStroke );
								g.drawRect( (int)xPos - var.markerSize,(int)yPos - var.markerSize,var.markerSize * 2,var.markerSize * 2 );}
						} else if ( var.shapeType == MARKER_TRIANGLE ) {
							int[] xPoly = new int[ 3 ],yPoly = new int[ 3 ];
							xPoly[ 0 ] = (int)xPos - var.markerSize;
							xPoly[ 1 ] = (int)xPos + var.markerSize;
							xPoly[ 2 ] = (int)xPos;
							yPoly[ 0 ] = (int)yPos + var.markerSize;
							yPoly[ 1 ] = (int)yPos + var.markerSize;
							yPoly[ 2 ] = (int)yPos - var.markerSize;
							if ( var.filled == 1 ) {
								g.fillPolygon(xPoly,yPoly,3);
							} else {
								g.setStroke( outlineStroke );
								g.drawPolygon(xPoly,yPoly,3);}
						} else if ( var.shapeType == MARKER_DIAMOND ) {
							int[] xPoly = new int[ 4 ],yPoly = new int[ 4 ];
							xPoly[ 0 ] = (int)xPos - var.markerSize;
							xPoly[ 1 ] = (int)xPos;
							xPoly[ 2 ] = (int)xPos + var.markerSize;
							xPoly[ 3 ] = (int)xPos;
							yPoly[ 0 ] = (int)yPos;
							yPoly[ 1 ] = (int)yPos - var.markerSize;
							yPoly[ 2 ] = (int)yPos;
							yPoly[ 3 ] = (int)yPos + var.markerSize;
							if ( var.filled == 1 ) {
								g.fillPolygon(xPoly,yPoly,4);
							} else {
								g.setStroke( outlineStroke );
								g.drawPolygon(xPoly,yPoly,4);}
						}
					} // end of points
				} // end of for all sets
			} // end of for all vars
			g.setStroke( oldStroke );
		} // end of draw data
		// label Y2 axis
		if ( axisVar[ INDEX_Y2_AXIS ] != -1 && fonts[ INDEX_Y2_AXIS ] != null ) { // [2]
			f = fonts[ INDEX_Y2_AXIS ].deriveFont( rotate );
			g.setFont( f );
			String s = axisLabels[ INDEX_Y2_AXIS ];
			if ( logScale[ INDEX_Y2_AXIS ] != 0 ) s = s+" /log scale/";
			r = g.getFontMetrics().getStringBounds( s,graphics );
			y = (float)( plotTop + plotHeight / 2 + r.getWidth() / 2 );
			g.setColor( new Color( textColors[ INDEX_Y2_AXIS ] ));
			g.drawString( s,(float)( labelRight + r.getHeight() ),y );
			labelRight += r.getHeight();
		} // [2]
		// label vars
		double legTopPixels,legLeftPixels,legBoxTopPixels;
		boolean drawLabels = false;
		legLeftPixels = labelRight + 10;
		legTopPixels = legBoxTopPixels = plotTop + 4;
		// -1 means automatic placement right of the labels. A user position is stored in
		// legendLeft and legendTop.
		if ( legendLeft != -1 ) // if positioned by the user
			legLeftPixels = legendLeft + 5;
		if ( legendTop != -1 ) legTopPixels = legBoxTopPixels = legendTop + 4;
		double legendRight = legLeftPixels;
		if ( showLegend != 0 && fonts[ INDEX_LEGEND ] != null ) { // [legend]
			g.setFont( fonts[ INDEX_LEGEND ] );
			for ( int index = 0; index < vars.size(); index++ ) {
				DataSeries var = getVar( index );
				if ( var == null || var.visible == 0 ) continue;
				for ( int s = 0; s < varSets.size(); s++ ) {
					if ( s < var.pointGroups.size() && (Vector)var.pointGroups.elementAt( s ) != null &&
							((ByteTag)varSets.elementAt( s )).tag != 0 ) {
						// The white background for a user-placed legend uses the handleRect size
						// from the previous draw, because the new size is known only after all
						// entries are drawn.
						if ( drawLabels == false && legendLeft > 0 ) {
							g.setColor( Color.WHITE );
							g.fillRect( (int)( legLeftPixels - 5 ),(int)( legBoxTopPixels - 4 ),(int)overlay.handleRect.getWidth(),(int)overlay.handleRect.getHeight() );
						}
						drawLabels = true;
						int baseColor = var.baseColor;
						if ( dataMode != 0 )
							baseColor = ((IntHolder)var.symbolColors.elementAt( s )).value;
						g.setColor( new Color( baseColor ));
						// In set mode the entry gets a 1-based set number, for example "temp(2)",
						// and "(Y2)" is added for vars on the Y2 axis.
						String legend = var.name; // name
						if ( dataMode != 0 )
							legend += "("+(s + 1)+")"; // number
						if ( var.yAxis == INDEX_Y2_AXIS ) legend += "(Y2)"; // and axis
						r = g.getFontMetrics().getStringBounds( legend,g );
						// paint legend box in appropriate color first
						if ( var.shapeType == MARKER_CIRCLE ) {
							if ( var.filled == 1 ) {
								g.fillOval( (int)legLeftPixels,(int)legTopPixels,10,10 );
							} else {
								g.drawOval( (int)legLeftPixels,(int)legTopPixels,10,10 );}
						} else if ( var.shapeType == MARKER_SQUARE ) {
							if ( var.filled == 1 ) {
								g.fillRect( (int)legLeftPixels,(int)legTopPixels,10,10 );
							} else {
								g.drawRect( (int)legLeftPixels,(int)legTopPixels,10,10 );}
						} else if ( var.shapeType == MARKER_TRIANGLE ) {
							int[] xPoly = new int[ 3 ],yPoly = new int[ 3 ];
							xPoly[ 0 ] = (int)legLeftPixels;
							xPoly[ 1 ] = (int)legLeftPixels + 10;
							xPoly[ 2 ] = (int)legLeftPixels + 5;
							yPoly[ 0 ] = (int)legTopPixels + 10;
							yPoly[ 1 ] = (int)legTopPixels + 10;
							yPoly[ 2 ] = (int)legTopPixels;
							if ( var.filled == 1 ) {
								g.fillPolygon(xPoly,yPoly,3);
							} else {
								g.drawPolygon(xPoly,yPoly,3);}
						} else if ( var.shapeType == MARKER_DIAMOND ) {
							int[] xPoly = new int[ 4 ],yPoly = new int[ 4 ];
							xPoly[ 0 ] = (int)legLeftPixels;
							xPoly[ 1 ] = (int)legLeftPixels + 5;
							xPoly[ 2 ] = (int)legLeftPixels + 10;
							xPoly[ 3 ] = (int)legLeftPixels + 5;
							yPoly[ 0 ] = (int)legTopPixels + 5;
							yPoly[ 1 ] = (int)legTopPixels;
							yPoly[ 2 ] = (int)legTopPixels + 5;
							yPoly[ 3 ] = (int)legTopPixels + 10;
							if ( var.filled == 1 ) {
								g.fillPolygon(xPoly,yPoly,4);
							} else {
								g.drawPolygon(xPoly,yPoly,4); }
						}
						// now draw a line through the shape to indicate a connected line
						if ( var.lineStyle != 0 ) {
							g.setStroke( new BasicStroke( 2 ) );
							g.draw( new Line2D.Double( legLeftPixels - 5,legTopPixels + 5,legLeftPixels + 13,legTopPixels + 5 ) );
							g.setStroke( new BasicStroke( 1 ) );
						}
						g.setColor( new Color( textColors[ INDEX_LEGEND ] ));
						// draw name right next to shape
						r = g.getFontMetrics().getStringBounds( legend,graphics );
						g.drawString( legend,(float)(legLeftPixels + 15),(float)( legTopPixels + r.getHeight() / 2 ));
						if ( legLeftPixels + 15 + r.getWidth() > legendRight )
							legendRight = legLeftPixels + 15 + r.getWidth();
						// now set up to position next legend entry
						legTopPixels += Math.max( 20,r.getHeight() );
					}
				}
			}
			if ( drawLabels ) {
				g.setColor( Color.black );
				// handleRect is the area the overlay uses to grab and move the legend, so it must
				// match the drawn box.
				if ( overlay != null ) {
					overlay.handleRect.setFrame( legLeftPixels - 5,legBoxTopPixels - 4,legendRight -
						( legLeftPixels - 10 ),legTopPixels - legBoxTopPixels );
					graphics.drawRect( (int)overlay.handleRect.getX(),(int)overlay.handleRect.getY(),(int)overlay.handleRect.getWidth(),(int)overlay.handleRect.getHeight() );
					if ( legendRight + 5 > labelRight )
						labelRight = legendRight + 5;
					if ( legTopPixels > svBottom )
						totalHeight = legTopPixels + 5;
				}
			}
		} // end of var label (legend)
		totalWidth = labelRight + 5;
		// now make boundary
		if ( target != 2 ) {
			graphics.setColor( Color.black );
			graphics.drawRect( 0,0,canvas.getSize().width - 1,canvas.getSize().height - 1 );
		}
	} // end of drawGraph

	/**
	 * If the logo is not found in a slot yet, a load request is queued and the loader thread
	 * resumed. logoIndex stays -1 until then.
	 */
	public void loadLogo() {
		// request the logo, if not already loaded
		logoIndex = devwin.thread.findSlot( "BMP_SYSV","local" );
		if ( logoIndex != -1 ) return;
		devwin.thread.requests.add( new Item( "BMP_SYSV",id,hostWindow,
			null,null,0,0,"local",null,null,null,this ));
		devwin.thread.resume();
	} // end of loadLogo

	void printGraph() {
		SplashWindow splash = new SplashWindow( "Please wait, looking for printers..." );
		PrinterJob pj = PrinterJob.getPrinterJob();
		pj.setJobName( ( "Print_"+title ).replace( ' ','_' ) );
		PageFormat format = new PageFormat();
		format.setOrientation( PageFormat.LANDSCAPE );
		Paper paper = new Paper();
		double margin = 10;
		paper.setImageableArea( margin,margin,paper.getWidth() - margin * 2,paper.getHeight() - margin * 2 );
		format.setPaper( paper );
		pj.setPrintable( this,format );
		// The splash is closed before the print dialog, which blocks.
		if ( splash != null ) {
			splash.setVisible( false );
			splash.dispose();
			splash = null;
		}
		boolean notSent = true; // also when the dialog is cancelled: then nothing was sent
		if ( pj.printDialog() ) {
			try {
				pj.print();
				notSent = false;
			} catch ( Exception e ) {
				notSent = true;
				new MessageThread( "Printing problem: " + e.getMessage(),"Error!",devwin.window,true );
			}
		}
		if ( notSent == false )
			new MessageThread( "Graph image sent to printer","Info",devwin.window,false );
	} // end of printGraph

	/**
	 * Prints one page. The graph is scaled evenly so that totalWidth + 10 by totalHeight + 10 fits
	 * the imageable area. Example: 700x500 available for 690x590 gives min(1, 0.833) = 0.833.
	 */
	public int print( Graphics graphics,PageFormat pageFormat,int pageIndex ) throws PrinterException {
		if ( pageIndex > 0 )
			return Printable.NO_SUCH_PAGE;
		double pw = pageFormat.getImageableWidth();
		double ph = pageFormat.getImageableHeight();
		double sx = Math.min( pw / ( totalWidth + 10 ),ph / ( totalHeight + 10 ));
		double sy = sx;
		Graphics2D g2 = (Graphics2D)graphics;
		// first translate to leave a margin
		g2.translate( pageFormat.getImageableX(),pageFormat.getImageableY());
		// then do scaling
		AffineTransform prescale = new AffineTransform();
		prescale.scale( sx,sy );
		g2.transform( prescale );
		// ready
		drawGraph( g2,2 );
		return Printable.PAGE_EXISTS;
	} // end of print

	/**
	 * colorIndex -1 edits baseColor; any other value edits that set's color and grows symbolColors
	 * when needed. Returns the RGB as a decimal string, or "cancel".
	 */
	String chooseVarColor( int varIndex,int colorIndex ) {
		DataSeries var = getVar( varIndex );
		if ( var == null ) return "cancel";
		String prompt = "Color for '"+var.name+"':";
		Color curColor;
		JColorChooser chooser = new JColorChooser();
		int color = var.baseColor;
		IntHolder colorHolder = null;
		if ( colorIndex != -1 && colorIndex < var.symbolColors.size() ) {
			colorHolder = ((IntHolder)var.symbolColors.elementAt( colorIndex ));
			if ( colorHolder != null ) color = colorHolder.value;
		}
		curColor = new Color( color );
		curColor = JColorChooser.showDialog( hostWindow.getContentPane(),prompt,curColor );
		if ( curColor != null ) {// if not cancelled
			color = curColor.getRGB();
			// set color
			if ( colorIndex == -1 ) var.baseColor = color;
			else {
				// setSize fills the new slots with null.
				if ( colorIndex >= var.symbolColors.size() ) {
					var.symbolColors.setSize( colorIndex + 1 );
					var.symbolColors.setElementAt( new IntHolder(color),colorIndex );
				} else if ( colorHolder != null ) colorHolder.value = color;
				else var.symbolColors.setElementAt( new IntHolder(color),colorIndex ); // a slot left empty by setSize
			}
			hostWindow.toFront();
			return ""+color;
		} // if dialog not cancelled
		hostWindow.toFront();
		return "cancel";
	} // end of chooseVarColor

	String chooseTextColor( int which ) {
		if ( which < 0 || which >= 8 ) return "cancel";
		String[] prompts = { "X-axis text","Y1-axis text","Y2-axis text","Graph Title",
			"X-axis numbers","Y1-axis numbers","Y2-axis numbers","Legend text" };
		String prompt = "Color for '"+prompts[ which ]+"':";
		Color curColor;
		JColorChooser chooser = new JColorChooser();
		curColor = new Color( textColors[ which ] );
		curColor = JColorChooser.showDialog( hostWindow.getContentPane(),prompt,curColor );
		if ( curColor != null ) {// if not cancelled
			textColors[ which ] = curColor.getRGB();
			hostWindow.toFront();
			return ""+textColors[ which ];
		} // if dialog not cancelled
		hostWindow.toFront();
		return "cancel";
	} // end of chooseTextColor

	void saveImage() {
		Class imageIOClass;
		String[] formats = null;
		// first check if java version supports image saving
		try {
			// ImageIO is used through reflection, so a runtime without it shows a message instead
			// of failing to load this class.
			imageIOClass = Class.forName( "javax.imageio.ImageIO" );
			Method getWriterFormatsMethod = imageIOClass.getMethod( "getWriterFormatNames",(Class[])null );
			formats = (String[])getWriterFormatsMethod.invoke( null,(Object[])null );
		} catch ( Exception e ) {
			new MessageThread( "cannot save image: probably old java","Error!",hostWindow,true );
			return;
		}
		// now construct simple filechooser
		JFileChooser chooser = new JFileChooser();
		ExtensionFileFilter filter = new ExtensionFileFilter();
		for ( int i = 0; i < formats.length; i++ ) {
			filter.addExtension( formats[ i ] );
		}
		filter.setDescription( "Available formats: " );
		chooser.setFileFilter( filter );
		chooser.setAcceptAllFileFilterUsed( false ); // do not allow anything but images
		chooser.setDialogTitle( "Save as...(file extension defines format)" );
		if ( saveFile != null ) chooser.setSelectedFile( saveFile );
		int response = chooser.showSaveDialog( hostWindow );
		if ( response != JFileChooser.APPROVE_OPTION ) return;
		saveFile = chooser.getSelectedFile();
		// create a blank, RGB, same width and height, image
		BufferedImage image = new BufferedImage( (int)width,(int)height,BufferedImage.TYPE_INT_RGB );
		// paint the image whole white and then draw into it
		Graphics2D g = image.createGraphics();
		// The image matches the canvas size. Target 1 still draws a background color set by the
		// user.
		g.setColor( Color.white );
		g.fill( new Rectangle2D.Double( 0,0,width,height ) );
		drawGraph( g,1 );
		g.dispose();
		try {
			// write image to user selected file
			String fname = saveFile.getAbsolutePath();
			String format = null;
			int pos = fname.lastIndexOf( '.' );
			if ( pos != -1 ) {
				String extension = fname.substring( pos + 1 );
				for ( int i = 0; i < formats.length; i++ ) {
					if ( extension.equalsIgnoreCase( formats[ i ] ) ) {
						format = formats[ i ];
						break;
					}
				}
			}
			// The format comes from the file extension, case-insensitively. When none matches, the
			// first writer format is appended as the extension.
			if ( format == null ) { // add a default extension (first on list)
				format = formats[ 0 ];
				saveFile = new File( fname+"."+format );
				fname = saveFile.getAbsolutePath();
			}
			Class[] parms = new Class[ 3 ];
			Object[] args = new Object[ 3 ];
			parms[ 0 ] = ( renderedImageClass == null ) ? ( renderedImageClass = classForName( "java.awt.image.RenderedImage" ) ) : renderedImageClass;
			parms[ 1 ] = ( stringClass == null ) ? ( stringClass = classForName( "java.lang.String" ) ) : stringClass;
			parms[ 2 ] = ( fileClass == null ) ? ( fileClass = classForName( "java.io.File" ) ) : fileClass;
			args[ 0 ] = image;
			args[ 1 ] = format;
			args[ 2 ] = saveFile; // invoke write on ImageIO object
			Method writeMethod = imageIOClass.getMethod( "write",parms );
			writeMethod.invoke( null,args );
			// display a permanent message that saved successfully
			new MessageThread( "Graph Image saved in file:\n"+fname,"Info!",hostWindow,false );
		} catch ( Exception e ) {
			new MessageThread( "Error saving image "+e.getMessage(),"Error!",hostWindow,true );
		}
	} // end of saveImage

	/**
	 * Returns the next token delimited by whitespace, or "" at end of input. Callers use "" as the
	 * end marker.
	 */
	public String readToken( BufferedReader reader ) throws IOException {
		StringBuffer token = new StringBuffer();
		int c;
		// skip leading white space, stop at white space after the token
		while ( true ) {
			c = reader.read();
			if ( c == -1 ) {
				// end of input: return what was read so far
				break;
			} else if ( Character.isWhitespace( (char) c ) ) { // end of token
				// if no chars read yet, skip this
				if ( token.length() != 0 ) break;
			} else token.append( (char) c );
		}
		return token.toString();
	} // end of readToken

	// loads a dataset into memory & sorts it by the sort variable (if needed)
	String loadData( BufferedReader reader,String fname,String reload,String setTag ) {
		// Expects: the keyword title, a line with the title in optional double quotes, the keyword
		// variables, the count n, n names, a keyword and a label, and then the values. The return
		// string is either "err:..." or, for each var, "old" or "new" and its name, followed by
		// the title and fname, all separated by tabs.
		DataSeries[] yVars = null;
		boolean[] isOld = null;
		int nvars = 0;
		// varSets datasets numbered from 0
		ByteTag set = null;
		int dataSet = 0;
		// A dataset is identified by its label fname. Loading the same label again replaces that
		// set's points instead of adding a new set.
		for ( int i = 0; i < varSets.size(); i++ ) {
			ByteTag param = (ByteTag)varSets.elementAt( i );
			if ( param.label.equals( fname ) ) { // this set is the one to be loaded
				set = param;
				dataSet = i;
				break;
			}
		}
		if ( set == null ) {
			dataSet = varSets.size(); // new set index to create
			set = new ByteTag( (byte)1,fname );
			varSets.add( set );
		}
		if ( dataMode == 0 ) { // single set, all visible
			((ByteTag)varSets.elementAt( 0 )).tag = 1;
			// In single-set mode everything goes into set 0, and set 0 is always enabled.
			dataSet = 0;
		} else if ( !setTag.equals("") ) // set VARSET tag
			set.tag = (byte)Integer.parseInt( setTag );
		String tokenParam;
		try {
			// read the file title (after the title keyword)
			String token1 = readToken( reader );
			if ( token1.length() != 0 && token1.equals( "title" ) ) {
				String line;
				// skip empty lines
				while ( ( line = reader.readLine() ) != null && line.equals("") ) {}
				// strip the quotes
				if ( line.charAt( line.length() - 1 ) == '"' )
					line = line.substring( 0,line.length() - 1 );
				if ( line.charAt( 0 ) == '"' )
					line = line.substring( 1 );
				if ( !readToken( reader ).equals( "variables" ) ) tokenParam = "err:no 'variables' keyword";
				else {
					// A reload keeps the current title.
					if ( !reload.equals("reload")) title = line;
					// read number of vars
					tokenParam = readToken( reader );
					if ( tokenParam.length() != 0 ) {
						nvars = Integer.parseInt( tokenParam );
						yVars = new DataSeries[ nvars ];
						isOld = new boolean[ nvars ];
						// now read var names
						for ( int i = 0; i < nvars; i++ ) {
							tokenParam = readToken( reader );
							if ( tokenParam.length() == 0 ) {
								tokenParam = "err:in var name "+i;
								break;
							} // get corresponding destination structure
							// A name is first matched to the var at the same index, then searched
							// by name, and a new var is created only when neither matches.
							DataSeries var = getVar( i );
							if ( var == null || !var.name.equals( tokenParam ) ) // not in sequence?
								var = findVar( tokenParam ); // try find it
							if ( var == null ) {
								isOld[ i ] = false;
								var = new DataSeries( this,tokenParam );
								vars.add( var );
								// A var created while loading a later set must show nothing in set
								// 0.
								if ( dataSet != 0 ) { // it has no data in set 0
									var.pointGroups.setElementAt( null,0 );
									var.groupRanges.setElementAt( null,0 );
								}
							} else isOld[ i ] = true;
							// add a new point group for this dataset
							Vector pointGroup = new Vector( 100,50 ); // no initial values
							// The vectors grow with null slots, so sets without data for this var
							// stay null, and readers must skip nulls.
							if ( dataSet >= var.pointGroups.size() )
								var.pointGroups.setSize( dataSet + 1 );
							var.pointGroups.setElementAt( pointGroup,dataSet );
							// min max for this group
							DoublePoint dp = new DoublePoint( 0,0 );
							if ( dataSet >= var.groupRanges.size() )
								var.groupRanges.setSize( dataSet + 1 );
							var.groupRanges.setElementAt( dp,dataSet );
							if ( dataSet >= var.symbolColors.size() )
								var.symbolColors.setSize( dataSet + 1 );
							// A set color that is missing defaults to the var's baseColor. An
							// existing color is kept when a set is reloaded.
							if ( (IntHolder)var.symbolColors.elementAt( dataSet ) == null ) {
								var.symbolColors.setElementAt( new IntHolder( var.baseColor ),dataSet );
							}
							yVars[ i ] = var;
						} // now read data points
						if ( !tokenParam.startsWith("err:") ) {
							String keyword = readToken( reader ); // read variableset keyword
							String label = readToken( reader ); // read variableset label
							if ( keyword.length() != 0 && label.length() != 0 ) {
								int p = 0;
								// Values are read row by row and spread across the vars in turn.
								// Example: with 3 vars, "1 2 3 4 5 6" gives var0 1,4, var1 2,5 and
								// var2 3,6. The empty token at end of input ends the loop.
								while ( ( tokenParam = readToken( reader ) ).length() > 0 ) {
									yVars[ p++ ].addValue( tokenParam,dataSet );
									if ( p >= nvars ) p = 0;
								}
							} else tokenParam = "err:no 'variablesets XX'";
						}
					} else tokenParam = "err:no 'n_vars'";
				}
			} else tokenParam = "err:no 'title' keyword";
		} catch ( Exception e ) {
			tokenParam = "err:"+e.getMessage();
		}
		// if nothing wrong, collect param's to return to client
		if ( !tokenParam.startsWith("err:") && fname != null ) {
			String tokenInit = "";
			for ( int i = 0; i < nvars; i++ ) {
				if ( i != 0 ) tokenInit += "\t";
				if ( isOld[ i ] ) tokenInit += "old";
				else tokenInit += "new";
				tokenInit += "\t"+yVars[ i ].name;
			}
			tokenParam = tokenInit+"\t"+title+"\t"+fname;
			// Sorting happens after the whole set is read, because rows must be complete before
			// their values can be swapped.
			sortVarPoints( dataSet );
		}
		return tokenParam;
	} // end of loadData

	// fetch dataset from the web server & load it
	String loadRemote( String setLabel,String remoteLocation,String reload,String setTag ) {
		// Uses https when either the connection or the host page uses it. A host containing ':' is
		// treated as IPv6 and put in brackets. Spaces in the location become '+'.
		String res = null;
		String secure = "";
		if ( ServerConnection.useHttps || hostWindow.applet.protocol.equals("https") )
			secure = "s"; // set to "secure mode"
		String theURL = "http"+secure+"://"+hostWindow.host;
		if ( hostWindow.host.indexOf( ':' ) != -1 ) { // IPv6
			theURL = "http"+secure+"://[" + hostWindow.host + "]";
		}
		String param = remoteLocation.replace( ' ','+' );
		theURL = theURL + ":" + hostWindow.applet.webPort + "/" + param;
		theURL = theURL.trim();
		BufferedReader reader = null;
		InputStream iStream = null;
		try {
			URL u = new URL( theURL );
			iStream = u.openStream();
			reader = new BufferedReader( new InputStreamReader( iStream ) );
			// now load the Dataset
			if ( reader != null ) {
				res = loadData( reader,setLabel,reload,setTag );
				try {reader.close();} catch ( IOException e ) {}
			}
		} catch ( Exception e ) {
			res = "err: problem loading remote file from web server";
		}
		try {
			if ( reader != null ) reader.close();
			if ( iStream != null ) iStream.close();
		} catch ( IOException e ) {}
		return res;
	} // end of loadRemote

	void loadFile( String[] outParam,String fpath,String reload,String setTag ) {
		BufferedReader reader = null;
		// load a datafile
		String tokenParam = "cancel"; // default value for cancel
		String fname;
		// null returns an error, "" opens a chooser, and a cancelled chooser returns "cancel".
		if ( fpath == null ) {
			tokenParam = "err: null fpath,"+outParam[ 0 ]+",reload="+reload;
			System.out.println( tokenParam );
			outParam[ 0 ] = tokenParam;
			return;
		}
		if ( fpath.equals( "" ) ) { // let the user choose, with readonly chooser
			JFileChooser chooser;
			boolean readOnly = UIManager.getBoolean( "FileChooser.readOnly" );
			// The read-only flag is read when the chooser is created, so it is set just for this
			// chooser and then restored.
			UIManager.put( "FileChooser.readOnly",Boolean.TRUE );
			chooser = new JFileChooser();
			UIManager.put( "FileChooser.readOnly",new Boolean(readOnly) );
			// construct simple filechooser
			ExtensionFileFilter filter = new ExtensionFileFilter(
				new String[] { "mpf1d" },
					"ICMP data files" );
			chooser.setAcceptAllFileFilterUsed( false ); // do not allow anything but data files
			chooser.setDialogTitle( "Choose input file..." );
			chooser.addChoosableFileFilter( filter );
			if ( dataFile != null ) chooser.setSelectedFile( dataFile );
			int response = chooser.showOpenDialog( hostWindow );
			if ( response != JFileChooser.APPROVE_OPTION ) {
				outParam[ 0 ] = tokenParam;
				return;
			}
			// now read data from locations in file
			dataFile = chooser.getSelectedFile();
			fname = dataFile.getAbsolutePath();
		} else fname = fpath;
		try {
			reader = new BufferedReader( new FileReader( fname ) );
			// now load the Dataset
			if ( reader != null ) {
				tokenParam = loadData( reader,fname,reload,setTag );
				try {reader.close();} catch ( IOException e ) {}
			}
		} catch ( Exception e ) {
			tokenParam = "err:"+e.getMessage();
		}
		outParam[ 0 ] = tokenParam; // param to return to client
	} // end of loadFile

	/**
	 * Pushes the current ranges first, so undoZoom can restore them. Example: a drag of 50 pixels
	 * to the right on a range of width 10 over 500 pixels gives a shift of -1, so the data moves
	 * with the mouse. The Y sign is reversed because screen y grows downward.
	 */
	void panTo( int x,int y ) {
		int deltaHorizontal = dragStart.x - x,deltaVertical = dragStart.y - y;
		// stack remembers previous scale. Min & max get picked up by drawing method
		PointTriple ranges = new PointTriple( axisMin,axisMax,axisAuto );
		zoomStack.add( ranges );
		for ( int a = 0; a < 3; a++ ) {
			axisAuto[ a ] = 0; // switch off, as panning prevents it
			// shift the range by the dragged distance converted to axis units
			if ( a == INDEX_X_AXIS ) { // X-axis
				double shift = deltaHorizontal * ( axisMax[ a ] - axisMin[ a ] ) / plotWidth;
				axisMin[ a ] = axisMin[ a ] + shift;
				axisMax[ a ] = axisMax[ a ] + shift;
			} else {// y axis
				double shift = deltaVertical * ( axisMax[ a ] - axisMin[ a ] ) / plotHeight;
				axisMin[ a ] = axisMin[ a ] - shift;
				axisMax[ a ] = axisMax[ a ] - shift;
			}
		}
	} // end of panTo

	void undoZoom() {
		if ( zoomStack.size() > 0 ) {
			// restore the last remembered axes ranges
			PointTriple ranges = (PointTriple)zoomStack.elementAt( zoomStack.size() - 1 );
			int a;
			for ( a = 0; a < 3; a++ ) {
				axisMin[ a ] = ranges.mins[ a ];
				axisMax[ a ] = ranges.maxs[ a ];
				axisAuto[ a ] = ranges.autos[ a ];
			}
			zoomStack.removeElementAt( zoomStack.size() - 1 );
			// if we are not zooming anymore, readjust to ensure all vars are in sight
			if ( zoomStack.size() == 0 ) computeAllRanges();
		}
	} // end of undoZoom

	/**
	 * Drags smaller than MIN_DRAG_PIXELS on either axis are ignored, which keeps zooms from
	 * getting too strong. The rectangle is converted back to axis values with unscaleValue, so it
	 * works on log axes too.
	 */
	void zoomTo( int x,int y ) {
		// if mouse has very little dragging, forget it. We do not want too heavy zooms
		if ( Math.abs( dragStart.x - x ) < MIN_DRAG_PIXELS ||
				Math.abs( dragStart.y - y ) < MIN_DRAG_PIXELS ) return;
		// stack remembers previous scale. Min & max get picked up by drawing method
		PointTriple ranges = new PointTriple( axisMin,axisMax,axisAuto );
		zoomStack.add( ranges );
		for ( int a = 0; a < 3; a++ ) {
			axisAuto[ a ] = 0; // switch off, as zoom prevents it
			// convert the selected screen rectangle back to axis values
			if ( a == INDEX_X_AXIS ) { // X-axis
				int x1,x2;
				if ( x < dragStart.x ) { x1 = x; x2 = dragStart.x; }
				else { x1 = dragStart.x; x2 = x; }
				double dMin = unscaleValue( x1 - plotLeft,0,plotWidth,
					xMin(),xMax(),logScale[ INDEX_X_AXIS ] );
				double dMax = unscaleValue( x2 - plotLeft,0,plotWidth,
					xMin(),xMax(),logScale[ INDEX_X_AXIS ] );
				axisMin[ a ] = dMin;
				axisMax[ a ] = dMax;
			} else {// y axis
				int y1,y2;
				if ( y < dragStart.y ) { y1 = y; y2 = dragStart.y; }
				else { y1 = dragStart.y; y2 = y; }
				if ( a == INDEX_Y1_AXIS ) { // y1
					// Screen y is flipped into an offset from the bottom of the plot. The lower
					// screen edge y2 gives the minimum.
					double dMin = unscaleValue( plotHeight - ( y2 - plotTop ),0,plotHeight,
						y1Min(),y1Max(),logScale[ INDEX_Y1_AXIS ] );
					double dMax = unscaleValue( plotHeight - ( y1 - plotTop ),0,plotHeight,
						y1Min(),y1Max(),logScale[ INDEX_Y1_AXIS ] );
					axisMin[ a ] = dMin;
					axisMax[ a ] = dMax;
				} else {
					double dMin = unscaleValue( plotHeight - ( y2 - plotTop ),0,plotHeight,
						y2Min(),y2Max(),logScale[ INDEX_Y2_AXIS ] );
					double dMax = unscaleValue( plotHeight - ( y1 - plotTop ),0,plotHeight,
						y2Min(),y2Max(),logScale[ INDEX_Y2_AXIS ] );
					axisMin[ a ] = dMin;
					axisMax[ a ] = dMax;
				}
			}
		}
	}

	/**
	 * param values begin at index 3. Operations that have no result return "No", and errors may
	 * come back as strings starting with "err:".
	 */
	String handleCommand( int op,String[] param ) {
		int varIndex,axis,which,size;
		String str;
		DataSeries var;

		switch ( op ) {
			case OP_SAVE_IMAGE:
				saveImage();
				break;
			case OP_PRINT:
				printGraph();
				break;
			case OP_SET_FORMAT:
				// An empty param[4] gives all three axes the format in param[3]; otherwise
				// param[4] is the index of one axis.
				if ( param[ 4 ].equals( "" ) ) {
					numberFormat = param[ 3 ];
					for ( int a = 0; a < 3; a++ ) {
						axisFormats[ a ] = param[ 3 ];
						formatters[ a ] = new PrintfFormat( axisFormats[ a ] );
						formatters[ a ].exponentDigits = precision;
					}
				} else {
					int f = Integer.parseInt( param[ 4 ] );
					axisFormats[ f ] = param[ 3 ];
					formatters[ f ] = new PrintfFormat( axisFormats[ f ] );
					formatters[ f ].exponentDigits = precision;
				}
				repaintRegion( null );
				break;
			case OP_LOAD_FILE: {
				String[] tokenList = new String[ 1 ];
				loadFile( tokenList,param[ 3 ],param[ 4 ],param[ 6 ] );
				computeAllRanges(); // set new ranges to fit axes
				repaintRegion( null );
				return tokenList[ 0 ];
			}
			case OP_SET_VISIBLE: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int visible = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).visible = (byte)visible;
				computeAllRanges(); // compute new limits to fit rest of axes
				repaintRegion( null );
				break;
			}
			case OP_SET_AXIS_VAR:
				// change the axis variable
				varIndex = Integer.parseInt( param[ 3 ] );
				axis = Integer.parseInt( param[ 4 ] );
				axisVar[ axis ] = varIndex;
				if ( varIndex == -1 ) axisLabels[ axis ] = AXIS_NAMES[ axis ];
				else axisLabels[ axis ] = getVar( varIndex ).name;
				// recompute axis range
				computeAllRanges();
				repaintRegion( null );
				break;
			case OP_SET_AXIS_LOG: {
				axis = Integer.parseInt( param[ 3 ] );
				int logscale = Integer.parseInt( param[ 4 ] );
				logScale[ axis ] = logscale;
				computeAllRanges();
				repaintRegion( null );
				break;
			}
			case OP_CHOOSE_VAR_COLOR: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int colorIndex = -1;
				if ( !param[ 4 ].equals("") ) colorIndex = Integer.parseInt( param[ 4 ] );
				str = chooseVarColor( varIndex,colorIndex );
				if ( isVarVisible( varIndex ) ) repaintRegion( null );
				return str;
			}
			// Fields are separated by tabs. OP_SET_STATE reads them in the same order from
			// param[3] onward, so the two lists must change together.
			case OP_GET_STATE:
				return ""+bgColor+"\t"+gridColor+"\t"+
					axisMin[ 0 ]+"\t"+axisMax[ 0 ]+"\t"+
					axisMin[ 1 ]+"\t"+axisMax[ 1 ]+"\t"+
					axisMin[ 2 ]+"\t"+axisMax[ 2 ]+"\t"+
					axisAuto[ 0 ]+"\t"+axisAuto[ 1 ]+"\t"+axisAuto[ 2 ]+"\t"+
					logScale[ 0 ]+"\t"+logScale[ 1 ]+"\t"+logScale[ 2 ]+"\t"+
					title+"\t"+numberFormat+"\t"+precision+"\t"+
					showGrid+"\t"+showLegend+"\t"+nextColor+"\t"+
					axisVar[ 0 ]+"\t"+axisVar[ 1 ]+"\t"+axisVar[ 2 ]+"\t"+
					vars.size()+"\t"+
					textColors[ 0 ]+"\t"+fontSizes[ 0 ]+"\t"+
					textColors[ 1 ]+"\t"+fontSizes[ 1 ]+"\t"+
					textColors[ 2 ]+"\t"+fontSizes[ 2 ]+"\t"+
					textColors[ 3 ]+"\t"+fontSizes[ 3 ]+"\t"+
					textColors[ 4 ]+"\t"+fontSizes[ 4 ]+"\t"+
					textColors[ 5 ]+"\t"+fontSizes[ 5 ]+"\t"+
					textColors[ 6 ]+"\t"+fontSizes[ 6 ]+"\t"+
					textColors[ 7 ]+"\t"+fontSizes[ 7 ]+"\t"+
					dataMode+"\t"+
					axisFormats[ 0 ]+"\t"+axisFormats[ 1 ]+"\t"+axisFormats[ 2 ]+"\t"+
					sortSpec+"\t"+axisLabels[ 0 ]+"\t"+axisLabels[ 1 ]+"\t"+axisLabels[ 2 ]+"\t"+
					fitRange+"\t";
			case OP_SET_VAR_NAME:
				// change the name of a variable
				varIndex = Integer.parseInt( param[ 3 ] );
				getVar( varIndex ).name = param[ 4 ];
				if ( isVarVisible( varIndex ) ) { // don't redraw graph unnecessarily
					repaintRegion( null );
				}
				break;
			case OP_SET_VAR: {
				varIndex = Integer.parseInt( param[ 3 ] );
				var = getVar( varIndex );
				if ( var == null ) {
					// Creates a placeholder when the index is empty, growing vars with null slots,
					// which getVar and the loops treat as absent.
					var = new DataSeries( this,"somename" );
					if ( varIndex >= vars.size() )
						vars.setSize( varIndex + 1 );
					vars.setElementAt( var,varIndex );
				}
				var.name = param[ 4 ];
				var.visible = (byte)Integer.parseInt( param[ 5 ] );
				var.yAxis = Integer.parseInt( param[ 6 ] );
				var.lineStyle = (byte)Integer.parseInt( param[ 7 ] );
				var.lineWidth = (byte)Integer.parseInt( param[ 8 ] );
				var.shapeType = (byte)Integer.parseInt( param[ 9 ] );
				var.filled = (byte)Integer.parseInt( param[ 10 ] );
				var.outlineWidth = (byte)Integer.parseInt( param[ 11 ] );
				var.baseColor = Integer.parseInt( param[ 12 ] );
				var.markerSize = (byte)Integer.parseInt( param[ 13 ] );
				int nsets = Integer.parseInt( param[ 14 ] );
				// parse set colors
				for ( int par = 0; par < nsets; par++ ) {
					// The set colors follow from param[15], one for each of the nsets sets.
					int color = Integer.parseInt( param[ 15 + par ] );
					if ( par >= var.symbolColors.size() ) var.symbolColors.setSize( par + 1 );
					var.symbolColors.setElementAt( new IntHolder( color ),par );
				}
				break;
			}
			case OP_GET_VAR:
				varIndex = Integer.parseInt( param[ 3 ] );
				var = getVar( varIndex );
				if ( var != null ) {
					str = var.name+"\t"+var.visible+"\t"+
						var.yAxis+"\t"+var.lineStyle+"\t"+var.lineWidth+"\t"+
						var.shapeType+"\t"+var.filled+"\t"+var.outlineWidth+"\t"+
						var.baseColor+"\t"+var.markerSize+"\t";
					str += varSets.size();
					for ( int par = 0; par < varSets.size(); par++ ) {
						int setColor;
						setColor = var.baseColor;
						IntHolder colh = null;
						if ( par < var.symbolColors.size() )
							colh = (IntHolder)var.symbolColors.elementAt( par ); // can be null
						if ( colh != null ) setColor = colh.value;
						str += "\t"+setColor;
					}
					str += "\t";
				} else {
					str = "err: no such var:"+param[ 3 ];
					System.out.println( "Invalid varindexr=" + varIndex );
				}
				return str;
			case OP_SET_Y_AXIS:
				varIndex = Integer.parseInt( param[ 3 ] );
				which = Integer.parseInt( param[ 4 ] );
				// which 0 selects the Y1 axis (index 1) and which 1 selects Y2 (index 2).
				getVar( varIndex ).yAxis = which + 1;
				if ( isVarVisible( varIndex ) ) {
					computeAllRanges();
					repaintRegion( null );
				}
				break;
			case OP_SET_LINE_STYLE:
				varIndex = Integer.parseInt( param[ 3 ] );
				which = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).lineStyle = (byte)which;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			case OP_SET_LINE_WIDTH:
				varIndex = Integer.parseInt( param[ 3 ] );
				size = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).lineWidth = (byte)size;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			case OP_SET_SHAPE_TYPE:
				varIndex = Integer.parseInt( param[ 3 ] );
				size = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).shapeType = (byte)size;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			case OP_SET_FILLED: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int bool = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).filled = (byte)bool;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			}
			case OP_SET_MARKER_SIZE: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int markerSize = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).markerSize = (byte)markerSize;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			}
			case OP_SET_OUTLINE_WIDTH: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int outlineWidth = Integer.parseInt( param[ 4 ] );
				getVar( varIndex ).outlineWidth = (byte)outlineWidth;
				if ( isVarVisible( varIndex ) ) {
					repaintRegion( null );
				}
				break;
			}
			case OP_SET_AXIS_AUTO:
				axis = Integer.parseInt( param[ 3 ] );
				axisAuto[ axis ] = Integer.parseInt( param[ 4 ] );
				computeAllRanges();
				repaintRegion( null );
				break;
			case OP_GET_AXIS_RANGE:
				// if a new range is given, parse & set the values
				axis = Integer.parseInt( param[ 3 ] );
				str = "";
				// "GET" only reads the range. Any other value is parsed as "min,max", and the axis
				// stops being automatic. The reply is "min\tmax\tauto", or the error string.
				if ( !param[ 4 ].equals( "GET" ) ) {
					str = setRangeFromString( axis,param[ 4 ] );
					computeAllRanges();
					// redraw the graph with new values
					repaintRegion( null );
				}
				if ( !str.startsWith( "err:" ) ) {
					str = formatters[ axis ].formatDouble( axisMin[ axis ] )+"\t"+
						formatters[ axis ].formatDouble( axisMax[ axis ] )+"\t"+
						axisAuto[ axis ];
				}
				return str;
			case OP_SET_SHOW_GRID:
				showGrid = (byte)Integer.parseInt( param[ 3 ] );
				repaintRegion( null );
				break;
			case OP_SET_SHOW_LEGEND:
				showLegend = (byte)Integer.parseInt( param[ 3 ] );
				repaintRegion( null );
				break;
			case OP_SET_TITLE:
				title = param[ 3 ];
				repaintRegion( null );
				break;
			case OP_UNDO_ZOOM:
				undoZoom();
				repaintRegion( null );
				break;
			case OP_LOAD_REMOTE:
				str = loadRemote( param[ 3 ],param[ 4 ],param[ 5 ],param[ 6 ] );
				computeAllRanges(); // set new ranges to fit axes
				repaintRegion( null );
				return str;
			case OP_SET_STATE: {
				bgColor = Integer.parseInt( param[ 3 ] );
				gridColor = Integer.parseInt( param[ 4 ] );
				axisMin[ 0 ] = Double.parseDouble( param[ 5 ] );
				axisMax[ 0 ] = Double.parseDouble( param[ 6 ] );
				axisMin[ 1 ] = Double.parseDouble( param[ 7 ] );
				axisMax[ 1 ] = Double.parseDouble( param[ 8 ] );
				axisMin[ 2 ] = Double.parseDouble( param[ 9 ] );
				axisMax[ 2 ] = Double.parseDouble( param[ 10 ] );
				axisAuto[ 0 ] = Integer.parseInt( param[ 11 ] );
				axisAuto[ 1 ] = Integer.parseInt( param[ 12 ] );
				axisAuto[ 2 ] = Integer.parseInt( param[ 13 ] );
				logScale[ 0 ] = Integer.parseInt( param[ 14 ] );
				logScale[ 1 ] = Integer.parseInt( param[ 15 ] );
				logScale[ 2 ] = Integer.parseInt( param[ 16 ] );
				title = param[ 17 ];
				numberFormat = param[ 18 ];
				precision = Integer.parseInt( param[ 19 ] );
				showGrid = (byte)Integer.parseInt( param[ 20 ] );
				showLegend = (byte)Integer.parseInt( param[ 21 ] );
				nextColor = Integer.parseInt( param[ 22 ] );
				axisVar[ 0 ] = Integer.parseInt( param[ 23 ] );
				axisVar[ 1 ] = Integer.parseInt( param[ 24 ] );
				axisVar[ 2 ] = Integer.parseInt( param[ 25 ] );
				// param[26] holds the var count written by OP_GET_STATE and is not read back. The
				// eight color/size pairs take 27 to 42.
				int par = 27;
				for ( int a = 0; a < 8; a++ ) {
					textColors[ a ] = Integer.parseInt( param[ par++ ] );
					byte fontSize = fontSizes[ a ] = (byte)Integer.parseInt( param[ par++ ] );
					if ( fontSize == 0 ) fonts[ a ] = null;
					else fonts[ a ] = new Font( Font.DIALOG,Font.BOLD,(int)fontSize );
				}
				dataMode = (byte)Integer.parseInt( param[ 43 ] );
				for ( int a = 0; a < 3; a++ ) {
					axisFormats[ a ] = param[ 44 + a ];
					formatters[ a ] = new PrintfFormat( axisFormats[ a ] );
					formatters[ a ].exponentDigits = precision;
				}
				sortSpec = param[ 47 ];
				for ( int a = 0; a < 3; a++ ) {
					axisLabels[ a ] = param[ 48 + a ];
				}
				fitRange = param[ 51 ];
				computeAllRanges(); // as saved: the fit setting would set Y1 and Y2 back to auto
				repaintRegion( null );
				break;
			}
			case OP_SET_VAR_TAG: {
				int index = Integer.parseInt( param[ 3 ] );
				if ( index < varSets.size() ) {
					ByteTag bt = (ByteTag)varSets.elementAt( index );
					if ( bt != null ) {
						bt.tag = (byte)Integer.parseInt( param[ 4 ] );
						computeAllRanges();
						repaintRegion( null );
					}
				}
				break;
			}
			case OP_SET_SORT_SPEC:
				sortSpec = param[ 3 ];
				if ( !sortSpec.equals( "None" ) ) { // not going to default
					sortAllVars();
					repaintRegion( null );
				}
				break;
			case OP_SET_FIT_RANGE:
				fitRange = param[ 3 ];
				refreshAxes();
				repaintRegion( null );
				break;
			case OP_SET_AXIS_LABEL:
				axis = Integer.parseInt( param[ 3 ] );
				axisLabels[ axis ] = param[ 4 ];
				repaintRegion( null );
				break;
			case OP_GET_SET_RANGE: {
				varIndex = Integer.parseInt( param[ 3 ] );
				int set = 0;
				if ( !param[ 4 ].equals( "" ) ) set = Integer.parseInt( param[ 4 ] );
				var = getVar( varIndex );
				DoublePoint ds = null;
				if ( set >= 0 && set < var.groupRanges.size() )
					ds = (DoublePoint)var.groupRanges.elementAt( set );
				if ( ds == null ) str = "no data\tno data\t";
				else str = formatters[ INDEX_Y1_AXIS ].formatDouble( ds.min )+"\t"+
					formatters[ INDEX_Y1_AXIS ].formatDouble( ds.max )+"\t";
				return str;
			}
			case OP_SWAP_AXES:
				switch ( Integer.parseInt( param[ 3 ] ) ) {
					case 1: swapAxes( INDEX_X_AXIS,INDEX_Y1_AXIS ); break;
					case 2: swapAxes( INDEX_X_AXIS,INDEX_Y2_AXIS ); break;
					case 3: swapAxes( INDEX_Y1_AXIS,INDEX_Y2_AXIS ); break;
					default: break;
				}
				computeAllRanges();
				repaintRegion( null );
				break;
			case OP_SET_DATA_MODE:
				// Changing the mode clears all points and sets, because sets are numbered
				// differently in each mode.
				dataMode = (byte)Integer.parseInt( param[ 3 ] );
				resetVars();
				break;
			case OP_SET_SIZE:
				// Example: 5 gives a scale of 1.5.
				devwin.scale = ( 10 + Integer.parseInt( param[ 3 ] ) ) / 10.0;
				devwin.initFonts();
				new MessageThread( "The new size will become in effect\nafter you reopen the window",
					"Info!",hostWindow,false );
				break;
			case OP_SET_FONT: {
				int ind = Integer.parseInt( param[ 3 ] );
				byte fontSize = (byte)Integer.parseInt( param[ 4 ] );
				fontSizes[ ind ] = fontSize;
				if ( fontSize == 0 ) fonts[ ind ] = null;
				else {
					// just loading a new font of same family style & possibly new size
					fonts[ ind ] = new Font( Font.DIALOG,Font.BOLD,(int)fontSize );
				}
				repaintRegion( null );
				break;
			}
			case OP_RESET_VARS:
				resetVars();
				repaintRegion( null );
				break;
			case OP_CHOOSE_TEXT_COLOR:
				str = chooseTextColor( Integer.parseInt( param[ 3 ] ) );
				repaintRegion( null );
				return str;
			case OP_SET_X_SCALE_MODE:
				xScaleMode = (byte)Integer.parseInt( param[ 3 ] );
				break;
			default:
				System.out.println( "Invalid graphoper=" + op );
				break;
		}
		return "No";
	} // end of handleCommand

	/**
	 * Labels are swapped only when both axes have a variable and neither label is a default one,
	 * since the defaults contain "-axis". Fonts and text colors stay with their positions.
	 */
	void swapAxes( int axis1,int axis2 ) {
		int itmp = axisVar[ axis1 ];
		axisVar[ axis1 ] = axisVar[ axis2 ];
		axisVar[ axis2 ] = itmp;
		if ( axisVar[ axis1 ] != -1 && axisVar[ axis2 ] != -1 ) {
			if ( axisLabels[ axis1 ].indexOf( "-axis" ) == -1 &&
				axisLabels[ axis2 ].indexOf( "-axis" ) == -1 ) { // neither is a default label
				String sval = axisLabels[ axis1 ];
				axisLabels[ axis1 ] = axisLabels[ axis2 ];
				axisLabels[ axis2 ] = sval;
			}
		}
		itmp = logScale[ axis1 ];
		logScale[ axis1 ] = logScale[ axis2 ];
		logScale[ axis2 ] = itmp;
		itmp = axisAuto[ axis1 ];
		axisAuto[ axis1 ] = axisAuto[ axis2 ];
		axisAuto[ axis2 ] = itmp;
		double dtmp = axisMin[ axis1 ];
		axisMin[ axis1 ] = axisMin[ axis2 ];
		axisMin[ axis2 ] = dtmp;
		dtmp = axisMax[ axis1 ];
		axisMax[ axis1 ] = axisMax[ axis2 ];
		axisMax[ axis2 ] = dtmp;
		String stmp = axisFormats[ axis1 ];
		axisFormats[ axis1 ] = axisFormats[ axis2 ];
		axisFormats[ axis2 ] = stmp;
		PrintfFormat ptmp = formatters[ axis1 ];
		formatters[ axis1 ] = formatters[ axis2 ];
		formatters[ axis2 ] = ptmp;
	} // end of swapAxes

	void drawSwatch( Graphics graphics,int left,int top,int width,int height,boolean active,int textIndex ) {
		Graphics2D g = (Graphics2D) graphics;
		g.setRenderingHint( RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON );
		// clear button area
		graphics.setColor( new Color(bgColor));
		g.fill( new Rectangle2D.Double( left,top,width,height ) );
		// draw swatch
		g.setColor( new Color(textColors[textIndex]));
		// inactive swatches are shifted one pixel up left
		if ( active == false ) {
			// Inactive swatches are drawn one pixel up and left. The position is restored before
			// the bevel is drawn.
			left--;
			top--;
		}
		g.fillRect( left + 5,top + 5,width - 10,height - 10 );
		if ( active == false ) {
			left++;
			top++;
		}
		Rectangle rect = new Rectangle( left + 1,top + 1,width - 2,height - 2 );
		hostWindow.applet.drawBevel( graphics,rect,active );
	} // end of drawSwatch

	// initialize the variables
	void resetVars() {
		// Each var keeps one empty set 0 with a zero range, and the set list is cleared.
		if ( vars != null ) {
			DataSeries var;
			for ( int i = 0; i < vars.size(); i++ ) {
				var = getVar( i );
				if ( var == null ) continue;
				var.pointGroups = new Vector( 12,10 );
				// add empty group for default 0 dataset
				var.pointGroups.add( new Vector(100,50) ); // no initial points
				var.groupRanges = new Vector( 12,10 );
				var.groupRanges.add( new DoublePoint( 0.0,0.0 ) );
			}
		}
		varSets = new Vector( 12,10 );
	}

	void sortAllVars() { // sort data points of all sets by the sort variable
		if ( sortSpec.equals("None")) return;
		for ( int i = 0; i < varSets.size(); i++ ) sortVarPoints( i );
	}

	/**
	 * sortSpec is "Incr:" or "Decr:" followed by a var name. Any other prefix does nothing.
	 */
	void sortVarPoints( int set ) { // sort the data in the specified set as per sortSpec
		if ( sortSpec.equals("None")) return;
		boolean ascending = false;
		if ( sortSpec.startsWith( "Incr:" ) ) ascending = true;
		else if ( !sortSpec.startsWith( "Decr:" ) ) return;
		// find the variable that must be sorted wrt (name follows the 5 char prefix)
		DataSeries sortVar = findVar( sortSpec.substring( 5 ) );
		if ( sortVar == null || set >= sortVar.pointGroups.size() ) return;
		Vector dataGroup = (Vector)sortVar.pointGroups.elementAt( set ); // group we sort by
		if ( dataGroup == null || dataGroup.size() == 0 ) return;
		int lastIndex = dataGroup.size() - 1;
		// now swap locations in sort var & all other vars
		NumericValue data1,data2;
		double val;
		// Exchange sort, quadratic in the number of points. Only the value fields are swapped, and
		// the same indexes are swapped in every other var's group of this set, so rows stay
		// aligned. Equal values are never swapped.
		for ( int a = 0; a <= lastIndex - 1; a++ )
			for ( int b = a + 1; b <= lastIndex; b++ ) {
				if ( a >= dataGroup.size() || b >= dataGroup.size() ) continue;
				data1 = (NumericValue)dataGroup.elementAt( a );
				data2 = (NumericValue)dataGroup.elementAt( b );
				if ( data1 == null || data2 == null ) continue;
				val = data2.value - data1.value;
				if ( ( val < 0 && ascending ) || ( val > 0 && ascending==false ) ) {
					// swap data at this point index
					val = data1.value;
					data1.value = data2.value;
					data2.value = val;
					for ( int i = 0; i < vars.size(); i++ ) {
						DataSeries var = getVar( i );
						if ( var == sortVar ) continue; // already swapped for sort var
						if ( set >= var.pointGroups.size() ) continue;
						Vector group = (Vector)var.pointGroups.elementAt( set );
						if ( group == null || group.size() == 0 ) continue;
						if ( a >= group.size() || b >= group.size() ) continue;
						data1 = (NumericValue)group.elementAt( a );
						data2 = (NumericValue)group.elementAt( b );
						if ( data1 == null || data2 == null ) continue;
						val = data1.value;
						data1.value = data2.value;
						data2.value = val;
					}
				}
			}
	} // end of sortVarPoints

	/**
	 * Turns the checked ClassNotFoundException into an error, so the call can be used inside
	 * expressions.
	 */
	static Class classForName( String name ) {
		try {
			return Class.forName( name );
		} catch ( ClassNotFoundException e ) {
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}

} // end of class XyPlotter
