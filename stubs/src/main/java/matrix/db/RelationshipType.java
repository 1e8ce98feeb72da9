// Stand-in for the PLM platform's relationship type handle.
package matrix.db;

public class RelationshipType {

    final String name;

    public RelationshipType(String name) {
        this.name = name;
    }
}
