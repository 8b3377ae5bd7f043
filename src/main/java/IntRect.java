/**
 * Plain holder for an integer rectangle's left, top, width and height.
 */
class IntRect {
    int left, top, width, height;
    public IntRect(int x, int y, int cx, int cy) {
        this.left = x;
        this.top = y;
        this.width = cx;
        this.height = cy;
    }
}
