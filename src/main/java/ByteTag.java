/**
 * Pairs a byte tag with a text label, both set by the constructor.
 */
class ByteTag {
    byte  tag;
    String label;

    public ByteTag(byte t, String l) {
        tag = t;
        label = l;
    }
}
