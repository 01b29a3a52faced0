/*
 * Checked exception carrying just the caller-supplied message, nothing else.
 */
package VelteTia;

public class IceBridgeRunException extends Exception {

    public IceBridgeRunException(String msg) {
        super(msg);
    }
}
