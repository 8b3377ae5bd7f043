import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Vector;

// Frame that plots up to 48 sampled lines with axis labels, an optional
// grid, a legend, an options dialog and a small button bar.
class LineChartFrame extends GraphWindow
{
  public int[] toggles = new int[5];
  public Rectangle[] buttonBounds = new Rectangle[5];// bounds for different buttons
  public Rectangle plotArea;        // area of graph less axis labels, etc
  public Rectangle plotFrameArea;   // plot area in window coordinates
  public Rectangle tipBounds;       // area for current tooltip display
  public int labelOffset;
  public int fontHeight;

  public double[][][] samples = new double[49][62][2];
    // first index is the line, second the data point, third the
    // value [0] and its x axis position [1].
  public int wrapped;               // 1 once the sample buffer has been shifted
  public String[] labels = new String[48]; // labels for each line
  public int seriesCount;
  public int[] seriesColor = new int[48];
  public int[] seriesColorIndex = new int[48];
  public int nextColorIndex;
  public int gridRows;
  public int tickSpacing;
  public int fontSize;
  public long timeOffset;
  public String format;
    // chart options, one character each:
    //   0: t=time, d=date, else numeric x axis
    //   2: n=no button bar
    //   3: 0=fixed y axis range
    //   4: 0=fixed x axis range
    //   5: 1=show threshold line
    //   6: 1=clear stored samples on start
  public double xMax;              // upper bound of the x axis
  public double xMin;              // lower bound of the x axis
  Point selectedPoint;
  public int pendingRescale;
  
  public int[] iconIndexOn;
  public int[] iconIndexOff;

  public Font labelFont = null;

  // load the chart settings and the stored samples
  public void applySettings(GroupManager _dev,DataRow _chart_item)
  {
    int i;
    int j;

    wrapped = 0;
    pendingRescale = 0;
    dataRangeSet = false;
    // Options character 6 set to '1' discards the stored history before it is copied.
    if ((_chart_item.options.length() >= 7) && (_chart_item.options.charAt(6) == '1'))
    {
      charData.updateCount = 0;
    }
    // sampleCount counts the valid slots in samples. It is never more than 61, so the 62-slot history
    // fits.
    sampleCount = charData.updateCount;
    for (i=0;i < sampleCount;i++)
    {
      for (j=0;j < 48;j++)
      {
        samples[j][i][0] = charData.history[j][i][0];
        samples[j][i][1] = charData.history[j][i][1];
        // Seed the y extremes from the stored history so auto-scaling continues from earlier data;
        // in rate mode the slope needs a previous point, so slot 0 is skipped.
        if (_chart_item.mode == 1)
        {
          // rate of change mode:
          if (i > 0)
          {
            double change;

            // Slope between this point and the previous one, in value per x unit. Two samples with
            // the same x position divide by zero here and give an infinite or NaN slope.
            change = (samples[j][i][0]-samples[j][i-1][0])/(samples[j][i][1]-samples[j][i-1][1]);
            if (dataRangeSet == false)
            {
              // dataMin and dataMax hold the running minimum and maximum of what is plotted; the
              // dataRangeSet flag marks that they have been seeded by the first value.
              dataMin = change;
              dataMax = change;
              dataRangeSet = true;
            }
            else
            {
              if (change > dataMax)
              {
                dataMax = change;
              }
              if (change < dataMin)
              {
                dataMin = change;
              }
            }
          }
        }
        else
        {
          double value;

          value = samples[j][i][0];
          if (dataRangeSet == false)
          {
            dataMin = value;
            dataMax = value;
            dataRangeSet = true;
          }
          else
          {
            if (value > dataMax)
            {
              dataMax = value;
            }
            if (value < dataMin)
            {
              dataMin = value;
            }
          }
        }
      }
    }

    itemNumber = (int)_chart_item.id;
    yMax = _chart_item.minValue;
    yMin = _chart_item.maxValue;
    threshold = _chart_item.threshold;
    // Swap so the lower bound is always the smaller one; the scaling code divides by the bound
    // difference and assumes it is positive.
    if (yMin > yMax)
    {
      double swap = yMin;
      yMin = yMax;
      yMax = swap;
    }
    xMax = _chart_item.offset;
    xMin = _chart_item.limit;
    if (xMin > xMax)
    {
      double swap = xMin;
      xMin = xMax;
      xMax = swap;
    }
    format = _chart_item.options;
    // Time axis: keep the configured span but start it at the page's oldest sample time. Only the width of
    // xMin..xMax is used.
    if (format.charAt(0) == 't')
    {
      // keep the range, start at the current time
      double range = xMax-xMin;
      xMin = charData.oldestTime;
      timeOffset = charData.elapsed;
      xMax = xMin+range;
      pollInterval = charData.pollInterval;
    }

    percentMode = 0;
    rateMode = 0;
    absoluteMode = 0;
    // Mode 0 and unknown modes are absolute, 1 is rate of change with its own pan range, and 2 is
    // percentage.
    switch (_chart_item.mode)
    {
    case 0:
      absoluteMode = 1;
      break;
    case 1:
      rateMode = 1;
      rateYMin = yMin;
      rateYMax = yMax;
      break;
    case 2:
      percentMode = 1;
      break;
    default:
      absoluteMode = 1;
      break;
    }

    autoRangeX = 1;
    autoRangeY = 1;
    showThreshold = 0;
    if ((format.length() >= 4) && (format.charAt(3) == '0'))
    {
      autoRangeY = 0;
    }
    if ((format.length() >= 5) && (format.charAt(4) == '0'))
    {
      autoRangeX = 0;
    }
    if ((format.length() >= 6) && (format.charAt(5) == '1'))
    {
      showThreshold = 1;
    }
    pendingCount = 0;
    drawMode = 0;
    realYMin = yMin;
    realYMax = yMax;
    nextColorIndex = 0;
    // seriesColor 0 hides a line; nothing is plotted until a color or -1 (default) is set for it.
    for (i=0;i < 48;i++)
    {
      seriesColor[i] = 0;
      seriesColorIndex[i] = -1;
    }
    labelText = _chart_item.key;
    captionText = _chart_item.label;
    unitText = _chart_item.units;
    hostSlot = _chart_item.hostSlot;
    legendSlot = _chart_item.legendSlot;
  }

  // Constructor.  Loads the icons and settings and lays out the window.
  public LineChartFrame(CommandWindow _parent,GroupManager _dev,String _dialog_id, DataRow _chart_item)
  {
    super(_parent,_dev,_dialog_id);

    int i;
  
    modeName = "TLN";
    selectedPoint = new Point(0,0);
    plotArea = new Rectangle(0,0,0,0);
    plotFrameArea = new Rectangle(0,0,0,0);
    tipBounds = new Rectangle(0,0,0,0);
    for (i=0;i < 5;i++)
    {
      buttonBounds[i] = new Rectangle(0,0,0,0);
    }


    legendWindow=null;
    optionsDialog=null;
    itemNumber = (int)_chart_item.id; // the bitmap requests below carry the window id

    // load this window icon
    if (_chart_item.hostSlot == 0)
    {
  	  charData.bindGroup("BMP_BTLINE",1,itemNumber+200);
  	  i=charData.groupHandles[1];
  	  if (i != -1)
  	  {
  	    setIconImage(devwin.images[i]);
  	  }
    }

    // load buttons
    charData.bindGroup("BMP_OP0",3,itemNumber+200);
    charData.bindGroup("BMP_OP1",4,itemNumber+200);
    charData.bindGroup("BMP_SS0",5,itemNumber+200);
    charData.bindGroup("BMP_SS1",6,itemNumber+200);
    charData.bindGroup("BMP_LG0",7,itemNumber+200);
    charData.bindGroup("BMP_LG1",8,itemNumber+200);
    charData.bindGroup("BMP_HL0",9,itemNumber+200);
    charData.bindGroup("BMP_HL1",10,itemNumber+200);
    charData.bindGroup("BMP_QT0",11,itemNumber+200);
    charData.bindGroup("BMP_QT1",12,itemNumber+200);

    iconIndexOff = new int[5];
    iconIndexOn = new int[5];
    iconIndexOff[0] = 5;
    iconIndexOn[0] = 6;
    iconIndexOff[1] = 7;
    iconIndexOn[1] = 8;
    iconIndexOff[2] = 3;
    iconIndexOn[2] = 4;
    iconIndexOff[3] = 9;
    iconIndexOn[3] = 10;
    iconIndexOff[4] = 11;
    iconIndexOn[4] = 12;

    // initialize display toggle mode: all buttons off
    toggles[0] = 0;
    toggles[1] = 0;
    toggles[2] = 0;
    toggles[3] = 0;
    toggles[4] = 0;

    applySettings(_dev,_chart_item);

    if (hostSlot == 0)
    {
      // own window
      chartComponent = this;
      
      setTitle(captionText);
      
      showWithMessage(_dialog_id);
    }
    else
    {
      customInsets = new Insets(0,0,0,0);

      // draw inside a page of the parent window
      chartComponent = controller.getContentComponent(controller.indexOfSlot(hostSlot));
      if (chartComponent instanceof InteractiveLabel)
      {
        ((InteractiveLabel)chartComponent).overlay = this;
      }
      else if (chartComponent instanceof ActionButton)
      {
        ((ActionButton)chartComponent).ownerFrame = this;
      }
      onLayoutChanged();
      chartComponent.repaint();
    }

    if (legendSlot != 0)
    {
      // show legend
      legendWindow = new ChartWindow("LINES LEGEND",this);
    }
  }

  // transform x to chart value
  public double pixelToValue(int pixel)
  {
    double expected;

    expected = pixel-plotArea.x;
    expected *= (xMax-xMin);
    expected /= plotArea.width;

    expected += xMin;

    return(expected);
  }
  
  // transform y to chart value
  public double pixelToY(int pixel)
  {
    // Picks the same y range that valueToY uses, then restores it from realYMin and realYMax before
    // returning. It must not be called where the caller relies on the temporary percentage or rate
    // range staying in place.
    double expected;
    
    if (percentMode != 0)
    {
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0)
    {
      yMin = rateYMin;
      yMax = rateYMax;
    }

    expected = pixel-plotArea.y;
    expected *= (yMax-yMin);
    expected /= plotArea.height;

    expected = yMax-expected;

    yMin = realYMin;
    yMax = realYMax;

    return(expected);
  }
  
  // transform chart value to x
  public int valueToX(double value)
  {
    value -= xMin;
    value *= plotArea.width;
    // Equal xMin and xMax divide by zero, which gives an infinite or NaN x that the int cast then
    // clamps.
    value /= (xMax-xMin);

    value += plotArea.x;

    return((int)value);
  }

  // transform chart value to y
  public int valueToY(double value)
  {
    int result;    
  
    if (percentMode != 0)
    {
      // Percentage mode: rescale the value into 0..100 of the real range first, then map it on a
      // fixed 0..100 axis. Example: range 20..70 with value 45 gives 50%.
      value= (value-realYMin) * 100/(realYMax-realYMin);
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0)
    {
      yMin = rateYMin;
      yMax = rateYMax;
    }

    // Screen y grows downwards, so the value is measured up from the bottom edge of the plot. An
    // equal min and max divides by zero.
    value -= yMin;
    value *= plotArea.height;
    value /= (yMax-yMin);

    value = (plotArea.y+plotArea.height)-value;

    result = (int)value;

    yMin = realYMin;
    yMax = realYMax;

    return(result);
  }

  // repaint the plot area only
  public void repaintPlot()
  {
    chartComponent.repaint(plotArea.x,plotArea.y,plotArea.width+1,plotArea.height+1);
  }

  // called to add a new sample to each line and update the chart
  public void addSample(double[] samples_y,double[] samples_x)
  {
    int i;
    int j;
    Point[] fill_points;
    int[] dirty;
      // [0] = repaint the region of the new line segment
      // [1] = repaint the plot area
      // [2] = full repaint
      // [3] = repaint the plot area and the x axis
      // [4] = repaint the plot area and the y axis
    
    fill_points = new Point[4];
    for (i=0;i < 4;i++)
    {
      fill_points[i] = new Point(0,0);
    }
    dirty = new int[5];
    dirty[0] = dirty[1] = dirty[2] = dirty[3] = dirty[4] = 0;

    if (format.charAt(0) == 't')
    {
      timeOffset = charData.elapsed;
    }

    // update datapoint counter, and make room for this if needed
    sampleCount++;
    if (sampleCount == 62)
    {
      // buffer is full: shift all of the existing data points one
      // slot to the left so that the new one goes in the last slot.
      
      wrapped = 1;

      for (j=0;j < 48;j++)
      {
        for (i=0;i <= 59;i++)
        {
          // Shift slots 1..60 into 0..59 for every line, so slot 60 is free and the newest sample
          // lands there once sampleCount is set back to 61.
          samples[j][i][0] = samples[j][i+1][0];
          samples[j][i][1] = samples[j][i+1][1];
        }
      }
      
      // Keeps sampleCount at 61 for good once the buffer has filled: each later call shifts again and
      // rewrites slot 60, so the buffer holds at most 61 live points out of the 62 allocated.
      sampleCount = 61;
    }

    if (pendingRescale == 1)
    {
      // pending rescale of axis
      pendingRescale = 0;
      dirty[2] = 1;
    }
    
    // for each line:
    for (j=0;j < 48;j++)
    {

      // track time
      if (format.charAt(0) == 't')
      {
        samples_x[j] = timeOffset;
      }

      // update last sample in data set
      samples[j][sampleCount-1][0] = samples_y[j];
      samples[j][sampleCount-1][1] = samples_x[j];

      // scale axis:
      if (seriesColor[j] != 0)
      {
        if (rateMode != 0)
        {
          // rate of change mode:
          if (sampleCount >= 2)
          {
            double change;

            change =
            (samples_y[j]-samples[j][sampleCount-2][0])/
            (samples_x[j]-samples[j][sampleCount-2][1]);
            
            if (dataRangeSet == false)
            {
              dataRangeSet = true;
              dataMax = dataMin = change;
            }
            else
            {
              if (change > dataMax)
              {
                dataMax = change;
              }
              if (change < dataMin)
              {
                dataMin = change;

              }
            }

            if (autoRangeY != 0)
            {
              // maintain upper bound of Y axis
              if (dataMax > rateYMax)
              {
                // Grow the rate axis past the new maximum by a tenth of the current span, so a
                // steady rise does not force a full repaint on every sample. Example: pan 0..10
                // with a new slope of 12 gives an upper bound of 1 + 12 = 13.
                rateYMax = (rateYMax-rateYMin)/10.0 + dataMax;
                dirty[2] = 1;
              }

              // maintain lower bound of Y axis
              if (dataMin < rateYMin)
              {
                rateYMin = dataMin-(rateYMax-rateYMin)/10.0;
                dirty[2] = 1;
              }

              // When the largest slope sits within 1% of the span above the lower bound, shrink
              // the span to a tenth of itself so flat data does not hug the bottom edge.
              if ((dataMax > rateYMin) && (dataMax-rateYMin < (rateYMax-rateYMin)/100.0))
              {
                rateYMax = (rateYMax-rateYMin)/10.0 + rateYMin;
                dirty[2] = 1;
              }
            }
          }
        }
        else
        {
          // incremental mode:
          if (dataRangeSet == false)
          {
            dataRangeSet = true;
            dataMax = dataMin = samples_y[j];
          }
          else
          {
            if (samples_y[j] > dataMax)
            {
              dataMax = samples_y[j];
            }
            if (samples_y[j] < dataMin)
            {
              dataMin = samples_y[j];
            }
          }

          if (autoRangeY != 0)
          {
            // maintain upper bound of Y axis
            if (dataMax > yMax)
            {
              // realYMin and realYMax keep the real y range. yMin and yMax are overwritten
              // while painting and converting, then restored from them, so both must be updated
              // together here.
              realYMax = yMax = dataMax + (yMax-yMin)/10.0;
              dirty[4] = 1;
            }
            if (dataMin < yMin)
            {
              realYMin = yMin = dataMin - (yMax-yMin)/10.0;
              dirty[4] = 1;
            }
            // Example: y range 0..1000 with a maximum of 5 is within 1% of the span, so the top
            // becomes 0 + 100.
            if ((dataMax > yMin) && (dataMax-yMin < (yMax-yMin)/100.0))
            {
              // prevent zoom to zero-height axis
              realYMax = yMax = yMin + (yMax-yMin)/10.0;
              dirty[4] = 1;
            }
          }
        }
        // update our X axis range based on this new sample.  This
        // causes the graph scroll horizontally as new time samples are added.
        if ((samples_x[j] > xMax) || (samples_x[j] < xMin))
        {
          if (autoRangeX != 0)
          {
            if (format.charAt(0) == 't')
            {
              // keep the range, scroll to the newest time
              double range = xMax-xMin;
              xMax = samples_x[j];
              xMin = xMax - range;
            }
            else if (format.charAt(0) == 'd')
            {
              if (samples_x[j] > xMax)
              {
                xMax = samples_x[j];
              }
              if (samples_x[j] < xMin)
              {
                xMin = samples_x[j];
              }
            }
            else
            {
              // widen the range around the new value
              double range = (xMax-xMin);
              double expanded = range;
                            
              // Each out-of-range value widens the numeric x span by one more tenth than the last.
              // Example: with span 10, the first widening adds 0 (pendingCount 0), the second adds
              // 1, the third adds 2, and each one is centred on the new value.
              expanded += pendingCount*range/(double)10;
              pendingCount++;                    

              xMin = samples_x[j]-expanded/2;
              xMax = xMin + expanded;
            }

            dirty[3] = 1;
          }
        }

        // draw newest line on myself
        if (sampleCount > 1)
        {
          // draw new line segment on myself:
          int last_x;  // latest point on this line
          int previous_x;  // previous point on this line
          
          // Dirty region covers the x span between the last two points over the full plot height,
          // plus one pixel on each side for the line width.
          last_x = valueToX(samples[j][sampleCount-1][1]);
          previous_x = valueToX(samples[j][sampleCount-2][1]);
          if (last_x > previous_x)
          {
            fill_points[0].x = previous_x - 1;
            fill_points[0].y = plotArea.y;
            fill_points[1].x = last_x + 1;
            fill_points[1].y = plotArea.y;
            fill_points[2].x = last_x + 1;
            fill_points[2].y = plotArea.y + plotArea.height + 1;
            fill_points[3].x = previous_x - 1;
            fill_points[3].y = plotArea.y + plotArea.height + 1;
          }
          else
          {
            fill_points[0].x = last_x - 1;
            fill_points[0].y = plotArea.y;
            fill_points[1].x = previous_x + 1;
            fill_points[1].y = plotArea.y;
            fill_points[2].x = previous_x + 1;
            fill_points[2].y = plotArea.y + plotArea.height + 1;
            fill_points[3].x = last_x - 1;
            fill_points[3].y = plotArea.y + plotArea.height + 1;
          }
          
          // rect region only
          dirty[0] = 1;
        }
      }
    }
    
    // don't update during pause
    if (toggles[4] == 1)
    {
      return;
    }

    // partial or full repaint?
    if (dirty[2] != 0)
    {
      chartComponent.repaint();
    }
    else if (dirty[1] != 0)
    {
      chartComponent.repaint(plotArea.x,plotArea.y,plotArea.width,plotArea.height);
    }  
    else if (dirty[3] != 0)
    {
      int x;
      int y;

      // update X axis and region:
      chartComponent.repaint(plotArea.x-1,plotArea.y,plotArea.width+2,plotArea.height+1);
      // Region under and left of the plot that holds the x axis labels and ticks; sizeUnit*0.2
      // is the major tick length.
      x = (int)(plotArea.x-1-sizeUnit*0.2-labelOffset);
      y = (int)(plotArea.y+plotArea.height+1+sizeUnit*0.2);
      chartComponent.repaint(x,y,
       (int)(plotArea.x+plotArea.width+0.5*sizeUnit-x),
       (int)(plotArea.y+plotArea.height+1+sizeUnit*0.2+fontHeight-y));
    }
    else if (dirty[4] != 0)
    {
      // std graph plus y axis
      chartComponent.repaint(plotArea.x,plotArea.y,plotArea.width+1,plotArea.height+1);
      chartComponent.repaint(0,0,(int)(plotArea.x-1-sizeUnit*0.2),clientHeight);
    }
    else
    {
      // just line region:
      chartComponent.repaint(fill_points[0].x,fill_points[0].y,fill_points[2].x-fill_points[0].x,fill_points[2].y-fill_points[0].y);
    }
    
    // update legend
    if (legendWindow != null)
    {
      // The legend shows the values at the newest slot, sampleCount-1.
      legendWindow.showSample(sampleCount-1);
    }
  }

  public void onLayoutChanged()
  {
    Dimension dim;
    Insets insets;
    double max_value;
    String test_label;
    int width;
    int height;
    int i;
    int x;
    int y;
    int w;
    int h;

    dim = chartComponent.size();

    insets = insets();
    clientWidth = dim.width-insets.left-insets.right;
    clientHeight = dim.height-insets.top-insets.bottom;
    // Base unit for ticks, margins and buttons: 12.1% of the client height.
    sizeUnit = (int)((double)clientHeight*.121);
    max_value = Math.abs(yMax) > Math.abs(yMin) ? Math.abs(yMax) : Math.abs(yMin);
    if (clientHeight > minHeight*1.2)
    {
      gridRows = 50;
      if (clientHeight > minHeight*2)
      {
        tickSpacing = 6;
        fontSize = 11;
      }
      else
      {
        tickSpacing = 4;
        fontSize = 9;
      }
    }
    else
    {
      gridRows = 25;
      tickSpacing = 4;
      fontSize = 8;
    }

    // Sample string sets the width of the y label margin; percentage labels are shorter.
    if (percentMode != 0)
      test_label="AAAAXXX";// percentage scaling checking           
    else
      test_label="-AAA.AAA MXX";// value scaling checking           

    labelFont = new Font("Helvetica",Font.BOLD,fontSize+1);

    width = chartComponent.getFontMetrics(labelFont).stringWidth(test_label);
    height = chartComponent.getFontMetrics(labelFont).getHeight();

    labelOffset = (int)(width-1-sizeUnit*0.2);
    fontHeight = height;
    
    // size plot area to fit labels plus grid
    if ((format.length() >= 3) && (format.charAt(2) == 'n'))
    {
      plotFrameArea.reshape(width,(int)(0.5*sizeUnit),
       (int)(clientWidth-(0.5*sizeUnit)-width),
       (int)(clientHeight-(1.4*sizeUnit)));
      plotArea.reshape(toScreenX(width),
       toScreenY((int)(0.5*sizeUnit)),
       (int)(clientWidth-(0.5*sizeUnit)-width),
       (int)(clientHeight-(1.4*sizeUnit)));
    }
    else
    {
      plotFrameArea.reshape(width,(int)(0.5*sizeUnit),
       (int)(clientWidth-(0.5*sizeUnit)-width),
       (int)(clientHeight-2*sizeUnit-0.5*sizeUnit));
      plotArea.reshape(toScreenX(width),toScreenY((int)(0.5*sizeUnit)),
       (int)(clientWidth-(0.5*sizeUnit)-width),
       (int)(clientHeight-2*sizeUnit-0.5*sizeUnit));
      for (i=0;i < 5;i++)
      {
        // buttons right to left below the plot area
        x = (int)(plotArea.x+plotArea.width-(double)i*(sizeUnit*1.5)-sizeUnit);
        w = sizeUnit;
        // The +h/3 +h/3 -2h/3 terms cancel out, so the button top sits midway between the plot
        // bottom and the window bottom.
        y = plotArea.y+plotArea.height+((clientHeight+insets.top-(plotArea.y+plotArea.height))/2)+(sizeUnit/3)+(sizeUnit/3)-(2*sizeUnit/3);
        h = 2*sizeUnit/3;
        buttonBounds[i].reshape(x,y,w,h);
      }
    }
  }

  public void paint(Graphics g)
  {
    paintContent(g);
  }
  
  // update appearance on-screen to indicate latest data
  public void paintContent(Graphics g)
  {
    Rectangle _rect;
    Point point1 = new Point(0,0);
    Point point2 = new Point(0,0);
    Point fill_point1 = new Point(0,0);
    Point icon_point = new Point(0,0);
    Color[] color_values;
    int[] fill_values;
    int i;
    int j;
    int k;
    int m;
    int n;
    double range;
    int[] parsed_time;
    String[] time_text;
    String[] date_text;
    double width;
    double height;
    int line_draws;
    Vector line_list;
    Color grid_color;
    Color grid_color_mono;
    Color background_color_mono;
    Color text_color_mono;
    Color darkGreen;
    Color red;
    Color blue;
    Color yellow;
    Color green;
    Color magenta;
    Color cyan;

    color_values = new Color[48];
    fill_values = new int[5];
    line_list = new Vector(62,48);
    grid_color_mono = Color.gray;
    text_color_mono = Color.darkGray;
    background_color_mono = Color.white;
    darkGreen = new Color(0,128,0);
    red = Color.red;
    grid_color = Color.gray;
    blue = Color.blue;
    yellow = Color.yellow;
    green = Color.green;
    magenta = Color.magenta;
    cyan = Color.cyan;
    color_values[0] = red;
    color_values[1] = blue;
    color_values[2] = text_color_mono;
    color_values[3] = background_color_mono;
    color_values[4] = green;
    color_values[5] = yellow;
    color_values[6] = darkGreen;
    color_values[7] = magenta;
    color_values[8] = cyan;
    // Colors repeat with period 9, so line i defaults to color i mod 9.
    for (i=9;i < 48;i++)
    {
      color_values[i] = color_values[i-9];
    }

    _rect = new Rectangle(0,0);

    // whole window
    _rect.reshape(0,0,clientWidth,clientHeight);
    
    //
    // paint our background:
    //
    g.setColor(devwin.background);
    devwin.fillGradient((Graphics2D)g,devwin.background,toScreenX(_rect.x),toScreenY(_rect.y),_rect.width,_rect.height,true);

    // use the label font
    g.setFont(labelFont);

    // force Y axis to show 0..100% in percentage mode
    if (percentMode != 0)
    {
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0)
    {
      yMin = rateYMin;
      yMax = rateYMax;
    }
    
    //
    //  paint interior grid behind data points
    //
    if (toggles[0] != 0)
    {
      // grid lines
      drawGrid(g,darkGreen);
    }
    
    //
    //  paint horizontal threshold line
    //
    if (showThreshold != 0)
    {
      g.setColor(background_color_mono);
      
      point1.y = point2.y = valueToY(threshold);
      point1.x = plotArea.x;
      point2.x = plotArea.x+plotArea.width;
      g.drawLine(point1.x,point1.y,point2.x,point2.y);
    }

    //
    //  paint lines
    //
    width = 0;
    height = 0;
    for (j = 0;j < 48;j++)
    {
      if (seriesColor[j] != 0)
      {
        // paint one line
        for (k=1;k < sampleCount;k++)
        {
          int sample_x1,sample_x2;
          int sample_y1,sample_y2;

          // convert sample to onscreen coordinate
          sample_x1 = valueToX(samples[j][k-1][1]);
          sample_x2 = valueToX(samples[j][k][1]);
          if (rateMode == 0)
          {
            sample_y1 = valueToY(samples[j][k-1][0]);
            sample_y2 = valueToY(samples[j][k][0]);
          }
          else
          {
            // rate of change mode:
            if (k > 1)
            {
              sample_y1 = valueToY((samples[j][k-1][0]-samples[j][k-2][0])/(samples[j][k-1][1]-samples[j][k-2][1]));
              sample_y2 = valueToY((samples[j][k][0]-samples[j][k-1][0])/(samples[j][k][1]-samples[j][k-1][1]));
            }
            else
            {
              sample_y1 = sample_y2 = valueToY((samples[j][k][0]-samples[j][k-1][0])/(samples[j][k][1]-samples[j][k-1][1]));
            }
          }
          // point2 is the older end and point1 the newer; clipLine moves only its second argument.
          point2.x = sample_x1;
          point2.y = sample_y1;
          point1.x = sample_x2;
          point1.y = sample_y2;
                     
          // if point is in visible area:
          if (((point1.x > plotArea.x)
           && (point1.x < plotArea.x+plotArea.width)
           && (point1.y <= plotArea.y+plotArea.height)
           && (point1.y >= plotArea.y))
           || ((point2.x > plotArea.x)
           && (point2.x < plotArea.x+plotArea.width)
           && (point2.y <= plotArea.y+plotArea.height)
           && (point2.y >= plotArea.y)))
          {
            // line is at least partially visible, so clip the end
            // points that lie outside
            if (!plotArea.inside(point1.x,point1.y))
            {
              clipLine(plotArea,point2,point1);
            }
            if (!plotArea.inside(point2.x,point2.y))
            {
              clipLine(plotArea,point1,point2);
            }
            if (seriesColor[j] == -1)
            {
              // default color
              g.setColor(color_values[seriesColorIndex[j]]);
            }
            else
            {
              // chosen color
              g.setColor(color_values[seriesColor[j]-1]);
            }

            // move a segment already drawn at the same place up by one
            // pixel, at most twice
            line_draws = 0;
            // line_list stores each drawn segment as left/top/width/height = x1/y1/x2/y2, to
            // detect coincident segments from different lines.
            for (i = 0;i < line_list.size();i++)
            {
              if ((((IntRect)line_list.elementAt(i)).left == point2.x)
               && (((IntRect)line_list.elementAt(i)).top == point2.y)
               && (((IntRect)line_list.elementAt(i)).width == point1.x)
               && (((IntRect)line_list.elementAt(i)).height == point1.y))
              {
                point2.y--;
                point1.y--;
                line_draws++;
                if (line_draws >= 2)
                {
                  break;
                }
              }
            }
            line_list.add(new IntRect(point2.x,point2.y,point1.x,point1.y));

            g.drawLine(point2.x,point2.y,point1.x,point1.y);
          }
        }
      }
    }

    //
    // border around chart and exterior
    //
    paintFrame(g,plotFrameArea);
    
    // force Y axis to show 0..100% in percentage mode
    if (percentMode != 0)
    {
      yMin = 0.0;
      yMax = 100.0;
    }
    if (rateMode != 0)
    {
      yMin = rateYMin;
      yMax = rateYMax;
    }

    //
    //  Y axis values and ticks
    //
    for (i=0;i <= gridRows;i++)
    {
      point2.x = plotArea.x-1;
      point1.y = plotArea.y+((plotArea.height*i)/gridRows);
      point2.y = point1.y;
      // Every fifth y tick is major and labelled; with 50 rows that gives 11 labels from max down
      // to min.
      if ((i%5) == 0)
      {
        point1.x = (int)(plotArea.x-1-sizeUnit*.2);
        range = (yMax-yMin)*(gridRows-i)/gridRows;
        range += yMin;
        titleText = formatValue(range);
        width = g.getFontMetrics().stringWidth(titleText);
        height = g.getFontMetrics().getHeight();
        m = point1.x-(int)width;
        n = point1.y;
        // draw text
        g.setColor(Color.black);
        g.drawString(titleText,m,(int)(n-(height/2)+height));
        if (i == 0)
        {
          // units above the axis:
          titleText = unitText;
          n = point1.y-(int)(1.5*height)-1;
          if (percentMode != 0)
            titleText+=" %";
          if (rateMode != 0)
            titleText+=" /sec";
          g.drawString(titleText,m,n+(int)height);

          // centered caption
          titleText = captionText;
          _rect.y = n;
          _rect.height = (int)height;
          width = g.getFontMetrics().stringWidth(titleText);
          _rect.x = plotArea.x+plotArea.width/2-(int)width/2-2;
          _rect.width = (int)(width+4);
          g.drawString(titleText,(int)(plotArea.x+plotArea.width/2-width/2),n+(int)height);
        }
      }
      else
      {
        // minor axis ticks:
        point1.x = (int)(plotArea.x-1-sizeUnit*0.1);
        point2.x = plotArea.x-1;
      }

      // draw aligning tic
      g.setColor(darkGreen);
      g.drawLine(point1.x,point1.y,point2.x,point2.y);

    }
    
    //
    // axis values are painted beneath grid tick mark lines
    //
    j = 0;
    for (i=0;i <= 60;i++)
    {
      point2.y = plotArea.y+plotArea.height+1;
      point1.x = plotArea.x+((plotArea.width*i)/60);
      point2.x = point1.x;
      range = pixelToValue(point1.x);
      time_text = new String[1];
      date_text = new String[1];
      if ((i%5) == 0)
      {
        // major ticks
        point1.y = (int)(plotArea.y+plotArea.height+1+sizeUnit*0.2);
        if ((i%10) == 0)
        {
          if (format.charAt(0) == 't')
          {
            parsed_time = charData.splitTime((long)range);
            titleText = (new StringBuffer(String.valueOf(parsed_time[2]))).append(":").append(parsed_time[1]).append(":").append(parsed_time[0]).toString();
          }
          else if (format.charAt(0) == 'd')
          {
            titleText = charData.formatTimestamp(time_text,date_text,(long)range);
          }
          else
          {
            titleText = formatValue(range);
          }
          
          width = g.getFontMetrics().stringWidth(titleText);
          height = g.getFontMetrics().getHeight();
          m = point1.x-(int)(width/2);
          n = point1.y;
          // j is the right edge of the last drawn label; a label is skipped unless it starts at
          // least 4 pixels past it.
          if (m >= j+4)
          {
            // more conservative clipping algorithm:  Skip this time value if we are 
            // about to draw it on top of the previous one we drew.
            if (i == 60)
            {
              m -= 2;
            }
            g.setColor(Color.black);
            g.drawString(titleText,m,(int)(n+height));
            j = (int)(m+width);
            if (format.charAt(0) == 'd')
            {
              // slide down so the date flows under the time
              g.drawString(date_text[0],m-8,(int)(n+height+height));
            }
          }
          if ((i == 0) && (format.charAt(0) != 'd'))
          {
            // bottom axis:
            if (format.charAt(0) == 't')
            {
              titleText = "h:mm:ss";
            }
            else
            {
              titleText = format;
            }
            g.drawString(titleText,m,(int)(n+2*height));
          }
        }
      }
      else
      {
        // minor axis ticks:
        point1.y = (int)(plotArea.y+plotArea.height+1+sizeUnit*0.1);
        point2.y = plotArea.y+plotArea.height+1;
      }

      // draw aligning tic
      g.setColor(darkGreen);
      g.drawLine(point1.x,point1.y,point2.x,point2.y);
    }

    //
    // paint the button bar:
    //
    if ((format.length() < 3) || (format.charAt(2) != 'n'))
    {
      for (i=0;i < 5;i++)
      {
        // onscreen coordinates
        if (toggles[i] == 1)
        {
          j = iconIndexOn[i];
        }
        else
        {
          j = iconIndexOff[i];
        }
        icon_point.x = buttonBounds[i].x;
        icon_point.y = buttonBounds[i].y;
        k = charData.groupHandles[j];
        if (k != -1)
        {
          g.drawImage(devwin.images[k],buttonBounds[i].x,buttonBounds[i].y,buttonBounds[i].width,buttonBounds[i].height,chartComponent);
        }
      }
    }

    // paint any active tool tip
    if (selectedPoint.x != 0)
    {
      drawTooltip(g);
    }
        
    // Restore the real y range that the percentage or rate settings replaced above.
    yMin = realYMin;
    yMax = realYMax;

    //
    // border around chart
    //
    g.setColor(Color.black);
    _rect.reshape(0,0,clientWidth-1,clientHeight-1);
    
    g.drawRect(toScreenX(_rect.x),toScreenY(_rect.y),_rect.width,_rect.height);
  }

  // called when the mouse is released
  public void onReleaseAt(IntPair pt)
  {
    Point point;
    
    point = new Point(pt.first,pt.second);

    // clear selected point and update
    selectedPoint = new Point(0,0);
    if (plotArea.inside(point.x,point.y))
    {
      chartComponent.repaint(tipBounds.x-2,tipBounds.y-2,tipBounds.width+6,tipBounds.height+6);
    }

    if ((legendWindow != null) && (legendWindow.closed == true))
    {
      legendWindow.closed = false;
      legendWindow.toFront();
    }
    if ((optionsDialog != null) && (optionsDialog.refreshNeeded == true))
    {
      optionsDialog.refreshNeeded = false;
      optionsDialog.toFront();
    }
  }

  // called on button press in this window
  public void onPressAt(IntPair pt)
  {
    String domain;
    Point point;
    int i;
            
    point = new Point(pt.first,pt.second);

    if ((format.length() < 3) || (format.charAt(2) != 'n'))
    {
      for (i=0;i < 5;i++)
      {
        if (buttonBounds[i].inside(point.x,point.y))
        {
          // toggle requested
          if (toggles[i] == 0)
          {
            toggles[i] = 1;
          }
          else
          {
            toggles[i] = 0;
          }
         
          switch (i)
          {
          case 0:     // grid
            repaintPlot();          
            break;
          // When the legend is shown from settings (legendSlot not 0), the button only toggles its
          // own state.
          case 1:     // legend
            if (legendSlot == 0)
            {
              // show or hide legend
              if (toggles[1] == 1)
              {
                legendWindow = new ChartWindow("LINES LEGEND",this);
              }
              else
              {
                legendWindow.setVisible(false);
                legendWindow.dispose();
                legendWindow=null;
              }
            }
            break;
          case 2:     // options
            if (toggles[2] == 1)
            {
              // show options
              optionsDialog = new PollSettingsDialog("LINES OPTIONS",this);
            }
            else
            {
              optionsDialog.close();
              optionsDialog = null;
            }
            break;
          case 3:     // web jump
            if (toggles[3] == 1)
            {
              String http_url;
              
              // open the chart's web page
              domain = "http://";
              
              domain += controller.host;
              
              // IPV6 url:
              if (controller.host.indexOf(':') != -1)
              {
                domain = (new StringBuffer("http://[")).append(controller.host).append("]").toString();
              }
                    
              http_url=(new StringBuffer(domain)).append(":").append(controller.applet.webPort).append("/@grp/web/grp.htm").toString();
              controller.applet.openHelpWindow(http_url);
            }
            break;
          case 4:     // pause display
            // At this point toggles has already flipped, so 0 means pause was just turned off and
            // the plot catches up.
            if (toggles[i] == 0)
            {
              repaintPlot();
            }
            break;
          default:
            break;
          }

          chartComponent.repaint(buttonBounds[i].x,buttonBounds[i].y,buttonBounds[i].width,buttonBounds[i].height);
        }
      }
    }
    
    // did user select a point on the graph?
    if (plotArea.inside(point.x,point.y))
    {
      // remember the selected point
      selectedPoint.x = point.x;
      selectedPoint.y = point.y;

      // immediate response:
      Graphics tip = chartComponent.getGraphics();
      drawTooltip(tip);
      tip.dispose();
    }
  }

  // paint grid lines, one per fifth axis tick
  public void drawGrid(Graphics g,Color color)
  {
    int k,m;
    Point point1 = new Point(0,0);
    Point point2 = new Point(0,0);

    point1.x = plotArea.x;
    point2.x = plotArea.x+plotArea.width;
    g.setColor(color);
    for (k=0;k <= gridRows;k++)
    {
      if ((k % 5) == 0)
      {
        m = plotArea.y + ((plotArea.height*k)/gridRows);
        point1.y = m;
        point2.y = m;
        g.drawLine(point1.x,point1.y,point2.x,point2.y);
      }
    }

    //paint vertical grid lines every 5th x axis tick:
    point1.y = plotArea.y+plotArea.height;
    point2.y = plotArea.y;
    for (k=0;k <= 60;k++)
    {
      if ((k % 5) == 0)
      {
        m = plotArea.x + ((plotArea.width*k)/60);
        point1.x = m;
        point2.x = m;
        g.drawLine(point1.x,point1.y,point2.x,point2.y);
      }
    }
  }

  // draw the values at the selected point
  public void drawTooltip(Graphics g)
  {
    int[] parsed_time;
    String[] time_text;
    String[] date_text;
    String caption;
    String message_bottom;
    int message_height;
    int message_width;
    int bottom_width;
    
    g.setFont(new Font("Helvetica",Font.BOLD,11));
    if (format.charAt(0) == 't')
      {
         parsed_time = charData.splitTime((long)pixelToValue(selectedPoint.x));
         caption = (new StringBuffer("t=")).append(parsed_time[2]).append(":").append(parsed_time[1]).append(":").append(parsed_time[0]).toString();
      }
      else if (format.charAt(0) == 'd')
      {
        time_text = new String[1];
        date_text = new String[1];
        charData.formatTimestamp(time_text,date_text,(long)pixelToValue(selectedPoint.x));
        caption = (new StringBuffer(String.valueOf(time_text[0]))).append(",").append(date_text[0]).toString();
      }
      else
      {
        caption = formatValue(pixelToValue(selectedPoint.x));
      }
      message_bottom = formatValue(pixelToY(selectedPoint.y));
      message_width = g.getFontMetrics().stringWidth(caption);
      message_height = g.getFontMetrics().getHeight();
      bottom_width = g.getFontMetrics().stringWidth(message_bottom);
      if (message_width < bottom_width)
      {
        message_width = bottom_width;
      }

      // Tip box sits above and to the left of the cursor, two text lines high and as wide as the
      // wider line.
      tipBounds.reshape(selectedPoint.x-message_width,
       selectedPoint.y-(2*message_height),message_width,2*message_height);
      
      // draw white box w/ frame on top of all
      g.setColor(Color.white);
      g.drawRect(tipBounds.x-1,tipBounds.y-1,tipBounds.width+3,tipBounds.height+3);
      paintFrame(g,new Rectangle(tipBounds.x-insets().left,tipBounds.y-insets().top,
       tipBounds.width,tipBounds.height));

    g.setColor(Color.black);
    g.drawString(caption,tipBounds.x,tipBounds.y+message_height);
    g.drawString(message_bottom,tipBounds.x,tipBounds.y+(2*message_height)+1);
  }

  public String formatValue(double formatted)
  {
    String result;
    double abs_value;

    // Percentage values are truncated to whole numbers with no suffix.
    if (percentMode != 0)
    {
      // percentage
      result = "";
      result += (int)formatted;
    }
    else
    {
      abs_value = Math.abs(formatted);

      // Scale to M or K above 10^6 or 10^3. Example: 2500 gives truncate3(2.5) followed by " K".
      if (abs_value >= 1000000)
      {
        result = (new StringBuffer(String.valueOf(truncate3(formatted/(double)1000000)))).append(" M").toString();
      }
      else if (abs_value >= 1000)
      {
        result = (new StringBuffer(String.valueOf(truncate3(formatted/(double)1000)))).append(" K").toString();
      }
      else if (abs_value > 10)
      {
       result = (new StringBuffer("")).append(truncate3(formatted)).toString();
      }
      else
      {
        result = (new StringBuffer("")).append(truncate3(formatted)).toString();
      }
    }
    
    return(result);

  }

  // clips the end point arg2 of the line from arg1 against window
  void clipLine(Rectangle window,Point arg1,Point arg2)
  {
    // outside window to right, move target left
    if (arg2.x > window.x+window.width)
    {
      // Move the outside end onto the boundary along the same line by similar triangles. Integer
      // division truncates, and each check runs in turn, so a corner end is clipped on both axes.
      arg2.y = (arg1.y)+(((arg2.y-arg1.y)*((window.x+window.width)-arg1.x))/(arg2.x-arg1.x));
      arg2.x = window.x+window.width;      
    }
    if (arg2.x < window.x)
    {
      arg2.y = arg1.y+((arg2.y-arg1.y)*((arg1.x-window.x))/(arg1.x-arg2.x));
      arg2.x = window.x;      
    }
    if (arg2.y < window.y)
    {
      arg2.x = (arg1.x)+(((arg2.x-arg1.x)*((arg1.y-window.y))/(arg1.y-arg2.y)));
      arg2.y = window.y;      
    }
    if (arg2.y > window.y+window.height)
    {
      arg2.x = (arg1.x)+(((arg2.x-arg1.x)*((window.y+window.height)-arg1.y)/(arg2.y-arg1.y)));
      arg2.y = window.y+window.height;      
    }
  }
  

}
