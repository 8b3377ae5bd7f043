import java.util.Vector;

/**
 * A named group of FormCell items with the form's position and size and a flag.
 */
class WidgetGroup
{
	public static final int TYPE_LABEL = 1,
													TYPE_BUTTON = 2,
													TYPE_CHECKBOX = 3,
													TYPE_SLIDER = 4,
													TYPE_LIST = 5,
													TYPE_TABLE = 6,
													TYPE_PANEL = 7,
													TYPE_TEXT_FIELD = 8,
													TYPE_COMBO = 9,
													TYPE_SCROLL = 10,
													TYPE_IMAGE = 11,
													TYPE_GAUGE = 12,
													TYPE_TIMER = 13,
	// Alignment constants
	                  ALIGN_LEFT = 1, 
	                  ALIGN_CENTER = 2, 
	                  ALIGN_RIGHT = 3;
	public String name, caption;
	int x, y, width, height;
	String kind;
	public Vector items; // Cells within the group
	public boolean frameless;
	
public WidgetGroup(String dialogName, String name, String title, int x, int y, int w,
											int h, boolean noFrame)
{
	super();
	this.name = name;
	caption = title;
	this.x = x;
	this.y = y;
	width = w;
	height = h;
	kind = dialogName;
	// Starts with room for 12 cells and grows by 10 at a time.
	items = new Vector (12, 10); // For FormCell's
	frameless = noFrame;
}
/**
 * Finds the order number within the items vector where
 * the 'ordinal' id was found.  If none found, return -1.
 */
int indexOfId(int id)
{
	for (int index = 0; index < items.size(); index++)
	{
		if (((FormCell) items.elementAt(index)).id == id)
			return index;
	}
	return -1;
}

public void setLabel(String labelTo)
{
	
}
/**
 * Sorts cells by area, from smallest to largest.
 */
public void sortByArea() 
{
	int smallest = 0,
			area = 0,
			k = 0;	
	FormCell swapCell = null, test, scan;
	
	for (k = 0; k < items.size() - 1; k++)
	{
		test = (FormCell) items.elementAt(k);
		area = test.baseWidth * test.baseHeight;
		for (int subscan = k + 1; subscan < items.size(); subscan++)
		{ // Shift item with smallest area to front
			test = (FormCell) items.elementAt(subscan);
			int scanSize = test.baseWidth * test.baseHeight;
			if (scanSize < area)
			{
				swapCell = (FormCell) items.elementAt(k);
				items.setElementAt(test, k);
				items.setElementAt(swapCell, subscan);
				area = scanSize;
			}
		}
	}
}
}
