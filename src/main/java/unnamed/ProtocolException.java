/*
 * Checked exception that carries only a message, for protocol errors.
 */
package unnamed;

public class ProtocolException extends Exception {

    public ProtocolException(String msg) {
        super(msg);
    }

}
