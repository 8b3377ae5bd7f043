import java.awt.event.WindowEvent;

/**
 * Runs the client in a JVM of its own, for the jobs that end it (StartTest starts it):
 *   StartDriver cancel                 presses Cancel in the login dialog;
 *   StartDriver close <url>            logs in, then closes the main window;
 *   StartDriver closeApplet <url>      logs in, waits until the server's closeApplet has closed
 *                                      window 12, then closes the main window.
 * It prints what it sees; the client's own System.exit ends it (exit code 9: it did not end).
 */
class StartDriver
{
    public static void main(String[] args) throws Exception
    {
        Harness.startMain();
        Harness.dialog("Login");
        Harness.pause(500); // a click before the option pane has settled is taken as closing it
        if (args[0].equals("cancel"))
            Harness.press(Harness.dialog("Login"), "Cancel");
        else {
            Harness.fillLogin(Harness.USER, Harness.PASSWORD, args[1]);
            // The connection may not exist yet, and clientId stays 0 until the server has accepted
            // the login.
            while (devwin.window == null || devwin.window.connection == null || devwin.window.connection.clientId == 0)
                Harness.pause(50);
            System.out.println("logged in");
            if (args[0].equals("closeApplet")) {
                CommandWindow child = Harness.window(12);
                System.out.println("window 12 open");
                // Both conditions are needed: the closed flag can be set before the window has
                // left the screen.
                while (!child.closed || child.isShowing())
                    Harness.pause(50);
                System.out.println("window 12 closed, main window showing=" + devwin.window.isShowing());
            }
            Harness.onEdt(() -> devwin.window.dispatchEvent(new WindowEvent(devwin.window, WindowEvent.WINDOW_CLOSING)));
        }
        // The client's own System.exit normally ends this JVM during the pause; exit code 9 means
        // nothing ended it within 10 s.
        Harness.pause(10000);
        System.exit(9);
    }
}
