/*
 * Shared colours as public mutable static fields: standard AWT colours, a few mixed RGB shades,
 * HIGHLIGHT as an alias of LIME, and BACKGROUND copied from devwin when the class initialises.
 */
import java.awt.Color;

class Palette {
    public static Color BLACK = Color.black;
    public static Color WHITE = Color.white;
    public static Color GRAY = Color.gray;
    public static Color LIGHT_GRAY = Color.lightGray;
    public static Color BLUE = Color.blue;
    public static Color DARK_GREEN = new Color(0, 128, 0);
    public static Color LIME = Color.green;
    public static Color YELLOW = Color.yellow;
    public static Color RED = Color.red;
    public static Color MAGENTA = Color.magenta;
    public static Color AMBER = new Color(255, 128, 0);
    public static Color SKY_BLUE = new Color(0, 192, 255);
    /**
     * Copies the LIME reference at class load, so assigning LIME later leaves HIGHLIGHT unchanged.
     */
    public static Color HIGHLIGHT = LIME;

    public static Color BACKGROUND = devwin.background;

    public static Color ORANGE = Color.orange;

    public static Color CYAN = Color.cyan;
}
