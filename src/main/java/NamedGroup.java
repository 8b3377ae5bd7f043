/*
 * Holds a name and description with two vectors, children and values, each created empty with
 * capacity 12, growing by 10.
 */
import java.util.Vector;

class NamedGroup {
    public String name;
    public String description;
    public Vector children;
    public Vector values;

    public NamedGroup(String name, String description) {
        this.name = name;
        this.description = description;
        this.children = new Vector(12, 10);
        this.values = new Vector(12, 10);
    }
}
