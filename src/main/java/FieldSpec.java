/**
 * Holds one dialog control's type, id, position, size, label text and flags, as SettingsDialog
 * fills them into FormDialog's fields array.
 */
class FieldSpec {
    public int left, top, width, height;
    public int controlId, controlType;
    public String label;
    public int flags;

    public FieldSpec(int type, int id, int x, int y, int cx, int cy, String text, int f) {
        this.controlType = type;
        this.controlId = id;
        this.label = text;
        this.flags = f;
        this.left = x;
        this.top = y;
        this.width = cx;
        this.height = cy;
    }
}
