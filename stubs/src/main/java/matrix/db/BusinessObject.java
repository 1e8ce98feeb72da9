// Stand-in for the PLM platform's business object handle, on the in-memory store (Store).
package matrix.db;

import java.util.ArrayList;
import java.util.List;

import matrix.util.MatrixException;
import matrix.util.StringList;
import matrix.util.UUID;

/**
 * Finds its object in the in-memory Store by physical id or by type, name and revision, and keeps
 * the id once found; writes go through Store's create, write and connect, which record undo steps
 * while the context has a transaction. Unlike the platform, create ignores the policy and vault,
 * and connect keeps only the two ends and the relationship name, dropping the attributes and
 * interfaces given for the connection.
 */
public class BusinessObject {

    private String id;
    private final String type;
    private final String name;
    private final String revision;

    public BusinessObject(String id) {
        this(null, null, null, null);
        this.id = id;
    }

    public BusinessObject(String type, String name, String revision, String vault) {
        this.type = type;
        this.name = name;
        this.revision = revision;
    }

    private Store.Obj find() {
        return id != null ? Store.get(id) : Store.find(type, name, revision);
    }

    private Store.Obj obj() throws MatrixException {
        Store.Obj o = find();
        if (o == null) {
            throw new MatrixException("Business object " + (id != null ? id : type + " " + name + " " + revision)
                    + " does not exist");
        }
        id = o.id;
        return o;
    }

    public boolean exists(Context ctx) throws MatrixException {
        return find() != null;
    }

    public void open(Context ctx) throws MatrixException {
        obj();
    }

    /** Releases what open() took: the in-memory store holds no handle, so nothing. */
    public void close(Context ctx) throws MatrixException {
    }

    public String getObjectId(Context ctx) throws MatrixException {
        return obj().id;
    }

    public void create(Context ctx, String policy, String vault, AttributeList attributes) throws MatrixException {
        if (exists(ctx)) {
            throw new MatrixException("Business object " + type + " " + name + " " + revision + " already exists");
        }
        Store.Obj o = Store.create(ctx, UUID.getNewUUIDHEXString(), type, name, revision);
        for (Attribute attribute : attributes) {
            o.attributes.put(attribute.name, attribute.getValue());
        }
        id = o.id;
    }

    public void setAttributeValue(Context ctx, String attribute, String value) throws MatrixException {
        Store.write(ctx, obj().id).attributes.put(attribute, value);
    }

    public Attribute getAttributeValues(Context ctx, String attribute) throws MatrixException {
        return new Attribute(new AttributeType(attribute), obj().attributes.getOrDefault(attribute, ""));
    }

    public void addBusinessInterface(Context ctx, BusinessInterface businessInterface) throws MatrixException {
        if (businessInterface == null || !Store.interfaces.contains(businessInterface.name)) {
            throw new MatrixException("Interface " + (businessInterface == null ? null : businessInterface.name)
                    + " is not defined");
        }
        if (obj().interfaces.contains(businessInterface.name)) {
            throw new MatrixException("Interface " + businessInterface.name + " is already on " + id);
        }
        Store.write(ctx, id).interfaces.add(businessInterface.name);
    }

    public void removeBusinessInterface(Context ctx, BusinessInterface businessInterface) throws MatrixException {
        if (!obj().interfaces.contains(businessInterface.name)) {
            throw new MatrixException("Interface " + businessInterface.name + " is not on " + id);
        }
        Store.write(ctx, id).interfaces.remove(businessInterface.name);
    }

    public BusinessInterfaceList getBusinessInterfaces(Context ctx) throws MatrixException {
        BusinessInterfaceList list = new BusinessInterfaceList();
        for (String name : obj().interfaces) {
            list.add(new BusinessInterface(name, ctx.getVault()));
        }
        return list;
    }

    /** Writes reach the store at once, so there is nothing left to save. */
    public void update(Context ctx) throws MatrixException {
        obj();
    }

    public void connect(Context ctx, Visuals visuals, RelationshipType relationshipType, boolean isFrom,
            BusinessObject other, BusinessInterfaceList interfaces, AttributeList attributes, String arg1,
            String arg2, String arg3, String arg4, String arg5) throws MatrixException {
        String thisId = obj().id;
        String otherId = other.obj().id;
        Store.connect(ctx, isFrom ? thisId : otherId, relationshipType.name, isFrom ? otherId : thisId);
    }

    public BusinessObjectWithSelect select(Context ctx, StringList selects) throws MatrixException {
        return new BusinessObjectWithSelect(obj(), selects);
    }

    public String select(Context ctx, String select) throws MatrixException {
        return Store.select(obj(), select);
    }

    /** The selects of each object that exists, in the order of the ids. */
    public static List<BusinessObjectWithSelect> getSelectBusinessObjectData(Context ctx, StringList ids,
            StringList selects, boolean preserveOrder) throws MatrixException {
        List<BusinessObjectWithSelect> list = new ArrayList<>();
        for (String id : ids) {
            Store.Obj o = Store.get(id);
            if (o != null) {
                list.add(new BusinessObjectWithSelect(o, selects));
            }
        }
        return list;
    }

    public static List<BusinessObjectWithSelect> getSelectBusinessObjectData(Context ctx, String[] ids,
            StringList selects) throws MatrixException {
        return getSelectBusinessObjectData(ctx, new StringList(ids), selects, true);
    }

    /** True while the object's stamp is the one given. */
    public static boolean checkCEStamp(Context ctx, String physicalId, String stamp) throws MatrixException {
        Store.Obj o = Store.get(physicalId);
        return o != null && o.cestamp.equals(stamp);
    }
}
