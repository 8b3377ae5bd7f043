import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.tree.TreePath;
import org.junit.jupiter.api.Test;

/**
 * Tables, trees and the scroll canvas through the stand-in; then the rules they rest
 * on: the sort order, the selection when rows go, the scroll mapping, the txt and csv formats.
 */
class TablesTest
{
    /** One table cell: unused, border, fill, active, fore, text, image, font kind, size, offset. */
    static String cell(String text, String image)
    {
        return "0\t12632256\t16777215\t16777215\t0\t" + text + "\t" + image + "\t0\t0\t0\t";
    }

    /** An addTableCell line: a header (T), appended (A), inserted (I) or replacing (R) row. */
    static String row(int id, char type, int idx, String... cells)
    {
        // Fields: the table's id, the row type, the number of cells and the row index; then the
        // row's own fields, then the cells, each already ending with a tab.
        return "addTableCell\t" + id + "\t" + type + "\t" + cells.length + "\t" + idx
            + "\t0\t16777215\t16777215\t0\t3170496\t0\t-1\t0\t0\t0\t" + String.join("", cells);
    }

    /** A table on label id of a new window: a header, then one row per array of texts. */
    static GridView table(int port, int id, String h, String[] header, String[]... body) throws Exception
    {
        // The label with the given id holds the table, with height h. The button id + 1 sits below
        // it.
        CommandWindow w = Harness.open("", port, 230, 120, "4 " + id + " 5 5 200 " + h + " t 0", "3 " + (id + 1) + " 5 100 50 14 Press 0");
        List<String> cells = new ArrayList<>();
        for (String text : header)
            cells.add(cell(text, ""));
        // The header row goes first; each body row is appended after it.
        Harness.push(port, row(id, 'T', 0, cells.toArray(new String[0])));
        for (String[] texts : body) {
            cells.clear();
            for (String text : texts)
                cells.add(text.endsWith(".gif") ? cell("", text) : cell(text, ""));
            Harness.push(port, row(id, 'A', 0, cells.toArray(new String[0])));
        }
        // Without this, findTable could run before the pushed rows arrive.
        sync(port);
        GridView t = w.findTable(id);
        shot(t.view); // the first paint shows the scroll bars
        return t;
    }

    /** Waits until the window has run every command pushed before. */
    static void sync(int port)
    {
        // The window answers a question only after the commands pushed before it, so waiting for
        // the answer waits for them. The answer itself is not used.
        Harness.ask(port, "getNLines\t0\t");
    }

    static void mouse(Component c, int id, int x, int y, int clicks, int button) throws Exception
    {
        // Press and drag events carry the button-1-down flag, as real ones do.
        int mask = id == MouseEvent.MOUSE_PRESSED || id == MouseEvent.MOUSE_DRAGGED ? MouseEvent.BUTTON1_DOWN_MASK : 0;
        Harness.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), mask, x, y, clicks, false, button)));
    }

    static void click(Component c, int x, int y, int clicks) throws Exception
    {
        // Press, release, then click: the order AWT delivers them in.
        mouse(c, MouseEvent.MOUSE_PRESSED, x, y, clicks, MouseEvent.BUTTON1);
        mouse(c, MouseEvent.MOUSE_RELEASED, x, y, clicks, MouseEvent.BUTTON1);
        mouse(c, MouseEvent.MOUSE_CLICKED, x, y, clicks, MouseEvent.BUTTON1);
    }

    static int[] shot(JComponent c) throws Exception
    {
        // The pixels come back row by row, so pixel (x, y) is at index y * width + x.
        BufferedImage shot = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> c.paint(shot.getGraphics()));
        return shot.getRGB(0, 0, c.getWidth(), c.getHeight(), null, 0, c.getWidth());
    }

    static String text(GridView t, int row, int col)
    {
        return t.getRow(row).getItem(col).text;
    }

    static List<String> column(GridView t, int col)
    {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < t.rows.size(); i++)
            texts.add(text(t, i, col));
        return texts;
    }

    static final String[] HEADER = { "Name", "Size", "Icon" };

    static String[][] body(int n)
    {
        String[][] rows = new String[n][];
        for (int i = 0; i < n; i++)
            rows[i] = new String[] { "row" + (char) ('a' + i), String.valueOf(i * 7), "tab.gif" };
        return rows;
    }

    // a table with a header and an image column scrolls, sends CLICK and DCLICK with its row
    // and cell, shows a cell's tooltip, takes cell changes and loses rows
    @Test
    void c1TableShowsScrollsAndSendsClicks() throws Exception
    {
        int from = Harness.mark();
        // Ten body rows plus the header make 11 rows.
        GridView t = table(40, 41, "60", HEADER, body(10));
        JComponent view = t.view;
        // The image is asked for from the server by name before the cell can show it.
        Harness.await(from, "BMP=tab.gif:PRT=40:");
        // imageIndex stays -1 until the image has loaded.
        Harness.waitFor("image cell", () -> t.getRow(1).getItem(2).imageIndex != -1);
        assertEquals(11, t.rows.size());
        assertTrue(t.hasVScroll);

        // topRow starts at 1, the first row under the header, and one arrow click moves it one
        // row.
        click(view, t.viewWidth - 5, t.viewHeight - 5, 1); // the down arrow
        assertEquals(2, t.topRow);
        // The thumb is dragged down in 4 px steps, stopping 20 px above the bottom, clear of the
        // down arrow.
        mouse(view, MouseEvent.MOUSE_PRESSED, t.viewWidth - 5, t.vScrollPos + 5, 1, MouseEvent.BUTTON1);
        for (int y = t.vScrollPos + 6; y < t.viewHeight - 20; y += 4)
            mouse(view, MouseEvent.MOUSE_DRAGGED, t.viewWidth - 5, y, 1, MouseEvent.BUTTON1);
        mouse(view, MouseEvent.MOUSE_RELEASED, t.viewWidth - 5, t.viewHeight - 21, 1, MouseEvent.BUTTON1);
        assertTrue(t.topRow > 5, "dragged to " + t.topRow);
        click(view, t.viewWidth - 5, 5, 1); // the up arrow
        while (t.topRow > 1)
            click(view, t.viewWidth - 5, 5, 1);

        Rectangle r = t.findCellRect(3, 1);
        from = Harness.mark();
        click(view, r.x + 5, r.y + 5, 1);
        click(view, r.x + 5, r.y + 5, 2);
        // CLICK carries the pointer's position, then the row as LND and the column as SCR.
        Harness.await(from, "event 40: CLICK:IDN=41:XCO=" + (r.x + 5) + ":YCO=" + (r.y + 5) + ":LND=3:SCR=1");
        Harness.await(from, "event 40: DCLICK:IDN=41:XCO=" + (r.x + 5) + ":YCO=" + (r.y + 5) + ":LND=3:SCR=1");
        assertEquals(3, t.selectedRow);

        // TOOLTIP:TABLE is followed by the row, the column and the tip's text.
        Harness.push(40, "setText\t41\tTOOLTIP:TABLE:2:0:second row\t");
        Harness.push(40, "setTableCell\t41\t2\t1\t-1\t0\t0\t16711680\t16711680\t255\tchanged\t\t1\t1\t0\t0\t");
        sync(40);
        Rectangle tip = t.findCellRect(2, 0);
        mouse(view, MouseEvent.MOUSE_MOVED, tip.x + 5, tip.y + 5, 0, 0);
        assertEquals("second row", view.getToolTipText());
        assertEquals("changed", text(t, 2, 1));
        assertEquals(16711680, t.getRow(2).getItem(1).fillColor);

        // a table id the window lacks is harmless
        Harness.push(40, row(49, 'A', 0, cell("x", "")));
        Harness.push(40, "setTableCell\t49\t1\t1\t-1\t0\t0\t0\t0\t0\tx\t\t1\t1\t0\t0\t");
        // Deleting row 1 removes rowa, so column 1 becomes Size, changed (rowb's 7), 14, 21.
        assertEquals("1 ", Harness.ask(40, "deleteLine\t41\t1\t"));
        assertNull(t.host.findTable(49));
        assertEquals(List.of("Size", "changed", "14", "21"), column(t, 1).subList(0, 4));
        Harness.push(40, "clearListBox\t41\t");
        sync(40);
        assertEquals(1, t.rows.size()); // the header stays
        Harness.push(40, row(41, 'A', 0, cell("a text long enough for the label's smaller font to cut it", "")));
        sync(40);
        assertTrue(t.getRow(1).getItem(0).cellWidth > view.getFontMetrics(t.baseFont).stringWidth(text(t, 1, 0)));

        // a table put on a button of a grown window is painted at the size the button grows to
        CommandWindow w = t.host;
        Component press = Harness.control(w, 42);
        int small = press.getWidth();
        // Doubling the window scales the controls, including the button the next table goes on.
        Harness.onEdt(() -> w.setSize(w.getWidth() * 2, w.getHeight() * 2));
        Harness.waitFor("window scaled", () -> view.getWidth() > 500);
        Harness.push(40, row(42, 'T', 0, cell("On button", "")));
        Harness.push(40, "setText\t41\tx\t"); // lays the window out again
        // "Grown" means more than half as wide again.
        Harness.waitFor("button grown", () -> press.getWidth() > small * 3 / 2);
        shot(w.findTable(42).view);
        assertEquals(press.getWidth(), w.findTable(42).viewWidth);
    }

    // the server opens a text editor and a combo on cells; what the user enters goes back as TBLED
    @Test
    void c2CellEditorsSendTbled() throws Exception
    {
        GridView t = table(41, 51, "60", HEADER, body(3));
        CommandWindow w = t.host;
        Component press = Harness.control(w, 52);
        // This opens a text editor on row 2, column 1, which holds rowb's size 7.
        Harness.push(41, "setTableOptions\t51\t2\t1\tNOMENU\t");
        sync(41);
        EditableTextField field = (EditableTextField) w.cellEditor;
        assertEquals("7", field.getText());
        // the editor lies on its cell
        Rectangle cellOnPanel = t.findCellRect(2, 1);
        cellOnPanel.translate(t.view.getX(), t.view.getY());
        // A few pixels of tolerance allow for the editor's border.
        assertEquals(cellOnPanel.x, field.getX(), 3);
        assertEquals(cellOnPanel.y, field.getY(), 3);
        assertEquals(cellOnPanel.width, field.getWidth(), 4);

        int from = Harness.mark();
        Harness.onEdt(() -> {
            field.setText("77");
            field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_ENTER, '\n'));
        });
        // In TBLED, YCO is the row and XCO the column, unlike CLICK, where they are pixel
        // positions.
        Harness.await(from, "event 41: TBLED:IDN=51:YCO=2:XCO=1:DSC=77");
        assertEquals("77", text(t, 2, 1));
        assertNull(w.cellEditor);
        assertSame(press, Harness.control(w, 52)); // closing the editor left the form's controls alone

        // A combo on row 1, column 0 with three choices; the cell's text rowa starts selected.
        Harness.push(41, "setTableOptions\t51\t1\t0\t3\trowa\tfirst\tsecond\t");
        sync(41);
        ComboBoxControl combo = (ComboBoxControl) w.cellEditor;
        assertEquals("rowa", combo.getSelectedItem());
        from = Harness.mark();
        Harness.onEdt(() -> combo.setSelectedIndex(2));
        // DSC is the chosen text; LND is its index in the list.
        Harness.await(from, "event 41: TBLED:IDN=51:YCO=1:XCO=0:DSC=second:LND=2");
        assertEquals("second", text(t, 1, 0));

        // strong mode: a click elsewhere commits the typed text
        Harness.push(41, "setTableOptions\t51\t3\t0\tSTRONG\t");
        Harness.push(41, "setTableOptions\t59\t3\t0\tSTRONG\t"); // no such table
        sync(41);
        EditableTextField strong = (EditableTextField) w.cellEditor;
        Harness.onEdt(() -> strong.setText("third"));
        from = Harness.mark();
        Rectangle other = t.findCellRect(1, 1);
        // In strong mode, clicking another cell commits the editor's text.
        click(t.view, other.x + 3, other.y + 3, 1);
        Harness.await(from, "event 41: TBLED:IDN=51:YCO=3:XCO=0:DSC=third");
        assertEquals("third", text(t, 3, 0));
    }

    /** Closes the print dialog (or the message that there is no printer). */
    static void closePrintDialog() throws Exception
    {
        // With no printer, a message appears instead of the print dialog; both are closed the same
        // way.
        Dialog print = Harness.anyDialog("Print", "Message");
        for (AbstractButton b : Harness.all(print, AbstractButton.class))
            if ("Cancel".equals(b.getText()) || "OK".equals(b.getText()))
                Harness.onEdt(b::doClick);
        Harness.waitFor("print dialog closed", () -> !print.isShowing());
    }

    // printing a table reaches the print dialog (or the message that there is no printer); a
    // page is laid out for a header wider than the body and for rows never filled
    @Test
    void c3PrintReachesThePrintDialog() throws Exception
    {
        GridView t = table(42, 61, "60", HEADER, body(3));
        Harness.push(42, "tableOperation\t69\tPRINTR\tnone\t"); // no such table: nothing opens
        Harness.push(42, "tableOperation\t61\tPRINTR\tMy table\t");
        closePrintDialog();

        // Replacing row 0 gives a header of four cells, wider than the three-cell body.
        Harness.push(42, row(61, 'R', 0, cell("Name", ""), cell("Size", ""), cell("Icon", ""), cell("Note", "")));
        // Index 6 lies past the last body row, so rows 4 and 5 are never filled.
        Harness.push(42, row(61, 'R', 6, cell("last", "")));
        sync(42);
        PagePrinter[] printer = new PagePrinter[1];
        // The constructor does not return until the print dialog is closed, so it runs on a thread
        // of its own while this one closes the dialog.
        Thread made = new Thread(() -> printer[0] = new PagePrinter(t, "My table"));
        made.start();
        closePrintDialog();
        made.join();
        // 612 by 792 points is a US Letter page.
        BufferedImage page = new BufferedImage(612, 792, BufferedImage.TYPE_INT_RGB);
        assertEquals(Printable.PAGE_EXISTS, printer[0].print(page.getGraphics(), new PageFormat(), 0));
    }

    /** Saves table 71 of window 43 by the save dialog, as the user picks file. */
    static String save(String operation, File file) throws Exception
    {
        Harness.push(43, "tableOperation\t71\t" + operation + "\t/far/away/suggested.name\t");
        JDialog dialog = Harness.dialog("Save");
        JFileChooser chooser = Harness.all(dialog, JFileChooser.class).get(0);
        // Only the file name of the suggested path is offered; its folder is dropped.
        assertEquals("suggested.name", chooser.getSelectedFile().getName());
        Harness.onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertEquals("Table saved in file:\n" + file, Harness.message("Done"));
        return Files.readString(file.toPath());
    }

    // a table saved as txt and as csv, with and without titles
    @Test
    void c4SaveAsTxtAndCsv() throws Exception
    {
        table(43, 71, "60", new String[] { "Name", "Note" }, new String[] { "a", "one, two" },
            new String[] { "longer name", "x" });
        Path dir = Files.createTempDirectory("tables");
        // Each column is padded to its widest value plus one space: "longer name" is 11
        // characters, so "a" takes 12; "one, two" is 8, so "x" takes 9. Every line ends with CRLF.
        assertEquals("a           one, two \r\nlonger name x        \r\n", save("SAVETEXTR", dir.resolve("t.txt").toFile()));
        // Here the titles come first, and a comma inside a value becomes a space, so "one, two" is
        // written as "one  two".
        assertEquals("Name,Note\r\na,one  two\r\nlonger name,x\r\n",
            save("SAVETEXTWITHTITLER,CSV", dir.resolve("t.csv").toFile()));

        // cancelled: no file, no message
        Harness.push(43, "tableOperation\t71\tSAVETEXTR,CSV\tx.csv\t");
        JDialog dialog = Harness.dialog("Save");
        Harness.onEdt(() -> Harness.all(dialog, JFileChooser.class).get(0).cancelSelection());
        // Once the window has run the cancel, no Done message may be showing.
        sync(43);
        for (Window w : Window.getWindows())
            assertFalse(w instanceof Dialog && w.isShowing() && "Done".equals(((Dialog) w).getTitle()));
    }

    // a tree is built, changed and clicked; a node has a tooltip
    @Test
    void c5TreeBuiltChangedAndClicked() throws Exception
    {
        CommandWindow w = Harness.open("", 44, 200, 150, "4 81 5 5 150 120 t 0");
        Harness.push(44, "treeCreate\t81\t16777215\t");
        // The fields are the tree's id, the node's id, its parent (0 for the top level), the
        // label, the image and the position; -1 appends.
        Harness.push(44, "treeSetNode\t81\t1\t0\tServers\ttree.gif\t-1\t");
        Harness.push(44, "treeSetNode\t81\t2\t1\tbeta\t\t-1\t");
        Harness.push(44, "treeSetNode\t81\t3\t1\talpha\t\t0\t"); // put first
        Harness.push(44, "treeSetNode\t81\t4\t0\tPrinters\t\t-1\t");
        Harness.push(44, "treeSetNode\t89\t5\t0\tnowhere\t\t-1\t"); // no such control
        Harness.push(44, "treeSelectNode\t81\t1\tEXPAND\t");
        // In the tooltip a backquote becomes a line break, checked below as beta<br>server.
        Harness.push(44, "setText\t81\tTOOLTIP:LED:2:beta`server\t");
        sync(44);
        ItemTree tree = w.findTree(81);
        assertNull(w.findTree(89));
        assertTrue(tree.isShowing());
        // The tree shows in place of its control, which is hidden.
        assertFalse(Harness.control(w, 81).isVisible());
        List<String> shown = new ArrayList<>();
        Harness.onEdt(() -> {
            // Row 0 is skipped, so the list starts with the first top-level node.
            for (int i = 1; i < tree.getRowCount(); i++)
                shown.add(tree.getPathForRow(i).getLastPathComponent().toString());
        });
        assertEquals(List.of("Servers", "alpha", "beta", "Printers"), shown);
        Harness.waitFor("node icon", () -> tree.findNode(1).imageIndex != -1);

        // Rows 1 to 3 are Servers, alpha and beta.
        Rectangle beta = tree.getRowBounds(3);
        int from = Harness.mark();
        click(tree, beta.x + 5, beta.y + 5, 1);
        click(tree, beta.x + 5, beta.y + 5, 2);
        // A right-button press sends CLICK with the extra SCR field.
        mouse(tree, MouseEvent.MOUSE_PRESSED, beta.x + 5, beta.y + 5, 1, MouseEvent.BUTTON3);
        Harness.await(from, "event 44: CLICK:IDN=81:LND=2");
        Harness.await(from, "event 44: DCLICK:IDN=81:LND=2");
        Harness.await(from, "event 44: CLICK:IDN=81:LND=2:SCR=9998");
        assertTrue(tree.getToolTipText(new MouseEvent(tree, MouseEvent.MOUSE_MOVED, 0, 0, beta.x + 5, beta.y + 5, 0, false)).contains("beta<br>server"));

        Harness.push(44, "treeReplaceNode\t81\t2\tgamma\t\t");
        Harness.push(44, "treeDelNode\t81\t3\t");
        Harness.push(44, "treeSelectNode\t81\t1\tCOLLAPSE\t");
        sync(44);
        assertEquals("gamma", tree.findNode(2).label);
        assertNull(tree.findNode(3));
        assertTrue(tree.isCollapsed(new TreePath(tree.findNode(1).getPath())));
        Harness.onEdt(() -> tree.sortChildren(null, 0)); // the top level, by label
        // Sorting by label puts Printers before Servers, and rootNodes follows the new order.
        assertEquals("Printers", ((TreeNodeItem) tree.rootNode.getChildAt(0)).label);
        assertSame(tree.rootNode.getChildAt(0), tree.rootNodes.get(0));
        // Deleting node 0 removes every node.
        Harness.push(44, "treeDelNode\t81\t0\t");
        sync(44);
        assertEquals(0, tree.nodeList.size());

        // the tree follows its control when the user resizes the window
        Component control = Harness.control(w, 81);
        int width = control.getWidth();
        Harness.onEdt(() -> w.setSize(w.getWidth() * 2, w.getHeight() * 2));
        Harness.waitFor("control scaled", () -> control.getWidth() > width * 3 / 2);
        // An empty task on the event thread waits until the layout work queued before it has run.
        Harness.onEdt(() -> { });
        Insets in = tree.scrollPane.getInsets();
        // The viewport is as wide as the control minus the scroll pane's insets.
        assertEquals(control.getWidth() - in.left - in.right, tree.getParent().getWidth()); // the viewport
        Harness.push(44, "setVisibility\t0\t0\t81\t");
        sync(44);
        assertFalse(tree.scrollPane.isVisible(), "the tree's scroll pane hidden with it");
    }

    // the scroll canvas shows its cells, scrolls, is clicked and has cell tooltips
    @Test
    void c6ScrollCanvas() throws Exception
    {
        CommandWindow w = Harness.open("", 45, 200, 120, "4 91 5 5 150 60 t 0");
        JComponent view = (JComponent) Harness.control(w, 91);
        int from = Harness.mark();
        Harness.push(45, "setItemCaption\t91\t\t1\t16777184\t0\t");
        Harness.push(45, "addCanvasCell\t91\t1\t5\t5\t100\t50\t255\t1\t2\t");
        Harness.push(45, "addCanvasCell\t91\t3\t10\t20\tHello\t0\t16777215\t8421504\t1\t0\t0\t");
        Harness.push(45, "addCanvasCell\t91\t2\t60\t30\tcanvas.gif\t1\t");
        // A cell at y 400 lies far below the 60 px view, so the canvas needs vertical scrolling.
        Harness.push(45, "addCanvasCell\t91\t3\t20\t400\tFar\t16711680\t16777215\t0\t0\t2\t0\t");
        Harness.push(45, "addCanvasCell\t99\t3\t20\t40\tlost\t0\t0\t0\t0\t0\t0\t"); // no such control
        Harness.push(45, "addCanvasCell\t91\t1\t20\t12\t60\t12\t65280\t0\t1\t"); // style 0: a plain line
        Harness.push(45, "addCanvasCell\t91\t3\t70\t5\tBold\t0\t16777215\t0\t1\t0\t0\t");
        Harness.push(45, "addCanvasCell\t91\t3\t110\t5\tPlain\t0\t16777215\t0\t0\t0\t0\t");
        Harness.push(45, "setText\t91\tTOOLTIP:LED:1:greeting\t");
        sync(45);
        ScrollCanvas canvas = w.findScrollCanvas(91);
        assertNull(w.findScrollCanvas(99));
        // Seven cells were sent to 91; the one for 99 is dropped.
        assertEquals(7, canvas.items.size());
        Harness.await(from, "BMP=canvas.gif:PRT=45:");
        Harness.waitFor("image cell", () -> canvas.getItem(2).imageIndex != -1);
        int[] pixels = shot(view);
        // The low 24 bits are the pixel's RGB value.
        assertEquals(16777184, pixels[3 * view.getWidth() + 30] & 0xffffff); // the background
        boolean line = false;
        // The line is looked for anywhere in column x 55.
        for (int y = 0; y < view.getHeight(); y++)
            line |= (pixels[y * view.getWidth() + 55] & 0xffffff) == 255;
        assertTrue(line, "the blue line crosses x 55");
        assertEquals(65280, pixels[12 * view.getWidth() + 40] & 0xffffff);
        // the plain cell after the styled ones keeps the plain font the paint began with
        int plain = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics().getFontMetrics().stringWidth("Plain ");
        assertEquals(plain, canvas.getItem(6).bounds.width);
        assertTrue(canvas.needsVerticalScroll);

        Rectangle hello = new Rectangle(canvas.getItem(1).bounds);
        from = Harness.mark();
        click(view, hello.x + 3, hello.y + 3, 1);
        Harness.await(from, "event 45: CLICK:IDN=91:XCO=" + (hello.x + 3) + ":YCO=" + (hello.y + 3) + ":LND=1");
        mouse(view, MouseEvent.MOUSE_MOVED, hello.x + 3, hello.y + 3, 0, 0);
        assertEquals("greeting", view.getToolTipText());

        click(view, canvas.viewWidth - 5, canvas.viewHeight - 5, 1); // the down arrow
        // Only the vertical offset is checked; the horizontal position of the cells is not tested.
        assertTrue(canvas.vThumb > 15);
        // Painting lays the cells out again at the new offset.
        shot(view);
        // Cells move up by vThumb - 15, so 15 is the thumb's resting value. With vThumb 27, Hello
        // moves up 12 px.
        assertEquals(hello.y - (canvas.vThumb - 15), canvas.getItem(1).bounds.y);
        Harness.pause(550);
        from = Harness.mark();
        click(view, 2, 2, 1); // on no cell
        // A click on no cell sends LND=-1.
        Harness.await(from, "event 45: CLICK:IDN=91:XCO=2:YCO=2:LND=-1");
    }

    // ORDERBY: mode 0 sorts down, any other mode up, as strings; the header shows it; the
    // selection follows its row; column -1 only clears the marks
    @Test
    void sortOrder() throws Exception
    {
        GridView t = table(46, 101, "60", new String[] { "Name", "No" }, new String[] { "b", "10" },
            new String[] { "c", "9" }, new String[] { "a", "100" });
        // Row 2 holds "c".
        Harness.push(46, "selectRowCommand\t101\t1\t2\t"); // "c"
        // Column 0, mode 1: the rows sort up and the title gets " ^ ".
        Harness.push(46, "callFunction\tORDERBY\t101\t0\t1\t");
        sync(46);
        assertEquals(List.of("Name ^ ", "a", "b", "c"), column(t, 0));
        assertEquals("c", text(t, t.selectedRow, 0));
        Harness.push(46, "callFunction\tORDERBY\t101\t0\t0\t");
        sync(46);
        assertEquals(List.of("Name v ", "c", "b", "a"), column(t, 0));
        // The sort is by string, so 100 comes before 9. "No" is too short for a mark, and Name
        // loses its mark.
        Harness.push(46, "callFunction\tORDERBY\t101\t1\t1\t");
        Harness.push(46, "callFunction\tORDERBY\t109\t1\t1\t"); // no such table
        sync(46);
        assertEquals(List.of("No", "10", "100", "9"), column(t, 1)); // short titles get no mark
        assertEquals("Name", text(t, 0, 0));
        assertEquals("c", text(t, t.selectedRow, 0));
        // Column -1 clears the marks and leaves the order as it was.
        Harness.push(46, "callFunction\tORDERBY\t101\t-1\t1\t");
        sync(46);
        assertEquals(List.of("No", "10", "100", "9"), column(t, 1));
    }

    // removing rows keeps the selection on its row; inserted and replaced rows land at their index
    @Test
    void rowsInsertedReplacedAndRemoved() throws Exception
    {
        GridView t = table(47, 111, "60", new String[] { "Name" }, new String[] { "r1" }, new String[] { "r2" },
            new String[] { "r3" }, new String[] { "r4" });
        Harness.push(47, "selectRowCommand\t111\t1\t3\t");
        // Deleting r1 moves r3 to index 2, and the selection follows it. The next delete removes
        // r4, now at index 3.
        Harness.push(47, "deleteLine\t111\t1\t");
        Harness.push(47, "deleteLine\t111\t3\t");
        sync(47);
        assertEquals(List.of("Name", "r2", "r3"), column(t, 0));
        assertEquals("r3", text(t, t.selectedRow, 0));
        // 'I' at 1 inserts before r2, and 'R' at 3 replaces r3.
        Harness.push(47, row(111, 'I', 1, cell("new", "")));
        Harness.push(47, row(111, 'R', 3, cell("r3b", "")));
        sync(47);
        assertEquals(List.of("Name", "new", "r2", "r3b"), column(t, 0));
        // Deleting row 1 moves the selected r3b from index 3 to 2.
        Harness.push(47, "deleteLine\t111\t1\t");
        sync(47);
        assertEquals(2, t.selectedRow);
        // 112 is the window's button, given rows but no header; clearing it leaves no rows.
        Harness.push(47, row(112, 'A', 0, cell("no header", "")));
        Harness.push(47, "clearListBox\t112\t"); // a table without header rows
        sync(47);
        assertEquals(0, t.host.findTable(112).rows.size());
    }

    // a table with one row that can scroll maps its thumb to the top of the track
    @Test
    void scrollMappingWithOneScrollableRow() throws Exception
    {
        // A label 8 px high has room for no body row, so a single row already scrolls.
        GridView t = table(48, 121, "8", HEADER, body(1));
        assertTrue(t.hasVScroll);
        assertEquals(GridView.SCROLLBAR_SIZE, t.vScrollPos);
        click(t.view, t.viewWidth - 5, t.viewHeight - 5, 1);
        // With one body row, topRow cannot go past 1.
        assertEquals(1, t.topRow);
    }

    // txt pads each column to its widest value, with titles; image cells give their name; every
    // line ends with CRLF; rows never filled are skipped
    @Test
    void txtAndCsvFormats() throws Exception
    {
        GridView t = table(49, 131, "60", new String[] { "Title", "B" }, new String[] { "x", "1,5" },
            new String[] { "yy", "pic.gif" });
        // Index 5 leaves rows 3 and 4 never filled; the text file skips them.
        Harness.push(49, row(131, 'R', 5, cell("z", ""), cell("3", "")));
        sync(49);
        Path dir = Files.createTempDirectory("formats");
        String txt = dir.resolve("a.txt").toString();
        assertTrue(t.saveToFile(txt, true, false));
        // "Title" is 5 wide, so each value in column one takes 6. pic.gif, the image cell's name,
        // is 7 wide, so column two takes 8.
        assertEquals("Title B       \r\nx     1,5     \r\nyy    pic.gif \r\nz     3       \r\n", Files.readString(Path.of(txt)));
        // A folder that does not exist makes saving return false.
        assertFalse(t.saveToFile(dir.resolve("no/such/dir.csv").toString(), true, true));
    }
}
