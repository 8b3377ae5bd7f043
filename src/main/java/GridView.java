/*
 * Draws a scrollable table inside a Swing component and handles its input: rows of DrawItem cells
 * are kept in a Vector, and a leading block of fixed header rows never scrolls. The grid also
 * paints its own scrollbars, resizes columns when a header edge is dragged, sorts rows, opens cell
 * editors and exports to text or CSV. Rows arrive as tab-separated strings through addRow and
 * setCellData, which measure cells so each column shares the widest width seen. paint recomputes
 * scrollbar visibility, pageStep and thumb positions; handleMouse, handleScrollClick,
 * resetDragState and handleKey read that state to scroll and select. Scroll state lives in topRow,
 * scrollX, vScrollPos and thumbX, and clicks and edits leave as command strings through the owning
 * CommandWindow.
 */
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Holds all grid state for one owning form field, identified by ownerId; rows holds ItemList2 rows
 * whose items are DrawItem cells.
 */
class GridView
{
	/**
	 * Added to a font size when setCellData grows a row to fit its text, so a size of 12 yields a
	 * 30-pixel minimum row.
	 */
	static final int		ROW_PADDING = 18;
	/**
	 * Extra width that measureCell adds to cells measured in the base font.
	 */
	static final int		CELL_PADDING = 6;
	/**
	 * X of the left-arrow triangle's right side in the horizontal scrollbar.
	 */
	static final int		ARROW_SIZE = 11;
	/**
	 * Thickness of both scrollbars and side of each arrow square; the thumb hit areas use it as
	 * well.
	 */
	static final int		SCROLLBAR_SIZE = 15;
	/**
	 * A cell whose offset equals this value behaves as a push button in handleMouse.
	 */
	static final int		MAX_CELL_MARK = 99999;

	/**
	 * Grid that took the most recent real mouse press or release, shared by every instance.
	 */
	static GridView			lastActive = null;
	/**
	 * Where the current press started; cleared by release clicks and by resetDragState.
	 */
	Point					pressPoint = null;

	int 					ownerId = 0;			// index ID of owning object
	CommandWindow 			host = null;			// pointer to main window
	int						hoverRow = -1;
	JComponent 				view = null;
	
	int 					scanPos = 0;			// current position of string pointer
	int 					parsePos = 0;			// next position for string pointer
	/**
	 * addRow type R can grow this vector with null entries, so the loops over it skip null rows.
	 */
	Vector	 				rows = null;			// vector list of all rows
	/**
	 * Rows at the start of rows that always paint at the top; the scroll methods never move topRow
	 * below this index.
	 */
	int 					fixedRows = 0;			// number of non-scrollable rows
	Rectangle	 			bounds = null;			// window coordinates of bounding box
	Font	 				baseFont = null;		// default font configuration
	int 					viewWidth;				// width of draw area
	int 					viewHeight;				// height of draw area
	int 					scrollX;				// current horizontal scroll position
	/**
	 * Index of the first scrollable row, painted directly after the fixed rows.
	 */
	int 					topRow = 0;				// row currently scrolled to top
	/**
	 * Recomputed by each paint as the count of rows painted, fixed rows and the row that overflows
	 * the bottom included.
	 */
	int 					pageStep;				// number of lines in a page
	int 					lastPage;
	int 					selectedRow = -1;		// currently selected row
	int 					selectedCell = -1;		// currently selected cell
	boolean 				hasVScroll = false;		// vertical scrollbar is active
	boolean 				hasHScroll = false;		// horizontal scrollbar is active
	/**
	 * background and selectionColor are RGB ints; a selectionColor of 1 turns off the selection
	 * fill, and selectedCol is the column where the highlight starts.
	 */
	int 					paintX, paintY, background, selectionColor, selectedCol = 0;
	/**
	 * Top y of the vertical thumb, derived from topRow by syncVScroll or set directly by a thumb
	 * drag.
	 */
	int 					vScrollPos;
	/**
	 * True while the pointer is on a header column edge; it widens the hit band while a resize
	 * drag runs.
	 */
	boolean 				onColumnEdge = false;
	boolean 				thumbDragV = false, thumbDragH = false;
	/**
	 * Set by type X or Y rows; stops a column overflow from turning on the horizontal scrollbar in
	 * paint.
	 */
	boolean 				fixedMode = false;
	/**
	 * Cell hit by the last real press or release; a release sends its command only when it lands
	 * on the same cell as the press.
	 */
	DrawItem				activeCell = null;
	/**
	 * Arrow-square highlight flags, set on a press and cleared by resetDragState.
	 */
	boolean 				leftArrowDown = false, rightArrowDown = false, upArrowDown = false, downArrowDown = false;
	/**
	 * thumbX is the horizontal thumb's left x; a borderMode of 1 suppresses the outer frame.
	 */
	int 					thumbX, borderMode;
	boolean 				editing = false;
	/**
	 * Row and column of the open cell editor, which startEditor compares to decide whether to
	 * switch editors.
	 */
	int 					editRow = -1, editCol = -1;
	boolean 				dirty = false;
	boolean 				hasTooltips = false;	// some cell has a tooltip, shown on mouse moves

	/**
	 * Binds the grid to its owner and Swing component; the Vector starts with room for 10 rows and
	 * grows by 12. The defaults are a white background and a blue selection.
	 */
	public GridView( int id, CommandWindow parentFrame, JComponent win )
	{
		host = parentFrame;
		ownerId = id;
		view = win;
		hoverRow = -1;
		fixedRows = 0;
		rows = new Vector( 10, 12 );
		scrollX = 0;
		topRow = fixedRows;
		pageStep = 0;
		lastPage = 0;
		selectedRow = -1;
		paintX = 0;
		paintY = 0;
		bounds = view.bounds();
		baseFont = devwin.plainFont;
		background = Color.white.getRGB();
		selectionColor = Color.blue.getRGB();
	}

	/**
	 * Places the vertical thumb for the current topRow by interpolating from the scrollable row
	 * range onto the track between SCROLLBAR_SIZE and viewHeight - 30, less one bar when both bars
	 * show. Math.max keeps the upper end of the row range above fixedRows, so a grid with no
	 * scrollable rows still has two distinct ends.
	 */
	void syncVScroll()
	{
		int extra = 0;
		if ( hasHScroll && hasVScroll )
		{
			extra = SCROLLBAR_SIZE;
		}
		int maxY = viewHeight - 30 - extra;
		vScrollPos = (int)XyPlotter.interpolate( /*old*/topRow, /*spaceLo*/fixedRows, /*spaceHi*/Math.max( rows.size() - 1, fixedRows + 1 ),
											      /*newLo*/(double)SCROLLBAR_SIZE, /*newHi*/(double)maxY );
	}
	
	/**
	 * Inverse of syncVScroll: turns a dragged vScrollPos back into topRow. A position above the
	 * track clamps to the first scrollable row, and one below it clamps to the last row.
	 */
	void applyVScroll()
	{
		int extra = 0;
		if ( hasHScroll && hasVScroll )
		{
			extra = SCROLLBAR_SIZE;
		}
		int maxY = viewHeight - 30 - extra;
		if ( vScrollPos < SCROLLBAR_SIZE )			// falls above trackable area
		{
			vScrollPos = SCROLLBAR_SIZE;
			topRow = fixedRows;
		}
		else if ( vScrollPos > maxY )				// falls below trackable area
		{
			vScrollPos = maxY;						// clip to maximum position
			topRow = rows.size() - 1;				// and save off translated value 
		}
		else										// else coordinate is valid
		{
			topRow = (int)XyPlotter.interpolate( /*old*/vScrollPos, /*spaceLo*/(double)SCROLLBAR_SIZE, /*spaceHi*/(double)maxY,
											 /*newLo*/fixedRows, /*newHi*/rows.size() - 1 );
		}
	}
	
	/**
	 * Handles pointer movement. With detectOnly set it only updates the cursor. Otherwise a press
	 * on a thumb arms a drag, a header column edge is resized, and an armed thumb drag moves
	 * vScrollPos or thumbX and rescrolls. The thumb tests come first, so a thumb that overlaps a
	 * header edge drags instead of resizing.
	 */
	void handleScrollClick( int x, int y, boolean detectOnly )
	{
		int extra = 0;
		if ( hasHScroll && hasVScroll )
		{
			extra = SCROLLBAR_SIZE;
		}
		if ( hasVScroll && x >= viewWidth - SCROLLBAR_SIZE && x <= viewWidth &&
			 y >= vScrollPos && y <= vScrollPos + SCROLLBAR_SIZE )
		{
			// Grabbing the thumb only arms thumbDragV; the position itself is updated in the drag
			// block at the end.
			if ( detectOnly || thumbDragV )
			{ }
			else
			{
				thumbDragV = true;
				host.setCursor( Cursor.HAND_CURSOR );
			}
		}
		else if ( hasHScroll && y >= viewHeight - SCROLLBAR_SIZE && y <= viewHeight &&
				  x >= this.thumbX && x <= this.thumbX + SCROLLBAR_SIZE )
		{		// horizontal scrollbar check
				if ( detectOnly || thumbDragH )
				{ }
				else
				{
					thumbDragH = true;
					host.setCursor( Cursor.HAND_CURSOR );
				}
		}
		else
		{
			// Sums the fixed row heights so that edge detection applies only within the header
			// band; row is left as the last fixed row and supplies the column edges.
			ItemList2 row = null;
			int accum = 0;
			for ( int i = 0; i < fixedRows; i++ )
			{
				if ( ( row = getRow(i) ) != null )
				{
					accum += row.itemHeight;
				}
			}

			// An edge matches within 8 pixels; once a resize drag is under way the band widens to
			// 30 and reaches 20 pixels below the header, so a fast drag keeps its edge.
			int spread = 8;
			int yBase = 0;
			if ( !detectOnly && onColumnEdge )
			{
				spread = 30;
				yBase = 20;
			}
			if ( row != null && row.items.size() >= 2 && y <= accum + yBase )
			{
				// compute column header offsets
				int offs = 0, total = 0;
				boolean rewind = true;
				// Walks the columns with the same scrollX offset as paint: with widths 100 and 80
				// and scrollX 30, the first column starts at -30 and its right edge sits at 70.
				for ( int i = 0; i < row.items.size(); i++ )
				{
					DrawItem cell = row.getItem( i );
					total += cell.cellWidth;
					if ( total >= scrollX )
					{
						if ( rewind )
						{
							offs = -( cell.cellWidth -  (total - scrollX) );
							rewind = false;
						}
						// When a horizontal bar shows, the edge test excludes the vertical
						// scrollbar strip.
						if ( cell != null &&
							 x >= offs + cell.cellWidth - spread && x <= offs + cell.cellWidth + spread &&
							 y > 4 &&
							 ( x < viewWidth - SCROLLBAR_SIZE || hasHScroll == false ) )
						{ // part of drag trace check
							host.setCursor( Cursor.W_RESIZE_CURSOR );
							onColumnEdge = true;
							if ( detectOnly == false )
							{
								// The new width is the distance from the column's left edge to the
								// pointer, so offs 70 and x 150 give a width of 80; setCellWidth
								// applies it to every row.
								setCellWidth( i, x - offs );
								repaintRegion( null );
							}
							return;
						}
						offs += cell.cellWidth;
					}
				}
			}
			if ( onColumnEdge == true )
			{
				onColumnEdge = false;
			}

			host.setCursor( Cursor.DEFAULT_CURSOR );
		}
		// An armed vertical drag moves the thumb to the pointer's y, and applyVScroll derives
		// topRow from that position.
		if ( thumbDragV )
		{
			host.setCursor(Cursor.HAND_CURSOR);
			vScrollPos = y;				// set last known coordinate
			applyVScroll();
			repaintRegion(null);
		}
		else if ( thumbDragH )
		{
			host.setCursor(Cursor.HAND_CURSOR);
			thumbX = x;
			// The horizontal thumb is clamped to its track and mapped onto scrollX over 0 to twice
			// viewWidth, the same fixed range that scrollRight and paint use.
			int maxX = viewWidth - 30 - extra;
			if ( thumbX < SCROLLBAR_SIZE )
			{
				thumbX = SCROLLBAR_SIZE;
			}
			else if ( thumbX > maxX )
			{
				thumbX = maxX;
			}
			scrollX = (int)XyPlotter.interpolate( /*old*/thumbX, /*spaceLo*/(double)SCROLLBAR_SIZE, /*spaceHi*/(double)maxX,
											     /*newLo*/0, /*newHi*/(double)viewWidth * 2 );
			repaintRegion( null );
		}
	}
	
/////////////////////////////////
// for loading off cell graphics
/////////////////////////////////
	public void setCellSource( DrawItem cell, String path, int row, int col )
	{
		// Records the image path on the cell and reuses a slot already loaded for this dialog when
		// findSlot returns one; otherwise it queues a load request carrying the cell, wakes the
		// loader thread and leaves imageIndex as it was.
		cell.altText = path;
		int foundItem = devwin.thread.findSlot( path, host.dialogName );
		if ( foundItem != -1 )
		{
			cell.imageIndex = foundItem;
		}
		else
		{
			devwin.thread.requests.add( new Item(path, ownerId, host, null, null, 0, 
													    5, host.dialogName, cell, null, null, null ) );
			devwin.thread.resume();
		}
	}
	
////////////////////////////////////
// editor commit posting path
////////////////////////////////////
	public void commitEditor( boolean autoClose )
	{
		// Closes the open cell editor. A text field first writes its text back to the cell,
		// remeasures the column and sends a TBLED command with the edit row, column and text; a
		// combo editor is removed here without a command. Removal takes index 0 from both
		// host.group.items and the host's components, where startEditor inserts the editor, and
		// focus then returns to the grid view.
		if ( host.cellEditor != null )
		{
			if ( editing == true && host.cellEditor instanceof EditableTextField )
			{
				EditableTextField tf = (EditableTextField)host.cellEditor;
				tf.tableCell.text = tf.getText();
				tf.tableCell.context.owner.measureCell( tf.tableCell, true,  -1, tf.tableCell.cellWidth );
				String cmd = "TBLED:IDN=" + tf.tableCell.context.owner.ownerId +
						     ":YCO=" + editRow + ":XCO=" + editCol + ":DSC=" + tf.tableCell.text;
				host.sendCommand( cmd, 0, false );
			}
			
			if ( host.cellEditor != null )
			{
				host.cellEditor.setVisible( false );
				host.cellEditor = null;
				host.group.items.remove( 0 );

				host.removeComponentAt( 0 );
			}
		}
		
		if ( view != null )
		{
			view.requestFocus();
		}
	}
	
	
	
/////////////////////////////////////
// editor start posting method
/////////////////////////////////////
	public void startEditor( int row, int col, String[] items )
	{
		// Opens an editor over a visible cell: a text field when items is null, otherwise a combo
		// box holding items. The cell rectangle has the owner's zoom divided out and its offset
		// subtracted, is scrolled into view and unscaled to dialog units, then gets the owner's
		// position added and zoom and offset reapplied for the editor. Calling again on the open
		// cell does nothing, and a different cell commits the current editor first.
		EditableTextField widget = null;
		int wide = 0, len = 0;
		
		if ( items != null  )
			len = items.length;
		
		// The view may first need to become an InteractiveLabel so that an editor can sit over it.
		upgradeCellHost();						// expand cell panel class for text entry
		Rectangle r = this.findCellRect( row, col );// compute new target bounding rectangle
		// A cell scrolled out of view, or in a row that does not fully fit, gets no editor.
		if ( r == null )
		{
			return;
		}
		
		// map & scale based offsets back to base coordinates for positioning in canvas
		int index = host.group.indexOfId( ownerId );		// find field linked to our window ID
		FormCell owner = (FormCell)host.group.items.elementAt( index );
		ItemList2 row2 = getRow( row );
		if ( row2 == null )
			return;
		
		DrawItem cell = row2.getItem( col );
		if ( cell == null )
			return;
		
		// The editor takes the cell's width and its row's height.
		r.width = cell.cellWidth;
		r.height = cell.context.itemHeight;
		r.x = (int)((float)r.x / owner.zoomX ) - owner.offsetX;
		r.y = (int)((float)r.y / owner.zoomY ) - owner.offsetY;
		host.contentPanel.scrollRectToVisible( r );								// make sure new editor is on screen
		host.layout.unscaleRect( r );		// the form cells are placed in dialog units
		int baseX = r.x + owner.x, baseWidth = r.width;
		int baseY = r.y + owner.y, baseHeight = r.height;
		int draw_x = (int)((float)baseX * owner.zoomX ) + owner.offsetX;
		int draw_y = (int)((float)baseY * owner.zoomY ) + owner.offsetY;

		// This early return comes after scrollRectToVisible, so a null-text cell still scrolls into view but
		// gets no editor.
		if ( cell.text == null )
			return;
		cell.pressed = false;

		// If the same cell is already open, the current editor is kept; a different cell is
		// committed before switching.
		if ( host.cellEditor != null )
		{
			if ( row != editRow || col != editCol )
				commitEditor( true );
			else
				return;
		}
		
		editRow = row;
		editCol = col;
		FormCell localCfg = null;
		JComponent comp = null;
		
		if ( items == null )
		{
			localCfg = new FormCell( 5, -1, 0, 0, 10, 10, "", 1, 1, false );
			widget = new EditableTextField( host, localCfg );		
			widget.tableCell = cell;
			widget.setText( cell.text );
			comp = widget;
		}
		else
		{
			localCfg = new FormCell( 7, -1, 0, 0, 10, 10, "", 1, 1, false );
			ComboBoxControl combo = new ComboBoxControl( host, localCfg );
			combo.armed = false;
			combo.currentItem = cell;
			// Preselects the exact match, or failing that the last item that is a prefix of the
			// cell text; for example, cell text "Red 5" with items "Red" and "Blue" selects "Red".
			int match = -1, part = -1;
			for ( int i = 0; i < len; i++ )
			{	// add items, remembering an exact or prefix match
				combo.addItem( items[ i ] );
				if ( cell.text.equals( items[ i ] ) )
				{
					match = i;
				}
				else if ( cell.text.startsWith( items[ i ] ) )
				{
					part = i;
				}
			}
			if ( match != -1 )
			{
				combo.setSelectedIndex( match );
			}
			else if ( part != -1 )
			{
				combo.setSelectedIndex( part );
			}
			combo.armed = true;
			comp = combo;
			wide = 10;
		}
		// The editor's configuration sits at index 0 of host.group.items and its component at
		// index 0 of contentPanel, which commitEditor relies on when it removes both.
		if ( host.cellEditor != null ) 
		{
			host.group.items.setElementAt( localCfg, 0 );
			host.cellEditor.setVisible( false );
			host.contentPanel.remove( 0 );
		}
		else
		{
			host.group.items.insertElementAt( localCfg, 0 );
		}
		host.cellEditor = comp;
		localCfg.x = draw_x;
		localCfg.y = draw_y;
		localCfg.baseWidth = baseWidth + wide;
		localCfg.baseHeight = baseHeight;
		host.contentPanel.add( host.cellEditor, 0 );
		host.contentPanel.doLayout();
		host.cellEditor.doLayout();
		// Only a text field takes focus, with its text selected so typing replaces it.
		if ( widget != null )
		{
			widget.requestFocus();
			widget.selectAll();
		}
	}
 
///////////////////////////////////////////
// multi-type cell interactive check
///////////////////////////////////////////	
	void upgradeCellHost()
	{
		// When the grid is drawn by an ActionButton, replaces it with an InteractiveLabel built
		// from a copy of the button's FormCell with the same geometry and zoom. The label goes in
		// at the same component index, and this grid becomes its painter. host.group is rebuilt
		// with the new FormCell in place of the old one, so lookups by ownerId still find the
		// field.
		if ( view instanceof ActionButton == false )
			return;
		
		int index = host.group.indexOfId( ownerId );		// find field linked to our window ID
		FormCell old = ((ActionButton)view).model;
		FormCell fc = new FormCell( 4, old.id, old.x, old.y, old.baseWidth,
									   old.baseHeight, old.text, old.borderStyle, old.flags, old.enabled );
		fc.scaleWidth = old.scaleWidth;
		fc.zoomX = old.zoomX;
		fc.scaleHeight = old.scaleHeight;
		fc.zoomY = old.zoomY;
		fc.offsetX = old.offsetX;
		fc.offsetY = old.offsetY;
		
		InteractiveLabel it = new InteractiveLabel( host, fc );
		view = it;
		host.addKeyListener( host );
		host.contentPanel.remove( index );
		host.contentPanel.add( view, index );
		host.contentPanel.doLayout();
		it.textPainter = this;

		WidgetGroup newGroup = new WidgetGroup( host.group.kind, host.group.name, host.group.caption, host.group.x, 
													   host.group.y, host.group.width, host.group.height, host.group.frameless );
		for ( int i = 0; i < host.group.items.size(); i++ )
		{
			FormCell fcTemp = (FormCell)host.group.items.elementAt( i );
			if ( fcTemp == old )
			{
				newGroup.items.add( fc );
			}
			else
			{
				newGroup.items.add( fcTemp );
			}
		}
		host.group = newGroup;
	}
	
	
	//////////////////////////////////////////////////
	// measure a single cell's column width
	//////////////////////////////////////////////////
	public int measureCell( DrawItem cell, boolean post, int colIdx, int currWidth )
	{
		// Measures the cell text in the font paint would use and widens the whole column when the
		// result beats currWidth; it returns the larger width, so callers can fold it over a
		// column. Font choice runs in order: image cells keep the base font, then the cell's
		// custom font, the row's font, then bold, italic or bold italic by the cell or row
		// fontKind. The extra "A" adds a character of slack, and cells in the base font also get
		// CELL_PADDING + 1.
		if ( cell.text == null )
			return currWidth;
		if ( colIdx == -1 )
		{
			colIdx = cell.context.indexOf( cell );
		}
		
		Font temp = null, tempOld = null;
		int ret = 0;
		// getGraphics gives null while the component is not displayable, and then the width is
		// left as it was.
		Graphics g = view.getGraphics();
		if ( g == null )
			return currWidth;
		g.setFont( baseFont );					// the font paint draws with
		
		if ( cell.imageIndex != -1 )					// image cell
		{
			temp = null;
		}
		else if ( cell.customFont != null )				// item specific custom font
		{
			temp = cell.customFont;
		}
		else if ( cell.context.font != null )			// row specific custom font active
		{
			temp = cell.context.font;
		}
		else if ( cell.fontKind == 1 || cell.context.fontKind == 1 )
		{
			temp = devwin.boldFont;
		}
		else if ( cell.fontKind == 2 || cell.context.fontKind == 2 )
		{
			temp = devwin.italicFont;
		}
		else if ( cell.fontKind == 3 || cell.context.fontKind == 3 )
		{
			temp = devwin.boldItalicFont;
		}
		if ( temp != null )
		{
			tempOld = g.getFont();
			g.setFont( temp );
		}

		ret = g.getFontMetrics().stringWidth( cell.text + "A" );
		if ( temp == null )
		{
			ret += CELL_PADDING + 1;
		}
		if ( ret > currWidth )					// longest recorded for column
		{
			currWidth = ret;
			cell.cellWidth = ret;
			setCellWidth( colIdx, ret );		// propagate for all down column
			if ( post )
			{
				repaintRegion( null );
			}
		}

		if ( tempOld != null )
		{
			g.setFont( tempOld );
		}
		// The Graphics came from getGraphics, so it is disposed here.
		g.dispose();
		return currWidth;
	}
	
	
	///////////////////////////////
	// cell edit post method
	///////////////////////////////
	public void setCellData( int row, int col, int height, int mode, int border, int fill,
				     		    int active, int fore, String text, String altText, int post,
				     		    int fontKind, int fontSize, int offset )
	{
		// Updates one cell in place, ignoring a missing row or cell. Passing -1 leaves height,
		// fontKind, fontSize and offset unchanged, and the cell is remeasured only when text,
		// fontKind, offset or fontSize actually change. A nonzero post requests the repaint, the
		// reverse of addRow, where post 0 repaints.
		ItemList2 thisRow = getRow( row );
		if ( thisRow == null )						// item may not exist within list
			return;
		DrawItem cell = thisRow.getItem( col );
		if ( cell == null )
			return;
		boolean metrics = false;						// determine if cell has changed enough to measure again
		
		if ( height != -1 )							// real height value supplied
		{
			thisRow.itemHeight = height;
		}
		else										// grow to fit the font size
		{
			// Without an explicit height the row only grows, to ROW_PADDING plus the font size: a
			// size of 12 gives 30, and a row that is already 40 high stays 40.
			int temp = ROW_PADDING;
			if ( fontSize != -1 )
			{
				temp = temp + fontSize;
			}
			else
			{
				temp = temp + cell.fontSize;
			}
			if ( thisRow.itemHeight < temp )
			{
				thisRow.itemHeight = temp;
			}
		}
		
		if ( cell.text == null || cell.text.equals( text ) == false )
		{
			cell.text = text;
			metrics = true;
		}
		cell.borderColor = border;
		cell.fillColor = fill;
		cell.activeColor = active;
		cell.textColor = fore;
		cell.pressed = false;
		
		if ( fontKind != -1 && cell.fontKind != fontKind )
		{
			cell.fontKind = fontKind;
			metrics = true;
		}
		if ( offset != -1 && cell.offset != offset )
		{
			cell.offset = offset;
			metrics = true;
		}
		if ( fontSize != -1 && cell.fontSize != fontSize )
		{
			cell.fontSize = fontSize;
			metrics = true;

			// The custom font size is relative, devwin.baseFontSize plus cell.fontSize, so -2
			// gives a font two points under the base size.
			if ( fontSize != 0 )					// non-zero size sets a custom font
			{
				int attris = 0;
				if ( cell.fontKind == 1 )
				{
					attris |= Font.BOLD;
				}
				else if ( cell.fontKind == 2 )
				{
					attris |= Font.ITALIC;
				}
				else if ( cell.fontKind == 3 )
				{
					attris |= Font.BOLD | Font.ITALIC;
				}
				cell.customFont = new Font( devwin.fontFamily, attris, devwin.baseFontSize + cell.fontSize );
			}
			else
			{										// zero size removes the custom font
				cell.customFont = null;
			}
		}
		
		if ( metrics == true )
		{
			measureCell( cell, false, col, cell.cellWidth );
		}

		// A non-empty altText makes an image cell and requests the image only when the path
		// changed; an empty altText turns the cell back into a text cell.
		boolean changed = false;
		if ( !altText.equals("") )					// item has image loading
		{
			if ( cell.altText == null || cell.altText.equals( altText ) == false )
			{
				changed = true;
				setCellSource( cell, altText, row, col );
			}
		}
		else
		{
			cell.imageIndex = -1;
			cell.altText = null;
		}
		if ( (changed == true && cell.imageIndex != -1) || altText.equals("") )
		{
			if ( post != 0 )
			{
				repaintRegion( null );
			}
		}
	}
	
	
	
	////////////////////////////////////////
	// append, insert or replace a row
	////////////////////////////////////////
	public void addRow( String row, int itemCount, char type, int idx, int srcBorder,
				    int col_fill, int col_active, int col_fore, int selection, int height, int startAt, 
				    int post, int rowFontKind, int rowFontSize )
	{
		boolean bigEvent = false;				// repaint the whole view
		
		// Header rows push topRow to the first row after them and set the grid-wide background,
		// selection color and border mode.
		if ( type == 'T' || type == 'X' )		// create new fixed field record
		{
			fixedRows++;
			topRow = fixedRows;
			borderMode = srcBorder;
			background = col_fill;
			selectionColor = selection;
			if ( startAt != -1 )
			{
				selectedCol = startAt;
			}
		}
		
		ItemList2 addend = new ItemList2( this );
		if ( height > 0 )						// explicit row height
		{
			addend.itemHeight = height;
		}
		addend.fontKind = rowFontKind;			// fixed font type code
		addend.fontSize = rowFontSize;
		if ( rowFontSize != 0 )					// non-zero size sets a custom font
		{
			int attris = 0;
			if ( rowFontKind == 1 )
			{
				attris |= Font.BOLD;
			}
			else if ( rowFontKind == 2 )
			{
				attris |= Font.ITALIC;
			}
			else if ( rowFontKind == 3 )
			{
				attris |= Font.BOLD | Font.ITALIC;
			}
			addend.font = new Font( devwin.fontFamily, attris, devwin.baseFontSize + rowFontSize );
		}
		// New cells start at the header row's width for their column, and measureCell widens the
		// column if the text needs more; for the very first row, getRow(0) is still null.
		ItemList2 headerRow = null;
		if ( fixedRows >= 1 )
		{
			headerRow = getRow( 0 );			// header row supplies the initial column widths
		}
		// Resets the tab cursor shared by nextInt and nextToken before this row is scanned.
		parsePos = 0;
		scanPos = 0;
		int totalW = 0;
		for ( int i = 0; i < itemCount; i++ )
		{
			nextInt( row );						// first field is not used
			int border = nextInt( row );
			int fill = nextInt( row );
			int active = nextInt( row );
			int fore = nextInt( row );
			String text = nextToken( row );
			String altText = nextToken( row );
			int fontKind = nextInt( row );
			int fontSize = nextInt( row );
			int offset = nextInt( row );
			int tempX = 0;
			DrawItem cell = null;
			if ( headerRow != null )
			{
				cell = headerRow.getItem( i );
			}
			if ( cell != null )
			{
				tempX = cell.cellWidth;
			}
			
			// Header cells take the row-wide colors passed in and ignore the per-cell color
			// fields.
			if ( type != 'T' && type != 'X' )
			{
				cell = new DrawItem( addend, tempX, text, border, fill, active, fore );
			}
			else
			{				// aim to fill out a header cell
				cell = new DrawItem( addend, tempX, text, srcBorder, col_fill, col_active, col_fore );
			}
			cell.fontKind = fontKind;
			cell.fontSize = fontSize;
			cell.offset = offset;
			if ( cell.fontSize != 0 )					// non-zero size sets a custom font
			{
				int attris = 0;
				if ( cell.fontKind == 1 )
				{
					attris |= Font.BOLD;
				}
				else if ( cell.fontKind == 2 )
				{
					attris |= Font.ITALIC;
				}
				else if ( cell.fontKind == 3 )
				{
					attris |= Font.BOLD | Font.ITALIC;
				}
				cell.customFont = new Font( devwin.fontFamily, attris, devwin.baseFontSize + cell.fontSize );
			}
			if ( altText.equals( "" ) )
			{									// non-image cell detected
				cell.imageIndex = -1;
			}
			else
			{					// capture of image path and request of image
				setCellSource( cell, altText, idx, i );
			}
				
			addend.items.addElement( cell );
			measureCell( cell, false, i, cell.cellWidth );
		}
		
		if ( type == 'T' || type == 'A' || type == 'X' || type == 'Y' )
		{
			rows.addElement( addend );
		}
		else if ( type == 'I' )
		{
			bigEvent = true;
			rows.insertElementAt( addend, idx );	// insert item in place
			// Keeps the selection on the same row when the insert lands at or above it.
			if ( selectedRow != -1 && selectedRow >= idx )
			{
				selectedRow++;
				if ( selectedRow >= rows.size() )
				{
					selectedRow = -1;
				}
			}
		}
		else if ( type == 'R' )
		{
			if ( this.getRow( idx ) != null )	// not new row inseration
			{
				rows.setElementAt( addend, idx );
			}
			else
			{
				bigEvent = true;
				// Replacing past the end grows the vector with null rows up to idx, and the other
				// loops skip those rows.
				if ( idx >= rows.size() )		// segment needs to be inserted as new and not adjusted
				{
					rows.setSize( idx + 1 );
					rows.setElementAt( addend, idx );
				}
				else
				{
					rows.insertElementAt( addend, idx );
				}
			}
		}
		syncVScroll();						// update vertical thumb position
		if ( type == 'X' || type == 'Y' )
		{
			fixedMode = true;
		}
		// Header rows always repaint the whole view, whatever post says.
		if ( type == 'T' )
		{
			post = 0;
			bigEvent = true;
		}
		if ( post == 0 )
		{
			if ( bigEvent )
			{
				repaintRegion( null );				// perform many as one
			}
			else
			{
				Rectangle r = findCellRect( idx, -1 ); // bounds of the row
				if ( r != null )
				{
					repaintRegion( r );
				}
				repaintScrollbar();
			}
		}
	}

	/**
	 * Hit-tests a press (clickCount 0) or a release or click (clickCount 1 or more). With pretend
	 * set it only reports the row and cell under the point through selRowOut and selCellOut and
	 * restores the selection. Otherwise it commits any editor, drives the scrollbars, updates the
	 * selection and sends CLICK or DCLICK to the host.
	 */
	void handleMouse( int x, int y, int clickCount, boolean pretend, int[] selRowOut, int[] selCellOut )
	{
		if ( pretend == false )
		{
			lastActive = this;
			if ( clickCount == 0 )
				pressPoint = new Point( x, y );
			else
				pressPoint = null;
		}
		int tot_accum = 0, extra = 0;
		if ( pretend == false )
		{
			this.commitEditor( true );			// no editing at time of the last scroll op
		}
		// Presses on the arrows only set the highlight flag; the scroll itself happens on the
		// following release, clickCount != 0.
		if ( pretend == false && hasVScroll && x > viewWidth - SCROLLBAR_SIZE )
		{		// vertical scrollbar check
			// On the vertical bar, the corner square below it is ignored when a horizontal bar
			// shows; clicks on the track above or below the thumb page, and clicks on the thumb
			// are left to handleScrollClick.
			if ( hasHScroll )
			{
				extra = SCROLLBAR_SIZE;
			}
			if ( y > viewHeight - extra )										// Y click falls under the size, so ignore
			{
			}
			else if ( y < SCROLLBAR_SIZE )		// click falls on the up arrow
			{
				if ( clickCount != 0 )
				{
					scrollUp();
				}
				else
				{
					upArrowDown = true;
				}
			}
			else if ( y > viewHeight - SCROLLBAR_SIZE - extra )
			{
				if ( clickCount != 0 )
				{
					scrollDown();
				}
				else
				{
					downArrowDown = true;
				}
			}
			else if ( y >= this.vScrollPos && y <= this.vScrollPos + SCROLLBAR_SIZE )
			{
			}
			else if ( y < this.vScrollPos )
			{
				if ( clickCount != 0 )
				{
					pageUp();
				}
			}
			else
			{
				if ( clickCount != 0 )
				{
					pageDown();
				}
			}
			return;
		}
		else if ( pretend == false && hasHScroll && y > viewHeight - SCROLLBAR_SIZE )	// Y click falls on the scroller
		{		// horizontal scrollbar check
				if ( hasVScroll )
				{
					extra = SCROLLBAR_SIZE;
				}
				// On the horizontal bar, the track on either side of the thumb steps like the
				// arrows instead of paging.
				if ( x < SCROLLBAR_SIZE )
				{
					if ( clickCount != 0 )
					{
						scrollLeft();
					}
					else
					{
						leftArrowDown = true;
					}
				}
				else if ( x > viewWidth - SCROLLBAR_SIZE - extra )
				{
					if ( clickCount != 0 )
					{
						scrollRight();
					}
					else
					{
						rightArrowDown = true;
					}
				}
				else if ( x < thumbX )
				{
					if ( clickCount != 0 )
					{
						scrollLeft();
					}
					else
					{
						leftArrowDown = true;
					}
				}
				else if ( x > thumbX + SCROLLBAR_SIZE )
				{
					if ( clickCount != 0 )
					{
						scrollRight();
					}
					else
					{
						rightArrowDown = true;
					}
				}
				return;
		}
		
		boolean b = false;
		Rectangle rePaint = new Rectangle();
		Rectangle paintComp = new Rectangle();
		int previousRow = this.selectedRow;
		boolean found = false;
		int previousCell = selectedCell;
		ItemList2 row;
		DrawItem previousTarget = activeCell;
	
		// Rows are laid out as in paint: fixed rows first, then rows from topRow, stopping at the
		// first row that does not fit. The previously selected row is repainted to drop its
		// highlight.
		for ( int i = 0; i < rows.size(); i++ )			// determine press row clicked
		{
			if ( ( i >= topRow || i < fixedRows ) == false )
				continue;							// non-fixed or below scroll position
			if ( ( row = (ItemList2)rows.elementAt( i ) ) == null )
				continue;	
			if ( tot_accum + row.itemHeight > viewHeight )
				break;
			if ( pretend == false && i == previousRow )	// quick repaint of last target
			{
				rePaint.setBounds( 0, tot_accum, viewWidth, row.itemHeight );
				repaintRegion( rePaint );
			}
			// The bounds are strict, so a y that lies exactly on a row boundary hits no row.
			if ( y > tot_accum && y < tot_accum + row.itemHeight ) // ...this row under click
			{
				if ( pretend == false )
				{
					paintComp.setBounds( 0, tot_accum, viewWidth, row.itemHeight );
					repaintRegion( paintComp );
				}
				row.y = tot_accum;				// remember where this row starts
				this.selectedRow = i;			// update row
				selectedCell = -1;
				int flagX = 0, accum = 0;
				boolean bRewind = true;
				// Finds the cell with the same scrollX walk that paint uses and stores the cell's
				// x in paintX.
				for ( int j = 0; j < row.items.size(); j++ ) // now locate cell within row
				{
					DrawItem cell = row.getItem( j );
					accum += cell.cellWidth;
					if ( accum >= scrollX )
					{
						if ( bRewind )
						{
							flagX = -( cell.cellWidth -  (accum - scrollX) );
							bRewind = false;
						}
						if ( cell != null && x < flagX + cell.cellWidth && x > flagX )
						{
							selectedCell = j;	// update to clicked cell
							cell.paintX = flagX;	// save off paint offset for future repaints
							if ( pretend == false )
							{
								// Cells whose offset equals MAX_CELL_MARK act as push buttons:
								// press and release toggle pressed, and the cell is published in
								// devwin.pressedCell.
								if ( cell.offset == MAX_CELL_MARK )
								{
									if ( clickCount == 0 )
									{
										cell.pressed = true;
									}
									else
									{
										cell.pressed = false;
									}
									b = true;
									devwin.pressedCell = cell;
								}
								activeCell = cell;
							}
							break;
						}
						flagX += cell.cellWidth;
					}
				}
				found = true;
				break;
			}
			tot_accum += row.itemHeight;
		}

		if ( pretend == true )						// return only target row and col
		{
			selRowOut[ 0 ] = selectedRow;
			selCellOut[ 0 ] = selectedCell;
			selectedRow = previousRow;				// restore to unchanged any way
			selectedCell = previousCell;
			return;
		}

		if ( found == true )		// selection found
		{
			// The command is built before a header-row click restores the old selection, so it
			// still reports the header row in LND.
			String cmd;
			if ( clickCount <= 1 )
			{
				cmd = "CLICK:IDN=" + ownerId + ":XCO=" + x + ":YCO=" + y +
							 ":LND=" + selectedRow + ":SCR=" + selectedCell;
			}
			else
			{
				cmd = "DCLICK:IDN=" + ownerId + ":XCO=" + x + ":YCO=" + y +
							 ":LND=" + selectedRow + ":SCR=" + selectedCell;
			}
			if ( selectedRow < fixedRows )
			{
				selectedRow = previousRow;			// restore to last position
				selectedCell = previousCell;
			}
			if ( ( selectedRow != previousRow && background != 
				   selectionColor && selectionColor != 1 ) ||
				b == true )
			{
				view.validate();
			}
			// Only a release over the same cell that took the press sends the command; a press
			// alone, with clickCount 0, never does.
			if ( clickCount != 0 && previousTarget == activeCell )
			{
				host.sendCommand( cmd, 0, true );
			}
		}
		else
		{
			view.validate();						// ...no row under the click
		}
	}
	
	/**
	 * Each step is a fiftieth of the view width, so a 500-pixel view moves 10 pixels; the left end
	 * clamps at 0.
	 */
	void scrollLeft()
	{
		int newPos = this.scrollX - viewWidth / 50;
		if ( newPos < 0 )
		{
			newPos = 0;
		}
		this.scrollX = newPos;
		repaintRegion( null );
	}
	
	/**
	 * The horizontal range is fixed at twice the view width, whatever the total width of the
	 * columns.
	 */
	void scrollRight()
	{
		int newPos = this.scrollX + viewWidth / 50;
		if ( newPos > viewWidth * 2 )
		{
			newPos = viewWidth * 2;
		}
		this.scrollX = newPos;
		repaintRegion( null );
	}
	
	void scrollUp()
	{	// up arrow or up key
		if ( topRow - 1 >= fixedRows )
		{
			commitEditor( true );
			topRow--;
			repaintRegion( null );
		}
	}
	
	/**
	 * Moves up by one less than the rows last painted, so with pageStep 10 a topRow of 25 becomes
	 * 16; when that would pass into the fixed rows it moves up one row instead.
	 */
	void pageUp()
	{
		commitEditor( true );
		if ( topRow - this.pageStep + 1 >= fixedRows )
		{
			topRow = topRow - this.pageStep + 1;
			repaintRegion( null );
		}
		else
		{
			scrollUp();
		}
	}
	
	/**
	 * Stops once the last row is at the top.
	 */
	void scrollDown()
	{
		if ( topRow + 1 <= rows.size() - 1 )
		{
			commitEditor( true );
			topRow++;
			repaintRegion( null );
		}
	}
	
	/**
	 * Mirrors pageUp by stepping pageStep - 1 rows down, and falls back to a single row near the
	 * end.
	 */
	void pageDown()
	{
		commitEditor( true );
		if ( topRow + pageStep - 1 <= rows.size() - 1 )
		{
			topRow = topRow + pageStep - 1;
			repaintRegion( null );
		}
		else
		{
			scrollDown();
		}
	}
	
	/**
	 * Arrow and page keys map onto the scroll methods; any other key is ignored.
	 */
	void handleKey( int c )
	{
		if ( c == KeyEvent.VK_UP )
		{
			scrollUp();
		}
		else if ( c == KeyEvent.VK_DOWN )
		{
			scrollDown();
		}
		else if ( c == KeyEvent.VK_PAGE_UP )
		{
			pageUp();
		}
		else if ( c == KeyEvent.VK_PAGE_DOWN )
		{
			pageDown();
		}
		else if ( c == KeyEvent.VK_LEFT )
		{
			scrollLeft();
		}
		else if ( c == KeyEvent.VK_RIGHT )
		{
			scrollRight();
		}
	}
	
	/**
	 * Removes the row at index, or the selected row when index is -1, after committing any open
	 * editor.
	 */
	void removeRow( int index )
	{
		if ( index == -1 && this.selectedRow != -1 )
			index = selectedRow;
	
		// Rows after the selected one are removed without touching it; removing an earlier row
		// moves selectedRow up one, so it stays on the same data.
		if ( this.selectedRow != -1 )
		{
			if ( selectedRow == index )
			{
				selectedRow = -1;
			}
			else if ( selectedRow > index )
			{
				selectedRow--;					// shift active entry to new position
				if ( selectedRow <= fixedRows - 1 )
				{
					selectedRow = -1;			// above fixed rows, so reset
				}
			}
		}
		commitEditor( true );
		rows.removeElementAt( index );
		repaintRegion( null );
	}
	
	/**
	 * Drops every data row but keeps the fixed header rows, then remeasures so that columns shrink
	 * to fit what remains.
	 */
	void clearRows()
	{
		commitEditor( true );					// cancel edit in progress
		rows.setSize( fixedRows );
		selectedRow = -1;
		selectedCell = -1;
		measureAllCells();						// update widths for current columns and data
		repaintRegion( null );
	}
	
	/**
	 * Recomputes widths column by column, starting each at 0 so that a column can shrink, while
	 * measureCell widens the column as each row's cell is folded into q. The loop ends at the
	 * first column that some row lacks.
	 */
	void measureAllCells()
	{										// every row must contain same column count, so full propating in use
		boolean post = true;
		int next = 0;
		while( post )
		{
			ItemList2 row;
			int q = 0;
			post = false;						// stays false when no row holds a cell here
			for ( int i = 0; i < this.rows.size(); i++ )
			{
				if ( ( row = (ItemList2)rows.elementAt( i ) ) != null )
				{
					DrawItem item = row.getItem( next );
					if ( item == null )
					{
						post = false;
						break;
					}
					post = true;
					if ( item.text != null )
					{
						q = measureCell( item, false, next, q );
					}
				}
			}
			next++;
		}
	}
	
	/**
	 * Selects a row, clamped to the data rows, and scrolls only while the vertical bar shows. A
	 * row above topRow becomes the top row, and one past the page is brought to the bottom. With
	 * fixedRows 1, pageStep 10 and topRow 1, a target of 15 exceeds 1 + 10 - 2 = 9, so topRow
	 * becomes 15 - 10 + 2 = 7.
	 */
	void selectRow( int target, int cell )
	{
		if ( target < fixedRows )
			target = fixedRows;
		if ( target > this.rows.size() - 1 )
			target = rows.size() - 1;
		selectedRow = target;
		if ( hasVScroll )
		{
			if ( target <= topRow )
			{
				topRow = target;
			}
			else if ( target > topRow + pageStep - ( fixedRows + 1 ) )
			{
				topRow = target - pageStep + ( fixedRows + 1 );
			}
			if ( topRow > rows.size() - 1 || target < topRow )
			{
				topRow = target;
			}
		}
		repaintRegion( null );
	}
	
	/**
	 * Sets one column's width in every row that has that column, then invalidates the view so it
	 * is laid out again.
	 */
	void setCellWidth( int col, int wid )
	{
		for ( int i = 0; i < rows.size(); i++ )		// ...broadcast merge blocked
		{
			ItemList2 row = (ItemList2)rows.elementAt( i );
			if ( row == null )
				continue;
			DrawItem cell = row.getItem( col );
			if ( cell == null )
				continue;
			cell.cellWidth = wid;
		}
		view.invalidate();
	}
	
	/**
	 * Returns null for an index outside the vector and for a null entry.
	 */
	ItemList2 getRow( int idx )
	{		// safely return back row item pointer from the stack
		if ( idx >= 0 && idx < rows.size() )
		{
			return (ItemList2)rows.elementAt( idx );
		}
		return null;
	}
	
	/**
	 * Paints the whole grid into the given Graphics and recomputes the scrollbar state from what
	 * fits. viewWidth, viewHeight, pageStep, hasHScroll, hasVScroll and thumbX are set here and
	 * read by the mouse, scroll and editor code, so they describe the last paint.
	 */
	public void paint( Graphics offscreen )
	{		// paints rows, scrollbars and border
		ItemList2 row;
		int extra = 0;
		if ( hasHScroll )
		{
			extra = SCROLLBAR_SIZE;
		}
		
		viewWidth = view.getWidth();
		viewHeight = view.getHeight();

		Color color = new Color( background );
		offscreen.setColor( color );
		devwin.fillGradient( (Graphics2D)offscreen, color, 0, 0, viewWidth, viewHeight, false );
		offscreen.setFont( baseFont );
		
		// The scrollbar flags start false on each paint and are set again only by what overflows
		// or is scrolled.
		hasHScroll = false;
		hasVScroll = false;
		pageStep = 0;
		Rectangle selRect = new Rectangle();
		Rectangle negRect = null;

		paintY = 0;
		for ( int i = 0; i < rows.size(); i++ )
		{
			if ( ( i >= topRow || i < fixedRows ) == false )
				continue;
			if ( ( row = (ItemList2)rows.elementAt( i ) ) == null )
				continue;
			paintX = 0;
			int total = 0;
			boolean rewind = true;
			for ( int j = 0; j < row.items.size(); j++ )
			{
				// The selected row is filled from the selected column's left edge to the right
				// side of the view.
				if ( i == selectedRow && this.selectionColor != 1 )		// color 1 disables the selection fill
				{
					if ( j == selectedCol )
					{		
						offscreen.setColor( new Color( selectionColor ) );
						selRect.setBounds( paintX, paintY, viewWidth - 1, row.itemHeight );
						negRect = selRect;
						offscreen.fillRect ( selRect.x, selRect.y, selRect.width, selRect.height );
					}
				}

				DrawItem cell = (DrawItem)row.items.elementAt( j );
				total += cell.cellWidth;
				// Columns that end before scrollX are skipped; the first visible one starts at a
				// negative x, so only its part past the scroll offset shows.
				if ( total >= scrollX )
				{
					if ( rewind )
					{
						paintX = -( cell.cellWidth -  (total - scrollX) );
						rewind = false;
					}
					if ( paintX + cell.cellWidth > viewWidth )
					{			// horizontal overage match, so mark and paint
						if ( fixedMode == false )
						{
							hasHScroll = true;
							extra = SCROLLBAR_SIZE;
						}
					}
					
					if ( i == selectedRow && j >= selectedCol )
					{
						cell.draw( offscreen, paintX, paintY, true, i );
					}
					else
					{
						cell.draw( offscreen, paintX, paintY, false, i );
					}
					
					paintX += cell.cellWidth;
					if ( paintX > viewWidth )
					{			// column passed the right edge
						break;
					}
				}
			}

			// pageStep counts every painted row, including fixed rows and the row that overflows
			// the bottom.
			pageStep++;
			paintY += row.itemHeight;
			// extra reserves room for a horizontal bar shown in the previous paint or found by a
			// column overflow in this one.
			if ( paintY > viewHeight - extra )
			{		// rows overflow the view, so...
				hasVScroll = true;				// add the mark and exit
				break;
			}
		}
		
		// The selection outline is black when the background value is nonzero and white when it is
		// zero, and it is skipped when selection and background colors match.
		if ( negRect != null && this.selectionColor != this.background )
		{
			if ( background != 0 )
			{
				offscreen.setColor( Color.black );
			}
			else
			{
				offscreen.setColor( Color.white );
			}
			offscreen.drawRect( negRect.x, negRect.y - 1, negRect.width, negRect.height + 1 );
		}
		
		// A grid scrolled away from its start keeps the bar for that direction, so it can be
		// scrolled back.
		if ( topRow > fixedRows )
		{
			hasVScroll = true;
		}
		if ( scrollX > 0 )
		{
			hasHScroll = true;
		}
		// Each bar takes SCROLLBAR_SIZE from the other direction, so content that now reaches
		// under it brings in the second bar too.
		if ( hasHScroll == true && hasVScroll == false && paintY > viewHeight - SCROLLBAR_SIZE )
		{				// also includes post partial paint
			hasVScroll = true;
		}
		if ( hasVScroll == true && hasHScroll == false && paintX > viewWidth - SCROLLBAR_SIZE )
		{
			if ( fixedMode == false )
			{
				hasHScroll = true;
			}
		}
		
		/*--------------------------------------------------------------------------------------*
		| make final mark for horizontal scrollbar
		*--------------------------------------------------------------------------------------*/
		int[] xPoints = new int[3];
		int[] yPoints = new int[3];
		Rectangle boundingRect;
		if ( hasHScroll )
		{
			// bottom horizontal scroll bar
			offscreen.setColor( Color.white );
			offscreen.fillRect(     0, viewHeight - SCROLLBAR_SIZE, viewWidth, SCROLLBAR_SIZE - 1 );
			offscreen.setColor( Color.black );
			offscreen.drawRect(     0, viewHeight - SCROLLBAR_SIZE, viewWidth - 1, SCROLLBAR_SIZE - 1 );
			// left arrow hilight option
			if ( leftArrowDown )
			{
				offscreen.setColor( Color.darkGray );
				offscreen.fillRect( 0, viewHeight - SCROLLBAR_SIZE, SCROLLBAR_SIZE, SCROLLBAR_SIZE );
			}
			// triangle for horizontal scroll left arrow
			xPoints[ 0 ] = ARROW_SIZE;
			yPoints[ 0 ] = viewHeight - SCROLLBAR_SIZE + 11;

			xPoints[ 1 ] = ARROW_SIZE - 7;
			yPoints[ 1 ] = viewHeight - 7;

			xPoints[ 2 ] = ARROW_SIZE;
			yPoints[ 2 ] = viewHeight - SCROLLBAR_SIZE + 4;

			offscreen.setColor( Color.gray );
			offscreen.fillPolygon( xPoints, yPoints, 3 );


			// right horizontal scroll right arrow
			if ( hasVScroll )
			{
				extra = SCROLLBAR_SIZE;
			}
			else
			{
				extra = 0;
			}
			if ( rightArrowDown )
			{
				offscreen.setColor( Color.darkGray );
				offscreen.fillRect( viewWidth - SCROLLBAR_SIZE - extra, viewHeight - SCROLLBAR_SIZE,
											SCROLLBAR_SIZE, SCROLLBAR_SIZE );
			}

			xPoints[ 0 ] = viewWidth - SCROLLBAR_SIZE + 4 - extra;
			yPoints[ 0 ] = viewHeight - 4;

			xPoints[ 1 ] = viewWidth - 4 - extra;
			yPoints[ 1 ] = viewHeight - 7;

			xPoints[ 2 ] = viewWidth - SCROLLBAR_SIZE + 4 - extra;
			yPoints[ 2 ] = viewHeight - SCROLLBAR_SIZE + 4;
			offscreen.setColor( Color.gray );
			offscreen.fillPolygon( xPoints, yPoints, 3 );

			// horizontal scroll thumb

			// compute thumber X offset
			thumbX = SCROLLBAR_SIZE;
			if ( rows != null && rows.size() > 0 )
			{
				if ( scrollX > 0 )
				{
					if ( (row = (ItemList2)rows.elementAt( 0 )) != null )
					{
						// ...conversion maths from horiz offset to foreshortened thumb location
						int maxX = viewWidth - SCROLLBAR_SIZE - SCROLLBAR_SIZE - extra;
						thumbX = (int)XyPlotter.interpolate( scrollX, /*spaceLo*/0, /*spaceHi*/viewWidth * 2,
								      /*newLo*/SCROLLBAR_SIZE, /*newHi*/maxX );
					}
				}
			}
			boundingRect = new Rectangle( thumbX, viewHeight - SCROLLBAR_SIZE + 1, 13, 11 );
			offscreen.setColor( Color.lightGray );
			offscreen.fillRect( boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height );

			offscreen.setColor( Color.white );
			offscreen.drawLine( boundingRect.x, boundingRect.y + boundingRect.height - 1, boundingRect.x, boundingRect.y );
			offscreen.drawLine( boundingRect.x, boundingRect.y, boundingRect.x + boundingRect.width, boundingRect.y );
			offscreen.setColor( Color.white );
			offscreen.drawLine( boundingRect.x + boundingRect.width, boundingRect.y, boundingRect.x + boundingRect.width, boundingRect.y + boundingRect.height);
			offscreen.drawLine( boundingRect.x + boundingRect.width, boundingRect.y + boundingRect.height, boundingRect.x, boundingRect.y + boundingRect.height );
		}
		
		/*--------------------------------------------------------------------------------------*
		| make final mark for vertical scrollbar
		*--------------------------------------------------------------------------------------*/
		if ( hasVScroll )
		{
			// vertical scrollbar panel
			offscreen.setColor( Color.white );
			offscreen.fillRect( viewWidth - SCROLLBAR_SIZE, 0, SCROLLBAR_SIZE - 1, viewHeight );
			offscreen.setColor( Color.black );
			offscreen.drawRect(     viewWidth - SCROLLBAR_SIZE, 0, SCROLLBAR_SIZE - 1, viewHeight - 1 );
			// top arrow hilight option
			if ( upArrowDown )
			{
				offscreen.setColor( Color.darkGray );
				offscreen.fillRect( viewWidth - SCROLLBAR_SIZE, 0, SCROLLBAR_SIZE, SCROLLBAR_SIZE );
			}
			// triangle for top scroll arrow
			xPoints[ 0 ] = viewWidth - SCROLLBAR_SIZE + 4;
			yPoints[ 0 ] = SCROLLBAR_SIZE - 4;

			xPoints[ 1 ] = viewWidth - 7;
			yPoints[ 1 ] = SCROLLBAR_SIZE - 11;

			xPoints[ 2 ] = viewWidth - 4;
			yPoints[ 2 ] = SCROLLBAR_SIZE - 4;
			offscreen.setColor( Color.gray );
			offscreen.fillPolygon( xPoints, yPoints, 3 );


			// bottom scroll arrow
			if ( hasHScroll )
			{
				extra = SCROLLBAR_SIZE;
				offscreen.drawLine( viewWidth - SCROLLBAR_SIZE, viewHeight - SCROLLBAR_SIZE, viewWidth, viewHeight - SCROLLBAR_SIZE );
			}
			else
			{
				extra = 0;
			}
			if ( downArrowDown )
			{
				offscreen.setColor( Color.darkGray );
				offscreen.fillRect( viewWidth - SCROLLBAR_SIZE, viewHeight - SCROLLBAR_SIZE - extra,
											SCROLLBAR_SIZE, SCROLLBAR_SIZE );
			}

			xPoints[ 0 ] = viewWidth - SCROLLBAR_SIZE + 4;
			yPoints[ 0 ] = viewHeight - SCROLLBAR_SIZE + 4 - extra;

			xPoints[ 1 ] = viewWidth - 7;
			yPoints[ 1 ] = viewHeight - 4 - extra;

			xPoints[ 2 ] = viewWidth - 4;
			yPoints[ 2 ] = viewHeight - SCROLLBAR_SIZE + 4 - extra;
			offscreen.setColor( Color.gray );
			offscreen.fillPolygon( xPoints, yPoints, 3 );

			// The vertical thumb is drawn at vScrollPos, which repaintRegion syncs from topRow
			// before each repaint request.
			boundingRect = new Rectangle( viewWidth - SCROLLBAR_SIZE + 1, vScrollPos, 13, 13 );
			offscreen.setColor( devwin.background );
			offscreen.fillRect( boundingRect.x, boundingRect.y, boundingRect.width, boundingRect.height );

			offscreen.setColor( Color.white );
			offscreen.drawLine( boundingRect.x, boundingRect.y + boundingRect.height - 1, boundingRect.x, boundingRect.y );
			offscreen.drawLine( boundingRect.x, boundingRect.y, boundingRect.x + boundingRect.width, boundingRect.y );
			offscreen.setColor( Color.black );
			offscreen.drawLine( boundingRect.x + boundingRect.width, boundingRect.y, boundingRect.x + boundingRect.width, boundingRect.y + boundingRect.height);
			offscreen.drawLine( boundingRect.x + boundingRect.width, boundingRect.y + boundingRect.height, boundingRect.x, boundingRect.y + boundingRect.width );
		}
		
		/*--------------------------------------------------------------------------------------*
		| boundary and focus box
		*--------------------------------------------------------------------------------------*/
		if ( borderMode != 1 )
		{
			// The frame is drawn unless borderMode is 1, and a focused view gets a second, inner
			// rectangle.
			offscreen.setColor( Color.black );
			offscreen.drawRect( 0, 0, viewWidth - 1, viewHeight - 1 );
			if ( view.isFocusOwner() )
			{
				offscreen.drawRect( 0, 0, viewWidth - 2, viewHeight - 2 );
			}
		}
	}

	public void refresh()
	{
		repaintRegion( null );
	}
	
	/**
	 * Each repaint request first realigns the vertical thumb with topRow; a null rectangle
	 * repaints the whole view.
	 */
	public void repaintRegion( Rectangle r )
	{
		syncVScroll();
		if ( r == null )
		{
			view.repaint();
		}
		else
		{
			view.repaint( r.x, r.y, r.width, r.height );
		}
	}

	/**
	 * Repaints only the vertical scrollbar strip.
	 */
	void repaintScrollbar()
	{
		view.repaint( viewWidth - SCROLLBAR_SIZE, 0, viewWidth, viewHeight );
	}
	
	/**
	 * Reads the field from parsePos to the next tab and moves past that tab; every field, the last
	 * in the row included, must end with a tab and must parse as an int.
	 */
	public int nextInt( String line )
	{
		scanPos = line.indexOf( '\t', parsePos );
		String part = line.substring( parsePos, scanPos );
		parsePos = scanPos + 1;
		
		return Integer.parseInt( part );
	}
	
	/**
	 * Same scan as nextInt but returns the raw text, which may be empty.
	 */
	public String nextToken( String line )
	{
		scanPos = line.indexOf( '\t', parsePos );
		String part = line.substring( parsePos, scanPos );
		parsePos = scanPos + 1;
		
		return part;
	}

	/**
	 * Returns the view rectangle of a cell, or of its whole row when col is -1, laid out as paint
	 * lays it out. It returns null when the row is scrolled away or does not fully fit in the
	 * view, or when the column lies left of scrollX.
	 */
	public Rectangle findCellRect( int row, int col )
	{
		Rectangle r = new Rectangle();
		ItemList2 row2;
		int base = 0;
		
		for ( int i = 0; i < rows.size(); i++ )
		{
			if ( ( i >= topRow || i < fixedRows ) == false )
				continue;
			if ( ( row2 = getRow(i) ) == null )
				continue;

			if ( base + row2.itemHeight > viewHeight )
				return null;
			
			if ( i == row )
			{
				r.setBounds( 0, base, viewWidth, base + row2.itemHeight );
				if ( col == -1 )
					return r;
				int flagX = 0, accum = 0;
				boolean rewind = true;
				for ( int j = 0; j < row2.items.size(); j++ ) // now locate cell within row
				{
					DrawItem cell = row2.getItem( j );
					accum += cell.cellWidth;
					if ( accum >= scrollX )
					{
						if ( rewind )
						{
							flagX = -( cell.cellWidth - (accum - scrollX) );
							rewind = false;
						}
						
						if ( j == col )
						{
							r.setBounds( flagX, base, cell.cellWidth, row2.itemHeight );
							return r;
						}
						flagX += cell.cellWidth;
					}
				}
				return null;
			}
			base += row2.itemHeight;
		}
		return null;
	}
	
	/**
	 * Ends any press: it clears thumb and edge drags and repaints each highlighted arrow square as
	 * its flag clears. A pushed button cell is released and devwin.pressedCell is cleared.
	 */
	void resetDragState()
	{
		pressPoint = null;
		onColumnEdge = false;
		thumbDragH = false;
		thumbDragV = false;

		if ( upArrowDown )
		{
			upArrowDown = false;
			repaintRegion( new Rectangle( viewWidth - SCROLLBAR_SIZE, 0, SCROLLBAR_SIZE, SCROLLBAR_SIZE ) );
		}
		if ( downArrowDown )
		{
			int extra = 0;
			if ( hasHScroll )
			{
				extra = SCROLLBAR_SIZE;
			}
			downArrowDown = false;
			repaintRegion( new Rectangle( viewWidth - SCROLLBAR_SIZE, viewHeight - SCROLLBAR_SIZE - extra,
											SCROLLBAR_SIZE, SCROLLBAR_SIZE ) );
		}
		if ( leftArrowDown )
		{
			leftArrowDown = false;
			repaintRegion( new Rectangle( 0, viewHeight - SCROLLBAR_SIZE, SCROLLBAR_SIZE, SCROLLBAR_SIZE ) );
		}
		if ( rightArrowDown )
		{
			rightArrowDown = false;
			int extra = 0;
			if ( hasVScroll )
			{
				extra = SCROLLBAR_SIZE;
			}
			repaintRegion( new Rectangle( viewWidth - SCROLLBAR_SIZE - extra, viewHeight - SCROLLBAR_SIZE,
										 SCROLLBAR_SIZE, SCROLLBAR_SIZE ) );
		}

		if ( activeCell != null && activeCell.pressed == true )
		{
			devwin.pressedCell = null;
			activeCell.pressed = false;
			repaintRegion( null );
		}
	}

	
	//////////////////////////////////////////////////////
	// sort rows by a column
	//////////////////////////////////////////////////////
	void sortRows( int column, int mode )
	{
		// Sorts the data rows in place by one column with a pairwise exchange and leaves the fixed
		// rows where they are. Image cells compare by their path and others by their text, using
		// String.compareTo. Mode 0 puts larger values first, and any other mode puts smaller
		// values first. The selection follows its row, the view scrolls to keep it shown, and the
		// header marks the sorted column; column -1 skips sorting and only clears the marks.
		int last = rows.size() - 1;
		if ( column != -1 )
		{
			for ( int i = fixedRows; i <= last - 1; i++ )
			{
				for ( int m = i + 1; m <= last; m++ )
				{
					ItemList2 row1 = (ItemList2)rows.elementAt( i );
					ItemList2 row2 = (ItemList2)rows.elementAt( m );
					if ( row1 == null || row2 == null )
						continue;
					DrawItem cell1 = row1.getItem( column );
					DrawItem cell2 = row2.getItem( column );
					if ( cell1 == null || cell2 == null )
						continue;
					
					String s1, s2;
					if ( cell1.altText == null )
					{
						s1 = cell1.text;
					}
					else
					{
						s1 = cell1.altText;
					}
					if ( cell2.altText == null )
					{
						s2 = cell2.text;
					}
					else
					{
						s2 = cell2.altText;
					}
					int res = s2.compareTo( s1 );

					// With mode 0, A at i and B at m give res > 0 and swap, which puts B first.
					if ( ( res < 0 && mode != 0 ) || ( res > 0 && mode == 0 ) )
					{
						ItemList2 swap = row1;			// ...note row pointers
						rows.setElementAt( row2, i );
						rows.setElementAt( swap, m );

						if ( selectedRow == i )			// correct saved row destination pointer
							selectedRow = m;
						else if ( selectedRow == m )
							selectedRow = i;
					}
				}
			}
			// Keeps the selected row on screen by the same rule as selectRow.
			int sel = selectedRow;
			if ( hasVScroll ) 
			{
				if ( sel <= topRow )
				{
					topRow = sel;
				}
				else if ( sel > topRow + pageStep - (fixedRows + 1) )		// row can fall outside the paint box
				{
					topRow = sel - pageStep + ( fixedRows + 1 );
				}
				if ( topRow > rows.size() - 1 || sel < topRow )
				{
					topRow = sel;
				}
			}
		}
		
		ItemList2 row;
		if ( fixedRows > 0 )
		{
			if ( ( row = getRow( 0 ) ) != null )		// one header row may be allowed
			{
				DrawItem cell;
				for ( int i1 = 0; i1 < row.items.size(); i1++ )
				{
					cell = row.getItem( i1 );
					if ( cell == null || cell.text == null )
						continue;
					// Marks are stripped or added only on header texts longer than three
					// characters, so a short label gets no marker.
					int sLen = cell.text.length();
					if ( sLen > 3 )
					{
						String test = cell.text.substring( sLen - 3 );
						if ( test.equals(" v ") || test.equals( " ^ " ) )
						{
							cell.text = cell.text.substring( 0, sLen - 3 );
						}
						if ( i1 == column )
						{
							if ( mode == 0 )
							{
								cell.text += " v ";
							}
							else
							{
								cell.text += " ^ ";
							}
						}
					}
				}
				// The header text changed, so all widths are recomputed.
				measureAllCells();
			}
		}
		repaintRegion( null );
	}
	
	/**
	 * Opens a PagePrinter for this grid with the given caption.
	 */
	public void openDialog( Object o, String caption )
	{
		new PagePrinter( this, caption );
	}
	
	/**
	 * Writes the rows to path, overwriting the file, with CRLF line ends; header rows are written
	 * only when includeHeaders is set. Plain text pads each value to its column's widest value and
	 * separates columns with a space. CSV joins values with commas after turning any comma inside
	 * a value into a space, without quoting. Image cells export their path, and any exception
	 * returns false.
	 */
	public boolean saveToFile( String path, boolean includeHeaders, boolean csvFormat )
	{
		try ( Writer output = new BufferedWriter( new FileWriter(path, false ) ) )
		{
			if ( output == null )
				return false;
			
			// Column widths here are character counts, tracked for up to 1000 columns.
			int[] widestLines = new int[ 1000 ];
			for ( int i = 0; i < 1000; i++ )
			{
				widestLines[ i ] = 0;
			}
			int start = fixedRows;
			if ( includeHeaders )
			{
				start = 0;
			}
			if ( csvFormat == false )
			{
				for ( int i = start; i < rows.size(); i++ )
				{
					ItemList2 row = (ItemList2)rows.elementAt( i );
					if ( row == null )
						continue;
					for ( int j = 0; j < row.items.size(); j++ )
					{
						DrawItem cell = (DrawItem)row.items.elementAt( j );
						if ( cell == null )
							continue;
						String s2;
						if ( cell.altText == null )
						{
							s2 = cell.text;
						}
						else
						{
							s2 = cell.altText;
						}
						int length = s2.length();
						if ( length > widestLines[ j ] )
						{
							widestLines[ j ] = length;
						}
					}
				}
			}
			for ( int i = start; i < rows.size(); i++ )
			{
				String line = "";
				ItemList2 row = (ItemList2)rows.elementAt( i );
				if ( row == null )
					continue;
				for ( int j = 0; j < row.items.size(); j++ )
				{
					DrawItem cell = (DrawItem)row.items.elementAt( j );
					if ( cell == null )
						continue;
					String s2;
					if ( cell.altText == null )
					{
						s2 = cell.text;
					}
					else
					{
						s2 = cell.altText;
					}
					
					if ( csvFormat == false )		// text to be joined with spaces until column's widest value
					{
						int length = s2.length();
						// For example, a widest value of 5 turns "ab" into "ab   ", followed by
						// the separating space.
						while ( length < widestLines[ j ] )
						{
							s2 += " ";
							length++;
						}
						line += s2 + " ";
					}
					else
					{								// comma separated values
						String tag = s2.replace( ',', ' ' );
						if ( j != row.items.size() - 1 )
						{
							tag += ",";
						}
						line += tag;
					}
				}
				line += "\r\n";
				output.write( line );
			}
			if ( output != null )
			{
				try
				{
					output.close();
				}
				catch ( IOException e )
				{ return false; }
			}
		}
		catch (Exception e)
		{
			return false;
		}
		return true;
	}
}
