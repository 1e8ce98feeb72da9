// Stand-in for the PLM platform's checked error type.
package matrix.util;

public class MatrixException extends Exception {

    private static final long serialVersionUID = 1L;

    public MatrixException(String message) {
        super(message);
    }
}
