/*
 * Panel holding a single JTabbedPane that fills it through a one-cell grid, keeps its tabs on one
 * scrolling row and reports tab selection changes to the SheetFrame listener.
 */
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

class TabPanel extends JPanel {
    JTabbedPane tabbedPane = new JTabbedPane();
    SheetFrame listener;
    public TabPanel(SheetFrame listener) {
        super(new GridLayout(1, 1));
        tabbedPane.setBackground(Color.white);
        this.listener = listener;
        add(tabbedPane);
        tabbedPane.setTabLayoutPolicy(JTabbedPane.SCROLL_TAB_LAYOUT);
        tabbedPane.addChangeListener(this.listener);
    }
}
