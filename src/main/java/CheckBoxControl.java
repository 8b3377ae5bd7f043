/*
 * Check box labelled from its FormCell; it links itself into the model's component field and sends
 * action, mouse and motion events to one CommandWindow listener.
 */
import javax.swing.JCheckBox;

class CheckBoxControl extends JCheckBox {
    public CommandWindow listener = null;
    FormCell model = null;

    public CheckBoxControl(CommandWindow listener, FormCell model) {
        super(model.text);
        this.listener = listener;
        this.model = model;
        this.model.component = this;
        this.addActionListener(this.listener);
        this.addMouseListener(this.listener);
        this.addMouseMotionListener(this.listener);
        this.setFont(devwin.menuFont);
    }
}
