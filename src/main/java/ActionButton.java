/*
 * Swing button that paints itself. The constructor ties it to a FormCell model, sets the model's
 * component back-link, and routes action, mouse, motion, key and focus events to one CommandWindow
 * listener. When ownerFrame is set, paint hands drawing to that GraphWindow or DialogFrame.
 * Otherwise it fills the background and draws whichever of overlay, subPanel or canvas is set, in
 * that priority, or else a centred label with a focus box and a bevelled border. Colours come from
 * the listener's page name, the model id and an optional TextStyle.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JButton;

/**
 * Swing button drawn by hand; when any of overlay, subPanel or canvas is set, it paints that
 * view instead of its own label.
 */
class ActionButton extends JButton {
    /**
     * Checked before subPanel and canvas in paint, so it wins when several are set.
     */
    public ImageMenu overlay = null;
    public GridView subPanel = null;
    public ScrollCanvas canvas = null;
    public CommandWindow listener = null;
    public FormCell model = null;
    /**
     * When true, paint draws the sunken border; when false, the raised one.
     */
    public boolean raised = false;
    public boolean showFocus = false;
    public int depth = 0;
    public Frame ownerFrame = null;
    public DragHandler dragHandler = null;
    boolean pressed = false;
    /**
     * Set by the constructor when the label is a single space.
     */
    public boolean blank = false;


    public ActionButton(CommandWindow listener, FormCell model) {
        super(model.text);
        if (model.text.equals(" ")) {
            blank = true;
        }
        this.model = model;
        this.model.component = this;
        this.listener = listener;
        this.addActionListener(this.listener);
        this.addMouseListener(this.listener);
        this.addMouseMotionListener(this.listener);
        this.addKeyListener(this.listener);
        this.addFocusListener(this.listener);
        // A '\0' mnemonic means none, so setMnemonic is skipped.
        if (this.model.mnemonic != '\0') {
            this.setMnemonic(this.model.mnemonic);
        }
        // An id of 1 gives dark green text and 2 gives red; any other value keeps the
        // default colour.
        if (this.model.id == 1) {
            this.setForeground(Color.green.darker());
        } else {
            if (this.model.id == 2) {
                this.setForeground(Color.red);
            }
        }
        this.setFont(devwin.headerFont);
    }

    public void paint(Graphics g) {
        // With an owner frame set the button draws nothing of its own, and an owner that is
        // neither a GraphWindow nor a DialogFrame leaves it unpainted.
        if (this.ownerFrame != null) {
            if (this.ownerFrame instanceof GraphWindow) {
                ((GraphWindow) this.ownerFrame).paintContent(g);
                return;
            } else {
                if (this.ownerFrame instanceof DialogFrame) {
                    ((DialogFrame) this.ownerFrame).drawContent(g);
                    return;
                }
            }
            return;
        }
        Rectangle bounds = this.getBounds();
        Color darkColor = Color.black;
        // Without a listener there is no page name to choose colours from, so nothing is drawn.
        if (this.listener == null) {
            return;
        }
        // the page name prefix selects the colour scheme ("w" white, "b" black)
        Color bgColor, lightColor;
        if (this.listener.pageName.startsWith("w")) {
            bgColor = Color.white;
            lightColor = devwin.background;
            darkColor = Color.gray;
        } else {
            if (this.listener.pageName.startsWith("b")) {
                bgColor = Color.black;
                lightColor = Color.white;
                darkColor = Color.gray;
            } else {
                bgColor = devwin.background;
                lightColor = Color.white;
            }
        }
        Color fgColor = this.getForeground();
        TextStyle style = this.model.textStyle;
        // A text style on the model overrides both the scheme background and the button
        // foreground.
        if (style != null) {
            bgColor = style.background;
            fgColor = style.foreground;
        }
        g.setColor(bgColor);
        // Only the plain label button gets the gradient; embedded views get a flat fill that they
        // then paint over.
        if (this.overlay == null && this.subPanel == null && this.canvas == null) {
            devwin.fillGradient((Graphics2D) g, bgColor, 0, 0, bounds.width, bounds.height,
                    false);
        } else {
            g.fillRect(0, 0, bounds.width, bounds.height);
        }
        if (this.overlay != null) {
            this.overlay.paint(g);
            if (this.showFocus) {
                g.setColor(Color.darkGray);
                // The focus box is drawn only when the overlay is no framed button (buttonState -1).
                if (this.overlay.buttonState == -1 && this.isEnabled()) {
                    g.drawRect(2, 2, bounds.width - 4, bounds.height - 4);
                }
            }
        } else {
            if (this.subPanel != null) {
                this.subPanel.paint(g);
            } else if (this.canvas != null) {
                this.canvas.paintView(g);
            } else {
                Font newFont;
                int dy = 0;
                if (style != null && style.font != null) {
                    newFont = style.font;
                    // Half the style's size increase raises the baseline; for example 6 lifts the
                    // text 3 more pixels up on top of the fixed 2.
                    dy = style.pointSize / 2;
                } else {
                    newFont = devwin.headerFont;
                }
                g.setFont(newFont);
                FontMetrics fm = g.getFontMetrics();
                String s = this.getText();
                int sw = fm.stringWidth(s);
                int sh = fm.getHeight();
                // Centres the text both ways, then lifts the baseline by 2 plus dy; for example
                // width 100, height 24, text width 40 and text height 16 with no style give x0 =
                // 30 and y0 = 24 - 2 - 0 - 4 = 18.
                int x0 = (bounds.width - sw) / 2;
                int y0 = bounds.height - 2 - dy - (bounds.height - sh) / 2;
                if (this.isEnabled()) {
                    g.setColor(fgColor);
                } else {
                    // Disabled buttons ignore the style foreground and draw grey text.
                    g.setColor(Color.gray);
                }
                g.drawString(s, x0, y0);
                if (this.showFocus) {
                    g.setColor(Color.darkGray);
                    // The focus box hugs the text one pixel wider on each side, its top taken from
                    // the baseline minus the font height.
                    g.drawRect(x0 - 1, y0 - sh + 3, sw + 1, sh - 2);
                }
                if (this.raised) {
                    FormCell.drawSunkenBorder(g, bounds, lightColor, darkColor);
                } else {
                    FormCell.drawRaisedBorder(g, bounds, lightColor, darkColor);
                }
            }
        }
    }
}
