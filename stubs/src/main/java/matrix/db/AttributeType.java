// Stand-in for the PLM platform's attribute type handle.
package matrix.db;

public class AttributeType {

    final String name;

    public AttributeType(String name) {
        this.name = name;
    }
}
