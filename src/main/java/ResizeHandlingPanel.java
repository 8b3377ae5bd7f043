/*
 * Resizing this panel either rescales or scrolls a CommandWindow's form, and then refreshes every
 * control embedded in it. On each resize the listener first puts the layout and every FormCell
 * back to scale 1.0. Then, for each axis, it shows that axis's scrollbar when the panel is more
 * than 10 pixels short of the design bounds, or hides it and stretches the scale when the panel is
 * larger. Unless resizeLocked is set, it zeroes the scroll offsets and calls the static relayout.
 * Relayout walks the frame's grids, image menus, lists, canvases, plotters, layout slots, page
 * chart windows and scroll-pane cells so each one picks up its new size.
 */
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

class ResizeHandlingPanel extends JPanel {

    /**
     * The window whose layout, cells, scrollbars and control arrays the listener reads and writes;
     * while it is null, resize events change nothing.
     */
    CommandWindow frame;
    ComponentListener componentListener;

    public ResizeHandlingPanel(CommandWindow f) {
        super();
        frame = f;
        componentListener = new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                // Resize events that arrive while either the frame or its layout is null are
                // ignored.
                if (frame != null && frame.layout != null) {
                    int i;
                    int menuHeight = 0;
                    int scaleChanged = 0;
                    // Both scales start at 1.0 on every resize, so an axis that is not stretched
                    // below stays at design size instead of keeping a factor from an earlier,
                    // larger size.
                    frame.layout.scaleX = frame.layout.scaleY = 1.0d;
                    for (i = 0; i < frame.group.items.size(); i++) {
                        FormCell cell = (FormCell) frame.group.items.elementAt(i);
                        cell.zoomX = cell.scaleWidth = frame.layout.scaleX;
                        cell.offsetX = 0;
                        cell.zoomY = cell.scaleHeight = frame.layout.scaleY;
                        cell.offsetY = 0;
                    }

                    Component menuBar = frame.getJMenuBar();
                    if (menuBar != null) {
                        // The menu bar's height is taken off the design height only in the
                        // vertical scrollbar test; it stays 0 when the frame has no menu bar.
                        menuHeight = (int) menuBar.getBounds().getHeight();
                    }

                    // Sizes come from this panel, not from the enclosing frame.
                    Dimension frameSize = ResizeHandlingPanel.this.getSize();
                    // The 10 pixel margin keeps the horizontal scrollbar hidden when the panel is
                    // only slightly narrower than the design size. The scrollbar is shown only
                    // when autoSize is set and scrollbars are allowed.
                    if ((frameSize.width + 10) < frame.layout.bounds.width && frame.autoSize) {
                        if (!frame.horizontalBar.isVisible() && frame.canShowScrollbars) {
                            frame.horizontalBar.setVisible(true);
                        }
                    } else {
                        // When the panel is wide enough, or autoSize is off, the horizontal
                        // scrollbar is always hidden.
                        if (frame.horizontalBar.isVisible()) {
                            frame.horizontalBar.setVisible(false);
                        }
                        // The scale changes only when the panel is wider than the design; a
                        // narrower panel that has no scrollbar keeps scale 1.0.
                        if (frameSize.width > frame.layout.bounds.width && frame.autoSize) {
                            scaleChanged = 1;
                            // The insets are subtracted from the panel width only: a width of 820
                            // with insetWidth 20 over a design width of 600 gives 800 / 600 =
                            // 1.33, while 605 gives 585 / 600 = 0.975.
                            frame.layout.scaleX = (double) (frameSize.width - frame.layout.insetWidth) / frame.layout.bounds.width;
                            for (i = 0; i < frame.group.items.size(); i++) {
                                FormCell cell = (FormCell) frame.group.items.elementAt(i);
                                cell.zoomX = cell.scaleWidth = frame.layout.scaleX;
                                cell.offsetX = 0;
                            }
                        }
                    }

                    // The scrollbar test uses the design height minus the menu height, but the
                    // scale test below uses the full design height. With a design height of 500, a
                    // menu of 20 and a panel of 475, 485 < 480 fails, so the bar is hidden, and
                    // 475 > 500 fails, so the scale stays 1.0.
                    if ((frameSize.height + 10) < (frame.layout.bounds.height - menuHeight) && frame.autoSize) {
                        if (!frame.verticalBar.isVisible() && frame.canShowScrollbars) {
                            frame.verticalBar.setVisible(true);
                        }
                    } else {
                        if (frame.verticalBar.isVisible()) {
                            frame.verticalBar.setVisible(false);
                        }
                        if (frameSize.height > frame.layout.bounds.height && frame.autoSize) {
                            scaleChanged = 1;
                            // For example, a panel 650 high with insetHeight 50 over a design
                            // height of 500 gives a scale of 600 / 500 = 1.2.
                            frame.layout.scaleY = (double) (frameSize.height - frame.layout.insetHeight) / frame.layout.bounds.height;
                            for (i = 0; i < frame.group.items.size(); i++) {
                                FormCell cell = (FormCell) frame.group.items.elementAt(i);
                                cell.zoomY = cell.scaleHeight = frame.layout.scaleY;
                                cell.offsetY = 0;
                            }
                        }
                    }

                    // Reset the scroll offsets and re-layout all embedded components
                    if (!frame.resizeLocked) {
                        // The offsets go back to zero so relayout places every cell from the
                        // origin at the new scale.
                        frame.layout.scrollX = frame.layout.scrollY = 0;
                        relayout(frame);
                    }

                    // A locked frame skips relayout; when its vertical bar is showing, the frame
                    // is laid out again and packed to its preferred size instead.
                    if (frame.resizeLocked && frame.verticalBar.isVisible()) {
                        frame.doLayout();
                        frame.pack();
                    }
                }
            }
        };
        // The listener takes effect only from this registration onward.
        this.addComponentListener(componentListener);
    }

    /**
     * The cells overlap (a group box lies under the controls it frames), so a child repainted
     * alone is painted from this panel, with the children that lie above it.
     */
    @Override
    public boolean isOptimizedDrawingEnabled() {
        return false;
    }

    /**
     * The order matters: the content panel is laid out and validated first, so the getBounds calls
     * below read the children's new sizes.
     */
    static void relayout(CommandWindow frame) {
        frame.contentPanel.doLayout();
        // the controls resized here lay out their own parts (a combo's arrow, a scroll bar's
        // thumb, a plotter's panels) again
        frame.contentPanel.validate();
        if (frame.gridViews != null) {
            // The loop is bounded by tableCount, not the array length, and null entries are
            // skipped.
            for (int i = 0; i < frame.tableCount; i++) {
                GridView grid = frame.gridViews[i];
                if (grid != null) {
                    grid.commitEditor(false);
                    // The cached bounds take the view's new size but are moved to origin 0,0, so
                    // they describe the view in its own coordinates; width and height are copied
                    // from them.
                    grid.bounds = grid.view.getBounds();
                    grid.bounds = new Rectangle(0, 0, grid.bounds.width, grid.bounds.height);
                    grid.viewWidth = grid.bounds.width;
                    grid.viewHeight = grid.bounds.height;
                    grid.syncVScroll();
                    grid.view.repaint();
                }
            }
        }
        if (frame.slots != null) {
            for (int j = 0; j < frame.slotCount; j++) {
                ImageMenu qmenu = frame.slots[j];
                if (qmenu != null) {
                    qmenu.repaint();
                }
            }
        }
        if (frame.listPanels != null) {
            for (int j = 0; j < frame.listPanels.size(); j++) {
                ListPane listPane = (ListPane) frame.listPanels.elementAt(j);
                if (listPane != null) {
                    // JList.setModel clears the selection, so the selected indices are saved
                    // before the data is set again and restored afterwards.
                    int indices[] = listPane.list.getSelectedIndices();
                    listPane.list.setListData(listPane.items);
                    listPane.list.setSelectedIndices(indices);
                }
            }
        }
        if (frame.canvases != null) {
            for (int k = 0; k < frame.canvasCount; k++) {
                ScrollCanvas canvas = frame.canvases[k];
                if (canvas != null) {
                    // Canvases follow the same pattern as grids: size from the component, origin
                    // at 0,0, and view size copied from the bounds.
                    canvas.bounds = canvas.component.getBounds();
                    canvas.bounds = new Rectangle(0, 0, canvas.bounds.width, canvas.bounds.height);
                    canvas.viewWidth = canvas.bounds.width;
                    canvas.viewHeight = canvas.bounds.height;
                    // Both thumb values go back to the same fixed value on every relayout.
                    canvas.vThumb = 15;
                    canvas.hThumb = 15;
                    canvas.component.repaint();
                }
            }
        }

        if (frame.plotters != null) {
            for (int l = 0; l < frame.plotterCount; l++) {
                XyPlotter plot = frame.plotters[l];
                if (plot != null) {
                    // Plotters take their size from their canvas component in the same way.
                    plot.bounds = plot.canvas.getBounds();
                    plot.bounds = new Rectangle(0, 0, plot.bounds.width, plot.bounds.height);
                    plot.width = plot.bounds.width;
                    plot.height = plot.bounds.height;
                    plot.repaintRegion(null);
                }
            }
        }

        if (frame.layoutSlots != null) {
            for (int j = 0; j < frame.paneCount; j++) {
                LayoutSlot layoutSlot = frame.layoutSlots[j];
                if (layoutSlot != null) {
                    // Only slots whose first component is a BaseComponent are resized; slots
                    // holding any other kind of component are left unchanged.
                    if (layoutSlot.firstComponent instanceof BaseComponent) {
                        layoutSlot.bounds = layoutSlot.firstComponent.getBounds();
                        layoutSlot.bounds = new Rectangle(0, 0, layoutSlot.bounds.width, layoutSlot.bounds.height);
                        layoutSlot.viewWidth = layoutSlot.bounds.width;
                        layoutSlot.viewHeight = layoutSlot.bounds.height;
                        ((BaseComponent) layoutSlot.firstComponent).updateBounds(0, 0, 0, false);
                    }
                }
            }
        }

        // When no page is found for this frame, the chart windows are not touched.
        GroupManager pageManager = devwin.findPage(frame);
        if (pageManager != null) {
            // Each page holds three window arrays, and the first 48 entries of each are visited.
            // This assumes every array has at least 48 entries. Windows with hostSlot 0 are
            // skipped.
            for (int i = 0; i < 48; i++) {
                // j chooses which of the page's three window arrays supplies the window at index
                // i.
                for (int j = 0; j < 3; j++) {
                    GraphWindow targetWindow;
                    if (j == 0) {
                        targetWindow = pageManager.spdmWindows[i];
                    } else if (j == 1) {
                        targetWindow = pageManager.linesWindows[i];
                    } else {
                        targetWindow = pageManager.barsWindows[i];
                    }
                    if (targetWindow != null) {
                        if (targetWindow.hostSlot != 0) {
                            targetWindow.onLayoutChanged();
                            targetWindow.chartComponent.repaint();
                            // A nonzero legendSlot means the window also has a legend, which is
                            // initialised again and repainted along with the chart.
                            if (targetWindow.legendSlot != 0) {
                                targetWindow.legendWindow.init();
                                targetWindow.legendComponent.repaint();
                            }
                        }
                    }
                }
            }
        }

        // Only cells whose component is a JScrollPane are refreshed here.
        for (int i = 0; i < frame.group.items.size(); i++) {
            FormCell cell = (FormCell) frame.group.items.elementAt(i);
            if (cell.component instanceof JScrollPane) {
                Component view = ((JScrollPane) cell.component).getViewport().getView();
                if (view instanceof TabPanel) {
                    ((TabPanel) view).listener.repaintSelected();
                } else {
                    // Hiding and showing the scroll pane again makes Swing revalidate and repaint
                    // it at its new size; cells with a label panel also refresh their panes.
                    cell.component.setVisible(false);
                    cell.component.setVisible(true);
                    if (cell.labelPanel != null) {
                        cell.labelPanel.refreshPanes();
                    }
                }
            }
        }
    }

}
