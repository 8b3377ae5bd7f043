import java.awt.Color;
import java.awt.Font;

/**
 * The colours and font that setTextStyle gives one control (or the window itself, id 0). It is
 * kept in FormCell.textStyle, and the painters of ActionButton, InteractiveLabel and CellScrollPane
 * read it in place of their own defaults.
 */
class TextStyle {
    /**
     * Both colours start null and stay so until setTextStyle gives one; the constructor sets only
     * pointSize.
     */
    Color background = null;
    Color foreground = null;
    // The font set by setTextStyle; null keeps the painter's default font.
    Font font = null;
    // The component's font before the first style change.
    Font originalFont = null;
    // How many pixels the style's font is larger than the base size; ActionButton raises the
    // baseline by half of it so the larger text stays centred.
    int pointSize;

    public TextStyle(int id, CommandWindow window, int weight, int pointSize) {
        this.pointSize = pointSize;
    }
}
