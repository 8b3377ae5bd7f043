/*
 * Base AWT component whose updateBounds hook does nothing by default.
 */
import java.awt.Component;

class BaseComponent extends Component {
    void updateBounds(int i, int j, int k, boolean flag) {
    }
}
