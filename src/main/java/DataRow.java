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
    public int width;
    public int height;
    public int depth;
    public int order;
    public long timestamp;
    public int level;

    public DataRow(String key, String label, String tag, double minValue, double maxValue, double scale, String summary, double offset, double limit, int width, int height, int depth, int order, long timestamp, int level) {
        this.key = key;
        this.label = label;
        this.tag = tag;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.scale = scale;
        this.summary = summary;
        this.offset = offset;
        this.limit = limit;
        this.width = width;
        this.height = height;
        this.depth = depth;
        this.order = order;
        this.timestamp = timestamp;
        this.level = level;
        // A level of zero or below is stored as -1, so every non-positive input ends up as that
        // one value.
        if (this.level <= 0) {
            this.level = -1;
        }
    }
}
