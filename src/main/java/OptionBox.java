/*
 * Asks a modal yes/no or OK/cancel question over a frame and keeps the reply as "OK" or "CANCEL".
 * All the work happens in the constructor: showing the modal dialog blocks until a button click
 * hides it or a linked TimeoutThread calls close. Then the pane's value is read, the owner of the
 * pressed cell's list is refreshed and, for the main window, the reply may be sent over its
 * connection.
 */
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

class OptionBox
{
    boolean printAnswer = false;
    JDialog dialog = null;
    JOptionPane pane = null;
    /**
     * Stays "CANCEL" unless the pane's value is the integer 0, which is both YES_OPTION and
     * OK_OPTION; a No, a Cancel or a timed-out close keeps it.
     */
    String result = "CANCEL";
    TimeoutThread timer = null;
    devwin owner = null;
    CommandWindow frame = null;
    
    public OptionBox(Frame commandWindow, String title, String message, boolean noPrint, boolean yesNo, devwin ownerWindow, TimeoutThread timeoutThread)
    {
        owner = ownerWindow;
        int i = 0;
        if (commandWindow instanceof CommandWindow)
            frame = (CommandWindow) commandWindow;
        if (timeoutThread != null)
        {
            timer = timeoutThread;
            // Lets the timer close this dialog. The link is cleared as soon as the dialog returns,
            // so a later timeout does nothing.
            timeoutThread.optionBox = this;
        }
        // JOptionPane shows each newline as a separate line, so tabs mark line breaks in the
        // message.
        if (message != null)
            message = message.replace('\t', '\n');
        if (yesNo)
            i = JOptionPane.YES_NO_OPTION;
        else
            i = JOptionPane.OK_CANCEL_OPTION;
        pane = new JOptionPane(message, JOptionPane.QUESTION_MESSAGE, i);
        dialog = new JDialog(commandWindow, title, true);
        dialog.setContentPane(pane);
        // The close box is ignored, so only a pane button or close ends the dialog.
        dialog.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        dialog.addWindowListener(new WindowAdapter()
        {
            public void windowClosing(WindowEvent event)
            {
            }
        });
        pane.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent event)
            {
                String property = event.getPropertyName();
                if (dialog.isVisible() && event.getSource() == pane &&
                        property.equals(JOptionPane.VALUE_PROPERTY))
                    dialog.setVisible(false);
            }
        });
        dialog.pack();
        Rectangle bound = commandWindow.bounds();
        dialog.move(bound.x, bound.y);
        dialog.setVisible(true);
        if (owner != null)
        {
            if (commandWindow == devwin.window)
                if (!noPrint) printAnswer = true;
        }
        dialog.toFront();
        Object answer = pane.getValue();
        if (timer != null)
            timer.optionBox = null;
        if ((answer != null) && (!answer.equals(JOptionPane.UNINITIALIZED_VALUE)))
        {
            if (answer instanceof Integer)
            {
                i = (Integer) answer;
                if (i == 0)
                    result = "OK";
                else if (i == 0)
                    result = "OK";
            }
        }
        if (devwin.pressedCell != null)
            devwin.pressedCell.context.owner.refresh();
        if (printAnswer)
        {
            devwin.window.connection.out.println(result + "\r\n");
            System.out.println("The answer from the box=" + result);
        }
    }
    
    public void close()
    {
        dialog.setVisible(false);
        dialog.dispose();
    }
}
