/*
 * AWT window that draws its content through drawContent, which paint calls and which
 * ActionButton.paint also calls when a button's ownerFrame is this frame; the body here is empty.
 * Coordinates passed to insetLeft and insetTop are shifted by the insets, which come from the
 * platform or from customInsets depending on the parent GraphWindow's legendSlot. A window-destroy
 * event is routed to closeWindow.
 */
import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;

class DialogFrame extends Frame {
    public int sampleIndex;
    public int contentHeight = 0;
    public int contentWidth = 245;
    public GraphWindow parentForm;
    public int seriesCount, boxHeight;
    public int boxWidth;
    Font font = null;
    public Insets customInsets = null;
    boolean closed = false;

    public DialogFrame(String title, GraphWindow parent) {
        super(title);
        parentForm = parent;
        font = new Font("Helvetica", Font.BOLD, 11);
        this.setLayout(new ViewLayout());
    }

    public void paint(Graphics g) {
        this.drawContent(g);
    }

    public void drawContent(Graphics g) {
    }

    public void showSample(int index) {
    }

    void init() {
    }

    public Insets insets() {
        // While the parent's legendSlot is 0 the platform insets apply; otherwise customInsets is
        // returned and may be null.
        if (parentForm.legendSlot == 0) {
            return super.insets();
        } else {
            return customInsets;
        }
    }

    public int insetLeft(int x) {
        return this.insets().left + x;
    }

    public int insetTop(int y) {
        return this.insets().top + y;
    }

    /**
     * Hides and disposes the window; subclasses also reset the parent's button for it.
     */
    public void closeWindow() {
        this.hide();
        this.dispose();
    }

    /**
     * Closing the window goes through closeWindow.
     */
    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.WINDOW_DESTROY:
                this.closeWindow();
                return true;
            default:
                return super.handleEvent(event);
        }
    }

    public void drawBevel(Graphics g, Rectangle rc) {
        // Grows the rectangle by one pixel on every side, then draws dark top and left edges and
        // white right and bottom edges, all shifted by the insets; for example rc (10, 10, 50, 20)
        // becomes (9, 9, 52, 22), giving a dark left line at x 9 and a white right line at x 61.
        int d = 1;
        Rectangle rcBevel = new Rectangle(rc.x, rc.y, rc.width, rc.height);
        rcBevel.reshape(rc.x - d, rc.y - d, rc.width + 2 * d, rc.height + 2 * d);
        g.setColor(Color.darkGray);
        g.drawLine(insetLeft(rcBevel.x), insetTop(rcBevel.y + rcBevel.height - 1),
                insetLeft(rcBevel.x), insetTop(rcBevel.y));
        g.drawLine(insetLeft(rcBevel.x), insetTop(rcBevel.y),
                insetLeft(rcBevel.x + rcBevel.width), insetTop(rcBevel.y));
        g.setColor(Color.white);
        g.drawLine(insetLeft(rcBevel.x + rcBevel.width), insetTop(rcBevel.y),
                insetLeft(rcBevel.x + rcBevel.width), insetTop(rcBevel.y + rcBevel.height));
        g.drawLine(insetLeft(rcBevel.x + rcBevel.width), insetTop(rcBevel.y + rcBevel.height),
                insetLeft(rcBevel.x - 1), insetTop(rcBevel.y + rcBevel.height));
    }
}
