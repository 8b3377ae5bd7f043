import javax.swing.BorderFactory;
import javax.swing.JTextField;

/**
 * A text field inside a CommandWindow form, or the in-place editor of a table cell, that sends
 * its mouse and key events to the owner window.
 */
class EditableTextField extends JTextField {
    public CommandWindow window = null;
    FormCell model = null;
    // The table cell being edited when this field is a GridView editor, otherwise null.
    DrawItem tableCell = null;
    // Set on the first key so that the window reports the edit to the host only once.
    boolean edited = false;

    public EditableTextField(CommandWindow window, FormCell model) {
        // The field starts with the cell's text.
        super(model.text);
        this.window = window;
        this.model = model;
        // The cell now points to this field, so later lookups through the cell find the editor.
        this.model.component = this;
        // Any non-zero border style gives the same etched border.
        if (this.model.borderStyle != 0) {
            this.setBorder(BorderFactory.createEtchedBorder());
        }
        // The window is the listener for mouse, motion and keys, so it must implement all three
        // listener interfaces.
        this.addMouseListener(this.window);
        this.addMouseMotionListener(this.window);
        this.addKeyListener(this.window);
    }
}
