package app.shadows;

import android.net.LocalSocketAddress;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import standin.LocalSockets;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The host's local sockets: a connection goes to the stand-in daemon listening on the address's
 * name (standin.LocalSockets), since the JVM has no abstract-namespace sockets.
 */
@Implements(className = "android.net.LocalSocketImpl", isInAndroidSdk = false)
public class ShadowLocalSocketImpl {
    /**
     * Null until connect; every stream or shutdown call before that throws IOException.
     */
    private LocalSockets.Connection connection;

    /**
     * No native socket is made; the connection exists only after connect.
     */
    @Implementation
    protected void create(int sockType) {
    }

    @Implementation
    protected void connect(LocalSocketAddress address, int timeout) throws IOException {
        connection = LocalSockets.connect(address.getName());
    }

    @Implementation
    protected InputStream getInputStream() throws IOException {
        return connected().clientInput();
    }

    @Implementation
    protected OutputStream getOutputStream() throws IOException {
        return connected().clientOutput();
    }

    @Implementation
    protected void shutdownInput() throws IOException {
        connected().shutdownClientInput();
    }

    @Implementation
    protected void shutdownOutput() throws IOException {
        connected().shutdownClientOutput();
    }

    /**
     * Closing releases nothing; the connection stays with this instance.
     */
    @Implementation
    protected void close() {
    }

    private LocalSockets.Connection connected() throws IOException {
        if (connection == null) {
            throw new IOException("socket not connected");
        }
        return connection;
    }
}
