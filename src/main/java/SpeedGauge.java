import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;

/**
 * Analog dial gauge that shows one reading, or its rate of change per second, with a needle, tick
 * marks, a redline zone and a digital readout. It draws either on its own window or on a component
 * of the command window.
 */
class SpeedGauge extends GraphWindow
{	
	public static final double MAJOR_TICK_LENGTH = 0.1; // As a fraction of radius
	public static final double LABEL_OFFSET_RATIO = 0.2; // Offset of the label box above the hub
	public static final double LABEL_GAP_RATIO = 0.15, // Offset of the readout box below the hub
							MINOR_TICK_RATIO = 0.02,
							SHADOW_OFFSET_RATIO = 0.02,
							UNIT_FONT_RATIO = 0.13, // Font size of the units text
							UNIT_GAP_RATIO = 0.15; // Space between the units text and the chord of the dial
	public static final int MAX_PERCENT = 100; // Number of 'percent' used to mark dial
	// Dial settings:
	// 
	double currentValue = 0, // Latest reading
			currentTime = 0, // Time of the latest reading
			previousValue = 0,
			previousTime = 0; 
							
	double anglePerPercent, // Angle in radians covered by one 'percent' on the dial (total angle covered /100)
			tickAngle, // Spacings between large tick marks
			sweepAngle, // Angle of displayed arc
			startAngle, // Angle at which needle bottoms out on dial
			redlineAngle; // Angle at which redline occurs (where 'caution' red markings on dial begin)
	int radius, // Radius of dial
			centerX, centerY, // Location of dial
			hubRadius, // Needle hub radius
			needleLength, // Length of needle
			shadowOffset; // Offset of shaded area to bottom right
	
	Point arcStartPoint,
				arcEndPoint; // Ends of arc
	Rectangle valueBounds;
	
	int optionsOpen; // Flag indicating status of settings dialog
	Rectangle optionsButtonBounds; // Area bounding the 'settings' button
	
  public SpeedGauge(CommandWindow owner, GroupManager parent, String dialogId, DataRow row)
  {
		super(owner, parent, dialogId);
		modeName = "TSP";
		sampleCount = 0;
		// Initialize data to zero:
		currentValue = 0.;
		currentTime = 0.;
		previousValue = 0.;
		previousTime = 0.;
		// Read the dial range and the redline value:
		// 
		yMax = row.minValue;
		yMin = row.maxValue;
		threshold = row.threshold;
		// Keep the smaller bound in yMin:
		// 
		if (yMin > yMax) 
		{
			double temp = yMin;
			yMin = yMax;
			yMax = temp;
		}
		labelText = row.key;
		captionText = row.label;
		unitText = row.units;
		// Compute display settings:
		// 
		sweepAngle = 3.926990816875; // 5/4 of PI
		// A sweep of 5/4 PI over 100 percent gives PI/80 per percent, so tickAngle covers five
		// percent, PI/16.
		anglePerPercent = sweepAngle / MAX_PERCENT;
		tickAngle = (anglePerPercent * 5.);
		// Later overwritten by onLayoutChanged, which sets startAngle to 0 and recomputes
		// redlineAngle relative to yMin.
		startAngle = sweepAngle * yMin / yMax;
		redlineAngle = sweepAngle * threshold / yMax;
		percentMode = 0;
		rateMode = 0;
		absoluteMode = 0;
		// The row's mode field selects the readout kind. Only 1 makes the gauge show a rate,
		// which needs two readings before it can draw.
		switch (row.mode)
		{
			case 0 : 
				absoluteMode = 1;
				break;
			case 1 : 
				rateMode = 1; // Readout is a rate: change per second
				rateYMin = yMin;
				rateYMax = yMax;
				break;
			case 2 : 
				percentMode = 1;
				break;			
			default :
				absoluteMode = 1;
		}
		if (rateMode != 0)
			unitText = unitText + "/sec";
		autoRangeX = 1;
		// A non-zero autoRangeY lets expandRange widen the dial whenever a reading goes past
		// either end.
		autoRangeY = 1; // Lets the range grow with the readings
			
		drawMode = 0;
		pendingCount = 0;
		realYMin = yMin;
		realYMax = yMax;
		
		optionsDialog = null;
		optionsOpen = 0;
		// itemNumber indexes charData.spdmWindows and offsets the bitmap request ids, so it must be
		// unique per gauge.
		itemNumber = (int) row.id;
		if (row.hostSlot == 0)
		{
			charData.bindGroup("BMP_BTSPDM", 0, itemNumber + 100); // Window icon
			// Slot -1 means the icon bitmap is not available, and the window keeps its default
			// icon.
			int slot = charData.groupHandles[0];
			if (slot != -1)
				setIconImage(devwin.images[slot]);
		}
		// Bitmaps for the options button, closed and open:
		// 
		charData.bindGroup("BMP_OP0", 3, itemNumber + 100);
		charData.bindGroup("BMP_OP1", 4, itemNumber + 100);
		pollInterval = charData.pollInterval;
		hostSlot = row.hostSlot;
		legendSlot = row.legendSlot;
		
		// Host slot 0 is a stand-alone frame. Any other slot attaches the gauge to the command window
		// component in that slot, which then paints through this object.
		if (hostSlot == 0)
		{ // Stand-alone window draws on itself
			chartComponent = this;
			setTitle(captionText);
			showWithMessage(dialogId);
		}
		else
		{ // Embedded: draw on a component of the command window
			customInsets = new Insets(0, 0, 0, 0);
			chartComponent = controller.getContentComponent(controller.indexOfSlot(hostSlot));
			if (chartComponent instanceof InteractiveLabel)
				((InteractiveLabel) chartComponent).overlay = this;
			else if (chartComponent instanceof ActionButton)
				((ActionButton) chartComponent).ownerFrame = this;
			onLayoutChanged();
			chartComponent.repaint();
		}
	}
	public void closeWindow()
	{
		// Frees the slot so that itemNumber can be reused by another gauge.
		charData.spdmWindows[itemNumber] = null;
		if (optionsDialog != null)
			optionsDialog.close();
		hide();
		dispose();
	}
	/**
	 * Fills needle with four corners, hub left, tip left, tip right and hub right, and fills
	 * shadow with the same corners offset down and right. Both arrays must hold at least 4
	 * elements.
	 */
	public void computeNeedle(long reading, Point[] needle, Point[] shadow)
	{
		int serial;
		
		double halfWidth = .015 * radius;
		// Maps the reading onto the sweep. For a range of 0..200, a reading of 100 gives about
		// 1.96 rad. If yMax equals yMin, the divisor is zero and theta is infinite or
		// NaN.
		double theta = (reading - yMin) * sweepAngle / (yMax - yMin); // In radians
		// The hub corners sit PI/8 on either side of the needle angle, so the needle base spans
		// the hub.
		Point arrowCenter = new Point((int) (centerX - needleLength * Math.cos(theta)),
																	(int) (centerY - needleLength * Math.sin(theta))),
					hubLeft = new Point((int) (centerX - hubRadius * Math.cos(theta - EIGHTH_PI)), 
															(int) (centerY - hubRadius * Math.sin(theta - EIGHTH_PI))),
					arrowLeft, arrowRight, // Two corners of the needle tip
					hubRight = new Point((int) (centerX - hubRadius * Math.cos(theta + EIGHTH_PI)),
																(int) (centerY - hubRadius * Math.sin(theta + EIGHTH_PI)));
		// Rotating by PI/2 gives the direction across the needle, and the tip corners lie
		// halfWidth (1.5% of radius) either side of arrowCenter.
		theta = HALF_PI - theta; // Perpendicular to the needle
		arrowLeft = new Point((int) (arrowCenter.x - halfWidth * Math.cos(theta)),
													(int) (arrowCenter.y + halfWidth * Math.sin(theta)));
		arrowRight = new Point((int) (arrowCenter.x + halfWidth * Math.cos(theta)),
													 (int) (arrowCenter.y - halfWidth * Math.sin(theta)));
		needle[0] = hubLeft;
		needle[1] = arrowLeft;
		needle[2] = arrowRight;
		needle[3] = hubRight;
		// Compute the shadowed location of the needle:
		// 
		for (serial = 0; serial < 4; serial++)
			shadow[serial] = new Point(needle[serial].x + shadowOffset,
																 needle[serial].y + shadowOffset);
	}
/**
 * Widens the dial range when a reading falls outside it.
 * @return true if the range was changed
 */
boolean expandRange(double potValue)
{
	// Range growth is off when autoRangeY is 0.
	if (autoRangeY == 0)
		return false;
	boolean recalibrate = false;
	// This check runs before the minimum check, so the span used for the lower margin already
	// includes any upper growth.
	if (potValue > yMax)
	{
		// Adds a 10% margin past the reading. For a range of 0..100 and a reading of 150,
		// yMax becomes 160 and threshold becomes 152.
		yMax = potValue + (yMax - yMin) / 10.;
		threshold = yMax - (yMax - yMin) / 20.; // End of red area 1/20 of the way in
		recalibrate = true;
	}
	if (potValue < yMin)
	{ // Extend accordingly
		yMin = potValue - (yMax - yMin) / 10.;
		recalibrate = true;
	}
	if (recalibrate)
		onLayoutChanged();
	return recalibrate;
}
/**
 * Shifts the current reading and time into previous before storing the new ones, so a rate is
 * always computed from the last two readings, which a rate gauge takes only at different times.
 */
public void setReading(double newData, double newTime)
{ // Called by data handler, save in 'value' fields
	Point[] needle, shadow;
	
	needle = new Point[4];
	shadow = new Point[4];
	// a rate reading at the time of the last one is not a new reading (it would divide by zero)
	if (rateMode != 0 && sampleCount != 0 && newTime == currentTime)
		return;
	// sampleCount is incremented before the test. It is at least 1 after the first call, so for a plain
	// readout the sampleCount == 0 branch only matters if sampleCount has wrapped.
	sampleCount++; // Counts the readings received
	previousValue = currentValue;
	previousTime = currentTime;
	currentValue = newData;
	currentTime = newTime;
	if (sampleCount == 0 && rateMode == 0 || sampleCount < 2 && rateMode != 0)
	{
		chartComponent.repaint(); // Draws waiting.. for needle
		return; // Not enough readings yet
	}
	// compute the new position of the needle, then repaint the window:
	double reading = rateMode != 0 ? (currentValue - previousValue) / (currentTime - previousTime) : currentValue;
	expandRange(reading);				 
	// The cast to long drops the fraction, so the needle moves in whole units.
	computeNeedle((long) reading, needle, shadow);
	chartComponent.repaint();
}
/**
 * Recomputes all geometry from the component size. It must run after a resize or a range change,
 * before the next paint.
 */
public void onLayoutChanged()
{
	Dimension space = chartComponent.size();
	Insets perimeter = insets();
	clientWidth = space.width - perimeter.left - perimeter.right;
	clientHeight = space.height - perimeter.top - perimeter.bottom;
	
	// The radius is 48% of the width, leaving a 2% margin around the dial. The height does not
	// limit it.
	radius = (int) (clientWidth * 0.48);
	sizeUnit = clientWidth / 2 - radius; // Small bit of space everwhere
	centerX = clientWidth / 2;
	centerY = sizeUnit + radius;
	// Start and ends of arcs:
	arcStartPoint = new Point((int) (centerX - radius * Math.cos(QUARTER_PI)), 
														(int) (centerY + radius * Math.sin(QUARTER_PI)));
	arcEndPoint = new Point((int) (centerX + radius * Math.cos(QUARTER_PI)), 
													arcStartPoint.y);
	hubRadius = (int) (0.1 * radius);
	needleLength = (int) (radius * .875);
	shadowOffset = (int) (radius * 0.025);
	int width = clientWidth;
	int height = clientHeight;
	// Options button in the lower right corner:
	optionsButtonBounds = new Rectangle(width - width / 90 - width / 10, 
																			height - width / 90 - width / 15, width / 10, width / 15);
		startAngle = 0.;
		redlineAngle = (threshold - yMin) * sweepAngle / (yMax - yMin);
}
/**
 * Scales by M or K above 1000. Values at or below 1000 are written in full. Both smaller cases
 * give the same output.
 */
public String formatValue(double potValue)
{
	double value;
	String text;
	
	value = Math.abs(potValue);
	if (value >= 1000000)
		text = truncate3(potValue / 1000000) + "M";
	else if (value >= 1000)
		text = truncate3(potValue / 1000) + "K";
	else if (value > 10)
		text = "" + truncate3(potValue);
	else
		text = "" + truncate3(potValue);
	return text;
}
public void paint(Graphics screen)
{
	paintContent(screen);
}
public void paintContent(Graphics screen)
{
	Point arcCenter;
	int nextSeq, textWidth, textHeight
		    	,piece, height, half, wide, adjustPixels;		  
	boolean red;
	double theta;
	
	// Draw a box around the size of the component, draw the needle, draw the two numbers:
	Rectangle bounds = new Rectangle(0, 0,
																	clientWidth, clientHeight);
	// Below 300 pixels wide, only every fifth tick is drawn.
	if (clientWidth < 300)
		nextSeq = 1; // Small dial: only every fifth tick and fewer numbers
	else 
		nextSeq = 0;

  // Display the background
  // 
	screen.setColor(devwin.background);
	// The gradient fills the whole area first. Everything else is painted over it, in order.
	devwin.fillGradient( (Graphics2D) screen, devwin.background, 
																toScreenX(bounds.x), toScreenY(bounds.y), bounds.width, bounds.height, true);
	arcCenter = new Point( (int) (centerX + radius * Math.sin(QUARTER_PI)), (int) (centerY - radius * Math.cos(QUARTER_PI)));
	screen.setColor(Color.darkGray);
	screen.drawArc(toScreenX(sizeUnit), toScreenY(sizeUnit), 2 * radius, 2 * radius,
								0, 180 + 45); // Upper and left part of the rim
	screen.setColor(Color.white);
	screen.drawArc(toScreenX(sizeUnit), toScreenY(sizeUnit), 2 * radius, 2 * radius,
								-45, 90); // Right part of the rim
	// Connecting chord across the bottom of the dial
	screen.drawLine(toScreenX(arcEndPoint.x), toScreenY(arcEndPoint.y), 
									toScreenX(arcStartPoint.x), toScreenY(arcStartPoint.y));
	// Draw the tick marks
	for (piece = 0; piece <= MAX_PERCENT; piece++)
	{
		// Percents 1 to 4 never get minor ticks, leaving the red zero mark alone at the start of
		// the scale.
		if (piece > 0 && piece < 5)
			continue;
		if (piece % 5 == 0 || nextSeq == 0)
		{
			theta = anglePerPercent * piece; // Angle of this tick mark
			// The zero mark is always red, along with every tick past the redline.
			red = piece == 0 || theta >= redlineAngle;
			Point tickOuter = new Point((int) (centerX - radius * 0.95 * Math.cos(theta)),
																(int) (centerY - radius * 0.95 * Math.sin(theta)));
			Color green = new Color(0, 128, 0);
			Point tickInner;
			if (piece % 5 == 0)
			{ // Draw larger tick marks
				tickInner = new Point((int) (centerX - radius * 0.8 * Math.cos(theta)), 
																(int) (centerY - radius * 0.8 * Math.sin(theta)));
				if (red)
					screen.setColor(Color.red);
				else
					screen.setColor(green);
				// Two extra lines on either side of the large tick
				double afterTheta = anglePerPercent * (piece + .1);
				Point arcStart1 = new Point((int) (centerX - radius * 0.95 * Math.cos(afterTheta)),
																 (int) (centerY - radius * 0.95 * Math.sin(afterTheta))),
							arcStart2, arcEnd1, arcEnd2;
				double beforeTheta = anglePerPercent * (piece - .1);
				arcStart2 = new Point((int) (centerX - radius * 0.95 * Math.cos(beforeTheta)),
																 (int) (centerY - radius * 0.95 * Math.sin(beforeTheta)));
				arcEnd1 = new Point((int) (centerX - radius * 0.8 * Math.cos(beforeTheta)), 
																 (int) (centerY - radius * 0.8 * Math.sin(beforeTheta)));
				arcEnd2 = new Point((int) (centerX - radius * 0.8 * Math.cos(afterTheta)), 
																(int) (centerY - radius * 0.8 * Math.sin(afterTheta)));
				screen.drawLine(toScreenX(arcEnd1.x), toScreenY(arcEnd1.y), toScreenX(arcStart2.x), toScreenY(arcStart2.y));
				screen.drawLine(toScreenX(arcEnd2.x), toScreenY(arcEnd2.y), toScreenX(arcStart1.x), toScreenY(arcStart1.y));
			}
			else
			{ // Smaller tick mark
				tickInner = new Point((int) (centerX - radius * 0.82 * Math.cos(theta)),
																(int) (centerY - radius * 0.82 * Math.sin(theta)));
				if (red)
					screen.setColor(Color.red);
				else
					screen.setColor(green);
			}
			screen.drawLine(toScreenX(tickInner.x), toScreenY(tickInner.y), 
											toScreenX(tickOuter.x), toScreenY(tickOuter.y));
		}
	}
	// Draw the numbers onto the dial
	// 
	screen.setFont(new Font("Helvetica", Font.BOLD, (int) (radius * .1 * 0.8)));
	wide = screen.getFontMetrics().charWidth('a');
	textHeight = screen.getFontMetrics().getHeight();
	half = 5 * wide;
	screen.setColor(Color.black);
	adjustPixels = (int) (radius * .02);
	// There are eleven label positions, every 10 percent. Positions 3 and 5 are always skipped,
	// and a small dial also skips 1, 7 and 9.
	for (piece = 0; piece <= MAX_PERCENT / 10; piece++)
	{			
		if (piece == 3 || piece == 5)
			continue;
		if (nextSeq == 1 && (piece == 1 || piece == 7 || piece == 9))
			continue; // Fewer numbers on a small dial
		// Two tickAngles equal 10 percent, so label k sits at k*PI/8.
		theta = 2 * piece * tickAngle;
    arcCenter.x = (int) (centerX - (radius *.8 - adjustPixels) * Math.cos(theta));
    arcCenter.y = (int) (centerY - (radius *.8 - adjustPixels) * Math.sin(theta));
		// Each label shows yMin plus k tenths of the span.
		titleText = formatValue(yMin + 2 * piece * (yMax-yMin) / 20.);
		textWidth = screen.getFontMetrics().stringWidth(titleText);
		// Area for the number, placed according to its side of the dial:
		// 
		switch (piece)
		{
			case 0 : 
				bounds = new Rectangle(arcCenter.x, arcCenter.y - textHeight / 2,
					clientWidth - arcCenter.x, textHeight); 
				break;
			case 1 : 
			case 2 :
			case 3 : 
				bounds = new Rectangle(arcCenter.x, 
																		arcCenter.y, clientWidth - arcCenter.x, textHeight);
				break;
			case 4 : // Centered under the tick mark		
				bounds = new Rectangle(arcCenter.x - textWidth, arcCenter.y, 2 * textWidth, textHeight);
				break;
			case 5 : 
			case 6 : 
			case 7 :
				bounds = new Rectangle(0, arcCenter.y, arcCenter.x, textHeight);
				break;
			case 8 : 
			case 9 : 
			case 10 : 
				bounds = new Rectangle(0, arcCenter.y - textHeight / 2,
																			arcCenter.x, textHeight);			
				break;
			default :
				break;
		}
		// Labels left of vertical align one way, those right of it the other way, and the exact
		// top is centered.
		int middle = theta < HALF_PI ? -1 : (theta == HALF_PI ? 0 : 1);
		paintAlignedText(screen, bounds, titleText, middle);		
	}		
	// Draw the label box and the readout box:
	// 
	int sizeText = (int)(radius * .1 * .8);
	screen.setFont(new Font("Helvetica", Font.BOLD, sizeText));
	textHeight = screen.getFontMetrics().getHeight();
	int padX = (int) (radius * .02);
	adjustPixels = (int) (radius * .02);
	double reading = 0.0;
	for (piece = 0; piece <= 1; piece++)
	{
		String text = piece == 0 ? labelText : captionText;
		if (piece == 1)
			text = "AAAAAAAAAAAA"; // Fixed width for the readout box
		textWidth = screen.getFontMetrics().stringWidth(text);
		if (piece == 0)
		{ // Label box above the hub
			nextSeq = (int) (centerY - radius * LABEL_OFFSET_RATIO);
			height = nextSeq - textHeight - 2 * adjustPixels;
		}
		else
		{ // Readout box below the hub
			height = (int) (centerY + radius * LABEL_GAP_RATIO);
			nextSeq = height + textHeight + 2 * adjustPixels;
		}
		int left = centerX - textWidth / 2 - padX;
		int right = centerX + textWidth / 2 + padX;
		bounds = new Rectangle(left, height, right - left, nextSeq - height);
		paintFrame(screen, bounds);
		if (piece == 1)
		{ // The digital readout
			// The waiting condition must match the one in setReading and drawNeedle, or the text
			// and the needle disagree.
			if (sampleCount == 0 && rateMode == 0 || sampleCount < 2 && rateMode != 0)
				titleText = "Waiting...";
			else
			{
				reading = rateMode != 0 ? (currentValue - previousValue) / (currentTime - previousTime) : currentValue;
				titleText = formatValue(reading);
			}
			valueBounds = new Rectangle(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
			text = titleText;
		}		
		screen.setColor(Color.black);
		paintAlignedText(screen, bounds, text, 0);
	}
	// The needle is drawn after the boxes and before the hub, so the hub covers the needle base.
	drawNeedle(screen, reading);
	// Draw the needle hub last (goes over top of needles):
	screen.setColor(Color.black);
	screen.drawOval(toScreenX(centerX - hubRadius), toScreenY(centerY - hubRadius), 2 * hubRadius, 2 * hubRadius);
	screen.fillOval(toScreenX(centerX - hubRadius), toScreenY(centerY - hubRadius), 2 * hubRadius, 2 * hubRadius);
	// Draw up or down options button
	nextSeq = optionsOpen == 1 ? 4 : 3;
	piece = charData.groupHandles[nextSeq];
	if (piece != -1)
		screen.drawImage(devwin.images[piece], toScreenX(optionsButtonBounds.x), toScreenY(optionsButtonBounds.y), 
			        optionsButtonBounds.width, optionsButtonBounds.height, chartComponent);
	screen.setColor(Color.black);
	bounds.reshape(0, 0, clientWidth - 1, clientHeight - 1);
	screen.drawRect(toScreenX(bounds.x), toScreenY(bounds.y), bounds.width, bounds.height); // Paint a black border
}
public void drawNeedle(Graphics screen, double reading)
{
	Point[] needle, shadow;
	int[] dialX, dialY;
	
	needle = new Point[4];
	shadow = new Point[4];
	dialX = new int[4];
	dialY = new int[4];
	// Units text above the left end of the chord:
	// 
	int fontSize = (int)(radius * UNIT_FONT_RATIO * .8);
	screen.setFont(new Font("Helvetica", Font.BOLD, fontSize));
	int textHeight = screen.getFontMetrics().getHeight();
	int height = (int) (arcStartPoint.y - textHeight - (radius * UNIT_GAP_RATIO));
	int left = arcStartPoint.x;
	screen.drawString(unitText, toScreenX(left), toScreenY(height + textHeight));
	// Draw shadow:
	if (sampleCount != 0 && rateMode == 0 || sampleCount >= 2 && rateMode != 0)
	{
		computeNeedle( (long) reading, needle, shadow);
		for (int serial = 0; serial < 4; serial++)
		{
			dialX[serial] = toScreenX(shadow[serial].x);
			dialY[serial] = toScreenY(shadow[serial].y);
		}
		Polygon arrow = new Polygon(dialX, dialY, 4);
		screen.setColor(Color.darkGray);
		screen.drawPolygon(arrow);
		screen.fillPolygon(arrow);
	}
	screen.setColor(Color.gray);
	screen.drawOval(toScreenX(centerX - hubRadius + shadowOffset), toScreenY(centerY - hubRadius + shadowOffset), 2 * hubRadius, 2 * hubRadius);
	screen.fillOval(toScreenX(centerX - hubRadius + shadowOffset), toScreenY(centerY - hubRadius + shadowOffset), 2 * hubRadius, 2 * hubRadius);
	// Draw the needle over its shadow:
	// 
	if (sampleCount != 0 && rateMode == 0 || sampleCount >= 2 && rateMode != 0)
	{
		for (int serial = 0; serial < 4; serial++)
		{
			dialX[serial] = toScreenX(needle[serial].x);
			dialY[serial] = toScreenY(needle[serial].y);
		}
		Polygon arrow = new Polygon(dialX, dialY, 4);
		screen.setColor(new Color(255, 128, 0));
		screen.drawPolygon(arrow);
		screen.fillPolygon(arrow);
	}
}
public void onReleaseAt(IntPair crt)
{		
		if (legendWindow != null && legendWindow.closed)
		{
			legendWindow.closed = false;
			legendWindow.toFront();
		}
		if (optionsDialog != null  && optionsDialog.refreshNeeded)
		{
			optionsDialog.refreshNeeded = false;
			optionsDialog.toFront();
		}
}
/**
 * Each hit on the button toggles the settings dialog. It is created when opening and closed and
 * dropped when closing.
 */
public void onPressAt(IntPair crt)
{
	Point mouseAt = new Point(crt.first, crt.second);
	// If an options button was hit, open or close the settings area:
	if (new Rectangle(toScreenX(optionsButtonBounds.x), toScreenY(optionsButtonBounds.y),
		          optionsButtonBounds.width, optionsButtonBounds.height).inside(mouseAt.x, mouseAt.y))
	{
		if (optionsOpen == 0)
			optionsOpen = 1;
		else
			optionsOpen = 0;
		if (optionsOpen == 1)
		{
			optionsDialog = new SettingsDialog("SPDM Options", this);
			// Just draw the button hit:
			chartComponent.repaint(toScreenX(optionsButtonBounds.x), toScreenY(optionsButtonBounds.y),
				          optionsButtonBounds.width, optionsButtonBounds.height);
		}
		else
		{
			optionsDialog.close();
			optionsDialog = null;
		}
	}
}
}
