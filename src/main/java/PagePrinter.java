import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterJob;

// Class to handle tabular printing.. of a GridView window

class PagePrinter implements Printable {
    /**
     * Prints the rows of a GridView as text columns, paginated, with fixed rows repeated on every
     * page.
     */
    public final double pointsPerInch = 72.0;
    public GridView document;
    double marginLeft;
    double marginTop;
    double printableWidth;
    double printableHeight;
    double columnAreaWidth;
    int totalColumnUnits = 0;
    int maxColumns = 0;
    double unitWidth;
    double rowHeight;
    Font font = null;
    double[] columnWidths = null;
    String title;
    int firstRow = 0;
    int rowsPerPage = 0;
    int pageCount = 1;
    boolean finished = false;

    /**
     * Shows the print dialog and then the page dialog, and prints straight away; a cancelled print
     * dialog prints nothing.
     */
    public PagePrinter(GridView document, String title) {
        this.document = document;
        this.title = title;
        PrinterJob printJob = PrinterJob.getPrinterJob();
        if (printJob.printDialog()) {

            PageFormat pageFormat = printJob.pageDialog(printJob.defaultPage());
            Paper paper = new Paper();
            double margin = 10;
            // Overrides the chosen page with a default Paper that has 10-point margins on every
            // side.
            paper.setImageableArea(margin, margin, paper.getWidth() - margin
                    * 2, paper.getHeight() - margin * 2);
            pageFormat.setPaper(paper);
            printJob.setPrintable(this, pageFormat);

            try {
                printJob.print();
            } catch (Exception ex) {
                System.out.println("Web Printing problem "
                        + ex.getMessage());
            }
        }
    }

    // Scale up the font size, maximise height, minimise width. Try and avoid
    // any breaking inside columns.

    public boolean prepare(PageFormat page, Graphics2D g2) {

        // Works out the column count, the unit width and a font size that fits the widest row.
        // Returns false when there is nothing to print.
        firstRow = document.fixedRows;

        marginLeft = page.getImageableX();
        marginTop = page.getImageableY();

        printableWidth = page.getImageableWidth();
        printableHeight = page.getImageableHeight();
        // The left margin is subtracted again here, even though drawing is already translated by
        // it.
        columnAreaWidth = printableWidth - marginLeft;

        if (document.rows.size() <= 0) {
            return false;
        }

        // traverse document finding the column counts...

        for (int i = 0; i < document.rows.size(); i++) {
            ItemList2 row = (ItemList2) document.rows.elementAt(i);
            if (row == null)
                continue;
            int width = 0;
            if (row.items.size() > maxColumns) {
                maxColumns = row.items.size();
            }
            for (int j = 0; j < row.items.size(); j++) {
                DrawItem item = (DrawItem) row.items.elementAt(j);
                // Each character counts as one unit, plus one unit for the gap, and a null cell
                // counts as 20 units. For example, "abc" and null give 4 + 20 = 24 units.
                int wd = 20; // default width for empty cells
                if (item.text != null) {
                    wd = item.text.trim().length() + 1;
                }
                width += wd;
            }
            if (width > totalColumnUnits) {
                totalColumnUnits = width;
            }
        }
        if (totalColumnUnits == 0) {
            return false;
        }

        // determine a font size that can accommodate printing on these many
        // columns...

        unitWidth = columnAreaWidth / totalColumnUnits;
        // The font height starts at twice the unit width. For example, a 500-point area with 50
        // units gives a unit width of 10 and a row height of 20.
        rowHeight = unitWidth * 2;

        // is this too narrow for height
        double width = g2.getFontMetrics().stringWidth("W");
        double height = g2.getFontMetrics().getHeight();
        // When the current font is shorter than the estimate, its metrics are used instead.
        if (height < rowHeight) {
            unitWidth = width;
            rowHeight = height;
        }
        // determine column widths actually applying the font to the rows, and
        // backing off the font size until all fit left to right.

        // Note this will layout existing columns, even if the grid scrollbar
        // position is nonzero..

        columnWidths = new double[maxColumns];

        // Shrinks the font by 10% on each pass, for at most 9 passes, until the summed column
        // widths fit or the unit width drops below 5.
        for (int k = 0; k < 9; k++) {

            font = new Font(devwin.fontFamily, Font.PLAIN, (int) rowHeight);
            g2.setFont(font);

            // initialise column sizes..
            for (int j = 0; j < maxColumns; j++) {
                columnWidths[j] = 0;
            }

            for (int i = 0; i < document.rows.size(); i++) {
                ItemList2 row = (ItemList2) document.rows.elementAt(i);
                if (row == null)
                    continue;
                for (int j = 0; j < row.items.size(); j++) {
                    DrawItem item = (DrawItem) row.items.elementAt(j);
                    if (item.text == null) {
                        continue;
                    }

                    String s = item.text.trim();
                    width = g2.getFontMetrics().stringWidth(s);
                    height = g2.getFontMetrics().getHeight();

                    // is this bigger than its cell ?
                    if (width + 5 > columnWidths[j]) {
                        // Each column takes its widest trimmed text plus 5 points of padding.
                        columnWidths[j] = width + 5;
                    }
                }
            }
            double allColumnsWidth = 0;
            for (int j = 0; j < maxColumns; j++) {
                allColumnsWidth += columnWidths[j];
            }
            if (allColumnsWidth <= columnAreaWidth) {
                break;
            }

            unitWidth = unitWidth * 0.90;
            if (unitWidth < 5) {
                break;
            }
            rowHeight = unitWidth * 2;
        }
        return true;
    }

    // Draws one row at the given baseline, starting at the grid's horizontal
    // scroll position.

    void drawRow(Graphics2D g2, ItemList2 row, double rowY) {

        // Columns left of the grid's horizontal scroll position are skipped. The first visible
        // column is shifted so that it starts near x = 0.
        double columnX = 0;
        int x = 0;

        boolean first = true;
        if (row == null)
            return;

        for (int j = 0; j < row.items.size(); j++) {

            DrawItem item = (DrawItem) row.items.elementAt(j);
            x += item.cellWidth;

            // only print cells that are to right of first visible column and
            // translate...

            if (x < row.owner.scrollX)
                continue;

            if (first) {
                columnX = -(item.cellWidth - (x - row.owner.scrollX));
                first = false;
            }

            // Cells with alternate text, and cells with null text, are left blank but still take up
            // their column width.
            if (item.altText == null && item.text != null)
                g2.drawString(item.text.trim(), (float) columnX, (float) rowY);

            columnX += columnWidths[j];
        }
    }

    /**
     * The first call lays out page 0 and counts rowsPerPage as it goes. From that count it sets
     * pageCount, and later pages start at fixedRows + pageIndex * rowsPerPage.
     */
    public int print(Graphics g, PageFormat page, int pageIndex) {
        Graphics2D g2 = (Graphics2D) g;

        // Once finished is set, prepare is not run again for later pages.
        if (!finished) {
            if (!prepare(page, g2)) {
                finished = true;
                return NO_SUCH_PAGE;
            }
        }

        if (pageIndex >= pageCount) {
            finished = true;
            return NO_SUCH_PAGE;
        }

        g2.setFont(font);
        g2.setColor(Color.black);
        g2.translate(marginLeft, marginTop);

        double y = 10;

        g2.drawString("Page " + (pageIndex + 1) + " : " + title, 0, (float) y);
        y += rowHeight + 2;

        // draw any fixed rows.. these appear on every page...
        // any completely outside margins will just not print
        // any partially inside will be clipped.

        for (int i = 0; i < document.fixedRows; i++) {
            ItemList2 row = (ItemList2) document.rows.elementAt(i);
            drawRow(g2, row, y);
            y += rowHeight + 2;
        }

        // Leaves one blank row between the fixed rows and the body.
        y += rowHeight + 2;

        // now draw non fixed rows
        if (!finished) {
            // fill in paging values as you go, and flag if finished!

            firstRow = document.fixedRows;
            rowsPerPage = 0;

        } else {
            firstRow = document.fixedRows + pageIndex * rowsPerPage;
        }

        for (int i = firstRow; i < document.rows.size(); i++) {
            ItemList2 row = (ItemList2) document.rows.elementAt(i);
            drawRow(g2, row, y);
            if (!finished) {
                rowsPerPage++;
            }
            y += rowHeight + 2;

            // Stops 10 points before the bottom, so no row crosses the page edge.
            if (y >= printableHeight - 10) {
                break;
            } // avoid edge crossings

            if ((finished) && ((i - firstRow + 1) >= rowsPerPage)) {
                break;
            }
        }

        if (!finished) {
            pageCount = 1;
            int rows = 0;
            // Computes the ceiling of body rows over rowsPerPage. For example, 25 rows at 10 per
            // page give 3 pages.
            for (int i = document.fixedRows; i < document.rows.size(); i++) {
                rows++;
                if (rows > rowsPerPage) {
                    pageCount++;
                    rows = 1;
                }
            }
            finished = true;
        }

        return PAGE_EXISTS;
    }
}
