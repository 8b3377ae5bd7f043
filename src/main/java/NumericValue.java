/**
 * Constant that is interpolated onto the plot when a fit range is set.
 */
class NumericValue
{
    double value;
    
    NumericValue(double val)
    {
        value = val;
    }
    
    double evaluate(DoublePoint point, XyPlotter plotter)
    {
        // With no fit ("None"), the raw value is returned unchanged.
        if (plotter.fitRange.equals("None"))
            return value;
        return XyPlotter.interpolate(value, point.min, point.max,
                                     plotter.y1Min, plotter.y1Max);
    }
}
