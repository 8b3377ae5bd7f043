import static org.junit.jupiter.api.Assertions.*;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import org.junit.jupiter.api.Test;

/**
 * The XY plotter: the server sends graphOperation commands for a control of a form
 * window; the first one makes a plotter on that control. Each test has its own window (ports
 * 100-119) with the plot on control 30.
 */
class PlotterTest
{
    /**
     * Ping data: Time 0 to 5, Delay 10 to 25 and Loss 0 to 2. The expected ranges below (0..25,
     * 0..5, 0..2, 1.25..3.75) all follow from these numbers.
     */
    static final String PING = "title\n\"Ping latency\"\nvariables 3\nTime Delay Loss\nvariablesets RUN1\n"
        + "0 10 0\n1 12 1\n2 18 0\n3 25 2\n4 20 0\n5 15 1\n";
    // the second data set: CRLF lines, the title on the keyword's line, one series of its own
    static final String JITTER = "title \"Jitter run\"\r\nvariables 3\r\nTime Delay Jitter\r\nvariablesets RUN2\r\n"
        + "0 8 1\r\n1 9 3\r\n2 14 2\r\n3 11 4\r\n4 16 1\r\n5 13 2\r\n";

    static Path dir;

    /** A form window whose control 30 will hold the plot. */
    static CommandWindow page(int port) throws Exception
    {
        return Harness.open("", port, 420, 300, "4 30 5 5 400 260  0");
    }

    /** A data file with this text, in this test's temp folder. */
    static String file(String name, String text) throws Exception
    {
        // The folder is made once and shared by every test. Rewriting a name like ping.mpf1d
        // replaces the file, which works only because its text is the same each time.
        if (dir == null)
            dir = Files.createTempDirectory("plotter");
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /** graphOperation for plot 30 with these fields, each ended by a tab. */
    static String op(Object... fields)
    {
        // Every field ends with a tab, the last one too, so op(26) + state and op(28, 1) + changed
        // join into well-formed commands.
        StringBuilder s = new StringBuilder("graphOperation\t30\t");
        for (Object f : fields)
            s.append(f).append('\t');
        return s.toString();
    }

    /** Each graphOperation runs on its own thread: a command without answer is waited for by its effect. */
    static void run(int port, String command, BooleanSupplier done)
    {
        Harness.push(port, command);
        Harness.waitFor(command, done);
    }

    /** The window's plot, made by a first command that has an answer. */
    static XyPlotter plot(CommandWindow window, int port) throws Exception
    {
        // This first load makes the plotter, so all three variables come back "new". Dropping the
        // temp folder prefix leaves the bare file name to compare.
        assertEquals("new\tTime\tnew\tDelay\tnew\tLoss\tPing latency\tping.mpf1d", Harness.ask(port, op(5, file("ping.mpf1d", PING), "", "", "")).replace(dir + "/", ""));
        return window.findPlotter(30);
    }

    /** Loads the ping data and shows Delay and Loss against Time. */
    static XyPlotter pingPlot(CommandWindow window, int port) throws Exception
    {
        XyPlotter p = plot(window, port);
        Harness.push(port, op(7, 0, 0));
        Harness.push(port, op(6, 1, 1));
        Harness.push(port, op(6, 2, 1));
        // The three pushes have no answer and each runs on its own thread. Wait until all of their
        // effects are seen, not just the last push.
        Harness.waitFor("axis and series set", () -> p.axisVar[0] == 0 && p.getVar(1).visible == 1 && p.getVar(2).visible == 1);
        return p;
    }

    /** The plot as the window shows it. */
    static BufferedImage shown(XyPlotter p) throws Exception
    {
        // The image has the canvas size. repaintAll runs before paint on the EDT, so the picture
        // holds the current settings.
        BufferedImage img = new BufferedImage(p.canvas.getWidth(), p.canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> {
            p.repaintAll();
            p.canvas.paint(img.getGraphics());
        });
        return img;
    }

    static int count(BufferedImage img, Rectangle2D r, int rgb)
    {
        int n = 0;
        // A 2-pixel margin on each side keeps frame and axis lines out of the count. Masking to 24
        // bits compares colour and ignores alpha.
        for (int x = (int) r.getX() + 2; x < r.getMaxX() - 2; x++)
            for (int y = (int) r.getY() + 2; y < r.getMaxY() - 2; y++)
                if ((img.getRGB(x, y) & 0xffffff) == (rgb & 0xffffff))
                    n++;
        return n;
    }

    /** A drag on the plot's overlay with this button, as the user does it. */
    static void drag(XyPlotter p, int button, double x1, double y1, double x2, double y2) throws Exception
    {
        // Any button other than BUTTON1 gets the BUTTON3 mask.
        int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK;
        SelectionPanel o = p.overlay;
        Harness.onEdt(() -> {
            long t = System.currentTimeMillis();
            o.dispatchEvent(new MouseEvent(o, MouseEvent.MOUSE_PRESSED, t, mask, (int) x1, (int) y1, 1, false, button));
            o.dispatchEvent(new MouseEvent(o, MouseEvent.MOUSE_DRAGGED, t + 50, mask, (int) x2, (int) y2, 1, false, MouseEvent.NOBUTTON));
            // On release no button is held any more, so the modifiers are 0.
            o.dispatchEvent(new MouseEvent(o, MouseEvent.MOUSE_RELEASED, t + 100, 0, (int) x2, (int) y2, 1, false, button));
        });
    }

    /** min, max and auto flag of an axis, as op 19 answers them. */
    static double[] range(int port, int axis)
    {
        // The answer fields are min, max and the auto flag (1 = auto).
        String[] f = Harness.ask(port, op(19, axis, "GET")).split("\t");
        return new double[] { Double.parseDouble(f[0]), Double.parseDouble(f[1]), Double.parseDouble(f[2]) };
    }

    // data of two sets, from a file and from the server's web port, drawn with axes and legend
    @Test
    void dataFromAFileAndFromTheServerIsDrawn() throws Exception
    {
        CommandWindow window = page(100);
        XyPlotter p = plot(window, 100);
        assertNotNull(p, "the first command made the plotter");
        run(100, op(37, 1), () -> p.dataMode == 1); // each file its own data set (clears the data)
        assertEquals("old\tTime\told\tDelay\told\tLoss\tPing latency\tping.mpf1d",
            Harness.ask(100, op(5, file("ping.mpf1d", PING), "", "", 1)).replace(dir + "/", ""));
        Files.writeString(Harness.folder.resolve("jitter.mpf1d"), JITTER);
        // Marking before the request makes await see only log lines written after it.
        int from = Harness.mark();
        assertEquals("old\tTime\told\tDelay\tnew\tJitter\tJitter run\tRUN2",
            Harness.ask(100, op(24, "RUN2", "@jitter.mpf1d", "", 1)));
        Harness.await(from, "get /@jitter.mpf1d -> 200");
        assertEquals("err: problem loading remote file from web server", Harness.ask(100, op(24, "RUN3", "@none.mpf1d", "", 1)));

        Harness.push(100, op(7, 0, 0));
        for (int v = 1; v <= 3; v++)
            Harness.push(100, op(6, v, 1));
        Harness.push(100, op(22, "Two runs"));
        Harness.waitFor("series shown", () -> p.axisVar[0] == 0 && p.getVar(3).visible == 1 && p.title.equals("Two runs"));
        from = Harness.mark();
        // The command goes to control 99, which does not exist. It must get no answer within 500
        // ms and make no plotter.
        Harness.push(100, op(25).replace("\t30\t", "\t99\t")); // no such control: nothing happens
        assertFalse(Harness.printed(from, "answer 100", 500));
        assertNull(window.findPlotter(99));

        BufferedImage img = shown(p);
        Rectangle2D plotArea = p.overlay.crossRect;
        assertTrue(count(img, plotArea, Palette.BLUE.getRGB()) > 50, "Delay of both sets drawn");
        assertTrue(count(img, plotArea, Palette.DARK_GREEN.getRGB()) > 20, "Loss drawn");
        // legend: Delay(1), Delay(2), Loss(1), Jitter(2); no entry for the set without Jitter
        assertEquals(4 * 20, p.overlay.handleRect.getHeight(), 0.1);
        assertTrue(count(img, p.overlay.handleRect, Palette.BLUE.getRGB()) > 0);

        // The width is taken before the resize, so the wait below sees the slot grow.
        int slotWidth = Harness.control(window, 30).getWidth();
        Harness.onEdt(() -> window.setSize(window.getWidth() + 100, window.getHeight() + 50));
        Harness.waitFor("the plot fills its slot, resized", () -> Harness.control(window, 30).getWidth() > slotWidth
            && p.canvas.getSize().equals(Harness.control(window, 30).getSize()) && p.width == p.canvas.getWidth());
    }

    // series and axis settings; the state is read and restored
    @Test
    void settingsChangeThePlotAndTheStateIsRestored() throws Exception
    {
        CommandWindow window = page(101);
        XyPlotter p = pingPlot(window, 101);
        // A Y axis spans 0, and Delay peaks at 25.
        assertEquals("0.0000e+00\t2.5000e+01\t1", Harness.ask(101, op(19, 1, "GET")));
        run(101, op(4, "%.2f", ""), () -> p.numberFormat.equals("%.2f"));
        // The answer uses the %.2f format set above, and an explicit range turns auto off.
        assertEquals("1.00\t4.00\t0", Harness.ask(101, op(19, 0, "1,4")));
        assertEquals("err: bad minmaxstr=4,1: min>=max", Harness.ask(101, op(19, 0, "4,1")));
        run(101, op(8, 1, 1), () -> p.logScale[1] == 1);
        run(101, op(10, 2, 1), () -> p.getVar(2).yAxis == 2); // Loss on the Y2 axis
        run(101, op(7, 2, 2), () -> p.axisVar[2] == 2);
        // Y2 auto range: Loss runs from 0 to 2.
        assertEquals("0.00\t2.00\t1", Harness.ask(101, op(19, 2, "GET")));
        Harness.ask(101, op(19, 2, "0,600")); // a manual Y2 range, kept by the state

        // The state is taken after all changes. Restoring it must undo the title, the removed font
        // 3 and the Y1/Y2 swap.
        String state = Harness.ask(101, op(25));
        run(101, op(22, "Changed"), () -> p.title.equals("Changed"));
        run(101, op(33, 3, 0), () -> p.fonts[3] == null);
        run(101, op(36, 3), () -> p.axisVar[1] == 2); // swap Y1 and Y2
        run(101, op(26) + state, () -> p.title.equals("Ping latency"));
        assertEquals(state, Harness.ask(101, op(25)));
        assertNotNull(p.fonts[3]);

        int blue = Palette.BLUE.getRGB();
        assertEquals("Delay\t1\t1\t0\t1\t1\t1\t1\t" + blue + "\t4\t1\t" + blue + "\t", Harness.ask(101, op(27, 1)));
        String changed = "Latency\t1\t2\t2\t3\t4\t0\t2\t-65536\t6\t1\t-65536\t";
        // markerSize is the tenth field of the settings line above.
        run(101, op(28, 1) + changed, () -> p.getVar(1).markerSize == 6);
        assertEquals(changed, Harness.ask(101, op(27, 1)));
        assertEquals("err: no such var:9", Harness.ask(101, op(27, 9)));
        // Delay's data range, 10 to 25, in the current %.2f format.
        assertEquals("10.00\t25.00\t", Harness.ask(101, op(42, 1, "")));
        for (int set = 3; set >= 2; set--) { // set 2's colour slot is left empty by set 3's
            int from = Harness.mark();
            Harness.push(101, op(9, 1, set));
            Harness.press(Harness.dialog("Color for 'Latency':"), "OK");
            // Pressing OK keeps the colour already set, so the answer is the colour from the
            // settings line.
            Harness.await(from, "answer 101: -65536");
        }
        run(101, op(21, 0), () -> p.showLegend == 0);
        assertEquals(0, count(shown(p), p.overlay.handleRect, Palette.DARK_GREEN.getRGB()), "legend off");
    }

    // zoom by dragging, pan, move the legend, undo zoom
    @Test
    void zoomPanLegendAndUndo() throws Exception
    {
        CommandWindow window = page(102);
        XyPlotter p = pingPlot(window, 102);
        // The overlay rectangles are laid out by painting, so paint before reading them.
        shown(p);
        Rectangle2D r = p.overlay.crossRect;
        double x = r.getX(), y = r.getY(), w = r.getWidth(), h = r.getHeight();

        // A 3-pixel drag is below the zoom threshold.
        drag(p, MouseEvent.BUTTON1, x + w / 2, y + h / 2, x + w / 2 + 3, y + h / 2 + 3); // too small: no zoom
        assertEquals(0, p.zoomStack.size());
        // The drag spans a quarter to three quarters of the width, so X 0..5 becomes 1.25..3.75
        // with auto off.
        drag(p, MouseEvent.BUTTON1, x + w / 4, y + h / 4, x + 3 * w / 4, y + 3 * h / 4);
        assertEquals(1, p.zoomStack.size());
        double[] xr = range(102, 0);
        assertEquals(1.25, xr[0], 0.05);
        assertEquals(3.75, xr[1], 0.05);
        assertEquals(0, xr[2]);

        // w/5 of a 2.5-wide view is 0.5, so min goes from 1.25 to 0.75. A pan also pushes onto the
        // zoom stack.
        drag(p, MouseEvent.BUTTON3, x + w / 2, y + h / 2, x + w / 2 + w / 5, y + h / 2); // drag right: the view moves left
        assertEquals(2, p.zoomStack.size());
        assertEquals(0.75, range(102, 0)[0], 0.05);

        shown(p);
        // The drag changes handleRect itself, so keep a copy of where it was.
        Rectangle2D legend = (Rectangle2D) p.overlay.handleRect.clone();
        // A drag that starts inside the legend moves the legend and does not zoom.
        drag(p, MouseEvent.BUTTON1, legend.getCenterX(), legend.getCenterY(), legend.getCenterX() - 40, legend.getCenterY() + 100);
        shown(p);
        assertEquals(legend.getX() - 40, p.overlay.handleRect.getX(), 1);
        assertEquals(legend.getY() + 100, p.overlay.handleRect.getY(), 1);

        run(102, op(23), () -> p.zoomStack.size() == 1);
        assertEquals(1.25, range(102, 0)[0], 0.05);
        // Once the stack is empty, the auto range 0..5 is back.
        run(102, op(23), () -> p.zoomStack.size() == 0);
        assertEquals("0.0000e+00\t5.0000e+00\t1", Harness.ask(102, op(19, 0, "GET")));
    }

    // save the plot as PNG and JPEG; print reaches the print dialog
    @Test
    void saveAsImagesAndPrint() throws Exception
    {
        CommandWindow window = page(103);
        XyPlotter p = pingPlot(window, 103);
        shown(p);
        for (String name : new String[] { "plot.png", "plot.jpg" }) {
            // dir was set by pingPlot through file().
            File target = dir.resolve(name).toFile();
            // Deleting first means a leftover image cannot pass the size checks.
            Files.deleteIfExists(target.toPath());
            Harness.push(103, op(1));
            JDialog save = Harness.dialog("Save as...(file extension defines format)");
            JFileChooser chooser = Harness.all(save, JFileChooser.class).get(0);
            Harness.onEdt(() -> {
                chooser.setSelectedFile(target);
                chooser.approveSelection();
            });
            assertEquals("Graph Image saved in file:\n" + target, Harness.message("Info!"));
            BufferedImage img = ImageIO.read(target);
            assertEquals(p.canvas.getWidth(), img.getWidth());
            assertEquals(p.canvas.getHeight(), img.getHeight());
        }

        Harness.push(103, op(2));
        Dialog print = Harness.anyDialog("Print", "Message"); // "Message": no printer is set up
        for (AbstractButton b : Harness.all(print, AbstractButton.class))
            if ("Cancel".equals(b.getText()) || "OK".equals(b.getText()))
                Harness.onEdt(b::doClick);
        Harness.waitFor("print dialog closed", () -> !print.isShowing());
        // Give any "Info" dialog time to show up before checking that none did.
        Harness.pause(500);
        for (Window w : Window.getWindows())
            assertFalse(w instanceof Dialog && w.isShowing() && "Info".equals(((Dialog) w).getTitle()),
                "nothing was sent to the printer");
    }

    // the data file parser: keywords, line ends, reload, bad values, missing files
    @Test
    void dataFileParser() throws Exception
    {
        CommandWindow window = page(104);
        XyPlotter p = plot(window, 104);
        String crlf = file("crlf.mpf1d", JITTER);
        // Time and Delay are already known from the ping load in plot(), so only Jitter is new.
        assertEquals("old\tTime\told\tDelay\tnew\tJitter\tJitter run\t" + crlf, Harness.ask(104, op(5, crlf, "", "", "")));
        assertEquals("Jitter run", p.title);
        // A reload keeps the current title, "Jitter run", and not the file's own.
        assertEquals("old\tTime\told\tDelay\told\tLoss\tJitter run\t" + dir + "/ping.mpf1d",
            Harness.ask(104, op(5, dir + "/ping.mpf1d", "reload", "", "")), "reload keeps the title");
        assertEquals("1.0000e+01\t2.5000e+01\t", Harness.ask(104, op(42, 1, "")), "the last load of Delay");

        assertEquals("err:no 'title' keyword", Harness.ask(104, op(5, file("a.mpf1d", "name\nX\n"), "", "", "")));
        assertEquals("err:no 'variables' keyword", Harness.ask(104, op(5, file("b.mpf1d", "title\nX\nvars 1\n"), "", "", "")));
        assertEquals("err:no 'n_vars'", Harness.ask(104, op(5, file("c.mpf1d", "title\nX\nvariables\n"), "", "", "")));
        assertEquals("err:no 'variablesets XX'", Harness.ask(104, op(5, file("d.mpf1d", "title\nX\nvariables 1\nA\n"), "", "", "")));
        String bad = file("e.mpf1d", "title\nX\nvariables 2\nA B\nvariablesets S\n1 5\n2 x\n");
        assertEquals("err:For input string: \"x\"", Harness.ask(104, op(5, bad, "", "", "")));
        // Var 4 is A. In row "2 x", A = 2 is read before x fails, so A spans 1..2.
        assertEquals("1.0000e+00\t2.0000e+00\t", Harness.ask(104, op(42, 4, "")), "values before the bad one are kept");
        String none = dir + "/none.mpf1d";
        assertEquals("err:" + none + " (No such file or directory)", Harness.ask(104, op(5, none, "", "", "")));
    }

    // axis ranges and the screen mapping of linear and log axes
    @Test
    void axisScalingLinearAndLog() throws Exception
    {
        CommandWindow window = page(105);
        XyPlotter p = plot(window, 105);
        // Linear: 2.5 is halfway through 0..5, which maps to 50 of 0..100.
        assertEquals(50, p.scaleValue(2.5, 0, 5, 0, 100, 0), 1e-9);
        assertEquals(2.5, p.unscaleValue(50, 0, 100, 0, 5, 0), 1e-9);
        // Log: log10(10) = 1 is halfway between log10(1) = 0 and log10(100) = 2.
        assertEquals(50, p.scaleValue(10, 1, 100, 0, 100, 1), 1e-9);
        assertEquals(10, p.unscaleValue(50, 0, 100, 1, 100, 1), 1e-9);
        // a log range from <= 0 is shifted to start at 1: [0,99] maps like [1,100]
        assertEquals(50, p.scaleValue(9, 0, 99, 0, 100, 1), 1e-9);
        assertEquals(9, p.unscaleValue(50, 0, 100, 0, 99, 1), 1e-9);

        // auto ranges: a Y axis spans 0 and the visible series on it; a flat axis gets a span of 1
        assertEquals("0.0000e+00\t1.0000e+00\t1", Harness.ask(105, op(19, 1, "GET")), "nothing shown");
        run(105, op(6, 1, 1), () -> p.getVar(1).visible == 1);
        assertEquals("0.0000e+00\t2.5000e+01\t1", Harness.ask(105, op(19, 1, "GET")));
        run(105, op(10, 1, 1), () -> p.getVar(1).yAxis == 2);
        // Y1 has no visible series left, so it gets the flat default 0..1.
        assertEquals("0.0000e+00\t1.0000e+00\t1", Harness.ask(105, op(19, 1, "GET")), "Delay moved to Y2");
        Harness.ask(105, op(5, file("flat.mpf1d", "title\nflat\nvariables 1\nTime\nvariablesets S\n3 3 3\n"), "", "", ""));
        run(105, op(7, 0, 0), () -> p.axisVar[0] == 0);
        // A flat range 3..3 widens to 3..4.
        assertEquals("3.0000e+00\t4.0000e+00\t1", Harness.ask(105, op(19, 0, "GET")));

        // axis numbers: exact powers of ten keep one digit before the point
        PrintfFormat f = new PrintfFormat("%.4e");
        // A two-digit exponent gives "e+01", not "e+1".
        f.exponentDigits = 2;
        assertEquals("1.0000e+01", f.formatDouble(10));
        assertEquals("-1.0000e+02", f.formatDouble(-100));
        assertEquals("9.5000e+00", f.formatDouble(9.5));
    }
}
