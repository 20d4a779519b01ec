// Stand-in for the abstract-namespace local sockets of the phone; not the real ones.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Named local sockets inside one process: a stand-in daemon listens on a name, and a client that
 * connects to that name gets a pair of streams whose other ends the daemon holds.
 */
public final class LocalSockets {
    /** A daemon listening on a name. */
    public interface Server {
        void onConnect(Connection connection);
    }

    private static final Map<String, Server> SERVERS = new HashMap<>();

    private LocalSockets() {
    }

    /**
     * Listening again on a name replaces the earlier daemon, while binding a real socket to a name
     * already in use fails.
     */
    public static synchronized void listen(String name, Server server) {
        SERVERS.put(name, server);
    }

    public static synchronized void close(String name) {
        SERVERS.remove(name);
    }

    /** Connects to the daemon listening on name; refused when none listens. */
    public static Connection connect(String name) throws IOException {
        Server server;
        synchronized (LocalSockets.class) {
            server = SERVERS.get(name);
        }
        if (server == null) {
            throw new IOException("Connection refused: " + name);
        }
        Connection connection = new Connection();
        // The daemon gets the connection on the client's thread before connect returns, not
        // through an accept of its own.
        server.onConnect(connection);
        return connection;
    }

    /** Both directions of one connection. */
    public static final class Connection {
        private final Pipe toClient = new Pipe();
        private final Pipe toServer = new Pipe();

        public InputStream clientInput() {
            return toClient.input;
        }

        public OutputStream clientOutput() {
            return toServer.output;
        }

        public InputStream serverInput() {
            return toServer.input;
        }

        public OutputStream serverOutput() {
            return toClient.output;
        }

        /** Ends the client's reading (its input sees end of stream). */
        public void shutdownClientInput() {
            toClient.close();
        }

        /** Ends the client's writing (the daemon's input sees end of stream). */
        public void shutdownClientOutput() {
            toServer.close();
        }
    }

    /** Bytes written on one end, read in order on the other; reading blocks until there are some. */
    private static final class Pipe {
        private final StringBuilder bytes = new StringBuilder();
        private boolean closed;

        final OutputStream output = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    if (closed) {
                        throw new IOException("Broken pipe");
                    }
                    for (int i = 0; i < len; i++) {
                        bytes.append((char) (b[off + i] & 0xff));
                    }
                    Pipe.this.notifyAll();
                }
            }
        };

        final InputStream input = new InputStream() {
            @Override
            public int read() throws IOException {
                byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                synchronized (Pipe.this) {
                    while (bytes.length() == 0 && !closed) {
                        try {
                            Pipe.this.wait();
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            throw new IOException("interrupted");
                        }
                    }
                    if (bytes.length() == 0) {
                        return -1;
                    }
                    int n = Math.min(len, bytes.length());
                    for (int i = 0; i < n; i++) {
                        b[off + i] = (byte) bytes.charAt(i);
                    }
                    bytes.delete(0, n);
                    return n;
                }
            }
        };

        synchronized void close() {
            closed = true;
            notifyAll();
        }
    }
}
