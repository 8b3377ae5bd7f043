/**
 * One image-load request for BmpServer: which image to fetch (name, cache
 * key), the id sent to the server as IDN, the window that asked, what kind
 * of request it is, and the control, cell, node or plotter that waits for it.
 */
class Item {
    public String name;          // image name sent as BMP=
    public int id;               // id sent as IDN= (group slot for type 4)
    public CommandWindow parent; // requesting window, null once it closed
    public ImageMenu menu;       // bitmap control (types 1, 2, 3)
    public MenuEntry entry;      // bitmap item (types 2, 3)
    public int column;           // tile, tab or group window index
    public int type;             // request type
    public String key;           // cache key
    public DrawItem cell;        // table cell (type 5)
    public TreeNodeItem node;    // tree node (type 7)
    public LayoutCell layoutCell; // canvas cell (type 9)
    public ScrollCanvas canvas;  // canvas whose background waits (type 9)
    public Object plotter;       // plotter waiting for its logo (type 0)

    /**
     * canvas is not taken here and stays null until it is assigned. Only the targets that the
     * comments above list for the request's type are used.
     */
    public Item(String name, int id, CommandWindow parent, ImageMenu menu,
		MenuEntry entry, int column, int type, String key,
		DrawItem cell, TreeNodeItem node, LayoutCell layoutCell,
		Object plotter) {
	this.name = name;
	this.id = id;
	this.parent = parent;
	this.menu = menu;
	this.entry = entry;
	this.column = column;
	this.type = type;
	this.key = key;
	this.cell = cell;
	this.node = node;
	this.layoutCell = layoutCell;
	this.plotter = plotter;
    }
}
