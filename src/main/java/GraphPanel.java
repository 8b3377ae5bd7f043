/*
 * Swing panel whose painting is handed wholly to the plotter it is built with.
 */
import java.awt.Graphics;

import javax.swing.JPanel;

class GraphPanel extends JPanel
{
    XyPlotter painter;
    
    public GraphPanel(XyPlotter plotter)
    {
        painter = plotter;
    }
    
    public void paintComponent(Graphics g)
    {
        painter.paint(g);
    }
    
}
