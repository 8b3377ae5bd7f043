/*
 * Shows the current values of each active series of a LineChartFrame parent, either as its own
 * dialog or drawn into a slot component that the parent names. The constructor picks the mode and
 * calls init. init sizes the rows from the parent's format and series count, then calls showSample
 * for the latest sample. showSample stores the index and repaints the legend component; paint
 * fills the background and calls drawContent, which reads samples, labels and colors from the
 * parent. closeWindow clears the parent's link and toggle.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Rectangle;

class ChartWindow extends DialogFrame
{
	public ChartWindow(String str, GraphWindow instParent)
	{
		super(str, instParent);
		LineChartFrame parent = (LineChartFrame) parentForm;
		seriesCount = parent.seriesCount;
		// Starts on the last sample; with no samples this is -1, which drawContent turns into
		// value 0.
		sampleIndex = parent.sampleCount - 1;
		// A nonzero legendSlot means this window attaches to an existing slot component instead of
		// showing as its own dialog.
		if (parent.legendSlot != 0)
		{
			customInsets = new Insets(0, 0, 0, 0);
			// Fetches the slot's component and links it back to this window through overlay or
			// ownerFrame, depending on its type; other component types get no link.
			parent.legendComponent = parent.controller.getContentComponent(parent.controller.indexOfSlot(parent.legendSlot));
			if (parent.legendComponent instanceof InteractiveLabel)
				((InteractiveLabel) parent.legendComponent).overlay = this;
			else if (parent.legendComponent instanceof ActionButton)
				((ActionButton) parent.legendComponent).ownerFrame = this;
			// init skips layout here, since legendSlot is nonzero.
			init();
		} else
		{
			parent.legendComponent = this;
			setTitle(str);
			// The dialog opens at the top-left corner of the chart component.
			Rectangle b = parentForm.chartComponent.bounds();
			move(b.x, b.y);
			setVisible(true);
			toFront();
			init();

			// Marks the window closed right after showing it when the parent's hostSlot is
			// nonzero.
			if (parent.hostSlot != 0)
				closed = true;
		}
	}

	public void closeWindow()
	{
		if (parentForm != null)
		{
			LineChartFrame parent = (LineChartFrame) parentForm;
			// Clears the parent's second toggle and legend reference, then repaints only that
			// button's bounds so its drawn state updates.
			parent.toggles[1] = 0;
			parent.legendWindow = null;
			parent.chartComponent.repaint(parent.buttonBounds[1].x, parent.buttonBounds[1].y, parent.buttonBounds[1].width, parent.buttonBounds[1].height);
		}
		hide();
		dispose();
	}

	public void showSample(int index)
	{
		LineChartFrame parent = (LineChartFrame) parentForm;
		seriesCount = parent.seriesCount;
		// Re-reads seriesCount so the rows follow the parent's current count before the repaint.
		sampleIndex = index;
		parent.legendComponent.repaint();
	}

	void init()
	{
		LineChartFrame parent = (LineChartFrame) parentForm;
		seriesCount = parent.seriesCount;

		final int lineHeight = 11 + 2;

		boxWidth = 6 * 12;
		// time and date formats draw their x label once at the top, so rows need only one line
		if (parent.format.charAt(0) == 't' || parent.format.charAt(0) == 'd')
			boxHeight = lineHeight;
		else
			boxHeight = 2 * lineHeight;

		// Example: with 3 series in a non-time format, boxHeight is 26, so 55 + 30*3 - 26 = 119;
		// with a time format, boxHeight is 13, giving 55 + 17*3 - 13 = 93.
		contentHeight = 11 * 5 + (boxHeight + 4) * seriesCount - boxHeight;

		if (parent.legendSlot == 0)
			layout();

		showSample(parent.sampleCount - 1);
	}

	public void paint(Graphics scr) // Overriding paint() method
	{
		Rectangle rect = getBounds();
		devwin.fillGradient((Graphics2D) scr, devwin.background, 0, 0, rect.width, rect.height, true);
		drawContent(scr);
	}

	public void drawContent(Graphics scr)
	{
		LineChartFrame parent = (LineChartFrame) parentForm;
		int[] parts = new int[5];
		int rdepth = 2;
		int w, h;
		String topleft = "AAA", topright = "BBB";
		int bottom;
		Rectangle r = new	Rectangle(0, 0, 0, 0);

		final int ON = 0;
		final int cmargin = 2;
		final int colHeight = 6;

		int rcols = colHeight + 2 * cmargin;
		// The first row starts 10 pixels below the top inset (colHeight 6 plus two margins of 2).
		bottom = insetTop(rcols);
		int rowDiff = boxHeight;
		int columnDiff = boxWidth;

		Color[] colors = new Color[(8 * 6)];
		colors[ON + 0] = Color.red;
		colors[ON + 1] = Color.blue;
		colors[ON + 2] = Color.darkGray;
		colors[ON + 3] = Color.white;
		colors[ON + 4] = Color.green;
		colors[ON + 5] = Color.yellow;
		colors[ON + 6] = new Color(0, 128, 0);
		colors[ON + 7] = Color.magenta;
		colors[ON + 8] = Color.cyan;

		// Entries 9 to 47 repeat the first nine, so index 9 is red again and 10 is blue; every
		// index below 48 maps to one of nine colors.
		for (int i = 9; i < 48; i++)
			colors[ON + i] = colors[ON - 9 + i];

		Dimension d = parentForm.legendComponent.size();
		w = d.width - insets().left - insets().right;
		h = d.height - insets().top - insets().bottom;
		scr.setColor(devwin.background);
		devwin.fillGradient((Graphics2D) scr, devwin.background, insetLeft(0), insetTop(0), w, h, true);
		scr.setFont(font);
		// All rows share one x position, to the right of the middle of the content width.
		r.x = insetLeft(w / 2 + 35);
		r.width = columnDiff;
		int baselineOffset = scr.getFontMetrics(font).getHeight();
		boolean xLabelDrawn = false;
		// A series whose seriesColor is 0 is skipped and takes no row.
		for (int c = ON; c < 48; c++)
		{
			if (parent.seriesColor[c] == 0)
				continue;
			String xStr = topleft, yStr = topright;
			if (parent.format.charAt(0) == 't')
			{
				// For time and date formats only the first drawn series builds and draws the x
				// label; xLabelDrawn is set once it is drawn.
				if (!xLabelDrawn)
				{
					long xTime = 0;
					if (sampleIndex >= 0)
						xTime = (long) parent.samples[c][sampleIndex][1];

					int[] ts = parent.charData.splitTime(xTime);
					if (parent.rateMode != 0)
						xStr = "t=" + ts[2] + ":" + ts[1] + ":" + ts[0] + " /per sec";
					else
						xStr = "t=" + ts[2] + ":" + ts[1] + ":" + ts[0];
				}
			} else if (parent.format.charAt(0) == 'd')
			{
				String[] date = new String[1];
				String[] time = new String[1];
				if (!xLabelDrawn)
				{
					// with no sample yet (sampleIndex -1) the label shows time 0, as in the other branches
					parent.charData.formatTimestamp(time, date, sampleIndex >= 0 ? (long) parent.samples[c][sampleIndex][1] : 0);
					xStr = time[0] + "," + date[0];
				}
			} else
			{
				double xValue = 0.0;
				if (sampleIndex >= 0)
					xValue = parent.samples[c][sampleIndex][1];
				xStr = parent.formatValue(xValue);
			}
			if (parent.rateMode != 0)
			{
				// rate between the current sample and the previous one
				if (sampleIndex > 1)
				{
					double delta = parent.samples[c][sampleIndex][0] - parent.samples[c][(sampleIndex - 1)][0];
					double deltaX = parent.samples[c][sampleIndex][1] - parent.samples[c][(sampleIndex - 1)][1];
					yStr = parent.formatValue(delta / deltaX);
				} else
					yStr = "waiting...";
			} else
			{
				double yValue = 0.0;
				if (sampleIndex >= 0)
					yValue = parent.samples[c][sampleIndex][0];
				yStr = parent.formatValue(yValue);
			}

			final int lineStep = 4;

			// Each row sits 4 pixels below the previous bottom, and bottom then advances by
			// rowDiff; the first row's y is insetTop(10) + 4.
			r.y = bottom + lineStep;
			r.height = rowDiff;
			bottom = r.y + r.height;

			drawBevel(scr, new Rectangle(r.x - 1 - insets().left, r.y + rdepth - insets().top, r.width, r.height));
			int y = r.y;
			if (parent.format.charAt(0) == 't' || parent.format.charAt(0) == 'd')
			{
				if (!xLabelDrawn)
				{
					scr.setColor(Color.black);
					xLabelDrawn = true;
					scr.drawString(xStr, insetLeft(rdepth), insetTop(rdepth) + baselineOffset);
				}
			} else
			{
				// Non-time formats draw x on the row's first line and move y down one line, so the
				// y value lands on the second line, matching the two-line boxHeight.
				scr.setColor(Color.black);
				scr.drawString(xStr, r.x, y + baselineOffset);
				y += baselineOffset + 1;
			}
			scr.setColor(Color.black);
			scr.drawString(yStr, r.x + 1, y + baselineOffset);

			String label = parent.labels[c];
			// A value of -1 takes the color from seriesColorIndex; otherwise seriesColor is
			// 1-based into the palette, so 1 gives red.
			if (parent.seriesColor[c] == -1)
				scr.setColor(colors[parent.seriesColorIndex[c]]);
			else
				scr.setColor(colors[parent.seriesColor[c] - 1]);
			scr.drawString(label, insetLeft(rdepth), y + baselineOffset);
		}
	}
}
