/*
 * Checks PrintfFormat's fixed and exponent output: rounding to the given digits, a signed
 * three-digit exponent, a mantissa carried to the next power of ten when rounding reaches 10, long
 * fixed fractions and negative infinity.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

/** PrintfFormat formats the XY plotter's axis numbers. */
class PrintfFormatTest
{
    @Test
    void fixedAndExponentFormatsOfTheAxes()
    {
        assertEquals("3.14", new PrintfFormat("%.2f").formatDouble(3.14159));
        // -0.499 rounds to -0.50 at two decimals, keeping both the sign and the trailing zero.
        assertEquals("-0.50", new PrintfFormat("%.2f").formatDouble(-0.499));
        // 12345.678 is 1.2345678 times ten to the 4, so four decimals round the mantissa to
        // 1.2346.
        assertEquals("1.2346e+004", new PrintfFormat("%.4e").formatDouble(12345.678));
        assertEquals("2.5000e-003", new PrintfFormat("%.4e").formatDouble(0.0025));
        // the mantissa stays below 10, also where it rounds up; long fractions; infinity
        assertEquals("1.0000e-012", new PrintfFormat("%.4e").formatDouble(1e-12));
        // 9.99999 rounds to 10.0000 at four decimals, so the mantissa is brought back to 1.0000
        // and the exponent raised from 0 to 1.
        assertEquals("1.0000e+001", new PrintfFormat("%.4e").formatDouble(9.99999));
        assertEquals("0.5000000000000000000000", new PrintfFormat("%.22f").formatDouble(0.5));
        assertEquals("1.0000000000000000000000", new PrintfFormat("%.22f").formatDouble(1));
        // The timeout fails the test instead of letting it hang if formatting infinity never
        // returns.
        assertEquals("-Infinity", assertTimeoutPreemptively(Duration.ofSeconds(5),
            () -> new PrintfFormat("%.2f").formatDouble(Double.NEGATIVE_INFINITY)));
    }
}
