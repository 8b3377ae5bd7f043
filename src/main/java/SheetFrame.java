/*
 * Shows command windows as tabs of a tabbed pane, either in its own frame or, when parentSlot is
 * nonzero, in a scroll pane that replaces a cell of the parent window's layout. Each frame
 * registers itself in a static list so findById can locate it by sheet id. addSheetTab adds a
 * window's pane as a tab and sets ready, after which stateChanged sends a click command naming the
 * selected index. Closing, whether by the user or by removeTab emptying the pane, drops the frame
 * from the list, sends a close command with the sheet id, and can destroy the parent window.
 */
import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class SheetFrame extends JFrame implements ChangeListener {
    int sheetId;
    TabPanel content;
    int parentSlot;
    CommandWindow parent;
    /**
     * Set by addSheetTab; until then stateChanged sends no click commands.
     */
    boolean ready = false;
    /**
     * Set when the window is closing, so that stateChanged sends nothing while tabs are torn down.
     */
    boolean closing = false;
    ScrollIconPane currentTab = null;
    /**
     * The scroll pane placed in the parent's slot; it stays null when the frame shows its content
     * itself or the slot is not found.
     */
    Component panel = null;
    /**
     * Every open frame is kept here; a frame leaves it when it closes, so a sheet opened again
     * with the same id gets a new frame.
     */
    static Vector instances = null;
    int displayMode = 2;

    public SheetFrame(int sheetId, int parentSlot, CommandWindow parent) {
        this.sheetId = sheetId;
        this.parentSlot = parentSlot;
        this.parent = parent;
        if (instances == null) {
            instances = new Vector(5, 1);
        }
        instances.add(this);
        this.content = new TabPanel(this);
        if (this.parentSlot != 0) {
            JScrollPane pane = new JScrollPane(this.content);
            pane.getViewport().setBackground(Palette.BACKGROUND);
            // A slot id with no matching cell (index -1) leaves the scroll pane unplaced and panel
            // null.
            int slotIndex = this.parent.group.indexOfId(this.parentSlot);
            if (slotIndex != -1) {
                FormCell cell = (FormCell) this.parent.group.items.elementAt(slotIndex);
                cell.component = pane;
                this.panel = cell.component;
                // A border style of zero means the slot gets no border; PasswordEditor uses the same
                // rule.
                if (cell.borderStyle == 0) {
                    pane.setBorder(BorderFactory.createEmptyBorder());
                }
                // The pane goes back in at the same index, so the parent's layout order is kept,
                // and pack resizes the parent to fit.
                this.parent.contentPanel.remove(slotIndex);
                this.parent.contentPanel.add(pane, slotIndex);
                this.parent.pack();
            }
        } else {
            getContentPane().add(this.content, "Center");
        }
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent event) {
                SheetFrame.this.closing = true;
                instances.remove(SheetFrame.this);
                // The command carries the sheet id; for example, sheet 7 sends
                // "CLOSEWINDOW:SHEET=7".
                devwin.window.sendCommand("CLOSEWINDOW:SHEET=".concat(String.valueOf(SheetFrame.this.sheetId)), 0, false);
                // The parent is destroyed only for an embedded sheet whose parent has no child
                // windows left.
                if (SheetFrame.this.parentSlot != 0 && SheetFrame.this.parent != null && SheetFrame.this.parent.childWindows.size() == 0) {
                    System.out.println("MySheet closing our panel  parent ...n_childs=".concat(String.valueOf(SheetFrame.this.parent.childWindows.size())));
                    SheetFrame.this.parent.destroy();
                }
            }
        });
    }

    int tabCount() {
        return content.tabbedPane.getTabCount();
    }

    /**
     * Out-of-range indexes give null; the cast expects every tab to be a ScrollIconPane.
     */
    ScrollIconPane getTab(int index) {
        if (index >= content.tabbedPane.getTabCount() || index < 0) {
            return null;
        }
        return (ScrollIconPane) content.tabbedPane.getComponentAt(index);
    }

    public void refreshChildren(CommandWindow window) {
        // On platforms other than Linux this does nothing.
        if (!devwin.isLinux) {
            return;
        }
        for (int i = 0; i < window.group.items.size(); i++) {
            FormCell cell = (FormCell) window.group.items.elementAt(i);
            if (cell.component instanceof HostComponent) {
                HostComponent component = (HostComponent) cell.component;
                // Hiding and then showing the second component makes it redraw.
                component.target.secondComponent.setVisible(false);
                component.target.secondComponent.setVisible(true);
                continue;
            }
            if (!(cell.component instanceof ScrollIconPane)) {
                continue;
            }
            ((ScrollIconPane) cell.component).host.refreshPanes();
        }
    }

    public void stateChanged(ChangeEvent event) {
        int selectedIndex = ((JTabbedPane) event.getSource()).getSelectedIndex();
        if (selectedIndex >= 0) {
            this.currentTab = this.getTab(selectedIndex);
            this.refreshChildren(this.currentTab.host);
        }
        // A command goes out only for a valid index after the first tab was added, while not
        // closing, and when any parent has no pending commands and is not busy.
        if (selectedIndex >= 0 && this.ready && !this.closing && (this.parent == null || (this.parent.pendingCount == 0 && !this.parent.busy))) {
            // Selecting the third tab, for example, sends "CLICK:IDN=32759:LND=2".
            String command = "CLICK:IDN=32759:LND=".concat(String.valueOf(selectedIndex));
            // The command is sent through the first tab's host, not the selected tab's, and is
            // skipped while that host is busy.
            ScrollIconPane tab = (ScrollIconPane) this.content.tabbedPane.getComponentAt(0);
            if (!tab.host.busy) {
                tab.host.sendCommand(command, 5, false);
            }
        }
    }

    void renameTab(ScrollIconPane tab, String title, String iconName) {
        if (iconName == null) {
            // A null icon name falls back to this default.
            iconName = "@BMP_COMPNODE";
        }
        for (int i = 0; i < this.content.tabbedPane.getTabCount(); i++) {
            if (tab != this.content.tabbedPane.getComponentAt(i)) {
                continue;
            }
            tab.setTabIconByName(iconName, i);
            if (i >= this.content.tabbedPane.getTabCount()) {
                return;
            }
            this.content.tabbedPane.setTitleAt(i, title);
            return;
        }
    }

    void addSheetTab(CommandWindow window) {
        this.content.tabbedPane.addTab(window.windowTitle, window.scrollIconPane.icon, window.scrollIconPane, null);
        // An embedded sheet whose window has no items yet takes the slot cell's base size minus 30
        // in each dimension before scaling; a 400 by 300 cell gives 370 by 270.
        if (this.parentSlot != 0 && window.group.items.size() == 0) {
            int slotIndex = this.parent.group.indexOfId(this.parentSlot);
            if (slotIndex != -1) {
                FormCell cell = (FormCell) this.parent.group.items.elementAt(slotIndex);
                window.layout.bounds.setBounds(0, 0, cell.baseWidth - 30, cell.baseHeight - 30);
                window.layout.scaleRect(window.layout.bounds);
                window.group.x = 0;
                window.group.y = 0;
                window.group.width = window.layout.bounds.width;
                window.group.height = window.layout.bounds.height;
            }
        }
        this.ready = true;
    }

    void removeTab(CommandWindow window) {
        for (int i = 0; i < this.content.tabbedPane.getTabCount(); i++) {
            if (window.scrollIconPane != this.content.tabbedPane.getComponentAt(i)) {
                continue;
            }
            // Any exception from removing the tab is ignored, and only the first matching tab is
            // removed.
            try {
                this.content.tabbedPane.remove(i);
            } catch (Exception e) {
            }
            break;
        }
        // Removing the last tab closes the frame.
        if (this.content.tabbedPane.getTabCount() == 0) {
            // Removing the last tab runs the same close path as the user closing the window.
            this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
        }
    }

    void selectTab(ScrollIconPane tab) {
        this.content.tabbedPane.setSelectedComponent(tab);
        // currentTab is set here directly as well as in stateChanged.
        this.currentTab = tab;
    }

    /**
     * A linear search that returns the first frame with that id, or null when none has been
     * created.
     */
    static SheetFrame findById(int id) {
        if (instances == null) {
            return null;
        }
        for (int i = 0; i < instances.size(); i++) {
            SheetFrame frame = (SheetFrame) instances.elementAt(i);
            if (frame.sheetId == id) {
                return frame;
            }
        }
        return null;
    }

    void repaintSelected() {
        if (this.panel != null) {
            this.panel.setVisible(false);
            this.panel.setVisible(true);
        }
        // On Linux, currentTab must already be set by stateChanged or selectTab, or this throws
        // NullPointerException.
        if (devwin.isLinux) {
            this.refreshChildren(this.currentTab.host);
        }
    }
}
