import java.awt.Component;
import java.awt.Dialog;
import java.awt.Container;
import java.awt.Window;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.*;
import java.util.*;
import java.util.function.BooleanSupplier;
import javax.swing.*;

/**
 * Runs the server stand-in (stubs/ServerStandIn.java) and one client logged in to it, as the README
 * starts them, for the tests. The client's classes are static, so there is one client a test run.
 */
class Harness
{
    static final String USER = "admin", PASSWORD = "secret";
    static Process server;
    static PrintStream serverIn;
    static int port;
    static Path folder;
    /**
     * The reader thread appends while tests scan the list. A synchronized list still needs a
     * manual lock on it for each loop over its elements, as await, printed and count do.
     */
    static final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    static Thread mainThread;

    /** Starts the stand-in once, on a free loopback port, with a folder holding one page. */
    static synchronized void startServer() throws Exception
    {
        // Runs once per JVM. Later calls keep the same process and port.
        if (server != null)
            return;
        folder = Files.createTempDirectory("standin");
        Files.writeString(folder.resolve("help.html"),
            "<html><body><h1>Help page</h1><a href=\"more.html\">more</a></body></html>");
        Files.writeString(folder.resolve("more.html"), "<html><body><h1>More help</h1></body></html>");
        server = new ProcessBuilder("java", "stubs/ServerStandIn.java", "0", USER, PASSWORD, folder.toString())
            .redirectErrorStream(true).start();
        serverIn = new PrintStream(server.getOutputStream(), true);
        BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null; )
                    lines.add(line);
            } catch (IOException e) {
            }
        });
        reader.setDaemon(true);
        reader.start();
        String first = await(0, "listening on http://localhost:");
        port = Integer.parseInt(first.replaceAll("\\D+", " ").trim().split(" ")[0]);
        Runtime.getRuntime().addShutdownHook(new Thread(() -> server.destroy()));
    }

    static String url()
    {
        return "http://localhost:" + port;
    }

    /** Where the next line of the stand-in will be. */
    static int mark()
    {
        // Lines are only appended, so an index taken here stays valid for await and printed.
        return lines.size();
    }

    /** The first line of the stand-in from 'from' on that contains text; fails after 10 s. */
    static String await(int from, String text)
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (lines) {
                for (int i = from; i < lines.size(); i++)
                    if (lines.get(i).contains(text))
                        return lines.get(i);
            }
            pause(50);
        }
        throw new AssertionError("stand-in never printed [" + text + "]; it printed " + lines.subList(from, lines.size()));
    }

    /** Whether the stand-in printed text from 'from' on, after waiting ms. */
    static boolean printed(int from, String text, long ms)
    {
        // Sleeps the whole time, then checks once, so a false result means nothing arrived within
        // ms.
        pause(ms);
        synchronized (lines) {
            for (int i = from; i < lines.size(); i++)
                if (lines.get(i).contains(text))
                    return true;
        }
        return false;
    }

    /** Pushes one command to a window ("main" or its port); real tabs separate the fields. */
    static void push(Object window, String command)
    {
        serverIn.println(window + " " + command);
    }

    /** Pushes a command and returns the answer the client wrote back on that window's channel. */
    static String ask(Object window, String command)
    {
        // The mark is taken before the push, so the "sent" line found belongs to this command.
        int from = mark();
        push(window, command);
        String sent = await(from, "sent ");
        // For a line like "sent 51234: ...", this takes what lies between "sent " and the first
        // colon, here "51234". That is the channel whose answer line is awaited next.
        String port = sent.substring(5, sent.indexOf(':'));
        String line = await(from, "answer " + port + ": ");
        return line.substring(line.indexOf(": ") + 2);
    }

    static void pause(long ms)
    {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
        }
    }

    /** Starts devwin.main, as 'java -jar' does, on its own thread. */
    static void startMain()
    {
        mainThread = new Thread(() -> devwin.main(new String[0]));
        mainThread.setDaemon(true);
        mainThread.start();
    }

    /** The showing dialog with this title; fails after 10 s. */
    static JDialog dialog(String title)
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                    return (JDialog) w;
            pause(50);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** The showing dialog (JDialog or not) with one of these titles; fails after 10 s. */
    static Dialog anyDialog(String... titles)
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                for (String title : titles)
                    if (w instanceof Dialog && w.isShowing() && title.equals(((Dialog) w).getTitle()))
                        return (Dialog) w;
            pause(50);
        }
        throw new AssertionError("no dialog of " + String.join(", ", titles));
    }

    /** Waits until done holds; fails after 10 s. */
    static void waitFor(String what, BooleanSupplier done)
    {
        long end = System.currentTimeMillis() + 10000;
        // The condition is tested before the deadline, so it is always tried at least once, and
        // one that already holds returns without sleeping.
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("never: " + what);
            pause(50);
        }
    }

    /** All components of a kind under c, in the order they were added. */
    static <T> List<T> all(Container c, Class<T> kind)
    {
        // Depth first, each parent before its children.
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (kind.isInstance(child))
                found.add(kind.cast(child));
            if (child instanceof Container)
                found.addAll(all((Container) child, kind));
        }
        return found;
    }

    /** Clicks the button with this text in a dialog. */
    static void press(JDialog dialog, String text)
    {
        for (AbstractButton b : all(dialog, AbstractButton.class))
            if (text.equals(b.getText())) {
                // Runs the click on the event thread and returns without waiting for its effects.
                SwingUtilities.invokeLater(b::doClick);
                return;
            }
        throw new AssertionError("no button " + text);
    }

    /** Fills the login dialog and presses OK. */
    static void fillLogin(String user, String password, String url)
    {
        JDialog login = dialog("Login");
        // Added in this order: user, password, URL. A JPasswordField is a JTextField, so it is
        // found too.
        List<JTextField> fields = all(login, JTextField.class);
        fields.get(0).setText(user);
        fields.get(1).setText(password);
        fields.get(2).setText(url);
        press(login, "OK");
    }

    /** The text of the message box with this title, which is then closed. */
    static String message(String title)
    {
        JDialog box = dialog(title);
        String text = all(box, JOptionPane.class).get(0).getMessage().toString();
        press(box, "OK");
        return text;
    }

    /** A client logged in to the stand-in, its main window shown. */
    static synchronized void login() throws Exception
    {
        startServer();
        // The client is static, so a session with a non-zero clientId is reused.
        if (devwin.window != null && devwin.window.connection != null && devwin.window.connection.clientId != 0)
            return;
        if (mainThread == null || !mainThread.isAlive())
            startMain();
        fillLogin(USER, PASSWORD, url());
        long end = System.currentTimeMillis() + 10000;
        while (!(devwin.window != null && devwin.window.connection != null && devwin.window.connection.clientId != 0)
               && System.currentTimeMillis() < end)
            pause(50);
        if (devwin.window == null || devwin.window.connection.clientId == 0)
            throw new AssertionError("not logged in");
    }

    /** An OpenWindow command: header fields, then per cell "kind id x y w h text style". */
    static String form(String variant, int port, int w, int h, String... cells)
    {
        // Tab-separated fields, each a one-letter tag followed by its value. n holds the cell
        // count, so a cell added here must also be counted.
        StringBuilder s = new StringBuilder("OpenWindow" + variant + "\t:PRT=" + port + ":\tmform" + port
            + "\tn" + cells.length + "\tx20\ty20\tw" + w + "\th" + h + "\ttForm " + port
            + "\ts0\tg0\tb0\tf\tf0\tf0\tf0\tcg\t");
        for (String cell : cells) {
            // Split with a limit of 8, so the style field takes whatever follows the seventh
            // space. The text field therefore cannot hold a space, and two spaces in a row give an
            // empty text.
            String[] f = cell.split(" ", 8);
            s.append("c" + f[0] + "\ti" + f[1] + "\tx" + f[2] + "\ty" + f[3] + "\tw" + f[4] + "\th" + f[5]
                + "\tt" + f[6] + "\tb" + f[7] + "\t");
        }
        return s.toString();
    }

    /** Opens a form window from the main window and returns it, ready for clicks. */
    static CommandWindow open(String variant, int port, int w, int h, String... cells) throws Exception
    {
        login();
        assertAnswer("PRT=" + port, ask("main", form(variant, port, w, h, cells)));
        CommandWindow window = window(port);
        long end = System.currentTimeMillis() + 10000;
        // The pause below covers the time after initialized during which clicks are dropped.
        while (!window.initialized && System.currentTimeMillis() < end)
            pause(50);
        pause(600); // the window drops clicks in its first 500 ms
        return window;
    }

    static void assertAnswer(String expected, String actual)
    {
        if (!expected.equals(actual))
            throw new AssertionError("expected answer [" + expected + "] but was [" + actual + "]");
    }

    /** The client's window whose channel is this port. */
    static CommandWindow window(int port)
    {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof CommandWindow && ((CommandWindow) w).connection != null
                    && ((CommandWindow) w).connection.sessionId == port && !((CommandWindow) w).closed)
                    return (CommandWindow) w;
            pause(50);
        }
        throw new AssertionError("no window " + port);
    }

    /** The component of the control with this id in a window. */
    static Component control(CommandWindow window, int id)
    {
        return window.getContentComponent(window.indexOfSlot(id));
    }

    /** Runs r on the event thread and waits for it. */
    static void onEdt(Runnable r) throws Exception
    {
        // invokeAndWait throws an Error when called on the event thread itself, so call this only
        // from a test thread.
        SwingUtilities.invokeAndWait(r);
    }
}
