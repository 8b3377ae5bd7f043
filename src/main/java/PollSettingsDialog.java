/*
 * Builds and applies the settings dialog for a LineChartFrame chart. The controls cover poll
 * interval, X and Y ranges, auto-range flags and the value mode. The constructor creates the
 * fields specs and adds one AWT component per spec in the same order. Each control starts from the
 * chart's current values. validateFields reads the controls back by control id and writes the
 * chart's fields. It sends a command when the poll interval changes and flags the chart for a
 * rescale. close clears the chart's link to the dialog and repaints its toggle button.
 */
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.CheckboxGroup;
import java.awt.Label;
import java.awt.TextField;

class PollSettingsDialog extends FormDialog {

    public PollSettingsDialog(String title, GraphWindow g_window) {
	super(title, g_window);
	fields[0] = new FieldSpec(4, -1, 4, 9, 80, 11, "Poll Interval(sec)", 0);
	fields[1] = new FieldSpec(4, -1, 57, 28, 27, 10, "Y", 0);
	fields[2] = new FieldSpec(4, -1, 122, 28, 27, 10, "t(sec)", 0);
	fields[3] = new FieldSpec(4, -1, 4, 40, 26, 10, "Min", 0);
	fields[4] = new FieldSpec(4, -1, 4, 60, 26, 10, "Max", 0);
	fields[5] = new FieldSpec(4, -1, 36, 81, 105, 10, "Automatic change of ranges", 0);
	fields[6] = new FieldSpec(4, -1, 4, 113, 105, 10, "Show in the graph:", 0);
	for (int i = 0; i <= 6; i++)
	    add(new Label(fields[i].label));

	fields[7] = new FieldSpec(5, 101, 30, 38, 70, 12, " ", 0);
	fields[8] = new FieldSpec(5, 102, 105, 38, 70, 12, " ", 0);
	fields[9] = new FieldSpec(5, 103, 30, 58, 70, 12, " ", 0);
	fields[10] = new FieldSpec(5, 104, 105, 58, 70, 12, " ", 0);
	fields[11] = new FieldSpec(5, 100, 87, 7, 88, 12, " ", 0);
	// The owner must be a LineChartFrame, or this cast fails.
	LineChartFrame f = (LineChartFrame) owner;

	// Range values are shown cast to long, so 2.7 appears as 2. In rate mode the Y boxes show the
	// rate bounds instead of yMin and yMax.
	for (int i = 7; i <= 11; i++) {
	    TextField c = new TextField();
	    add(c);
	    c.setEditable(true);
// initialize text input fields
	    if (f.rateMode == 0) {
		if (fields[i].controlId == 101)
		    c.setText("" + (long) f.yMin);
		else if (fields[i].controlId == 103)
		    c.setText("" + (long) f.yMax);
	    } else {
		if (fields[i].controlId == 101)
		    c.setText("" + (long) f.rateYMin);
		else if (fields[i].controlId == 103)
		    c.setText("" + (long) f.rateYMax);
	    }
	    if (fields[i].controlId == 102)
		c.setText("" + (long) f.xMin);
	    else if (fields[i].controlId == 104)
		c.setText("" + (long) f.xMax);
	    else if (fields[i].controlId == 100)
		c.setText("" + f.charData.pollInterval);
	}
// initialize checkboxes
	fields[12] = new FieldSpec(1, 105, 30, 92, 20, 10, " ", 0);
	fields[13] = new FieldSpec(1, 106, 106, 92, 20, 10, " ", 0);
	for (int i = 12; i <= 13; i++) {
	    Checkbox cb = new Checkbox(fields[i].label);
	    add(cb);
	    if (fields[i].controlId == 105) {
		if (f.autoRangeY != 0)
		    cb.setState(true);
		else
		    cb.setState(false);
	    } else if (fields[i].controlId == 106) {
		if (f.autoRangeX != 0)
		    cb.setState(true);
		else
		    cb.setState(false);
	    }
	}

	fields[14] = new FieldSpec(3, 1, 40, 172, 40, 16, "OK", 0);
	fields[15] = new FieldSpec(3, 2, 123, 172, 40, 16, "Cancel", 0);
	for (int i = 14; i <= 15; i++)
	    add(new Button(fields[i].label));

	fields[16] = new FieldSpec(2, 707, 15, 125, 130, 10, "Absolute value", 0);
	fields[17] = new FieldSpec(2, 708, 15, 137, 130, 10, "Relative to X (e.g:packets/sec)", 0);
	fields[18] = new FieldSpec(2, 709, 15, 149, 130, 10, "Value in percents (%)", 0);
	{
	    CheckboxGroup cbg = new CheckboxGroup();

	    // The checkboxes share one group, so only one can stay checked. If several modes are set
	    // in the chart, the last one set to true here wins.
	    for (int i = 16; i <= 18; i++) {
		Checkbox cb = new Checkbox(fields[i].label);
		cb.setCheckboxGroup(cbg);
		add(cb);
		if (fields[i].controlId == 707) {
		    if (f.absoluteMode != 0)
			cb.setState(true);
		    else
			cb.setState(false);
		} else if (fields[i].controlId == 708) {
		    if (f.rateMode != 0)
			cb.setState(true);
		    else
			cb.setState(false);
		}
		if (fields[i].controlId == 709) {
		    if (f.percentMode != 0)
			cb.setState(true);
		    else
			cb.setState(false);
		}
	    }
	}
	// Components were added in fields order. The index that indexOfControl gives for a field
	// therefore also selects that field's component in getComponent.
	fieldCount = 19;
	width = 278;
	height = 290;
	showCentered();
    }

    /**
     * Resets toggle 2 and optionsDialog on the chart so the options button shows as released, then
     * repaints only that button's area.
     */
    void close() {
	if (owner != null) {
	    LineChartFrame f = (LineChartFrame) owner;
	    f.toggles[2] = 0;
	    f.optionsDialog = null;
	    f.chartComponent.repaint(f.buttonBounds[2].x, f.buttonBounds[2].y, f.buttonBounds[2].width,
			f.buttonBounds[2].height);
	}
	hide();
	dispose();
    }

    /**
     * Values are written to the chart as soon as each is read. If a later field fails, the earlier
     * ones stay updated; for example, a bad minx leaves the new yMin already set.
     */
    public boolean validateFields() {
	double[] dv = new double[1];
	int[] iv = new int[1];

	LineChartFrame F = (LineChartFrame) owner;
	if (!readDouble(101, dv, "Error in min"))
	    return false;
	F.yMin = dv[0];

	if (!readDouble(102, dv, "Error in minx"))
	    return false;
	F.xMin = dv[0];

	if (!readDouble(103, dv, "Error in max"))
	    return false;
	F.yMax = dv[0];
	if (!readDouble(104, dv, "Error in maxx"))
	    return false;
	F.xMax = dv[0];

	if (!readInt(100, iv, "Error in polling interval"))
	    return false;
	// Intervals under 5 seconds are refused. The command is sent only when the interval actually
	// changed.
	if (iv[0] < 5) {
	    new MessageThread("Polling interval should be not less than 5 sec!", "Error!", devwin.window, true);
	    return false;
	}

	F.pollInterval = iv[0];
	if (F.charData.pollInterval != F.pollInterval) {
	    F.charData.pollInterval = F.pollInterval;
	    F.controller.sendCommand("CLICK:IDN=32764:LND=" + F.pollInterval, 0, false);
	}

	F.absoluteMode = isOptionChecked(707);
	F.rateMode = isOptionChecked(708);
	F.percentMode = isOptionChecked(709);
	F.autoRangeY = isOptionChecked(105);
	F.autoRangeX = isOptionChecked(106);

	// Reversed bounds are swapped. For example, min 10 and max 2 become 2 and 10.
	if (F.yMin > F.yMax) {
	    double tmp = F.yMin;
	    F.yMin = F.yMax;
	    F.yMax = tmp;
	}
	if (F.xMin > F.xMax) {
	    double tmp = F.xMin;
	    F.xMin = F.xMax;
	    F.xMax = tmp;
	}

	// For time axes only the typed span is kept, anchored at the oldest sample. For example,
	// 100..160 with oldestTime 500 becomes 500..560.
	if (F.format.charAt(0) == 't') {
	    double newspan = F.xMax - F.xMin;
	    F.xMin = F.charData.oldestTime;
	    F.xMax = F.xMin + newspan;
	}

	// In rate mode the typed Y bounds become the rate bounds, and yMin/yMax are restored from the
	// real bounds. Otherwise the typed bounds become the real bounds.
	if (F.rateMode != 0) {
	    F.rateYMin = F.yMin;
	    F.rateYMax = F.yMax;

	    F.yMin = F.realYMin;
	    F.yMax = F.realYMax;
	} else {
	    F.realYMin = F.yMin;
	    F.realYMax = F.yMax;
	}
	F.drawMode = 0;
	F.pendingCount = 0;
	F.pendingRescale = 1;
	return true;
    }

    /**
     * Returns 1 if the checkbox with this control id is checked. Returns 0 when it is unchecked or
     * not found.
     */
    public int isOptionChecked(int id) {
	int i = indexOfControl(id);

	if (i == -1)
	    return 0;

	Checkbox cb = (Checkbox) getComponent(i);

	if (cb == null)
	    return 0;

	if (cb.getState())
	    return 1;
	return 0;
    }
}
