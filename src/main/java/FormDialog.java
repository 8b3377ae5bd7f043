/*
 * AWT dialog whose fields array describes its controls, with fields[i] expected to match the i-th
 * added component; subclasses fill fields, set fieldCount and add components in that same order.
 * showCentered lays the dialog out and shows it, and readDouble and readInt parse text fields
 * looked up by control id. A button with control id 1 runs validateFields before telling the owner
 * GraphWindow to update and repaint, and other buttons close the dialog directly.
 */
import java.awt.Button;
import java.awt.Component;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.TextField;

class FormDialog extends Frame {
    public int width, height;
    public FieldSpec[] fields;
    public int fieldCount;
    public GraphWindow owner;
    public int rowHeight;
    public InsetLayout layout;
    public boolean refreshNeeded = false;

    public FormDialog(String title, GraphWindow owner) {
        super(title);
        this.owner = owner;
        this.setTitle(title);
        rowHeight = 12;
        CommandWindow mdiChild = this.owner.controller;
        this.setFont(devwin.listFont);
        layout = new InsetLayout();
        layout.heightUnits = rowHeight;
        // The layout's height unit is rowHeight (12) and its width unit is half that (6).
        layout.widthUnits = rowHeight / 2;
        this.setLayout(layout);
        // Fixed room for 30 controls; fieldCount says how many are in use.
        fields = new FieldSpec[30];
    }

    public void showCentered() {
        // The dialog is placed at the top-left corner of the owner's chart component bounds rather
        // than centred on it.
        Rectangle parentRect = owner.chartComponent.bounds();
        int x = parentRect.x;
        int y = parentRect.y;
        layout();
        this.move(x, y);
        this.setVisible(true);
        this.toFront();
        // A nonzero hostSlot on the owner flags the dialog for a later refresh.
        if (owner.hostSlot != 0) {
            refreshNeeded = true;
        }
    }

    void close() {
        fields = null;
        this.hide();
        this.dispose();
    }

    /**
     * The parsed value is returned through dValue[0]. False means either no control has that id or
     * parsing failed, and a parse failure also shows err in a message box.
     */
    public boolean readDouble(int id, double[] dValue, String err) {
        int index = indexOfControl(id);
        if (index == -1) {
            return false;
        }
        // Relies on the component index matching the field index, and on that component being a
        // TextField.
        TextField field = (TextField) this.getComponent(index);
        if (field == null) {
            return false;
        }
        String text = field.getText();
        try {
            dValue[0] = Double.parseDouble(text);
        } catch (NumberFormatException e) {
            new MessageThread(err, "Error!", devwin.window, true);
            return false;
        }
        return true;
    }

    public boolean readInt(int id, int[] iValue, String err) {
        int index = indexOfControl(id);
        if (index == -1) {
            return false;
        }
        TextField field = (TextField) this.getComponent(index);
        if (field == null) {
            return false;
        }
        String text = field.getText();
        try {
            iValue[0] = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            new MessageThread(err, "Error!", devwin.window, true);
            return false;
        }
        return true;
    }

    public boolean validateFields() {
        // Rejects by default, so in this class the id 1 button never closes the dialog; subclasses
        // override it to read and apply their fields.
        return false;
    }

    public boolean handleEvent(Event event) {
        switch (event.id) {
            case Event.WINDOW_DESTROY:
                this.close();
                return true;
            case Event.ACTION_EVENT:
                // Action events from targets that are not buttons fall through to the default
                // branch.
                if (event.target instanceof Button) {
                    Component component = (Component) event.target;
                    int index = indexOfComponent(component);
                    if (index == -1) {
                        return super.handleEvent(event);
                    }
                    if (fields[index].controlId == 1) {
                        if (!this.validateFields()) {
                            return true;
                        }
                        owner.onLayoutChanged();
                        owner.chartComponent.repaint();
                    }
                    this.close();
                    return true;
                }
            default:
                return super.handleEvent(event);
        }
    }

    public int indexOfComponent(Component component) {
        for (int i = 0; i < fieldCount; i++) {
            if (this.getComponent(i) == component) {
                return i;
            }
        }
        return -1;
    }

    public int indexOfControl(int controlId) {
        for (int i = 0; i < fieldCount; i++) {
            if (fields[i].controlId == controlId) {
                return i;
            }
        }
        return -1;
    }

}
