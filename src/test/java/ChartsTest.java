/*
 * Drives chart windows end to end through the server's command channel and the user's mouse. Each
 * test opens a form window on its own port with page. It sends chart commands through call, which
 * wraps them as one callFunction line and then queries label 1, so the command has run before the
 * asserts read chart fields. The user's part is played with click, chartButton and the
 * options-dialog helpers, which dispatch events on the event thread. Results come both from the
 * chart objects' fields and from event lines in the harness log, matched with await or printed
 * after a mark. Each test ends with grpEnd.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.TimeZone;
import org.junit.jupiter.api.Test;

/**
 * Performance charts: the server drives speedometers, line and bar charts with
 * callFunction commands on a window's channel; the user works their buttons and options dialogs.
 * Each test has its own window (ports 80-99), so its own page of charts.
 */
class ChartsTest
{
    /** A form window with label 1 (answers getSlotPos, to wait on) and the given cells. */
    static CommandWindow page(int port, String... cells) throws Exception
    {
        // The extra first cell is label 1 (kind 4, at 5,240, 60 by 12, text sync), which call
        // queries; page(80) with no cells therefore builds a one-cell form.
        String[] all = new String[cells.length + 1];
        all[0] = "4 1 5 240 60 12 sync 0";
        System.arraycopy(cells, 0, all, 1, cells.length);
        // The empty variant opens a framed window; FormsTest shows that the NF variant opens one
        // without a frame.
        return Harness.open("", port, 420, 260, all);
    }

    /** Pushes callFunction with these fields, each ended by a tab, and waits until the window ran it. */
    static void call(int port, Object... fields)
    {
        // For call(80, "spdmUpdate", 1, 10, 42.5, 100000) the pushed line is callFunction,
        // spdmUpdate, 1, 10, 42.5 and 100000, each followed by a tab; each field goes in through
        // its string form, so 42.5 stays 42.5.
        StringBuilder s = new StringBuilder("callFunction\t");
        for (Object f : fields)
            s.append(f).append('\t');
        Harness.push(port, s.toString());
        // The window runs its commands in order, so once this query is answered the pushed
        // callFunction has finished and chart fields can be read directly.
        Harness.ask(port, "getSlotPos\t1\t");
    }

    /** A mouse press and release at x, y on c, as the user clicks. */
    static void click(Component c, int x, int y) throws Exception
    {
        // Both events carry the same timestamp, button 1 and a click count of 1, and they are
        // dispatched on the event thread so the component's listeners run as they would for a real
        // click.
        Harness.onEdt(() -> {
            long t = System.currentTimeMillis();
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
            c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_RELEASED, t, 0, x, y, 1, false, MouseEvent.BUTTON1));
        });
    }

    /** Clicks button i (0 grid, 1 legend, 2 options, 3 help, 4 pause) of a line or bar chart. */
    static void chartButton(GraphWindow chart, Rectangle[] bounds, int i) throws Exception
    {
        // bounds is the chart's own buttonBounds array, filled when the chart lays out its
        // buttons; until then the entry has zero width, and clicking its centre would miss.
        Harness.waitFor("chart buttons laid out", () -> bounds[i].width > 0);
        // The click goes to chartComponent at the centre of the button's rectangle; for a chart
        // hosted in a form control, e4 shows that this component is the control itself.
        click(chart.chartComponent, bounds[i].x + bounds[i].width / 2, bounds[i].y + bounds[i].height / 2);
    }

    static FormDialog options(GraphWindow chart)
    {
        // The dialog appears after the click has been handled, so this polls until the chart's
        // optionsDialog field is set and showing before it returns the dialog.
        Harness.waitFor("options dialog", () -> chart.optionsDialog != null && chart.optionsDialog.isShowing());
        return chart.optionsDialog;
    }

    static void type(FormDialog dialog, int id, String text)
    {
        ((TextField) dialog.getComponent(dialog.indexOfControl(id))).setText(text);
    }

    static void check(FormDialog dialog, int id) throws Exception
    {
        // indexOfControl maps a control id to the dialog's component index; the cast assumes that
        // the id names a checkbox.
        Checkbox box = (Checkbox) dialog.getComponent(dialog.indexOfControl(id));
        // Checkbox.setState fires no item event, so the state is only seen once the dialog reads
        // its fields.
        Harness.onEdt(() -> box.setState(true));
    }

    static void press(FormDialog dialog, String label) throws Exception
    {
        // Buttons are matched by their exact label; the first match gets an ACTION_PERFORMED
        // event, as a click would give, and the search stops.
        for (Component c : dialog.getComponents())
            if (c instanceof Button && label.equals(((Button) c).getLabel())) {
                Harness.onEdt(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, label)));
                return;
            }
        // Reached only when no Button in the dialog carries the label.
        fail("no button " + label);
    }

    static void waitGone(Window w)
    {
        // A closing window goes away after the event that closes it, so this polls isShowing
        // instead of asserting once.
        Harness.waitFor("window gone", () -> !w.isShowing());
    }

    @Test
    void e1SpeedometerShowsReadingsAndItsOptionsSendTheNewPollInterval() throws Exception
    {
        CommandWindow window = page(80);
        // The mark is the log position before the commands, so await and printed only look at
        // lines produced after it.
        int from = Harness.mark();
        call(80, "spdmOpen", 0, "CPU", "CPU load", "pct", 0, 100, 80, "x", 0, 0, 0, 10, 0, 0, 1);
        SpeedGauge gauge = window.groupManager.spdmWindows[0];
        assertTrue(gauge.isShowing());
        assertEquals("CPU load", gauge.getTitle());
        // Before any reading the gauge's title text is Waiting....
        Harness.waitFor("Waiting...", () -> "Waiting...".equals(gauge.titleText));
        call(80, "spdmUpdate", 1, 10, 42.5, 100000);
        Harness.waitFor("42.5 shown", () -> "42.5".equals(gauge.titleText));
        call(80, "spdmUpdate", 1, 10, 57, 101000);
        // 57 is sent as an integer but shown as 57.0, so the reading is formatted as a
        // floating-point number.
        Harness.waitFor("57.0 shown", () -> "57.0".equals(gauge.titleText));

        Rectangle b = gauge.optionsButtonBounds;
        // The options button's rectangle is converted with toScreenX and toScreenY before the
        // click is dispatched to the gauge.
        click(gauge, gauge.toScreenX(b.x + b.width / 2), gauge.toScreenY(b.y + b.height / 2));
        FormDialog dialog = options(gauge);
        assertEquals("SPDM Options", dialog.getTitle());
        // Field 100 holds the polling interval; 3 is below the 5-second minimum, so OK raises the
        // error below and leaves the dialog open.
        type(dialog, 100, "3");
        press(dialog, "OK");
        assertEquals("Polling interval should be not less than 5 sec!", Harness.message("Error!"));
        assertTrue(dialog.isShowing());
        type(dialog, 100, "7");
        // Field 102 sets the top of the dial, which is checked below as yMax 200.
        type(dialog, 102, "200");
        press(dialog, "OK");
        // Only a valid OK sends the new interval, 7, to the server as LND=7.
        Harness.await(from, "event 80: CLICK:IDN=32764:LND=7");
        waitGone(dialog);
        assertEquals(200, gauge.yMax);
        // Closing the dialog clears optionsDialog, so a later click opens a fresh dialog.
        assertNull(gauge.optionsDialog);

        call(80, "spdmClose", 0);
        // A close requested by the server still produces a close event carrying the slot, 0 here,
        // and it frees spdmWindows[0].
        Harness.await(from, "event 80: CLICK:IDN=32766:LND=0");
        assertFalse(gauge.isShowing());
        assertNull(window.groupManager.spdmWindows[0]);
        call(80, "grpEnd");
    }

    @Test
    void e2LineChartPlotsSeriesWithLegendAndOptions() throws Exception
    {
        CommandWindow window = page(81);
        int from = Harness.mark();
        call(81, "lineOpen", 1, "in", "Traffic", "bytes", 0, 1000, 800, "t", 0, 600, 0, 10, 0, 0, 1);
        LineChartFrame lines = window.groupManager.linesWindows[1];
        assertTrue(lines.isShowing());
        // The added series lands in chart 1, which is why that chart counts two series below;
        // lineOpen 3 then opens a separate chart whose x axis is not time.
        call(81, "lineAdd", 2, "out", 2, 0);
        call(81, "lineOpen", 3, "n", "Numbers", "x", 0, 1000, 800, "x", 0, 2000, 0, 10, 0, 0, 1);
        // The two updates carry the stamps 100000 and 101000.
        call(81, "lineUpdate", 3, 10, 0, 100, 200, 100000, 100000, 100000);
        call(81, "lineUpdate", 3, 10, 0, 300, 500, 101000, 101000, 101000);
        assertEquals(2, lines.seriesCount);
        assertEquals(2, lines.sampleCount);
        // For the same 101000 stamp, time chart 1 stores x as 10, while chart 3 stores 1010.
        assertEquals(500, lines.samples[2][1][0]);
        assertEquals(10, lines.samples[2][1][1]);
        // a chart whose x is not time keeps the times given, whatever a time chart does with them
        assertEquals(1010, window.groupManager.linesWindows[3].samples[3][1][1]);

        // Button 1 toggles the legend; for a line chart in its own window the legend is a separate
        // ChartWindow with one entry per series.
        chartButton(lines, lines.buttonBounds, 1);
        Harness.waitFor("legend shown", () -> lines.legendWindow instanceof ChartWindow && lines.legendWindow.isShowing());
        Window legend = lines.legendWindow;
        assertEquals(2, lines.legendWindow.seriesCount);
        call(81, "lineDelete", 2);
        // Deleting series 2 resets its colour entry to 0 and the open legend drops to one entry,
        // while the chart stays open because a series remains.
        assertEquals(0, lines.seriesColor[2]);
        assertEquals(1, lines.legendWindow.seriesCount);
        assertTrue(lines.isShowing());
        // The legend button toggles, so a second click closes the legend window saved above.
        chartButton(lines, lines.buttonBounds, 1);
        waitGone(legend);

        chartButton(lines, lines.buttonBounds, 2);
        FormDialog dialog = options(lines);
        assertEquals("LINES OPTIONS", dialog.getTitle());
        // Field 100 is the interval and field 104 ends up as xMax; checkbox 709 turns on
        // percentMode; OK sends the interval 15 as LND=15.
        type(dialog, 100, "15");
        type(dialog, 104, "300");
        check(dialog, 709);
        press(dialog, "OK");
        Harness.await(from, "event 81: CLICK:IDN=32764:LND=15");
        waitGone(dialog);
        // a time axis keeps the new span and starts at the page's oldest sample, not at the clock
        assertEquals(0, lines.xMin);
        assertEquals(300, lines.xMax);
        assertEquals(1, lines.percentMode);

        call(81, "lineClose", 1);
        // Closing a line chart reports under a different IDN than the gauge's close in e1, with
        // slot 1 as LND.
        Harness.await(from, "event 81: CLICK:IDN=32767:LND=1");
        assertFalse(lines.isShowing());

        // a date chart set to clear the page's samples on start has none, and its legend draws
        call(81, "lineOpen", 4, "d", "Dates", "x", 0, 100, 80, "d000001", 0, 600, 0, 10, 0, 0, 1);
        // Chart 4 has no samples even though chart 1 received some, and painting its legend with
        // no samples must complete without an exception.
        LineChartFrame dates = window.groupManager.linesWindows[4];
        assertEquals(0, dates.sampleCount);
        chartButton(dates, dates.buttonBounds, 1);
        Harness.waitFor("dates legend", () -> dates.legendWindow != null && dates.legendWindow.isShowing());
        // Painting into an offscreen image on the event thread runs the legend's paint code
        // without needing the screen.
        Harness.onEdt(() -> dates.legendWindow.paint(new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB).getGraphics()));
        // a percent chart draws its threshold, 100 of 0..200, half way up
        call(81, "lineOpen", 5, "p", "Percent", "x", 0, 200, 100, "x00001", 0, 100, 2, 10, 0, 0, 1);
        LineChartFrame percent = window.groupManager.linesWindows[5];
        // plotArea is only computed at layout, so the test waits for a non-zero height before it
        // paints.
        Harness.waitFor("percent laid out", () -> percent.plotArea.height > 0);
        BufferedImage plot = new BufferedImage(percent.getWidth(), percent.getHeight(), BufferedImage.TYPE_INT_RGB);
        Harness.onEdt(() -> percent.paint(plot.getGraphics()));
        Rectangle area = percent.plotArea;
        // getRGB returns alpha in the top byte, so only the low 24 bits are compared; the centre
        // pixel of the plot area must be white.
        assertEquals(0xFFFFFF, plot.getRGB(area.x + area.width / 2, area.y + area.height / 2) & 0xFFFFFF);
        call(81, "grpEnd");
    }

    @Test
    void e3BarChartShowsBarsLegendAndOptionsAndClosesWithItsLastSeries() throws Exception
    {
        CommandWindow window = page(82);
        int from = Harness.mark();
        call(82, "barsOpen", 0, "cpu0", "CPUs", "pct", 0, 100, 90, "al0001", 0, 0, 0, 10, 0, 0, 5);
        BarChartWindow bars = window.groupManager.barsWindows[0];
        assertTrue(bars.isShowing());
        call(82, "barsAdd", 1, "cpu1", 2, 0);
        // With two series barDivisor is 2, and the newest sample of series 1, at sampleCount - 1,
        // holds 80 from the second update.
        call(82, "barsUpdate", 2, 10, 30, 60, 200000, 200000);
        call(82, "barsUpdate", 2, 10, 40, 80, 201000, 201000);
        assertEquals(2, bars.barDivisor);
        assertEquals(80, bars.samples[1][bars.sampleCount - 1][0]);

        chartButton(bars, bars.buttonBounds, 1);
        // A bar chart's legend window is a GraphFrame, unlike the ChartWindow of a line chart.
        Harness.waitFor("legend shown", () -> bars.legendWindow instanceof GraphFrame && bars.legendWindow.isShowing());
        Window legend = bars.legendWindow;

        chartButton(bars, bars.buttonBounds, 2);
        FormDialog dialog = options(bars);
        assertEquals("BARS OPTIONS", dialog.getTitle());
        type(dialog, 100, "20");
        // In the bars dialog field 103 carries the top value, read back as realYMax 200.
        type(dialog, 103, "200");
        check(dialog, 709);
        press(dialog, "OK");
        Harness.await(from, "event 82: CLICK:IDN=32764:LND=20");
        waitGone(dialog);
        assertEquals(200, bars.realYMax);
        assertEquals(1, bars.percentMode);

        call(82, "barsDelete", 1);
        // barDivisor follows the series count back to 1 after one delete, and the window stays up.
        assertEquals(1, bars.barDivisor);
        assertTrue(bars.isShowing());
        call(82, "barsDelete", 0);
        // Deleting the last series closes the chart window itself: it sends a close event for slot
        // 0, hides the legend as well and clears barsWindows[0].
        Harness.await(from, "event 82: CLICK:IDN=32765:LND=0");
        assertFalse(bars.isShowing());
        waitGone(legend);
        assertNull(window.groupManager.barsWindows[0]);
        call(82, "grpEnd");
    }

    @Test
    void e4ChartsInControlsTakeOperationsClicksTileHelpAndClose() throws Exception
    {
        // button 5 hosts a line chart, label 6 a bar chart in bars slot 0, label 7 the lines' legend
        CommandWindow window = page(83, "3 5 5 5 130 120 lines 0", "4 6 140 5 130 120 bars 0",
            "4 7 140 130 130 60 legend 0");
        int from = Harness.mark();
        call(83, "lineOpen", 1, "load", "Load", "x", 0, 100, 80, "t", 0, 300, 0, 10, 5, 7, 1);
        call(83, "barsOpen", 0, "disk", "Disks", "pct", 0, 100, 90, "al", 0, 0, 0, 10, 6, 0, 5);
        GroupManager group = window.groupManager;
        LineChartFrame lines = group.linesWindows[1];
        BarChartWindow bars = group.barsWindows[0];
        // A chart drawn in a control has no window of its own, so lines is not showing; its
        // chartComponent and legendComponent are the form's controls.
        assertFalse(lines.isShowing());
        assertSame(Harness.control(window, 5), lines.chartComponent);
        assertSame(Harness.control(window, 7), lines.legendComponent);
        assertSame(Harness.control(window, 6), bars.chartComponent);

        call(83, "grpOperation", 1, 99); // no chart has id 99: nothing happens
        assertNull(bars.legendWindow);
        // The first field of grpOperation picks the same button index as chartButton's list and
        // the second picks the chart by control id, so 0 on control 5 flips only the line chart's
        // grid toggle.
        call(83, "grpOperation", 0, 5);
        assertEquals(1, lines.toggles[0]);
        assertEquals(0, bars.toggleStates[0]);
        call(83, "grpOperation", 1, 6);
        Harness.waitFor("bars legend", () -> bars.legendWindow != null && bars.legendWindow.isShowing());
        Window legend = bars.legendWindow;
        // The operation toggles, so repeating 1 on control 6 closes the legend that was just
        // opened.
        call(83, "grpOperation", 1, 6);
        waitGone(legend);
        call(83, "grpOperation", 2, 5);
        FormDialog dialog = options(lines);
        // Options also toggles: the second request closes the dialog and leaves toggles[2] at 0.
        call(83, "grpOperation", 2, 5);
        waitGone(dialog);
        assertEquals(0, lines.toggles[2]);

        // the user clicks the options buttons of the charts drawn in the button and the label
        chartButton(lines, lines.buttonBounds, 2);
        dialog = options(lines);
        // Cancel after a user click also resets the options toggle.
        press(dialog, "Cancel");
        waitGone(dialog);
        assertEquals(0, lines.toggles[2]);
        // Button 0 of the bar chart in label 6 sets toggleStates[0] to 1, which the grid operation
        // on control 5 left at 0.
        chartButton(bars, bars.buttonBounds, 0);
        assertEquals(1, bars.toggleStates[0]);

        // The help page is served from the harness folder under grp/web, so it is written before
        // operation 3 requests it; the log then shows the request answered with 200.
        Path help = Harness.folder.resolve("grp/web/grp.htm");
        Files.createDirectories(help.getParent());
        Files.writeString(help, "<html><body><h1>Charts help</h1></body></html>");
        call(83, "grpOperation", 3, 5);
        Harness.await(from, "get /@grp/web/grp.htm -> 200");
        HelpWindow[] shown = new HelpWindow[1];
        // The help window is found by scanning every open window for a showing HelpWindow whose
        // page URL ends with the requested path; if several match, the last one wins.
        Harness.waitFor("help window", () -> {
            for (Window w : Window.getWindows())
                if (w instanceof HelpWindow && w.isShowing() && ((HelpWindow) w).page.getPage() != null
                    && ((HelpWindow) w).page.getPage().toString().endsWith("/@grp/web/grp.htm"))
                    shown[0] = (HelpWindow) w;
            return shown[0] != null;
        });
        // Disposing the help window on the event thread keeps it out of the windows that later
        // scans see.
        Harness.onEdt(shown[0]::dispose);
        call(83, "lineClose", 1); // the button and the label no longer draw the chart and its legend
        // After lineClose the button's ownerFrame and the label's overlay are both null, so
        // neither control draws the chart any longer.
        assertTrue(((ActionButton) Harness.control(window, 5)).ownerFrame == null && ((InteractiveLabel) Harness.control(window, 7)).overlay == null);

        // two charts in their own windows are tiled side by side at their smallest size
        call(83, "spdmOpen", 2, "Mem", "Memory", "MB", 0, 512, 400, "x", 0, 0, 0, 10, 0, 0, 0);
        call(83, "lineOpen", 3, "rx", "Receive", "x", 0, 100, 80, "t", 0, 300, 0, 10, 0, 0, 2);
        SpeedGauge gauge = group.spdmWindows[2];
        LineChartFrame own = group.linesWindows[3];
        // grpTile sets each window's fixedWidth to its minWidthBase and places the line chart
        // wholly to the left of the gauge.
        call(83, "grpTile");
        assertEquals(gauge.minWidthBase, gauge.fixedWidth);
        assertEquals(own.minWidthBase, own.fixedWidth);
        Harness.waitFor("tiled", () -> own.getX() + own.getWidth() <= gauge.getX());

        // A user closing the gauge window gives the same close event that spdmClose gave in e1.
        Harness.onEdt(() -> gauge.dispatchEvent(new WindowEvent(gauge, WindowEvent.WINDOW_CLOSING)));
        Harness.await(from, "event 83: CLICK:IDN=32766:LND=2");
        assertNull(group.spdmWindows[2]);
        call(83, "grpEnd");
        // grpEnd hides the remaining line chart and drops the window's groupManager, but unlike
        // lineClose it logs no close event for slot 3.
        assertFalse(own.isShowing());
        assertNull(window.groupManager);
        assertFalse(Harness.printed(from, "CLICK:IDN=32767:LND=3", 200));
    }

    @Test
    void updatesCarryOneValuePerSeriesAndTimesInHundredthsOfASecond() throws Exception
    {
        CommandWindow window = page(84, "3 5 5 5 130 120 lines 0", "4 6 140 5 130 120 gauge 0");
        call(84, "lineOpen", 0, "a", "Lines", "x", 0, 100, 80, "a", 0, 300, 0, 10, 5, 0, 1);
        call(84, "lineAdd", 1, "b", 2, 5);
        call(84, "spdmOpen", 2, "rate", "Rate", "pkts", 0, 100, 80, "x", 0, 0, 1, 10, 6, 0, 0);
        LineChartFrame lines = window.groupManager.linesWindows[0];
        SpeedGauge gauge = window.groupManager.spdmWindows[2];

        // one value given: series 1 and up take 0 at the last time given
        call(84, "lineUpdate", 1, 10, 5, 100000);
        // Times are in hundredths of a second, so 100000 becomes 1000 in each sample; series 1,
        // given no value, holds 0.
        assertArrayEquals(new double[] {5, 1000}, lines.samples[0][0]);
        assertArrayEquals(new double[] {0, 1000}, lines.samples[1][0]);
        call(84, "lineUpdate", 2, 30, 7, 9, 101000, 101010);
        // 101010 hundredths become 1010.1, and the second field, 30, becomes the group's
        // pollInterval.
        assertArrayEquals(new double[] {9, 1010.1}, lines.samples[1][1]);
        assertEquals(30, window.groupManager.pollInterval);
        // the same time again is not a new sample
        call(84, "lineUpdate", 2, 30, 8, 8, 101000, 101000);
        // Three updates were sent, but the repeated stamp is dropped, so sampleCount and
        // updateCount both stay at 2.
        assertEquals(2, lines.sampleCount);
        assertEquals(2, window.groupManager.updateCount);

        // a rate gauge waits for two readings, then shows the change per second
        call(84, "spdmUpdate", 3, 10, 0, 0, 100, 100000, 100000, 100000);
        Harness.waitFor("Waiting...", () -> "Waiting...".equals(gauge.titleText));
        // The rate is the change over the elapsed seconds: (400 - 100) / (1010 - 1000) = 30, shown
        // as 30.0.
        call(84, "spdmUpdate", 3, 10, 0, 0, 400, 101000, 101000, 101000);
        Harness.waitFor("30.0 shown", () -> "30.0".equals(gauge.titleText));
        // a reading at the same time again is not a new one
        call(84, "spdmUpdate", 3, 10, 0, 0, 700, 101000, 101000, 101000);
        // The reading of 700 at the repeated stamp is ignored, so the top of the dial stays at
        // 100.
        assertEquals(100, gauge.yMax);
        // a reading past the top grows the dial a tenth of its span past it
        call(84, "spdmUpdate", 3, 10, 0, 0, 1900, 102000, 102000, 102000);
        // The next rate is (1900 - 400) / 10 = 150, above the top of 100; adding a tenth of the
        // 0..100 span gives 160, and the threshold moves to 152.
        assertEquals(160, gauge.yMax);
        assertEquals(152, gauge.threshold);

        // a bar chart set to clear the page's samples on start starts with none
        call(84, "barsOpen", 3, "c", "Bars", "x", 0, 100, 80, "al00001", 0, 0, 0, 10, 0, 0, 1);
        assertEquals(0, window.groupManager.barsWindows[3].sampleCount);
        // a date keeps its year whatever the length of the zone's abbreviation
        TimeZone zone = TimeZone.getDefault();
        // The default zone is changed only around formatTimestamp and restored in finally, so the
        // rest of the run keeps the JVM's zone.
        String[] time = new String[1], date = new String[1];
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:30"));
            // formatTimestamp fills the one-element time and date arrays; epoch 0 in GMT+05:30
            // gives 05:30:00 and Jan 01,1970.
            window.groupManager.formatTimestamp(time, date, 0);
        } finally {
            TimeZone.setDefault(zone);
        }
        assertEquals("05:30:00 Jan 01,1970", time[0] + " " + date[0]);
        call(84, "grpEnd");
    }

    @Test
    void deletingTheLastSeriesOfAChartInAControlEmptiesItButKeepsItsSettings() throws Exception
    {
        CommandWindow window = page(85, "3 5 5 5 130 120 lines 0");
        call(85, "lineOpen", 0, "a", "Lines", "x", 0, 100, 50, "t00001", 0, 300, 0, 10, 5, 0, 1);
        LineChartFrame lines = window.groupManager.linesWindows[0];
        call(85, "lineUpdate", 1, 10, 20, 100000);
        call(85, "lineUpdate", 1, 10, 30, 101000);
        // showThreshold is 1 here, and it has to survive the deletion of the only series.
        assertEquals(1, lines.showThreshold);
        call(85, "lineDelete", 0);
        // Deleting the only series of a chart hosted in control 5 empties its samples but keeps
        // the same LineChartFrame in slot 0, whereas the bar chart window in e3 closed.
        assertEquals(0, lines.sampleCount);
        assertEquals(1, lines.showThreshold);
        assertSame(lines, window.groupManager.linesWindows[0]);
        call(85, "lineAdd", 0, "again", 3, 5);
        call(85, "lineUpdate", 1, 10, 40, 102000);
        // A series added to the kept chart starts again from sample 0, here holding the value 40.
        assertEquals(1, lines.sampleCount);
        assertEquals(40, lines.samples[0][0][0]);
        // an open for the same control moves the chart to the new slot; a bar chart there is a new chart
        call(85, "lineOpen", 2, "b", "Lines", "x", 0, 100, 50, "t00001", 0, 300, 0, 10, 5, 0, 1);
        assertSame(lines, window.groupManager.linesWindows[2]);
        assertNull(window.groupManager.linesWindows[0]);
        call(85, "barsOpen", 3, "c", "Bars", "x", 0, 100, 50, "al", 0, 0, 0, 10, 5, 0, 1);
        // The bar chart opened for the same control 5 takes that control as its chartComponent.
        assertSame(Harness.control(window, 5), window.groupManager.barsWindows[3].chartComponent);
        call(85, "grpEnd");
    }

    @Test
    void optionsDialogsRefuseBadNumbersAndSendOnlyAChangedInterval() throws Exception
    {
        CommandWindow window = page(86);
        int from = Harness.mark();
        call(86, "spdmOpen", 0, "g", "Gauge", "u", 0, 100, 80, "x", 0, 0, 0, 10, 0, 0, 0);
        call(86, "barsOpen", 1, "b", "Bars", "u", 0, 100, 80, "al", 0, 0, 0, 10, 0, 0, 0);
        SpeedGauge gauge = window.groupManager.spdmWindows[0];
        BarChartWindow bars = window.groupManager.barsWindows[1];

        Rectangle b = gauge.optionsButtonBounds;
        Harness.waitFor("gauge laid out", () -> b.width > 0);
        click(gauge, gauge.toScreenX(b.x + b.width / 2), gauge.toScreenY(b.y + b.height / 2));
        FormDialog dialog = options(gauge);
        type(dialog, 101, "low");
        press(dialog, "OK");
        // A non-number in field 101, the minimum, is refused with its own message.
        assertEquals("Error in min", Harness.message("Error!"));
        type(dialog, 101, "0");
        type(dialog, 100, "soon");
        press(dialog, "OK");
        // With the minimum fixed, a non-number interval gets the interval message, and the dialog
        // stays open.
        assertEquals("Error in polling interval", Harness.message("Error!"));
        assertTrue(dialog.isShowing());
        // the same interval, min and max given backwards: accepted, swapped, nothing sent
        type(dialog, 100, "10");
        type(dialog, 101, "90");
        type(dialog, 102, "10");
        type(dialog, 103, "50");
        press(dialog, "OK");
        waitGone(dialog);
        // The minimum 90 and maximum 10 were given backwards and come back swapped as yMin 10 and
        // yMax 90.
        assertEquals(10, gauge.yMin);
        assertEquals(90, gauge.yMax);

        // Cancel in the bars dialog applies nothing and releases its button
        chartButton(bars, bars.buttonBounds, 2);
        dialog = options(bars);
        type(dialog, 100, "60");
        type(dialog, 103, "500");
        press(dialog, "Cancel");
        waitGone(dialog);
        // Cancel clears toggleStates[2] and optionsDialog and leaves yMax at 100 despite the 500
        // typed.
        assertEquals(0, bars.toggleStates[2]);
        assertNull(bars.optionsDialog);
        assertEquals(100, bars.yMax);
        // No interval event is logged: the gauge was given the interval it already had, and the
        // bars dialog was cancelled.
        assertFalse(Harness.printed(from, "CLICK:IDN=32764", 300));
        call(86, "grpEnd");
    }
}
