import java.awt.Component;

import javax.swing.JOptionPane;

/**
 * Shows a message box in its own thread, so the thread that made it (often the one reading the
 * server's commands) goes on at once.
 */
class MessageThread extends Thread
{
    String text;
    String title;
    Component owner;
    boolean isError;

    public MessageThread(String text, String title, Component owner, boolean isError)
    {
        this.text = text;
        this.title = title;
        this.owner = owner;
        this.isError = isError;
        // The thread starts itself, so constructing it shows the box. Calling start again would
        // throw IllegalThreadStateException.
        start();
    }

    public void run()
    {
        // Blocks only this thread until the user closes the box.
        JOptionPane.showMessageDialog(owner, text, title,
                isError ? JOptionPane.ERROR_MESSAGE : JOptionPane.INFORMATION_MESSAGE);
    }
}
