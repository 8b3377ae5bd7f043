/**
 * One image-load request for BmpServer: which image to fetch (name, cache
 * key), the id sent to the server as IDN, the window that asked, what kind
 * of request it is, and the control, cell, node or plotter that waits for it.
 */
class Item {
    public String name;          // image name sent as BMP=
    public int kind;             // id sent as IDN= (group slot for type 4)
    public CommandWindow parent; // requesting window, null once it closed
    public ImageMenu style;      // bitmap control (types 1, 2, 3)
    public MenuEntry sprite;     // bitmap item (types 2, 3)
    public int column;           // tile, tab or group window index
    public int row;              // request type
    public String label;         // cache key
    public DrawItem spec;        // table cell (type 5)
    public TreeNodeItem range;   // tree node (type 7)
    public LayoutCell handler;   // canvas cell (type 9)
    public ScrollCanvas link;    // canvas whose background waits (type 9)
    public Object value;         // plotter waiting for its logo (type 0)

    public Item(String name, int kind, CommandWindow parent, ImageMenu style,
		MenuEntry sprite, int column, int row, String label,
		DrawItem spec, TreeNodeItem range, LayoutCell handler,
		Object value) {
	this.name = name;
	this.kind = kind;
	this.parent = parent;
	this.style = style;
	this.sprite = sprite;
	this.column = column;
	this.row = row;
	this.label = label;
	this.spec = spec;
	this.range = range;
	this.handler = handler;
	this.value = value;
    }
}
