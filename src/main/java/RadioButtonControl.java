import java.awt.Component;

import javax.swing.JRadioButton;

/**
 * Radio button whose group is a range of control ids resolved through the listener.
 */
class RadioButtonControl extends JRadioButton {
    public CommandWindow listener = null;
    FormCell model = null;
    int groupStart = 0;
    int groupEnd = 0;

    public RadioButtonControl(CommandWindow listener, FormCell model) {
        super(model.text);
        this.listener = listener;
        this.model = model;
        this.model.component = this;
        this.addActionListener(this.listener);
        this.addMouseListener(this.listener);
        this.addMouseMotionListener(this.listener);
        this.setFont(devwin.menuFont);
    }

    /**
     * Selects this button and clears every other radio button in fromId..toId; each button
     * keeps the first range it was given.
     */
    public void selectGroup(int fromId, int toId) {
        this.setSelected(true);
        if (this.groupStart == 0) {
            this.groupStart = fromId;
            this.groupEnd = toId;
        }
        for (int id = fromId; id <= toId; id++) {
            FormCell cell = this.listener.findSlotById(id);
            Component radio = (cell != null) ? cell.component : null;
            // Ids that resolve to no radio button are skipped: only radio buttons belong to a group.
            if (!(radio instanceof RadioButtonControl)) {
                continue;
            }
            RadioButtonControl peer = (RadioButtonControl) radio;
            if (peer != this) {
                peer.setSelected(false);
                if (peer.groupStart == 0) {
                    peer.groupStart = fromId;
                    peer.groupEnd = toId;
                }
            }
        }
    }

}
