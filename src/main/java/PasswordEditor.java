/*
 * A password field that starts with a form cell's text, records itself as that cell's component,
 * and sends its mouse, motion and key events to the owning command window. It gets an etched
 * border when the cell's border style is nonzero.
 */
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JPasswordField;

class PasswordEditor extends JPasswordField {
    public CommandWindow owner = null;
    FormCell fieldInfo = null;
    DrawItem editorState = null;
    boolean edited = false;

    public PasswordEditor(CommandWindow owner, FormCell fieldInfo) {
        super(fieldInfo.text);
        this.owner = owner;
        this.fieldInfo = fieldInfo;
        this.fieldInfo.component = this;
        if (this.fieldInfo.borderStyle != 0) {
            this.setBorder(BorderFactory.createEtchedBorder());
        }
        this.addMouseListener(this.owner);
        this.addMouseMotionListener(this.owner);
        this.addKeyListener(this.owner);
    }

    // Key events are not passed on to the field's own processing.
    protected void processComponentKeyEvent(KeyEvent event) {
        if (event.getID() == KeyEvent.KEY_TYPED) {
        }
    }
}
