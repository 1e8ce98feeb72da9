// Stand-in for the PLM platform's object store: objects, types, expressions, pages, type
// properties, flat-table rows, connections, dictionary attributes and business rules, all held in
// memory in this JVM. Whoever sets up the store (a test or the launcher) fills it through the
// public static methods here; the platform classes of stubs/ read and write it.
package matrix.db;

import com.lanvebex.knowledge_itfs.IKweInstance;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import matrix.util.MatrixException;
import matrix.util.UUID;

public final class Store {

    /** One business object. Setup code may change the public fields directly. */
    public static final class Obj {
        public final String id;
        public final String type;
        public final String name;
        public final String revision;
        public String current = "IN_WORK";
        public String project = "";
        public String reservedBy = "";
        public boolean modifyAccess = true;
        /** Physical id of the product that this object is a deformed copy of, or null. */
        public String deformedFrom;
        public final Map<String, String> attributes = new LinkedHashMap<>();
        public final Set<String> interfaces = new LinkedHashSet<>();
        String logicalid;
        String majorid;
        String cestamp;

        Obj(String id, String type, String name, String revision) {
            this.id = id;
            this.type = type;
            this.name = name;
            this.revision = revision;
        }

        Obj copy() {
            Obj o = new Obj(id, type, name, revision);
            o.current = current;
            o.project = project;
            o.reservedBy = reservedBy;
            o.modifyAccess = modifyAccess;
            o.deformedFrom = deformedFrom;
            o.attributes.putAll(attributes);
            o.interfaces.addAll(interfaces);
            o.logicalid = logicalid;
            o.majorid = majorid;
            o.cestamp = cestamp;
            return o;
        }
    }

    /** An attribute as the platform's dictionary describes it. */
    public record AttributeDefinition(String owner, String name, String primitive, boolean multiValued,
            Map<String, String> labels) {
    }

    static final Map<String, Obj> objects = new LinkedHashMap<>();
    static final Set<String> interfaces = new LinkedHashSet<>();
    private static final Map<String, String> typeParents = new HashMap<>();
    private static final Map<String, String> expressions = new HashMap<>();
    private static final Map<String, String> pages = new HashMap<>();
    private static final Map<String, String> typeProperties = new HashMap<>();
    private static final Map<String, Function<IKweInstance, String>> rules = new HashMap<>();
    /** Flat-table rows, each with its table under the key "#table". */
    public static final List<Map<String, String>> flatTableRows = new ArrayList<>();
    /** Connections as {from id, relationship, to id}. */
    public static final List<String[]> connections = new ArrayList<>();
    public static final List<AttributeDefinition> attributeDefinitions = new ArrayList<>();
    private static long sequence;

    private Store() {
    }

    /** Empties the store; only the add-on's EnterpriseExtension interface stays defined. */
    public static synchronized void reset() {
        objects.clear();
        interfaces.clear();
        interfaces.add("EnterpriseExtension");
        typeParents.clear();
        expressions.clear();
        pages.clear();
        typeProperties.clear();
        rules.clear();
        flatTableRows.clear();
        connections.clear();
        attributeDefinitions.clear();
    }

    static {
        reset();
    }

    // ---- setup -------------------------------------------------------------------------------

    /** Adds an object outside any transaction and returns it. */
    public static synchronized Obj add(String type, String name, String revision) {
        return add(UUID.getNewUUIDHEXString(), type, name, revision);
    }

    /** Adds an object with the given physical id outside any transaction and returns it. */
    public static synchronized Obj add(String id, String type, String name, String revision) {
        return create(null, id, type, name, revision);
    }

    public static synchronized Obj get(String id) {
        return objects.get(id);
    }

    public static synchronized void addType(String type, String parent) {
        typeParents.put(type, parent);
    }

    public static synchronized void setExpression(String name, String value) {
        expressions.put(name, value);
    }

    public static synchronized void setPage(String name, String content) {
        pages.put(name, content);
    }

    public static synchronized void setTypeProperty(String type, String property, String value) {
        typeProperties.put(type + "|" + property, value);
    }

    public static synchronized void defineAttribute(String owner, String name, String primitive, boolean multiValued,
            Map<String, String> labels) {
        attributeDefinitions.add(new AttributeDefinition(owner, name, primitive, multiValued, labels));
    }

    /**
     * A business rule for an opening and a type: it reads the object's values and returns the
     * rule's PartNumber, or null when the rule fails.
     */
    public static synchronized void defineRule(String opening, String type, Function<IKweInstance, String> rule) {
        rules.put(opening + "|" + type, rule);
    }

    // ---- reads -------------------------------------------------------------------------------

    public static synchronized String parentOf(String type) {
        return typeParents.get(type);
    }

    public static synchronized boolean isKindOf(String type, String parent) {
        for (String t = type; t != null; t = typeParents.get(t)) {
            if (t.equals(parent)) {
                return true;
            }
        }
        return false;
    }

    public static synchronized String expression(String name) {
        return expressions.getOrDefault(name, "");
    }

    public static synchronized String page(String name) {
        return pages.getOrDefault(name, "");
    }

    public static synchronized String typeProperty(String type, String property) {
        return typeProperties.getOrDefault(type + "|" + property, "");
    }

    /** The rule defined for the opening on this type or its nearest parent type, or null. */
    public static synchronized Function<IKweInstance, String> rule(String opening, String type) {
        for (String t = type; t != null; t = typeParents.get(t)) {
            Function<IKweInstance, String> rule = rules.get(opening + "|" + t);
            if (rule != null) {
                return rule;
            }
        }
        return null;
    }

    /** Ids of every revision of the object (same type and name), oldest first. */
    public static synchronized List<String> revisionsOf(String id) {
        List<String> ids = new ArrayList<>();
        Obj obj = objects.get(id);
        if (obj != null) {
            for (Obj o : objects.values()) {
                if (o.type.equals(obj.type) && o.name.equals(obj.name)) {
                    ids.add(o.id);
                }
            }
        }
        return ids;
    }

    public static synchronized List<Obj> objects() {
        return new ArrayList<>(objects.values());
    }

    static synchronized Obj find(String type, String name, String revision) {
        for (Obj o : objects.values()) {
            if (o.type.equals(type) && o.name.equals(name) && o.revision.equals(revision)) {
                return o;
            }
        }
        return null;
    }

    /** The value of one select on an object; "" for a select that the store doesn't know. */
    public static synchronized String select(Obj o, String select) {
        switch (select) {
            case "physicalid":
                return o.id;
            case "type":
                return o.type;
            case "name":
                return o.name;
            case "revision":
                return o.revision;
            case "logicalid":
                return o.logicalid;
            case "majorid":
                return o.majorid;
            case "cestamp":
                return o.cestamp;
            case "current":
                return o.current;
            case "project":
                return o.project;
            case "current.access[modify]":
                return bool(o.modifyAccess);
            case "reserved":
                return bool(!o.reservedBy.isEmpty());
            case "reservedby":
                return o.reservedBy;
            case "paths[SemanticRelation]":
                return bool(o.deformedFrom != null);
            case "paths[SemanticRelation].to.physicalid":
                return o.deformedFrom == null ? "" : o.deformedFrom;
            default:
                break;
        }
        String inner = select.substring(select.indexOf('[') + 1, select.length() - 1);
        if (select.startsWith("attribute[")) {
            return o.attributes.getOrDefault(inner, "");
        } else if (select.startsWith("interface[")) {
            return bool(o.interfaces.contains(inner));
        } else if (select.startsWith("type.kindof[")) {
            return bool(isKindOf(o.type, inner));
        }
        return "";
    }

    private static String bool(boolean b) {
        return b ? "TRUE" : "FALSE";
    }

    // ---- writes ------------------------------------------------------------------------------

    static synchronized Obj create(Context ctx, String id, String type, String name, String revision) {
        Obj o = new Obj(id, type, name, revision);
        o.logicalid = UUID.getNewUUIDHEXString();
        for (Obj other : objects.values()) {
            if (other.type.equals(type) && other.name.equals(name)) {
                o.logicalid = other.logicalid;
            }
        }
        o.majorid = UUID.getNewUUIDHEXString();
        o.cestamp = nextStamp();
        objects.put(o.id, o);
        undo(ctx, () -> objects.remove(o.id));
        return o;
    }

    /** The object, ready to be changed: the change is undone if the context's transaction aborts. */
    static synchronized Obj write(Context ctx, String id) throws MatrixException {
        Obj o = objects.get(id);
        if (o == null) {
            throw new MatrixException("Business object " + id + " does not exist");
        }
        Obj before = o.copy();
        undo(ctx, () -> objects.put(id, before));
        o.cestamp = nextStamp();
        return o;
    }

    static synchronized void connect(Context ctx, String from, String relationship, String to) {
        String[] connection = { from, relationship, to };
        connections.add(connection);
        undo(ctx, () -> connections.remove(connection));
    }

    public static synchronized void addFlatTableRow(Context ctx, Map<String, String> row) {
        flatTableRows.add(row);
        undo(ctx, () -> flatTableRows.remove(row));
    }

    private static void undo(Context ctx, Runnable undo) {
        if (ctx != null && ctx.isTransactionActive()) {
            ctx.undo.add(undo);
        }
    }

    private static String nextStamp() {
        return String.format("CE%08d", ++sequence);
    }
}
