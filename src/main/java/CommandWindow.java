/*
 * Builds and runs one form window whose layout and behaviour come from a server. For every window
 * except the main one, parseSpec turns a tab-separated spec into FormCell records in group.items
 * and adds one Swing control per cell to contentPanel in the same order, so getContentComponent(i)
 * belongs to group.items.elementAt(i). The listener methods and the AWT handleEvent path turn user
 * input into colon-separated commands such as CLICK:IDN=n. sendCommand sends each one over a new
 * socket and destroys the window when the reply fails. Server requests arrive through
 * handleCommand and the set…/add… methods, which find a control by id and read or change it.
 */
import java.awt.Adjustable;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.MenuBar;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.net.ssl.SSLSocket;
import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.ToolTipManager;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.plaf.metal.MetalComboBoxButton;

class CommandWindow extends JFrame
  implements ActionListener, MouseListener, MouseMotionListener, KeyListener, FocusListener, ListSelectionListener, AdjustmentListener
{
  /**
   * Capacity of the slots array; loadBitmap refuses to create another ImageMenu once slotCount
   * reaches this value.
   */
  public static final int MAX_SLOTS = 300;
  /**
   * Zero for a top-level window or a sheet page, because parseSpec resets it to 0 after reading a
   * SHEET header; otherwise the id of the cell in the parent window that this panel fills.
   * setLocked, destroy, sendCommand and handleEvent branch on it.
   */
  int panelId;
  /**
   * Null until parseSpec runs; indexOfSlot checks for null, while most other lookups assume it is
   * already set.
   */
  WidgetGroup group = null;
  /**
   * Created only for a frameless spec; from then on getContentPane, setContentPane, doLayout, pack
   * and the input listeners all go to it instead of this frame.
   */
  DelegatingWindow delegate = null;
  /**
   * Set when the spec header after the command name reads NF, and passed to WidgetGroup, whose
   * frameless flag then decides whether a delegate window is built.
   */
  boolean noFrame = false;
  /**
   * Both bars are added only in parseSpec's top-level branch; adjustmentValueChanged reads their
   * values as a percentage of the layout bounds.
   */
  JScrollBar horizontalBar = new JScrollBar(JScrollBar.HORIZONTAL);
  JScrollBar verticalBar = new JScrollBar(JScrollBar.VERTICAL);
  /**
   * Holds one child per FormCell, in group.items order, laid out by the ScaledLayout in the layout
   * field.
   */
  ResizeHandlingPanel contentPanel = null;
  public String host;
  public ServerConnection connection;
  public String[] pendingArgs;
  public int extraCount;
  /**
   * Set once, by destroy; parseSpec, handleEvent and the second destroy call check it so the
   * teardown runs only once.
   */
  public boolean closed;
  /**
   * Counts close events and empty server replies; sendCommand shows the lost-connection message
   * only while this is still zero, so a window that is already closing fails quietly.
   */
  public int eventCount = 0;
  public String windowName;
  /**
   * Read cursor into commandText for readIntField and readStringField; it only moves forward, so
   * the spec fields must be read in the order they appear.
   */
  public int fieldPos;
  public int tokenEnd;
  /**
   * The window spec with every backquote turned into a newline, kept for the field readers.
   */
  public String commandText;
  public MenuBar menuBar = null;

  public CommandWindow parentWindow;
  /**
   * Windows opened by this one through OpenWindow. layoutChildren also reads it as a row-major
   * grid of embedded panels, so its order must follow the order in which parseSpec hands out grid
   * positions.
   */
  public Vector childWindows;
  public devwin applet;
  /**
   * Fixed-size registries with a count of the entries in use; each find method scans only the
   * first count entries and returns the first id match.
   */
  public ImageMenu[] slots;
  public int slotCount;
  public GridView[] gridViews;
  public int tableCount;
  public ScrollCanvas[] canvases;
  public int canvasCount;
  public XyPlotter[] plotters;
  public int plotterCount;
  public LayoutSlot[] layoutSlots;
  public int paneCount;
  public ItemTree[] trees;
  public int treeCount;
  public WebPane[] webPanes;
  public int webPaneCount;
  public GroupManager groupManager;
  public ScaledLayout layout = null;

  /**
   * Spec name of the window, passed to the bitmap loader so images are cached per dialog.
   */
  public String dialogName;
  /**
   * The last hover target (cell id, image item, table column and row); mouseMoved reports and
   * updates tooltips only when one of these four changes.
   */
  public int lastId = 0;
  public int lastItemIndex = -1;
  public int lastColumn = -1;
  public int lastRow = -1;
  /**
   * Turned on when the fourth 'f' field of the spec is 1; mouseMoved then sends DCLICK with
   * SCR=9999 each time the pointer reaches a new target.
   */
  public boolean trackingMouse = false;
  public boolean unusedFlag = false;
  /**
   * LabeledComponent records made by setText TOOLTIP; mouseMoved does per-item tooltip work only
   * for ids found here.
   */
  public Vector extraLabels = null;
  /**
   * A label that findClickableAt skips when it looks for the control under the pointer.
   */
  public InteractiveLabel ignoredLabel = null;
  public String lastCommand = "";
  public TimeoutThread timeoutThread = null;
  /**
   * The control that is editing a table cell right now. Key and action events from it are turned
   * into TBLED messages with the table's row and column instead of ordinary CLICK messages.
   */
  Component cellEditor = null;

  String windowTitle;
  /**
   * Set at the end of the constructor, once parseSpec has finished. Until then mouseMoved and
   * dragTo do nothing and timed sends are dropped; the main window returns before this point, so
   * it never sets it.
   */
  boolean initialized = false;
  boolean resizeLocked = false;
  public int dragCount = 0;
  public DragHandler[] dragHandlers = null;
  public SheetFrame sheet = null;
  public ScrollIconPane scrollIconPane = null;
  /**
   * Creation time for the 500 ms guard in sendCommand; the sendCommand server command moves it
   * back by 500 so a button it triggers gets past that guard.
   */
  long createdTime = System.currentTimeMillis();
  /**
   * Time and text of the last timed command; sendCommand drops the same command when it repeats
   * within 500 ms.
   */
  long lastClickTime = 0L;
  String lastCommandSent = "";
  /**
   * Theme name taken from the spec's 'c' field and passed to AppletHelper.applyTheme for each
   * control.
   */
  String pageName = "g";
  boolean pendingFlag = false;
  boolean unscaled = false;
  boolean canShowScrollbars = false;
  boolean busy = false;
  int pendingCount = 0;

  /**
   * Pointer position of the latest press or hover, in the coordinates of the source component.
   */
  int pressX = -1;
  int pressY = -1;
  Vector listPanels = null;
  DragHandler hoveredHandler = null;
  DragHandler draggedHandler = null;
  int lastSlotIndex = -1;
  /**
   * destroy called while closing is set only records the request in pendingClose and returns.
   */
  boolean pendingClose = false;
  boolean closing = false;
  boolean autoSize = true;
  /**
   * The parent's FormCell that this embedded panel occupies; its component is replaced by this
   * window's scroll pane.
   */
  FormCell activeSlot = null;
  /**
   * Used on a window that holds a grid of embedded panels: the row and column counts (-1 means no
   * grid) and the next free row and column. gridRow and gridColumn hold this panel's own position
   * in its parent's grid.
   */
  int gridRowCount = -1;
  int gridColumnCount = -1;
  int nextGridRow = 0;
  int nextGridColumn = 0;
  int gridRow = 0;
  int gridColumn = 0;
  /**
   * Never read or written in this class.
   */
  Hashtable fontCache = null;

  /**
   * Opens this window's ServerConnection and builds the UI. The main window registers with the
   * server, while every other window parses its spec; both then set up close handling.
   */
  public CommandWindow(String host, String title, CommandWindow parent, String spec, devwin owner)
  {
    super(title);

    this.host = host;
    this.closed = false;
    this.eventCount = 0;
    this.windowName = title;
    this.parentWindow = parent;
    this.childWindows = new Vector(12, 10);
    this.applet = owner;
    this.slots = new ImageMenu[MAX_SLOTS];
    this.slotCount = 0;
    this.gridViews = new GridView[20];
    this.tableCount = 0;
    this.trees = new ItemTree[10];
    this.treeCount = 0;
    this.webPanes = new WebPane[10];
    this.webPaneCount = 0;
    this.canvases = new ScrollCanvas[5];
    this.canvasCount = 0;
    this.plotters = new XyPlotter[5];
    this.plotterCount = 0;
    this.layoutSlots = new LayoutSlot[5];
    this.paneCount = 0;
    this.groupManager = null;

    // A child spec carries its port as :PRT=<n>:, for example ":PRT=5012:" gives 5012; the main
    // window uses port 0.
    int port = 0;
    if (!this.windowName.equals("MainWind"))
    {
      int index = spec.indexOf(":PRT=");
      port = Integer.parseInt(spec.substring(index + 5, spec.indexOf(":", index + 5)));
    }
    this.connection = new ServerConnection(port, this);

    if (this.windowName.equals("MainWind"))
    {
      // The main window's first request to the server; it is sent before the window is placed or
      // shown.
      sendCommand("OPENWINDOW:DEV=fictivdevice:TYP=fictivtype", 0, false);

      Dimension screenSize = getToolkit().getScreenSize();
      move(screenSize.width / 2, screenSize.height / 2);
      // During first initialisation, or when the connection has no client id, the main window
      // stops here, without a close listener and without being shown.
      if ((devwin.firstInit) || (this.connection.clientId == 0))
        return;
    }

    if (!this.windowName.equals("MainWind"))
    {
      // Backquotes in the spec stand for newlines, which the field readers and labels expect.
      this.commandText = spec.replace('`', '\n');

      parseSpec();
    }

    // The frame does not close itself; it stays up until handleEvent decides, through destroy,
    // whether to dispose it.
    setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
    // closing the frame is handled like the old WINDOW_DESTROY event
    WindowAdapter closeListener = new WindowAdapter()
    {
      public void windowClosing(WindowEvent event)
      {
        handleEvent(new Event(CommandWindow.this, Event.WINDOW_DESTROY, null));
      }
    };
    // A sheet page is shown inside its SheetFrame rather than in this frame, so closing the sheet
    // is what has to trigger the destroy path.
    if (this.sheet == null)
      addWindowListener(closeListener);
    else
      this.sheet.addWindowListener(closeListener);

    if (this.windowName.equals("MainWind"))
    {
      // The main window is shown here and returns before initialized is set. Child windows are
      // shown later, by the ACTION_EVENT that OpenWindow posts to them.
      setVisible(true);
      return;
    }

    // From here on, timed sends and mouse tracking are accepted.
    this.initialized = true;
  }

  /**
   * Turns Swing action events into server commands. Menu items send MENU, and radio buttons and
   * combo boxes send their own formats; any other source falls through to a plain CLICK.
   */
  public void actionPerformed(ActionEvent event)
  {
    int id = -1;
    int oneClick = 1;
    String click = "CLICK";

    boolean fromUser = false;
    Object source = event.getSource();

    if ((source instanceof JMenuItem))
    {
      // Every menu item in a bar built by showMenu is a MnemonicMenuItem, which carries the
      // server's command id.
      sendCommand("MENU:IDN=" + ((MnemonicMenuItem)source).commandId, 0, false);

      return;
    }
    if ((source instanceof ActionButton))
    {
      // Clears the edited flags on text fields so the next key typed into one sends its CLICK
      // again.
      clearClickState();
      ActionButton button = (ActionButton)source;
      // Buttons that host a table or a scroll canvas, and buttons with an image menu overlay
      // (buttonState below 0), report through the mouse handlers; returning here keeps them from
      // sending a second, plain CLICK.
      if ((button.subPanel != null) || (button.canvas != null) || ((button.overlay != null) && (button.overlay.buttonState < 0)))
      {
        return;
      }
      if (button.depth == 0)
        oneClick = 1;

      // Marks the send as a user click, so sendCommand applies its 500 ms timing checks.
      fromUser = true;
      id = button.model.id;
    }
    else if ((source instanceof CheckBoxControl))
    {
      id = ((CheckBoxControl)source).model.id;
    }
    else if ((source instanceof RadioButtonControl))
    {
      RadioButtonControl radio = (RadioButtonControl)source;
      // Selects this button within its group range, then reports the range as XCO and YCO; for
      // example, a group of ids 10 to 13 sends XCO=10:YCO=13.
      radio.selectGroup(radio.groupStart, radio.groupEnd);

      id = radio.model.id;

      sendCommand(click + ":IDN=" + id + ":XCO=" + radio.groupStart + ":YCO=" + radio.groupEnd, 0, false);

      return;
    }
    else if ((source instanceof ComboBoxControl))
    {
      ComboBoxControl combo = (ComboBoxControl)source;
      // armed is cleared while the server itself changes the selection (setIndex, initCombo,
      // selectComboEx), so those changes are not echoed back as clicks.
      if (!combo.armed) {
        return;
      }
      // The combo is editing a table cell: the chosen text is written into the cell, the cell is
      // measured again and the editor is committed. TBLED is sent with the row and column captured
      // before commitEditor runs.
      if (source == this.cellEditor) {
        String selected = (String)combo.getSelectedItem();
        boolean changed = false;

        // A change counts only when the old text was non-null and differs; for example, "A"
        // replaced by "B" is sent, while a first value over null is not.
        if ((combo.currentItem.text != null) && (!combo.currentItem.text.equals(selected)))
        {
          changed = true;
        }
        combo.currentItem.text = selected;

        combo.currentItem.context.owner.measureCell(combo.currentItem, true, -1, combo.currentItem.cellWidth);

        int row = combo.currentItem.context.owner.editRow;
        int column = combo.currentItem.context.owner.editCol;

        combo.currentItem.context.owner.commitEditor(true);

        if (changed)
        {
          sendCommand("TBLED:IDN=" + combo.currentItem.context.owner.ownerId + ":YCO=" + row + ":XCO=" + column + ":DSC=" + combo.currentItem.text + ":LND=" + combo.getSelectedIndex(), 0, false);
        }

        return;
      }
      id = combo.model.id;

      // LND carries the selected index, which is -1 when nothing is selected.
      sendCommand(click + ":IDN=" + id + ":LND=" + combo.getSelectedIndex(), 0, false);

      return;
    }

    // Check boxes and unmatched sources reach this line; an unmatched source sends IDN=-1.
    sendCommand(click + ":IDN=" + id, 0, fromUser);
  }

  /**
   * The first key typed into a text field, password field or multi-line area sends one CLICK for
   * that control. Other keys are routed to a table or scroll canvas found from the event source.
   */
  public void keyPressed(KeyEvent event)
  {
    if ((event.getSource() instanceof EditableTextField))
    {
      EditableTextField field = (EditableTextField)event.getSource();
      // The edited flag makes the CLICK go out once, until clearClickState resets it; fields that
      // edit a table cell, or whose id is 0 or less, never send it.
      if ((field.edited) || (field == this.cellEditor) || (field.model.id <= 0)) {
        return;
      }
      field.edited = true;

      sendCommand("CLICK:IDN=" + field.model.id, 5, false);
    }
    else if ((event.getSource() instanceof PasswordEditor))
    {
      PasswordEditor editor = (PasswordEditor)event.getSource();
      if ((editor.edited) || (editor == this.cellEditor) || (editor.fieldInfo.id <= 0)) {
        return;
      }
      editor.edited = true;

      sendCommand("CLICK:IDN=" + editor.fieldInfo.id, 5, false);
    }
    else if ((event.getSource() instanceof EditorArea))
    {
      EditorArea area = (EditorArea)event.getSource();
      if ((area.owner.highlighted) || (area.owner == this.cellEditor) || (area.owner.cell.id <= 0)) {
        return;
      }
      area.owner.highlighted = true;

      sendCommand("CLICK:IDN=" + area.owner.cell.id, 5, false);
    }
    else if (((event.getSource() instanceof ActionButton)) &&
      (event.getKeyChar() == '\n'))
    {
      ActionButton button = (ActionButton)event.getSource();
      button.raised = true;
      if ((button.overlay != null) && (button.overlay.buttonState >= 0))
      {
        // With state 0 the overlay is momentary: it goes to 1 on press and back to 0 on release.
        // Otherwise each press toggles it, 1 to 0 and 0 to 1.
        if (button.overlay.state == 0)
        {
          button.overlay.buttonState = 1;
        }
        else if (button.overlay.buttonState > 0)
          button.overlay.buttonState = 0;
        else {
          button.overlay.buttonState = 1;
        }
      }
      button.repaint();
      return;
    }

    // Any other key goes to the table or canvas attached to the source. When the source is the
    // window itself, the first enabled table or canvas on an InteractiveLabel is chosen.
    GridView table = null;
    ScrollCanvas canvas = null;
    if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();
      table = button.subPanel;
      canvas = button.canvas;
    }
    else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();
      table = label.textPainter;
      canvas = label.iconPainter;
    }
    else if ((event.getSource() instanceof CommandWindow)) {
      CommandWindow window = (CommandWindow)event.getSource();
      GridView lastTable = null;
      ScrollCanvas lastCanvas = null;

      for (int i = 0; i < window.tableCount; i++) {
        lastTable = window.gridViews[i];
        if (((lastTable.view instanceof InteractiveLabel)) && (lastTable.view.isEnabled()))
        {
          table = lastTable;
          break;
        }
      }
      if (window.canvases != null) {
        for (int i = 0; i < window.canvasCount; i++) {
          lastCanvas = window.canvases[i];
          if (((lastCanvas.component instanceof InteractiveLabel)) && (lastCanvas.component.isEnabled()))
          {
            canvas = lastCanvas;
            break;
          }
        }
      }
      // Fallback when no table sits on an InteractiveLabel: the last registered table, if it is
      // enabled and does not already have focus (a focused table gets its keys directly).
      if ((table == null) && (lastTable != null) && (lastTable.view.isEnabled()) && (!lastTable.view.hasFocus()))
      {
        table = lastTable;
      }

      if ((canvas == null) && (lastCanvas != null) && (lastCanvas.component.isEnabled()) && (!lastCanvas.component.hasFocus()))
      {
        canvas = lastCanvas;
      }
    }

    // When both a table and a canvas are found, only the table gets the key.
    if (table != null)
    {
      table.handleKey(event.getKeyCode());
    }
    else if (canvas != null)
      canvas.handleKey(event.getKeyCode());
  }

  /**
   * Enter released on a button finishes the press begun in keyPressed and fires the click. Enter
   * in a text, password or multi-line field sends its text as TBLED.
   */
  public void keyReleased(KeyEvent event)
  {
    if (((event.getSource() instanceof ActionButton)) &&
      (event.getKeyChar() == '\n'))
    {
      ActionButton button = (ActionButton)event.getSource();
      button.raised = false;

      // A momentary overlay (state 0) returns to 0 here; a toggling overlay keeps the value
      // keyPressed gave it.
      if ((button.overlay != null) && (button.overlay.buttonState >= 0) && (button.overlay.state == 0))
      {
        button.overlay.buttonState = 0;
      }

      button.repaint();

      // doClick raises an action event, so the click reaches the server through actionPerformed.
      button.doClick();
    }
    else if ((((event.getSource() instanceof EditableTextField)) || ((event.getSource() instanceof PasswordEditor)) || ((event.getSource() instanceof CellScrollPane))) && (event.getKeyChar() == '\n'))
    {
      int id = 0;
      String text = "";
      EditableTextField textField = null;

      if ((event.getSource() instanceof EditableTextField)) {
        textField = (EditableTextField)event.getSource();

        text = textField.getText();
        id = textField.model.id;
      }
      else if ((event.getSource() instanceof PasswordEditor)) {
        PasswordEditor editor = (PasswordEditor)event.getSource();

        text = editor.getText();
        id = editor.fieldInfo.id;
      }
      else if ((event.getSource() instanceof CellScrollPane)) {
        CellScrollPane pane = (CellScrollPane)event.getSource();

        text = pane.getText();
        id = pane.cell.id;
      }

      // The cell-editor path reads the cell through textField. It sends TBLED only when the text
      // changed and the table is no longer editing after commitEditor.
      if (event.getSource() == this.cellEditor) {
        boolean changed = false;
        if ((textField.tableCell.text != null) && (!textField.tableCell.text.equals(text))) {
          changed = true;
        }
        textField.tableCell.text = text;

        textField.tableCell.context.owner.measureCell(textField.tableCell, true, -1, textField.tableCell.cellWidth);

        int row = textField.tableCell.context.owner.editRow;
        int column = textField.tableCell.context.owner.editCol;

        textField.tableCell.context.owner.commitEditor(true);

        if ((changed) &&
          (!textField.tableCell.context.owner.editing)) {
          sendCommand("TBLED:IDN=" + textField.tableCell.context.owner.ownerId + ":YCO=" + textField.tableCell.context.owner.editRow + ":XCO=" + textField.tableCell.context.owner.editCol + ":DSC=" + textField.tableCell.text, 0, false);
        }
      }
      else {
        // A plain field sends its whole text, for example TBLED:IDN=7:DSC=hello.
        sendCommand("TBLED:IDN=" + id + ":DSC=" + text, 0, false);
      }
    }
  }

  public void keyTyped(KeyEvent event)
  {
  }

  /**
   * showFocus is a flag on the button that is set while the button holds keyboard focus.
   */
  public void focusGained(FocusEvent event) {
    if ((event.getSource() instanceof ActionButton)) {
      ((ActionButton)event.getSource()).showFocus = true;
    }
  }

  public void focusLost(FocusEvent event) {
    if ((event.getSource() instanceof ActionButton)) {
      ((ActionButton)event.getSource()).showFocus = false;
    }
  }

  /**
   * Routes presses to the table, canvas, graph or image overlay attached to a button or label. A
   * right-button press is first reported as RCLICK.
   */
  public void mousePressed(MouseEvent event)
  {
    if (event.getButton() == MouseEvent.BUTTON3)
      onRightClick((event.getSource() instanceof ItemList) ? ((ItemList)event.getSource()).scroller : (Component)event.getSource());
    this.pressX = event.getX();
    this.pressY = event.getY();

    // Single-element arrays receive the row and column from handleMouse; a press does not use
    // them.
    int[] columns = new int[1];
    int[] rows = new int[1];

    if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();

      if (!button.isEnabled()) {
        return;
      }
      button.raised = true;
      // The click count of the press; actionPerformed reads it back, although it sends the same
      // CLICK for any depth.
      button.depth = event.getClickCount();
      if (button.subPanel != null) {
        button.subPanel.handleMouse(event.getX(), event.getY(), 0, false, rows, columns);
      }
      else if (button.canvas != null) {
        button.canvas.handleMouse(event.getX(), event.getY(), 0, false, rows);
      }
      else if (button.ownerFrame instanceof GraphWindow)
      {
        ((GraphWindow)button.ownerFrame).mousePressed(event);
      }
      else if ((button.overlay != null) && (button.overlay.buttonState >= 0))
      {
        // The same toggle rules as for Enter in keyPressed: momentary overlays go to 1, toggling
        // overlays flip between 0 and 1.
        if (button.overlay.state == 0)
        {
          button.overlay.buttonState = 1;
        }
        else if (button.overlay.buttonState > 0)
          button.overlay.buttonState = 0;
        else {
          button.overlay.buttonState = 1;
        }
        button.repaint();
      }
    }
    else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();

      if (!label.isEnabled())
        return;
      if (label.textPainter != null)
      {
        label.textPainter.handleMouse(event.getX(), event.getY(), 0, false, rows, columns);

        label.repaint();
      }
      else if (label.iconPainter != null)
      {
        label.iconPainter.handleMouse(event.getX(), event.getY(), 0, false, rows);

        label.repaint();
      }
      else if (label.overlay instanceof GraphWindow)
      {
        ((GraphWindow)label.overlay).mousePressed(event);
      } else if ((label.shapePainter != null) && (label.shapePainter.buttonState >= 0))
      {
        if (label.shapePainter.state == 0)
        {
          label.shapePainter.buttonState = 1;
        }
        else if (label.shapePainter.buttonState > 0)
          label.shapePainter.buttonState = 0;
        else {
          label.shapePainter.buttonState = 1;
        }
        label.repaint();
      }
    }
  }

  /**
   * Ends a press on any control. The last active table's drag state and the active canvas's arrow
   * polling are reset, whatever the source, and the cursor goes back to default.
   */
  public void mouseReleased(MouseEvent event) {
    if (GridView.lastActive != null) {
      GridView.lastActive.resetDragState();
    }
    if (ScrollCanvas.activeCanvas != null) {
      ScrollCanvas.activeCanvas.pollArrows();
    }

    setCursorType(Cursor.DEFAULT_CURSOR);

    int[] columns = new int[1];
    int[] rows = new int[1];

    if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();

      button.raised = false;
      // The release checks a graph owner before a table or canvas, while mousePressed checks the
      // table and canvas first.
      if (button.ownerFrame instanceof GraphWindow) {
        ((GraphWindow)button.ownerFrame).mouseReleased(event);
      }
      else if (button.subPanel != null) {
        // The release passes its click count to handleMouse, where the press passed 0.
        button.subPanel.handleMouse(event.getX(), event.getY(), event.getClickCount(), false, rows, columns);
      }
      else if (button.canvas != null) {
        button.canvas.handleMouse(event.getX(), event.getY(), event.getClickCount(), false, rows);
      }
      else if ((button.overlay != null) && (button.overlay.buttonState >= 0) && (button.overlay.state == 0))
      {
        button.overlay.buttonState = 0;
        button.repaint();
      }
    }
    else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();
      if (label.overlay instanceof GraphWindow) {
        ((GraphWindow)label.overlay).mouseReleased(event);
      }
      else if (label.textPainter != null) {
        label.textPainter.handleMouse(event.getX(), event.getY(), event.getClickCount(), false, rows, columns);
      }
      else if (label.iconPainter != null) {
        label.iconPainter.handleMouse(event.getX(), event.getY(), event.getClickCount(), false, rows);
      }
      else if ((label.shapePainter != null) && (label.shapePainter.buttonState >= 0) && (label.shapePainter.state == 0))
      {
        label.shapePainter.buttonState = 0;
        label.repaint();
      }
    }
  }

  /**
   * Hover highlighting applies only to enabled buttons whose image overlay is a plain menu
   * (buttonState -1), not a toggle.
   */
  public void mouseEntered(MouseEvent event)
  {
    Component component = (Component)event.getSource();
    if ((component instanceof ActionButton)) {
      ActionButton button = (ActionButton)component;
      if ((button.overlay != null) && (button.isEnabled()) && (button.overlay.buttonState == -1))
      {
        button.overlay.highlighted = true;
        button.repaint();
      }
    }
  }

  public void mouseExited(MouseEvent event)
  {
    Component component = (Component)event.getSource();
    if ((component instanceof ActionButton)) {
      ActionButton button = (ActionButton)component;
      if ((button.overlay != null) && (button.isEnabled()) && (button.overlay.buttonState == -1))
      {
        button.overlay.highlighted = false;
        button.repaint();
      }
    }
  }

  /**
   * List clicks send CLICK or DCLICK with the selected line. Clicks on image overlays send the
   * item hit, with its size.
   */
  public void mouseClicked(MouseEvent event)
  {
    if ((event.getSource() instanceof ItemList)) {
      ListPane pane = ((ItemList)event.getSource()).scroller;

      // The selection is stored before sending, so LND matches what the list shows.
      pane.selectedIndex = pane.list.getSelectedIndex();

      int clicks = 1;
      String click = "CLICK";
      if (event.getClickCount() >= 2) {
        clicks = 2;
        click = "DCLICK";
      }
      if ((pane.model.id > 0) && (pane.list.isEnabled())) {
        clicks = 1;
        sendCommand(click + ":IDN=" + pane.model.id + ":LND=" + pane.selectedIndex, 0, false);
      }
    }
    else if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();

      if (!button.isEnabled()) {
        return;
      }
      // Example: a double click at (12,8) on item 2, whose cell is 32 by 32, sends
      // DCLICK:IDN=id:XCO=12:YCO=8:LND=2:WID=32:HIG=32. A miss sends LND=-1:WID=-1:HIG=-1.
      if ((button.overlay != null) && (button.overlay.buttonState < 0)) {
        int width = -1;
        int height = -1;
        int hit = button.overlay.hitTest(event.getX(), event.getY());

        if (hit != -1) {
          width = button.overlay.items[hit].cellW;
          height = button.overlay.items[hit].cellH;
        }
        String prefix;
        if (event.getClickCount() <= 1)
          prefix = "CLICK:IDN=";
        else
          prefix = "DCLICK:IDN=";
        String message = prefix + button.model.id + ":XCO=" + event.getX() + ":YCO=" + event.getY() + ":LND=" + hit + ":WID=" + width + ":HIG=" + height;

        // Sends with the timing check, after clearing the edited flags on text fields.
        clearClickState();
        sendCommand(message, 0, true);
      }
    } else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();

      if (!label.isEnabled()) {
        return;
      }
      if (label.shapePainter != null) {
        int width = -1;
        int height = -1;
        int hit = label.shapePainter.hitTest(event.getX(), event.getY());

        if (hit != -1) {
          width = label.shapePainter.items[hit].cellW;
          height = label.shapePainter.items[hit].cellH;
        }
        String prefix;
        if (event.getClickCount() <= 1)
          prefix = "CLICK:IDN=";
        else
          prefix = "DCLICK:IDN=";
        String message = prefix + label.state.id + ":XCO=" + event.getX() + ":YCO=" + event.getY() + ":LND=" + hit + ":WID=" + width + ":HIG=" + height;

        clearClickState();
        sendCommand(message, 0, true);
      }
    }
  }

  /**
   * Dragging moves a table's or canvas's scroll thumb; false tells the scroll code this is a drag,
   * while mouseMoved passes true for plain hovering.
   */
  public void mouseDragged(MouseEvent event)
  {
    if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();

      if (button.subPanel != null)
        button.subPanel.handleScrollClick(event.getX(), event.getY(), false);
      else if (button.canvas != null)
        button.canvas.moveThumb(event.getX(), event.getY(), false);
    }
    else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();

      if (label.textPainter != null)
        label.textPainter.handleScrollClick(event.getX(), event.getY(), false);
      else if (label.iconPainter != null)
        label.iconPainter.moveThumb(event.getX(), event.getY(), false);
    }
  }

  /**
   * Works out which control, image item, table cell or canvas row is under the pointer. Each time
   * that target changes it can report it to the server and it updates per-item tooltips.
   */
  public void mouseMoved(MouseEvent event)
  {
    // Ignored until the constructor has finished.
    if (!this.initialized) {
      return;
    }
    FormCell cell = null;
    if ((event.getSource() instanceof ActionButton)) {
      ActionButton button = (ActionButton)event.getSource();
      cell = button.model;
      if (button.ownerFrame instanceof GraphWindow) {
        ((GraphWindow)button.ownerFrame).trackMouse(event);
      }
      else if (button.subPanel != null) {
        button.subPanel.handleScrollClick(event.getX(), event.getY(), true);
      }
      else if (button.canvas != null) {
        button.canvas.moveThumb(event.getX(), event.getY(), true);
      }
    }
    else if ((event.getSource() instanceof InteractiveLabel)) {
      InteractiveLabel label = (InteractiveLabel)event.getSource();
      cell = label.state;
      if (label.overlay instanceof GraphWindow) {
        ((GraphWindow)label.overlay).trackMouse(event);
      }
      else if (label.textPainter != null) {
        label.textPainter.handleScrollClick(event.getX(), event.getY(), true);
      }
      else if (label.iconPainter != null) {
        label.iconPainter.moveThumb(event.getX(), event.getY(), true);
      }
    }
    else if ((event.getSource() instanceof MetalComboBoxButton)) {
      cell = ((ComboBoxControl)((MetalComboBoxButton)event.getSource()).getParent()).model;
    }
    MenuEntry item = null;
    int id = -1;
    GridView table = null;
    ScrollCanvas canvas = null;
    int[] columns = new int[1];
    int[] rows = new int[1];
    int itemIndex = -1;
    int itemWidth = -1;
    int itemHeight = -1;
    // Other sources are looked up by position in contentPanel; the window itself maps to index 0.
    if (cell == null) {
      int index = indexOfWidget((Component)event.getSource());
      if ((index >= 0) && (index < this.group.items.size())) {
        cell = (FormCell)this.group.items.elementAt(index);
        id = cell.id;
      }
    }
    else {
      id = cell.id;
    }

    // Cells with id 0 or less are not tracked; the else branch at the end resets the target.
    if ((cell != null) && (cell.id > 0)) {
      this.pressX = event.getX();
      this.pressY = event.getY();

      int row = -1;
      int column = -1;

      ImageMenu bitmap = findBitmap(cell.id);
      if (bitmap != null)
      {
        // For an image menu, the target is the item hit, and WID and HIG carry that item's cell
        // size.
        itemIndex = bitmap.hitTest(this.pressX, this.pressY);
        if (itemIndex != -1) {
          item = bitmap.items[itemIndex];
          itemWidth = bitmap.items[itemIndex].cellW;
          itemHeight = bitmap.items[itemIndex].cellH;
        }
      }
      else if ((table = findTable(cell.id)) != null) {
        // An open combo editor is committed before the table handles the move.
        if ((this.cellEditor != null) && ((this.cellEditor instanceof ComboBoxControl)))
        {
          table.commitEditor(true);
        }

        // The table reports the row and column under the pointer, and those two values are sent as
        // HIG and WID. When either is -1, the previous row and column are kept, so a gap between
        // cells does not count as a new target.
        table.handleMouse(this.pressX, this.pressY, 0, true, rows, columns);
        row = rows[0];
        column = columns[0];
        itemWidth = column;
        itemHeight = row;
        if ((itemWidth == -1) || (itemHeight == -1)) {
          column = this.lastColumn;
          row = this.lastRow;
        }
      } else if ((canvas = findScrollCanvas(cell.id)) != null) {
        canvas.handleMouse(this.pressX, this.pressY, 0, true, rows);
        row = rows[0];
        itemHeight = row;
        if (itemHeight == -1) {
          row = this.lastRow;
        }
      }
      // Reports only when the id, item, column or row differs from the last ones. Only ids from 3
      // to 32766 are sent, with SCR=9999 marking a hover report.
      if (((this.trackingMouse) || (this.extraLabels != null)) &&
        ((this.lastId != cell.id) || (this.lastItemIndex != itemIndex) || (this.lastColumn != column) || (this.lastRow != row)))
      {
        if ((this.trackingMouse) &&
          (cell.id > 2) && (cell.id < 32767)) {
          sendCommand("DCLICK:IDN=" + cell.id + ":SCR=" + 9999 + ":XCO=" + this.pressX + ":YCO=" + this.pressY + ":LND=" + itemIndex + ":WID=" + itemWidth + ":HIG=" + itemHeight, 0, true);
        }

        this.lastId = cell.id;
        this.lastItemIndex = itemIndex;
        this.lastColumn = column;
        this.lastRow = row;

        // Tooltip work is done only for ids registered by setText TOOLTIP.
        LabeledComponent labeledComponent = findLabeledComponent(cell.id);
        if (labeledComponent != null)
        {
          // An earlier empty tooltip set the shared dismiss delay to 0, which hides all tooltips;
          // a delay of 3000 ms is restored before a new tooltip is shown.
          if (devwin.tooltipsOff) {
            ToolTipManager.sharedInstance().setDismissDelay(3000);
            devwin.tooltipsOff = false;
          }

          if (((table != null) && (table.hasTooltips)) || ((canvas != null) && (canvas.hasTooltips)) || ((bitmap != null) && (bitmap.hasTooltips)))
          {
            if (table != null) {
              ItemList2 tableRow;
              DrawItem tableCell;
              if (((tableRow = table.getRow(this.lastRow)) != null) && ((tableCell = tableRow.getItem(this.lastColumn)) != null) && (tableCell.hint != null) && (!tableCell.hint.equals("")))
              {
                table.view.setToolTipText(tableCell.hint);
              }
              else
              {
                // With no hint for the cell, the text is cleared and the shared dismiss delay goes
                // to 0; tooltipsOff records this so the next hover restores it.
                table.view.setToolTipText("");
                ToolTipManager.sharedInstance().setDismissDelay(0);
                devwin.tooltipsOff = true;
              }
            }
            else if (canvas != null) {
              LayoutCell layoutCell;
              if (((layoutCell = canvas.getItem(this.lastRow)) != null) && (layoutCell.tooltip != null) && (!layoutCell.tooltip.equals("")))
              {
                canvas.component.setToolTipText(layoutCell.tooltip);
              }
              else
              {
                canvas.component.setToolTipText("");
                ToolTipManager.sharedInstance().setDismissDelay(0);
                devwin.tooltipsOff = true;
              }
            }
            else if (bitmap != null) {
              if ((item != null) && (item.tooltip != null) && (!item.tooltip.equals("")))
              {
                bitmap.component.setToolTipText(item.tooltip);
              }
              else
              {
                bitmap.component.setToolTipText("");
                ToolTipManager.sharedInstance().setDismissDelay(0);
                devwin.tooltipsOff = true;
              }
            }
          }
        }
      }
    } else {
      // With no trackable cell, the item, column and row are reset so the next valid target counts
      // as a change.
      this.lastItemIndex = -1;
      this.lastId = id;
      this.lastColumn = -1;
      this.lastRow = -1;
    }
  }

  /**
   * Keeps the ListPane's selectedIndex in step with the JList and scrolls the selection into view;
   * a cleared selection (-1) leaves selectedIndex as it was.
   */
  public void valueChanged(ListSelectionEvent event)
  {
    if ((event.getSource() instanceof ItemList)) {
      ListPane pane = ((ItemList)event.getSource()).scroller;

      int selected = pane.list.getSelectedIndex();

      if (selected != -1) {
        pane.selectedIndex = selected;
        try
        {
          pane.list.ensureIndexIsVisible(pane.selectedIndex);
        } catch (Exception e) {
          System.out.println("Exception in MyList valueChanged");
        }
      }
    }
  }

  /**
   * The scroll bar value is a percentage of the layout size; for example, a bounds width of 800
   * and a value of 25 give scrollX 200, after which the content is laid out again.
   */
  public void adjustmentValueChanged(AdjustmentEvent event)
  {
    if (event.getAdjustable().getOrientation() == Adjustable.HORIZONTAL)
      this.layout.scrollX = (this.layout.bounds.width * event.getValue() / 100);
    else
      this.layout.scrollY = (this.layout.bounds.height * event.getValue() / 100);
    this.contentPanel.doLayout();
  }

  /**
   * Records the lock and changes resizability only when it differs from the current state. A
   * top-level window toggles setResizable, while an embedded panel hides and shows its scroll pane
   * so it is repainted.
   */
  public void setLocked(boolean locked)
  {
    this.resizeLocked = locked;
    if (isResizable() == !locked)
      return;
    if (this.panelId == 0) {
      setResizable(!locked);
    }
    else {
      this.scrollIconPane.setVisible(false);
      this.scrollIconPane.setVisible(true);
    }

    // On Windows a top-level window shrinks by 11 by 15 when locked and grows back by the same
    // amount when unlocked; for example, 400x300 becomes 389x285.
    if ((devwin.isWindows) && (this.panelId == 0)) {
      Rectangle bounds = getBounds();
      if (locked) {
        setBounds((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth() - 11, (int)bounds.getHeight() - 15);
      }
      else
        setBounds((int)bounds.getX(), (int)bounds.getY(), (int)bounds.getWidth() + 11, (int)bounds.getHeight() + 15);
    }
  }

  /**
   * Only on Linux: hides and shows the second component of each layout slot whose first component
   * is a HostComponent, which makes it repaint.
   */
  void refreshPanes()
  {
    if ((devwin.isLinux) && (this.paneCount != 0)) {
      for (int i = 0; i < this.paneCount; i++) {
        LayoutSlot slot = this.layoutSlots[i];
        if ((slot.firstComponent == null) || (!(slot.firstComponent instanceof HostComponent)))
          continue;
        slot.secondComponent.setVisible(false);

        slot.secondComponent.setVisible(true);
      }
      return;
    }
  }

  /**
   * The helpers from here to getContentSize forward to contentPanel, where the form's controls
   * live, rather than to the frame's own content pane.
   */
  public void applyFont(Font font)
  {
    this.contentPanel.setFont(font);
  }

  public Component addComponent(Component component)
  {
    return this.contentPanel.add(component);
  }

  public Component addComponentNamed(String name, Component component)
  {
    return this.contentPanel.add(name, component);
  }

  public Component addComponentAt(Component component, int index)
  {
    return this.contentPanel.add(component, index);
  }

  public void removeComponentAt(int index)
  {
    this.contentPanel.remove(index);
  }

  // the control in slot index gives way to a holder in which the panels added next lie on
  // top of each other, so that each child of the content panel still matches one cell
  public void setPanelIndex(int index)
  {
    JPanel holder = new JPanel();
    holder.setLayout(new javax.swing.OverlayLayout(holder));
    // The holder is added at the same index it replaces, so the controls after it keep their
    // positions and still match group.items.
    this.contentPanel.remove(index);
    this.contentPanel.add(holder, index);
  }

  // the panel added last lies on top (a lower child index paints above)
  public void addPanel(JComponent panel, int index)
  {
    ((JComponent)getContentComponent(index)).add(panel, 0);
  }

  public void removeComponent(Component component)
  {
    this.contentPanel.remove(component);
  }

  public LayoutManager getContentLayout()
  {
    return this.contentPanel.getLayout();
  }

  public void setContentLayout(LayoutManager manager)
  {
    this.contentPanel.setLayout(manager);
  }

  public void setContentBackground(Color color)
  {
    this.contentPanel.setBackground(color);
  }

  public Component getContentComponent(int index)
  {
    return this.contentPanel.getComponent(index);
  }

  public int contentComponentCount()
  {
    return this.contentPanel.countComponents();
  }

  public Insets getContentInsets()
  {
    return this.contentPanel.insets();
  }

  public Dimension getContentSize()
  {
    return this.contentPanel.getSize();
  }

  /**
   * A sheet page shows its cursor on the SheetFrame that holds it.
   */
  public void setCursorType(int cursorType)
  {
    if (this.sheet == null)
      setCursor(cursorType);
    else
      this.sheet.setCursor(cursorType);
  }

  /**
   * Returns the id of the first cell whose bounds contain the pointer, or -1. Cells with ids
   * outside 3 to 32766, and the ignored label, are skipped.
   */
  public int findClickableAt(MouseEvent event)
  {
    for (int i = 0; i < this.group.items.size(); i++) {
      FormCell cell = (FormCell)this.group.items.elementAt(i);
      Component component = cell.component;

      if ((component != this.ignoredLabel) && (cell.id > 2) && (cell.id < 32767)) {
        Rectangle rectangle = component.bounds();
        if (rectangle.inside(event.getX(), event.getY()))
        {
          if (((component instanceof ActionButton)) || ((component instanceof ComboBoxControl)) || ((component instanceof EditableTextField)) || ((component instanceof ComboBoxControl)))
          {
            // Coordinates are sent relative to the control; for example, a control at (100,50)
            // clicked at (110,60) sends XCO=10:YCO=10.
            int x = event.getX() - rectangle.x;
            int y = event.getY() - rectangle.y;

            sendCommand("DCLICK:IDN=" + cell.id + ":SCR=" + 9999 + ":XCO=" + x + ":YCO=" + y + ":LND=-1:WID=-1:HIG=-1", 0, true);
          }

          return cell.id;
        }
      }
    }
    return -1;
  }

  public int hitTestIndex(MouseEvent event)
  {
    return -1;
  }

  /**
   * Finds the next occurrence of the marker character from fieldPos and reads the number after it,
   * up to the next tab; fieldPos then moves past that tab. Example: at "x120\ty40\t" with marker
   * 'x' it returns 120 and leaves fieldPos on 'y'.
   */
  public int readIntField(int marker)
  {
    this.fieldPos = this.commandText.indexOf(marker, this.fieldPos);
    this.tokenEnd = this.commandText.indexOf('\t', this.fieldPos + 1);
    int value = Integer.parseInt(this.commandText.substring(this.fieldPos + 1, this.tokenEnd));
    this.fieldPos = (this.tokenEnd + 1);
    return value;
  }

  /**
   * Same scan as readIntField but returns the raw text between the marker and the tab; an empty
   * field gives "".
   */
  public String readStringField(int marker)
  {
    this.fieldPos = this.commandText.indexOf(marker, this.fieldPos);
    this.tokenEnd = this.commandText.indexOf('\t', this.fieldPos + 1);
    String value = this.commandText.substring(this.fieldPos + 1, this.tokenEnd);
    this.fieldPos = (this.tokenEnd + 1);
    return value;
  }

  /**
   * Places this embedded panel in its parent's grid of panels. It sizes and aligns the cell
   * against panels already placed in the same row and column, adds the cell to the parent, and on
   * the last grid cell resizes the parent. Returns the new cell's index in the parent's items.
   */
  int layoutChildren(CommandWindow parent)
  {
    // Shrinks the group to its cells plus a 4-pixel margin, never enlarging it; for example, cells
    // ending at x 196 in a 300-wide group give width 200.
    int maxRight = 0;
    int maxBottom = 0;
    for (int i = 0; i < this.group.items.size(); i++) {
      FormCell cell = (FormCell)this.group.items.elementAt(i);
      int right = cell.x + cell.baseWidth;
      if (right > maxRight)
      {
        maxRight = right;
      }
      int bottom = cell.y + cell.baseHeight;
      if (bottom > maxBottom)
      {
        maxBottom = bottom;
      }
    }

    if ((maxRight != 0) && (maxRight + 4 < this.group.width))
    {
      this.group.width = (maxRight + 4);
    }
    if ((maxBottom != 0) && (maxBottom + 4 < this.group.height))
    {
      this.group.height = (maxBottom + 4);
    }
    Rectangle rectangle = new Rectangle(this.group.x, this.group.y, this.group.width, this.group.height);

    // Converts to the parent's scaled pixel units, in which the sizes below are compared.
    parent.layout.scaleRect(rectangle);

    int width = rectangle.width;
    int height = rectangle.height;
    int left = 0;
    int top = 0;

    // The panels to the left in the same row are found at childWindows index
    // gridRow*gridColumnCount+col (row 1, column 2 in three columns gives 5). The row takes the
    // tallest height, and shorter panels are stretched and stored back unscaled.
    for (int col = 0; col < this.gridColumn; col++) {
      FormCell slot = ((CommandWindow)parent.childWindows.elementAt(this.gridRow * parent.gridColumnCount + col)).activeSlot;

      rectangle.setBounds(slot.x, slot.y, slot.baseWidth, slot.baseHeight);

      parent.layout.scaleRect(rectangle);

      if (rectangle.height >= height) {
        height = rectangle.height;
      }
      else
      {
        rectangle.setBounds(rectangle.x, rectangle.y, rectangle.width, height);

        parent.layout.unscaleRect(rectangle);

        slot.baseHeight = rectangle.height;
      }
    }

    boolean widened = false;
    // The panels above in the same column: the column takes the widest width, and narrower panels
    // are widened, which sets widened.
    for (int row = 0; row < this.gridRow; row++) {
      FormCell slot = ((CommandWindow)parent.childWindows.elementAt(this.gridColumn + parent.gridColumnCount * row)).activeSlot;

      rectangle.setBounds(slot.x, slot.y, slot.baseWidth, slot.baseHeight);

      parent.layout.scaleRect(rectangle);

      if (rectangle.width >= width) {
        width = rectangle.width;
      }
      else
      {
        rectangle.setBounds(rectangle.x, rectangle.y, width, rectangle.height);

        parent.layout.unscaleRect(rectangle);

        slot.baseWidth = rectangle.width;

        widened = true;
      }
    }

    // After a widening, the panels in later columns of the earlier rows are moved by one shift,
    // taken from the first of them (row 0, next column).
    if (widened) {
      int shift = 0;
      for (int row = 0; row < this.gridRow; row++) {
        for (int col = this.gridColumn + 1; col < parent.gridColumnCount; col++) {
          FormCell slot = ((CommandWindow)parent.childWindows.elementAt(col + parent.gridColumnCount * row)).activeSlot;

          rectangle.setBounds(slot.x, slot.y, slot.baseWidth, slot.baseHeight);

          parent.layout.scaleRect(rectangle);

          if ((row == 0) && (col == this.gridColumn + 1))
            shift = left - rectangle.x;
          rectangle.setBounds(rectangle.x + shift, rectangle.y, rectangle.width, rectangle.height);

          parent.layout.unscaleRect(rectangle);

          slot.x = rectangle.x;
        }
      }
    }
    // The left edge is the right edge of the previous column's panel in row 0; the top is the
    // bottom edge of the first panel in the previous row.
    if (this.gridColumn > 0) {
      FormCell slot = ((CommandWindow)parent.childWindows.elementAt(this.gridColumn - 1)).activeSlot;

      rectangle.setBounds(slot.x, slot.y, slot.baseWidth, slot.baseHeight);

      parent.layout.scaleRect(rectangle);

      left = rectangle.x + rectangle.width;
    }
    if (this.gridRow > 0) {
      FormCell slot = ((CommandWindow)parent.childWindows.elementAt((this.gridRow - 1) * parent.gridColumnCount)).activeSlot;

      rectangle.setBounds(slot.x, slot.y, slot.baseWidth, slot.baseHeight);

      parent.layout.scaleRect(rectangle);

      top = rectangle.y + rectangle.height;
    }

    // Adds a kind 3 cell with this panel's id at the computed scaled position to the parent, then
    // looks it up to return its index.
    LayoutUtil.addCell(parent, 3, this.panelId, left, top, width, height, 0, "");

    int index = parent.group.indexOfId(this.panelId);

    // Only the last cell of the grid triggers a resize of the parent.
    if ((this.gridRow == parent.gridRowCount - 1) && (this.gridColumn == parent.gridColumnCount - 1))
    {
      int right = left + width;
      int bottom = top + height;
      FormCell parentSlot = parent.activeSlot;

      boolean resized = false;
      // When the parent is itself a grid cell, it takes the grid's extent, gets scroll bars as
      // needed and is laid out again. Its own slot is shrunk to the scaled height plus 2 when it
      // is taller, and the grandparent is then laid out again.
      if (parent.parentWindow.gridRowCount >= 0) {
        parent.group.width = right;
        parent.layout.bounds.width = right;
        parent.group.height = bottom;
        parent.layout.bounds.height = bottom;

        parent.autoSize = true;
        parent.scrollIconPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);

        parent.scrollIconPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        parent.contentPanel.setSize(parent.layout.bounds.width, parent.layout.bounds.height);

        parent.contentPanel.componentListener.componentResized(null);

        Point point = new Point(parent.layout.bounds.width, parent.layout.bounds.height);

        parent.layout.scalePoint(point);

        if (parentSlot.baseHeight > point.y) {
          resized = true;
          parent.activeSlot.baseHeight = (point.y + 2);
        }

        if (resized)
          parent.parentWindow.contentPanel.componentListener.componentResized(null);
      }
      else {
        // Otherwise the last cell is stretched to fill the parent's slot, less 1 pixel, in each
        // direction where the slot is larger.
        FormCell cell = (FormCell)parent.group.items.elementAt(index);

        Point point = new Point(left, top);
        parent.layout.scalePoint(point);
        Point point2 = new Point(right, bottom);

        parent.layout.scalePoint(point2);

        if (parentSlot.baseHeight > point2.y) {
          cell.baseHeight = (parentSlot.baseHeight - point.y - 1);
          resized = true;
        }
        if (parentSlot.baseWidth > point2.x) {
          cell.baseWidth = (parentSlot.baseWidth - point.x - 1);
          resized = true;
        }
        if (resized) {
          parent.contentPanel.componentListener.componentResized(null);
        }
      }
    }

    return index;
  }

  /**
   * Reads the window spec in commandText. It builds the group of cells, chooses the host (embedded
   * panel, sheet page or top-level frame), creates one control per cell and shows the result. The
   * field readers depend on the spec order.
   */
  public void parseSpec()
  {
    if (this.closed) {
      return;
    }
    boolean createdSheet = false;
    int tab = this.commandText.indexOf('\t');
    // The spec begins with a 10-character command name; anything between it and the first tab is a
    // header. The header is NF for frameless, PANEL<id> or PANEL<id>SHEET<sheet> for embedded
    // pages, and otherwise a sheet id.
    if (tab != 10) {
      if (this.commandText.substring(10, tab).equals("NF")) {
        this.noFrame = true;
      }
      else if (this.commandText.startsWith("OpenWindowPANEL")) {
        // Example: "OpenWindowPANEL12SHEET3" gives panel 12 inside sheet 3. The panel id is passed
        // to a new SheetFrame as its parent slot, then panelId goes back to 0 because the page
        // lives in the sheet.
        String panel = this.commandText.substring(15, tab);

        int sheetPos = panel.indexOf("SHEET");
        if (sheetPos != -1) {
          this.panelId = Integer.parseInt(panel.substring(0, sheetPos));

          int sheetId = Integer.parseInt(panel.substring(sheetPos + 5));
          this.sheet = SheetFrame.findById(sheetId);

          if (this.sheet == null) {
            this.sheet = new SheetFrame(sheetId, this.panelId, this.parentWindow);

            createdSheet = true;
          }
          this.panelId = 0;
        }
        else {
          this.panelId = Integer.parseInt(panel);
        }
      }
      else
      {
        int sheetId = Integer.parseInt(this.commandText.substring(10, tab));

        this.sheet = SheetFrame.findById(sheetId);
        if (this.sheet == null) {
          this.sheet = new SheetFrame(sheetId, 0, null);

          createdSheet = true;
        }
      }
    }

    // The field after the header is skipped; reading starts just after the second tab.
    this.fieldPos = this.commandText.indexOf('\t', tab + 1);
    this.fieldPos += 1;
    this.tokenEnd = 0;

    // Header fields follow in the order m, n, x, y, w, h, t, s, g, b, f, f, f, f, c. The s, g and
    // first three f values are read only to move the cursor.
    this.dialogName = readStringField('m');

    int cellCount = readIntField('n');
    int x = readIntField('x');
    int y = readIntField('y');
    int width = readIntField('w');
    int height = readIntField('h');
    this.windowTitle = readStringField('t');

    readIntField('s');
    readIntField('g');
    int borderStyle;
    if (readIntField('b') > 255)
      borderStyle = 0;
    else {
      borderStyle = 2;
    }
    readStringField('f');
    readIntField('f');
    readIntField('f');
    // The fourth f field turns on hover reporting at the end of parsing, when it equals 1.
    int mouseTracking = readIntField('f');
    this.pageName = readStringField('c');

    this.group = new WidgetGroup(this.dialogName, "dialogname", this.windowTitle, x, y, width, height, this.noFrame);

    if (this.group.frameless)
    {
      this.delegate = new DelegatingWindow(this);
    }

    // Each cell has fields c, i, x, y, w, h, t and b, in this order.
    for (int n = 0; n < cellCount; n++) {
      int kind = readIntField('c');
      int id = readIntField('i');
      int cellX = readIntField('x');
      int cellY = readIntField('y');
      int cellWidth = readIntField('w');
      int cellHeight = readIntField('h');
      String text = readStringField('t');
      int cellBorder = readIntField('b');

      FormCell fc = new FormCell(kind, id, cellX, cellY, cellWidth, cellHeight, text, cellBorder, 1, false);

      this.group.items.add(fc);
    }

    // A grid position is handed out in row-major order from the parent's cursor. For example, with
    // 2 columns and the next cell (0,1), this panel gets (0,1) and the cursor moves to (1,0); the
    // row count grows when a panel lands past the last known row.
    if ((this.panelId != 0) && (this.parentWindow.gridColumnCount >= 0) && (this.parentWindow.gridRowCount >= 0))
    {
      this.gridRow = this.parentWindow.nextGridRow;
      if (this.gridRow >= this.parentWindow.gridRowCount) {
        this.parentWindow.gridRowCount += 1;
      }
      this.gridColumn = this.parentWindow.nextGridColumn;
      if (this.parentWindow.nextGridColumn + 1 >= this.parentWindow.gridColumnCount) {
        this.parentWindow.nextGridColumn = 0;
        this.parentWindow.nextGridRow += 1;
      }
      else {
        this.parentWindow.nextGridColumn += 1;
      }
    }

    // An embedded panel puts its scroll pane in place of the parent's cell at the same index, so
    // the parent's items and controls stay matched.
    if ((this.parentWindow != null) && (this.panelId != 0) && (this.sheet == null)) {
      this.contentPanel = new ResizeHandlingPanel(this);

      ScrollIconPane pane = new ScrollIconPane(this, null, this.contentPanel);

      this.scrollIconPane = pane;

      pane.getViewport().setBackground(Palette.BACKGROUND);

      int index = this.parentWindow.group.indexOfId(this.panelId);
      if (index == -1) {
        // The parent has no cell for this id yet, so one is created at the panel's grid position.
        index = layoutChildren(this.parentWindow);
      }
      this.activeSlot = ((FormCell)this.parentWindow.group.items.elementAt(index));
      this.activeSlot.component = pane;

      // A slot with border style 0 gets no borders and no scroll bars, and autoSize is turned off.
      if (this.activeSlot.borderStyle == 0) {
        Border border = BorderFactory.createEmptyBorder();
        pane.setBorder(border);
        this.contentPanel.setBorder(border);
        this.autoSize = false;

        this.scrollIconPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);

        this.scrollIconPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
      }

      this.activeSlot.labelPanel = this;
      this.parentWindow.contentPanel.remove(index);
      this.parentWindow.contentPanel.add(pane, index);

      // The parent is laid out again so the new pane takes the cell's size.
      this.parentWindow.contentPanel.componentListener.componentResized(null);

      this.scrollIconPane.requestFocus();
    }
    else if (this.sheet != null) {
      this.scrollIconPane = new ScrollIconPane(this, this.sheet, new ResizeHandlingPanel(this));
      this.contentPanel = this.scrollIconPane.contentPanel;
    }
    else {
      this.contentPanel = new ResizeHandlingPanel(this);

      setContentPane(new JPanel(new BorderLayout(0, 0)));

      getContentPane().add(this.contentPanel);

      getContentPane().add("East", this.verticalBar);
      getContentPane().add("South", this.horizontalBar);

      this.horizontalBar.addAdjustmentListener(this);
      this.verticalBar.addAdjustmentListener(this);
      this.canShowScrollbars = true;
    }

    // A frameless window lays out against its delegate, which is the window actually shown.
    if (this.delegate != null)
      this.layout = new ScaledLayout(this.delegate, this.group.width, this.group.height, this);
    else {
      this.layout = new ScaledLayout(this, this.group.width, this.group.height, this);
    }
    this.contentPanel.setLayout(this.layout);

    // Sorting happens before any control is created, so contentPanel's child order follows the
    // sorted items and index lookups stay matched.
    this.group.sortByArea();

    for (int n = 0; n < this.group.items.size(); n++) {
      FormCell fc = (FormCell)this.group.items.elementAt(n);

      // drop the mnemonic marker from the label
      int p = fc.text.indexOf('&', 0);
      // Only the first ampersand is removed; for example, "&File" becomes "File" and "Save &As"
      // becomes "Save As".
      if (p != -1) {
        if (p == 0)
          fc.text = fc.text.substring(1);
        else {
          fc.text = (fc.text.substring(0, p) + fc.text.substring(p + 1));
        }
      }
      // Cell kinds: 1 check box, 2 radio button, 3 button, 4 label, 5 text field, 6 and 9 single-
      // and multi-select lists, 7 and 13 combo boxes, 8 scroll bar, 10 password field, 12 titled
      // group panel; any other kind becomes a label.
      switch (fc.kind) {
      case 1:
        CheckBoxControl checkBox = new CheckBoxControl(this, fc);

        AppletHelper.applyTheme(this.pageName, checkBox);

        this.contentPanel.add(checkBox);
        break;
      case 2:
        RadioButtonControl rb = new RadioButtonControl(this, fc);

        AppletHelper.applyTheme(this.pageName, rb);

        this.contentPanel.add(rb);
        break;
      case 3:
        ActionButton bt = new ActionButton(this, fc);
        // A button with empty text starts out pressed.
        if (fc.text.equals(""))
          bt.pressed = true;
        AppletHelper.applyTheme(this.pageName, bt);
        this.contentPanel.add(bt);
        break;
      case 4:
        InteractiveLabel fl = new InteractiveLabel(this, fc);
        AppletHelper.applyTheme(this.pageName, fl);
        this.contentPanel.add(fl);
        break;
      case 5:
        // A single space in the spec stands for empty text.
        if (fc.text.equals(" "))
          fc.text = "";
        // A text field taller than 22 becomes a multi-line area and is recoded as kind 11, the
        // kind that clearClickState and keyPressed use for it.
        if (fc.baseHeight > 22) {
          fc.kind = 11;
          CellScrollPane csp = new CellScrollPane(this, fc);
          this.contentPanel.add(csp);
          break;
        }
        EditableTextField ef = new EditableTextField(this, fc);

        this.contentPanel.add(ef);
        break;
      case 6:
      case 9:
        ListPane sb = new ListPane(this, fc);
        if (fc.kind == 9)
          sb.list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        else
          sb.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        this.contentPanel.add(sb);

        if (this.listPanels == null)
          this.listPanels = new Vector(12, 10);
        this.listPanels.add(sb);
        break;
      case 7:
      case 13:
        // Kind 13 is recoded as an enabled kind 7 combo, so later code checks only for 7.
        if (fc.kind == 13) {
          fc.kind = 7;
          fc.enabled = true;
        }
        ComboBoxControl cb = new ComboBoxControl(this, fc);
        this.contentPanel.add(cb);
        break;
      case 8:
        boolean vertical = true;
        if (fc.baseWidth > fc.baseHeight)
          vertical = false;
        addComponent(new ScrollBarControl(this, fc));
        break;
      case 10:
        if (fc.text.equals(" "))
          fc.text = "";
        PasswordEditor pe = new PasswordEditor(this, fc);

        this.contentPanel.add(pe);
        break;
      case 12:
        TitledBorder tb = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));

        tb.setTitle(fc.text);

        tb.setTitleFont(devwin.menuFont);

        tb.setTitleColor(Color.black);
        JComponent pan = new JPanel();

        AppletHelper.applyTheme(this.pageName, pan);

        pan.setBorder(tb);
        // The group panel is stored in the cell directly, so setText and setTextStyle can reach
        // its titled border.
        fc.component = pan;
        addComponent(pan);
        break;
      default:
        addComponent(new InteractiveLabel(this, fc));
        break;
      }
    }

    if (this.delegate != null)
    {
      AppletHelper.applyTheme(this.pageName, this.delegate);
    }

    AppletHelper.applyTheme(this.pageName, this.contentPanel);

    // When closed was set before parsing finished, the window is torn down instead of shown.
    if (!this.closed)
    {
      if ((this.panelId != 0) && (this.sheet == null)) {
        // An empty embedded panel takes its slot's size less 2 as its scaled layout bounds and
        // group size.
        if ((this.group.items.size() == 0) && (this.activeSlot != null))
        {
          this.layout.bounds.setBounds(0, 0, this.activeSlot.baseWidth - 2, this.activeSlot.baseHeight - 2);

          this.layout.scaleRect(this.layout.bounds);
          this.group.x = 0;
          this.group.y = 0;
          this.group.width = this.layout.bounds.width;
          this.group.height = this.layout.bounds.height;
        }

        this.scrollIconPane.layout();

        // The parent is packed so it makes room for the new pane.
        this.parentWindow.pack();

        this.scrollIconPane.setVisible(true);
      }
      else if (this.sheet == null) {
        if (this.delegate == null) {
          applyIcon();
          setTitle(this.windowTitle);
        }
      } else {
        this.sheet.addSheetTab(this);

        System.out.println("adding page " + this.windowTitle + " to sheet" + this.sheet.sheetId + " panel=" + this.sheet.parentSlot);

        // Only the first page of a newly created top-level sheet sets the icon, packs and shows
        // the sheet. The sheet also grows by 1 plus the scroll bar sizes, so those bars do not
        // cover the page.
        if ((createdSheet) && (this.sheet.parentSlot == 0)) {
          applyIcon();
          this.sheet.pack();

          Dimension size = this.sheet.getSize();

          this.sheet.setSize(size.width + 1 + this.scrollIconPane.getVerticalScrollBar().getWidth(), size.height + 1 + this.scrollIconPane.getHorizontalScrollBar().getHeight());

          this.sheet.setVisible(true);
        }
      }
      // Mouse and key input is taken from whichever window is actually shown.
      if (this.delegate != null) {
        this.delegate.addMouseListener(this);
        this.delegate.addMouseMotionListener(this);
        this.delegate.addKeyListener(this);
      }
      else
      {
        addMouseListener(this);
        addMouseMotionListener(this);
        addKeyListener(this);
      }
    }
    else
    {
      destroy();
    }
    if (mouseTracking == 1)
      this.trackingMouse = true;
  }

  /**
   * Sets the window icon from the cached image with that name. When the image is not cached yet,
   * it queues a load request naming this window and wakes the loader thread.
   */
  public void applyIcon()
  {
    int index = devwin.thread.findSlot("BMP_SYSV", "local");
    if (index != -1) {
      if (this.sheet == null)
        setIconImage(devwin.images[index]);
      else
        this.sheet.setIconImage(devwin.images[index]);
      return;
    }
    devwin.thread.requests.add(new Item("BMP_SYSV", -2, this, null, null, 0, 6, "local", null, null, null, null));

    devwin.thread.resume();
  }

  /**
   * Handles events on the old AWT path: closing the window, key presses, scroll-line steps, and
   * the action events posted by OpenWindow and by the sendCommand server command.
   */
  public boolean handleEvent(Event event)
  {
    switch (event.id) {
    case Event.WINDOW_DESTROY:
      // Counting the close first keeps a failed CLOSEWINDOW from showing the lost-connection
      // message, since sendCommand shows it only while eventCount is 0.
      this.eventCount += 1;
      // An open group session is ended before the window closes.
      if (this.groupManager != null) {
        handleGroupCommand("callFunction\tgrpEnd\t");
      }

      // A child window only tells the server and returns here while the main window is still open,
      // without destroying itself at this point.
      if (!this.closed)
      {
        String message = "CLOSEWINDOW";
        if (this.windowName.equals("MainWind"))
          message = "CLOSEMAINWINDOW";
        sendCommand(message, 0, false);
        if ((!devwin.window.closed) && (!this.windowName.equals("MainWind"))) {
          return super.handleEvent(event);
        }
      }
      // Closing the main window outside first initialisation ends the whole process.
      if ((!devwin.firstInit) && (this.windowName.equals("MainWind"))) {
        System.out.println("Closing Client");
        System.exit(0);
      }
      destroy();
      return true;
    case Event.KEY_PRESS:
    {
      // Only text and password fields (kinds 5 and 10) get special key handling.
      int index = indexOfComponent((Component)event.target);
      if (index == -1) {
        return super.handleEvent(event);
      }
      FormCell fc = (FormCell)this.group.items.elementAt(index);

      if ((fc.kind != 5) && (fc.kind != 10)) {
        return super.handleEvent(event);
      }
      EditableTextField field = (EditableTextField)event.target;

      // Enter in a cell editor at index 0 writes the text into the table cell and commits it.
      // TBLED is sent only when the table has left edit mode.
      if ((field == this.cellEditor) && (index == 0) && (event.key == Event.ENTER))
      {
        field.tableCell.text = field.getText();

        field.tableCell.context.owner.measureCell(field.tableCell, true, -1, field.tableCell.cellWidth);

        field.tableCell.context.owner.commitEditor(true);

        if (!field.tableCell.context.owner.editing) {
          sendCommand("TBLED:IDN=" + field.tableCell.context.owner.ownerId + ":YCO=" + field.tableCell.context.owner.editRow + ":XCO=" + field.tableCell.context.owner.editCol + ":DSC=" + field.tableCell.text, 0, false);
        }
        return super.handleEvent(event);
      }

      // The first key in a field sends one CLICK, guarded by the edited flag as in keyPressed.
      if ((!field.edited) && (field != this.cellEditor) && (fc.id > 0))
      {
        field.edited = true;

        sendCommand("CLICK:IDN=" + fc.id, 5, false);

        return super.handleEvent(event);
      }
      return super.handleEvent(event);
    }
    case Event.SCROLL_LINE_UP:
    case Event.SCROLL_LINE_DOWN:
    {
      int index = indexOfComponent((Component)event.target);
      if (index == -1) {
        return super.handleEvent(event);
      }
      FormCell fc = (FormCell)this.group.items.elementAt(index);
      // Scroll bars (kind 8) report each line step as SCR=0 for up or SCR=1 for down, with the
      // timing check.
      if ((fc.kind == 8) && (fc.id > 0))
      {
        int down = 0;
        if (event.id == Event.SCROLL_LINE_DOWN)
          down = 1;
        sendCommand("CLICK:IDN=" + fc.id + ":SCR=" + down, 5, true);

        return true;
      }
      return super.handleEvent(event);
    }
    case Event.LIST_SELECT:
      break;
    case Event.ACTION_EVENT:
      if (this.closed) {
        return super.handleEvent(event);
      }

      // The show request that OpenWindow posts has this window as both target and argument. A
      // top-level window is packed and shown, an embedded panel lays out its content again, and a
      // sheet page brings its sheet to the front.
      if ((event.target == this) && (event.arg == this))
      {
        if (this.sheet == null) {
          if (this.panelId == 0) {
            if (this.delegate != null) {
              doLayout();
              this.delegate.pack();
              this.delegate.setVisible(true);
            }
            else {
              doLayout();
              pack();
              setVisible(true);
            }
          }
          else
          {
            this.scrollIconPane.contentPanel.componentListener.componentResized(null);
          }

          toFront();
        } else {
          this.sheet.toFront();

          // An empty page in a sheet that sits inside a parent slot makes that parent lay out
          // again.
          if ((this.sheet.parentSlot != 0) && (this.group.items.size() == 0)) {
            System.out.println("My aassUUa Usituation..");

            this.sheet.parent.getSize();

            this.sheet.parent.contentPanel.componentListener.componentResized(null);
          }
        }

        return true;
      }
      break;
    default:
      return super.handleEvent(event);
    }

    // Events from the layout manager are consumed without a command.
    if (event.target == this.layout) {
      return true;
    }
    boolean fromUser = false;
    int index = indexOfComponent((Component)event.target);
    if (index == -1) {
      return super.handleEvent(event);
    }
    FormCell fc = (FormCell)this.group.items.elementAt(index);
    String click = "CLICK";
    // Radio buttons first select themselves within their group range.
    if (fc.kind == 2) {
      RadioButtonControl radio = (RadioButtonControl)event.target;
      radio.selectGroup(radio.groupStart, radio.groupEnd);
    }
    else if (fc.kind == 3) {
      // Buttons clear the text-field edited flags. Buttons that host a table or canvas are left to
      // the mouse handlers, and buttons and labels (kinds 3 and 4) send with the timing check.
      clearClickState();
      if ((event.target instanceof ActionButton)) {
        ActionButton button = (ActionButton)event.target;
        if ((button.subPanel != null) || (button.canvas != null)) {
          return super.handleEvent(event);
        }
        if ((devwin.legacyLook) && (button.overlay != null)) {
          button.repaint();
        }
      }
      fromUser = true;
    }
    else if (fc.kind == 4) {
      fromUser = true;
    }
    else if ((fc.kind == 7) && ((event.target instanceof ComboBoxControl))) {
      // A disarmed combo is being changed by the server and sends nothing.
      ComboBoxControl combo = (ComboBoxControl)event.target;
      if (!combo.armed) {
        return super.handleEvent(event);
      }
      // A combo editing a table cell at index 0 always sends TBLED with the selected text and
      // index, without comparing against the old text.
      if ((combo == this.cellEditor) && (index == 0)) {
        combo.currentItem.text = (String)combo.getSelectedItem();
        combo.currentItem.context.owner.measureCell(combo.currentItem, true, -1, combo.currentItem.cellWidth);
        combo.currentItem.context.owner.commitEditor(true);
        sendCommand("TBLED:IDN=" + combo.currentItem.context.owner.ownerId + ":YCO=" + combo.currentItem.context.owner.editRow + ":XCO=" + combo.currentItem.context.owner.editCol + ":DSC=" + combo.currentItem.text + ":LND=" + combo.getSelectedIndex(), 0, false);
        return super.handleEvent(event);
      }
      sendCommand(click + ":IDN=" + fc.id + ":LND=" + combo.getSelectedIndex(), 0, false);
      return super.handleEvent(event);
    }
    // Every other action becomes a plain CLICK for the cell.
    sendCommand(click + ":IDN=" + fc.id, 0, fromUser);
    return super.handleEvent(event);
  }

  /**
   * Returning true ends handling of focus events on the AWT path.
   */
  public boolean gotFocus(Event event, Object what)
  {
    return true;
  }

  /**
   * Sends RCLICK with the timing check for a control whose cell id is above 0.
   */
  public void onRightClick(Component component)
  {
    int index = indexOfComponent(component);
    if (index == -1) {
      return;
    }
    FormCell fc = (FormCell)this.group.items.elementAt(index);
    if (fc.id > 0) {
      sendCommand("RCLICK:IDN=" + fc.id, 0, true);
    }
  }

  /**
   * Resets the edit markers of every text field (5), password field (10) and multi-line area (11),
   * so the next key in each sends its CLICK again. The casts rely on contentPanel's order matching
   * group.items.
   */
  public void clearClickState()
  {
    for (int i = 0; i < this.group.items.size(); i++) {
      FormCell cell = (FormCell)this.group.items.elementAt(i);
      if (cell.kind == 5) {
        ((EditableTextField)getContentComponent(i)).edited = false;
      }
      else if (cell.kind == 10) {
        ((PasswordEditor)getContentComponent(i)).edited = false;
      }
      else if (cell.kind == 11)
        ((CellScrollPane)getContentComponent(i)).highlighted = false;
    }
  }

  /**
   * Sends one command to the web port and returns true in every case. PRT names this window's
   * session and MPR names the main window's session. A missing or BAD reply, or an I/O error,
   * destroys the window.
   */
  public boolean sendCommand(String command, int mode, boolean checkTiming)
  {
    int port = this.connection.sessionId;
    int mainPort;
    if (this.windowName.equals("MainWind")) {
      mainPort = port;
      int version = this.applet.javaVersion;
      // The main window appends its Java version as SJV, forced to 2 when runMode is 1.
      if (this.applet.runMode == 1) {
        version = 2;
      }
      command = command + ":SJV=" + version;
    }
    else {
      // Timed sends are dropped, with a log line, before initialisation, within 500 ms of
      // creation, or when the same command repeats within 500 ms.
      if (checkTiming) {
        if (!this.initialized) {
          System.out.println("Too fast click, dialog not initialized yet:" + command);

          return true;
        }
        long now = System.currentTimeMillis();
        if (now < this.createdTime + 500L) {
          System.out.println("Too fast click (less than 500ms)" + command);

          return true;
        }
        if ((command.equals(this.lastCommandSent)) && (now < this.lastClickTime + 500L)) {
          System.out.println("Same command: too fast click (less than 500ms)" + command);

          return true;
        }
        this.lastClickTime = now;
        this.lastCommandSent = command;
      }

      // Child windows always name the main window's session as MPR.
      mainPort = devwin.window.connection.sessionId;
    }

    String base = this.applet.protocol + "://" + this.host;
    if (this.host.indexOf(':') != -1) {
      base = this.applet.protocol + "://[" + this.host + "]";
    }
    String request = base + ":" + this.applet.webPort + "/COM=" + command + ":PRT=" + port + ":MPR=" + mainPort + ":" + "\r\n";

    Socket sock = null;
    DataInputStream reader = null;
    PrintStream writer = null;
    boolean failed = false;
    boolean badWindow = false;
    try {
      // With an SSL factory set, the socket goes to the applet's host and completes the handshake
      // before anything is written.
      if (ServerConnection.sslFactory != null) {
        SSLSocket sslSocket = (SSLSocket)ServerConnection.sslFactory.createSocket(this.applet.host, this.applet.webPort);

        sslSocket.startHandshake();
        sock = sslSocket;
      } else {
        sock = new Socket(this.host, this.applet.webPort);
      }
      // EN uses the default encoding, CN uses MS936 and any other language uses MS932.
      if (!this.applet.language.equals("EN")) {
        if (this.applet.language.equals("CN")) {
          writer = new PrintStream(sock.getOutputStream(), true, "MS936");
        }
        else
        {
          writer = new PrintStream(sock.getOutputStream(), true, "MS932");
        }
      }
      else writer = new PrintStream(sock.getOutputStream());

      writer.println(request);

      reader = new DataInputStream(sock.getInputStream());
      // Only the first reply line is read: null counts as a failure and as a close event, a reply
      // starting with BAD marks a bad window, and anything else is accepted.
      String reply = reader.readLine();
      if (reply == null) {
        System.out.println("rcv=null probably closing tabsheet");
        failed = true;
        this.eventCount += 1;
      }
      else if (reply.startsWith("BAD")) {
        failed = true;
        badWindow = true;
        System.out.println("Server returned: 'bad' window tpo com=" + command);
      }
    }
    catch (IOException e)
    {
      failed = true;
      System.out.println("I/O Exception error" + command);
    }
    finally {
      // Streams and socket are closed whatever happened, and errors while closing are ignored.
      try {
        if (reader != null)
          reader.close();
        if (writer != null)
          writer.close();
        if (sock != null)
          sock.close();
      }
      catch (IOException e)
      {
      }
    }

    if (failed) {
      Component owner = this.applet;
      // The lost-connection message appears only for a top-level, non-sheet window that has not
      // counted any close event.
      if ((this.eventCount == 0) && (this.panelId == 0) && (this.sheet == null)) {
        new MessageThread("Lost connection with the server.\nClosing window.", "Error!", devwin.window, true);
      }

      destroy();

      // Unless the server rejected the window, the applet is also sent WINDOW_DESTROY.
      if (!badWindow)
      {
        owner.postEvent(new Event(owner, Event.WINDOW_DESTROY, null));
      }
    }

    return true;
  }

  /**
   * Runs one server request and returns the reply text, "No" unless the command sets a value. The
   * command is chosen by its prefix, and arguments are the tab-separated fields read by
   * splitFields.
   */
  public String handleCommand(String command) {
    String result = "No";

    if (command.startsWith("setCaption")) {
      // splitFields needs a tab after each field it returns; for example, "setCaption\tMain\t"
      // gives args[1] "Main", and args[2] stays null when no third field follows.
      String[] args = splitFields(command, 3);
      String caption = args[1];
      if (this.sheet != null) {
        // A caption starting with SHEET: renames the whole sheet; any other caption renames this
        // page's tab.
        if (caption.startsWith("SHEET:")) {
          this.sheet.setTitle(caption.substring(6));
        } else
          this.sheet.renameTab(this.scrollIconPane, caption, args[2]);
      }
      else {
        setTitle(caption);
      }
    }
    else if (command.startsWith("showMenu"))
    {
      // Builds a menu bar. "\tm<title>" starts a menu, followed by "\ti<id>\tn<name>" pairs: id 0
      // opens a submenu, and a name starting with ! goes into it. Example:
      // "\tmFile\ti0\tnRecent\ti7\tn!a.txt\ti8\tnExit\t" gives File with submenu Recent holding
      // a.txt, then Exit.
      boolean done = false;
      JMenuBar bar = new JMenuBar();
      int pos = 0;
      JMenu subMenu = null;
      while (!done) {
        int start = command.indexOf("\tm", pos);
        if (start == -1) break;
        int end = command.indexOf('\t', start + 2);
        if (end == -1) break;
        String title = command.substring(start + 2, end);
        int amp = title.indexOf('&', 0);
        if (amp != -1) {
          if (amp == 0)
            title = title.substring(1);
          else {
            title = title.substring(0, amp) + title.substring(amp + 1);
          }
        }
        JMenu menu = new JMenu(title);
        pos = end;
        do
        {
          pos = command.indexOf("\ti", pos);
          if (pos == -1) break;
          int idEnd = command.indexOf('\t', pos + 2);
          if (idEnd == -1) break;
          int itemId = Integer.parseInt(command.substring(pos + 2, idEnd));

          pos = command.indexOf("\tn", idEnd);
          if (pos == -1) break;
          int nameEnd = command.indexOf('\t', pos + 2);
          if (nameEnd == -1) break;
          String name = command.substring(pos + 2, nameEnd);
          pos = nameEnd;
          // "!separator" splits the current submenu; "separator" splits the menu and closes the
          // submenu.
          if ((name.equals("!separator")) && (subMenu != null)) {
            subMenu.addSeparator();
          }
          else if (name.equals("separator")) {
            menu.addSeparator();
            subMenu = null;
          }
          else
          {
            int nameAmp = name.indexOf('&', 0);
            if (nameAmp != -1) {
              if (nameAmp == 0)
                name = name.substring(1);
              else {
                name = name.substring(0, nameAmp) + name.substring(nameAmp + 1);
              }
            }
            if (itemId == 0) {
              subMenu = new JMenu(name);
              menu.add(subMenu);
            }
            else if ((subMenu != null) && (name.charAt(0) == '!'))
              subMenu.add(new MnemonicMenuItem(name.substring(1), itemId, this));
            else {
              subMenu = null;
              menu.add(new MnemonicMenuItem(name, itemId, this));
            }
          }
          // Stops at the end of the command, and moves to the next menu when the next two
          // characters are "\tm".
          if (pos + 1 >= command.length()) {
            done = true;
            break;
          }
        } while (!command.substring(pos, pos + 2).equals("\tm"));
        bar.add(menu);
        if (done || pos == -1) {
          break;
        }
      }
      // The first menu bar makes the layout bounds 16 wider and 5 taller before packing.
      if ((getJMenuBar() == null) && (this.layout != null)) {
        this.layout.bounds.width += 16;
        this.layout.bounds.height += 5;
      }
      setJMenuBar(bar);
      pack();
      doLayout();
      return result;
    }
    else if (command.startsWith("error"))
    {
      new MessageThread(command.substring(6), "Error!", this, true);
    }
    else if (command.startsWith("message"))
    {
      // The text after "message" and one separator is title, tab, body; the title goes to the
      // dialog caption.
      String text = command.substring(8);
      int tab = text.indexOf('\t', 0);
      new MessageThread(text.substring(tab + 1), text.substring(0, tab), this, false);
    }
    else if (command.startsWith("confirm")) {
      // The main window in runMode 0 does not wait for an answer and always replies "No";
      // otherwise the reply is the box's result.
      boolean wait = true;
      if ((this == devwin.window) && (this.applet.runMode == 0)) {
        wait = false;
      }
      OptionBox box;
      // The M variants construct their box with TimeoutThread(59) where the others use
      // TimeoutThread(9).
      if (command.startsWith("confirmM")) {
        box = new OptionBox(this, "Confirm", command.substring(9), wait, false, this.applet, new TimeoutThread(59, null));
      }
      else
        box = new OptionBox(this, "Confirm", command.substring(8), wait, false, this.applet, new TimeoutThread(9, null));

      if (!wait)
        result = "No";
      else
        result = box.result;
    }
    else if (command.startsWith("yesNo")) {
      toFront();
      boolean wait = true;
      if ((this == devwin.window) && (this.applet.runMode == 0)) {
        wait = false;
      }
      OptionBox box;
      if (command.startsWith("yesNoM")) {
        box = new OptionBox(this, "Answer", command.substring(7), wait, true, this.applet, new TimeoutThread(59, null));
      }
      else
        box = new OptionBox(this, "Answer", command.substring(6), wait, true, this.applet, new TimeoutThread(9, null));

      if (!wait)
        result = "No";
      else
        result = box.result;
    }
    else if (command.startsWith("OpenWindow")) {
      CommandWindow child = new CommandWindow(this.host, "Child", this, command, this.applet);

      // A child opened from the window titled "Devices Types" is not added to childWindows, so
      // destroy does not close it with this one.
      if (!getTitle().equals("Devices Types"))
        this.childWindows.add(child);
      // The posted action event makes handleEvent lay out and show the child.
      child.postEvent(new Event(child, Event.ACTION_EVENT, child));

      // The reply gives the server the child's session port.
      result = "PRT=" + child.connection.sessionId;
    }
    else if (command.startsWith("shutDownWindow")) {
      destroy();
    }
    else if (command.startsWith("closeApplet")) {
      System.out.println("closeApplet***********");
      destroy();
    }
    else if (command.startsWith("setText")) {
      // setText takes an id and a text. Text starting with TOOLTIP: sets tooltips instead of
      // changing what the control shows.
      String[] args = splitFields(command, 3);
      int id = Integer.parseInt(args[1]);
      String text = args[2];
      int index = indexOfSlot(id);
      // A null text means the command lacked a tab after the text field.
      if ((index == -1) || (text == null))
        return "No";
      FormCell fc = (FormCell)this.group.items.elementAt(index);
      Component component = getContentComponent(index);

      if (text.startsWith("TOOLTIP:")) {
        String tip = text.substring(8);

        ItemTree tree = null;
        ScrollCanvas canvas = null;
        ImageMenu bitmap = null;
        int colon;
        // "TOOLTIP:LED:<n>:<text>" sets item n of an image menu, tree or canvas; a backquote
        // becomes a line break, so "a`b" turns into <html>a<br>b</html>.
        if ((tip.startsWith("LED:")) && ((colon = tip.indexOf(':', 4)) != -1) && ((((bitmap = findBitmap(id)) != null) && (bitmap.items != null) && (bitmap.itemCount > 0)) || ((tree = findTree(id)) != null) || ((canvas = findScrollCanvas(id)) != null)))
        {
          int item = Integer.parseInt(tip.substring(4, colon));
          if (bitmap != null) {
            MenuEntry entry;
            if ((item < bitmap.itemCount) && ((entry = bitmap.items[item]) != null)) {
              String value = tip.substring(colon + 1);
              if (value.indexOf("`") != -1) {
                value = "<html>" + value.replaceAll("`", "<br>") + "</html>";
              }
              entry.tooltip = value;
              bitmap.hasTooltips = true;
            }
          }
          else if (tree != null) {
            String value = tip.substring(colon + 1);
            if (value.indexOf("`") != -1) {
              value = "<html>" + value.replaceAll("`", "<br>") + "</html>";
            }
            tree.setNodeText(item, value);
          }
          else {
            LayoutCell layoutCell;
            if ((canvas != null) && ((layoutCell = canvas.getItem(item)) != null)) {
              String value = tip.substring(colon + 1);
              if (value.indexOf("`") != -1) {
                value = "<html>" + value.replaceAll("`", "<br>") + "</html>";
              }
              layoutCell.tooltip = value;
              canvas.hasTooltips = true;
            }
          }

          // Once the item tooltip is set, the control's own tooltip is cleared.
          tip = "";
        }
        else {
          int colonPos;
          GridView table;
          // "TOOLTIP:TABLE:<row>:<col>:<text>" sets a cell hint; for example, "TABLE:2:4:Max" sets
          // row 2, column 4 to "Max".
          if ((tip.startsWith("TABLE:")) && ((colonPos = tip.indexOf(':', 6)) != -1) && ((table = findTable(id)) != null))
          {
            int row = Integer.parseInt(tip.substring(6, colonPos));
            int nextColon = tip.indexOf(':', colonPos + 1);
            int column = Integer.parseInt(tip.substring(colonPos + 1, nextColon));
            ItemList2 tableRow;
            DrawItem tableCell;
            if (((tableRow = table.getRow(row)) != null) && ((tableCell = tableRow.getItem(column)) != null)) {
              String value = tip.substring(nextColon + 1);
              if (value.indexOf("`") != -1) {
                value = "<html>" + value.replaceAll("`", "<br>") + "</html>";
              }
              tableCell.hint = value;
              table.hasTooltips = true;
            }
            tip = "";
          }
        }

        if ((fc.component instanceof JComponent)) {
          JComponent target = (JComponent)fc.component;
          // a list or a multi-line field takes the mouse in its scroll pane's view
          if (((target instanceof ListPane)) || ((target instanceof CellScrollPane)))
            target = (JComponent)((javax.swing.JScrollPane)target).getViewport().getView();
          // The control-level tooltip is cleared or set here; the id is also recorded in
          // extraLabels, which mouseMoved uses to drive per-item tooltips.
          if (tip == "") {
            target.setToolTipText(null);
          }
          else {
            if (tip.indexOf("`") != -1) {
              tip = "<html>" + tip.replaceAll("`", "<br>") + "</html>";
            }
            target.setToolTipText(tip);
          }
          if (this.extraLabels == null)
            this.extraLabels = new Vector(10, 2);
          LabeledComponent label = findLabeledComponent(id);
          if (label != null) {
            label.text = tip;
          }
          else {
            label = new LabeledComponent(id, tip);

            this.extraLabels.add(label);
          }
          label.component = target;
        }
        return "No";
      }
      // Plain setText changes what the control shows, for each control type; in multi-line areas
      // backquotes become newlines.
      if ((component instanceof InteractiveLabel)) {
        ((InteractiveLabel)component).setText(text);
      }
      else if ((component instanceof EditableTextField))
        ((EditableTextField)component).setText(text);
      else if ((component instanceof PasswordEditor))
        ((PasswordEditor)component).setText(text);
      else if ((component instanceof CellScrollPane)) {
        text = text.replace('`', '\n');
        ((CellScrollPane)component).textArea.setText(text);
      }
      else if ((component instanceof ActionButton)) {
        ((ActionButton)component).setLabel(text);
      }
      else if ((component instanceof CheckBoxControl))
        ((CheckBoxControl)component).setLabel(text);
      if ((component instanceof RadioButtonControl)) {
        ((RadioButtonControl)component).setLabel(text);
      }
      else {
        TitledBorder border;
        // A titled group panel (kind 12) gets the text as its border title; any other type ends
        // here with "No".
        if ((fc == null) || (fc.kind != 12) || (!(component instanceof JPanel)) || ((border = (TitledBorder)((JPanel)component).getBorder()) == null))
          return "No";
        border.setTitle(text);
        component.repaint();
      }
    }
    else if (command.startsWith("getText")) {
      // Reads up to 200 ids and stops at a null, empty or line-break field. The texts are joined
      // with tabs; for example, ids 4 and 9 give "text4\ttext9".
      String[] args = splitFields(command, 201);
      result = "Er:getText";
      for (int i = 1; (i < args.length) && (args[i] != null) && (!args[i].equals("")) && (args[i].charAt(0) != '\r') && (args[i].charAt(0) != '\n'); i++)
      {
        int id = Integer.parseInt(args[i]);
        int index = indexOfSlot(id);
        Component component;
        String text;
        if ((index != -1) && ((component = getContentComponent(index)) != null)) {
          JEditorPane page;
          // A web pane returns its page URL, and multi-line areas return newlines as backquotes.
          if ((page = findWebPane(id)) != null)
            text = page.getPage().toExternalForm();
          else if ((component instanceof InteractiveLabel))
            text = ((InteractiveLabel)component).getText();
          else if ((component instanceof EditableTextField))
            text = ((EditableTextField)component).getText();
          else if ((component instanceof PasswordEditor))
            text = ((PasswordEditor)component).getText();
          else if ((component instanceof CellScrollPane))
            text = ((CellScrollPane)component).textArea.getText().replace('\n', '`');
          else if ((component instanceof ActionButton))
            text = ((ActionButton)component).getLabel();
          else if ((component instanceof CheckBoxControl))
            text = ((CheckBoxControl)component).getLabel();
          else if ((component instanceof RadioButtonControl))
            text = ((RadioButtonControl)component).getLabel();
          else if ((component instanceof ComboBoxControl))
            text = (String)((ComboBoxControl)component).getSelectedItem();
          else {
            text = "Er:getText";
          }
        } else {
          text = "Er:getText";
        }
        // An empty text is replaced by the applet's emptyToken, so the reply never holds an empty
        // field.
        if (text.equals("")) {
          text = this.applet.emptyToken;
        }
        if (i == 1)
          result = text;
        else {
          result = result + "\t" + text;
        }
      }
    }
    else if (command.startsWith("clearListBox")) {
      int id = Integer.parseInt(splitFields(command, 2)[1]);
      int index = indexOfSlot(id);
      if (index == -1) {
        return "No";
      }
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;

        // Clears both the items and the stored selection before handing the empty data to the
        // JList.
        lp.items.setSize(0);
        lp.selectedIndex = -1;
        lp.list.setListData(lp.items);
      }
      else {
        GridView table = findTable(id);
        if (table != null) {
          table.clearRows();
        }
      }
    }
    else if ((command.startsWith("getNLines")) || (command.startsWith("selectLastLine"))) {
      int index = indexOfSlot(Integer.parseInt(splitFields(command, 2)[1]));
      if (index == -1) {
        return "Er";
      }
      Component component = getContentComponent(index);
      // The reply is the item count of a list or combo followed by a space, and "0 " for other
      // controls; selectLastLine also selects the last list line.
      int count = 0;
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;

        count = lp.items.size();
        if ((command.startsWith("selectLastLine")) && (count != 0)) {
          lp.selectedIndex = (count - 1);
          lp.list.setSelectedIndex(count - 1);
        }
      }
      else if ((component instanceof ComboBoxControl)) {
        count = ((ComboBoxControl)component).getItemCount();
      }

      result = count + " ";
    }
    else if (command.startsWith("isLineSelected")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int line = Integer.parseInt(args[2]);
      int index = indexOfSlot(id);
      if (index == -1)
        return "Er";
      Component component = getContentComponent(index);
      // "1 " when the list line is selected, otherwise "0 ", also for controls that are not lists.
      int selected = 0;
      if ((component instanceof ListPane))
      {
        if (((ListPane)component).list.isSelectedIndex(line))
          selected = 1;
        else {
          selected = 0;
        }
      }
      result = selected + " ";
    }
    else if (command.startsWith("deleteLine")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int line = Integer.parseInt(args[2]);
      int index = indexOfSlot(id);

      if (index == -1)
        return "Er";
      Component component = getContentComponent(index);
      int deleted = 0;
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;
        int selected;
        // Line -1 means the selected line; nothing changes when no line is selected or the line is
        // past the end.
        if (line == -1) {
          selected = lp.list.getSelectedIndex();
          lp.selectedIndex = selected;
        }
        else {
          selected = line;
        }
        if ((selected != -1) && (selected < lp.items.size()))
        {
          lp.items.remove(selected);
          lp.list.setListData(lp.items);
          deleted = 1;
          if (selected == lp.selectedIndex) {
            if (selected < lp.items.size()) {
              lp.list.setSelectedIndex(selected);
            }
            else {
              int last = lp.items.size() - 1;
              lp.selectedIndex = last;
              if (last >= 0)
                lp.list.setSelectedIndex(last);
            }
          }
          else {
            if (selected < lp.selectedIndex)
              lp.selectedIndex -= 1;
            lp.list.setSelectedIndex(lp.selectedIndex);
          }
        }
      }
      else
      {
        // For a table the row is removed and the reply is always "1 ".
        GridView table = findTable(id);
        if (table != null)
          table.removeRow(line);
        deleted = 1;
      }
      result = deleted + " ";
    }
    else if (command.startsWith("add2List")) {
      // add2List takes an id, a position (-1 for the selected line), an insert flag and the text.
      String[] args = splitFields(command, 5);

      int id = Integer.parseInt(args[1]);
      int position = Integer.parseInt(args[2]);
      int insert = Integer.parseInt(args[3]);
      String text = args[4];
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("add2List for " + this.group.name + " no control=" + id);

        return "No";
      }
      FormCell fc = (FormCell)this.group.items.elementAt(index);
      Component component = fc.component;
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;
        if (position == -1) {
          position = lp.list.getSelectedIndex();
          lp.selectedIndex = position;
        }
        // Inserting at or before the selection moves it down by one, so it stays on the same item;
        // for example, selection 2 and an insert at 1 give 3. Without insert, or without a
        // position, the text is appended.
        if ((insert == 1) && (position != -1)) {
          lp.items.add(position, text);
          if (position <= lp.selectedIndex)
            lp.selectedIndex += 1;
        }
        else {
          lp.items.add(text);
        }
        lp.list.setListData(lp.items);
        if (lp.selectedIndex != lp.list.getSelectedIndex()) {
          lp.list.setSelectedIndex(lp.selectedIndex);
        }
        lp.doLayout();
      }
      else if ((component instanceof InteractiveLabel)) {
        ((InteractiveLabel)component).setText(text);
      }
      else if ((component instanceof EditableTextField)) {
        EditableTextField field = (EditableTextField)component;
        field.setText(text);
        // A text field becomes read-only. In the legacy look it is also moved left and widened by
        // 6 and made 1 shorter; otherwise it gets the small font.
        if (!devwin.legacyLook) {
          field.setFont(devwin.smallFont);
        }
        else {
          field.select(0, 0);
          fc.x -= 6;
          fc.baseWidth += 6;
          fc.baseHeight -= 1;
        }
        field.setEditable(false);
      }
    }
    else if (command.startsWith("getString")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int line = Integer.parseInt(args[2]);
      int index = indexOfSlot(id);
      if (index == -1)
        return "Er:getString";
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;
        // Line -1 means the selected line; an invalid line gives "Er:getString".
        if (line == -1) {
          line = lp.list.getSelectedIndex();
        }
        if ((line == -1) || (line >= lp.items.size())) {
          return "Er:getString";
        }
        result = (String)lp.items.elementAt(line);
      }
      else if ((component instanceof ComboBoxControl)) {
        JComboBox box = (ComboBoxControl)component;
        if (line == -1) {
          line = box.getSelectedIndex();
        }
        if (line == -1) {
          return "Er:getString";
        }
        result = (String)box.getItemAt(line);
      }
      else if ((component instanceof ComboBoxControl)) {
        JComboBox box = (ComboBoxControl)component;
        if (line == -1) {
          result = (String)box.getSelectedItem();
          System.out.println("MyCombo=" + result);
        }
        else {
          int selected = box.getSelectedIndex();
          if (selected == -1) {
            return "Er:getString";
          }
          result = (String)box.getItemAt(selected);
        }
      }
      else if ((component instanceof EditableTextField)) {
        result = ((EditableTextField)component).getText();
      }
      else if ((component instanceof InteractiveLabel)) {
        result = ((InteractiveLabel)component).getText();
      }
      else {
        // Controls without text reply with the applet's emptyToken.
        result = this.applet.emptyToken;
      }
    }
    else if (command.startsWith("replaceLine")) {
      String[] args = splitFields(command, 4);

      int id = Integer.parseInt(args[1]);
      int line = Integer.parseInt(args[2]);
      String text = args[3];
      int index = indexOfSlot(id);
      if (index == -1) {
        return "No";
      }
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;
        int selected;
        // Replaces the chosen line, or appends the text when the line is missing or past the end.
        if (line == -1) {
          selected = lp.list.getSelectedIndex();
          lp.selectedIndex = selected;
        }
        else {
          selected = line;
        }
        if ((selected != -1) && (selected < lp.items.size())) {
          lp.items.setElementAt(text, selected);
          lp.list.setListData(lp.items);
        }
        else {
          lp.items.add(text);
          lp.list.setListData(lp.items);
        }
        if (lp.selectedIndex != lp.list.getSelectedIndex()) {
          lp.list.setSelectedIndex(lp.selectedIndex);
        }
      }
    }
    else if (command.startsWith("getIndex")) {
      String[] args = splitFields(command, 2);
      int selected = -1;
      int index = indexOfSlot(Integer.parseInt(args[1]));
      if (index == -1) {
        return "Er:getIndex";
      }
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        // A list with no selection is an error, while a combo replies with its index even when it
        // is -1.
        selected = ((ListPane)component).list.getSelectedIndex();
        if (selected == -1) {
          return "Er:getIndex";
        }
      }
      else if ((component instanceof ComboBoxControl)) {
        selected = ((ComboBoxControl)component).getSelectedIndex();
      }
      result = selected + " ";
    }
    else if (command.startsWith("setIndex")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int line = Integer.parseInt(args[2]);

      int index = indexOfSlot(id);
      if (index == -1)
        return result;
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;

        // The stored selection is always set, but the JList follows only when the line exists.
        lp.selectedIndex = line;
        if (line < lp.items.size())
          lp.list.setSelectedIndex(line);
      }
      else if ((component instanceof ComboBoxControl)) {
        ComboBoxControl cb = (ComboBoxControl)component;
        if (line < cb.getItemCount()) {
          // The combo is disarmed so this change is not echoed back as a click.
          cb.armed = false;
          cb.setSelectedIndex(line);
          cb.armed = true;
        }
      }
      else {
        GridView table = findTable(id);
        // For a table, line -1 commits the open cell editor. The reply is always "No".
        if ((table != null) && (line == -1)) {
          table.commitEditor(true);
        }
      }
    }
    else if (command.startsWith("tableOperation")) {
      String[] args = splitFields(command, 4);

      int id = Integer.parseInt(args[1]);
      GridView table = findTable(id);
      if (table == null) {
        System.out.println("bad control for tableOperation:" + id);
        return "No";
      }

      // PRINTR prints the table; the other modes ask for a file name and save it.
      if (args[2].equals("PRINTR")) {
        new PagePrinter(table, args[3]);
      }
      else {
        JFileChooser chooser = new JFileChooser();
        ExtensionFileFilter filter;
        // Any mode containing ",CSV" offers the csv filter, and the others offer txt.
        if (args[2].indexOf(",CSV") != -1)
          filter = new ExtensionFileFilter(new String[] { "csv" }, "csv files");
        else {
          filter = new ExtensionFileFilter(new String[] { "txt" }, "txt files");
        }

        chooser.addChoosableFileFilter(filter);

        // Only the last path segment of the suggested name is kept, with either slash; for
        // example, "C:\data\t.csv" becomes "t.csv".
        String fileName = args[3];
        int slash = fileName.lastIndexOf('/');
        if (slash == -1)
          slash = fileName.lastIndexOf('\\');
        if (slash != -1) {
          fileName = fileName.substring(slash + 1);
        }

        chooser.setSelectedFile(new File(fileName));

        if (chooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
          String path = chooser.getSelectedFile().getPath();
          // The four mode strings choose saveToFile(path, withTitle, csv); an unknown mode saves
          // nothing but still reports "Table saved".
          if (args[2].equals("SAVETEXTR")) {
            table.saveToFile(path, false, false);
          }
          else if (args[2].equals("SAVETEXTR,CSV")) {
            table.saveToFile(path, false, true);
          }
          else if (args[2].equals("SAVETEXTWITHTITLER")) {
            table.saveToFile(path, true, false);
          }
          else if (args[2].equals("SAVETEXTWITHTITLER,CSV")) {
            table.saveToFile(path, true, true);
          }

          new MessageThread("Table saved in file:\n" + path, "Done", this, false);
        }
      }
    }
    else if (command.startsWith("findLBString")) {
      int found = -1;
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      String prefix = args[2];

      int index = indexOfSlot(id);
      if (index == -1)
        return "Er:findLBString";
      Component component = getContentComponent(index);
      if ((component instanceof ListPane)) {
        ListPane lp = (ListPane)component;
        for (int i = 0; i < lp.items.size(); i++) {
          String line = (String)lp.items.elementAt(i);

          // The first line whose start matches the prefix, ignoring case, is selected; the reply
          // is its index or -1, followed by a space.
          if ((line.length() >= prefix.length()) && (line.substring(0, prefix.length()).equalsIgnoreCase(prefix)))
          {
            found = i;
            lp.selectedIndex = found;
            lp.list.setSelectedIndex(found);

            break;
          }
        }
      }

      result = found + " ";
    }
    else if (command.startsWith("initCombo")) {
      ComboBoxControl cb = null;
      StringTokenizer st = new StringTokenizer(command, "\t");

      // The tokens are the name, the combo id, a mode and then the items; for example,
      // "initCombo\t7\t2\tA\tB" clears combo 7 if it has items, then adds A and B.
      int count = st.countTokens();
      int state = 0;
      int oldCount = 0;
      for (int i = 0; i < count; i++) {
        String token = st.nextToken();
        if (token.equalsIgnoreCase("initCombo"))
        {
          state = 1;
        }
        else if (state == 1) {
          int index = indexOfSlot(Integer.parseInt(token));
          if (index == -1) {
            return "No";
          }
          Component component = getContentComponent(index);
          if (!(component instanceof ComboBoxControl))
          {
            return "No";
          }
          cb = (ComboBoxControl)component;
          cb.armed = false;
          oldCount = cb.getItemCount();
          state = 2;
        }
        else if (state == 2) {
          // Only a mode above 1 clears existing items; a lower mode appends.
          if ((Integer.parseInt(token) > 1) && (oldCount != 0))
            cb.removeAllItems();
          state = 3;
        }
        else {
          cb.addItem(token);

          state++;
        }
      }
      // The combo is armed again after filling, so later user choices are reported.
      cb.armed = true;
    }
    else if (command.startsWith("selectComboEx")) {
      String[] args = splitFields(command, 4);

      int id = Integer.parseInt(args[1]);
      String text = args[2];
      int exact = Integer.parseInt(args[3]);

      int index = indexOfSlot(id);
      if (index == -1)
        return "No";
      ComboBoxControl cb = (ComboBoxControl)getContentComponent(index);
      int count = cb.getItemCount();
      cb.armed = false;
      // With exact 1 the text is selected as is; otherwise the first item starting with the text
      // is selected, and nothing changes when none does.
      if (exact != 1) {
        for (int i = 0; i < count; i++) {
          if (((String)cb.getItemAt(i)).startsWith(text)) {
            cb.setSelectedIndex(i);

            break;
          }
        }
      }
      else {
        cb.setSelectedItem(text);
      }
      cb.armed = true;
    }
    else if (command.startsWith("checkButton")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int state = Integer.parseInt(args[2]);

      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("No component id=" + id + " for checkButton");

        return "No";
      }
      Component component = getContentComponent(index);
      if ((component instanceof CheckBoxControl)) {
        AbstractButton button = (CheckBoxControl)getContentComponent(index);
        // State 0 clears a check box or radio button, and any other value sets it.
        if (state == 0) {
          button.setSelected(false);
        }
        else {
          button.setSelected(true);
        }
      }
      else if ((component instanceof RadioButtonControl)) {
        AbstractButton button = (RadioButtonControl)getContentComponent(index);
        if (state == 0) {
          button.setSelected(false);
        }
        else {
          button.setSelected(true);
        }
      }
      else if ((component instanceof ActionButton)) {
        ActionButton button = (ActionButton)component;
        // A toggling image overlay takes the state value directly.
        if ((button.overlay != null) && (button.overlay.buttonState >= 0)) {
          button.overlay.buttonState = state;

          button.repaint();
        }
      }
    }
    else if (command.startsWith("isCheckButton")) {
      String[] args = splitFields(command, 2);

      int index = indexOfSlot(Integer.parseInt(args[1]));

      if (index == -1)
        return "0 ";
      Component component = getContentComponent(index);
      if ((component instanceof CheckBoxControl)) {
        int checked;
        if (((CheckBoxControl)getContentComponent(index)).isSelected())
          checked = 1;
        else {
          checked = 0;
        }
        result = checked + " ";
      }
      else if ((component instanceof RadioButtonControl)) {
        int checked;
        if (((RadioButtonControl)getContentComponent(index)).isSelected())
          checked = 1;
        else {
          checked = 0;
        }
        result = checked + " ";
      }
      else {
        // "1 " or "0 " for check boxes and radio buttons; a toggling overlay replies with its
        // buttonState. A button without a toggle overlay leaves "No".
        if (!(component instanceof ActionButton)) {
          return "0 ";
        }
        ActionButton button = (ActionButton)component;
        if ((button.overlay != null) && (button.overlay.buttonState >= 0))
          result = button.overlay.buttonState + " ";
      }
    }
    else if (command.startsWith("radioButton")) {
      String[] args = splitFields(command, 4);

      int first = Integer.parseInt(args[1]);
      int last = Integer.parseInt(args[2]);

      // Selects the radio button with id args[3] within the group range from args[1] to args[2].
      int index = indexOfSlot(Integer.parseInt(args[3]));
      if (index == -1) {
        return "No";
      }
      ((RadioButtonControl)getContentComponent(index)).selectGroup(first, last);
    }
    else if (command.startsWith("isRadioButton")) {
      String[] args = splitFields(command, 3);

      int first = Integer.parseInt(args[1]);
      int last = Integer.parseInt(args[2]);

      // Replies with the first selected id in the range, or with the first id when none is
      // selected; for example, 10 to 13 with 12 selected gives "12 ".
      int selected = first;
      for (int i = first; i <= last; i++) {
        int index = indexOfSlot(i);
        if ((index != -1) && (((RadioButtonControl)getContentComponent(index)).isSelected())) {
          selected = i;
          break;
        }
      }
      return selected + " ";
    }
    else if (command.startsWith("sendCommand")) {
      String[] args = splitFields(command, 3);

      int id = Integer.parseInt(args[1]);
      int mode = Integer.parseInt(args[2]);
      int index = indexOfSlot(id);
      // An id without a control is sent straight to the server, as DCLICK when mode is 2 and CLICK
      // otherwise.
      if (index == -1) {
        String click = "CLICK";
        if (mode == 2)
          click = "DCLICK";
        sendCommand(click + ":IDN=" + id, 0, false);
      }
      else {
        Component component = getContentComponent(index);

        int eventId = Event.ACTION_EVENT;
        // A list with mode 1 sends its current selection.
        if (((component instanceof ListPane)) && (mode == 1)) {
          ListPane lp = (ListPane)component;

          sendCommand("CLICK:IDN=" + lp.model.id + ":LND=" + lp.selectedIndex, 0, false);
        }
        else {
          // Moving the creation time back by 500 ms lets the click pass sendCommand's guard for
          // new windows; the posted event then takes the ordinary action path in handleEvent.
          this.createdTime -= 500L;
          postEvent(new Event(component, eventId, null));
        }
      }
    }
    else if (command.startsWith("setWindowHeight")) {
      int id = Integer.parseInt(splitFields(command, 2)[1]);
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("setWindowHeight error id=" + id);

        return "No";
      }

      // Locks resizing, then sets the layout height to the control's bottom edge, 15 less on
      // Windows. For example, a control at y 200 and 30 high gives 230, or 215.
      setLocked(true);
      Rectangle bounds = getContentComponent(index).getBounds();

      this.layout.bounds.height = bounds.y + bounds.height;

      if (devwin.isWindows) {
        this.layout.bounds.height -= 15;
      }
      pack();
      doLayout();
    }
    else if (command.startsWith("setWindowWidth")) {
      int id = Integer.parseInt(splitFields(command, 2)[1]);
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("setWindowWidth error id=" + id);

        return "No";
      }

      // Same as setWindowHeight but for the width, with no Windows adjustment.
      setLocked(true);
      Rectangle bounds = getContentComponent(index).getBounds();

      this.layout.bounds.width = (bounds.x + bounds.width);
      pack();

      doLayout();
    }
    else if (command.startsWith("setWindowSize")) {
      // The first id sets the height and the second sets the width, with the same rules as the
      // single commands.
      String[] args = splitFields(command, 3);

      int heightId = Integer.parseInt(args[1]);
      int widthId = Integer.parseInt(args[2]);

      int heightIndex = indexOfSlot(heightId);
      if (heightIndex == -1) {
        System.out.println("setWindowSize error id=" + heightId);

        return "No";
      }
      int widthIndex = indexOfSlot(widthId);
      if (widthIndex == -1) {
        System.out.println("setWindowSize error id=" + widthId);

        return "No";
      }
      Component heightComponent = getContentComponent(heightIndex);
      Component widthComponent = getContentComponent(widthIndex);

      setLocked(true);
      Rectangle bounds = heightComponent.getBounds();

      Rectangle bounds2 = widthComponent.getBounds();

      this.layout.bounds.height = bounds.y + bounds.height;

      if (devwin.isWindows) {
        this.layout.bounds.height -= 15;
      }
      this.layout.bounds.width = (bounds2.x + bounds2.width);
      pack();

      doLayout();
    }
    else if (command.startsWith("deleteControl")) {
      LayoutUtil.removeCell(this, Integer.parseInt(splitFields(command, 2)[1]));
    }
    else if (command.startsWith("createControl")) {
      String[] args = splitFields(command, 9);

      // createControl passes its eight fields, in order, to LayoutUtil.addCell.
      LayoutUtil.addCell(this, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), args[8]);
    }
    else if (command.startsWith("coverWinWithButtons")) {
      String[] args = splitFields(command, 7);

      LayoutUtil.layoutGrid(this, Integer.parseInt(args[1]), Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]));
    }
    else if (command.startsWith("createMultiPanel")) {
      String[] args = splitFields(command, 3);

      LayoutUtil.setLayoutMode(this, Integer.parseInt(args[1]), Integer.parseInt(args[2]));
    }
    else if (command.startsWith("setWindowPos")) {
      String[] args = splitFields(command, 5);

      int first = Integer.parseInt(args[1]);
      int second = Integer.parseInt(args[2]);
      int third = Integer.parseInt(args[3]);
      // The fourth field is passed before the third.
      LayoutUtil.positionComponent(this, first, second, Integer.parseInt(args[4]), third);
    }
    else if (command.startsWith("setFocus")) {
      int id = Integer.parseInt(splitFields(command, 2)[1]);
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("setFocus error id=" + id);

        return "No";
      }
      getContentComponent(index).requestFocus();
    }
    else if (command.startsWith("invalidate")) {
      int id = Integer.parseInt(splitFields(command, 2)[1]);
      // Id 0 on a sheet page selects this page's tab.
      if ((id == 0) && (this.scrollIconPane != null) && (this.sheet != null)) {
        this.sheet.selectTab(this.scrollIconPane);

        return "No";
      }

      // The first attached painter found is repainted: table, then canvas, then image menu, then
      // plotter, which is also searched in parent windows.
      GridView table = findTable(id);
      if (table != null) {
        table.repaintRegion(null);
        return "No";
      }
      ScrollCanvas canvas = findScrollCanvas(id);
      if (canvas != null) {
        canvas.repaintArea(null);
        return "No";
      }
      ImageMenu bitmap = findBitmap(id);
      if (bitmap != null) {
        bitmap.repaintRegion(null);
        return "No";
      }
      XyPlotter plotter = findPlotter(id);
      if (plotter != null) {
        plotter.repaintRegion(null);
        return "No";
      }

      // Without a painter, the control itself is invalidated and repainted.
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("invalidate error id=" + id);

        return "No";
      }
      Component component = getContentComponent(index);
      component.invalidate();
      component.repaint();
    }
    else if (command.startsWith("changeSlotSize")) {
      String[] args = splitFields(command, 4);

      int id = Integer.parseInt(args[1]);
      int size = Integer.parseInt(args[2]);
      int side = Integer.parseInt(args[3]);
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("changeSlotSize error id=" + id);

        return "No";
      }

      FormCell fc = (FormCell)this.group.items.elementAt(index);

      Component component = fc.component;

      // Side 0 or 1 changes the width and side 2 or 3 changes the height, in unscaled units; the
      // same size, or any other side value, gives "No".
      switch (side) {
      case 0:
      case 1:
        if (fc.baseWidth == size) {
          return "No";
        }
        // Side 0 keeps the right edge fixed; for example, x 100 and width 50 resized to 80 give x
        // 70.
        if (side == 0) {
          fc.x = (fc.x + fc.baseWidth - size);
        }
        fc.baseWidth = size;
        break;
      case 2:
      case 3:
        if (fc.baseHeight == size) {
          return "No";
        }
        // Side 2 keeps the bottom edge fixed in the same way.
        if (side == 2) {
          fc.y = (fc.y + fc.baseHeight - size);
        }
        fc.baseHeight = size;
        break;
      default:
        return "No";
      }
      // The layout is redone, and an image menu on the control is validated again.
      this.contentPanel.doLayout();

      ImageMenu bitmap = findBitmap(id);
      if (bitmap != null)
        bitmap.component.validate();
    }
    else if (command.startsWith("changeSlotPos")) {
      String[] args = splitFields(command, 6);

      int id = Integer.parseInt(args[1]);
      int x = Integer.parseInt(args[2]);
      int y = Integer.parseInt(args[3]);
      int width = Integer.parseInt(args[4]);
      int height = Integer.parseInt(args[5]);
      int index = indexOfSlot(id);
      if (index == -1) {
        System.out.println("changeSlotPos error id=" + id);

        return "No";
      }

      FormCell fc = (FormCell)this.group.items.elementAt(index);

      // These bounds are the control's actual pixel bounds; unscaleRect converts them before they
      // are stored in the cell.
      Rectangle bounds = fc.component.getBounds();

      // values beyond +/-32000 are offsets relative to the current position
      if (x > 32000) {
        // Example: x 32010 moves right by 10 and x -32005 moves left by 5, while x from -32000 to
        // -1 leaves the position as it is.
        bounds.x += x - 32000;
      }
      else if (x >= 0) {
        bounds.x = x;
      }
      else if (x < -32000) {
        bounds.x += x + 32000;
      }
      if (y > 32000) {
        bounds.y += y - 32000;
      }
      else if (y >= 0) {
        bounds.y = y;
      }
      else if (y < -32000) {
        bounds.y += y + 32000;
      }
      // A width or height of 0 or more is set to that value plus 1, and a negative value keeps the
      // current one.
      if (width >= 0) {
        bounds.width = (width + 1);
      }

      if (height >= 0)
        bounds.height = (height + 1);
      fc.component.setBounds(bounds);

      this.layout.unscaleRect(bounds);
      fc.x = bounds.x;
      fc.y = bounds.y;
      fc.baseWidth = bounds.width;
      fc.baseHeight = bounds.height;

      fc.component.doLayout();

      ImageMenu bitmap = findBitmap(id);
      if (bitmap != null)
        bitmap.component.validate();
    }
    else if (command.startsWith("getSelLines")) {
      String[] args = splitFields(command, 2);
      int index = indexOfSlot(Integer.parseInt(args[1]));
      if (index == -1) {
        return "Er:getSelLines";
      }
      Component component = getContentComponent(index);
      if (!(component instanceof ListPane)) {
        return "Er:getSelLines";
      }
      int[] selected = ((ListPane)component).list.getSelectedIndices();
      if ((selected == null) || (selected.length == 0)) {
        return "Er:getSelLines";
      }
      result = selected.length + " ";
      for (int i = 0; i < selected.length; i++) {
        result = result + selected[i] + " ";
      }
    }
    else
    {
      System.out.println("Unknown command=[" + command + "]");
    }

    return result;
  }

  /**
   * Fields are an id, an image name, a kind and an option. Everything after the fifth tab is
   * passed unparsed to the loader thread, which loads the image for this window.
   */
  public void handleSetWindowCommand(String command)
  {
    String[] args = splitFields(command, 5);

    int id = Integer.parseInt(args[1]);
    String name = args[2];
    int kind = Integer.parseInt(args[3]);
    int option = Integer.parseInt(args[4]);

    int pos = 0;
    for (int i = 0; i < 5; i++) {
      pos = command.indexOf('\t', pos) + 1;
    }
    String data = command.substring(pos);

    devwin.thread.requestBitmap(name, id, this, kind, data, this.dialogName, option);
  }

  public void setBitmapText(String command)
  {
    // Everything after the fourth tab holds count items for the control's image menu. The menu is
    // repainted only once its image is known (bitmapIndex not -1).
    String[] args = splitFields(command, 4);

    int id = Integer.parseInt(args[1]);
    String name = args[2];
    int count = Integer.parseInt(args[3]);

    ImageMenu menu = findBitmap(id);

    int pos = 0;
    for (int i = 0; i < 4; i++) {
      pos = command.indexOf('\t', pos) + 1;
    }
    String data = command.substring(pos);

    if ((menu != null) && (count != 0)) {
      menu.loadItems(data, count);
    }

    if ((menu != null) && (menu.bitmapIndex != -1))
      menu.repaintRegion(null);
  }

  public void setBitmapLines(String command)
  {
    // Everything after the third tab updates one item, and only for a menu that already has items.
    String[] args = splitFields(command, 3);

    int id = Integer.parseInt(args[1]);
    int line = Integer.parseInt(args[2]);

    ImageMenu menu = findBitmap(id);

    int pos = 0;
    for (int i = 0; i < 3; i++) {
      pos = command.indexOf('\t', pos) + 1;
    }
    String data = command.substring(pos);

    if ((menu != null) && (menu.itemCount != 0)) {
      menu.parseItem(data, line);
    }

    if ((menu != null) && (menu.bitmapIndex != -1))
      menu.repaintRegion(null);
  }

  public void setTableCell(String command)
  {
    // Fields 2 to 15 go to setCellData in order; fields 10 and 11 are text and all others are
    // numbers.
    String[] args = splitFields(command, 16);

    GridView view = findTable(Integer.parseInt(args[1]));
    if (view == null) {
      return;
    }
    view.setCellData(Integer.parseInt(args[2]), Integer.parseInt(args[3]), Integer.parseInt(args[4]), Integer.parseInt(args[5]), Integer.parseInt(args[6]), Integer.parseInt(args[7]), Integer.parseInt(args[8]), Integer.parseInt(args[9]), args[10], args[11], Integer.parseInt(args[12]), Integer.parseInt(args[13]), Integer.parseInt(args[14]), Integer.parseInt(args[15]));
  }

  public void setTableOptions(String command)
  {
    String[] args = splitFields(command, 5);

    GridView view = findTable(Integer.parseInt(args[1]));
    if (view == null) {
      return;
    }
    int row = Integer.parseInt(args[2]);
    int column = Integer.parseInt(args[3]);
    int pos = 0;
    String[] menuItems = null;
    // STRONG starts the editor with no menu and sets editing; NOMENU starts it with no menu. Any
    // other value is a count of menu entries taken from after the fifth tab.
    view.editing = false;
    if (args[4].equals("STRONG")) {
      view.editing = true;
    }
    else if (!args[4].equals("NOMENU")) {
      int count = Integer.parseInt(args[4]);
      for (int i = 0; i < 5; i++) {
        pos = command.indexOf('\t', pos) + 1;
      }
      menuItems = splitFields(command.substring(pos), count);
    }
    view.startEditor(row, column, menuItems);
  }

  public void addTableCell(String command)
  {
    // Fourteen header fields follow the id, and the row's own data begins after the fifteenth tab.
    String[] args = splitFields(command, 15);

    int id = Integer.parseInt(args[1]);
    char rowType = args[2].charAt(0);
    int itemCount = Integer.parseInt(args[3]);
    int rowIndex = Integer.parseInt(args[4]);
    int border = Integer.parseInt(args[5]);
    int fillColor = Integer.parseInt(args[6]);
    int activeColor = Integer.parseInt(args[7]);
    int foreColor = Integer.parseInt(args[8]);
    int backColor = Integer.parseInt(args[9]);
    int height = Integer.parseInt(args[10]);
    int startAt = Integer.parseInt(args[11]);
    int post = Integer.parseInt(args[12]);
    int fontWeight = Integer.parseInt(args[13]);
    int fontOffset = Integer.parseInt(args[14]);

    // The first row for a control creates its GridView. A button becomes its subPanel and a label
    // its textPainter; any other control gets no row.
    GridView view = findTable(id);
    if (view == null) {
      int index = indexOfSlot(id);
      if (index == -1)
        return;
      Component component = getContentComponent(index);

      view = new GridView(id, this, (JComponent)component);
      this.gridViews[this.tableCount] = view;

      this.tableCount += 1;

      if ((component instanceof ActionButton))
        ((ActionButton)component).subPanel = view;
      else {
        if (!(component instanceof InteractiveLabel)) {
          System.out.println("Error: Cannot put Table on unsupported control id" + id);

          return;
        }
        ((InteractiveLabel)component).textPainter = view;
      }
    }
    int pos = 0;
    for (int i = 0; i < 15; i++) {
      pos = command.indexOf('\t', pos) + 1;
    }

    String data = command.substring(pos);

    // The table parses the row data with the header values.
    if (view != null)
      view.addRow(data, itemCount, rowType, rowIndex, border, fillColor, activeColor, foreColor, backColor, height, startAt, post, fontWeight, fontOffset);
  }

  /**
   * Updates the entry whose id equals the row field. A value starting with $ is a caption, and any
   * other value is an image name.
   */
  public void setBitmapEntry(String command)
  {
    String[] args = splitFields(command, 4);

    int id = Integer.parseInt(args[1]);
    int row = Integer.parseInt(args[2]);
    String value = args[3];

    ImageMenu menu = findBitmap(id);
    if ((menu == null) || (menu.items == null))
      return;
    for (int k = 0; k < menu.itemCount; k++) {
      MenuEntry entry = menu.items[k];
      if ((entry != null) && (entry.id == row)) {
        // A caption repaints the menu only when it actually changes.
        if (value.charAt(0) == '$') {
          String caption = value.substring(1);
          if (!caption.equals(entry.caption)) {
            entry.caption = caption;
            menu.repaintRegion(null);
          }
        }
        else {
          entry.dirty = true;

          // An image already cached is used at once; otherwise a load is queued and the entry
          // stays marked dirty.
          int image = devwin.thread.findSlot(value, this.dialogName);
          if (image != -1) {
            entry.imageIndex = image;
          } else {
            devwin.thread.requests.add(new Item(value, id, this, menu, entry, 0, 2, this.dialogName, null, null, null, null));

            devwin.thread.resume();
          }

          // When the image is known, a cell size of 0 or less is taken from the image, and only
          // that entry's rectangle is repainted.
          if ((menu.bitmapIndex != -1) && (entry.imageIndex != -1)) {
            if (entry.cellW <= 0)
              entry.cellW = devwin.images[entry.imageIndex].getWidth(menu.component);

            if (entry.cellH <= 0) {
              entry.cellH = devwin.images[entry.imageIndex].getHeight(menu.component);
            }

            menu.repaintRegion(new Rectangle(entry.offsetX, entry.offsetY, entry.cellW, entry.cellH));
          }
        }

        return;
      }
    }
  }

  /**
   * Replies with the control's pixel bounds, for example "10 20 80 24 ", or "Er:getSlotPos" when
   * the id or component is missing.
   */
  public String getSlotPosition(String command)
  {
    String result = "Er:getSlotPos";

    int id = Integer.parseInt(splitFields(command, 3)[1]);
    int index = indexOfSlot(id);
    if (index == -1) {
      System.out.println("getSlotPos error id=" + id);

      return result;
    }
    Component slot = ((FormCell)this.group.items.elementAt(index)).component;
    if (slot == null) {
      return result;
    }
    Rectangle bounds = slot.getBounds();

    return "" + bounds.x + " " + bounds.y + " " + bounds.width + " " + bounds.height + " ";
  }

  public void setVisibility(String command)
  {
    // Tokens are the name, an action, one ignored number, then ids. The actions are 0 hide, 1
    // show, 2 disable and 3 enable; other values change nothing.
    StringTokenizer st = new StringTokenizer(command, "\t");
    int nparams = st.countTokens();
    int action = 1;
    for (int i = 0; i < nparams; i++) {
      String token = st.nextToken();
      if (i == 0)
        continue;
      if (i == 1) {
        action = Integer.parseInt(token);
      }
      else if (i == 2) {
        Integer.parseInt(token);
      }
      else
      {
        int id = Integer.parseInt(token);
        Component tree = null;
        FormCell fc = null;
        Component comp;
        // Id 0 stands for this window itself; unknown ids, and cells without a component, are
        // skipped.
        if (id == 0) {
          comp = this;
        }
        else
        {
          int index = indexOfSlot(id);
          if (index == -1)
            continue;
          fc = (FormCell)this.group.items.elementAt(index);

          // A tree is shown and hidden through its scroll pane.
          tree = findTree(id);
          if (tree != null)
            comp = ((ItemTree)tree).scrollPane;
          else
            comp = fc.component;
          if (comp == null)
            continue;
        }
        switch (action) {
        case 0:
          comp.setVisible(false);
          break;
        case 1:
          comp.setVisible(true);
          break;
        case 2:
          comp.setEnabled(false);
          break;
        case 3:
          comp.setEnabled(true);
          if (tree != null)
            tree.repaint();
          break;
        default:
          break;
        }
        // a list, a multi-line field or a tree takes the clicks and keys in its scroll pane's view
        if ((comp instanceof javax.swing.JScrollPane))
          ((javax.swing.JScrollPane)comp).getViewport().getView().setEnabled(comp.isEnabled());

        // An embedded panel's content panel follows its scroll pane, so its controls are hidden or
        // disabled too.
        if ((comp instanceof ScrollIconPane)) {
          CommandWindow cw = ((ScrollIconPane)comp).host;
          switch (action) {
          case 0:
            cw.contentPanel.setVisible(false);
            break;
          case 1:
            cw.contentPanel.setVisible(true);
            break;
          case 2:
            cw.contentPanel.setEnabled(false);
            break;
          case 3:
            cw.contentPanel.setEnabled(true);
            break;
          default:
            break;
          }
        }
        else if ((fc != null) && (fc.kind == 12))
        {
          // Group panels (kind 12) also repaint the window, since their border is painted on it.
          comp.repaint();
          repaint();
        }

        // On Windows, showing or enabling the whole window also brings it to the front.
        if ((comp == this) && ((action == 1) || (action == 3)) &&
          (devwin.isWindows))
          toFront();
      }
    }
  }

  /**
   * Tokens 0 to 12 are fixed: background RGB at 2 to 4, foreground RGB at 8 to 10, weight at 11
   * and point size at 12. The ids that follow each get these colours and, if one is chosen, the
   * font.
   */
  public void setTextStyle(String command)
  {
    StringTokenizer st = new StringTokenizer(command, "\t");
    int nparams = st.countTokens();
    int weight = 0;
    int pointSize = 0;
    String[] s = new String[13];
    for (int i = 0; i < 13; i++) {
      s[i] = st.nextToken();
      if (i != 0) {
        if (i == 1)
          Integer.parseInt(s[i]);
        else if (i == 11)
          weight = Integer.parseInt(s[i]);
        else if (i == 12) {
          pointSize = Integer.parseInt(s[i]);
        }
      }
    }

    Color background = new Color(Integer.parseInt(s[2]), Integer.parseInt(s[3]), Integer.parseInt(s[4]));
    Color foreground = new Color(Integer.parseInt(s[8]), Integer.parseInt(s[9]), Integer.parseInt(s[10]));
    Font fnt = null;
    // A non-zero point size builds a font of base size plus that value, with weight 1 bold, 2
    // italic and 3 both; for example, weight 3 and size 2 give bold italic at baseFontSize+2. With
    // size 0 the preset fonts are used, and weight 0 keeps the font.
    if (pointSize != 0) {
      int fontStyle = Font.PLAIN;
      if ((weight == 1) || (weight == 3)) {
        fontStyle |= Font.BOLD;
      }
      if ((weight == 2) || (weight == 3)) {
        fontStyle |= Font.ITALIC;
      }
      fnt = new Font(devwin.fontFamily, fontStyle, devwin.baseFontSize + pointSize);
    }
    else if (weight == 1)
      fnt = devwin.boldFont;
    else if (weight == 2)
      fnt = devwin.italicFont;
    else if (weight == 3) {
      fnt = devwin.boldItalicFont;
    }
    for (int i = 13; i < nparams; i++) {
      int id = Integer.parseInt(st.nextToken());
      FormCell fc = null;
      Component targetComp;
      // Id 0 styles the window itself, through its scroll pane when it has one, otherwise its
      // content panel.
      if (id == 0) {
        if (this.scrollIconPane != null) {
          targetComp = this.scrollIconPane;
        }
        else
          targetComp = this.contentPanel;
      }
      else {
        int index = indexOfSlot(id);
        if (index == -1)
          continue;
        fc = (FormCell)this.group.items.elementAt(index);

        targetComp = fc.component;
      }

      TextStyle ls = null;
      if (fc != null)
        ls = fc.textStyle;
      // Each cell keeps one TextStyle, created on first use, that records the applied colours and
      // font.
      if (ls == null) {
        ls = new TextStyle(id, this, weight, pointSize);
        if (fc != null) {
          fc.textStyle = ls;
        }
      }
      ls.background = background;
      ls.foreground = foreground;

      if (targetComp != null) {
        targetComp.setBackground(background);
        targetComp.setForeground(foreground);
        if ((targetComp instanceof ListPane)) {
          ListPane pane = (ListPane)targetComp;

          pane.list.setBackground(background);

          pane.list.setForeground(foreground);
        }
        if ((targetComp instanceof CellScrollPane)) {
          EditorArea area = ((CellScrollPane)targetComp).textArea;

          area.setBackground(background);

          area.setForeground(foreground);
          if (fnt != null)
            area.setFont(fnt);
        }

        if (fnt != null) {
          // The font from before the first restyle is saved once; later calls do not overwrite it.
          if (ls.originalFont == null)
            ls.originalFont = targetComp.getFont();
          targetComp.setFont(fnt);
          ls.font = fnt;
        }

        TitledBorder border;
        // A group panel also takes the colour and font on its border title.
        if ((fc != null) && (fc.kind == 12) && ((targetComp instanceof JPanel)) && ((border = (TitledBorder)((JPanel)targetComp).getBorder()) != null))
        {
          border.setTitleColor(foreground);

          if (fnt != null) {
            if (ls.originalFont == null)
              ls.originalFont = border.getTitleFont();
            border.setTitleFont(fnt);
            ls.font = fnt;
          }
        }

        targetComp.repaint();
      }
    }
  }

  public void selectRowCommand(String command) {
    // Select 1 selects the row. Any other value clears the whole list selection, but resets the
    // stored selectedIndex only when it was that row. Controls that are not lists pass the request
    // to their table.
    String[] args = splitFields(command, 4);

    int id = Integer.parseInt(args[1]);
    int select = Integer.parseInt(args[2]);
    int index = indexOfSlot(id);
    if (index == -1)
    {
      return;
    }
    int row = Integer.parseInt(args[3]);
    Component component = getContentComponent(index);
    if (!(component instanceof ListPane)) {
      GridView table = findTable(id);
      if (table != null)
        table.selectRow(row, select);
      return;
    }
    ListPane lp = (ListPane)component;
    if (select == 1) {
      lp.selectedIndex = row;

      lp.list.setSelectedIndex(row);
    }
    else {
      if (lp.selectedIndex == row) {
        lp.selectedIndex = -1;
      }
      lp.list.getSelectionModel().clearSelection();
    }
  }

  public void openScriptWindow(String command)
  {
    // A command starting with "ssh " goes to CommandThread2 with the second field; anything else
    // is run by the applet.
    String[] args = splitFields(command, 3);
    if (args[1].startsWith("ssh ")) {
      new CommandThread2(args[1], args[2]);
    }
    else
    {
      this.applet.runCommand(args[1]);
    }
  }

  public void handleGroupCommand(String command) {
    // ORDERBY sorts the table named in field 2, using the values of fields 3 and 4.
    if (command.indexOf("\tORDERBY\t") != -1) {
      String[] args = splitFields(command, 5);

      GridView view = findTable(Integer.parseInt(args[2]));
      if (view == null) {
        return;
      }
      view.sortRows(Integer.parseInt(args[3]), Integer.parseInt(args[4]));

      return;
    }

    // The first group command creates the manager and adds it as a page; grpEnd makes the applet
    // remove this window's page and drops the manager.
    if (this.groupManager == null) {
      this.groupManager = new GroupManager(this);
      this.applet.addPage(this.groupManager);
    }
    this.groupManager.handleCommand(command);
    if (command.indexOf("grpEnd\t") != -1)
    {
      this.applet.removePage(this);

      this.groupManager = null;
      return;
    }
  }

  public void openPage(String command)
  {
    String[] args = splitFields(command, 2);

    String secure = "";
    if ((ServerConnection.useHttps) || (this.applet.protocol.equals("https")))
    {
      secure = "s";
    }
    String url = "http" + secure + "://" + this.host;
    if (this.host.indexOf(':') != -1) {
      url = "http" + secure + "://[" + this.host + "]";
    }
    url = url + ":" + this.applet.webPort + "/@" + args[1];

    this.applet.openHelpWindow(url);
  }

  public void loadBitmap(String command, int bitmapIndex) {
    // Fields are an id, a name and a component id; the image index comes from the caller.
    String[] s = splitFields(command, 4);
    int id = Integer.parseInt(s[1]);
    String name = s[2];
    int compid = Integer.parseInt(s[3]);
    System.out.println("RloadBitmap " + id + ":" + name);

    int index = indexOfSlot(id);
    if (index == -1) {
      return;
    }
    Component t = getContentComponent(index);
    ImageMenu bitmap = findBitmap(id);
    // A control gets one ImageMenu, created on first load while fewer than MAX_SLOTS exist. Later
    // loads only update its image index.
    if (bitmap == null) {
      if (this.slotCount >= MAX_SLOTS) {
        System.out.println("Error: Too many slots for one dilalog" + this.slotCount);

        return;
      }
      bitmap = new ImageMenu(id, this, (JComponent)t, compid, command);

      this.slots[this.slotCount] = bitmap;

      this.slotCount += 1;
    }
    else {
      bitmap.bitmapIndex = bitmapIndex;
    }

    // Only buttons (as overlay) and labels (as shapePainter) can carry an image menu.
    if ((t instanceof ActionButton))
      ((ActionButton)t).overlay = bitmap;
    else if ((t instanceof InteractiveLabel))
      ((InteractiveLabel)t).shapePainter = bitmap;
    else {
      System.out.println("Error: Cannot put bitmap " + name + "on unsupported control id" + id);

      return;
    }

    bitmap.repaintRegion(null);
  }

  FormCell findSlotById(int id)
  {
    // Returns the cell with this id, or null.
    int index = this.group.indexOfId(id);
    if (index != -1) {
      return (FormCell)this.group.items.elementAt(index);
    }
    return null;
  }

  public ImageMenu findBitmap(int id)
  {
    for (int i = 0; i < this.slotCount; i++) {
      if (this.slots[i].controlId == id) {
        return this.slots[i];
      }
    }
    return null;
  }

  public GridView findTable(int id)
  {
    for (int i = 0; i < this.tableCount; i++) {
      if (this.gridViews[i].ownerId == id) {
        return this.gridViews[i];
      }
    }
    return null;
  }

  public WebPane findWebPane(int id)
  {
    for (int i = 0; i < this.webPaneCount; i++) {
      if (this.webPanes[i].idNumber == id) {
        return this.webPanes[i];
      }
    }
    return null;
  }

  public ItemTree findTree(int id)
  {
    for (int i = 0; i < this.treeCount; i++) {
      if (this.trees[i].itemId == id) {
        return this.trees[i];
      }
    }
    return null;
  }

  public ScrollCanvas findScrollCanvas(int id)
  {
    for (int i = 0; i < this.canvasCount; i++) {
      if (this.canvases[i].componentId == id) {
        return this.canvases[i];
      }
    }
    return null;
  }

  public XyPlotter findPlotter(int id)
  {
    for (int i = 0; i < this.plotterCount; i++) {
      if (this.plotters[i].id == id) {
        return this.plotters[i];
      }
    }
    // Plotters are also searched in parent windows, up to but not including the main window.
    if ((this.parentWindow != null) && (this.parentWindow != devwin.window)) {
      return this.parentWindow.findPlotter(id);
    }
    return null;
  }

  public LayoutSlot findLayoutSlot(int id)
  {
    for (int i = 0; i < this.paneCount; i++) {
      if (this.layoutSlots[i].type == id) {
        return this.layoutSlots[i];
      }
    }
    // Layout slots are matched on their type field and searched up the parent chain like plotters.
    if ((this.parentWindow != null) && (this.parentWindow != devwin.window)) {
      return this.parentWindow.findLayoutSlot(id);
    }
    return null;
  }

  public DragHandler findDragHandler(Component component)
  {
    for (int i = 0; i < this.dragCount; i++) {
      if (this.dragHandlers[i].handle == component) {
        return this.dragHandlers[i];
      }
    }
    return null;
  }

  LabeledComponent findLabeledComponent(int id)
  {
    if (this.extraLabels == null) {
      return null;
    }
    for (int i = 0; i < this.extraLabels.size(); i++) {
      LabeledComponent labeled = (LabeledComponent)this.extraLabels.elementAt(i);
      // Records are matched on their index field, which setText fills with the control id.
      if (labeled.index == id) {
        return labeled;
      }
    }
    return null;
  }

  /**
   * Moves a splitter cell to a dragged position. The cells on either side are rescaled and offset
   * so they share the space, and then laid out again.
   */
  public void dragTo(DragHandler handler, Point location, boolean dragging)
  {
    if (!this.initialized) {
      return;
    }
    Rectangle rectangle = new Rectangle();
    FormCell fc = handler.target;

    // The location is scaled in place before it is compared with the scaled maximums.
    this.layout.scalePoint(location);

    // The usable width and height are the panel size less insets, but never less than the layout
    // bounds.
    Dimension size = this.contentPanel.getSize();
    int width = size.width - this.layout.insetWidth;
    if (size.width < this.layout.bounds.width) {
      width = this.layout.bounds.width;
    }

    int height = size.height - this.layout.insetHeight;
    if (size.height < this.layout.bounds.height) {
      height = this.layout.bounds.height;
    }

    Point limit = this.layout.scalePoint(new Point(this.layout.bounds.width, this.layout.bounds.height));

    int maxX = limit.x;
    int maxY = limit.y;

    // The location is kept inside the scaled layout area.
    if (location.x < 0)
      location.x = 0;
    if (location.x > maxX * this.layout.scaleX)
      location.x = (int)(maxX * this.layout.scaleX);
    if (location.y < 0)
      location.y = 0;
    if (location.y > maxY * this.layout.scaleY) {
      location.y = (int)(maxY * this.layout.scaleY);
    }
    // Mode H moves the splitter horizontally and any other mode moves it vertically; zoom records
    // new position over old.
    double delta;
    if (handler.mode == 'H')
    {
      delta = location.x - fc.x;
      fc.zoomX = ((double)location.x / fc.x);
    }
    else
    {
      delta = location.y - fc.y;
      fc.zoomY = ((double)location.y / fc.y);
    }
    double offsetX = width / ((maxX - fc.x - fc.baseWidth) * this.layout.scaleX) * (location.x - fc.x * this.layout.scaleX);

    double scaleAfterX = (width - offsetX) / width * this.layout.scaleX;
    // Cells before the splitter scale by 1 + delta/position; for example, a splitter at 200 moved
    // to 250 gives 1.25.
    double scaleBeforeX = (width + (double)width / fc.x * delta) / width;

    double offsetY = height / ((maxY - fc.y - fc.baseHeight) * this.layout.scaleY) * (location.y - fc.y * this.layout.scaleY);

    double scaleAfterY = (height - offsetY) / height * this.layout.scaleY;
    double scaleBeforeY = (height + (double)height / fc.y * delta) / height;
    for (int i = 0; i < this.group.items.size(); i++) {
      FormCell other = (FormCell)this.group.items.elementAt(i);
      if (other == fc)
        continue;
      if (handler.mode == 'H') {
        if (other.x < fc.x) {
          // Unless axis is A, only cells lying within the splitter's span across the drag
          // direction are adjusted.
          if ((handler.axis != 'A') && ((other.y < fc.y) || (other.y + other.baseHeight > fc.y + fc.baseHeight)))
            continue;
          other.scaleWidth = scaleBeforeX;
          other.zoomX = other.scaleWidth;
          other.offsetX = 0;
        }
        else {
          if ((handler.axis != 'A') && ((other.y < fc.y) || (other.y + other.baseHeight > fc.y + fc.baseHeight)))
            continue;
          other.scaleWidth = scaleAfterX;
          other.zoomX = other.scaleWidth;
          other.offsetX = ((int)offsetX);
        }
      }
      else if (other.y < fc.y) {
        if ((handler.axis != 'A') && ((other.x < fc.x) || (other.x + other.baseWidth > fc.x + fc.baseWidth)))
          continue;
        other.scaleHeight = scaleBeforeY;
        other.zoomY = other.scaleHeight;
        other.offsetY = 0;
      }
      else {
        if ((handler.axis != 'A') && ((other.x < fc.x) || (other.x + other.baseWidth > fc.x + fc.baseWidth)))
          continue;
        other.scaleHeight = scaleAfterY;
        other.zoomY = other.scaleHeight;
        other.offsetY = ((int)offsetY);
      }
      // Each adjusted cell recomputes its bounds, and embedded panels that are visible are hidden
      // and shown so they repaint.
      other.layoutBounds(rectangle);

      if ((other.labelPanel == null) || (!other.component.isVisible()))
        continue;
      other.component.setVisible(false);

      other.component.setVisible(true);
    }

    ResizeHandlingPanel.relayout(this);
  }

  /**
   * fields[k] is the text before the (k+1)-th tab, so fields[0] is the command name. A field with
   * no tab after it stays null; for example, "a\tb" with count 2 gives ["a", null].
   */
  public String[] splitFields(String text, int count)
  {
    String[] fields = new String[count];
    fields[0] = text;
    int start = 0;
    for (int k = 0; k < count; k++) {
      int tab = text.indexOf('\t', start);
      if (tab == -1)
        break;
      fields[k] = text.substring(start, tab);
      start = tab + 1;
    }
    return fields;
  }

  /**
   * Returns the index of the first cell with this id, or -1, also when no spec has been parsed
   * yet.
   */
  public int indexOfSlot(int id)
  {
    if (this.group == null) {
      System.out.println("di==null , trying to get id=" + id + ", window port=" + this.connection.sessionId);

      return -1;
    }
    for (int i = 0; i < this.group.items.size(); i++) {
      if (((FormCell)this.group.items.elementAt(i)).id == id) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Compares contentPanel children at each cell index, so it depends on the controls staying in
   * group.items order.
   */
  public int indexOfComponent(Component component)
  {
    for (int i = 0; i < this.group.items.size(); i++) {
      if (getContentComponent(i) == component) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Closes this window once: it detaches it from the loader, closes its children and group
   * session, and hides its slot in the parent. Only windows other than the main window are
   * disposed.
   */
  void destroy()
  {
    // While a close is in progress, a further request is only recorded in pendingClose.
    if (this.closing) {
      this.pendingClose = true;
      return;
    }

    if (this.closed) {
      return;
    }
    this.closed = true;

    // The loader thread drops this window as the owner of its requests.
    devwin.thread.detachOwner(this);
    if (this.parentWindow != null) {
      this.parentWindow.childWindows.remove(this);
    }
    // each child removes itself from the list, so the index stays at 0
    for (int i = 0; i < this.childWindows.size(); i--, i++) {
      ((CommandWindow)this.childWindows.elementAt(i)).destroy();
    }
    if (this.groupManager != null) {
      handleGroupCommand("callFunction\tgrpEnd\t");
    }

    // An embedded panel hides its slot in the parent rather than disposing a frame.
    if ((this.parentWindow != null) && (this.panelId != 0)) {
      int index = this.parentWindow.group.indexOfId(this.panelId);
      if (index != -1) {
        FormCell fc = (FormCell)this.parentWindow.group.items.elementAt(index);

        if (fc.component != null)
          fc.component.setVisible(false);
      }
    }
    for (int i = 0; i < this.paneCount; i++) {
      this.layoutSlots[i].clearState();
    }

    // The main window is never disposed here.
    if (this != devwin.window)
    {
      // A sheet page removes its tab, then disposes this hidden frame.
      if (this.sheet != null) {
        this.sheet.removeTab(this);
        dispose();
      }
      else {
        if (this.delegate != null) {
          this.delegate.setVisible(false);
          this.delegate.dispose();
        }

        // Only a top-level window hides and disposes its own frame.
        if (this.panelId == 0) {
          setVisible(false);

          dispose();
        }
      }
    }
  }

  void setCursorFor(Cursor cursor)
  {
    // The cursor goes on the scroll pane when there is one, then on the delegate, then on this
    // frame.
    if (this.scrollIconPane != null)
      this.scrollIconPane.setCursor(cursor);
    else if (this.delegate != null)
      this.delegate.setCursor(cursor);
    else
      setCursor(cursor);
  }

  public Container getContentPane()
  {
    // Any call made while JFrame's constructor runs sees delegate still null, so the frame's own
    // pane is used.
    if (this.delegate != null) {
      return this.delegate.getContentPane();
    }

    return super.getContentPane();
  }

  public void setContentPane(Container container) {
    if (this.delegate != null)
      this.delegate.setContentPane(container);
    else
      super.setContentPane(container);
  }

  public void doLayout() {
    if (this.delegate != null)
      this.delegate.doLayout();
    else
      super.doLayout();
  }

  // the size to pack to lies in layout.bounds, which the content panel's cached preferred size
  // does not follow; a window without frame is shown by its delegate
  public void pack() {
    if (this.contentPanel != null)
      this.contentPanel.invalidate();
    if (this.delegate != null)
      this.delegate.pack();
    else
      super.pack();
  }

  int indexOfWidget(Component component)
  {
    // The window itself maps to the first cell.
    if ((component instanceof CommandWindow)) {
      return 0;
    }
    // A list's inner component and a combo's arrow button are mapped to the control that
    // contentPanel holds.
    if ((component instanceof ItemList))
      component = ((ItemList)component).scroller;
    if ((component instanceof MetalComboBoxButton))
      component = component.getParent();
    int count = this.contentPanel.getComponentCount();
    for (int i = 0; i < count; i++) {
      if (component == this.contentPanel.getComponent(i))
        return i;
    }
    return -1;
  }

  /**
   * Records the cell under a mouse event and, for image menus, the item hit. It returns the cell
   * id, or 0 when the source is not a form control.
   */
  int handleMouseSelect(MouseEvent event)
  {
    this.lastId = 0;
    this.lastItemIndex = -1;
    int widIndex = indexOfWidget((Component)event.getSource());
    if (widIndex < 0) {
      return 0;
    }
    FormCell fc = (FormCell)this.group.items.elementAt(widIndex);
    this.pressX = event.getX();
    this.pressY = event.getY();
    this.lastId = fc.id;
    ImageMenu bm = null;
    if ((fc.component instanceof ActionButton))
      bm = ((ActionButton)fc.component).overlay;
    else if ((fc.component instanceof InteractiveLabel)) {
      bm = ((InteractiveLabel)fc.component).shapePainter;
    }

    // Only a button overlay or a label's shapePainter is hit-tested; otherwise lastItemIndex stays
    // -1.
    if (bm != null)
      this.lastItemIndex = bm.hitTest(event.getX(), event.getY());
    return this.lastId;
  }
}
