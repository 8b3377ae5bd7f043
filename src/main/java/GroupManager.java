/*
 * Routes tab-separated group commands from a CommandWindow to three kinds of chart windows: speed
 * gauges, line charts and bar charts, each held in its own 48-slot array indexed by tab id.
 * handleCommand parses a command, builds either a DataRow or value and time arrays, and passes
 * them to dispatchSpdm, dispatchLines or dispatchBars with a one-letter action ('o' open, 'a' add
 * series, 'd' delete series, 'c' close, 'u' update, 's' select, 't' tile). Line updates are also
 * written into a rolling history shared by all line windows, with times measured from the first
 * recorded sample. currentLines and currentBars track the selected window and are also changed as
 * a side effect of some lookups. Window icons come from image handles that bindGroup gets from
 * devwin.thread, either at once or later through a queued request.
 */
import java.awt.Dimension;
import java.util.Date;

class GroupManager
{
    public static final int MAX_GROUPS = 48;
    /**
     * recordSample keeps at most HISTORY_LENGTH + 1 samples per slot, and shifts the buffer once
     * the count would reach HISTORY_LENGTH + 2.
     */
    public static final int HISTORY_LENGTH = 60;

    /**
     * Bounds every window array and every loop over update values; update commands carrying more
     * values than this are clamped to it.
     */
    public static final int GROUP_SLOTS = 48;

    /**
     * Index the per-window toggle flags flipped by grpOperation; only OPTION_0 to OPTION_3 pass
     * its range check.
     */
    public static final int OPTION_0 = 0;
    public static final int OPTION_1 = 1;
    public static final int OPTION_2 = 2;
    public static final int OPTION_3 = 3;
    public static final int OPTION_4 = 4;
    public static final int OPTION_5 = 5;
    public static final int OPTION_6 = 6;
    public static final int OPTION_7 = 7;
    public static final int OPTION_8 = 8;
    public static final int OPTION_9 = 9;
    public static final int OPTION_10 = 10;
    public static final int OPTION_11 = 11;
    public static final int OPTION_12 = 12;

    /**
     * updateIcon compares slot indexes against MODE_2, and MODE_3 + 10 gives the length of
     * groupHandles.
     */
    public static final int MODE_0 = 0;
    public static final int MODE_1 = 1;
    public static final int MODE_2 = 2;
    public static final int MODE_3 = 3;

    /**
     * Supplies field splitting, the toolkit used for the screen size, and the host name and applet
     * used to build the help address.
     */
    public CommandWindow host;
    /**
     * Number of samples currently stored in history, from 0 up to HISTORY_LENGTH + 1; it is reset
     * to 0 when a hosted window loses its last series, so the shared history restarts.
     */
    public int updateCount = 0;
    /**
     * Last poll interval read from an Update or Open command; Open also passes it into the new
     * DataRow.
     */
    int pollInterval = 0;

    /**
     * Zero until the first line sample is recorded; computeElapsed then sets it to that sample's
     * time.
     */
    long startTime;
    /**
     * lastTime is the truncated time of the newest line sample and prevTime the one before it;
     * elapsed is lastTime minus startTime.
     */
    long lastTime;
    long prevTime;
    long elapsed;
    /**
     * Elapsed time of the sample that became the oldest entry at the last history shift.
     */
    long oldestTime;

    /**
     * A null entry means no window of that kind is open for that tab id.
     */
    SpeedGauge[] spdmWindows;   
     LineChartFrame[] linesWindows;
    BarChartWindow[] barsWindows;
    /**
     * -1 means no line or bar window is selected yet.
     */
    int currentLines;
    int currentBars;

    /**
     * history[slot][sample][0] holds a value and history[slot][sample][1] the elapsed time at
     * which it was recorded; only the first GROUP_SLOTS rows are written.
     */
    double[][][] history;

    /**
     * Image handle per slot index, -1 until bindGroup finds one.
     */
    int[] groupHandles;  

    /**
     * Sizes all arrays, marks every image handle unbound and selects no window.
     */
    public GroupManager(CommandWindow host)
    {
        this.host = host;

        this.history = new double[MAX_GROUPS + 1][HISTORY_LENGTH + 2][2];

        spdmWindows = new SpeedGauge[GROUP_SLOTS];
        linesWindows = new LineChartFrame[GROUP_SLOTS];
        barsWindows = new BarChartWindow[GROUP_SLOTS];

        groupHandles = new int[MODE_3 + 10];
        for (int i = 0; i < MODE_3 + 10; i++) {
            groupHandles[i] = -1;
        }
        updateCount = 0;
        startTime = 0;
        lastTime = 0;
        prevTime = 0;
        elapsed = 0;
        oldestTime = 0;

        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            spdmWindows[i] = null;
            linesWindows[i] = null;
            barsWindows[i] = null;
        }

        currentLines = -1;
        currentBars = -1;
    }

    /**
     * When the slot for the tag is found, its handle is stored at once; otherwise a request is
     * queued on devwin.thread and the thread resumed, so groupHandles[slotIndex] may still be -1
     * when this returns.
     */
    public void bindGroup(String tag, int slotIndex, int windowId)
    {

        int handle = devwin.thread.findSlot(tag, "grp");
        if (handle != -1)
        {
            groupHandles[slotIndex] = handle;
        }
        else
        {
            devwin.thread.requests.add(new Item(tag, slotIndex, host, null, null, windowId, 4, "grp", null, null, null, null));
            devwin.thread.resume();
        }
    }

    /**
     * windowId encodes the window kind in its hundreds and the tab in the rest: 100–199 gauges,
     * 200–299 lines, 300–399 bars, so 215 refers to linesWindows[15]. Slot indexes above MODE_2
     * only repaint the chart; 0 to 2 set the window icon from devwin.images using the handle bound
     * for that slot. Other ids, or an empty slot, only print a message.
     */
    public void updateIcon(int windowId, int slotIndex)
    {
        int imageHandle = groupHandles[slotIndex];

        if (windowId >= 100 && windowId < 200 && spdmWindows[windowId - 100] != null)
        {
            if (slotIndex > MODE_2) spdmWindows[windowId - 100].chartComponent.repaint();
            else spdmWindows[windowId - 100].setIconImage(devwin.images[imageHandle]);
        }
        else if (windowId >= 200 && windowId < 300 && linesWindows[windowId - 200] != null)
        {
            if (slotIndex > MODE_2) linesWindows[windowId - 200].chartComponent.repaint();
            else linesWindows[windowId - 200].setIconImage(devwin.images[imageHandle]);
        }
        else if (windowId >= 300 && windowId < 400 && barsWindows[windowId - 300] != null)
        {
            if (slotIndex > MODE_2) barsWindows[windowId - 300].chartComponent.repaint();
            else barsWindows[windowId - 300].setIconImage(devwin.images[imageHandle]);
        }
        else
        {
            System.out.println("updateBMP: Errorin handle" + windowId);
        }
    }

    /**
     * The command kind is chosen by the first substring that matches, in the order of these
     * checks, so a command containing several markers is handled by the earliest branch; field 1
     * then names the operation and picks the window kind.
     */
    public void handleCommand(String cmd)
    {
        if (cmd.indexOf("Update\t") != -1)
        {
            // This first split only reads the value count (field 2) and the interval (field 3),
            // since the full field count is not known yet.
            String[] cmdTokens = host.splitFields(cmd, 4);

            int maxVals = Integer.parseInt(cmdTokens[2]);
            
            // The count is clamped to 0..GROUP_SLOTS; for example 60 prints a message and becomes
            // 48, and a negative count becomes 0.
            if (maxVals > GROUP_SLOTS)
            {
                System.out.println("Update: max_vals=" + maxVals + " is bugger than " + GROUP_SLOTS);
                maxVals = GROUP_SLOTS;
            }
            if (maxVals < 0) maxVals = 0;
            
            int interval = Integer.parseInt(cmdTokens[3]);

            double[] values = new double[GROUP_SLOTS];
            double[] times = new double[GROUP_SLOTS];
            // Splits again with room for all values and times: values sit at fields 4 to 4 +
            // maxVals - 1 and times follow, so with maxVals = 2 values are fields 4 and 5 and
            // times fields 6 and 7; each time is divided by 100.
            String[] mtStr = host.splitFields(cmd, 4 + maxVals * 2);

            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                if (i < maxVals)
                {
                    values[i] = Double.parseDouble(mtStr[4 + i]);
                    times[i] = Double.parseDouble(mtStr[4 + maxVals + i]) / 100;
                }
                else
                {
                    values[i] = 0;
                    if (maxVals > 0) times[i] = times[maxVals - 1];
                    else times[i] = 0;
                }
            }

            pollInterval = interval;
                           if (mtStr[1].equals("spdmUpdate")) dispatchSpdm('u', values, times, null);
            else if (mtStr[1].equals("lineUpdate"))
            {
                // A line update whose first time truncates to the same whole value as lastTime is
                // dropped, so a repeated timestamp adds neither a history sample nor a chart
                // point; recordSample runs before dispatchLines so the history is current when the
                // windows get the sample.
                if (lastTime == (long)times[0]) { } else {
                    recordSample(values, times);
                    dispatchLines('u', values, times, null);
                }
            }
            else if (mtStr[1].equals("barsUpdate"))
            {
                dispatchBars('u', values, times, null);
            }
            else
            {
                System.out.println("Error: Unknown grpUpdate operation:" + mtStr[1]);
            }
        }
        else if (cmd.indexOf("Open\t") != -1)
        {
            // Open carries 17 fields: the tab id in field 2, the poll interval in field 13 and the
            // window settings in the rest, parsed as strings, doubles and integers by position.
            String[] cmdTokens = host.splitFields(cmd, 17);

            int id = Integer.parseInt(cmdTokens[2]);

            pollInterval = Integer.parseInt(cmdTokens[13]);

            DataRow dRow = new DataRow(cmdTokens[3], cmdTokens[4], cmdTokens[5], Double.parseDouble(cmdTokens[6]), Double.parseDouble(cmdTokens[7]),
                Double.parseDouble(cmdTokens[8]), cmdTokens[9], Double.parseDouble(cmdTokens[10]), Double.parseDouble(cmdTokens[11]),
                Integer.parseInt(cmdTokens[12]), pollInterval, Integer.parseInt(cmdTokens[14]), Integer.parseInt(cmdTokens[15]),
                id, Integer.parseInt(cmdTokens[16]));

            if (cmdTokens[1].equals("spdmOpen")) dispatchSpdm('o', null, null, dRow);
            else if (cmdTokens[1].equals("lineOpen")) dispatchLines('o', null, null, dRow);
            else if (cmdTokens[1].equals("barsOpen")) dispatchBars('o', null, null, dRow);
            else
            {
                System.out.println("Error: Unknown grpOpen operation:" + cmdTokens[1]);
            }
        }
        else if (cmd.indexOf("Add\t") != -1)
        {
            // Add carries six fields: the tab id in field 2, a text field in 3 and integers in 4
            // and 5; all other DataRow fields are zero or null.
            String[] cmdTokens = host.splitFields(cmd, 6);

            int id = Integer.parseInt(cmdTokens[2]);

            DataRow dRow = new DataRow(cmdTokens[3], null, null, 0, 0, 0,
                null, 0, 0,
                0, 0, Integer.parseInt(cmdTokens[5]), 0, id, Integer.parseInt(cmdTokens[4]));

            if (cmdTokens[1].equals("lineAdd")) dispatchLines('a', null, null, dRow);
            else if (cmdTokens[1].equals("barsAdd")) dispatchBars('a', null, null, dRow);
            else
            {
                System.out.println("Error: Unknown grpOpen operation:" + cmdTokens[1]);
            }
        }
        else if (cmd.indexOf("Close\t") != -1)
        {
            String[] cmdTokens = host.splitFields(cmd, 3);

            int id = Integer.parseInt(cmdTokens[2]);

            // Close and Delete only need the tab id, so every other DataRow field is zero or null.
            DataRow dRow = new DataRow(null, null, null, 0, 0, 0,
                null, 0, 0,
                0, 0, 0, 0, id, 0);

            if (cmdTokens[1].equals("spdmClose")) dispatchSpdm('c', null, null, dRow);
            else if (cmdTokens[1].equals("lineClose")) dispatchLines('c', null, null, dRow);
            else if (cmdTokens[1].equals("barsClose")) dispatchBars('c', null, null, dRow);
            else
            {
                System.out.println("Error: Unknown grpClose operation:" + cmdTokens[1]);
            }
        }
        else if (cmd.indexOf("Delete\t") != -1)
        {
            String[] cmdTokens = host.splitFields(cmd, 3);

            int id = Integer.parseInt(cmdTokens[2]);

            DataRow dRow = new DataRow(null, null, null, 0, 0, 0,
                null, 0, 0,
                0, 0, 0, 0, id, 0);

            if (cmdTokens[1].equals("lineDelete")) dispatchLines('d', null, null, dRow);
            else if (cmdTokens[1].equals("barsDelete")) dispatchBars('d', null, null, dRow);
            else
            {
                System.out.println("Error: Unknown grpDelete operation:" + cmdTokens[1]);
            }
        }
        else if (cmd.indexOf("grpTile\t") != -1)
        {
            tileWindows();
        }
        else if (cmd.indexOf("grpEnd\t") != -1)
        {

            // Hides, disposes and clears every window of all three kinds on this manager;
            // currentLines and currentBars are left as they are.
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                if (spdmWindows[i] != null)
                {
                    spdmWindows[i].setVisible(false);
                    spdmWindows[i].dispose();
                    spdmWindows[i] = null;
                }

                if (linesWindows[i] != null)
                {
                    linesWindows[i].setVisible(false);
                    linesWindows[i].dispose();
                    linesWindows[i] = null;
                }

                if (barsWindows[i] != null)
                {
                    barsWindows[i].setVisible(false);
                    barsWindows[i].dispose();
                    barsWindows[i] = null;
                }
            }
        }
        else if (cmd.indexOf("grpOperation\t") != -1)
        {
            // Field 2 is the option number and field 3 a hostSlot value; a bar window with that
            // hostSlot is used first, otherwise a line window, and each lookup also makes the
            // found window current.
            String[] cmdTokens = host.splitFields(cmd, 4);
            int optNum = Integer.parseInt(cmdTokens[2]);
            int tabN = Integer.parseInt(cmdTokens[3]);
            LineChartFrame linesW = null;
            BarChartWindow barsW = null;
                 barsW = findBarsWindow(-1, tabN, -1);
            if (barsW == null) linesW = findLinesWindow(-1, tabN, -1);
            if (barsW == null && linesW == null) return;
                 // The range check comes before the toggle, so an out-of-range option changes
                 // nothing.
                 if ((optNum < OPTION_0) || (optNum > OPTION_3)) return;
                 // Each flag flips between 0 and 1, and the switch below acts on the new state.
                 if (barsW != null) {
                if (barsW.toggleStates[optNum] == 0) barsW.toggleStates[optNum] = 1;
                else barsW.toggleStates[optNum] = 0;
            }
            else {
                if (linesW.toggles[optNum] == 0) linesW.toggles[optNum] = 1;
                else linesW.toggles[optNum] = 0;
            }

            switch (optNum)
            {
                case OPTION_0:
                    if (barsW != null) barsW.repaintPlot();
                    else linesW.repaintPlot();
                    break;

                case OPTION_1:
                    if (barsW != null) {
                        // The legend window is created when the flag becomes 1, and hidden,
                        // disposed and cleared when it becomes 0 and one exists.
                        if (barsW.toggleStates[OPTION_1] == 1) barsW.legendWindow = new GraphFrame("BARS LEGEND", barsW);
                        else if (barsW.legendWindow != null) {
                            barsW.legendWindow.setVisible(false);
                            barsW.legendWindow.dispose();
                            barsW.legendWindow = null;
                        }
                    }
                    else {
                        if (linesW.toggles[OPTION_1] == 1) linesW.legendWindow = new ChartWindow("LINES LEGEND", linesW);
                        else if (linesW.legendWindow != null) {
                            linesW.legendWindow.setVisible(false);
                            linesW.legendWindow.dispose();
                            linesW.legendWindow = null;
                        }
                    }
                    break;

                case OPTION_2:
                    if (barsW != null) {
                        // The options dialog follows the same rule, closed through its own close
                        // method.
                        if (barsW.toggleStates[OPTION_2] == 1) barsW.optionsDialog = new GraphSettingsDialog("BARS OPTIONS", barsW);
                        else if (barsW.optionsDialog != null) {
                            barsW.optionsDialog.close();
                            barsW.optionsDialog = null;
                        }
                    }
                    else {
                        if (linesW.toggles[OPTION_2] == 1) linesW.optionsDialog = new PollSettingsDialog("LINES OPTIONS", linesW);
                        else if (linesW.optionsDialog != null) {
                            linesW.optionsDialog.close();
                            linesW.optionsDialog = null;
                        }
                    }
                    break;

                case OPTION_3: {
                    // The host name is wrapped in brackets when it contains a colon, as an IPv6
                    // literal needs in a URL, and the applet's web port is appended before the
                    // help page opens.
                    String helpUrl = "http://" + host.host;
                    if (host.host.indexOf(':') != -1) helpUrl = "http://[" + host.host + "]";

                    helpUrl += ":" + host.applet.webPort + "/@grp/web/grp.htm";
                    host.applet.openHelpWindow(helpUrl);
                    break; }

                default :
                    break;
            }

        }
    }

    /**
     * vals and tmes are used only by the 'u' action.
     */
    public void dispatchLines(char updateType, double[] values, double[] times, DataRow dRow)
    {
        double[] vals = new double[GROUP_SLOTS];
        double[] tmes = new double[GROUP_SLOTS];

        switch (updateType)
        {
            case 'a':
                {
                    // Adds series slot id to the window whose hostSlot matches the DataRow's,
                    // otherwise to the current line window. Color 0 marks an unused series, so
                    // adding an existing series again only updates its label, without changing the
                    // count or color index; a null key becomes a single-space label.
                    long tabNum = dRow.id;
                    if (tabNum < 0 || tabNum >= GROUP_SLOTS) break;
                    LineChartFrame linesFact = findLinesWindow(currentLines, dRow.hostSlot, -1);
                    if (linesFact == null) break;
                    if (linesFact.seriesColor[(int)tabNum] == 0)
                    {
                      linesFact.seriesColor[(int)tabNum] = dRow.color;
                      linesFact.seriesCount++;

                      linesFact.seriesColorIndex[(int)tabNum] = linesFact.nextColorIndex;
                      linesFact.nextColorIndex++;
                    }

                    if (dRow.key != null) linesFact.labels[(int)tabNum] = dRow.key;
                    else linesFact.labels[(int)tabNum] = " ";

                    // Repaints the plot and rebuilds any open legend so the new series shows in
                    // both.
                    linesFact.repaintPlot();

                    if (linesFact.legendWindow != null) {
                      linesFact.legendWindow.init();
                    }
                    break; }

            case 'd':
                {
                    // The window is the first one that already owns this series (nonzero color),
                    // otherwise the current one; deleting a series it does not own changes no
                    // counts.
                    long tabNum = dRow.id;
                    if (tabNum < 0 || tabNum >= GROUP_SLOTS) break;
                    LineChartFrame linesFact = findLinesWindow(currentLines, -1, (int)tabNum);
                    if (linesFact == null) break;
                    if (linesFact.seriesColor[(int)tabNum] != 0)
                    {
                      linesFact.seriesColor[(int)tabNum] = 0;
                      linesFact.seriesCount--;
                    }

                    linesFact.repaintPlot();

                    if (linesFact.legendWindow != null) {
                      linesFact.legendWindow.init();
                    }

                    // When the last series goes, a hosted window (hostSlot nonzero) stays open
                    // with its sample count, color counter and the shared history restarted, while
                    // a free-standing window is closed and the selection moves to the first line
                    // window left.
                    if (linesFact.seriesCount == 0)
                    {
                      if (linesFact.hostSlot != 0)
                      {
                        updateCount = 0;
                        linesFact.sampleCount = 0;
                        linesFact.nextColorIndex = 0;
                        linesFact.onLayoutChanged();
                      }
                      else {
                        linesFact.closeGraph();
                        selectFirstLines();
                      }
                    }
                    break; }

            case 'c':
                {
                    // The slot is cleared before closeGraph, and if the closed window was
                    // selected, the selection moves to the first remaining one.
                    long tabNum = dRow.id;
                    GraphWindow linesW = findLinesWindow((int)tabNum, -1, -1);
                    if (linesW == null) break;
                    linesWindows[(int)tabNum] = null;
                    linesW.closeGraph();
                    if ((int)tabNum == currentLines) selectFirstLines();
                    break; }

            case 'o':
                {
                    // Reuses the window already at this id, or one with the same hostSlot; a
                    // reused window leaves its old slot first, so a window at slot 3 reopened with
                    // id 5 ends up only in slot 5. Either way it restarts with one series, its own
                    // tab id, using the next color index.
                    if (dRow.id < 0 || dRow.id >= GROUP_SLOTS) break;
                    LineChartFrame linesW = linesWindows[(int)dRow.id];
                    // a window found by its id is reused with the new settings
                    if (linesW == null && (linesW = findLinesWindow(-1, dRow.hostSlot, -1)) == null) {
                        linesW = new LineChartFrame(host, this, "DLG_LINE", dRow);
                    } else {
                        linesWindows[linesW.itemNumber] = null;
                        linesW.applySettings(this, dRow);
                        linesW.onLayoutChanged();
                        linesW.chartComponent.repaint();
                    }

                    linesW.seriesCount = 1;
                    linesW.itemNumber = (int)dRow.id;
                    linesWindows[linesW.itemNumber] = linesW;
                    currentLines = linesW.itemNumber;
                    linesW.seriesColor[linesW.itemNumber] = dRow.color;
                    linesW.seriesColorIndex[linesW.itemNumber] = linesW.nextColorIndex;
                    linesW.nextColorIndex++;
                    linesW.labels[linesW.itemNumber] = dRow.key;

                    break; }

            case 'u':
                {
                    // Copies the 48 values and times into fresh arrays; all windows in this call
                    // share vals, while each one receives its own clone of the times.
                    for (int i = 0; i < GROUP_SLOTS; i++)
                    {
                      vals[i] = values[i];
                      tmes[i] = times[i];
                    }

                    for (int i = 0; i < GROUP_SLOTS; i++) {
                      // With hostSlot and tabNum at -1 the lookup just returns linesWindows[i].
                      LineChartFrame linesW = findLinesWindow(i, -1, -1);
                      if (linesW != null) linesW.addSample(vals, tmes.clone());
                    }
                    break; }

            case 's':
                {
                    // Focuses the chart of that tab and makes it current; an unknown tab does
                    // nothing.
                    long tabNum = dRow.id;
                    GraphWindow linesW = findLinesWindow((int)tabNum, -1, -1);
                    if (linesW != null) {
                        linesW.chartComponent.requestFocus();
                        currentLines = (int)tabNum;
                    }
                    break; }

            case 't':
                tileWindows();
                break;
        }
    }

    /**
     * Gauges have no series: 'o' builds a new gauge and stores it under the tab id, 'u' gives
     * gauge i the value and time of slot i, and 'c' closes the gauge and clears its slot;
     * getSpdmWindow returns null for ids outside 0..47, so those actions then do nothing.
     */
    public void dispatchSpdm(char updateType, double[] values, double[] times, DataRow dRow)
    {
        switch (updateType)
        {
            case 'c':
                {
                    int tabNum = (int)dRow.id;
                    GraphWindow spdmW = getSpdmWindow(tabNum);
                    if (spdmW == null) break;
                    spdmW.closeGraph();
                    spdmWindows[tabNum] = null;
                    break; }

            case 'o':
                if (dRow.id < 0 || dRow.id >= GROUP_SLOTS) break;
                SpeedGauge spdmW = new SpeedGauge(host, this, "DLG_SPDM", dRow);
                spdmW.itemNumber = (int)dRow.id;
                spdmWindows[spdmW.itemNumber] = spdmW;
                break;

            case 'u':
                {
                    for (int i = 0; i < GROUP_SLOTS; i++)
                    {
                        spdmW = getSpdmWindow(i);
                        if (spdmW != null) spdmW.setReading(values[i], times[i]);
                    }
                    break; }

            case 's':
                {
                    spdmW = getSpdmWindow((int)dRow.id);
                    if (spdmW != null) spdmW.chartComponent.requestFocus();
                    break; }

            case 't':
                tileWindows();
                break;
        }
    }

    /**
     * Mirrors dispatchLines for bar windows: barState holds each bar's color (0 means unused) and
     * barDivisor counts the active bars.
     */
    public void dispatchBars(char updateType, double[] values, double[] times, DataRow dRow)
    {
        double[] vals = new double[GROUP_SLOTS];
        double[] tmes = new double[GROUP_SLOTS];

        switch (updateType)
        {
            case 'a':
                {
                    long tabNum = dRow.id;
                    if (tabNum < 0 || tabNum >= GROUP_SLOTS) break;
                    BarChartWindow barsFact = findBarsWindow(currentBars, dRow.hostSlot, -1);
                    if (barsFact == null) break;
                    if (barsFact.barState[(int)tabNum] == 0)
                    {
                      barsFact.barState[(int)tabNum] = dRow.color;
                      barsFact.barDivisor++;

                      barsFact.barColorIndex[(int)tabNum] = barsFact.nextColorIndex;
                      barsFact.nextColorIndex++;
                    }

                    if (dRow.key != null) barsFact.seriesLabels[(int)tabNum] = dRow.key;
                    else barsFact.seriesLabels[(int)tabNum] = " ";

                    barsFact.repaintPlot();

                    if (barsFact.legendWindow != null) {
                      barsFact.legendWindow.init();
                    }
                    break; }

            case 'd':
                {
                    long tabNum = dRow.id;
                    if (tabNum < 0 || tabNum >= GROUP_SLOTS) break;
                    // The window is the first one that already owns this bar, otherwise the
                    // current bar window.
                    BarChartWindow barsFact = findBarsWindow(currentBars, -1, (int)tabNum);
                    if (barsFact == null) break;
                    if (barsFact.barState[(int)tabNum] != 0)
                    {
                      barsFact.barState[(int)tabNum] = 0;

                      barsFact.barDivisor--;
                    }

                    barsFact.repaintPlot();

                    if (barsFact.legendWindow != null) {
                      barsFact.legendWindow.init();
                    }

                    // As with lines, a hosted window restarts and a free-standing one closes,
                    // moving the selection to the first bar window left.
                    if (barsFact.barDivisor == 0)
                    {
                      if (barsFact.hostSlot != 0)
                      {
                        updateCount = 0;
                        barsFact.sampleCount = 0;
                        barsFact.nextColorIndex = 0;
                        barsFact.onLayoutChanged();
                      }
                      else {
                        barsFact.closeGraph();
                        selectFirstBars();
                      }
                    }
                    else
                    {
                      barsFact.repaintPlot();
                      if (barsFact.legendWindow != null)
                      {
                          barsFact.legendWindow.init();
                      }
                    }
                    break; }

            case 'c':
                {
                    long tabNum = dRow.id;
                    GraphWindow barsW = findBarsWindow((int)tabNum, -1, -1);
                    if (barsW == null) break;
                    barsWindows[(int)tabNum] = null;
                    barsW.closeGraph();
                    if ((int)tabNum == currentBars) selectFirstBars();
                    break; }

            case 'o':
                {
                    if (dRow.id < 0 || dRow.id >= GROUP_SLOTS) break;
                    // Reuses the window at this id or one with the same hostSlot, moving it to the
                    // new id's slot, and restarts it with one bar for its own tab id.
                    BarChartWindow barsW = barsWindows[(int)dRow.id];
                    // a window found by its id is reused with the new settings
                    if (barsW == null && (barsW = findBarsWindow(-1, dRow.hostSlot, -1)) == null) {
                        barsW = new BarChartWindow(host, this, "DLG_BARS", dRow);
                    } else {
                        barsWindows[barsW.itemNumber] = null;
                        barsW.configure(this, dRow);
                        barsW.onLayoutChanged();
                        barsW.chartComponent.repaint();
                    }

                    barsW.barDivisor = 1;
                    barsW.itemNumber = (int)dRow.id;
                    barsWindows[barsW.itemNumber] = barsW;
                    currentBars = barsW.itemNumber;
                    barsW.barState[barsW.itemNumber] = dRow.color;

                    barsW.barColorIndex[barsW.itemNumber] = barsW.nextColorIndex;
                    barsW.nextColorIndex++;
                    barsW.seriesLabels[barsW.itemNumber] = dRow.key;

                    break; }

            case 'u':
                {
                    for (int i = 0; i < GROUP_SLOTS; i++)
                    {
                      vals[i] = values[i];
                      tmes[i] = times[i];
                    }

                    // Each bar window gets the shared value array and its own copy of the times.
                    for (int i = 0; i < GROUP_SLOTS; i++) {
                      BarChartWindow barsW = findBarsWindow(i, -1, -1);
                      if (barsW != null) barsW.addSample(vals, tmes.clone());
                    }
                    break; }

            case 's':
                {
                    long tabNum = dRow.id;
                    GraphWindow barsW = findBarsWindow((int)tabNum, -1, -1);
                    if (barsW != null) {
                        barsW.chartComponent.requestFocus();
                        currentBars = (int)tabNum;
                    }
                    break; }

            case 't':
                tileWindows();
                break;
        }
    }

    /**
     * Tiles the free-standing windows (hostSlot 0) of every page in devwin.pages, not just this
     * manager, in the order gauges, lines, bars. Rows are filled right to left from the right edge
     * of the screen and wrap downward when the next x would be negative.
     */
    public void tileWindows()
    {
        int curX = 0;
        int curY = 0;
        int maxWidth = 0;
        boolean vertical = false;
        Dimension screenSize = host.getToolkit().getScreenSize();
        maxWidth = screenSize.width;

        for (int p = 0; p < devwin.pageCount; p++)
        {
            GroupManager win = devwin.pages[p];
            // i runs over all three arrays in turn: 0–47 gauges, 48–95 line windows, 96–143 bar
            // windows.
            for (int i = 0; i < (3 * GROUP_SLOTS); i++)
            {
                GraphWindow winF = null;
                       if (i < GROUP_SLOTS) {
                    winF = win.spdmWindows[i];
                    if ((winF == null) || (winF.hostSlot != 0)) continue;
                          }
                else if (i < (2 * GROUP_SLOTS)) {
                    winF = win.linesWindows[i - GROUP_SLOTS];
                    if ((winF == null) || (winF.hostSlot != 0)) continue;
                          }
                else {
                    winF = win.barsWindows[i - (2 * GROUP_SLOTS)];
                    if ((winF == null) || (winF.hostSlot != 0)) continue;
                          }
                if (!vertical) {
                    vertical = true;
                    // The first window is placed at the top, flush with the right screen edge
                    // after subtracting its minimum width and its left and right insets.
                    curX = maxWidth - winF.minWidthBase - winF.insets().left - winF.insets().right;
                    curY = 0;
                } else {
                    curX = curX - winF.minWidthBase - winF.insets().left - winF.insets().right;
                    // Example: a 1000-pixel screen and windows 290 wide with 5-pixel side insets
                    // give x = 700, 400, 100, then -200, which wraps back to 700 and moves down by
                    // the wrapping window's height plus its top and bottom insets.
                    if (curX < 0) {
                        curX = maxWidth - winF.minWidthBase - winF.insets().left - winF.insets().right;
                        curY += winF.minHeight + winF.insets().top + winF.insets().bottom;
                          }
                }

                // Each tiled window is set to its minimum size before it is moved and laid out.
                winF.fixedWidth = winF.minWidthBase;
                winF.fixedHeight = winF.minHeight;

                winF.ready = false;
                winF.move(curX, curY);
                winF.layout();
                winF.ready = true;
            }
        }
    }

    /**
     * Records one sample for all slots at the elapsed time of times[0].
     */
    public void recordSample(double[] values, double[] times)
    {
        // lastTime must be updated before computeElapsed, which reads it.
        prevTime = lastTime;
        lastTime = (long)times[0];

        elapsed = computeElapsed();

        updateCount++;

        // history full: drop the oldest sample
        if (updateCount == HISTORY_LENGTH + 2)
        {
                oldestTime = (long)history[0][1][1];
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                for (int j = 0; j <= (HISTORY_LENGTH - 1); j++)
                {
                    history[i][j][0] = history[i][j + 1][0];
                    history[i][j][1] = history[i][j + 1][1];
                }
            }
            updateCount = (HISTORY_LENGTH + 2) - 1;
        }

        // Every slot gets its value and the same elapsed time.
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            history[i][updateCount - 1][0] = values[i];
            history[i][updateCount - 1][1] = elapsed;
        }
    }

    /**
     * The first call after startTime is 0 takes lastTime as the start and returns 0; later calls
     * return lastTime - startTime, so times 1000 then 1030 give 0 then 30. A lastTime of 0 leaves
     * startTime at 0, so the next sample starts the clock again.
     */
    public long computeElapsed()
    {
         if (startTime == 0) {
            {
                startTime = lastTime;
                elapsed = 0;
            }
        }
        else  elapsed = lastTime - startTime;

        return elapsed;
    }

    /**
     * Splits a second count into seconds, minutes, hours and days, stopping once the remainder is
     * 0; days wrap at 365 and whole years are dropped. For example 3725 gives {5, 2, 1, 0} and
     * 90061 gives {1, 1, 1, 1}.
     */
    public int[] splitTime(long secs)
    {
        int i = 0;
        int units = 0;
        int[] timeLabels = new int[4];
        int[] units_per_unit = {60, 60, 24, 365};
        long remainder = secs;

        for (i = 0; i < 4; i++)
        {
            timeLabels[i] = (int)(remainder % units_per_unit[i]);
            remainder /= units_per_unit[i];
            units++;
            if (remainder == 0) break;
        }
        return timeLabels;
    }

    /**
     * Returns null for any index outside 0..GROUP_SLOTS-1.
     */
    public SpeedGauge getSpdmWindow(int idx)
    {
            if ((idx >= 0) && (idx < GROUP_SLOTS))
        {
            return spdmWindows[idx];
        }
        else return null;
    }

    /**
     * Tries three lookups in order, each skipped by passing -1: a window with a matching hostSlot
     * (which also becomes current), then the first window whose series at tabNum has a nonzero
     * color, then the window stored at startIdx, which may itself be null.
     */
    public LineChartFrame findLinesWindow(int startIdx, int hostSlot, int tabNum)
    {
        LineChartFrame linesW = null;
                     if (hostSlot > 0) {
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                linesW = linesWindows[i];

                if ((linesW != null) && (linesW.hostSlot == hostSlot))
                {
                    currentLines = i;
                    return linesW;
                }
            }
        }

        if (tabNum >= 0) {
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                linesW = linesWindows[i];

                if ((linesW != null) && (linesW.seriesColor[tabNum] != 0)) return linesW;
            }
        }

        if ((startIdx >= 0) && (startIdx < GROUP_SLOTS)) {
            return linesWindows[startIdx];
        } else
            return null;
    }

    /**
     * Same three-step lookup as findLinesWindow, over bar windows, using barState to test
     * ownership of tabNum.
     */
    public BarChartWindow findBarsWindow(int startIdx, int hostSlot, int tabNum)
    {
        BarChartWindow barsW = null;
                     if (hostSlot > 0) {
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                barsW = barsWindows[i];

                if ((barsW != null) && (barsW.hostSlot == hostSlot))
                {
                    currentBars = i;
                    return barsW;
                }
            }
        }

        if (tabNum >= 0) {
            for (int i = 0; i < GROUP_SLOTS; i++)
            {
                barsW = barsWindows[i];

                if ((barsW != null) && (barsW.barState[tabNum] != 0)) return barsW;
            }
        }

        if ((startIdx >= 0) && (startIdx < GROUP_SLOTS)) {
            return barsWindows[startIdx];
        } else
            return null;
    }

    /**
     * Selects the lowest-index open line window; if none is open, currentLines keeps its previous
     * value.
     */
    void selectFirstLines()
    {
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            if (linesWindows[i] != null) {
                currentLines = i;
                break;
            }
        }
    }

    /**
     * Selects the lowest-index open bar window; if none is open, currentBars keeps its previous
     * value.
     */
    void selectFirstBars()
    {
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            if (barsWindows[i] != null) {
                currentBars = i;
                break;
            }
        }
    }

    /**
     * Date.toString yields "EEE MMM dd HH:mm:ss zzz yyyy"; the first 20 characters run through the
     * seconds and the following space, and the text after the last space is the year, so the zone
     * name is dropped. A null date means the current time.
     */
    static String formatDate(Date date)
    {
        if (date == null) date = new Date();

        String dateString = date.toString();
        dateString = dateString.substring(0, 20) + dateString.substring(dateString.lastIndexOf(' ') + 1);
        return dateString;
    }

    /**
     * The timestamp is in seconds and is multiplied by 1000 for Date. From the "EEE MMM dd
     * HH:mm:ss yyyy" string, characters 11–19 give HH:mm:ss and characters 4–10 and 20–24 give
     * "MMM dd,yyyy"; both go into element 0 of the caller's arrays, and the time is also returned.
     */
    String formatTimestamp(String[] time, String[] date, long timestamp)
    {
        String str = formatDate(new Date(timestamp * 1000));

        if (str != null)
        {
            time[0] = str.substring(11, 19);
            date[0] = str.substring(4, 10) + "," + str.substring(20, 24);
        }
        else
        {
            time[0] = "Bad_Time";
            date[0] = "Bad_Date";
        }
        return time[0];
    }

    /**
     * Searches line, bar and then gauge windows by hostSlot and returns the first match; ids of 0
     * or below return null, so free-standing windows are never found here.
     */
    GraphWindow findWindowById(int dlgId)
    {
            if (dlgId <= 0) return null;
        GraphWindow dlg = null;
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            dlg = linesWindows[i];
            if ((dlg != null) && (dlg.hostSlot == dlgId)) return dlg;
        }
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            dlg = barsWindows[i];
            if ((dlg != null) && (dlg.hostSlot == dlgId)) return dlg;
        }
        for (int i = 0; i < GROUP_SLOTS; i++)
        {
            dlg = spdmWindows[i];
            if ((dlg != null) && (dlg.hostSlot == dlgId)) return dlg;
        }
        return null;
    }
}
