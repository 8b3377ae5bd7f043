import java.awt.Color;

class Palette {
    public static Color BLACK = Color.black;
    public static Color WHITE = Color.white;
    public static Color GRAY = new Color(128, 128, 128);
    public static Color LIGHT_GRAY = new Color(192, 192, 192);
    public static Color BLUE = new Color(0, 0, 255);
    public static Color DARK_GREEN = new Color(0, 128, 0);
    public static Color LIME = new Color(0, 255, 0);
    public static Color YELLOW = new Color(255, 255, 0);
    public static Color RED = Color.red;
    public static Color MAGENTA = new Color(255, 0, 255);
    public static Color AMBER = new Color(255, 128, 0);
    public static Color SKY_BLUE = new Color(0, 192, 255);
    public static Color HIGHLIGHT = LIME;

    /**
     * Takes devwin.background when the class is first loaded; later changes to devwin.background
     * are not picked up.
     */
    public static Color SELECTION = devwin.background;

    public static Color ORANGE = Color.orange;

    public static Color CYAN = Color.cyan;
}
