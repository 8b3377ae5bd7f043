/*
 * Gives a borderless JWindow owned by a CommandWindow the listener roles of that owner. It passes
 * every action, list-selection and focus event on to the owner unchanged. A window-closing event
 * hides and disposes the window.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JWindow;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class DelegatingWindow extends JWindow implements ActionListener,
    FocusListener, ListSelectionListener {
    CommandWindow owner;

    public DelegatingWindow(CommandWindow owner) {
	this.owner = owner;
	addWindowListener(new WindowAdapter() {
	    public void windowClosing(WindowEvent e) {
		setVisible(false);
		dispose();
	    }

	    public void windowActivated(WindowEvent e) {
	    }
	});
    }

    public void actionPerformed(ActionEvent e) {
	owner.actionPerformed(e);
    }

    public void valueChanged(ListSelectionEvent e) {
	owner.valueChanged(e);
    }

    public void focusGained(FocusEvent e) {
	owner.focusGained(e);
    }

    public void focusLost(FocusEvent e) {
	owner.focusLost(e);
    }
}
