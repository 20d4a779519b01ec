package ioutil;

import java.io.Closeable;
import java.io.IOException;

import exceptions.Suppressor;

/**
 * Static helper for closing a resource inside a try/finally without losing an exception that is
 * already propagating.
 */
public final class IoUtils {
    // Closes the resource; when an exception is already pending, a failure while closing is attached to it instead of replacing it.
    public static final void closeResource(Closeable closeable, Throwable th) throws IOException {
        if (closeable != null) {
            if (th == null) {
                closeable.close();
                return;
            }
            try {
                closeable.close();
            } catch (Throwable th2) {
                Suppressor.addSuppressed(th, th2);
            }
        }
    }
}
