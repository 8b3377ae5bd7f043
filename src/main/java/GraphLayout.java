import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

class GraphLayout
    implements LayoutManager {

  public GraphLayout() { }

  public void addLayoutComponent(String s, Component c) {
    // nothing to do here
  }

  public void removeLayoutComponent(Component c) {
    // nothing to do here
  }

  public Dimension preferredLayoutSize(Container parent) {
    GraphWindow gw = (GraphWindow) parent;
    Insets in = gw.insets();
    return new Dimension(gw.graphWidth + in.left + in.right,
                         gw.graphHeight + in.top + in.bottom);
  }

  public Dimension minimumLayoutSize(Container parent) {
    GraphWindow gw = (GraphWindow) parent;
    Insets in = gw.insets();
    return new Dimension(gw.minWidthBase + in.left + in.right,
                         gw.minHeight + in.top + in.bottom);
  }

  public void layoutContainer(Container parent) {
    GraphWindow gw = (GraphWindow) parent;
    if (gw == null) return;
    int w;
    int h;

    Insets in = gw.insets();
    if (in == null) return;

    // Before the window is shown, the window is sized to its fixed dimensions.
    if (!gw.ready) {
      w = gw.fixedWidth;
      h = gw.fixedHeight;
    }
    else {
      // this is strictly for sizing

      Dimension d = gw.size();

      w = d.width - in.left - in.right;
      h = d.height - in.top - in.bottom;

      // Nothing is resized when the size already matches, which stops resize and layout from
      // calling each other endlessly.
      if (w != gw.graphWidth || h != gw.graphHeight) {

        // preserve the aspect ratio, anchor on the
        // longer dimension

        gw.graphWidth = w;
        // Whichever side is longer becomes the new width, and the height always comes from the
        // aspect ratio.
        if (h > w) gw.graphWidth = h;
        gw.graphHeight = (int) (gw.graphWidth*gw.aspectRatio);

        // if the thing is too small, enforce our
        // minimum window size

        if (gw.graphWidth < gw.minWidthBase
            || gw.graphHeight < gw.minHeight) {

          // Both limits are applied together, replacing both dimensions so the aspect ratio stays
          // the same.
          gw.graphWidth = gw.minWidthBase;
          gw.graphHeight = gw.minHeight;
        }

        // if the thing is too big, enforce our
        // maximum window size

        if (gw.graphWidth > gw.maxWidth
            || gw.graphHeight > gw.maxHeight) {

          gw.graphWidth = gw.maxWidth;
          gw.graphHeight = gw.maxHeight;
        }

        w = gw.graphWidth;
        h = gw.graphHeight;
      }
      else return;
    }

    gw.resize(w + in.left + in.right, h + in.top + in.bottom);
    gw.onLayoutChanged();
  }
}
