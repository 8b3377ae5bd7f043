/**
 * Pairs a minimum and a maximum double, stored exactly as passed with no ordering check.
 */
class DoublePoint {
    double min;
    double max;

    DoublePoint(double low, double high) {
        min = low;
        max = high;
    }
}
