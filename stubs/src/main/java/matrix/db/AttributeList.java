// Stand-in for the PLM platform's list of attribute values.
package matrix.db;

import java.util.ArrayList;

public class AttributeList extends ArrayList<Attribute> {

    private static final long serialVersionUID = 1L;

    public AttributeList() {
    }

    public AttributeList(int capacity) {
        super(capacity);
    }
}
