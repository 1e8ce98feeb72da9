// Stand-in for the PLM platform's interface handle, read from the in-memory store.
package matrix.db;

import matrix.util.MatrixException;

public class BusinessInterface {

    final String name;

    public BusinessInterface(String name, String vault) {
        this.name = name;
    }

    /** Every interface that the store's schema defines. */
    public static BusinessInterfaceList getBusinessInterfaces(Context ctx) throws MatrixException {
        BusinessInterfaceList list = new BusinessInterfaceList();
        for (String name : Store.interfaces) {
            list.add(new BusinessInterface(name, ctx.getVault()));
        }
        return list;
    }
}
