/**
 * Simple holder for a pair of doubles.
 */
class DoublePoint {
    double horizontal;
    double vertical;

    DoublePoint(double h, double v) {
        horizontal = h;
        vertical = v;
    }
}
