import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import javax.swing.JComponent;
import javax.swing.text.html.HTMLDocument;
import org.junit.jupiter.api.Test;

/**
 * Images, bitmap menus and the web pane, with the stand-in serving the images and pages;
 * then the rules they rest on: the LOADGIF request line, the image cache, a missing image.
 */
class ImagesTest
{
    static final int FRAME = 0x335588; // the border colour of the stand-in's placeholder pictures

    /** One bitmap item: an image (type 4, its name picked by state 0) or an LED (type 1, a colour). */
    static String item(int index, int id, int x, int y, int type, int w, int h, int r, int g, int b, String labels)
    {
        // Seventeen tab-ended fields for each item. The labels field may list several names with
        // commas.
        return index + "\t" + id + "\t" + x + "\t" + y + "\t0\t" + type + "\t0\t" + w + "\t" + h + "\t0\t0\t0\t0\t"
            + r + "\t" + g + "\t" + b + "\t" + labels + "\t";
    }

    /** The stand-in's line for an image request of this window and control id, as the client must send it. */
    static String getLine(String name, int port, int idn, String status)
    {
        // This builds a regex. "-?\\d+" matches the cookie, which may be negative. The name goes
        // in unquoted, so a dot in it matches any character, itself included. MPR is read from the
        // main window now, so a login must come first.
        return "get /-?\\d+LOADGIF:BMP=" + name + ":PRT=" + port + ":MPR=" + devwin.window.connection.sessionId
            + ":IDN=" + idn + ": -> " + status;
    }

    static String awaitGet(int from, String name, int port, int idn, String status)
    {
        // The trailing colon keeps a name from matching a longer one, such as D1A against D1AB.
        // The full-line match then checks PRT, IDN and the status.
        String line = Harness.await(from, "BMP=" + name + ":");
        assertTrue(line.matches(getLine(name, port, idn, status)), line);
        return line;
    }

    static long count(int from, String text)
    {
        synchronized (Harness.lines) {
            return Harness.lines.subList(from, Harness.lines.size()).stream().filter(l -> l.contains(text)).count();
        }
    }

    static void mouse(Component c, int id, int x, int y) throws Exception
    {
        // The button mask is set only on press, since no button is down on release or click.
        Harness.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(),
            id == MouseEvent.MOUSE_PRESSED ? MouseEvent.BUTTON1_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1)));
    }

    static void click(Component c, int x, int y) throws Exception
    {
        // Press, release, click, in the order AWT sends them for one real click.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y);
    }

    /** What the component paints. */
    static int[] shot(JComponent c) throws Exception
    {
        // Fails on a component of zero width or height. Painting is done on the event thread.
        BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> c.paint(shot.getGraphics()));
        return shot.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
    }

    /** The colour the component paints at x, y. */
    static int pixel(JComponent c, int x, int y) throws Exception
    {
        // Pixels are stored row by row: with a width of 150, (40, 0) is index 40. The mask drops
        // the alpha byte that getRGB always sets.
        return shot(c)[y * c.getWidth() + x] & 0xffffff;
    }

    static boolean served(ImageMenu menu, int item)
    {
        return menu.items[item] != null && menu.items[item].imageIndex != -1;
    }

    @Test
    void d1BitmapMenuOnButtonAndLabel() throws Exception
    {
        Harness.login();
        // a blank button (text " ") and a label, each getting a bitmap with items
        String form = Harness.form("", 60, 220, 100, "3 5 5 5 150 60 X 0", "4 6 5 70 150 20 lab 0");
        // form() cannot carry a space as text, so the placeholder X is swapped for a blank
        // afterwards.
        Harness.assertAnswer("PRT=60", Harness.ask("main", form.replace("\ttX\t", "\tt \t")));
        CommandWindow w = Harness.window(60);
        Harness.waitFor("window ready", () -> w.initialized);
        Harness.pause(600);
        JComponent button = (JComponent) Harness.control(w, 5), label = (JComponent) Harness.control(w, 6);
        int from = Harness.mark();
        Harness.push(60, "handleSetWindowCommand\t5\tD1BTN\t2\t-1\t1\t" + item(0, 11, 5, 5, 4, 40, 20, 0, 0, 0, "D1A")
            + item(1, 12, 50, 5, 4, 40, 20, 0, 0, 0, "D1B"));
        Harness.push(60, "handleSetWindowCommand\t6\tD1LAB\t2\t-1\t0\t" + item(0, 21, 10, 5, 1, 8, 8, 255, 0, 0, "nohelp")
            + item(1, 22, 30, 5, 1, 8, 8, 0, 255, 0, "nohelp"));
        awaitGet(from, "D1BTN", 60, 5, "200");
        awaitGet(from, "D1A", 60, 5, "200");
        awaitGet(from, "D1LAB", 60, 6, "200");
        ImageMenu menu = w.findBitmap(5), leds = w.findBitmap(6);
        Harness.waitFor("button images", () -> menu.bitmapIndex != -1 && served(menu, 0) && served(menu, 1));
        Harness.waitFor("label image", () -> leds.bitmapIndex != -1);
        assertEquals(FRAME, pixel(button, 40, 0));   // the bitmap
        assertEquals(FRAME, pixel(button, 5, 5));    // item 0's image
        assertEquals(FRAME, pixel(button, 50, 5));   // item 1's image
        assertEquals(0xff0000, pixel(label, 11, 6)); // LED 0
        assertEquals(0x00ff00, pixel(label, 31, 6)); // LED 1

        mouse(button, MouseEvent.MOUSE_ENTERED, 60, 10);
        assertEquals(0xffffff, pixel(button, 40, 0)); // highlighted
        from = Harness.mark();
        click(button, 60, 10);
        // x 60 falls in item 1, which spans 50 to 90, so LND=1 and WID/HIG are item 1's 40×20. The
        // label click at 31 hits LED 1, which spans 30 to 38 and is 8×8.
        Harness.await(from, "event 60: CLICK:IDN=5:XCO=60:YCO=10:LND=1:WID=40:HIG=20");
        click(label, 31, 6);
        Harness.await(from, "event 60: CLICK:IDN=6:XCO=31:YCO=6:LND=1:WID=8:HIG=8");

        Harness.push(60, "setText\t5\tTOOLTIP:LED:1:Second item\t");
        Harness.waitFor("tooltip set", () -> "Second item".equals(menu.items[1].tooltip));
        mouse(button, MouseEvent.MOUSE_MOVED, 60, 10);
        assertEquals("Second item", button.getToolTipText());

        // the server changes an LED, an item's caption and image, then replaces the label's items
        Harness.push(60, "setBitmapLines\t6\t1\t" + item(1, 22, 30, 5, 1, 8, 8, 0, 0, 255, "nohelp"));
        Harness.waitFor("LED 1 blue", () -> leds.items[1].blue == 255);
        assertEquals(0x0000ff, pixel(label, 31, 6));
        // The leading $ sets the caption "Caption". Without it, as with D1C below, the entry names
        // an image to fetch.
        Harness.push(60, "setBitmapEntry\t5\t11\t$Caption\t");
        Harness.waitFor("caption", () -> "Caption".equals(menu.items[0].caption));
        from = Harness.mark();
        Harness.push(60, "setBitmapEntry\t5\t12\tD1C\t");
        awaitGet(from, "D1C", 60, 5, "200");
        Harness.waitFor("item 1's new image", () -> menu.items[1].dirty
            && "D1C".equals(devwin.pageTitles[menu.items[1].imageIndex]));
        Harness.push(60, "setBitmapText\t6\tx\t4\t0\t" + item(0, 21, 10, 5, 1, 8, 8, 255, 0, 0, "nohelp")
            + item(1, 22, 30, 5, 1, 8, 8, 0, 255, 0, "nohelp") + item(2, 23, 50, 5, 1, 8, 8, 255, 255, 0, "nohelp")
            + "3\t24\t70\t25\t0\t100\t0\t60\t14\t12\t0\t0\t0\t0\t0\t0\tText\t"); // a text in TimesRoman 12
        Harness.waitFor("three LEDs and a text", () -> leds.itemCount == 4 && leds.items[3] != null && "Text".equals(leds.items[3].label));
        assertEquals(0x00ff00, pixel(label, 31, 6));
        assertEquals(0xffff00, pixel(label, 51, 6));
        assertTrue(java.util.Arrays.stream(shot(label)).anyMatch(p -> (p & 0xffffff) == 0)); // the text is black, not yellow
    }

    @Test
    void d2WindowAndSheetTabIcons() throws Exception
    {
        CommandWindow w = Harness.open("", 61, 200, 80, "4 5 5 5 100 20 text 0");
        Harness.waitFor("window icon", () -> w.getIconImage() != null);
        assertSame(devwin.images[devwin.thread.findSlot("BMP_SYSV", "local")], w.getIconImage());

        CommandWindow page = Harness.open("1261", 62, 200, 80, "4 5 5 5 100 20 text 0");
        Harness.waitFor("sheet icon", () -> page.sheet.getIconImage() != null);
        int from = Harness.mark();
        Harness.push(62, "setCaption\tFirst page\tD2TAB\t");
        awaitGet(from, "D2TAB", 62, -3, "200");
        Harness.waitFor("tab icon", () -> page.sheet.content.tabbedPane.getIconAt(0) != null);
        assertEquals("First page", page.sheet.content.tabbedPane.getTitleAt(0));
        Image icon = ((javax.swing.ImageIcon) page.sheet.content.tabbedPane.getIconAt(0)).getImage();
        assertSame(devwin.images[devwin.thread.findSlot("D2TAB", page.dialogName)], icon);
    }

    @Test
    void d3WebPaneShowsServerPageAndReportsServerLinks() throws Exception
    {
        Harness.startServer();
        Files.writeString(Harness.folder.resolve("d3.html"),
            "<html><body><h1>Served page</h1><a href=\"/@more.html\">server link</a></body></html>");
        CommandWindow w = Harness.open("", 63, 240, 120, "4 5 5 5 220 100 pane 0");
        int from = Harness.mark();
        Harness.push(63, "load\t5\t@d3.html\t");
        Harness.await(from, "get /@d3.html -> 200");
        Harness.waitFor("web pane", () -> w.findWebPane(5) != null);
        WebPane pane = w.findWebPane(5);
        Harness.waitFor("page shown", () -> text(pane).contains("Served page"));
        assertTrue(pane.scrollPane.isShowing());
        assertEquals(Harness.url() + "/@d3.html", Harness.ask(63, "getText\t5\t").trim());

        // the user clicks the link
        int at = text(pane).indexOf("server link") + 2;
        // A one-element array, since the lambda cannot assign a local.
        Rectangle[] r = new Rectangle[1];
        Harness.onEdt(() -> {
            try {
                r[0] = pane.modelToView2D(at).getBounds();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        click(pane, r[0].x + 1, r[0].y + r[0].height / 2);
        // Colons in the reported URL arrive as "@semicolon@".
        Harness.await(from, "event 63: DCLICK:IDN=5:DSC=" + Harness.url().replace(":", "@semicolon@") + "/@more.html");
        Harness.waitFor("linked page shown", () -> text(pane).contains("More help"));

        // the page is laid out again at the pane's new size when the user resizes the window
        Component control = Harness.control(w, 5);
        int width = control.getWidth();
        // Doubling the window must grow the control. With a width of 220, the wait ends once it
        // passes 330.
        Harness.onEdt(() -> w.setSize(w.getWidth() * 2, w.getHeight() * 2));
        Harness.waitFor("control scaled", () -> control.getWidth() > width * 3 / 2);
        // An empty task queued behind the resize handling returns only after that handling has
        // run, so the pane's width has been set by then.
        Harness.onEdt(() -> { });
        assertEquals(control.getWidth(), pane.getWidth());
    }

    static String text(WebPane pane)
    {
        try {
            HTMLDocument doc = (HTMLDocument) pane.getDocument();
            return doc.getText(0, doc.getLength());
        } catch (Exception e) {
            // Any failure reads as empty text, so a waitFor on it simply keeps polling.
            return "";
        }
    }

    /**
     * Each request names the image, the asking window (PRT), the main one (MPR) and the control (IDN), with a
     * fresh cookie and no fragment; here for a bitmap and the three images of a tile item, which is drawn.
     */
    @Test
    void loadgifRequestLineForBitmapAndTiles() throws Exception
    {
        CommandWindow w = Harness.open("", 64, 200, 80, "4 7 5 5 150 60  0");
        int from = Harness.mark();
        // Type 10 is a tile item whose three images are named by comma-separated labels.
        Harness.push(64, "handleSetWindowCommand\t7\tRL_BMP\t1\t-1\t1\t" + item(0, 1, 5, 5, 10, 40, 20, 0, 0, 0, "RL_T0,RL_T1,RL_T2"));
        java.util.Set<String> cookies = new java.util.HashSet<>();
        for (String name : new String[] { "RL_BMP", "RL_T0", "RL_T1", "RL_T2" })
            cookies.add(awaitGet(from, name, 64, 7, "200").replaceAll("LOADGIF.*", ""));
        assertEquals(4, cookies.size());
        ImageMenu menu = w.findBitmap(7);
        Harness.waitFor("bitmap and tiles", () -> menu.bitmapIndex != -1 && menu.items[0].imageIds[2] != -1);
        assertEquals("RL_T0", devwin.pageTitles[menu.items[0].imageIds[0]]);
        assertEquals(FRAME, pixel((JComponent) Harness.control(w, 7), 5, 5)); // tile 0 drawn in its state 0 image

        // a server addressed by an IPv6 literal keeps the configured protocol
        java.net.URL[] asked = new java.net.URL[1];
        // Records the URL it is asked for and fetches nothing.
        BmpServer loader = new BmpServer(devwin.instance) {
            public Image loadImage(java.net.URL url) { asked[0] = url; return null; }
        };
        String host = w.host, protocol = w.applet.protocol;
        w.host = "::1";
        w.applet.protocol = "https";
        loader.processRequest(new Item("RL_V6", 7, w, menu, null, 0, 1, "v6", null, null, null, null));
        w.host = host;
        w.applet.protocol = protocol;
        assertEquals("https://[::1]:" + w.applet.webPort, asked[0].toString().replaceAll("/-?\\d+LOADGIF.*", ""));
    }

    /** The loader wakes for every request, also for one added just as it finds the queue empty. */
    @Test
    void loaderWakesForEachRequest()
    {
        BmpServer loader = new BmpServer(null);
        assertTimeoutPreemptively(java.time.Duration.ofSeconds(20), () -> {
            // A request added just as the loader finds the queue empty must still wake it. A lost
            // wake-up leaves the queue non-empty forever, and the 20 s preemptive timeout then
            // fails the test.
            for (int i = 0; i < 20000; i++) { // added as the callers add them; a closed window's request is dropped
                loader.requests.add(new Item("GONE", 0, null, null, null, 0, 1, "q", null, null, null, null));
                loader.resume();
                while (loader.requests.size() > 0)
                    Thread.onSpinWait();
            }
        });
    }

    /** An image is fetched once per window (dialog) and handed from the cache to every later asker. */
    @Test
    void imageCacheLookup() throws Exception
    {
        CommandWindow w = Harness.open("", 65, 200, 80, "4 5 5 5 100 40 a 0", "4 6 5 45 100 40 b 0");
        int from = Harness.mark();
        Harness.push(65, "handleSetWindowCommand\t5\tCACHED\t0\t-1\t");
        Harness.push(65, "handleSetWindowCommand\t6\tCACHED\t0\t-1\t");
        Harness.waitFor("both bitmaps", () -> w.findBitmap(5) != null && w.findBitmap(5).bitmapIndex != -1
            && w.findBitmap(6) != null && w.findBitmap(6).bitmapIndex != -1);
        // Both controls get the one cached image index.
        assertEquals(w.findBitmap(5).bitmapIndex, w.findBitmap(6).bitmapIndex);
        awaitGet(from, "CACHED", 65, 5, "200");
        // Leaves time for a second fetch to show before counting.
        Harness.pause(300);
        assertEquals(1, count(from, "BMP=CACHED:PRT=65:"));

        CommandWindow other = Harness.open("", 66, 200, 80, "4 5 5 5 100 40 a 0");
        from = Harness.mark();
        Harness.push(66, "handleSetWindowCommand\t5\tCACHED\t0\t-1\t");
        awaitGet(from, "CACHED", 66, 5, "200");
        Harness.waitFor("other window's bitmap", () -> other.findBitmap(5) != null && other.findBitmap(5).bitmapIndex != -1);
        // Another window fetches again and gets its own index.
        assertNotEquals(w.findBitmap(5).bitmapIndex, other.findBitmap(5).bitmapIndex);

        // a window icon request that finds its image cached meanwhile still gets the icon, without a fetch
        Harness.waitFor("window icon", () -> other.getIconImage() != null);
        // Cleared so that only the request below can set the icon again.
        Harness.onEdt(() -> other.setIconImage(null));
        from = Harness.mark();
        devwin.thread.processRequest(new Item("BMP_SYSV", -2, other, null, null, 0, 6, "local", null, null, null, null));
        assertSame(devwin.images[devwin.thread.findSlot("BMP_SYSV", "local")], other.getIconImage());
        assertFalse(Harness.printed(from, "BMP=BMP_SYSV:", 300));
    }

    /** A framed bitmap button: a push button pops back up, a toggle button stays down until clicked again. */
    @Test
    void bitmapButtonPushesAndToggles() throws Exception
    {
        CommandWindow w = Harness.open("", 68, 260, 90, "3 5 5 5 120 70 Push 0", "3 6 130 5 120 70 Toggle 0");
        JComponent push = (JComponent) Harness.control(w, 5), toggle = (JComponent) Harness.control(w, 6);
        Harness.push(68, "handleSetWindowCommand\t5\tPUSHB\t0\t0\t");
        Harness.push(68, "handleSetWindowCommand\t6\tTOGB\t0\t2\t");
        Harness.waitFor("bitmaps", () -> w.findBitmap(5) != null && w.findBitmap(5).bitmapIndex != -1
            && w.findBitmap(6) != null && w.findBitmap(6).bitmapIndex != -1);
        int from = Harness.mark();
        click(push, 60, 20);
        Harness.await(from, "event 68: CLICK:IDN=5");
        assertEquals("0", Harness.ask(68, "isCheckButton\t5\t").trim());
        click(toggle, 60, 20);
        Harness.await(from, "event 68: CLICK:IDN=6");
        assertEquals("1", Harness.ask(68, "isCheckButton\t6\t").trim());
        // Kept to compare the down drawing with the one after the second click.
        int[] down = shot(toggle);
        click(toggle, 60, 20);
        assertEquals("0", Harness.ask(68, "isCheckButton\t6\t").trim());
        assertFalse(java.util.Arrays.equals(down, shot(toggle))); // drawn pressed, then raised
    }

    /** A name the server lacks (404) leaves its place blank and the loader goes on; an unknown control is ignored. */
    @Test
    void missingImageLeavesItsPlaceBlank() throws Exception
    {
        Harness.startServer();
        // An empty file is written, yet the request is still expected to answer 404.
        Files.write(Harness.folder.resolve("MISSING.png"), new byte[0]);
        CommandWindow w = Harness.open("", 67, 200, 100, "4 5 5 5 150 40  0", "4 6 5 50 150 40  0");
        JComponent blank = (JComponent) Harness.control(w, 5), label = (JComponent) Harness.control(w, 6);
        int from = Harness.mark();
        Harness.push(67, "handleSetWindowCommand\t99\tNOWHERE\t0\t-1\t");
        Harness.push(67, "handleSetWindowCommand\t5\tMISSING.png\t0\t-1\t");
        Harness.push(67, "handleSetWindowCommand\t6\tMB_BMP\t2\t-1\t1\t" + item(0, 1, 5, 5, 4, 40, 20, 0, 0, 0, "MISSING.png")
            + item(1, 2, 50, 5, 4, 40, 20, 0, 0, 0, "PRESENT"));
        awaitGet(from, "MISSING.png", 67, 5, "404");
        awaitGet(from, "PRESENT", 67, 6, "200");
        ImageMenu menu = w.findBitmap(6);
        Harness.waitFor("the bitmap and the present item", () -> menu.bitmapIndex != -1 && served(menu, 1));
        assertEquals(-1, w.findBitmap(5).bitmapIndex);
        assertEquals(-1, menu.items[0].imageIndex);
        assertEquals(blank.getBackground().getRGB() & 0xffffff, pixel(blank, 6, 6)); // no picture
        assertEquals(0xdde6f0, pixel(label, 6, 6));  // the bitmap shows where item 0 would be
        assertEquals(FRAME, pixel(label, 50, 5));    // item 1
        // NOWHERE was pushed first and later lines have already arrived, so no wait is needed.
        assertFalse(Harness.printed(from, "BMP=NOWHERE:", 0));
    }
}
