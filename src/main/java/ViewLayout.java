/*
 * Gives a DialogFrame a fixed size taken from its content fields plus insets. The preferred and
 * minimum sizes are equal, and layoutContainer resizes the frame itself to that size.
 */
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Sizes a DialogFrame to its content size (contentWidth by contentHeight) plus its insets. It
 * ignores the child components.
 */
class ViewLayout implements LayoutManager {
    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public Dimension preferredLayoutSize(Container cont) {
        // The cast fails for any container that is not a DialogFrame.
        DialogFrame dlg = (DialogFrame) cont;
        Insets ins = dlg.insets();
        return new Dimension(dlg.contentWidth + ins.left + ins.right, dlg.contentHeight + ins.top + ins.bottom);
    }

    public Dimension minimumLayoutSize(Container cont) {
        DialogFrame dlg = (DialogFrame) cont;
        Insets ins = dlg.insets();
        return new Dimension(dlg.contentWidth + ins.left + ins.right, dlg.contentHeight + ins.top + ins.bottom);
    }

    public void layoutContainer(Container cont) {
        DialogFrame dlg = (DialogFrame) cont;
        if (dlg == null)
            return;
        Insets ins = dlg.insets();
        if (ins == null)
            return;
        // Resizes the container itself; content of 300 by 200 with insets of 20 at the top and 4
        // elsewhere gives 308 by 224.
        dlg.resize(dlg.contentWidth + ins.left + ins.right, dlg.contentHeight + ins.top + ins.bottom);
    }

    public ViewLayout() {
    }
}
