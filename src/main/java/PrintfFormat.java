/*
 * Formats one value with a C printf-style specification and parses C-style numeric text. The
 * constructor splits the specification once into a literal prefix, flags, width, precision,
 * conversion character and literal suffix. Each format method converts its value by type; addSign
 * then adds the sign or radix prefix and zero fill, and applyPadding adds spaces up to the width
 * and wraps the result in prefix and suffix. The static print helpers build a fresh formatter per
 * call, and the parse helpers stop at the first unusable character instead of throwing.
 */
import java.io.PrintStream;

public class PrintfFormat
{
    /**
     *  Number of digits in the exponent.
     */
    int	exponentDigits = 3;
    /**
     * A width of 0 never pads; a precision of -1 means none was given.
     */
    private int 	width = 0, precision = -1;
    private String	prefix = "", suffix = "";
    private boolean	zeroPad = false, plusSign = false;
    private boolean	alternateForm = false, spaceSign = false, leftAlign = false;
    /**
     * Stays a space when the specification ends before a conversion, which every format method
     * treats as unsupported.
     */
    private char	conversion = ' ';
    
    public PrintfFormat(String s)
    {
        // Parses in one pass with a state per section. For "x=%-8.3f m" it gives prefix "x=", left
        // alignment, width 8, precision 3, conversion 'f' and suffix " m".
        int n = 0, N = s.length(), state = 0;
        // 0 = prefix, 1 = flags, 2 = width, 3 = precision
        // 4 = conversion, 5 = suffix
        while (state == 0)
        {
            if (n >= N)
                state = 5;
            else if (s.charAt(n) == '%')
            {
                // A lone '%' at the very end throws; "%%" adds a literal percent to the prefix.
                if (n >= N - 1)
                    throw new IllegalArgumentException();
                else if (s.charAt(n + 1) == '%')
                {
                    prefix += '%';
                    n++;
                }
                else
                    state = 1;
            }
            else
                prefix += s.charAt(n);
            n++;
        }
        while (state == 1)
        {
            if (n >= N)
                state = 5;
            else if (s.charAt(n) == ' ')
                spaceSign = true;
            else if (s.charAt(n) == '-')
                leftAlign = true;
            else if (s.charAt(n) == '+')
                plusSign = true;
            else if (s.charAt(n) == '0')
                zeroPad = true;
            else if (s.charAt(n) == '#')
                alternateForm = true;
            else
            {
                // Steps back so the increment below leaves the first non-flag character unread.
                state = 2;
                n--;
            }
            n++;
        }
        while (state == 2)
        {
            if (n >= N)
                state = 5;
            else if ('0' <= s.charAt(n) && s.charAt(n) <= '9')
            {
                width = width * 10 + s.charAt(n) - '0';
                n++;
            }
            else if (s.charAt(n) == '.')
            {
                state = 3;
                precision = 0;
                n++;
            }
            else
                state = 4;
        }
        while (state == 3)
        {
            if (n >= N)
                state = 5;
            else if ('0' <= s.charAt(n) && s.charAt(n) <= '9')
            {
                precision = precision * 10 + s.charAt(n) - '0';
                n++;
            }
            else
                state = 4;
        }
        if (state == 4)
        {
            if (n >= N)
                state = 5;
            else
                conversion = s.charAt(n);
            n++;
        }
        // Text after the conversion character becomes the suffix; a string with no '%' ends up
        // entirely as prefix.
        if (n < N)
            this.suffix = s.substring(n, N);
    }
    
    public static void printDouble(PrintStream out, String form, double x)
    {
        out.print(new PrintfFormat(form).formatDouble(x));
    }
    
    public static void printLong(PrintStream out, String form, long n)
    {
        out.print(new PrintfFormat(form).formatLong(n));
    }
    
    public static void printChar(PrintStream out, String form, char c)
    {
        out.print(new PrintfFormat(form).formatChar(c));
    }
    
    public static void printString(PrintStream out, String form, String s)
    {
        out.print(new PrintfFormat(form).formatString(s));
    }
    
    public static int parseInt(String s)
    {
        // The long result is narrowed by a cast, so values outside the int range wrap.
        return (int) parseLong(s);
    }
    
    public static long parseLong(String s)
    {
        int i = 0;
        
        final long result;
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        // A leading 0x or 0X reads hexadecimal after that prefix, any other leading 0 reads octal,
        // and the rest reads decimal.
        if (i < s.length() && s.charAt(i) == '0')
            if (i + 1 < s.length() && (s.charAt(i + 1) == 'x' ||
                                           s.charAt(i + 1) == 'X'))
                result = parseRadix(s.substring(i + 2), 16);
            else
                result = parseRadix(s, 8);
        else
            result = parseRadix(s, 10);
        return result;
    }
    
    private static long parseRadix(String s, int radix)
    {
        int i = 0, sign = 1;
        long result = 0;
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        if (i < s.length() && s.charAt(i) == '-')
        {
            sign = -1;
            i++;
        }
        else if (i < s.length() && s.charAt(i) == '+')
            i++;
        
        while (i < s.length())
        {
            final char c = s.charAt(i);
            // Accepts digits and letters valid in the radix, in either case, and returns at the
            // first other character: "129" in radix 8 stops at the 9 and gives 10. A digitless
            // input gives 0.
            if ('0' <= c && c < '0' + radix)
                result = result * radix + c - '0';
            else if ('A' <= c && c < 'A' + radix - 10)
                result = result * radix + c - 'A' + 10;
            else if ('a' <= c && c < 'a' + radix - 10)
                result = result * radix + c - 'a' + 10;
            else
                return sign * result;
            i++;
        }
        return sign * result;
    }
    
    public static double parseDouble(String s)
    {
        int i = 0, sign = 1;
        double result = 0, multiplier = 0,
            factor = 1;
        int state = 0;
        // 0 = int part, 1 = frac part
        while (i < s.length() && Character.isWhitespace(s.charAt(i)))
            i++;
        if (i < s.length() && s.charAt(i) == '-')
        {
            sign = -1;
            i++;
        }
        else if (i < s.length() && s.charAt(i) == '+')
            i++;
        
        // Each digit after the dot adds a tenth of the previous weight. A second dot or an unknown
        // character ends parsing, and e or E scales by ten to the integer after it, so "-2.5e3"
        // gives -2500.
        while (i < s.length())
        {
            final char c = s.charAt(i);
            if ('0' <= c && c <= '9')
            {
                if (state == 0)
                    result = result * 10 + c - '0';
                else if (state == 1)
                {
                    factor /= 10;
                    result += factor * (c - '0');
                }
            }
            else if (c == '.')
            {
                if (state != 0)
                    return sign * result;
                state = 1;
            }
            else if (c == 'e' || c == 'E')
                return sign * result *
                    Math.pow(10, (int) parseRadix(s.substring(i + 1), 10));
            else
                return sign * result;
            
            i++;
        }
        return sign * result;
    }
    
    public String formatDouble(double x)
    {
        // A missing precision becomes 6 and is stored, so it also holds for later calls on this
        // formatter.
        if (precision < 0)
            precision = 6;
        int sign = 1;
        if (x < 0)
        {
            x = -x;
            sign = -1;
        }
        String s = "";
        
        // Only f, e, E, g and G are handled; any other conversion returns an "err=[c]" marker
        // string instead of throwing.
        if (conversion == 'f')
            s = formatFixed(x);
        else if (conversion == 'e' || conversion == 'E' || conversion == 'g'
                     || conversion == 'G')
            s = formatExponent(x);
        else
            return "err=[" + conversion + "]";
        
        s = applyPadding(addSign(sign, s));
        final int len = s.length();
        // A trailing dot, left by precision 0, is dropped only when nothing follows it, that is,
        // with an empty suffix and no left-aligned padding.
        if (s.charAt(len - 1) == '.')
            s = s.substring(0, len - 1);
        return s;
    }
    
    public String formatLong(long n)
    {
        int sign = 0;
        String s = "";
        
        // Decimal output drops the minus from the text and hands the sign to addSign. Octal and
        // hex use sign 0 and print a negative value as its unsigned 64-bit pattern, so -1 in hex
        // is sixteen f digits.
        if (conversion == 'd' || conversion == 'i')
            if (n < 0)
            {
                s += n;
                s = s.substring(1);
                sign = -1;
            }
            else
            {
                s += n;
                sign = 1;
            }
        else if (conversion == 'o')
            s = toBaseString(n, 3, 7, "01234567");
        else if (conversion == 'x')
            s = toBaseString(n, 4, 15, "0123456789abcdef");
        else if (conversion == 'X')
            s = toBaseString(n, 4, 15, "0123456789ABCDEF");
        else
            throw new IllegalArgumentException();
        
        return applyPadding(addSign(sign, s));
    }
    
    public String formatChar(char c)
    {
        if (conversion != 'c')
            throw new IllegalArgumentException();
        return applyPadding(c + "");
    }
    
    public String formatString(String s)
    {
        if (conversion != 's')
            throw new IllegalArgumentException();
        // A precision truncates strings: "%.3s" on "hello" gives "hel".
        if (precision >= 0 && precision < s.length())
            s = s.substring(0, precision);
        return applyPadding(s);
    }
    
    private static String repeatChar(char ch, int length)
    {
        // A zero or negative count gives an empty string, so callers may pass a negative
        // shortfall.
        if (length <= 0)
            return "";
        final StringBuffer buffer = new StringBuffer(length);
        for (int i = 0; i < length; i++)
            buffer.append(ch);
        return buffer.toString();
    }
    
    private static String toBaseString(long n, int bitsPerDigit, int mask,
                                       String digits)
    {
        if (n == 0)
            return "0";
        else
        {
            String s = "";
            while (n != 0)
            {
                // Takes the low digit through the mask (7 for octal, 15 for hex) and shifts it off
                // without sign extension, so negative numbers also reach 0. For example, 255 in
                // hex yields "f" twice.
                s = digits.charAt((int) (n & mask)) + s;
                n >>>= bitsPerDigit;
            }
            return s;
        }
    }
    
    private String applyPadding(String s)
    {
        // Spaces fill only the converted value up to the width, with prefix and suffix outside
        // that field: width 6 turns "3.14" into "  3.14".
        final String padding = repeatChar(' ', width - s.length());
        if (leftAlign)
            return prefix + s + padding + suffix;
        else
            return prefix + padding + s + suffix;
    }
    
    private String addSign(int sign, String s)
    {
        String signString = "";
        // Sign 0 comes only from octal and hex, and only then does the # flag add "0", "0x" or
        // "0X"; octal skips the 0 when the digits already begin with one.
        if (sign < 0)
            signString = "-";
        else if (sign > 0)
            if (plusSign)
                signString = "+";
            else if (spaceSign)
                signString = " ";
            else
                ; // nothing
        else if (conversion == 'o' && alternateForm && s.length() > 0 &&
                     s.charAt(0) != '0')
            signString = "0";
        else if (conversion == 'x' && alternateForm)
            signString = "0x";
        else if (conversion == 'X' && alternateForm)
            signString = "0X";
        else
            ; // nothing
        int nZeros = 0;
        // Zero padding fills the whole width, with the sign counting toward it, so "%05d" of -42
        // gives "-0042". Without it, an integer precision sets a minimum length: "%.3d" of 7 gives
        // "007".
        if (zeroPad)
            nZeros = width;
        else if (conversion == 'd' || conversion == 'i' || conversion == 'x' ||
                     conversion == 'X' || conversion == 'o')
            if (precision > 0)
                nZeros = precision;
        return signString +
            repeatChar('0', nZeros - signString.length() - s.length()) +
            s;
    }
    
    private String formatFixed(double x)
    {
        // g and G strip trailing zeros unless the # flag is set; values too large for a long go to
        // exponent form.
        final boolean stripZeros = (conversion == 'G' || conversion == 'g') &&
            !this.alternateForm;
        if (x > Long.MAX_VALUE) return formatExponent(x);
        // Precision 0 rounds half up to a whole number: 2.5 gives "3.", or "3" for g.
        if (precision == 0)
            return ((long) (x + 0.5)) + (stripZeros ? "" : ".");
        long longPart = (long) x;
        final double fractPart = x - longPart;
        if (fractPart >= 1 || fractPart < 0) return formatExponent(x);
        long fractInt = 0;
        double scale = 1;
        String zeros = "";
        // Stops growing the scale at 18 digits, where scale times the fraction still fits a long, so
        // very large precisions are capped; the digits past the cap are zeros.
        for (int i = 1; i <= precision && scale < 1e18; i++)
        {
            scale *= 10;
            zeros += "0";
        }
        fractInt = (long) (scale * fractPart + 0.5);
        // Rounding can reach the next whole number. For example, 1.9996 at precision 3 gives 1000
        // thousandths, so the fraction resets and the integer part becomes 2, printing "2.000".
        if (fractInt >= scale)
        {
            fractInt = 0;
            longPart++;
        }
        // Left-pads with zeros, then keeps as many last digits as the scale has: 5 at precision 3
        // gives ".005". Zeros fill up to the precision.
        String fractString = zeros + fractInt;
        fractString = "." +
            fractString.substring(fractString.length() - zeros.length(),
                                  fractString.length()) + repeatChar('0', precision - zeros.length());
        if (stripZeros)
        {
            // Trims trailing zeros and then a bare dot: ".500" becomes ".5" and ".000" becomes
            // empty.
            int i = fractString.length() - 1;
            while (i >= 0 && fractString.charAt(i) == '0')
                i--;
            if (i >= 0 && fractString.charAt(i) == '.')
                i--;
            fractString = fractString.substring(0, i + 1);
        }
        return longPart + fractString;
    }
    
    private String formatExponent(double x)
    {
        String s = "";
        int exponent = 0;
        double y = x;
        double scale = 1;
        // Infinity stays infinite however it is scaled, so it is written as it is.
        if (Double.isInfinite(x))
            return "" + x;
        // Zero skips normalising and keeps exponent 0, so "%e" of 0 gives "0.000000e+000".
        if (x != 0)
        {
            // Scales y into [1,10) and records the power of ten. Scale is the factor that maps x
            // onto y.
            while (y >= 10)
            {
                exponent++;
                y /= 10;
                scale /= 10;
            }
            while (y < 1)
            {
                exponent--;
                y *= 10;
                scale *= 10;
            }
            // Rounding to the precision can carry y up to 10 (9.99996 at "%.4e"): then one more
            // power of ten is taken.
            if (formatFixed(x * scale).startsWith("10"))
            {
                exponent++;
                scale /= 10;
            }
        }
        // g and G use fixed notation when the exponent lies in [-4, precision), with precision
        // then counting decimals: "%g" of 1234.5 prints "1234.5".
        if ((conversion == 'g' || conversion == 'G') &&
                exponent >= -4 && exponent < precision)
            return formatFixed(x);
        s += formatFixed(x * scale);
        if (conversion == 'e' || conversion == 'g')
            s += "e";
        else
            s += "E";
        
        // The exponent is zero-padded on the left and cut to its last exponentDigits digits (3 by
        // default, 2 for any other setting), so "%.2e" of 12345.678 gives "1.23e+004".
        String exponentString = "000", signString = "+";
        if (exponentDigits != 3)
            exponentString = "00";
        if (exponent >= 0)
        {
            signString = "+";
            exponentString += exponent;
        }
        else
        {
            signString = "-";
            exponentString += -exponent;
        }
        s += signString +
            exponentString.substring(exponentString.length() - exponentDigits,
                                     exponentString.length());
        return s;
    }
}
