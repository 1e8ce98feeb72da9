// Stand-in for the PLM platform's list of interfaces.
package matrix.db;

import java.util.ArrayList;

public class BusinessInterfaceList extends ArrayList<BusinessInterface> {

    private static final long serialVersionUID = 1L;

    /** The interface of that name, or null. */
    public BusinessInterface find(String name) {
        for (BusinessInterface bi : this) {
            if (bi.name.equals(name)) {
                return bi;
            }
        }
        return null;
    }
}
