import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out a FormDialog. Child i is placed at fields[i], whose position and size are in dialog
 * units: a quarter of widthUnits across and an eighth of heightUnits down, so with 6 and 12 one
 * unit is 1.5 pixels. The frame is sized to the dialog's width by height plus its insets.
 */
class InsetLayout implements LayoutManager {
    public int heightUnits, widthUnits;

    public InsetLayout() {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container cont) {
        FormDialog dlg = (FormDialog) cont;
        Insets ins = dlg.insets();
        return new Dimension(dlg.width + ins.left + ins.right, dlg.height + ins.top + ins.bottom);
    }

    public Dimension minimumLayoutSize(Container cont) {
        return preferredLayoutSize(cont);
    }

    public int toPixelsX(int units) {
        // Integer division truncates: with widthUnits 6, 3 units give 18 / 4 = 4 pixels.
        return units * widthUnits / 4;
    }

    public int toPixelsY(int units) {
        // With heightUnits 12, 5 units give 60 / 8 = 7 pixels.
        return units * heightUnits / 8;
    }

    public void layoutContainer(Container cont) {
        FormDialog dlg = (FormDialog) cont;
        Insets ins = dlg.insets();
        // Every layout pass also resizes the dialog to its width by height plus insets.
        dlg.resize(dlg.width + ins.left + ins.right, dlg.height + ins.top + ins.bottom);
        // close() drops fields before hiding the dialog, and a subclass may set fieldCount before
        // it has added all of its children.
        if (dlg.fields == null)
            return;
        // A child is placed only if it has both a spec and a component; extra children keep their
        // bounds. fieldCount must not exceed fields.length.
        int count = Math.min(dlg.fieldCount, dlg.getComponentCount());
        for (int i = 0; i < count; i++) {
            FieldSpec spec = dlg.fields[i];
            dlg.getComponent(i).setBounds(ins.left + toPixelsX(spec.left), ins.top + toPixelsY(spec.top),
                    toPixelsX(spec.width), toPixelsY(spec.height));
        }
    }
}
