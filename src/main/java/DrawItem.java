/*
 * Holds the colours, the text or image, and the layout flags of one grid cell, and paints that
 * cell into a row of its ItemList2. draw first handles cells whose text starts with "*mygrap" by
 * handing the painting to a plotter looked up by id. Otherwise it fills the background, draws the
 * border, and then draws either the text in the chosen font or an image from devwin.images, placed
 * at an offset or centred under a bevel. Colours are packed RGB ints and are compared against the
 * grid's background.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

class DrawItem
{
  int cellWidth;
  int paintX = 0;
  String text;
  ItemList2 context;
  int fillColor;
  int activeColor;
  int textColor;
  int borderColor;
  /**
   * Index into devwin.images; -1 selects text drawing instead of an image.
   */
  int imageIndex = -1;
  int fontKind = 0;
  int fontSize = 0;
  // GridView.MAX_CELL_MARK means the content is drawn centred with a button border
  int offset = 0;
  Font customFont = null;
  boolean pressed = false;
  String altText = null;
  String hint = null;
  
  DrawItem(ItemList2 list, int x, String text2, int borderColor2,
           int fillColor2, int activeColor2, int textColor2)
  {
    context = list;
    cellWidth = x;
    text = text2;
    borderColor = borderColor2;
    fillColor = fillColor2;
    activeColor = activeColor2;
    textColor = textColor2;
    imageIndex = -1;
  }
  
  void draw(Graphics g, int x, int topY, boolean selected, int row)
  {
    GridView grid = context.owner;
    int rightX = x + cellWidth;
    int bottomY = topY + context.itemHeight;
    // If no plotter has the parsed id, the text falls through and is drawn as ordinary text.
    if (text.startsWith("*mygrap"))
    {
      // text: "*mygrap", a mode char, one more char, then <plot id>:<number>:<value>
      int firstColon = text.indexOf(':', 9);
      int secondColon = text.indexOf(':', firstColon + 1);
      int plotId = Integer.parseInt(text.substring(9, firstColon));
      XyPlotter plotter = grid.host.findPlotter(plotId);
      if (plotter != null)
      {
        // Plot cells are pinned to 20 pixels wide and switched to centred button mode, overwriting
        // any width given at construction.
        cellWidth = 20;
        int number = Integer.parseInt(text.substring(firstColon + 1, secondColon));
        if (text.charAt(7) == 'h')
        {
          //first we get the variable:
          DataSeries line = plotter.getVar(number);
          if (line == null) return;
          int radius = Integer.parseInt(text.substring(secondColon + 1));
          offset = GridView.MAX_CELL_MARK;
          line.paintSymbol(g, x, topY, cellWidth, bottomY - topY, pressed, radius);
        }
        else
        {
          // Only swatch numbers 0 to 7 are painted; any other number leaves the cell blank but
          // still returns.
          if ((number >= 0) && (number < 8))
          {
            offset = GridView.MAX_CELL_MARK;
            plotter.drawSwatch(g, x, topY, cellWidth, bottomY - topY, pressed, number);
          }
        }
        return;
      }
    }
    // A grid selection colour of 1 turns highlighting off; fill and border are painted only when
    // they differ from the grid background.
    if (selected && grid.selectionColor != 1)
    {
      g.setColor(new Color(grid.selectionColor));
      g.fillRect(x, topY, rightX - x, bottomY - topY);
    }
    else if (fillColor != grid.background)
    {
      g.setColor(new Color(fillColor));
      g.fillRect(x, topY, rightX - x, bottomY - topY);
    }
    if (borderColor != grid.background)
    {
      g.setColor(new Color(borderColor));
      g.drawRect(x, topY, rightX - x - 1, bottomY - topY - 1);
    }
    if (imageIndex == -1)
    {
      if (selected && grid.selectionColor != 1 &&
          grid.selectionColor != activeColor)
      {
        // On a highlighted row, a text colour of 0 (black) is swapped for white, unless the
        // highlight equals activeColor.
        if (textColor == 0)
          g.setColor(Color.white);
        else
          g.setColor(new Color(textColor));
      }
      else
        g.setColor(new Color(textColor));
      Font font = null;
      Font oldFont = null;
      int ascent = 0;
      // Font precedence is the item's own font, then the list's font, then bold, italic or
      // bold-italic when either the item or the list has fontKind 1, 2 or 3. Otherwise the current
      // font is kept.
      if (customFont != null)
      {
        font = customFont;
        ascent = -fontSize;
      }
      else if (context.font != null)
      {
        font = context.font;
        ascent = -context.fontSize;
      }
      else if (fontKind == 1 || context.fontKind == 1)
        font = devwin.boldFont;
      else if (fontKind == 2 || context.fontKind == 2)
        font = devwin.italicFont;
      else if (fontKind == 3 || context.fontKind == 3)
        font = devwin.boldItalicFont;
      if (font != null)
      {
        oldFont = g.getFont();
        g.setFont(font);
      }
      // The baseline comes from the font metrics ascent, falling back to itemHeight minus 4.
      FontMetrics metrics = g.getFontMetrics();
      if (metrics != null)
        ascent = metrics.getAscent();
      else
        ascent = context.itemHeight - 4;
      if (offset != GridView.MAX_CELL_MARK)
        g.drawString(text, x + 2 + offset, topY + offset + ascent);
      else
      {
        Rectangle border = new Rectangle(x + 1, topY + 1, rightX - x - 2,
                                         bottomY - topY - 2);
        // Centres the text: with a 60-pixel cell and 40-pixel text, x2 is x plus 10. A pressed
        // cell shifts one pixel right and down.
        int x2 = x + (rightX - x - metrics.stringWidth(text)) / 2;
        int y = topY + (bottomY - topY - metrics.getHeight()) / 2;
        if (pressed)
        {
          x2++;
          y++;
        }
        // Text wider than the cell starts at the inner left edge instead of left of the cell.
        if (x2 < x + 1) x2 = x + 1;
        g.drawString(text, x2, y + ascent);
        grid.host.applet.drawBevel(g, border, pressed);
      }
      // Restores the graphics font so that cells painted after this one are not affected.
      if (oldFont != null) g.setFont(oldFont);
    }
    else
    {
      Image image = devwin.images[imageIndex];
      int width = image.getWidth(grid.view);
      // Width and height are capped to the cell, so drawImage scales a larger image down.
      if (width > cellWidth) width = cellWidth;
      int height = image.getHeight(grid.view);
      if (height > context.itemHeight) height = context.itemHeight;
      if (offset != GridView.MAX_CELL_MARK)
        g.drawImage(devwin.images[imageIndex], x + offset, topY + offset, width,
                    height, grid.view);
      else
      {
        Rectangle border = new Rectangle(x + 1, topY + 1, rightX - x - 2,
                                         bottomY - topY - 2);
        // Centres the image the same way as text, with the same one-pixel shift when pressed.
        int x3 = x + (rightX - x - width) / 2;
        int y3 = topY + (bottomY - topY - height) / 2;
        if (pressed)
        {
          x3++;
          y3++;
        }
        g.drawImage(devwin.images[imageIndex], x3, y3, width, height,
                    grid.view);
        grid.host.applet.drawBevel(g, border, pressed);
      }
    }
  }
}
