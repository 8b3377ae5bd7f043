import javax.swing.JTextArea;

/**
 * The text area shown inside a multi-line edit cell. Its key events go to the window, which
 * reaches the cell through the owning pane.
 */
class EditorArea extends JTextArea {
    /**
     * Null until the owning pane sets it.
     */
    CellScrollPane owner = null;

    public EditorArea() {
        super();
    }
}
