import javax.swing.JMenuItem;

/**
 * Menu item that carries the server's id for it. Picking it reaches the window's
 * actionPerformed, which sends MENU:IDN=<commandId>.
 */
class MnemonicMenuItem extends JMenuItem
{
    int commandId;

    public MnemonicMenuItem(String name, int commandId, CommandWindow window)
    {
        super(name);
        this.commandId = commandId;
        setFont(devwin.menuFont);
        // The window is the action listener, so it must implement ActionListener.
        addActionListener(window);
    }
}
