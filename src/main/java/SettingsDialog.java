/*
 * Options dialog for a SpeedGauge owner. It lays out labels, four text fields pre-filled with the
 * gauge's min, max, critical threshold and poll interval, and OK and Cancel buttons, adding
 * components in fields order so FormDialog's index lookups find them. On OK, validateFields parses
 * the fields into the owner, sends a command to the controller when the poll interval changes and
 * normalises the ranges. close also clears the gauge's record of the open dialog and repaints its
 * options button.
 */
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Label;
import java.awt.TextField;

class SettingsDialog extends FormDialog {
    public SettingsDialog(String title, GraphWindow parent) {
        super(title, parent);
        fieldCount = 10;
        // 0xFFFFFFFF is -1 as an int, the same id the other labels use.
        fields[0] = new FieldSpec(4, 0xFFFFFFFF, 4, 9, 80, 11, "Poll Interval(sec)", 0);
        fields[1] = new FieldSpec(4, -1, 4, 40, 36, 10, "Min", 0);
        fields[2] = new FieldSpec(4, -1, 4, 58, 36, 10, "Max", 0);
        fields[3] = new FieldSpec(4, -1, 4, 79, 36, 10, "Critical", 0);
        for (int config = 0; config <= 3; config++) {
            Component label = new Label(fields[config].label);
            this.add(label);
            if (config == 3) {
                label.setForeground(Color.red);
            }
        }
        fields[4] = new FieldSpec(5, 101, 60, 38, 70, 12, " ", 0);
        fields[5] = new FieldSpec(5, 102, 60, 57, 70, 12, " ", 0);
        fields[6] = new FieldSpec(5, 103, 60, 77, 70, 12, " ", 0);
        fields[7] = new FieldSpec(5, 100, 87, 7, 50, 12, " ", 0);
        for (int config = 4; config <= 7; config++) {
            TextField box = new TextField();
            this.add(box);
            box.setEditable(true);
            // Values are shown truncated by the long cast, so a minimum of 12.7 appears as 12.
            GraphWindow owner = (SpeedGauge) this.owner;
            if (config == 4) {
                box.setText("" + (long) owner.yMin);
            } else if (config == 5) {
                box.setText("" + (long) owner.yMax);
            } else if (config == 6) {
                box.setForeground(Color.red);
                box.setText("" + (long) owner.threshold);
            } else if (config == 7) {
                box.setText("" + owner.charData.pollInterval);
            }
        }
        // Control id 1 makes this the button that FormDialog.handleEvent validates before closing.
        fields[8] = new FieldSpec(3, 1, 17, 102, 40, 16,
                "OK", 0);
        fields[9] = new FieldSpec(3, 2, 78, 102,
                40, 16, "Cancel", 0);
        for (int config = 8; config <= 9; config++) {
            Button button = new Button(fields[config].label);
            this.add(button);
        }
        width = 215;
        height = 190;
        this.showCentered();
    }

    public void close() {
        if (owner != null) {
            SpeedGauge sg = (SpeedGauge) owner;
            sg.optionsOpen = 0;
            sg.optionsDialog = null;
            // Only the options button area is repainted, converted to screen coordinates by the
            // gauge.
            sg.chartComponent.repaint(sg.toScreenX(sg.optionsButtonBounds.x),
                    sg.toScreenY(sg.optionsButtonBounds.y),
                    sg.optionsButtonBounds.width, sg.optionsButtonBounds.height);
        }
        this.hide();
        this.dispose();
    }

    public boolean validateFields() {
        double[] dValue = new double[1];
        int[] iValue = new int[1];
        GraphWindow owner = (SpeedGauge) this.owner;
        if (!this.readDouble(101, dValue, "Error in min")) {
            return false;
        }
        // Each value is stored as soon as it parses, so a later failure leaves the earlier ones
        // applied.
        owner.yMin = dValue[0];
        if (!this.readDouble(102, dValue, "Error in max")) {
            return false;
        }
        owner.yMax = dValue[0];
        if (!this.readDouble(103, dValue, "Error in critical")) {
            return false;
        }
        owner.threshold = dValue[0];
        if (!this.readInt(100, iValue, "Error in polling interval")) {
            return false;
        }
        if (iValue[0] < 5) {
            new MessageThread("Polling interval should be not less than 5 sec!", "Error!",
                    devwin.window, true);
            return false;
        }
        owner.pollInterval = iValue[0];
        // The command is sent only when the new interval differs from the one in charData.
        if (owner.charData.pollInterval != owner.pollInterval) {
            owner.charData.pollInterval = owner.pollInterval;
            owner.controller.sendCommand("CLICK:IDN=32764:LND=" +
                    String.valueOf(owner.pollInterval), 0, false);
        }
        // Swaps reversed bounds, so min 100 and max 10 become 10 and 100.
        if (owner.yMin > owner.yMax) {
            double tmp = owner.yMin;
            owner.yMin = owner.yMax;
            owner.yMax = tmp;
        }
        // A threshold above the maximum trades places with it: threshold 150 and max 100 become
        // threshold 100 and max 150.
        if (owner.threshold > owner.yMax) {
            double tmp = owner.threshold;
            owner.threshold = owner.yMax;
            owner.yMax = tmp;
        }
        return true;
    }

}
