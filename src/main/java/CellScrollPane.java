import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.BorderFactory;
import javax.swing.JScrollPane;

// ============================================================
// Scroll pane wrapping the editable text area of a form cell.
// ============================================================
class CellScrollPane extends JScrollPane {
    public CommandWindow window = null;
    FormCell cell = null;
    int listId = -1;
    boolean highlighted = false;
    EditorArea textArea = new EditorArea();

    public CellScrollPane(CommandWindow window, FormCell cell) {
        super(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        // The owner link has to be set before the text area becomes the view, so that it can reach
        // this pane.
        textArea.owner = this;
        getViewport().setView(textArea);
        textArea.setText(cell.text);

        this.window = window;
        this.cell = cell;

        // This pane registers itself as the cell's component; LayoutUtil.removeCell clears that
        // link again.
        this.cell.component = this;

        // Only cells with a nonzero border style get the etched border.
        if (this.cell.borderStyle != 0) {
            this.setBorder(BorderFactory.createEtchedBorder());
        }
        // The window receives mouse, motion and key events for this pane.
        this.addMouseListener(this.window);
        this.addMouseMotionListener(this.window);

        textArea.addKeyListener(this.window); // try to get keyTyped events so
                                              // can check if done

        textArea.setFont(devwin.menuFont);
        textArea.setLineWrap(true);
    }

    // -----------------------------------------------------
    // return the text of the cell
    // -----------------------------------------------------
    public String getText() {
        // Returns the cell's stored text, not what is being typed in the text area.
        return cell.text;
    }

    // -----------------------------------------------------
    //  * redefine paint method to show exactly same text paint as in GridView
    // -----------------------------------------------------
    public void paint(Graphics g) {

        super.paint(g);

        // With no list id the pane paints the standard way and draws nothing else.
        if (listId == -1) {
            super.paint(g);
            return;
        }

        // find associated listpane
        int listIndex = window.indexOfSlot(listId);
        // With no matching cell, only the default paint from above stays.
        if (listIndex == -1)
            return;

        ListPane listPane = (ListPane) window.getContentComponent(listIndex);

        String displayString = textArea.getText();

        Rectangle bounds = getBounds();

        Color background = getBackground();
        Color foreground = Color.black;

        // A cell's text style colours override the pane background and the black default.
        if (cell.textStyle != null) {
            background = cell.textStyle.background;
            foreground = cell.textStyle.foreground;
        }
        g.setFont(listPane.font);
        g.setColor(background);
        g.fillRect(0, 0, bounds.width, bounds.height);

        g.setColor(foreground);

        // Draws one line of text with the monospaced font size as the baseline, so wrapped lines
        // are not shown.
        g.drawString(displayString, 0, devwin.monoFont.getSize());
    }
}
