/*
 * Undecorated window that shows one bold line of text centered on the screen and becomes visible
 * as soon as it is constructed.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JWindow;

class SplashWindow extends JWindow {
    String text;

    public SplashWindow(String text) {
        this.text = text;
        buildContent();
    }    

    public void buildContent() {
        JPanel content = (JPanel)getContentPane(); 
          
        content.setBackground(Color.white);
 
        int width  = 450;
        int height = 115;
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the fixed 450 by 115 window; on a 1920 by 1080 screen it is placed at 735, 482.
        setBounds((screenSize.width-width)/2, (screenSize.height-height)/2, width, height);

        JComponent component = new JLabel(text, JLabel.CENTER);
        component.setFont(new Font("Sans-Serif", Font.BOLD, 12));
        content.add(component, BorderLayout.CENTER);          

        content.setBorder(BorderFactory.createLineBorder(new Color(156, 20, 20, 255), 10));
 
        setVisible(true);
    }
    
    
}
