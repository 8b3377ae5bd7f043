/*
 * Combo box bound to a FormCell, with its action and motion events going to a CommandWindow
 * listener.
 */
import java.awt.Color;
import java.awt.Component;

import javax.swing.JComboBox;
import javax.swing.plaf.metal.MetalComboBoxButton;

class ComboBoxControl extends JComboBox {
    public CommandWindow listener = null;
    FormCell model = null;
    boolean armed = false;
    DrawItem currentItem = null;

    public ComboBoxControl(CommandWindow listener, FormCell model) {
        this.listener = listener;
        this.model = model;
        this.model.component = this;
        this.setBackground(Color.white);
        this.setFont(devwin.menuFont);
        this.addActionListener(this.listener);
        this.addMouseMotionListener(this.listener);
        // Clicks on the arrow reach the child MetalComboBoxButton rather than the combo itself, so
        // the listener is also attached to the first such child; if there is no such child, none
        // is hooked.
        int count = this.getComponentCount();
        for (int i = 0; i < count; i++) {
            Component childComponent = this.getComponent(i);
            if (childComponent instanceof MetalComboBoxButton) {
                childComponent.addMouseListener(this.listener);
                childComponent.addMouseMotionListener(this.listener);
                break;
            }
        }
    }

}
