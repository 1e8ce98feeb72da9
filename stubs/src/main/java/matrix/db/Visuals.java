// Stand-in for the PLM platform's display options of a connection; the in-memory store keeps none.
package matrix.db;

public class Visuals {
}
