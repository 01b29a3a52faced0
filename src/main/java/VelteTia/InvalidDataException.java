/*
 * Checked exception holding a message, with a fixed serialization version identifier.
 */
package VelteTia;

public class InvalidDataException extends Exception {

    private static final long serialVersionUID = 1L;

    public InvalidDataException(String msg) {
        super(msg);
    }
}
