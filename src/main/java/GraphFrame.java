/*
 * Draws the value panel of a bar chart. For each active series it shows the sample's x or time
 * value, its y value or rate of change, and the series label in that series' color. The
 * constructor either shows the panel as its own window at the chart component's position, or draws
 * it onto a label or button supplied by the controller; both paths call init. init sizes the boxes
 * from the mode flags and calls showSample, which stores the sample index and repaints the legend
 * component, and drawing then reads the chart's samples at that index. closeWindow resets the
 * chart's second toggle and legend window before disposing.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

/**
 * The value panel of a BarChartWindow, shown as its own window when legendSlot is 0 and otherwise
 * attached to a component supplied by the chart's controller.
 */
class GraphFrame extends DialogFrame {
    public GraphFrame(String title, GraphWindow graph) {
        super(title, graph);
        // Every method casts parentForm to BarChartWindow, so this panel works only with that
        // chart type; any other type throws ClassCastException.
        BarChartWindow chart = (BarChartWindow) this.parentForm;
        // seriesCount is read again in init and showSample, so a later change to barDivisor is
        // picked up.
        this.seriesCount = chart.barDivisor;
        // sampleCount is 1-based while sampleIndex is 0-based; a negative value means no
        // sample, and zeros are drawn.
        this.sampleIndex = chart.sampleCount - 1;
        if (chart.legendSlot == 0) {
            chart.legendComponent = this;
            this.setTitle(title);
            Rectangle rectangle = this.parentForm.chartComponent.bounds();
            this.move(rectangle.x, rectangle.y);
            this.setVisible(true);
            this.toFront();
            this.init();
            // A nonzero hostSlot marks the panel as closed right after it has been shown.
            if (chart.hostSlot != 0) {
                this.closed = true;
            }
        } else {
            this.customInsets = new Insets(0, 0, 0, 0);
            // The controller maps legendSlot to a component index, and the component found there
            // becomes the surface this panel draws on; the zero insets make drawing start at its
            // edge.
            chart.legendComponent = chart.controller.getContentComponent(chart.controller.indexOfSlot(chart.legendSlot));
            // Only a label or a button gets a back reference to this frame; any other component is
            // drawn on without one.
            if (chart.legendComponent instanceof InteractiveLabel) {
                ((InteractiveLabel) chart.legendComponent).overlay = this;
            } else if (chart.legendComponent instanceof ActionButton) {
                ((ActionButton) chart.legendComponent).ownerFrame = this;
            }
            this.init();
        }
    }

    @Override
    public void closeWindow() {
        if (this.parentForm != null) {
            BarChartWindow chart = (BarChartWindow) this.parentForm;
            // Index 1 of toggleStates and buttonBounds goes with this panel: its state is reset
            // and only that button's rectangle is repainted, not the whole chart.
            chart.toggleStates[1] = 0;
            chart.legendWindow = null;
            chart.chartComponent.repaint(chart.buttonBounds[1].x, chart.buttonBounds[1].y, chart.buttonBounds[1].width, chart.buttonBounds[1].height);
        }
        this.hide();
        this.dispose();
    }

    @Override
    public void showSample(int index) {
        BarChartWindow chart = (BarChartWindow) this.parentForm;
        this.seriesCount = chart.barDivisor;
        this.sampleIndex = index;
        // legendComponent is this frame when legendSlot is 0, or the attached label or button
        // otherwise.
        chart.legendComponent.repaint();
    }

    @Override
    void init() {
        BarChartWindow chart = (BarChartWindow) this.parentForm;
        this.seriesCount = chart.barDivisor;
        // Boxes are 72 pixels wide.
        this.boxWidth = 6 * 12;
        // Mode flag 't' gives one 13-pixel text line per box, because the time is drawn once at
        // the top; otherwise each box holds two lines, 26 pixels.
        if (chart.modeFlags.charAt(0) == 't') {
            this.boxHeight = 11 + 2;
        } else {
            this.boxHeight = 2 * (11 + 2);
        }
        // With boxHeight 13 and barDivisor 4 this is 55 + 17*4 - 13 = 110.
        this.contentHeight = 11 * 5 + (this.boxHeight + 4) * this.seriesCount - this.boxHeight;
        if (this.parentForm.legendSlot == 0) {
            this.layout();
        }
        // Starts on the latest sample; with sampleCount 0 this passes -1, and zeros are drawn.
        this.showSample(this.parentForm.sampleCount - 1);
    }

    @Override
    public void paint(Graphics graphics) {
        this.drawContent(graphics);
    }

    @Override
    public void drawContent(Graphics graphics) {
        BarChartWindow chart = (BarChartWindow)this.parentForm;
        int[] splitResult = new int[5];
        // Both texts are reassigned before they are drawn in every loop pass.
        String primaryText = "AAA";
        String secondaryText = "BBB";
        Rectangle labelBounds = new Rectangle(0, 0, 0, 0);
        int rowTop = this.insetTop(6 + 4);
        int rowHeight = this.boxHeight;
        int columnWidth = this.boxWidth;
        // Nine base colors are repeated through 48 slots, so index i gives colors[i % 9]; for
        // example, index 20 gives darkGray.
        Color[] colors = new Color[48];
        Color gray = Color.gray;
        Color darkGray = Color.darkGray;
        Color white = Color.white;
        Color darkGreen = new Color(0, 128, 0);
        Color red = Color.red;
        Color midGray = Color.gray;
        Color blue = Color.blue;
        Color yellow = Color.yellow;
        Color green = Color.green;
        Color magenta = Color.magenta;
        Color cyan = Color.cyan;
        colors[0] = red;
        colors[1] = blue;
        colors[2] = darkGray;
        colors[3] = white;
        colors[4] = green;
        colors[5] = yellow;
        colors[6] = darkGreen;
        colors[7] = magenta;
        colors[8] = cyan;
        for (int i = 9; i < 48; ++i) {
            colors[i] = colors[i - 9];
        }
        // The size comes from legendComponent, which can be a component other than this frame.
        Dimension dimension = this.parentForm.legendComponent.size();
        int innerWidth = dimension.width - this.insets().left - this.insets().right;
        int innerHeight = dimension.height - this.insets().top - this.insets().bottom;
        graphics.setColor(devwin.background);
        devwin.fillGradient((Graphics2D) graphics, devwin.background, this.insetLeft(0), this.insetTop(0), innerWidth, innerHeight, true);
        graphics.setFont(this.font);
        // The value column starts 35 pixels right of the horizontal middle of the inner area.
        labelBounds.x = this.insetLeft(innerWidth / 2 + 35);
        labelBounds.width = columnWidth;
        int textHeight = graphics.getFontMetrics(this.font).getHeight();
        boolean timeAxisDrawn = false;
        // Each of the 48 series with a nonzero barState gets one row, and rows stack downward from
        // rowTop.
        for (int series = 0; series < 48; ++series) {
            if (chart.barState[series] == 0) continue;
            if (chart.modeFlags.charAt(0) == 't') {
                // In time mode the time text is built and drawn only for the first active series,
                // from that series' sample.
                if (!timeAxisDrawn) {
                    long timeSample = 0L;
                    if (this.sampleIndex >= 0) {
                        // Index 1 of a sample holds the time or x value and index 0 the y value;
                        // the cast to long drops any fraction.
                        timeSample = (long) chart.samples[series][this.sampleIndex][1];
                    }
                    int[] timeParts = chart.charData.splitTime(timeSample);
                    // The fields are shown as index 2:1:0; a nonzero rateMode adds " /per
                    // sec".
                    primaryText = chart.rateMode != 0 ? "t=".concat(String.valueOf(timeParts[2])).concat(":").concat(String.valueOf(timeParts[1])).concat(":").concat(String.valueOf(timeParts[0])).concat(" /per sec") : "t=".concat(String.valueOf(timeParts[2])).concat(":").concat(String.valueOf(timeParts[1])).concat(":").concat(String.valueOf(timeParts[0]));
                }
            } else {
                double xValue = 0.0;
                if (this.sampleIndex >= 0) {
                    xValue = chart.samples[series][this.sampleIndex][1];
                }
                primaryText = chart.formatValue(xValue);
            }
            if (chart.rateMode != 0) {
                // The rate is the change in value divided by the change in time between this
                // sample and the one before it. It is shown only when sampleIndex is greater than 1,
                // and a zero time difference gives Infinity or NaN.
                if (this.sampleIndex > 1) {
                    secondaryText = chart.formatValue((chart.samples[series][this.sampleIndex][0] - chart.samples[series][this.sampleIndex - 1][0]) / (chart.samples[series][this.sampleIndex][1] - chart.samples[series][this.sampleIndex - 1][1]));
                } else {
                    secondaryText = "waiting...";
                }
            } else {
                double yValue = 0.0;
                if (this.sampleIndex >= 0) {
                    yValue = chart.samples[series][this.sampleIndex][0];
                }
                secondaryText = chart.formatValue(yValue);
            }
            labelBounds.y = rowTop + 4;
            labelBounds.height = rowHeight;
            // Each row advances rowTop by 4 plus boxHeight; with boxHeight 26, rows start 30
            // pixels apart.
            rowTop = labelBounds.y + labelBounds.height;
            // The bevel rectangle subtracts the insets, while the text positions do not.
            this.drawBevel(graphics, new Rectangle(labelBounds.x - 1 - this.insets().left, labelBounds.y + 2 - this.insets().top, labelBounds.width, labelBounds.height));
            int textTop = labelBounds.y;
            if (chart.modeFlags.charAt(0) == 't') {
                if (!timeAxisDrawn) {
                    graphics.setColor(Color.black);
                    timeAxisDrawn = true;
                    // The time is drawn once at the top left, not inside a box.
                    graphics.drawString(primaryText, this.insetLeft(2), this.insetTop(2) + textHeight);
                }
            } else {
                graphics.setColor(Color.black);
                graphics.drawString(primaryText, labelBounds.x, textTop + textHeight);
                // In value mode the second text goes one line below the first.
                textTop += textHeight + 1;
            }
            graphics.setColor(Color.black);
            graphics.drawString(secondaryText, labelBounds.x + 1, textTop + textHeight);
            String seriesLabel = chart.seriesLabels[series];
            // barState -1 takes the series' own color index, a positive barState n takes palette
            // entry n-1 (3 gives darkGray), and 0 was skipped above.
            if (chart.barState[series] == -1) {
                graphics.setColor(colors[chart.barColorIndex[series]]);
            } else {
                graphics.setColor(colors[chart.barState[series] - 1]);
            }
            // The label sits at the left edge, on the same baseline as the second text.
            graphics.drawString(seriesLabel, this.insetLeft(2), textTop + textHeight);
        }
    }
}
