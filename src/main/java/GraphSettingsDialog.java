/*
 * Dialog that edits a chart window's Y range, poll interval, auto-range flag and value mode. The
 * constructor fills fifteen FieldSpec entries, adds one AWT component per entry in index order,
 * and seeds each control from the owning window's current settings. validateFields reads the
 * controls back by control id and writes the results into the owner. It then resets the owner's
 * drawing state. close detaches the dialog from the owner's toolbar button and options link.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

class GraphSettingsDialog extends FormDialog {
    public GraphSettingsDialog(String title, GraphWindow owner) {
        super(title, owner);
        int i = 0;
        // Entries 0 to 5 are plain captions, turned into Label components by the loop below.
        fields[i] = new FieldSpec(4, -1, 4, 9, 80, 11, "Poll Interval(sec)", 0);
        i++;
        fields[i] = new FieldSpec(4, -1, 57, 28, 27, 10, "Y", 0);
        i++;
        fields[i] = new FieldSpec(4, -1, 4, 40, 26, 10, "Min", 0);
        i++;
        fields[i] = new FieldSpec(4, -1, 4, 60, 26, 10, "Max", 0);
        i++;
        fields[i] = new FieldSpec(4, -1, 36, 81, 105, 10, "Automatic change of ranges", 0);
        i++;
        fields[i] = new FieldSpec(4, -1, 4, 113, 105, 10, "Show in the graph:", 0);
        i = 0;
        for(; i <= 5; i++)
            add(new Label(fields[i].label));

        i = 6;
        // Entries 6 to 8 are text fields for min (101), max (103) and poll interval (100);
        // validateFields reads them back by these ids.
        fields[i] = new FieldSpec(5, 101, 30, 38, 70, 12, " ", 0);
        i++;
        fields[i] = new FieldSpec(5, 103, 30, 58, 70, 12, " ", 0);
        i++;
        fields[i] = new FieldSpec(5, 100, 87, 7, 88, 12, " ", 0);
        // The owner is cast to BarChartWindow, so opening this dialog for any other GraphWindow
        // throws ClassCastException.
        GraphWindow graph = (BarChartWindow)this.owner;
        i = 6;
        for(; i <= 8; i++) {
            TextField field = new TextField();
            add(field);
            field.setEditable(true);
            // When rateMode is 0 the min and max fields show yMin and yMax;
            // otherwise they show rateYMin and rateYMax, matching the swap done in validateFields.
            if(graph.rateMode == 0) {
                // The long cast shows values truncated to whole numbers, e.g. a yMin of 12.7
                // appears as 12.
                if(fields[i].controlId == 101)
                    field.setText((long)graph.yMin + "");
                else
                if(fields[i].controlId == 103)
                    field.setText((long)graph.yMax + "");
            } else
            if(fields[i].controlId == 101)
                field.setText((long)graph.rateYMin + "");
            else
            if(fields[i].controlId == 103)
                field.setText((long)graph.rateYMax + "");
            // The poll interval shown comes from charData rather than from the owner's own
            // pollInterval field.
            if(fields[i].controlId == 100)
                field.setText(graph.charData.pollInterval + "");
        }

        i = 9;
        // Entry 9 is the auto-range checkbox, control 105, read back by getCheckState.
        fields[i] = new FieldSpec(1, 105, 30, 92, 20, 10, " ", 0);
        Checkbox checkbox = new Checkbox(fields[i].label);
        add(checkbox);
        // The checkbox mirrors autoRangeY: any nonzero value counts as checked.
        if(graph.autoRangeY != 0)
            checkbox.setState(true);
        else
            checkbox.setState(false);
        i++;
        // Entries 10 and 11 are the OK and Cancel buttons with control ids 1 and 2.
        fields[i] = new FieldSpec(3, 1, 40, 172, 40, 16, "OK", 0);
        i++;
        fields[i] = new FieldSpec(3, 2, 123, 172, 40, 16, "Cancel", 0);
        i = 10;
        for(; i <= 11; i++)
            add(new Button(fields[i].label));

        i = 12;
        // Entries 12 to 14 share one CheckboxGroup, so at most one of absolute, relative and
        // percent stays selected.
        fields[i] = new FieldSpec(2, 707, 15, 125, 130, 10, "Absolute value", 0);
        i++;
        fields[i] = new FieldSpec(2, 708, 15, 137, 130, 10, "Relative to X (e.g:packets/sec)", 0);
        i++;
        fields[i] = new FieldSpec(2, 709, 15, 149, 130, 10, "Value in percents (%)", 0);
        CheckboxGroup checkboxgroup = new CheckboxGroup();
        i = 12;
        for(; i <= 14; i++) {
            Checkbox checkbox1 = new Checkbox(fields[i].label);
            checkbox1.setCheckboxGroup(checkboxgroup);
            add(checkbox1);
            // Each radio button is checked when its owner flag is nonzero; if several flags are
            // set, the group keeps only the last one checked.
            if(fields[i].controlId == 707) {
                if(graph.absoluteMode != 0)
                    checkbox1.setState(true);
                else
                    checkbox1.setState(false);
            } else
            if(fields[i].controlId == 708) {
                if(graph.rateMode != 0)
                    checkbox1.setState(true);
                else
                    checkbox1.setState(false);
            }
            if(fields[i].controlId == 709) {
                if(graph.percentMode != 0)
                    checkbox1.setState(true);
                else
                    checkbox1.setState(false);
            }
        }

        // fieldCount matches the fifteen entries filled above; width and height are set before
        // showCentered places the dialog.
        fieldCount = 15;
        width = 278;
        height = 290;
        showCentered();
    }

    /**
     * Clears the owner's toolbar toggle and options dialog link, then repaints only that button's bounds
     * before closing.
     */
    void close() {
        if(owner != null) {
            BarChartWindow graph = (BarChartWindow)owner;
            graph.toggleStates[2] = 0;
            graph.optionsDialog = null;
            graph.chartComponent.repaint(graph.buttonBounds[2].x, graph.buttonBounds[2].y, graph.buttonBounds[2].width, graph.buttonBounds[2].height);
        }
        hide();
        dispose();
    }

    public boolean validateFields() {
        double ad[] = new double[1];
        int ai[] = new int[1];
        BarChartWindow graph = (BarChartWindow)owner;
        // Min is stored before max and the poll interval are checked, so a later failure returns
        // false with yMin already changed.
        if(!readDouble(101, ad, "Error in min"))
            return false;
        graph.yMin = ad[0];
        if(!readDouble(103, ad, "Error in max"))
            return false;
        graph.yMax = ad[0];
        if(!readInt(100, ai, "Error in polling interval"))
            return false;
        // Intervals below 5 seconds are rejected with a message, e.g. 4 fails and 5 passes.
        if(ai[0] < 5) {
            new MessageThread("Polling interval should be not less than 5 sec!", "Error!", devwin.window, true);
            return false;
        }
        graph.pollInterval = ai[0];
        // The command is sent only when the interval changed, and charData is updated first so the
        // dialog reopens with the new value.
        if(graph.charData.pollInterval != graph.pollInterval) {
            graph.charData.pollInterval = graph.pollInterval;
            graph.controller.sendCommand("CLICK:IDN=32764:LND=" + graph.pollInterval, 0, false);
        }
        // getCheckState yields only 1 or 0, so these four flags end up strictly 0 or 1.
        graph.absoluteMode = getCheckState(707);
        graph.rateMode = getCheckState(708);
        graph.percentMode = getCheckState(709);
        graph.autoRangeY = getCheckState(105);
        // A reversed range is swapped rather than rejected, e.g. min 50 and max 10 become 10..50.
        if(graph.yMin > graph.yMax) {
            double d = graph.yMin;
            graph.yMin = graph.yMax;
            graph.yMax = d;
        }
        if(graph.xMin > graph.xMax) {
            double d1 = graph.xMin;
            graph.xMin = graph.xMax;
            graph.xMax = d1;
        }
        // In 't' mode the span is kept but shifted to start at oldestTime, e.g. range 20..50 with
        // start 100 becomes 100..130.
        if(graph.modeFlags.charAt(0) == 't') {
            double d2 = graph.xMax - graph.xMin;
            graph.xMin = graph.charData.oldestTime;
            graph.xMax = graph.xMin + d2;
        }
        // In relative mode the entered values are kept as pan values and the ratios are restored
        // from realYMin and realYMax; otherwise the entered values become the new real range.
        if(graph.rateMode != 0) {
            graph.rateYMin = graph.yMin;
            graph.rateYMax = graph.yMax;
            graph.yMin = graph.realYMin;
            graph.yMax = graph.realYMax;
        } else {
            graph.realYMin = graph.yMin;
            graph.realYMax = graph.yMax;
        }
        // These three assignments run only after every input has been accepted.
        graph.drawMode = 0;
        graph.pendingCount = 0;
        graph.pendingReset = 1;
        return true;
    }

    public int getCheckState(int i) {
        int j = indexOfControl(i);
        if(j == -1)
            return 0;
        // The component at the found index is cast to Checkbox, so passing the id of a text field
        // or button would throw ClassCastException.
        Checkbox checkbox = (Checkbox)getComponent(j);
        if(checkbox == null)
            return 0;
        if(checkbox.getState())
            return 1;
        else
            return 0;
    }
}
