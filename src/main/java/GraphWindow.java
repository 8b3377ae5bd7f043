/*
 * Top-level chart frame that sizes itself from the screen and a fixed height-to-width ratio,
 * converts between client and frame coordinates through its insets, passes mouse presses and
 * releases to hook methods, and tells the controller when it closes. GraphLayout reads graphWidth,
 * graphHeight and the minimum and maximum sizes computed here, and calls onLayoutChanged after
 * resizing. showWithMessage lays the window out at half the screen width while ready is false and
 * only then sets ready, so later layouts size from the frame itself. closeGraph tells the gauge,
 * line and bar windows apart to free their slot in the group manager.
 */
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

class GraphWindow extends Frame implements ComponentListener,
        MouseListener, WindowListener {

    public CommandWindow controller;
    public GroupManager charData;
    public int fixedWidth;
    public int fixedHeight;
    public FormDialog optionsDialog = null;
    public DialogFrame legendWindow = null;
    public int itemNumber;
    public int graphWidth;
    public int graphHeight;
    public boolean ready;
    public double marginRatio;
    public double aspectRatio;
    public int minWidth;
    public int minHeightPx;
    public int minWidthBase;
    public int minHeight;
    public int maxWidthBase;
    public int maxHeightBase;
    public int maxWidth;
    public int maxHeight;
    public int rightEdge;
    public int topEdge;
    public int clientWidth;
    public int clientHeight;
    public int sizeUnit;
    public int hostSlot;
    public String modeName;
    public int legendSlot;
    public int sampleCount;

    double dataMin;
    double dataMax;
    boolean dataRangeSet;

    public Component chartComponent = null;
    public Component legendComponent = null;
    public Insets customInsets = null;

    /**
     * Static, so the wait splash appears for the first graph window shown and not again while the
     * class stays loaded.
     */
    static boolean waitShown = false;

    public static final int BUTTON_SIZE = 48;
    public static final int ROW_HEIGHT = 40;
    public static final int COLUMN_WIDTH = 40;
    public static final int ICON_SIZE = 24;
    public static final int LABEL_WIDTH = 60;
    public static final int BUTTON_HEIGHT = 48;
    public static final int BORDER_WIDTH = 5;
    public static final int PADDING = 6;
    public static final int FONT_SIZE = 11;
    public static final String INPUT_DIALOG_TITLE = "DialogInput";
    public static final int MAX_POINTS = 300;
    public static final int TICK_COUNT = 20;
    public static final int SPACING = 5;
    public static final int MARGIN = 5;
    public static final int DIVISIONS = 3;

    public static final double HALF_PI = 1.57079632675;
    public static final double QUARTER_PI = 0.785398163375;
    public static final double PI_APPROX = 3.1415926535;
    public static final double QUARTER_PI_ALT = 0.785398163375;
    public static final double QUARTER_PI_ALT2 = 0.785398163375;
    public static final double EIGHTH_PI = 0.3926990816875;
    public static final double GRAPH_RATIO_A = 0.48;
    public static final double GRAPH_RATIO_B = 0.8;
    public static final double SCALE_LIMIT = 0.95;
    public static final double SCALE_FACTOR = 0.82;
    public static final double STEP_SMALL = 0.02;
    public static final double STEP_MEDIUM = 0.1;
    public static final double STEP_LARGE = 0.1;
    public static final double DELTA = 0.025;
    public static final double FACTOR_HIGH = 0.875;
    public static final double EPSILON = 0.015;
    public String titleText;
    public String labelText;
    public String captionText;
    public String unitText;

    double yMax;
    double yMin;
    double threshold;
    int percentMode;
    int absoluteMode;
    int rateMode;
    int autoRangeX;
    int autoRangeY;
    int showThreshold;
    int drawMode;
    int pendingCount;
    double realYMin;
    double realYMax;
    double rateYMin;
    double rateYMax;
    int pollInterval;

    public GraphWindow(CommandWindow s, GroupManager mw, String t) {
        super("TGraph");

        controller = s;
        charData = mw;
        setLayout(new GraphLayout());

        Dimension dim = getToolkit().getScreenSize();
        int  w = dim.width;
        int  h = dim.height;

        marginRatio = 0.020000000000000018;
        // Height-to-width ratio of the graph area: 0.48*(1+sin(pi/4)) + 2*0.02 is about 0.8594,
        // over 2*(0.48+0.02) = 1.0, so about 0.859.
        aspectRatio = (GRAPH_RATIO_A*(1.0 + Math.sin(QUARTER_PI))
            + 2.0*marginRatio)
                      /(2.0*(GRAPH_RATIO_A + marginRatio));

        // Minimum size starts from a third of the screen width: a 1920-wide screen gives
        // minWidthBase 640 and, with zero insets, minHeight about 550. GraphLayout compares
        // graphWidth with minWidthBase and graphHeight with minHeight.
        minWidthBase = w/DIVISIONS;
        minWidth = toLocalX(minWidthBase);
        minHeightPx = (int) (minWidth*aspectRatio);
        minHeight = fromTopInset(minHeightPx);
        // Maximum height is the full screen height, and the maximum width follows from the ratio,
        // so 1080 with zero insets gives about 1256.
        maxHeight = h;
        maxHeightBase = toLocalY(maxHeight);
        maxWidthBase = (int) (maxHeightBase/aspectRatio);
        maxWidth = fromLeftInset(maxWidthBase);

        // Screen x at which a window of maxWidth would end flush with the right screen edge.
        rightEdge = w - maxWidth;
        topEdge = 0;
        addComponentListener(this);
        addMouseListener(this);
        addWindowListener(this);

    }

// implementation of the componentListener interface

    public void componentHidden(ComponentEvent evt) { }
    public void componentMoved(ComponentEvent evt) { }
    /**
     * Only a resize leads to a repaint; moves, hides and shows do nothing.
     */
    public void componentResized(ComponentEvent evt) { repaint(); }
    public void componentShown(ComponentEvent evt) { }

  public void layoutWindow() {
        Dimension dim = getToolkit().getScreenSize();
        int w = dim.width;

        // Starts at half the screen width and the matching height, e.g. 960 by 825 on a 1920-wide
        // screen, placed at the top right. With ready false, GraphLayout uses fixedWidth and
        // fixedHeight plus the insets instead of sizing from the frame.
        fixedWidth = graphWidth = w/2;
        fixedHeight = graphHeight = (int) (graphWidth*aspectRatio);
        ready = false;
        move(w - fixedWidth, 0);
        layout();
    }

    public void showWithMessage(String message) {
        SplashWindow splash = null;
        // The wait splash is shown only while the static flag is unset, and is closed once this
        // window is visible.
        if (!waitShown) {
            splash = new SplashWindow("Wait, initializing graphs...");
            waitShown = true;
        }
        layoutWindow();
        setVisible(true);
        if (splash != null) {
            splash.setVisible(false);
            splash.dispose();
        }
        toFront();
        // Set last, so each later layout sizes the graph from the frame's current size, keeping
        // the ratio and the min and max limits.
        ready = true;
    }

    public Insets insets() {
        // Any nonzero hostSlot returns customInsets, which must then be set; GraphLayout stops
        // laying out when the insets are null.
        if (hostSlot==0) return super.insets();
        else return customInsets;
    }

    /**
     * toScreenX and fromLeftInset both shift a client x right by the left inset, and toLocalX
     * undoes it: with a left inset of 4, 10 becomes 14. Each call rereads insets(), so hostSlot
     * decides which insets apply.
     */
    public int toScreenX(int x) {
        return insets().left + x;
    }

    public int toScreenY(int y) {
        return insets().top + y;
    }

    public int fromLeftInset(int x) {
        return x + insets().left;
    }

    public int fromTopInset(int y) {
        return y + insets().top;
    }

    public int toLocalX(int x) {
        return x - insets().left;
    }

    public int toLocalY(int y) {
        return y - insets().top;
    }

    public void onLayoutChanged() {
    }

    public void onPressAt(IntPair loc) {
    }

    public void onReleaseAt(IntPair loc) {
    }

    public void paintContent(Graphics g) {
    }

    public void onMousePress(MouseEvent evt) {
    }

    public void onMouseRelease(MouseEvent evt) {
    }

    // implementation of the MouseListener interface

    public void mousePressed(MouseEvent evt) {
        // Presses and releases go to onPressAt and onReleaseAt with component coordinates; those
        // hooks are empty here.
        onPressAt(new IntPair(evt.getX(), evt.getY()));
    }

    public void mouseReleased(MouseEvent evt) {
        onReleaseAt(new IntPair(evt.getX(), evt.getY()));
    }

    /**
     * Mouse move over a chart drawn inside a server control. Charts react to presses only, so
     * like mouseMove for a chart in its own window this just keeps the default cursor.
     */
    public void trackMouse(MouseEvent evt) {
        evt.getComponent().setCursor(Cursor.getDefaultCursor());
    }

    public void mouseEntered(MouseEvent evt) { }
    public void mouseExited(MouseEvent evt) { }
    public void mouseClicked(MouseEvent evt) { }

    public void syncFocus(FocusEvent evt) {
        // Except in mode "TSP", focus makes this window's itemNumber the group manager's current
        // lines index; modeName must be set before focus arrives, or equals throws.
        if (!modeName.equals("TSP")) charData.currentLines = itemNumber;
    }

    public void onFocusChanged(FocusEvent evt) {
    }

    // implementation of the WindowListener interface

    public void windowClosing(WindowEvent evt) { closeGraph(); }
    public void windowActivated(WindowEvent evt) { }
    public void windowClosed(WindowEvent evt) { }
    public void windowDeactivated(WindowEvent evt) { }
    public void windowDeiconified(WindowEvent evt) { }
    public void windowIconified(WindowEvent evt) { }
    public void windowOpened(WindowEvent evt) { }

    public boolean mouseMove(Event expr, int x, int y) {
        // Resets the cursor to the default and returns true to mark the old-style event as
        // handled.
        setCursor(Frame.DEFAULT_CURSOR);
        return true;
    }

    public boolean mouseDown(Event expr, int x, int y) {
        onPressAt(new IntPair(x, y));
        return true;
    }

    public boolean mouseUp(Event expr, int x, int y) {
        onReleaseAt(new IntPair(x, y));
        return true;
    }

    public boolean gotFocus(Event expr, Object arg) {
        // Same focus rule as syncFocus for the old-style event, after which the frame handles it
        // as usual.
        if (!modeName.equals("TSP")) charData.currentLines = itemNumber;
        return super.gotFocus(expr, arg);
    }


    public void paintFrame(Graphics g, Rectangle r) {
        Rectangle sr = new Rectangle(r.x, r.y, r.width, r.height);

        // Grows r by one pixel on each side so the border sits just outside it, darkGray on the
        // left and top and white on the right and bottom, for a recessed look.
        sr.reshape(r.x - 1, r.y - 1, r.width + 2, r.height + 2);

        g.setColor(Color.darkGray);
        g.drawLine(toScreenX(sr.x), toScreenY(sr.y + sr.height - 1),
                   toScreenX(sr.x), toScreenY(sr.y));
        g.drawLine(toScreenX(sr.x), toScreenY(sr.y),
                   toScreenX(sr.x + sr.width),
                   toScreenY(sr.y));

        g.setColor(Color.white);
        g.drawLine(toScreenX(sr.x + sr.width), toScreenY(sr.y),
                   toScreenX(sr.x + sr.width),
                   toScreenY(sr.y + sr.height));
        g.drawLine(toScreenX(sr.x + sr.width),
                   toScreenY(sr.y + sr.height),
                   toScreenX(sr.x - 1),
                   toScreenY(sr.y + sr.height));
    }

    public void paintAlignedText(Graphics g, Rectangle r,
                                 String l, int align) {
        // The font's point size serves as the text height, and the baseline goes at y + f.
        double w = g.getFontMetrics().stringWidth(l);
        double f = g.getFontMetrics().getFont().getSize();

        double x = 0.0;
        double y = 0.0;
        double dx = r.width - w;
        double dy = r.height - f;

        // -1 puts the text at the top left of r, 1 at the top right and 0 centres it both ways,
        // e.g. 40-pixel text in a 100-wide box starts 30 in; any other value draws at client 0,0.
        switch (align) {
        case -1:
            x = r.x;
            y = r.y;
            break;

        case 1:
            x = r.x + dx;
            y = r.y;
            break;

        case 0:
            x = r.x + dx/2;
            y = r.y + dy/2;
        }
        g.drawString(l, toScreenX((int) x), toScreenY((int) (y + f)));
    }

    public void closeGraph() {

        // Owned dialogs are closed first and the fields cleared, so a later close does not touch
        // them again.
        if (optionsDialog != null) {
            optionsDialog.close();
            optionsDialog = null;
        }

        if (legendWindow != null) {
            legendWindow.setVisible(false);
            legendWindow.dispose();
            legendWindow = null;
        }

        // Unlinks the controls the chart and its legend were drawn in, and clears them.
        for (Component c : new Component[] { chartComponent, legendComponent }) {
            // instanceof is false for null, so an unset control is skipped without a repaint.
            if (c instanceof InteractiveLabel) ((InteractiveLabel) c).overlay = null;
            else if (c instanceof ActionButton) ((ActionButton) c).ownerFrame = null;
            else continue;
            c.repaint();
        }

        // Only SpeedGauge, LineChartFrame and BarChartWindow free a slot in the group manager; any
        // other window sends 0 as the IDN.
        int  msgid = 0;

        if (this instanceof SpeedGauge) {
            msgid = 32766;
            charData.spdmWindows[itemNumber] = null;
        }
        else
            if (this instanceof LineChartFrame) {
                msgid = 32767;
                charData.linesWindows[itemNumber] = null;
            }
            else
                if (this instanceof BarChartWindow) {
                    msgid = 32765;
                    charData.barsWindows[itemNumber] = null;
                }
        // Tells the controller the window closed before hiding and disposing it, e.g.
        // "CLICK:IDN=32767:LND=2" for line chart 2.
        controller.sendCommand(String.valueOf(
(new StringBuffer("CLICK:IDN=")).append(msgid).append(":LND=").append(itemNumber)), 0, false);
        hide();
        dispose();
    }

    public double truncate3(double x) {
        // Multiplying by 1000 and casting to long drops digits toward zero: 2.71828 gives 2.718
        // and -1.2345 gives -1.234.
        long bigx = (long)(x * 1000);
        return (double)bigx / 1000;

    }

}
