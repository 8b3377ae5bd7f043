import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

//	Generic graphic object that displays the current value of a FormCell
//	and forwards its input events to its CommandWindow
class InteractiveLabel extends JLabel {
        // Implementation which supports the graphic object
	public ImageMenu shapePainter = null;
	public GridView textPainter = null;
	public ScrollCanvas iconPainter = null;
	public CommandWindow inputHandler = null;
	FormCell state = null;
	public Frame overlay = null;  	// when set, painting is delegated to this frame

	boolean armed = false;
	boolean dragging = false;
	boolean visible = false;

        public InteractiveLabel(CommandWindow handler, FormCell formCell) {
                super(formCell.text);
                inputHandler = handler;
                state = formCell;
                // The cell links back to this label.
                state.component = this;
                if (state.borderStyle != 0) {
                        setBorder(BorderFactory.createEtchedBorder());
                }
                addMouseListener(inputHandler);
                addMouseMotionListener(inputHandler);
                addKeyListener(inputHandler);
                addFocusListener(inputHandler);
                setFont(devwin.menuFont);
        }//InteractiveLabel

        public void paint(Graphics g) {
                // An overlay takes over all painting, so the background fill and the painters are
                // skipped.
                if (overlay != null) {
			if (overlay instanceof GraphWindow) {
				((GraphWindow) overlay).paintContent(g);
			} else if (overlay instanceof DialogFrame) {
				((DialogFrame) overlay).drawContent(g);
			}
			return;
		}
		TextStyle us = state.textStyle;
		if (us != null) {
			Rectangle r = getBounds();
			g.setColor( us.background );
			g.fillRect(0, 0, r.width, r.height);
		}
		// Only one painter runs, with shape before text before icon.
		if (shapePainter != null) {
			shapePainter.paint(g);
		} else if (textPainter != null) {
			textPainter.paint(g);
		} else if (iconPainter != null) {
			iconPainter.paintView(g);
                } else {
                        super.paint(g);
                }
        }

	//	We attempt to set up HTML line breaks where we determine that the text length
	//	exceeds the width of the label and the label is tall enough for two lines.
	//	BUT:
	//	-- the label size is zero until it has been laid out
        public void setText(String text) {
		FontMetrics fontMetrics = getFontMetrics( devwin.menuFont );
		int stringWidth = fontMetrics.stringWidth(text);
		int stringHeight = fontMetrics.getHeight();
		int labelWidth = getWidth();
		int labelHeight = getHeight();
		// A zero size means the label has not been laid out yet, as during the super constructor
		// call, so the text is set unwrapped.
		if (labelWidth != 0 && labelHeight != 0) {
			// Wrap only when the text is wider than the label and at least two font lines fit,
			// e.g. 150 px of text, a 100x40 label and a 16 px line height wraps, since 40 >= 32.
			if (stringWidth > labelWidth && labelHeight >= stringHeight*2) {
				// Swing renders an HTML label with line wrapping, which lets the text break onto a
				// second line.
				text = ("<HTML>" + text + "</HTML>");  //attempt to place linefeed
			}
		}
		super.setText(text);
        }

}//InteractiveLabel
