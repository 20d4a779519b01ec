// Stand-in for the production line's PA aging daemon; not the real one.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The daemon on the local socket "PA_AGING_SOCKET": it sends the aging services their commands
 * (START_AGING, STOP_AGING) and keeps the reports they send back, which end with a NUL.
 */
public final class PaAgingDaemon {
    public static final String SOCKET = "PA_AGING_SOCKET";

    private static PaAgingDaemon sDaemon;

    private final List<OutputStream> clients = new CopyOnWriteArrayList<>();
    private final List<String> reports = new ArrayList<>();

    private PaAgingDaemon() {
    }

    /** Starts a new daemon listening on its socket. */
    public static synchronized PaAgingDaemon start() {
        sDaemon = new PaAgingDaemon();
        LocalSockets.listen(SOCKET, sDaemon::accept);
        return sDaemon;
    }

    private void accept(LocalSockets.Connection connection) {
        clients.add(connection.serverOutput());
        Thread reader = new Thread(() -> read(connection.serverInput(), connection.serverOutput()),
                "PaAgingDaemon");
        reader.setDaemon(true);
        reader.start();
    }

    private void read(InputStream in, OutputStream out) {
        StringBuilder report = new StringBuilder();
        byte[] buf = new byte[128];
        try {
            int n;
            while ((n = in.read(buf, 0, buf.length)) >= 0) {
                for (int i = 0; i < n; i++) {
                    if (buf[i] == 0) {
                        synchronized (reports) {
                            reports.add(report.toString());
                        }
                        report.setLength(0);
                    } else {
                        report.append((char) buf[i]);
                    }
                }
            }
        } catch (IOException e) {
            // the client went away
        }
        clients.remove(out);
    }

    /** Sends a command to every connected service. */
    public void send(String command) throws IOException {
        for (OutputStream out : clients) {
            out.write(command.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    public int clientCount() {
        return clients.size();
    }

    /** The reports received so far, in order. */
    public List<String> reports() {
        synchronized (reports) {
            return new ArrayList<>(reports);
        }
    }
}
