/**
 * One row of data, along with its value range, scaling and layout numbers.
 */
class DataRow {
    public String key;
    public String label;
    public String tag;
    double minValue;
    double maxValue;
    double scale;
    double offset;
    double limit;
    public String summary;
    public int mode;
    public int pollInterval;
    public int hostSlot;
    public int legendSlot;
    public long id;
    public int color;

    public DataRow(String key, String label, String tag, double minValue, double maxValue, double scale, String summary, double offset, double limit, int mode, int pollInterval, int hostSlot, int legendSlot, long id, int color) {
        this.key = key;
        this.label = label;
        this.tag = tag;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.scale = scale;
        this.summary = summary;
        this.offset = offset;
        this.limit = limit;
        this.mode = mode;
        this.pollInterval = pollInterval;
        this.hostSlot = hostSlot;
        this.legendSlot = legendSlot;
        this.id = id;
        this.color = color;
        // A color of zero or below is stored as -1, so every non-positive input ends up as that
        // one value.
        if (this.color <= 0) {
            this.color = -1;
        }
    }
}
