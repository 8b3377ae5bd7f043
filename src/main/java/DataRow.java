/**
 * Holds the settings of one data row in plain fields filled by a single fifteen-argument
 * constructor, one argument per field. The argument order differs from the field order: options
 * comes right after threshold, before offset and limit. minValue, maxValue, threshold, offset and
 * limit are package-private, while the other fields are public and can be changed after
 * construction.
 */
class DataRow {
    public String key;
    public String label;
    public String units;
    double minValue;
    double maxValue;
    double threshold;
    double offset;
    double limit;
    public String options;
    public int mode;
    public int pollInterval;
    public int hostSlot;
    public int legendSlot;
    public long id;
    public int color;

    public DataRow(String key, String label, String units, double minValue, double maxValue, double threshold, String options, double offset, double limit, int mode, int pollInterval, int hostSlot, int legendSlot, long id, int color) {
        this.key = key;
        this.label = label;
        this.units = units;
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.threshold = threshold;
        this.options = options;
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
