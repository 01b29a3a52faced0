/*
 * Checked exception whose only content is the message passed in.
 */
package VelteTia;

public class IceBridgeInitException extends Exception {

    public IceBridgeInitException(String msg) {
        super(msg);
    }
}
