/*
 * Drives one client, started by the first test and logged in by the third, from the server's side.
 * Harness.push sends a command to a window as the server would, Harness.mark takes the index of
 * the next output line, and Harness.await waits for a line from that index on. Later tests share
 * that client, its devwin.window and form window 10, which window10 reopens when it is gone. Tests
 * that end a client run it in a JVM of its own, built by java and watched through Proc, while
 * StartDriver drives it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Point;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.*;
import java.net.ServerSocket;
import java.nio.file.*;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.*;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.*;
import org.junit.jupiter.api.*;

/**
 * The login dialog and its failures, the main window, the server's windows, boxes, menus,
 * closing, local commands and help pages; then the dispatcher's routes. The login's
 * failures must come before the one login of the test run, so this class runs first, in order.
 */
@Order(1)
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class StartTest
{
    /**
     * The control line each form window here opens with; control 8, which the dispatcher test
     * hides, comes from it.
     */
    static final String FORM = "4 8 5 5 60 12 Label 0";

    @Test
    @Order(1)
    void aMalformedUrlShowsBadUrlStringAndTheDialogAgain() throws Exception
    {
        // The server is started once, and the client started next stays up for the later tests.
        Harness.startServer();
        Harness.startMain();
        Harness.fillLogin(Harness.USER, Harness.PASSWORD, "localhost:" + Harness.port);
        assertEquals("Bad URL String", Harness.message("Error"));
        Harness.dialog("Login");
    }

    @Test
    @Order(2)
    void aRefusedLoginAndNoServerShowTheirBoxesAndTheDialogAgain() throws Exception
    {
        int from = Harness.mark();
        String version = System.getProperty("java.version");
        System.setProperty("java.version", "9"); // each try starts the client anew, here on a release named by its major version
        Harness.fillLogin(Harness.USER, "wrong", Harness.url());
        assertEquals("Bad user name/password", Harness.message("Error"));
        // Restored right after the refused try, so later starts see the real release.
        System.setProperty("java.version", version);
        // The refusal assigns no client id and opens no socket.
        Harness.await(from, "login refused: admin");
        assertEquals(0, devwin.window.connection.clientId);
        assertNull(devwin.window.connection.socket, "a refused login opens no channel");

        int closed;
        // Binding port 0 takes a free port, which try-with-resources closes again, so a connection
        // there is refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        Harness.fillLogin(Harness.USER, Harness.PASSWORD, "http://localhost:" + closed);
        assertEquals("Cannot connect", Harness.message("Error"));
        assertEquals(0, devwin.window.connection.clientId);
        // Events were counted on the main window object even though it never showed.
        assertTrue(devwin.window.eventCount > 0);
        assertFalse(devwin.window.isShowing());
        Harness.dialog("Login");
    }

    @Test
    @Order(3)
    void loggingInShowsTheMainWindow() throws Exception
    {
        // Marking first means the awaited lines must come from this login, not from the refused
        // one.
        int from = Harness.mark();
        Harness.login();
        Harness.await(from, "login ok: admin");
        Harness.await(from, "window 1 connected");
        // The main window's first event, sent as window 1, is its OPENWINDOW.
        Harness.await(from, "event 1: OPENWINDOW:DEV=fictivdevice:TYP=fictivtype:SJV=");
        assertTrue(devwin.window.isShowing());
    }

    @Test
    @Order(4)
    void cancelInTheLoginDialogEndsTheClient() throws Exception
    {
        // A JVM of its own is needed because Cancel ends the client with System.exit, which would
        // end this test run too.
        Proc client = Proc.start(java("StartDriver", "cancel"));
        assertEquals(0, client.exit());
        // The client printed this before exiting; await searches the output Proc kept.
        client.await("Cancel pressed, closing client");
    }

    @Test
    @Order(5)
    void theServersWindowOpensAndIsAnsweredWithItsPort() throws Exception
    {
        // Harness.open pushes the OpenWindow and checks the answer PRT=10
        CommandWindow w = Harness.open("", 10, 160, 60, FORM, "3 7 70 5 60 14 Press 0");
        assertTrue(w.isShowing());
        assertEquals("Form 10", w.getTitle());
        assertEquals("Press", ((AbstractButton) Harness.control(w, 7)).getText());
        // The main window keeps the new form in its list of child windows.
        assertTrue(devwin.window.childWindows.contains(w));
    }

    @Test
    @Order(6)
    void messageErrorConfirmAndYesNoBoxes() throws Exception
    {
        // window10 reopens window 10 if an earlier test closed it, so this test does not rest on
        // test 5 leaving it open.
        window10();
        Harness.push(10, "message\tHello\tThe server says hello\t");
        assertEquals("The server says hello", Harness.message("Hello").trim());
        Harness.push(10, "error\tSomething failed\t");
        assertEquals("Something failed", Harness.message("Error!").trim());

        // The reply is OK for OK or Yes and CANCEL for Cancel or No, whatever the box's own button
        // texts.
        assertEquals("OK", answer(10, "confirm\tDelete it?\tFor good.\t", "Confirm", "OK"));
        assertEquals("CANCEL", answer(10, "confirmM\tReally?\t", "Confirm", "Cancel"));
        assertEquals("CANCEL", answer(10, "yesNo\tKeep it?\t", "Answer", "No"));
        assertEquals("OK", answer(10, "yesNoM\tKeep it?\t", "Answer", "Yes"));

        // the main window's box writes its answer itself, once
        int from = Harness.mark();
        // For the main window, answer looks for the reply under port 1.
        assertEquals("OK", answer("main", "confirm\tLeave?\t", "Confirm", "OK"));
        // Searching from the line after the first answer, no second answer line may appear within
        // the 300 ms given to printed.
        assertFalse(Harness.printed(lineAfter(from, "answer 1: OK"), "answer 1:", 300), "answered once");
    }

    @Test
    @Order(7)
    void anUnansweredQuestionTimesOutAsCancel() throws Exception
    {
        window10();
        int from = Harness.mark();
        // The box is never pressed; the client itself answers CANCEL and closes it, so the wait
        // allows 15 s before failing.
        Harness.push(10, "yesNo\tStill there?\t");
        JDialog box = Harness.dialog("Answer");
        waitUntil(15000, () -> Harness.printed(from, "answer 10: CANCEL", 0)); // 9 s
        assertFalse(box.isShowing());
    }

    @Test
    @Order(8)
    void aMenuItemSendsItsId() throws Exception
    {
        Harness.login();
        // Here m starts a menu, i gives the id of the next n item and the & is dropped from the
        // text; the item with id 0, More, becomes a submenu whose About loses its ! and sends id
        // 7.
        Harness.push("main", "showMenu\tm&File\ti5\tnOpen\ti6\tnQuit\tmHelp\ti0\tnMore\ti7\tn!About\t");
        // The bar is built after the push returns, so the test polls up to 10 s for both menus
        // before reading them.
        long end = System.currentTimeMillis() + 10000;
        while ((devwin.window.getJMenuBar() == null || devwin.window.getJMenuBar().getMenuCount() != 2)
               && System.currentTimeMillis() < end)
            Harness.pause(50);
        JMenuBar bar = devwin.window.getJMenuBar();
        assertEquals("File", bar.getMenu(0).getText());
        assertEquals("Quit", bar.getMenu(0).getItem(1).getText());
        JMenuItem about = ((JMenu) bar.getMenu(1).getItem(0)).getItem(0);
        assertEquals("About", about.getText());

        int from = Harness.mark();
        // doClick runs on the event thread; the main window's events are reported as window 1.
        Harness.onEdt(bar.getMenu(0).getItem(0)::doClick);
        Harness.await(from, "event 1: MENU:IDN=5:");
        Harness.onEdt(about::doClick);
        Harness.await(from, "event 1: MENU:IDN=7:");

        // a last menu without items
        Harness.push("main", "showMenu\tmFile\ti5\tnOpen\tmEmpty\t");
        // A new bar object replaces the old one, and a menu with no items still appears.
        waitUntil(() -> devwin.window.getJMenuBar() != bar && devwin.window.getJMenuBar().getMenuCount() == 2);
        assertEquals("Empty", devwin.window.getJMenuBar().getMenu(1).getText());
    }

    @Test
    @Order(9)
    void closingAWindowSendsCloseWindowAndShutDownWindowClosesIt() throws Exception
    {
        CommandWindow w = Harness.open("", 11, 120, 40, FORM);
        int from = Harness.mark();
        // Dispatching WINDOW_CLOSING imitates the close button; the client only tells the server.
        Harness.onEdt(() -> w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING)));
        Harness.await(from, "event 11: CLOSEWINDOW");
        assertTrue(w.isShowing(), "the window waits for the server");
        // Only the server's shutDownWindow really closes the window and drops it from the main
        // window's children.
        Harness.push(11, "shutDownWindow\t");
        waitUntil(() -> w.closed && !w.isShowing());
        assertFalse(devwin.window.childWindows.contains(w));
    }

    @Test
    @Order(10)
    void aLostChannelClosesTheWindowWithLostConnection() throws Exception
    {
        CommandWindow w = Harness.open("", 12, 120, 40, FORM);
        w.connection.socket.shutdownInput(); // the channel ends, as when the server goes away
        // Only the start of the error text is checked.
        assertTrue(Harness.message("Error!").startsWith("Lost connection with the server."));
        waitUntil(() -> w.closed && !w.isShowing());
        // Losing a child's channel leaves the main window open.
        assertFalse(devwin.window.closed);
    }

    @Test
    @Order(11)
    void closingTheMainWindowEndsTheClientAndCloseAppletClosesItsWindows() throws Exception
    {
        Proc server = Proc.start("java", "stubs/ServerStandIn.java", "0", Harness.USER, Harness.PASSWORD,
                                 Harness.folder.toString());
        String url = "http://localhost:" + server.await("listening on").replaceAll("\\D+", " ").trim();
        try {
            Proc client = Proc.start(java("StartDriver", "close", url));
            // Closing the main window ends the client with code 0, not the 9 the driver exits with
            // when the client stays up.
            assertEquals(0, client.exit());
            client.await("Closing Client");
            // The server receives CLOSEMAINWINDOW from window 1 before the client exits.
            server.await("event 1: CLOSEMAINWINDOW:SJV=");

            client = Proc.start(java("StartDriver", "closeApplet", url));
            client.await("logged in");
            server.input.println("main " + Harness.form("", 12, 120, 40, FORM));
            server.await("answer 1: PRT=12");
            client.await("window 12 open"); // before it is closed
            // closeApplet closes window 12; the driver then reports the main window still showing
            // before closing it itself.
            server.input.println("main closeApplet\t");
            assertEquals(0, client.exit());
            client.await("window 12 closed, main window showing=true");
            client.await("Closing Client");
        } finally {
            server.process.destroy();
        }
    }

    @Test
    @Order(12)
    void aScriptWindowRunsALocalCommandOrSaysCannotRun() throws Exception
    {
        window10();
        // The temp file is created and deleted again so that its reappearance proves the touch
        // command ran.
        Path ran = Files.createTempFile("ran", ".txt");
        Files.delete(ran);
        Harness.push(10, "openScriptWindow\ttouch " + ran + "\tTouch\t");
        waitUntil(() -> Files.exists(ran));
        Files.delete(ran);
        Harness.push(10, "openScriptWindow\tno-such-command-9 -x\tNothing\t");
        // A command that cannot be started gives an error box naming the whole command line.
        assertEquals("Cannot run no-such-command-9 -x", Harness.message("Error!"));
    }

    @Test
    @Order(13)
    void openPageShowsTheServersPageInTheHelpWindowAndFollowsLinks() throws Exception
    {
        window10();
        Harness.push(10, "openPage\thelp.html\t");
        // Pages are fetched from the server with @ before the path, so help.html is shown as the
        // server URL plus /@help.html.
        HelpWindow help = helpWindow(Harness.url() + "/@help.html");
        assertTrue(help.page.getDocument().getText(0, help.page.getDocument().getLength()).contains("Help page"));
        help.dispose();

        // Files written under the server's folder are served under the same @ prefix.
        Path pages = Files.createDirectories(Harness.folder.resolve("start9"));
        Files.writeString(pages.resolve("a.html"), "<html><body><a href=\"b.html\">next</a></body></html>");
        Files.writeString(pages.resolve("b.html"), "<html><body>Page b</body></html>");
        int from = Harness.mark();
        Harness.push(10, "openPage\tstart9/a.html\t");
        HelpWindow a = helpWindow(Harness.url() + "/@start9/a.html");
        Harness.onEdt(() -> {
            try {
                // Offset 2 of the document falls inside the link text, and a click two pixels into
                // its box hits the link.
                Point at = a.page.modelToView2D(2).getBounds().getLocation();
                a.page.dispatchEvent(new MouseEvent(a.page, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                                                    at.x + 2, at.y + 2, 1, false, MouseEvent.BUTTON1));
            } catch (Exception e) {
                // Rethrown unchecked so a failure to locate the offset ends the test.
                throw new RuntimeException(e);
            }
        });
        // The server's log shows the linked page was requested before the pane's page is checked.
        Harness.await(from, "get /@start9/b.html -> 200");
        waitUntil(() -> a.page.getPage().toString().endsWith("/@start9/b.html"));
        a.dispose();
    }

    @Test
    @Order(14)
    void theDispatcherRoutesEachCommandByItsName() throws Exception
    {
        // Controls 11 and 20 to 23 are added to FORM so each route has an existing control to act
        // on.
        CommandWindow w = Harness.open("", 13, 240, 100, FORM, "6 11 5 20 80 40 x 1", "4 20 100 5 60 40 T 0",
                                       "4 21 100 50 60 40 G 0", "4 22 170 5 60 40 W 0", "4 23 170 50 60 40 C 0");
        ServerConnection d = w.connection;
        // sendCommand returns the reply text; getSlotPos gives four numbers, each followed by a
        // space.
        assertTrue(d.sendCommand("getSlotPos\t8\t").matches("\\d+ \\d+ \\d+ \\d+ "));
        // setVisibility replies No yet still hides control 8.
        assertEquals("No", d.sendCommand("setVisibility\t0\t1\t8\t"));
        assertFalse(Harness.control(w, 8).isVisible());

        // the dispatcher's own routes make their part on its first command, on an existing control
        d.sendCommand("treeCreate\t20\t16777215\t");
        assertNotNull(w.findTree(20));
        d.sendCommand("graphOperation\t21\t4\t%.2f\t0\t");
        assertNotNull(w.findPlotter(21));
        int from = Harness.mark();
        d.sendCommand("load\t22\t@help.html\t");
        assertNotNull(w.findWebPane(22));
        Harness.await(from, "get /@help.html -> 200");
        d.sendCommand("setItemCaption\t23\tpicture9.gif\t");
        assertNotNull(w.findScrollCanvas(23));
        // An id with no control answers No and creates nothing.
        assertEquals("No", d.sendCommand("treeCreate\t99\t0\t"));
        assertNull(w.findTree(99));

        // the rest go to the window's handleCommand
        d.sendCommand("add2List\t11\t-1\t0\tfirst\t");
        d.sendCommand("selectRowCommand\t11\t1\t0\t");
        // After one item is added, selecting it leaves index 0 of the list selected.
        assertEquals(0, ((ListPane) Harness.control(w, 11)).list.getSelectedIndex());
        d.sendCommand("setCaption\tRouted\t");
        assertEquals("Routed", w.getTitle());
        // An unknown command answers No, and the window must not stay busy after it.
        assertEquals("No", d.sendCommand("noSuchCommand\t1\t"));
        assertFalse(w.busy);
        // Harness.ask goes over the real channel, showing the window still answers after the
        // unknown command.
        assertTrue(Harness.ask(13, "getSlotPos\t20\t").matches("\\d+ \\d+ \\d+ \\d+ "), "the channel goes on");
    }

    @Test
    @Order(15)
    void aCertificateTheTrustCheckRejectsIsSavedAndStillRejected() throws Exception
    {
        Path dir = Files.createTempDirectory("certs");
        Path server = dir.resolve("server.p12"), saved = dir.resolve("saved.certs");
        // keytool makes a self-signed key pair in a new key store, which the default trust check
        // does not accept.
        Proc keytool = Proc.start(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
            "-keystore", server.toString(), "-storepass", "changeit", "-alias", "s", "-dname", "CN=self-signed", "-keyalg", "RSA");
        assertEquals(0, keytool.exit());
        X509Certificate[] chain = {(X509Certificate) KeyStore.getInstance(server.toFile(), "changeit".toCharArray()).getCertificate("s")};

        // set up as the client's SSL set-up does: the JDK's trust check, a key store to save to
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // init with a null store uses the JDK's default trusted certificates.
        factory.init((KeyStore) null);
        SavingTrustManager manager = new SavingTrustManager((X509TrustManager) factory.getTrustManagers()[0]);
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load with nulls gives an empty store to save into.
        keyStore.load(null, null);
        manager.configure(keyStore, saved.toString(), "changeit".toCharArray());
        // The rejection still reaches the caller, yet the certificate has already been written to
        // the saved file.
        assertThrows(CertificateException.class, () -> manager.checkServerTrusted(chain, "RSA"));
        assertTrue(Files.size(saved) > 0);
    }

    // ---- helpers

    /** The answer to a question box, after pressing one of its buttons. */
    static String answer(Object window, String command, String title, String button)
    {
        // The mark is taken before the push, so the awaited answer line belongs to this question.
        int from = Harness.mark();
        Harness.push(window, command);
        Harness.press(Harness.dialog(title), button);
        // The main window's answers appear under port 1, any other window's under its own number.
        String port = window.equals("main") ? "1" : window.toString();
        String line = Harness.await(from, "answer " + port + ": ");
        // Returns the text after the colon and space, for example OK from "answer 10: OK".
        return line.substring(line.indexOf(": ") + 2);
    }

    /** The index just after the first line from 'from' on that contains text. */
    static int lineAfter(int from, String text)
    {
        // The list is locked while it is scanned because output can be added meanwhile.
        synchronized (Harness.lines) {
            for (int i = from; i < Harness.lines.size(); i++)
                if (Harness.lines.get(i).contains(text))
                    return i + 1;
        }
        // With no matching line, from itself is returned, so the caller searches from the same
        // place.
        return from;
    }

    /** The form window 10, opened if it is not open. */
    static CommandWindow window10() throws Exception
    {
        Harness.login();
        // Any open CommandWindow whose connection has session 10 counts, so a window left by an
        // earlier test is reused.
        for (Window w : Window.getWindows())
            if (w instanceof CommandWindow && !((CommandWindow) w).closed && ((CommandWindow) w).connection != null
                && ((CommandWindow) w).connection.sessionId == 10)
                return (CommandWindow) w;
        // Otherwise it is opened with FORM and a Press button as control 7.
        return Harness.open("", 10, 160, 60, FORM, "3 7 70 5 60 14 Press 0");
    }

    static HelpWindow helpWindow(String url)
    {
        // Polls up to 10 s for a showing help window whose page URL equals url exactly.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows())
                if (w instanceof HelpWindow && w.isShowing() && ((HelpWindow) w).page.getPage() != null
                    && ((HelpWindow) w).page.getPage().toString().equals(url))
                    return (HelpWindow) w;
            Harness.pause(50);
        }
        throw new AssertionError("no help window shows " + url);
    }

    static void waitUntil(java.util.function.BooleanSupplier condition)
    {
        // The default wait is 10 s.
        waitUntil(10000, condition);
    }

    static void waitUntil(long ms, java.util.function.BooleanSupplier condition)
    {
        long end = System.currentTimeMillis() + ms;
        // A condition already true returns at once; otherwise it is polled every 50 ms until the
        // deadline has passed.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out");
            Harness.pause(50);
        }
    }

    static String[] java(String... args)
    {
        // The running JDK's java with this JVM's class path, so the child JVM finds StartDriver
        // and the client's classes.
        List<String> command = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path")));
        command.addAll(List.of(args));
        return command.toArray(new String[0]);
    }

    /** A process of its own (a client or a stand-in) whose output lines are kept. */
    static class Proc
    {
        Process process;
        PrintStream input;
        /**
         * Kept in order and synchronized because the reader thread adds lines while tests read
         * them.
         */
        final List<String> lines = Collections.synchronizedList(new ArrayList<>());

        static Proc start(String... command) throws IOException
        {
            Proc p = new Proc();
            // Error output is merged in, so await also sees stack traces.
            p.process = new ProcessBuilder(command).redirectErrorStream(true).start();
            p.input = new PrintStream(p.process.getOutputStream(), true);
            BufferedReader out = new BufferedReader(new InputStreamReader(p.process.getInputStream()));
            // The reader drains output continuously so the child does not block on a full pipe; as
            // a daemon it cannot keep the test JVM alive.
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; )
                        p.lines.add(line);
                } catch (IOException e) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            return p;
        }

        /**
         * Scans every line kept so far, so text printed before the call is found too; waits up to
         * 15 s.
         */
        String await(String text)
        {
            long end = System.currentTimeMillis() + 15000;
            while (System.currentTimeMillis() < end) {
                synchronized (lines) {
                    for (String line : lines)
                        if (line.contains(text))
                            return line;
                }
                Harness.pause(50);
            }
            throw new AssertionError("never printed [" + text + "]; printed " + lines);
        }

        int exit() throws InterruptedException
        {
            // Waits up to 20 s; a process still running is destroyed and the test fails with its
            // output.
            if (!process.waitFor(20, java.util.concurrent.TimeUnit.SECONDS)) {
                process.destroy();
                fail("did not end; printed " + lines);
            }
            return process.exitValue();
        }
    }
}
