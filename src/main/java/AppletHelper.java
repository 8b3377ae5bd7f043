import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Method;
import java.net.URL;

import javax.swing.UIManager;

/**
 * Start-up help for the client: the code base handed over by a web start, the look and feel,
 * the page colours, and the applet stub used when the client runs as an application.
 */
class AppletHelper implements AppletStub
{
    /**
     * Returns the code base the client was started from by a web start. Throws when there is
     * none, so the caller asks the user for the server instead.
     */
    static URL readCodeBase() throws Exception
    {
        // Looked up by reflection so the client still loads where the JNLP API is absent;
        // Class.forName then throws, which the caller takes as no web start.
        Class managerClass = Class.forName("javax.jnlp.ServiceManager");
        Method lookup = managerClass.getMethod("lookup", new Class[] { String.class });
        Object service = lookup.invoke(null, new Object[] { "javax.jnlp.BasicService" });
        Method getCodeBase = service.getClass().getMethod("getCodeBase", new Class[0]);
        URL url = (URL) getCodeBase.invoke(service, new Object[0]);
        // A web start that gives no code base is treated the same as no web start.
        if (url == null)
            throw new Exception("no code base");
        return url;
    }

    /**
     * The windows rely on the cross-platform (Metal) look and feel, for example for the combo box
     * buttons.
     */
    static void setLookAndFeel()
    {
        try {
            UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
        } catch (Exception e) {
            System.out.println("Cannot set look and feel: " + e);
        }
    }

    /**
     * Colours a control after the window's colour scheme: "w..." white, "b..." black with white
     * text, anything else the client's grey.
     */
    static void applyTheme(String scheme, Component component)
    {
        // The scheme must not be null. Only the first letter is tested, so "white" and "w" colour
        // alike.
        if (scheme.startsWith("w"))
            component.setBackground(Color.white);
        else if (scheme.startsWith("b")) {
            // Only the black scheme sets a foreground; the others keep the control's own text
            // colour.
            component.setBackground(Color.black);
            component.setForeground(Color.white);
        }
        else
            component.setBackground(devwin.background);
    }

    // the stub of the application: it answers from the code base the user gave

    public boolean isActive()
    {
        return true;
    }

    /**
     * Document base and code base are both the server address the user gave.
     */
    public URL getDocumentBase()
    {
        return devwin.codeBase;
    }

    public URL getCodeBase()
    {
        return devwin.codeBase;
    }

    public String getParameter(String name)
    {
        // Run as an application there are no page parameters, so every lookup gets null.
        return null;
    }

    // no browser: the callers fall back to running a program
    public AppletContext getAppletContext()
    {
        return null;
    }

    public void appletResize(int width, int height)
    {
    }
}
