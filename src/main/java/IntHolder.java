/**
 * Mutable int box, letting callers change a shared value in place.
 */
class IntHolder {
    int value;

    IntHolder(int value)
    {
        this.value = value;
    }
}
