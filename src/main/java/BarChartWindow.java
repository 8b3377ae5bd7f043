/*
 * Draws a live bar chart of up to 48 series, one bar per shown series at the height of its latest
 * sample, either in its own frame or inside a host panel component. configure loads settings and
 * the stored history from a DataRow and charData, addSample appends new samples and widens the
 * value ranges, and paintContent draws bars, axis labels, a threshold line, five toggle buttons
 * and a tooltip inside rectangles that onLayoutChanged must compute first. Several methods swap
 * yMin/yMax for the percent or rate range and then restore them from realYMin/realYMax, so those
 * two fields hold the range to return to. Mouse presses toggle the buttons, open or close the
 * legend and options windows, and show the value under the cursor.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

class BarChartWindow extends GraphWindow
{
	/**
	 * On/off state (0 or 1) of the five buttons; index k matches buttonBounds[k], buttonOffIcon[k]
	 * and buttonOnIcon[k].
	 */
	public int toggleStates[];
	public Rectangle buttonBounds[];
	/**
	 * Plot area passed through toScreenX/toScreenY; all drawing, hit testing and value-to-pixel
	 * mapping use this rectangle.
	 */
	public Rectangle plotBounds;
	/**
	 * Same plot area in client coordinates, used for the outer frame and as the top of the label
	 * strip under the bars.
	 */
	public Rectangle plotFrameBounds;
	/**
	 * Area of the last tooltip drawn, kept so onReleaseAt can repaint over it.
	 */
	public Rectangle tooltipBounds;

	public int yLabelWidth;
	public int fontHeight;
	/**
	 * Indexed [series][sample][0 = value, 1 = x position]; 62 sample slots, of which addSample
	 * keeps at most 61 in use.
	 */
	public double samples[][][];
	/**
	 * Set to 1 once addSample has had to drop the oldest sample.
	 */
	public int bufferFull;

	public String seriesLabels[];
	/**
	 * When non-zero, each bar is plotBounds.width / barDivisor wide; zero gives each bar the full
	 * plot width.
	 */
	public int barDivisor;
	/**
	 * 0 hides a series; -1 takes its colour from barColorIndex; n > 0 uses palette entry n - 1.
	 */
	public int barState[];
	public int barColorIndex[];
	public int nextColorIndex;
	public int gridSteps;
	public int labelStep;
	public int fontSize;

	public long lastTimestamp;
	public String modeFlags;
	public double xMax;
	public double xMin;
	/**
	 * A point with x == 0 means no tooltip; onReleaseAt resets it to (0, 0) and onPressAt sets it
	 * inside the plot.
	 */
	Point mousePoint;

	/**
	 * addSample clears this and marks a repaint when it finds it set to 1.
	 */
	public int pendingReset;
	/**
	 * Slot numbers into charData.groupHandles for each button's off and on image.
	 */
	public int buttonOffIcon[];
	public int buttonOnIcon[];
	public Font font = null;

	/**
	 * Reloads chart settings from buf and rebuilds the sample history and the running value range.
	 * The constructor calls it after the icon setup; flag position 6 of buf.options set to '1'
	 * discards the stored history first.
	 */
	public void configure(GroupManager group, DataRow buf)
	{
		// Every call starts with no shifted history and no pending reset, whatever the earlier
		// state.
		this.bufferFull = 0;

		this.pendingReset = 0;

		// min/max data
		this.dataRangeSet = false;

		if (buf.options.length() >= 7 && buf.options.charAt(6) == '1')
		{
			// reset
			charData.updateCount = 0;
		}

		// sampleCount is the count of valid samples; all loops below only read indices below it.
		sampleCount = charData.updateCount;

		// Copies each stored sample of all 48 series into the local history while folding it into
		// the running min/max.
		for (int i = 0; i < sampleCount; i++)
		{
			for (int j = 0; j < 48; j++)
			{
				samples[j][i][0] = charData.history[j][i][0];
				samples[j][i][1] = charData.history[j][i][1];

				// When buf.mode is 1 the range is taken over slopes between neighbouring samples,
				// so the first sample gives no value. A zero x step gives an infinite or NaN
				// slope.
				if (buf.mode == 1)
				{
					if (i > 0)
					{
						// For example values 10 then 30 at x 2 then 4 give a slope of 20 / 2 = 10.
						double d = (this.samples[j][i][0] - this.samples[j][i - 1][0])
								/ (this.samples[j][i][1] - this.samples[j][i - 1][1]);
						if (!this.dataRangeSet)
						{
							this.dataMin = d;
							this.dataMax = d;
							this.dataRangeSet = true;
						}
						else
						{
							if (d > this.dataMax)
								this.dataMax = d;
							if (d < this.dataMin)
								this.dataMin = d;
						}
					}
				}
				else
				{
					double d = this.samples[j][i][0];
					if (!this.dataRangeSet)
					{
						this.dataMin = d;
						this.dataMax = d;
						this.dataRangeSet = true;
					}
					else
					{
						if (d > this.dataMax)
							this.dataMax = d;
						if (d < this.dataMin)
							this.dataMin = d;
					}
				}
			}
		}

		// The two Y limits and the two X limits are swapped if given in reverse, so yMin <=
		// yMax and xMin <= xMax afterwards. For example, min 50 and max 10 become 10
		// and 50.
		this.itemNumber = (int) buf.id;
		this.yMax = buf.minValue;
		this.yMin = buf.maxValue;
		this.threshold = buf.threshold;
		if (this.yMin > this.yMax)
		{
			double d = this.yMin;
			this.yMin = this.yMax;
			this.yMax = d;
		}
		// buf.offset and buf.limit are treated as the two X ends; the swap below orders them.
		this.xMax = buf.offset;
		this.xMin = buf.limit;
		if (this.xMin > this.xMax)
		{
			double d = this.xMin;
			this.xMin = this.xMax;
			this.xMax = d;
		}

		this.modeFlags = buf.options;
		// In time mode ('t' at flag 0) the X window keeps its width but starts at the page's oldest
		// sample time. For example, limits 0..60 with oldestTime 1000 become 1000..1060.
		if (this.modeFlags.charAt(0) == 't')
		{
			double d = xMax - xMin;
			xMin = charData.oldestTime;
			lastTimestamp = charData.elapsed;
			xMax = xMin + d;
			this.pollInterval = charData.pollInterval;
		}

		this.percentMode = 0;
		this.rateMode = 0;
		this.absoluteMode = 0;

		// buf.mode picks the Y mode: 1 is rate mode with its own pan range, 2 is percent, and
		// anything else is plain values.
		switch (buf.mode)
		{
			default:
				this.absoluteMode = 1;
			break;

			case 1:
				this.rateMode = 1;
				this.rateYMin = this.yMin;
				this.rateYMax = this.yMax;
			break;

			case 0:
				this.absoluteMode = 1;
			break;

			case 2:
				this.percentMode = 1;
			break;
		}

		this.autoRangeX = 1;
		this.autoRangeY = 1;
		this.showThreshold = 0;
		this.drawMode = 0;
		this.pendingCount = 0;

		// Flag 3 = '0' turns off Y autoscale, flag 4 = '0' turns off X autoscale, and flag 5 = '1'
		// turns on the reference line at threshold.
		if (modeFlags.length() >= 4 && modeFlags.charAt(3) == '0')
			autoRangeY = 0;
		if (modeFlags.length() >= 5 && modeFlags.charAt(4) == '0')
			autoRangeX = 0;

		if (modeFlags.length() >= 6 && modeFlags.charAt(5) == '1')
			showThreshold = 1;

		// realYMin/realYMax keep the real Y range. Drawing code overwrites yMin/yMax for
		// percent and rate modes and must restore them from these values afterwards.
		this.realYMin = this.yMin;
		this.realYMax = this.yMax;
		this.nextColorIndex = 0;

		// After configure every series is hidden and has no assigned colour until other code sets
		// barState.
		for (int i = 0; i < 48; i++)
		{
			this.barState[i] = 0;
			this.barColorIndex[i] = -1;
		}

		// Text and slot settings come straight from buf; hostSlot must be set here before the
		// constructor checks it.
		this.labelText = buf.key;
		this.captionText = buf.label;
		this.unitText = buf.units;
		this.hostSlot = buf.hostSlot;
		this.legendSlot = buf.legendSlot;
	}

	/**
	 * Allocates the arrays, binds the button images, runs configure, then either shows a frame or
	 * attaches to the host component. itemNumber is set before the bindGroup calls because each
	 * call passes itemNumber + 300, and configure must run before the hostSlot test because
	 * configure is what sets hostSlot.
	 */
	public BarChartWindow(CommandWindow command, GroupManager handler, String dialogId, DataRow buf)
	{
		super(command, handler, dialogId);
		toggleStates = new int[5];
		buttonBounds = new Rectangle[5];
		// 49 series slots by 62 sample slots by value/x pair; the code here only uses series 0 to
		// 47.
		samples = new double[49][62][2];
		seriesLabels = new String[48];
		barState = new int[48];
		barColorIndex = new int[48];
		modeName = "TBR";
		mousePoint = new Point(0, 0);
		plotBounds = new Rectangle(0, 0, 0, 0);
		plotFrameBounds = new Rectangle(0, 0, 0, 0);
		tooltipBounds = new Rectangle(0, 0, 0, 0);
		for (int i = 0; i < 5; i++)
		{
			buttonBounds[i] = new Rectangle(0, 0, 0, 0);
		}

		this.legendWindow = null;
		this.optionsDialog = null;
		this.itemNumber = (int) buf.id; // the bitmap requests below carry the window id

		// Only a free-standing window binds group slot 2 and uses its image, if found, as the
		// frame icon.
		if (buf.hostSlot == 0)
		{
			charData.bindGroup("BMP_BTBARS", 2, itemNumber + 300);
			int index2 = charData.groupHandles[2];
			if (index2 != -1)
			{
				setIconImage(devwin.images[index2]);
			}
		}

		// Slots 3 to 12 hold five off/on image pairs; the arrays below say which pair each button
		// uses.
		charData.bindGroup("BMP_OP0", 3, itemNumber + 300);
		charData.bindGroup("BMP_OP1", 4, itemNumber + 300);
		charData.bindGroup("BMP_SS0", 5, itemNumber + 300);
		charData.bindGroup("BMP_SS1", 6, itemNumber + 300);
		charData.bindGroup("BMP_LG0", 7, itemNumber + 300);
		charData.bindGroup("BMP_LG1", 8, itemNumber + 300);
		charData.bindGroup("BMP_HL0", 9, itemNumber + 300);
		charData.bindGroup("BMP_HL1", 10, itemNumber + 300);
		charData.bindGroup("BMP_QT0", 11, itemNumber + 300);
		charData.bindGroup("BMP_QT1", 12, itemNumber + 300);

		this.buttonOffIcon = new int[5];
		this.buttonOnIcon = new int[5];

		// Button 0 uses slots 5/6, button 1 uses 7/8, button 2 uses 3/4, button 3 uses 9/10 and
		// button 4 uses 11/12.
		this.buttonOffIcon[0] = 5;
		this.buttonOnIcon[0] = 6;

		this.buttonOffIcon[1] = 7;
		this.buttonOnIcon[1] = 8;

		this.buttonOffIcon[2] = 3;
		this.buttonOnIcon[2] = 4;

		this.buttonOffIcon[3] = 9;
		this.buttonOnIcon[3] = 10;

		this.buttonOffIcon[4] = 11;
		this.buttonOnIcon[4] = 12;

		// All buttons start off, so paintContent draws the off image for each.
		this.toggleStates[0] = 0;
		this.toggleStates[1] = 0;
		this.toggleStates[2] = 0;
		this.toggleStates[3] = 0;
		this.toggleStates[4] = 0;

		configure(handler, buf);

		// hostSlot 0 opens its own frame. Otherwise the window draws inside a panel slot and
		// links itself back to that component, so the component's events reach this window.
		if (this.hostSlot == 0)
		{
			this.chartComponent = this;
			setTitle(captionText);
			showWithMessage(dialogId);
		}
		else
		{
			// Zero insets make the layout use the whole host component.
			this.customInsets = new Insets(0, 0, 0, 0);
			this.chartComponent = controller.getContentComponent(controller.indexOfSlot(this.hostSlot));

			if (this.chartComponent instanceof InteractiveLabel)
				((InteractiveLabel) this.chartComponent).overlay = this;
			else if (this.chartComponent instanceof ActionButton)
				((ActionButton) this.chartComponent).ownerFrame = this;

			// Lays out against the host component's size right away, then asks it to redraw with
			// the chart.
			onLayoutChanged();
			this.chartComponent.repaint();
		}

		// A non-zero legendSlot opens the legend with the chart instead of waiting for button 1.
		if (legendSlot != 0)
			this.legendWindow = new GraphFrame("BARS LEGEND", this);
	}

	/**
	 * Maps a pixel row to a value, top of the plot to yMax and bottom to yMin, using the percent
	 * or rate range when that mode is on. For example plotBounds.y 10, height 100 and a 0..50
	 * range give y 60 → 50 − 50 × 50 / 100 = 25.
	 */
	public double yToValue(int y)
	{
		if (this.percentMode != 0)
		{
			this.yMin = 0;
			this.yMax = 100;
		}
		if (this.rateMode != 0)
		{
			this.yMin = this.rateYMin;
			this.yMax = this.rateYMax;
		}

		// yMin/yMax are put back from realYMin/realYMax before returning, so a caller never sees
		// the temporary range.
		double offset = (double) (y - this.plotBounds.y);
		double d1 = this.yMax - (this.yMax - this.yMin) * offset / this.plotBounds.height;
		this.yMin = this.realYMin;
		this.yMax = this.realYMax;
		return d1;
	}

	/**
	 * Linear map of a pixel column to an X value. For example plotBounds.x 40, width 200 and an X
	 * range 0..60 give x 140 → 0 + 60 × 100 / 200 = 30.
	 */
	public double xToValue(int x)
	{
		double offset = (double) (x - this.plotBounds.x);
		return this.xMin + (this.xMax - this.xMin) * offset / this.plotBounds.width;
	}

	/**
	 * Inverse of xToValue. A zero X span (xMax == xMin) gives a non-finite double, which
	 * is then cast to int.
	 */
	public int valueToX(double value_x)
	{
		double offset = (value_x - this.xMin);
		return (int) (this.plotBounds.x + this.plotBounds.width * offset / (this.xMax - this.xMin));
	}

	/**
	 * Maps a value to a pixel row, larger values higher on screen, then restores yMin/yMax from
	 * realYMin/realYMax.
	 */
	public int valueToY(double value_y)
	{
		if (this.percentMode != 0)
		{
			// Percent mode rescales the value to 0..100 of the real range: real range 0..200 turns
			// 50 into 25.
			value_y = (value_y - this.realYMin) * 100 / (this.realYMax - this.realYMin);
			this.yMin = 0;
			this.yMax = 100;
		}
		if (this.rateMode != 0)
		{
			this.yMin = this.rateYMin;
			this.yMax = this.rateYMax;
		}

		// With plotBounds.y 10, height 100 and range 0..100, the value 25 lands at 10 + 100 − 25 =
		// 85.
		double offset = (value_y - this.yMin);
		int i = (int) (this.plotBounds.y + this.plotBounds.height - this.plotBounds.height * offset
				/ (this.yMax - this.yMin));
		this.yMin = this.realYMin;
		this.yMax = this.realYMax;
		return i;
	}

	/**
	 * Repaints only the plot plus an extra 22 pixels below it, leaving the rest of the window as
	 * drawn.
	 */
	public void repaintPlot()
	{
		this.chartComponent.repaint(this.plotBounds.x, this.plotBounds.y, this.plotBounds.width + 1,
				this.plotBounds.height + 1 + 22);
	}

	/**
	 * Appends one sample per series, shifting the history once 61 are stored, then grows the Y and
	 * X ranges so the new points stay in view. The x_values array is overwritten in time mode.
	 */
	public void addSample(double y_values[], double x_values[])
	{
		// Expects y_values and x_values to hold at least 48 entries, one per series.
		double slope = 0.0D;

		Point points[] = new Point[4];
		for (int i = 0; i < 4; i++)
			points[i] = new Point(0, 0);

		int repaint_cells[] = new int[5];
		repaint_cells[0] = 0;
		repaint_cells[1] = 0;
		repaint_cells[2] = 0;
		repaint_cells[3] = 0;
		repaint_cells[4] = 0;

		if (modeFlags.charAt(0) == 't')
			lastTimestamp = charData.elapsed;

		// The new sample goes into index sampleCount − 1 after this increment.
		sampleCount++;

		// After the increment sampleCount can reach 62; the history then drops its oldest sample and
		// keeps 61, so index sampleCount - 1 stays within the 62 slots.
		if (sampleCount == 62)
		{
			bufferFull = 1;

			// move data
			for (int i = 0; i < 48; i++)
			{
				// Moves indices 1..60 down to 0..59; index 60 then receives the new sample below.
				for (int j = 0; j <= 59; j++)
				{
					samples[i][j][0] = samples[i][j + 1][0];
					samples[i][j][1] = samples[i][j + 1][1];
				}
			}

			sampleCount = 61;
		}

		if (this.pendingReset == 1)
		{
			this.pendingReset = 0;
			repaint_cells[2] = 1;
		}

		for (int i = 0; i < 48; i++)
		{
			// Hidden series are still stored, but only shown series change the ranges.
			if (modeFlags.charAt(0) == 't')
				x_values[i] = lastTimestamp;

			samples[i][sampleCount - 1][0] = y_values[i];
			samples[i][sampleCount - 1][1] = x_values[i];

			if (barState[i] == 0)
				continue;

			if (rateMode != 0)
			{
				if (sampleCount >= 2)
				{
					// In rate mode the range is built from slopes against the previous sample of
					// the same series; a zero x step gives a non-finite slope.
					slope = (y_values[i] - samples[i][sampleCount - 2][0]) / (x_values[i] - samples[i][sampleCount - 2][1]);
					if (!dataRangeSet)
					{
						dataMin = slope;
						dataMax = slope;
						dataRangeSet = true;
					}
					else
					{
						if (slope > dataMax)
							dataMax = slope;
						if (slope < dataMin)
							dataMin = slope;
					}

					if (this.autoRangeY != 0)
					{
						if (dataMax > rateYMax)
						{
							// For example, pan 0..100 and a peak of 120 give rateYMax = 120 + 10 =
							// 130.
							rateYMax = dataMax + (rateYMax - rateYMin) / 10;
							repaint_cells[2] = 1;
						}
						if (dataMin < rateYMin)
						{
							rateYMin = dataMin - (rateYMax - rateYMin) / 10;
							repaint_cells[2] = 1;
						}
						// If the peak sits above the minimum but within 1% of the span, the top is
						// pulled in to 10% of the span. For example 0..1000 with a peak of 5 (5 <
						// 10) becomes 0..100.
						if (dataMax > rateYMin)
						{
							if ((dataMax - rateYMin) < ((rateYMax - rateYMin) / 100))
							{
								rateYMax = rateYMin + (rateYMax - rateYMin) / 10;
								repaint_cells[2] = 1;
							}
						}
					}
				}
			}
			else
			{
				if (!dataRangeSet)
				{
					dataMax = dataMin = y_values[i];
					dataRangeSet = true;
				}
				else
				{
					if (y_values[i] > dataMax)
						dataMax = y_values[i];
					if (y_values[i] < dataMin)
						dataMin = y_values[i];
				}

				// Same growth rule for plain values, kept in realYMin/realYMax so later restores of
				// yMin/yMax keep it.
				if (this.autoRangeY != 0)
				{
					// For example range 0..100 and a new value of 120 give yMax = 120 + 10 = 130.
					if (dataMax > yMax)
					{
						yMax = dataMax + (this.yMax - this.yMin) / 10;
						realYMax = yMax;
						repaint_cells[4] = 1;
					}
					if (dataMin < yMin)
					{
						yMin = dataMin - (this.yMax - this.yMin) / 10;
						realYMin = yMin;
						repaint_cells[4] = 1;
					}
					if (dataMax > yMin)
					{
						if ((dataMax - yMin) < ((this.yMax - this.yMin) / 100))
						{
							this.realYMax = yMin + (this.yMax - this.yMin) / 10;
							yMax = this.realYMax;
							repaint_cells[4] = 1;
						}
					}
				}
			}

			// autoscale for x
			if (x_values[i] > xMax || x_values[i] < xMin)
			{
				// X changes only for shown series whose x falls outside the window, and only with
				// X autoscale on.
				if (autoRangeX != 0)
				{
					// Time mode slides the window so the new x is its right end, keeping the width
					// unchanged.
					if (modeFlags.charAt(0) == 't')
					{
						double span = xMax - xMin;
						xMax = x_values[i];
						xMin = xMax - span;
					}
					else
					{
						// Otherwise the window is re-centred on the new x and widens by drawMode
						// tenths each time. For example span 60 and drawMode 0 around x 100 give
						// 70..130; the next miss uses span 66.
						double span = xMax - xMin;
						span = span + (span * drawMode / 10);
						drawMode++;
						xMin = x_values[i] - span / 2;
						xMax = xMin + span;
					}

					repaint_cells[3] = 1;
				}
			}

			if (sampleCount > 1)
			{
				int xNew = valueToX(samples[i][sampleCount - 1][1]);
				int xPrev = valueToX(samples[i][sampleCount - 2][1]);

				if (xNew > xPrev)
				{
					points[0].x = (xPrev - 1);
					points[0].y = plotBounds.y;
					points[1].x = (xNew + 1);
					points[1].y = plotBounds.y;
					points[2].x = (xNew + 1);
					points[2].y = (plotBounds.y + plotBounds.height + 1);
					points[3].x = (xPrev - 1);
					points[3].y = (plotBounds.y + plotBounds.height + 1);
				}
				else
				{
					points[0].x = (xNew - 1);
					points[0].y = plotBounds.y;
					points[1].x = (xPrev + 1);
					points[1].y = plotBounds.y;
					points[2].x = (xPrev + 1);
					points[2].y = (plotBounds.y + plotBounds.height + 1);
					points[3].x = (xNew - 1);
					points[3].y = (plotBounds.y + plotBounds.height + 1);
				}

				repaint_cells[0] = 1;
			}
		}

		// While button 4 is on, samples and ranges still update but nothing is redrawn and the
		// legend is not told.
		if (toggleStates[4] == 1)
			return;

		this.chartComponent.repaint();

		// progress
		if (this.legendWindow != null)
			this.legendWindow.showSample(sampleCount - 1);
	}

	/**
	 * Recomputes the plot, legend and button rectangles from the component size. sizeUnit, about
	 * 12% of the inner height, is the base unit for margins and button sizes.
	 */
	public void onLayoutChanged()
	{
		double cellX = 0;
		double cellWidth = 0;

		Dimension dimension = this.chartComponent.size();
		Insets insets = insets();

		clientWidth = (dimension.width - insets.left - insets.right);
		clientHeight = (dimension.height - insets.top - insets.bottom);

		// For example a client height of 200 gives sizeUnit 24.
		this.sizeUnit = (int) (0.121D * clientHeight);

		if (Math.abs(this.yMax) > Math.abs(this.yMin))
			cellX = Math.abs(this.yMax);
		else
			cellX = Math.abs(this.yMin);

		// Taller windows get 50 Y steps and larger fonts; windows up to 1.2 × minHeight get 25
		// steps and size-8 text.
		if (clientHeight > (this.minHeight * 1.2D))
		{
			this.gridSteps = 50;

			if (clientHeight > (this.minHeight * 2))
			{
				this.labelStep = 6;
				this.fontSize = 11;
			}
			else
			{
				this.labelStep = 4;
				this.fontSize = 9;
			}
		}
		else
		{
			this.gridSteps = 25;
			this.labelStep = 4;
			this.fontSize = 8;
		}

		// yLabelWidth
		String s;

		// The label width comes from a fixed sample string sized in the chosen font, shorter in
		// percent mode.
		if (this.percentMode != 0)
			s = "AAAAXXX";
		else
			s = "-AAA.AAA MXX";

		font = new Font("Helvetica", Font.BOLD, this.fontSize + 1);

		int i = this.chartComponent.getFontMetrics(font).stringWidth(s);
		int j = this.chartComponent.getFontMetrics(font).getHeight();

		this.yLabelWidth = (int) (i - 1 - this.sizeUnit * 0.2D);
		this.fontHeight = j;

		// Flag 2 = 'n' hides the button row, so the plot uses more height: with sizeUnit 24 and
		// height 200, 200 − 33 = 167 rows instead of 140.
		if (modeFlags.length() >= 3 && modeFlags.charAt(2) == 'n')
		{
			this.plotFrameBounds.reshape(i, (int) (0.5D * this.sizeUnit), (int) (clientWidth - 0.5D * this.sizeUnit - i),
					(int) (clientHeight - 1.4D * this.sizeUnit));
			this.plotBounds.reshape(toScreenX(i), toScreenY((int) (0.5D * this.sizeUnit)), (int) (clientWidth - 0.5D
					* this.sizeUnit
					- i), (int) (clientHeight - 1.4D * this.sizeUnit));
		}
		else
		{
			this.plotFrameBounds.reshape(i, (int) (0.5D * this.sizeUnit), (int) (clientWidth - 0.5D * this.sizeUnit - i),
					(int) (clientHeight - 2 * this.sizeUnit - 0.5D * this.sizeUnit));
			this.plotBounds.reshape(toScreenX(i), toScreenY((int) (0.5D * this.sizeUnit)), (int) (clientWidth - 0.5D
					* this.sizeUnit
					- i), (int) (clientHeight - 2 * this.sizeUnit - 0.5D * this.sizeUnit));

			// Buttons are laid out right to left: button k's left edge is sizeUnit plus k × 1.5 ×
			// sizeUnit in from the plot's right edge, each sizeUnit wide and 2/3 sizeUnit high.
			for (int k = 0; k < 5; k++)
			{
				cellX = (int) (this.plotBounds.x + this.plotBounds.width - (double) k * (this.sizeUnit * 1.5D)
						- (double) this.sizeUnit);
				cellWidth = this.sizeUnit;

				// Puts the buttons' top near the middle of the gap between the plot bottom and the
				// client bottom.
				int cell_y = this.plotBounds.y + this.plotBounds.height
						+ (clientHeight + insets.top - (this.plotBounds.y + this.plotBounds.height)) / 2 + this.sizeUnit
						/ 3 + this.sizeUnit / 3 - this.sizeUnit * 2 / 3;
				int cell_dy = this.sizeUnit * 2 / 3;

				this.buttonBounds[k].reshape((int) cellX, cell_y, (int) cellWidth, cell_dy);
			}
		}
	}

	public void paint(Graphics g)
	{
		paintContent(g);
		return;
	}

	/**
	 * Draws the whole chart. The bar loop and the threshold line call valueToY, which restores
	 * yMin/yMax, so the percent or rate range is applied again before the axis labels and undone
	 * at the end.
	 */
	public void paintContent(Graphics g)
	{
		Rectangle rect = new Rectangle(0, 0, 0, 0);
		Point p1 = new Point(0, 0);
		Point p2 = new Point(0, 0);
		Point iconPos = new Point(0, 0);
		Point spare = new Point(0, 0);
		Color colors[] = new Color[48];

		int repaint_cells[] = new int[5];

		Color cell_back = Color.gray;
		Color cell_border = Color.darkGray;
		Color white = Color.white;
		Color cell_grid = new Color(0, 128, 0);
		Color red = Color.red;
		Color gray = Color.gray;
		Color blue = Color.blue;
		Color yellow = Color.yellow;
		Color green = Color.green;
		Color magenta = Color.magenta;
		Color cyan = Color.cyan;

		colors[0] = red;
		colors[1] = blue;

		colors[2] = cell_border;
		colors[3] = white;

		colors[4] = green;
		colors[5] = yellow;
		colors[6] = cell_grid;
		colors[7] = magenta;
		colors[8] = cyan;

		// The nine base colours repeat, so series i uses colour i % 9.
		for (int i = 9; i < 48; i++)
			colors[i] = colors[i - 9];

		rect.reshape(0, 0, this.clientWidth, this.clientHeight);
		g.setColor(devwin.background);

		devwin.fillGradient((Graphics2D) g, devwin.background, toScreenX(rect.x), toScreenY(rect.y), rect.width, rect.height,
				true);

		g.setFont(this.font);

		if (this.percentMode != 0)
		{
			this.yMin = 0;
			this.yMax = 100;
		}
		if (this.rateMode != 0)
		{
			this.yMin = this.rateYMin;
			this.yMax = this.rateYMax;
		}

		if (toggleStates[0] != 0)
			drawGrid(g, cell_grid);

		// plot bars
		int bottom_y = (plotBounds.y + plotBounds.height);
		int barLeft = (plotBounds.x + 1);
		int barWidth = plotBounds.width;
		// Bars sit side by side in series order, one per shown series; hidden series leave no gap.
		if (barDivisor != 0)
			barWidth /= barDivisor;
		int barRight = (barLeft + 1 + barWidth);

		for (int i = 0; i < 48; i++)
		{
			if (barState[i] == 0)
				continue;

			// A bar needs at least two stored samples, which rate mode needs for a slope.
			if (sampleCount < 2)
				continue;

			int top = sampleCount - 1;
			int yPrev, yCur;

			if (rateMode == 0)
			{
				yPrev = valueToY(samples[i][top - 1][0]);
				yCur = valueToY(samples[i][top][0]);
			}
			else
			{
				// With only two samples there is one slope, so the previous and current rows are
				// the same.
				if (top > 1)
				{
					yPrev = valueToY(((samples[i][top - 1][0] - samples[i][top - 2][0]) / (samples[i][top - 1][1] - samples[i][top - 2][1])));
					yCur = valueToY(((samples[i][top][0] - samples[i][top - 1][0]) / (samples[i][top][1] - samples[i][top - 1][1])));
				}
				else
				{
					yCur = valueToY(((samples[i][top][0] - samples[i][top - 1][0]) / (samples[i][top][1] - samples[i][top - 1][1])));
					yPrev = yCur;
				}
			}

			p1.x = barLeft;
			p1.y = yPrev;
			p2.x = barRight;
			p2.y = yCur;

			// barState -1 needs barColorIndex[i] to hold a palette index from 0 to 47.
			if (barState[i] == -1)
				g.setColor(colors[barColorIndex[i]]);
			else
				g.setColor(colors[barState[i] - 1]);

			// A value above the plot fills the full height and one below it gives a zero-height
			// bar, so bars never leave the plot.
			if (yCur < plotBounds.y)
				rect.reshape(barLeft, plotBounds.y, barRight - barLeft, plotBounds.height);
			else if (yCur > plotBounds.y + plotBounds.height)
				rect.reshape(barLeft, plotBounds.y, barRight - barLeft, 0);
			else
				rect.reshape(barLeft, yCur, barRight - barLeft, plotBounds.y + plotBounds.height - yCur);

			g.fillRect(rect.x, rect.y, rect.width, rect.height);
			g.setColor(Color.black);
			g.drawRect(rect.x, rect.y, rect.width, rect.height);

			barLeft = barRight;
			barRight = (barLeft + (barDivisor != 0 ? plotBounds.width / barDivisor : plotBounds.width));

			// The label cell sits under the frame, 1.5 × fontSize high, shifted by the left inset.
			rect.reshape(rect.x - insets().left, (plotFrameBounds.y + plotFrameBounds.height), rect.width,
					((int) (this.fontSize * 1.5)));

			String name;
			// Flag 1 = 'l' labels bars with seriesLabels; otherwise with a 1-based series number.
			if (modeFlags.length() >= 2 && modeFlags.charAt(1) == 'l')
			{
				name = seriesLabels[i];
			}
			else
			{
				name = (i + 1) + "";
			}
			g.setColor(Color.black);
			paintAlignedText(g, rect, name, 0);
		}

		// draw reference line
		if (showThreshold != 0)
		{
			g.setColor(white);
			// In percent mode valueToY rescales the threshold too, so the line matches the bars.
			p1.y = (p2.y = valueToY(threshold));
			p1.x = plotBounds.x;
			p2.x = (plotBounds.x + plotBounds.width);
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}

		// draw cell outer
		paintFrame(g, plotFrameBounds);

		// Applied again here because the valueToY calls above restored the real range.
		if (this.percentMode != 0)
		{
			this.yMin = 0;
			this.yMax = 100;
		}
		if (this.rateMode != 0)
		{
			this.yMin = this.rateYMin;
			this.yMax = this.rateYMax;
		}

		for (int i = 0; i <= this.gridSteps; i++)
		{
			p2.x = (plotBounds.x - 1);
			p1.y = (plotBounds.y + plotBounds.height * i / this.gridSteps);
			p2.y = p1.y;

			// Every fifth step gets a longer tick and a value label; other steps get a short tick.
			if (i % 5 == 0)
			{
				p1.x = (int) (plotBounds.x - 1 - this.sizeUnit * 0.2D);
				// Step i = 0 is the top, so the label is yMax; with 50 steps over 0..100, i = 5
				// gives 45 × 100 / 50 = 90.
				double step = (this.gridSteps - i) * (this.yMax - this.yMin) / this.gridSteps;

				titleText = formatValue(this.yMin + step);
				double textWidth = g.getFontMetrics().stringWidth(titleText);
				double textHeight = g.getFontMetrics().getHeight();
				int textX = p1.x - (int) textWidth;

				g.setColor(Color.black);
				g.drawString(titleText, textX, (int) (p1.y - textHeight / 2 + textHeight));

				// Above the top label go the units, with " %" or " /sec" added, and the caption
				// centred over the plot.
				if (i == 0)
				{
					titleText = unitText;
					int textY = p1.y - (int) (textHeight * 1.5D) - 1;

					if (this.percentMode != 0)
						titleText = titleText + " %";

					if (this.rateMode != 0)
						titleText = titleText + " /sec";

					g.drawString(titleText, textX, textY + (int) textHeight);

					titleText = captionText;
					rect.y = textY;
					rect.height = (int) textHeight;
					textWidth = g.getFontMetrics().stringWidth(titleText);
					rect.x = (plotBounds.x + plotBounds.width / 2 - (int) textWidth / 2 - 2);
					rect.width = (int) (textWidth + 4);
					g.drawString(titleText, (int) (plotBounds.x + plotBounds.width / 2 - textWidth / 2), textY
							+ (int) (textHeight));
				}
			}
			else
			{
				p1.x = (int) (plotBounds.x - 1 - this.sizeUnit * 0.1D);
				p2.x = (plotBounds.x - 1);
			}

			g.setColor(cell_grid);
			g.drawLine(p1.x, p1.y, p2.x, p2.y);
		}

		// button cells
		if (modeFlags.length() < 3 || modeFlags.charAt(2) != 'n')
		{
			for (int i = 0; i < 5; i++)
			{
				int cellid;
				if (toggleStates[i] == 1)
					cellid = this.buttonOnIcon[i];
				else
					cellid = this.buttonOffIcon[i];

				iconPos.x = buttonBounds[i].x;
				iconPos.y = buttonBounds[i].y;

				// A handle of -1 means no image is bound in that slot, so the button is not drawn.
				int iconIndex = charData.groupHandles[cellid];

				if (iconIndex != -1)
				{
					g.drawImage(devwin.images[iconIndex], buttonBounds[i].x, buttonBounds[i].y,
							buttonBounds[i].width, buttonBounds[i].height, this.chartComponent);
				}
			}
		}

		// tooltip
		if (mousePoint.x != 0)
		{
			drawTooltip(g);
		}

		// Puts back the real range for code that reads yMin/yMax after painting.
		this.yMin = this.realYMin;
		this.yMax = this.realYMax;

		g.setColor(Color.black);
		rect.reshape(0, 0, clientWidth - 1, clientHeight - 1);
		g.drawRect(toScreenX(rect.x), toScreenY(rect.y), rect.width, rect.height);
	}

	/**
	 * Hides the tooltip on release and brings forward a legend or options window that has flagged
	 * itself.
	 */
	public void onReleaseAt(IntPair dragEnd)
	{
		Point point = new Point(dragEnd.first, dragEnd.second);
		this.mousePoint = new Point(0, 0);

		// The repaint area is the tooltip box grown to cover its outline, which extends 1 pixel
		// left/up and 3 pixels right/down.
		if (plotBounds.inside(point.x, point.y))
		{
			this.chartComponent.repaint(this.tooltipBounds.x - 1, this.tooltipBounds.y - 1,
					this.tooltipBounds.width + 4, this.tooltipBounds.height + 4);
		}

		if (this.legendWindow != null)
			if (this.legendWindow.closed)
			{
				this.legendWindow.closed = false;
				this.legendWindow.toFront();
			}

		if (this.optionsDialog != null)
			if (this.optionsDialog.refreshNeeded)
			{
				this.optionsDialog.refreshNeeded = false;
				this.optionsDialog.toFront();
			}
	}

	/**
	 * A press on a button flips its state and acts on the new state; a press inside the plot shows
	 * a tooltip at once.
	 */
	public void onPressAt(IntPair p)
	{
		Point point = new Point(p.first, p.second);

		if (modeFlags.length() < 3 || modeFlags.charAt(2) != 'n')
		{
			for (int i = 0; i < 5; i++)
			{
				if (this.buttonBounds[i].inside(point.x, point.y))
				{

					if (this.toggleStates[i] == 0)
						this.toggleStates[i] = 1;
					else
						this.toggleStates[i] = 0;

					String url;
					switch (i)
					{
						case 0:
							repaintPlot();
						break;

						case 1:
							if (this.legendSlot == 0)
							{
								if (this.toggleStates[1] == 1)
								{
									this.legendWindow = new GraphFrame("BARS LEGEND", this);
								}
								else
								{
									// Toggle 1 is 0 here only if a legend window was opened
									// earlier; with legendSlot 0 legendWindow is otherwise null.
									this.legendWindow.setVisible(false);
									this.legendWindow.dispose();
									this.legendWindow = null;
								}
							}
						break;

						case 2:
							if (this.toggleStates[2] == 1)
							{
								this.optionsDialog = new GraphSettingsDialog("BARS OPTIONS", this);
							}
							else
							{
								this.optionsDialog.close();
								this.optionsDialog = null;
							}
						break;

						case 3:
							if (this.toggleStates[3] == 1)
							{
								url = "http://" + controller.host;

								// A host containing ':' is wrapped in brackets so it forms a valid
								// address; the page opens only when the button turns on.
								if (controller.host.indexOf(':') != -1)
								{
									url = "http://" + "[" + controller.host + "]";
								}

								url = (url + ":" + controller.applet.webPort + "/@grp/web/grp.htm");

								controller.applet.openHelpWindow(url);
							}
						break;

						case 4:
							// Turning button 4 off redraws the plot that addSample skipped while
							// it was on.
							if (this.toggleStates[4] == 0)
								repaintPlot();
						break;

						default:
						break;
					}

					this.chartComponent.repaint(this.buttonBounds[i].x, this.buttonBounds[i].y,
							this.buttonBounds[i].width, this.buttonBounds[i].height);
				}
			}
		}

		if (plotBounds.inside(point.x, point.y))
		{
			this.mousePoint.x = point.x;
			this.mousePoint.y = point.y;
			// The tooltip is drawn straight onto the component's graphics outside paint, so this
			// context must be disposed here.
			Graphics tip = this.chartComponent.getGraphics();
			drawTooltip(tip);
			tip.dispose();
		}
	}

	/**
	 * Draws horizontal lines at every fifth Y step (11 lines for 50 steps) and vertical lines at
	 * every fifth of 60 columns (13 lines).
	 */
	public void drawGrid(Graphics g, Color color)
	{
		Point from = new Point(0, 0);
		Point to = new Point(0, 0);

		from.x = plotBounds.x;
		to.x = (plotBounds.x + plotBounds.width);

		g.setColor(color);

		for (int i = 0; i <= this.gridSteps; i++)
		{
			if (i % 5 == 0)
			{
				from.y = (plotBounds.y + plotBounds.height * i / this.gridSteps);
				to.y = from.y;
				g.drawLine(from.x, from.y, to.x, to.y);
			}
		}

		from.y = (plotBounds.y + plotBounds.height);
		to.y = plotBounds.y;

		for (int i = 0; i <= 60; i++)
		{
			if (i % 5 == 0)
			{
				from.x = (plotBounds.x + plotBounds.width * i / 60);
				to.x = from.x;
				g.drawLine(from.x, from.y, to.x, to.y);
			}
		}
	}

	/**
	 * Builds X and Y text for the mouse point; the box is as wide as the wider string and has its
	 * bottom-right corner at the cursor, though only the Y text is written into it.
	 */
	public void drawTooltip(Graphics g)
	{
		g.setFont(new Font("Helvetica", Font.BOLD, 11));

		String s;

		if (modeFlags.charAt(0) == 't')
		{
			// The time text joins values[2], values[1] and values[0] from splitTime, in that
			// order, with colons.
			int values[] = charData.splitTime((long) xToValue(mousePoint.x));
			s = "t=" + values[2] + ":" + values[1] + ":" + values[0];
		}
		else
		{
			s = formatValue(xToValue(mousePoint.x));
		}

		String s2 = formatValue(yToValue(mousePoint.y));

		int width1 = g.getFontMetrics().stringWidth(s);
		int height1 = g.getFontMetrics().getHeight();
		int width2 = g.getFontMetrics().stringWidth(s2);

		if (width1 < width2)
			width1 = width2;

		tooltipBounds.reshape(mousePoint.x - width1, mousePoint.y - height1, width1, height1);

		g.setColor(Color.white);
		g.drawRect(tooltipBounds.x - 1, tooltipBounds.y - 1, tooltipBounds.width + 3, tooltipBounds.height + 3);
		// paintFrame gets the box in client coordinates, so the insets are taken back off.
		Rectangle frame = new Rectangle((tooltipBounds.x - insets().left), (tooltipBounds.y - insets().top),
				tooltipBounds.width, tooltipBounds.height);
		g.setColor(devwin.background);
		paintFrame(g, frame);
		g.setColor(Color.black);
		g.drawString(s2, tooltipBounds.x, tooltipBounds.y + height1);

		return;
	}

	/**
	 * Percent values are cut to a whole number; others are scaled to M or K above a million or a
	 * thousand and passed through truncate3. For example 2500 becomes truncate3(2.5) followed by "
	 * K".
	 */
	public String formatValue(double value)
	{
		if (this.percentMode != 0)
			return "" + (int)value;

		double absValue = Math.abs(value);
		String s2;

		if (absValue >= 1000000)
		{
			s2 = "" + truncate3(value / 1000000) + " M";
		}
		else if (absValue >= 1000)
		{
			s2 = "" + truncate3(value / 1000) + " K";
		}
		else
		{
			if (absValue > 10)
				s2 = "" + truncate3(value);
			else
				s2 = "" + truncate3(value);
		}

		return s2;
	}

	/**
	 * Moves p2 along the line from p1 to the region's edge, testing right, left, top, then bottom;
	 * p1 is expected inside the region. For example region x 0..100, p1 (50,50) and p2 (150,70)
	 * give p2 = (100,60). Integer division rounds toward zero.
	 */
	void clipSegment(Rectangle region, Point p1, Point p2)
	{
		if (p2.x > (region.x + region.width))
		{
			p2.y = (p1.y + (p2.y - p1.y) * (region.x + region.width - p1.x) / (p2.x - p1.x));
			p2.x = (region.x + region.width);
		}

		if (p2.x < region.x)
		{
			p2.y = (p1.y + (p2.y - p1.y) * (p1.x - region.x) / (p1.x - p2.x));
			p2.x = region.x;
		}

		if (p2.y < region.y)
		{
			p2.x = (p1.x + (p2.x - p1.x) * (p1.y - region.y) / (p1.y - p2.y));
			p2.y = region.y;
		}

		if (p2.y > (region.y + region.height))
		{
			p2.x = (p1.x + (p2.x - p1.x) * (region.y + region.height - p1.y) / (p2.y - p1.y));
			p2.y = (region.y + region.height);
		}
	}
}
