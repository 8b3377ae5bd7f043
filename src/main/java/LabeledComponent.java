/*
 * Pairs an index and a text with a Swing component that the constructor leaves null.
 */
import javax.swing.JComponent;

class LabeledComponent {

    int index;
    String text;
    JComponent component;

    LabeledComponent(int i, String t) {
	index = i; text = t;
    }
}
