// Stand-in for the PLM platform's id generator.
package matrix.util;

public final class UUID {

    private UUID() {
    }

    /** A new random id as 32 upper-case hex characters. */
    public static String getNewUUIDHEXString() {
        return java.util.UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }
}
