import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

/**
 * A frame that shows a page and follows its links. The constructor throws when the page cannot
 * be loaded, so the caller can try another way to show it.
 */
class HelpWindow extends JFrame implements HyperlinkListener
{
    JEditorPane page;

    public HelpWindow(String title, URL url) throws IOException
    {
        super(title);
        page = new JEditorPane();
        page.setEditable(false);
        // setPage throws before the frame is shown, so a page that cannot be loaded never opens an
        // empty window.
        page.setPage(url);
        page.addHyperlinkListener(this);
        getContentPane().add(new JScrollPane(page));
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        setSize(640, 480);
        setVisible(true);
    }

    public void hyperlinkUpdate(HyperlinkEvent event)
    {
        // Entering and leaving a link also fire events; only a click follows it.
        if (event.getEventType() != HyperlinkEvent.EventType.ACTIVATED)
            return;
        try {
            page.setPage(event.getURL());
        } catch (IOException e) {
            // A link that fails to load leaves the current page in place.
            System.out.println("Cannot show " + event.getURL());
        }
    }
}
