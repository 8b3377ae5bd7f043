import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** PrintfFormat formats the XY plotter's axis numbers. */
class PrintfFormatTest
{
    @Test
    void fixedAndExponentFormatsOfTheAxes()
    {
        assertEquals("3.14", new PrintfFormat("%.2f").formatDouble(3.14159));
        assertEquals("-0.50", new PrintfFormat("%.2f").formatDouble(-0.499));
        assertEquals("1.2346e+004", new PrintfFormat("%.4e").formatDouble(12345.678));
        assertEquals("2.5000e-003", new PrintfFormat("%.4e").formatDouble(0.0025));
    }
}
