// Stand-in for the PLM platform's attribute value.
package matrix.db;

public class Attribute {

    final String name;
    private final String value;

    public Attribute(AttributeType type, String value) {
        this.name = type.name;
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
