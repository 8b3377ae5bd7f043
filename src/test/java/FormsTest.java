/*
 * Checks form windows against the command protocol the server uses. Each test opens windows on its
 * own ports through Harness and sends form commands with push, which ends with a getSlotPos query
 * so the commands have run before the asserts. Results are read from the Swing components, from
 * the answers to ask, and from event lines in the harness log after a mark. User actions are
 * simulated by dispatching key and mouse events or by calling component methods on the event
 * thread. Child windows are opened through a parent window with child, which waits for the window
 * to initialize and then past its start-up click guard.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import org.junit.jupiter.api.Test;

/**
 * Form windows (jobs B1-B10): the server opens windows of controls and drives them with form
 * commands on the window's channel; the user's actions come back as events. Each test has its own
 * windows (ports 19-39).
 */
class FormsTest
{
    /** One control of every kind: "kind id x y w h text style" (ids 6 and 7 are one radio group). */
    static final String[] ALL = {
        "1 5 5 5 60 12 Check 0", "2 6 5 20 60 12 Radio_A 0", "2 7 5 35 60 12 Radio_B 0",
        "3 17 5 50 60 14 Press 0", "4 8 70 5 60 12 Label 0", "5 9 70 20 80 12 text 1",
        "5 10 70 35 80 30 multi`line 1", "6 11 5 70 70 40  1", "9 12 80 70 70 40  1",
        "7 13 160 5 80 60  0", "8 14 160 70 12 40  0", "10 15 180 70 60 12  1",
        "12 16 5 115 240 40 Group 0", "13 18 180 90 60 60  0"};

    /** Pushes commands to a window, then waits until it has run them (getSlotPos always answers). */
    static void push(int port, String... commands)
    {
        for (String c : commands)
            Harness.push(port, c);
        // Only the arrival of the answer matters, not its content; an unknown id also answers,
        // with an error.
        Harness.ask(port, "getSlotPos\t0\t");
    }

    /** A child window opened by the server through another window, once it is shown. */
    static CommandWindow child(Object parent, String variant, int port, String... cells)
    {
        // The parent may be a port or a window name such as main; the open request is built from
        // the variant, the new port and the cells, and the parent must answer with PRT= and that
        // port.
        Harness.assertAnswer("PRT=" + port, Harness.ask(parent, Harness.form(variant, port, 100, 60, cells)));
        CommandWindow w = Harness.window(port);
        // initialized marks that the window has finished building; waiting on it avoids racing its
        // layout.
        Harness.waitFor("window " + port + " ready", () -> w.initialized);
        Harness.pause(600); // the window drops clicks in its first 500 ms
        return w;
    }

    static void key(Component c, int code, char ch) throws Exception
    {
        // Only pressed and released are dispatched, never KEY_TYPED, so the field's text is not
        // changed by these keys; b2 sets the text separately.
        Harness.onEdt(() -> {
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_PRESSED, 0, 0, code, ch));
            c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_RELEASED, 0, 0, code, ch));
        });
    }

    static void mouse(Component c, int id, int button, int clicks) throws Exception
    {
        // The modifier mask matches the button, so listeners that test the mask see a right click
        // when BUTTON3 is passed.
        int mask = button == MouseEvent.BUTTON3 ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK;
        // Each event is placed at 40,5 in the component's coordinates; b8 relies on that x when it
        // drags a separator.
        Harness.onEdt(() -> c.dispatchEvent(new MouseEvent(c, id, 0, mask, 40, 5, clicks, false, button)));
    }

    @Test
    void b1FormOfEveryControlKindAsWindowWithoutFrameAsPanelAndAsSheetTab() throws Exception
    {
        CommandWindow w = Harness.open("", 20, 260, 170, ALL);
        // ids and kinds run in parallel, in the order of ALL; kinds 6 and 9 both build a ListPane,
        // told apart by the selection modes asserted below.
        int[] ids = {5, 6, 7, 17, 8, 9, 10, 11, 12, 13, 14, 15, 16, 18};
        Class<?>[] kinds = {CheckBoxControl.class, RadioButtonControl.class, RadioButtonControl.class,
            ActionButton.class, InteractiveLabel.class, EditableTextField.class, CellScrollPane.class,
            ListPane.class, ListPane.class, ComboBoxControl.class, ScrollBarControl.class,
            PasswordEditor.class, JPanel.class, ComboBoxControl.class};
        for (int i = 0; i < ids.length; i++) {
            Component c = Harness.control(w, ids[i]);
            assertInstanceOf(kinds[i], c, "control " + ids[i]);
            assertTrue(c.isShowing() && c.getWidth() > 0 && c.getHeight() > 0, "control " + ids[i] + " shown");
        }
        assertEquals(ListSelectionModel.SINGLE_SELECTION, ((ListPane) Harness.control(w, 11)).list.getSelectionMode());
        assertEquals(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION, ((ListPane) Harness.control(w, 12)).list.getSelectionMode());
        // A backquote in a cell's text stands for a line break.
        assertEquals("multi\nline", ((CellScrollPane) Harness.control(w, 10)).textArea.getText());
        assertEquals("Group", ((TitledBorder) ((JPanel) Harness.control(w, 16)).getBorder()).getTitle());
        // Without a caption the title is Form followed by the port.
        assertEquals("Form 20", w.getTitle());

        // The NF variant leaves the CommandWindow itself hidden and places the controls in its
        // delegate window, which is shown.
        CommandWindow nf = Harness.open("NF", 21, 150, 60, "3 7 5 5 60 14 Frameless 0");
        assertFalse(nf.isShowing());
        assertSame(nf.delegate, SwingUtilities.getWindowAncestor(Harness.control(nf, 7)));
        assertTrue(nf.delegate.isShowing());

        CommandWindow host = Harness.open("", 22, 300, 200, "4 30 5 5 280 80  0", "4 31 5 100 280 90  0");
        // PANEL30 opens window 23 inside label 30 of window 22, which then becomes a
        // ScrollIconPane; PANEL31SHEET1001 puts window 24 into label 31 as a sheet with one tab.
        CommandWindow panel = child(22, "PANEL30", 23, "3 7 5 5 60 14 InPanel 0");
        CommandWindow page = child(22, "PANEL31SHEET1001", 24, "3 7 5 5 60 14 InSheet 0");
        assertInstanceOf(ScrollIconPane.class, Harness.control(host, 30));
        assertSame(host, SwingUtilities.getWindowAncestor(Harness.control(panel, 7)));
        assertSame(host, SwingUtilities.getWindowAncestor(Harness.control(page, 7)));
        assertEquals(1, page.sheet.tabCount());
        assertEquals("Form 24", page.sheet.content.tabbedPane.getTitleAt(0));
    }

    @Test
    void b2UserActionsSendTheirEvents() throws Exception
    {
        CommandWindow w = Harness.open("", 25, 260, 170, ALL);
        int from = Harness.mark();
        Harness.onEdt(() -> ((ComboBoxControl) Harness.control(w, 13)).addItem("before initCombo"));
        // initCombo mode 2 replaces the item added just before; the label created with id 0 is
        // given text naming that it is in no radio group.
        push(25, "add2List\t11\t-1\t0\tfirst\t", "add2List\t11\t-1\t0\tsecond\t", "initCombo\t13\t2\tred\tgreen\t",
            "createControl\t4\t0\t180\t150\t40\t12\t0\tid 0, in no radio group\t");
        // All of these run in one event-thread task, and each produces one of the events awaited
        // below.
        Harness.onEdt(() -> {
            ((AbstractButton) Harness.control(w, 17)).doClick();
            ((AbstractButton) Harness.control(w, 5)).doClick();
            ((AbstractButton) Harness.control(w, 7)).doClick();
            ((ComboBoxControl) Harness.control(w, 13)).setSelectedIndex(1);
            ((ListPane) Harness.control(w, 11)).list.setSelectedIndex(1);
            ((ScrollBarControl) Harness.control(w, 14)).setValue(300);
        });
        // A double click on the list reports DCLICK with the selected line, 1.
        mouse(((ListPane) Harness.control(w, 11)).list, MouseEvent.MOUSE_CLICKED, MouseEvent.BUTTON1, 2);
        EditableTextField field = (EditableTextField) Harness.control(w, 9);
        key(field, KeyEvent.VK_A, 'a');
        key(field, KeyEvent.VK_B, 'b');
        Harness.onEdt(() -> field.setText("typed"));
        // Enter reports the field's text as TBLED, so the setText just before it decides the DSC
        // value.
        key(field, KeyEvent.VK_ENTER, '\n');
        key(((CellScrollPane) Harness.control(w, 10)).textArea, KeyEvent.VK_A, 'a');
        // Right presses, made with BUTTON3 and its mask, come back as RCLICK.
        mouse(Harness.control(w, 17), MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
        mouse(((ListPane) Harness.control(w, 11)).list, MouseEvent.MOUSE_PRESSED, MouseEvent.BUTTON3, 1);
        for (String event : new String[] {"CLICK:IDN=17", "CLICK:IDN=5", "CLICK:IDN=7:XCO=0:YCO=0",
                "CLICK:IDN=13:LND=1", "DCLICK:IDN=11:LND=1", "CLICK:IDN=14:SCR=1", "CLICK:IDN=9",
                "TBLED:IDN=9:DSC=typed", "CLICK:IDN=10", "RCLICK:IDN=17", "RCLICK:IDN=11"})
            Harness.await(from, "event 25: " + event);
        // the combo's own item before initCombo sent nothing, the second key in the field neither
        assertFalse(Harness.printed(from, "IDN=13:LND=0", 0));
        // The raw log is scanned from the mark to its current end, so this counts exactly one
        // CLICK for field 9.
        assertEquals(1, Harness.lines.subList(from, Harness.mark()).stream().filter(l -> l.endsWith(": CLICK:IDN=9")).count());
    }

    @Test
    void b3SetAndGetTextAndTooltips() throws Exception
    {
        CommandWindow w = Harness.open("", 26, 260, 170, ALL);
        Rectangle f = Harness.control(w, 9).getBounds(); // a group box around the field, then renamed
        // Group box 40 is created 9 beyond the field on every side, so the field lies inside it.
        push(26, "createControl\t12\t40\t" + (f.x - 9) + "\t" + (f.y - 9) + "\t" + (f.width + 18) + "\t" + (f.height + 18) + "\t0\tbox\t");
        Harness.pause(500);
        push(26, "setText\t8\tnew label\t", "setText\t9\tnew field\t", "setText\t10\ttwo`lines\t",
            "setText\t17\tnew button\t", "setText\t5\tnew check\t", "setText\t6\tnew radio\t",
            "setText\t15\tsecret\t", "setText\t16\tnew group\t", "setText\t99\tno such control\t",
            "setText\t17\tTOOLTIP:a tip`second line\t", "setText\t11\tTOOLTIP:list tip\t", "setText\t10\tTOOLTIP:multi tip\t",
            "setText\t10\tTOOLTIP:\t", "setText\t8\tnot this", "initCombo\t13\t2\tred\tgreen\t");
        // getText answers one tab-ended value per id, in order: 10 keeps its backquote, 13 gives
        // the combo's selected item, red, and 99 ends the answer with Er:getText; label 8 keeps
        // new label because the last setText to it lacks its closing tab.
        assertEquals("new label\tnew field\ttwo`lines\tnew button\tnew check\tnew radio\tsecret\tred\tEr:getText",
            Harness.ask(26, "getText\t8\t9\t10\t17\t5\t6\t15\t13\t99\t"));
        assertEquals("two\nlines", ((CellScrollPane) Harness.control(w, 10)).textArea.getText());
        assertEquals("new group", ((TitledBorder) ((JPanel) Harness.control(w, 16)).getBorder()).getTitle());
        java.awt.Point field = Harness.control(w, 9).getLocationOnScreen();
        push(26, "setText\t40\tbox renamed\t");
        Harness.pause(300);
        // After the enclosing box is renamed, the pixel near the field's right edge must still be
        // white, so the field stays drawn above the box.
        assertEquals(Color.WHITE, new java.awt.Robot().getPixelColor(field.x + f.width - 8, field.y + f.height / 2), "the field over the box");
        // A backquote in a tooltip becomes an HTML line break; the empty TOOLTIP: removes the text
        // area's tip, and the list's tip sits on the inner JList.
        assertEquals("<html>a tip<br>second line</html>", ((JComponent) Harness.control(w, 17)).getToolTipText());
        assertEquals("list tip null", ((ListPane) Harness.control(w, 11)).list.getToolTipText() + " " + ((CellScrollPane) Harness.control(w, 10)).textArea.getToolTipText());
    }

    @Test
    void b4ListCommands() throws Exception
    {
        CommandWindow w = Harness.open("", 27, 260, 170, ALL);
        // Index -1 appends; the line for list 99 targets a missing control and is ignored; the
        // last add2List puts inserted at index 1.
        push(27, "add2List\t11\t-1\t0\talpha\t", "add2List\t11\t-1\t0\tbeta\t", "add2List\t11\t-1\t0\tgamma\t",
            "add2List\t99\t-1\t0\tnowhere\t", "replaceLine\t11\t0\tALPHA\t", "setIndex\t11\t1\t",
            "add2List\t11\t-1\t1\tinserted\t");
        // Numeric answers end with a space.
        assertEquals("4 ", Harness.ask(27, "getNLines\t11\t"));
        assertEquals("ALPHA", Harness.ask(27, "getString\t11\t0\t"));
        assertEquals("inserted", Harness.ask(27, "getString\t11\t1\t"));
        assertEquals("2 ", Harness.ask(27, "getIndex\t11\t")); // the selection moved down with "beta"
        // Index -1 in getString names the selected line.
        assertEquals("beta", Harness.ask(27, "getString\t11\t-1\t"));
        assertEquals("Er:getString", Harness.ask(27, "getString\t11\t9\t"));
        assertEquals("1 ", Harness.ask(27, "deleteLine\t11\t1\t"));
        push(27, "replaceLine\t11\t0\tALPHA\t"); // neither drops the selection
        assertEquals("beta", Harness.ask(27, "getString\t11\t-1\t"));
        // findLBString matches case-insensitively: GAM finds gamma at index 2, and no match gives
        // -1.
        assertEquals("2 ", Harness.ask(27, "findLBString\t11\tGAM\t"));
        assertEquals("-1 ", Harness.ask(27, "findLBString\t11\tzz\t"));
        assertEquals("1 ", Harness.ask(27, "isLineSelected\t11\t2\t"));
        assertEquals("0 ", Harness.ask(27, "isLineSelected\t11\t0\t"));
        push(27, "setIndex\t11\t0\t");
        assertEquals("3 ", Harness.ask(27, "selectLastLine\t11\t"));
        assertEquals("2 ", Harness.ask(27, "getIndex\t11\t"));
        assertEquals("Er", Harness.ask(27, "getNLines\t99\t"));

        push(27, "add2List\t12\t-1\t0\tm0\t", "add2List\t12\t-1\t0\tm1\t", "add2List\t12\t-1\t0\tm2\t",
            "selectRowCommand\t12\t1\t2\t");
        // getSelLines starts with the count, as 2 0 2 below shows: two lines, 0 and 2.
        assertEquals("1 2 ", Harness.ask(27, "getSelLines\t12\t"));
        Harness.onEdt(() -> ((ListPane) Harness.control(w, 12)).list.setSelectedIndices(new int[] {0, 2}));
        assertEquals("2 0 2 ", Harness.ask(27, "getSelLines\t12\t"));
        push(27, "selectRowCommand\t12\t0\t2\t");
        // After this selectRowCommand the answer is an error, not a zero count.
        assertEquals("Er:getSelLines", Harness.ask(27, "getSelLines\t12\t"));

        push(27, "clearListBox\t11\t");
        assertEquals("0 ", Harness.ask(27, "getNLines\t11\t"));
        // An emptied list has no selection, so getIndex answers with an error.
        assertEquals("Er:getIndex", Harness.ask(27, "getIndex\t11\t"));
    }

    @Test
    void b5ComboCommands() throws Exception
    {
        Harness.open("", 28, 260, 170, ALL);
        // red, green and blue, then cyan added by mode 1, make four items; the command for 99 is
        // ignored.
        push(28, "initCombo\t13\t2\tred\tgreen\tblue\t", "initCombo\t13\t1\tcyan\t",
            "initCombo\t99\t2\tnowhere\t");
        assertEquals("4 ", Harness.ask(28, "getNLines\t13\t")); // mode 1 adds
        // With last field 0 selectComboEx takes th as a partial match for three; with 1 it needs
        // the whole text, as the next two pushes show.
        push(28, "initCombo\t13\t2\tone\ttwo\tthree\t", "selectComboEx\t13\tth\t0\t");
        assertEquals("3 ", Harness.ask(28, "getNLines\t13\t")); // mode 2 replaces
        assertEquals("2 ", Harness.ask(28, "getIndex\t13\t"));
        assertEquals("three", Harness.ask(28, "getText\t13\t"));
        push(28, "selectComboEx\t13\ttwo\t1\t");
        assertEquals("two", Harness.ask(28, "getString\t13\t-1\t"));
        push(28, "selectComboEx\t13\tt\t1\t"); // exact: no such item, the selection stays
        assertEquals("1 ", Harness.ask(28, "getIndex\t13\t"));
        push(28, "setIndex\t13\t0\t");
        assertEquals("one", Harness.ask(28, "getString\t13\t-1\t"));
    }

    @Test
    void b6CheckAndRadioCommandsAndServerClicks() throws Exception
    {
        CommandWindow w = Harness.open("", 29, 260, 170, ALL);
        // radioButton 6 7 7 selects 7 in the group from 6 to 7; isRadioButton answers the selected
        // id, and a missing checkbox reads as 0.
        push(29, "checkButton\t5\t1\t", "checkButton\t99\t1\t", "radioButton\t6\t7\t7\t");
        assertEquals("1 ", Harness.ask(29, "isCheckButton\t5\t"));
        assertEquals("0 ", Harness.ask(29, "isCheckButton\t99\t"));
        assertEquals("7 ", Harness.ask(29, "isRadioButton\t6\t7\t"));
        push(29, "checkButton\t5\t0\t", "radioButton\t6\t7\t6\t");
        assertEquals("0 ", Harness.ask(29, "isCheckButton\t5\t"));
        assertEquals("6 ", Harness.ask(29, "isRadioButton\t6\t7\t"));
        assertEquals("0 ", Harness.ask(29, "isCheckButton\t7\t"));

        // the group is known now, so the user's radio click names it
        int from = Harness.mark();
        Harness.onEdt(() -> ((AbstractButton) Harness.control(w, 7)).doClick());
        // Once radioButton has named the group, a user click on 7 carries XCO=6 and YCO=7, where
        // b2's click before any radioButton gave 0 and 0.
        Harness.await(from, "event 29: CLICK:IDN=7:XCO=6:YCO=7");
        assertEquals("7 ", Harness.ask(29, "isRadioButton\t6\t7\t"));

        from = Harness.mark();
        // sendCommand plays a server click: 1 gives CLICK, with the selected line added for the
        // list, and 2 gives DCLICK, even for id 99, which has no control.
        push(29, "add2List\t11\t-1\t0\tonly\t", "setIndex\t11\t0\t",
            "sendCommand\t17\t1\t", "sendCommand\t6\t1\t", "sendCommand\t11\t1\t", "sendCommand\t99\t2\t");
        for (String event : new String[] {"CLICK:IDN=17", "CLICK:IDN=6", "CLICK:IDN=11:LND=0", "DCLICK:IDN=99"})
            Harness.await(from, "event 29: " + event);
        // The server's click on 6 selects it within the group.
        assertEquals("6 ", Harness.ask(29, "isRadioButton\t6\t7\t"));
    }

    @Test
    void b7GeometryCommandsAndResizingByHand() throws Exception
    {
        CommandWindow w = Harness.open("", 30, 260, 170, ALL);
        // a window the server did not lock scales its controls when the user resizes it
        Rectangle before = Harness.control(w, 16).getBounds();
        Harness.onEdt(() -> w.setSize(w.getWidth() * 2, w.getHeight() * 2));
        // Doubling the window scales control 16 by about two; waiting only for more than 3/2 of
        // the old width allows for rounding.
        Harness.waitFor("controls scaled up", () -> Harness.control(w, 16).getWidth() > before.width * 3 / 2);
        Rectangle big = Harness.control(w, 16).getBounds();
        java.awt.Container box = (java.awt.Container) Harness.control(w, 13);
        // The combo's first child, its arrow button, has to be laid out again flush with the right
        // edge after scaling.
        Harness.waitFor("the combo's arrow at its right edge",
            () -> box.getComponent(0).getX() + box.getComponent(0).getWidth() == box.getWidth());
        Harness.onEdt(() -> w.setSize(w.getWidth() / 2, w.getHeight() / 2));
        Harness.waitFor("controls scaled down", () -> Harness.control(w, 16).getWidth() < big.width * 2 / 3);
        Rectangle small = Harness.control(w, 16).getBounds();
        // After scaling up and back down, every coordinate differs by a factor of two within 2
        // pixels.
        assertEquals(small.x * 2, big.x, 2);
        assertEquals(small.y * 2, big.y, 2);
        assertEquals(small.width * 2, big.width, 2);
        assertEquals(small.height * 2, big.height, 2);

        // getSlotPos answers x, y, width and height, each followed by a space, and they equal the
        // control's getBounds.
        String[] start = Harness.ask(30, "getSlotPos\t17\t").trim().split(" ");
        Rectangle b = new Rectangle(Integer.parseInt(start[0]), Integer.parseInt(start[1]),
            Integer.parseInt(start[2]), Integer.parseInt(start[3]));
        assertEquals(b, Harness.control(w, 17).getBounds());
        assertEquals("Er:getSlotPos", Harness.ask(30, "getSlotPos\t99\t"));

        // With last field 1 control 17 grows to the right, keeping its x; with 2 it grows upward;
        // the command for 99 is ignored.
        push(30, "changeSlotSize\t17\t100\t1\t", "changeSlotSize\t99\t100\t1\t");
        Rectangle wider = Harness.control(w, 17).getBounds();
        assertTrue(wider.width > b.width + 50 && Math.abs(wider.x - b.x) <= 1, "grown to the right: " + wider);
        push(30, "changeSlotSize\t17\t30\t2\t");
        Rectangle taller = Harness.control(w, 17).getBounds();
        assertTrue(taller.height > b.height && taller.y < b.y, "grown upwards: " + taller);

        // -1 for width and height keeps the current size.
        push(30, "changeSlotPos\t17\t50\t150\t-1\t-1\t");
        assertEquals("50 150 " + taller.width + " " + taller.height + " ", Harness.ask(30, "getSlotPos\t17\t"));
        push(30, "changeSlotPos\t17\t32010\t-32020\t80\t20\t");
        assertEquals("60 130 81 21 ", Harness.ask(30, "getSlotPos\t17\t"));

        Rectangle group = Harness.control(w, 16).getBounds(), combo = Harness.control(w, 13).getBounds();
        push(30, "setWindowSize\t16\t13\t", "setWindowPos\t100\t50\t100006\t100006\t", "setFocus\t9\t",
            "invalidate\t99\t", "setWindowHeight\t99\t");
        // setWindowSize 16 13 makes the layout reach the right edge of control 13 and the bottom
        // of control 16, at the position 100,50 given by setWindowPos.
        assertEquals(new Rectangle(100, 50, combo.x + combo.width, group.y + group.height), w.layout.bounds);
        assertEquals(new java.awt.Point(100, 50), w.getLocation());
        Harness.waitFor("focus on the field", () -> Harness.control(w, 9).isFocusOwner());
        push(30, "setWindowHeight\t9\t"); // the size packed a moment ago is no guide
        // After it the content panel matches the layout's bounds exactly.
        assertEquals(w.layout.bounds.getSize(), w.contentPanel.getSize());
        push(30, "setWindowPos\t100002\t50\t100006\t200\t"); // centred across at a width of 200
        // The expected x is (screen width - 200) / 2.
        assertEquals((java.awt.Toolkit.getDefaultToolkit().getScreenSize().width - 200) / 2, w.getX());
        CommandWindow nf = Harness.open("NF", 19, 150, 60, "3 7 5 5 60 14 Frameless 0");
        // For a frameless window setWindowPos moves its delegate window.
        push(19, "setWindowPos\t100\t50\t100006\t100006\t");
        assertEquals(new java.awt.Point(100, 50), nf.delegate.getLocation());
    }

    @Test
    void b8CreateAndDeleteControlsGridsOfButtonsAndMultiPanels() throws Exception
    {
        CommandWindow w = Harness.open("", 31, 200, 120, "3 7 5 5 60 14 First 0", "4 8 5 25 60 12 Label 0");
        // No control 41 is checked afterwards; button 44 starts at x 0 and ends 20 pixels short of
        // the panel's right edge, within 2.
        push(31, "createControl\t4\t40\t10\t60\t60\t12\t0\tnew label\t",
            "createControl\t1\t41\t10\t80\t60\t12\t0\ta kind createControl lacks\t",
            "createControl\t3\t43\t100\t30\t60\t14\t0\tnew button\t",
            "createControl\t3\t44\t100005\t50\t-20\t14\t0\tto 20 short of the edge\t");
        assertInstanceOf(InteractiveLabel.class, Harness.control(w, 40));
        // Button 43 keeps the 100 and 30 that createControl was given.
        assertTrue(Harness.ask(31, "getSlotPos\t43\t").startsWith("100 30 "));
        Rectangle wide = Harness.control(w, 44).getBounds();
        assertEquals(0, wide.x);
        assertEquals(w.contentPanel.getWidth() - 20, wide.x + wide.width, 2);
        push(31, "deleteControl\t40\t", "deleteControl\t99\t", "deleteControl\t44\t");
        // Deleted control 40 answers Er:getText, the delete for 99 is ignored, and the remaining
        // controls keep their texts.
        assertEquals("new button\tFirst\tLabel\tEr:getText", Harness.ask(31, "getText\t43\t7\t8\t40\t"));
        assertFalse(Harness.all(w.contentPanel, AbstractButton.class).stream().anyMatch(b -> b.getText().startsWith("to 20")));
        int from = Harness.mark();
        Harness.onEdt(() -> ((AbstractButton) Harness.control(w, 43)).doClick());
        Harness.await(from, "event 31: CLICK:IDN=43");

        // 2 rows of 3 buttons with separators, which the user drags
        push(31, "coverWinWithButtons\t50\t2\t3\t1\t0\t0\t");
        // The buttons take ids from 50 upward, so 53 lies in the row below 50; separators take ids
        // from 10000, with 10000 dragging in mode H and 10002 in mode V.
        ActionButton handle = (ActionButton) Harness.control(w, 10000);
        assertEquals('H', handle.dragHandler.mode);
        assertEquals('V', ((ActionButton) Harness.control(w, 10002)).dragHandler.mode);
        Rectangle first = Harness.control(w, 50).getBounds(), second = Harness.control(w, 51).getBounds(),
            below = Harness.control(w, 53).getBounds();
        // mouse() places the drag at x 40 in the handle's coordinates, so button 50 widens by
        // about 40 and button 51 loses that width on its left, while 53 below is untouched.
        mouse(handle, MouseEvent.MOUSE_DRAGGED, MouseEvent.BUTTON1, 1);
        mouse(handle, MouseEvent.MOUSE_RELEASED, MouseEvent.BUTTON1, 1);
        assertEquals(first.width + 40, Harness.control(w, 50).getWidth(), 4);
        assertTrue(Harness.control(w, 51).getX() > second.x && Harness.control(w, 51).getWidth() < second.width);
        assertEquals(below, Harness.control(w, 53).getBounds());
        from = Harness.mark();
        Harness.onEdt(() -> ((AbstractButton) Harness.control(w, 52)).doClick());
        Harness.await(from, "event 31: CLICK:IDN=52");

        // child panels laid out in a grid inside a panel
        Harness.open("", 32, 300, 200, "4 30 5 5 280 160  0");
        CommandWindow panel = child(32, "PANEL30", 33, "4 8 0 0 10 10 x 0");
        // createMultiPanel 2 2 makes a grid of panel cells; 60 and 61 sit side by side in one row,
        // and the next child windows open into them.
        push(33, "createMultiPanel\t2\t2\t");
        child(33, "PANEL60", 34, "3 7 5 5 60 14 Sub0 0");
        CommandWindow right = child(33, "PANEL61", 35, "3 7 5 5 60 14 Sub1 0");
        Rectangle r60 = Harness.control(panel, 60).getBounds(), r61 = Harness.control(panel, 61).getBounds();
        assertEquals(r60.y, r61.y);
        assertEquals(r60.x + r60.width, r61.x);
        from = Harness.mark();
        Harness.onEdt(() -> ((AbstractButton) Harness.control(right, 7)).doClick());
        // A click in a grid cell's window is reported on that window's own channel, 35.
        Harness.await(from, "event 35: CLICK:IDN=7");
    }

    @Test
    void b9VisibilityTextStyleAndCaption() throws Exception
    {
        CommandWindow w = Harness.open("", 36, 260, 170, ALL);
        // Mode 0 hides and mode 2 disables the listed ids, skipping the unknown 99; for lists and
        // text areas the inner JList and text area are disabled as well.
        push(36, "setVisibility\t0\t0\t17\t9\t99\t", "setVisibility\t2\t0\t11\t13\t10\t");
        assertFalse(Harness.control(w, 17).isVisible() || Harness.control(w, 9).isVisible());
        assertFalse(Harness.control(w, 11).isEnabled() || Harness.control(w, 13).isEnabled());
        assertFalse(((ListPane) Harness.control(w, 11)).list.isEnabled() || ((CellScrollPane) Harness.control(w, 10)).textArea.isEnabled());
        // Mode 1 shows and mode 3 enables only the ids named, so 9 stays hidden and 13 stays
        // disabled.
        push(36, "setVisibility\t1\t0\t17\t", "setVisibility\t3\t0\t11\t");
        assertTrue(Harness.control(w, 17).isVisible() && Harness.control(w, 11).isEnabled());
        assertFalse(Harness.control(w, 9).isVisible() || Harness.control(w, 13).isEnabled());

        // The first style goes to the controls listed after its style fields, 8, 17, 11, 16 and
        // 10, with 99 skipped; the second goes to control 5.
        push(36, "setTextStyle\t0\t255\t0\t0\t0\t0\t0\t0\t0\t255\t1\t4\t8\t17\t11\t16\t99\t10\t",
            "setTextStyle\t0\t0\t255\t0\t0\t0\t0\t255\t255\t255\t2\t0\t5\t");
        for (int id : new int[] {8, 17, 11, 16}) {
            Component c = Harness.control(w, id);
            assertEquals(Color.RED, c.getBackground(), "control " + id);
            assertEquals(Color.BLUE, c.getForeground(), "control " + id);
            // The font is bold in devwin's family and 4 points above baseFontSize, the size rise
            // carried by the style.
            assertEquals(new Font(devwin.fontFamily, Font.BOLD, devwin.baseFontSize + 4), c.getFont(), "control " + id);
        }
        assertEquals(Color.RED, ((ListPane) Harness.control(w, 11)).list.getBackground());
        EditorArea area = ((CellScrollPane) Harness.control(w, 10)).textArea;
        // The text area inside control 10 takes the same colours and the same font as label 8.
        assertArrayEquals(new Object[] {Color.RED, Color.BLUE, Harness.control(w, 8).getFont()},
            new Object[] {area.getBackground(), area.getForeground(), area.getFont()});
        // For a group box the foreground becomes the title colour of its titled border.
        assertEquals(Color.BLUE, ((TitledBorder) ((JPanel) Harness.control(w, 16)).getBorder()).getTitleColor());
        assertEquals(Color.GREEN, Harness.control(w, 5).getBackground());
        assertEquals(devwin.italicFont, Harness.control(w, 5).getFont());

        // setVisibility on id 0 hides the window itself.
        push(36, "setCaption\tNew title\t", "setVisibility\t0\t0\t0\t");
        assertEquals("New title", w.getTitle());
        assertFalse(w.isVisible());
        push(36, "setVisibility\t1\t0\t0\t");
        assertTrue(w.isVisible());
    }

    @Test
    void b10WindowsAsTabsOfOneSheet() throws Exception
    {
        Harness.login();
        // Variant 1002 places both windows as tabs of one sheet frame, opened through the main
        // window.
        CommandWindow one = child("main", "1002", 37, "3 7 5 5 60 14 Tab1 0");
        CommandWindow two = child("main", "1002", 38, "5 9 5 5 60 12 Tab2 0");
        SheetFrame sheet = one.sheet;
        assertSame(sheet, two.sheet);
        Harness.waitFor("sheet shown", sheet::isShowing);
        assertEquals(2, sheet.tabCount());

        int from = Harness.mark();
        Harness.onEdt(() -> sheet.content.tabbedPane.setSelectedIndex(1));
        // Selecting tab 1 reports on the first window's channel, with the tab index as LND.
        Harness.await(from, "event 37: CLICK:IDN=32759:LND=1");
        push(37, "setCaption\tRenamed\t", "invalidate\t0\t");
        push(38, "setCaption\tSHEET:Devices\t");
        // A plain caption renames the window's tab, while the SHEET: prefix renames the sheet
        // frame itself; after invalidate on window 37 its tab, 0, is selected again.
        assertEquals("Renamed", sheet.content.tabbedPane.getTitleAt(0));
        assertEquals(0, sheet.content.tabbedPane.getSelectedIndex());
        assertEquals("Devices", sheet.getTitle());

        from = Harness.mark();
        Harness.onEdt(() -> sheet.dispatchEvent(new WindowEvent(sheet, WindowEvent.WINDOW_CLOSING)));
        // Closing the sheet reports to the main channel, 1, with the sheet number, and then to the
        // window of each tab.
        Harness.await(from, "event 1: CLOSEWINDOW:SHEET=1002");
        Harness.await(from, "event 37: CLOSEWINDOW");
        Harness.await(from, "event 38: CLOSEWINDOW");

        // the server opens the sheet again: a new frame
        CommandWindow again = child("main", "1002", 39, "3 7 5 5 60 14 Again 0");
        // A closed sheet is not reused: opening the same number builds a new SheetFrame.
        assertNotSame(sheet, again.sheet);
        Harness.waitFor("new sheet shown", again.sheet::isShowing);
    }

    @Test
    void scaledLayoutTurnsDialogUnitsIntoPixelsAndBack()
    {
        // The two numbers passed in are the layout's starting unit width and height.
        ScaledLayout layout = new ScaledLayout(new JPanel(), 40, 16, null);
        Rectangle r = new Rectangle(4, 8, 10, 16);
        layout.scaleRect(r, 6, 12);
        // Each coordinate is multiplied by 1.5 here: 4, 8, 10 and 16 become 6, 12, 15 and 24.
        assertEquals(new Rectangle(6, 12, 15, 24), r);
        // the edges are converted, so cells that touch in units touch in pixels
        Rectangle left = new Rectangle(1, 0, 3, 8), right = new Rectangle(4, 0, 3, 8);
        layout.scaleRect(left, 6, 12);
        layout.scaleRect(right, 6, 12);
        // The right edge of left, at 4 units, and the x of right, also 4 units, both become 6
        // pixels, so the two rectangles still touch.
        assertEquals(left.x + left.width, right.x);

        layout.unitWidth = 7;
        layout.unitHeight = 13;
        for (Rectangle units : new Rectangle[] {new Rectangle(5, 20, 80, 12), new Rectangle(1, 3, 7, 9)}) {
            Rectangle pixels = new Rectangle(units);
            layout.scaleRect(pixels);
            // With a unit of 7 by 13 pixels, scaling and then unscaling must return the same
            // rectangle in units.
            layout.unscaleRect(pixels);
            assertEquals(units, pixels);
        }
        // scalePoint goes from pixels to units: 7,13 pixels become 4,8 units.
        assertEquals(new java.awt.Point(4, 8), layout.scalePoint(new java.awt.Point(7, 13)));

        JPanel panel = new JPanel();
        panel.setBorder(BorderFactory.createEmptyBorder(1, 2, 3, 4));
        // The preferred size is the layout's bounds plus the border's insets: 2 + 4 = 6 wider and
        // 1 + 3 = 4 taller.
        assertEquals(new Dimension(layout.bounds.width + 6, layout.bounds.height + 4), layout.preferredLayoutSize(panel));
    }

    @Test
    void splitFieldsKeepsOnlyTheFieldsEndedByATab() throws Exception
    {
        Harness.login();
        CommandWindow w = devwin.window;
        // The last field, no tab, has no closing tab, so it is dropped and its slot stays null;
        // the array still has the requested length of 3.
        assertArrayEquals(new String[] {"setText", "9", null}, w.splitFields("setText\t9\tno tab", 3));
        // Fields past the requested count are ignored: 10 is not returned.
        assertArrayEquals(new String[] {"getText", "9"}, w.splitFields("getText\t9\t10\t", 2));
        // A bare name with no tab keeps no field at all, so even the name's slot is null.
        assertArrayEquals(new String[] {"shutDownWindow", null}, w.splitFields("shutDownWindow", 2));
    }
}
