import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

class FormCell {

    public int  x;
    public int  y;
    public int  baseWidth;
    public int  baseHeight;
    public int  id;
    public int  kind;
    public String text;
    public char mnemonic;
    public int  borderStyle;
    public int  flags;

    boolean  enabled;
    String rawText;
    int index;

    byte alignment;

    double scaleWidth;
    double scaleHeight;
    double zoomX;
    double zoomY;
    int offsetX;
    int offsetY;

    Component component;

    CommandWindow parentPanel;

    Vector children;

    TextStyle textStyle; // may be null

    CommandWindow labelPanel;
    int minWidth;
    int minHeight;

    public FormCell(int k, int cs, int x, int y, int minw,
	int minh, String s, 
		    int rs, int f, boolean e) {

	mnemonic = '\u0000';
	textStyle = null;
	labelPanel = null;
	kind = k;
	id = cs;
	text = s;
	borderStyle = rs;
	this.x = x;
	this.y = y;
	minWidth = minw;
	baseWidth = minw;
	minHeight = minh;
	baseHeight = minh;
	flags = f;
	enabled = false;
	enabled = e;

	// strip the '&' mnemonic marker and remember the marked character
	if (text != null && !text.equals("")) {
	    int j1 = text.indexOf('&', 0);
	    if (j1 != -1) {
		if (j1 == 0) text = text.substring(1);
		else text =
	      text.substring(0, j1).concat(text.substring(j1 + 1));

		mnemonic = text.charAt(j1);
	    }
	}

	rawText = s;
	if (kind == 7) {
	    index = -1;
	    children = new Vector(50, 5);
	} else {
	    index = 0;
	    children = null;
	}
	alignment = -1;
	zoomX = zoomY = 1.0;
	scaleWidth = scaleHeight = 1.0;
	offsetX = offsetY = 0;

	component = null;
	parentPanel = null;
    }



  public static void drawRaisedBorder(Graphics g, Rectangle bounds,
				      Color dark, Color bright) {
    g.setColor(dark);
    g.fillRect(0, 0, bounds.width, 1);
    g.fillRect(0, 0, 1, bounds.height);
    g.setColor(bright);
    g.drawLine(1, bounds.height - 1,
	       bounds.width - 1, bounds.height - 1);
    g.drawLine(bounds.width - 1, 1,
	       bounds.width - 1, bounds.height - 1);
  }
   
  public static void drawSunkenBorder(Graphics g, Rectangle bounds,
				      Color bright, Color dark) {
    g.setColor(dark);
    g.fillRect(0, 0, bounds.width, 1);
    g.fillRect(0, 0, 1, bounds.height);
    g.setColor(bright);
    g.drawLine(1, bounds.height - 1,
	       bounds.width - 1, bounds.height - 1);
    g.drawLine(bounds.width - 1, 1,
	       bounds.width - 1, bounds.height - 1);
  }

    public void layoutBounds(Rectangle r) {
	r.x = x;
	r.y = y;
	r.height = baseHeight;
	r.width = baseWidth;
	
	parentPanel.layout.scaleRect(r, parentPanel.layout.unitWidth,
			    parentPanel.layout.unitHeight);
	
	if (kind == 7 || kind == 5)
	    r.height = 2 * devwin.baseFontSize;
	
	r.x -= parentPanel.layout.scrollX;
	r.y -= parentPanel.layout.scrollY;
	
        if (parentPanel.unscaled) {
          parentPanel.layout.scaleX = 1.0;
          parentPanel.layout.scaleY = 1.0;
          scaleHeight = 1.0;
          zoomY = 1.0;
          scaleWidth = 1.0;
          zoomX = 1.0;
        }
        if (parentPanel.layout.scaleX != 1.0 ||
            parentPanel.layout.scaleY != 1.0 || parentPanel.dragHandlers != null ||
            offsetX != 0 || offsetY != 0) {
          int x1 = (int) (r.x*zoomX) + offsetX;
          int y1 = (int) (r.y*zoomY) + offsetY;
          int w  = (int) (r.width*scaleWidth);
          int h  = (int) (r.height*scaleHeight);
          
          if (kind == 7 || kind == 5) {
            h = r.height;
          }
          else
            if (component instanceof ActionButton) {
              ActionButton b = (ActionButton) component;
              if (b.dragHandler != null) {
                if (b.dragHandler.mode ==
                    'V') {
                  h = r.height;
                }
                else {
                  w = r.width;
                }
              }
              else
                if (b.overlay == null && b.subPanel == null &&
                    b.canvas == null && b.ownerFrame ==
                                          null && b.dragHandler == null) {
                  if (!b.pressed) {
                    if (w > r.width) {
                      x1 = x1 + w/2 - r.width/2;
                      w = r.width;
                    }
                    if (h > r.height) {
                      y1 = y1 + h/2 - r.height/2;
                      h = r.height;
                    }
                  }
                }
            }
          r.x = x1;
          r.y = y1;
          r.width = w;
          r.height = h;
        }
    }


}
