/**
 * One item laid over a bitmap control (an element of ImageMenu.items):
 * an LED, a text label, an item image, a tile or a caption at an offset
 * inside the bitmap, with its cell size, state and tooltip.
 */
class MenuEntry {
	public ImageMenu owner;
	public int id;		// the server's item id
	public int offsetX;
	public int offsetY;
	public int type;		// item type
	public int padValueCount;		// number of pad values
	public int cellW;		// -1: take the size from the image
	public int cellH;
	public int frameOffsets[];
	public int padOffsets[];
	/**
	 * gridSize always has three entries.
	 */
	public int gridSize[] = new int[3];	// [0] is the font size
	public int typeIndex = -1;	// current state, picks labels[typeIndex]
	public int red;		// LED colour: red
	public int green;		// green
	public int blue;	// blue
	public String labels[] = null;
	public String label = null;
	public int maxType = 0;
	public String caption = null;
	public String tooltip = null;
	public boolean dirty = false;	// image given by setBitmapEntry
	public int imageIndex = -1;	// index into devwin.images
	public int imageIds[] = { -1, -1, -1 };	// the three tile images

	public MenuEntry(ImageMenu owner, int itemId, int x, int y, int frameCount,
			int itemType, int padCount, int w, int h) {
		this.owner = owner;
		id = itemId;
		offsetX = x;
		offsetY = y;
		type = itemType;
		padValueCount = padCount;
		cellW = w;
		cellH = h;
		// Both arrays start zeroed and are sized by the counts. A negative count throws
		// NegativeArraySizeException.
		frameOffsets = new int[frameCount];
		padOffsets = new int[padCount];
	}

	// draws the tile items from index i on, each with the one of this
	// entry's three images its state selects
	public void drawTiles(int i, java.awt.Graphics g, int x, int y) {
		// The loop walks the owner's items, not this entry. Every tile from i on is drawn with
		// this entry's images, so the tiles differ only by their state.
		for (int k = i; k < owner.itemCount; k++) {
			MenuEntry tile = owner.items[k];
			// Slots below itemCount may be null. Items that are not tiles (type 10) are skipped.
			if (tile == null || tile.type != 10) {
				continue;
			}
			int state = tile.typeIndex;
			// A state outside 0 to 2, or one with no image, draws nothing instead of indexing out
			// of range.
			if (state < 0 || state >= imageIds.length || imageIds[state] == -1) {
				continue;
			}
			g.drawImage(devwin.images[imageIds[state]], x + tile.offsetX,
					y + tile.offsetY, owner.component);
		}
	}
}
