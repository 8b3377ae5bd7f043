/*
 * Holds a slot's type, two components, bounds, view size and cell array. The constructor and the
 * three methods have empty bodies, so every field keeps its initial value.
 */
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JComponent;

class LayoutSlot {
    int type = 0;
    Component firstComponent = null;
    Component secondComponent = null;
    Rectangle bounds = null;
    int viewWidth = 0;
    int viewHeight = 0;
    Object cells[] = null;

    LayoutSlot(int _type, CommandWindow _parent, JComponent _component,
            int _gap, float[] _weight, int typeFlags) {
    }

    void clearState() {
    }

    void applyWeights(float[] _weight, int typeFlags) {
    }

    void refresh() {
    }
}
