/*
 * Checked exception type that carries an optional message or an underlying cause.
 */
package barcode.encode;

public final class EncodeException extends Exception {

    public EncodeException() {
        super();
    }

    public EncodeException(String message) {
        super(message);
    }

    public EncodeException(Throwable cause) {
        super(cause);
    }

}
