// Stand-in for the PLM platform's selected values of one business object.
package matrix.db;

import java.util.LinkedHashMap;
import java.util.Map;

import matrix.util.StringList;

public class BusinessObjectWithSelect {

    private final Map<String, String> data = new LinkedHashMap<>();

    BusinessObjectWithSelect(Store.Obj obj, Iterable<String> selects) {
        for (String select : selects) {
            data.put(select, Store.select(obj, select));
        }
    }

    /** The selected value; "" for a select that was not asked for. */
    public String getSelectData(String select) {
        return data.getOrDefault(select, "");
    }

    public StringList getSelectKeys() {
        return new StringList(data.keySet().toArray(new String[0]));
    }
}
