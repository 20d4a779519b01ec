/*
 * Talks to a native daemon over a local socket in the abstract namespace. sendCommand writes
 * null-terminated text commands, and a background thread started by connect2 reads incoming
 * commands and passes each to the SocketListener. Every failed connect, read or write ends in
 * stop2, which closes and drops the socket and calls onDisconnected. After that, connect2 returns
 * false, so an instance serves one connection at most.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LocalSocketClient {
    private static final String TAG = "PALocalSocketClient";
    private Thread listenerThread;
    private InputStream input;
    private SocketListener listener;
    private OutputStream output;
    private LocalSocketAddress address;
    /**
     * Set by stop2 or a failed read; it ends the listen loop and makes sendCommand refuse to send.
     */
    private boolean stopped;
    private LocalSocket socket;

    public interface SocketListener {
        void onCommand(String str);

        void onConnected();

        void onDisconnected();
    }

    /**
     * Runs on the listener thread. The bytes of each read, at most 128, are decoded with the
     * platform default charset, trimmed and delivered as one command. A return of -1 means the
     * peer closed the stream and stops the loop.
     */
    private void listenLoop() {
        byte[] bArr = new byte[128];
        Log.d(TAG, "Start to listen socket command");
        while (!this.stopped) {
            try {
                int read = this.input.read(bArr, 0, 128);
                if (read >= 0) {
                    byte[] bArr2 = new byte[read];
                    System.arraycopy(bArr, 0, bArr2, 0, read);
                    String str = new String(bArr2);
                    Log.v(TAG, "Get command [" + str + "], size=" + read);
                    if (this.listener != null) {
                        this.listener.onCommand(str.trim());
                    }
                } else {
                    Log.e(TAG, "Get a empty response from native layer, stop listening.");
                    this.stopped = true;
                }
            } catch (IOException e) {
                Log.e(TAG, "read failed", e);
                this.stopped = true;
            }
        }
        // Teardown also runs from this thread, so the listener can get onDisconnected on the
        // listener thread.
        stop2();
    }

    public LocalSocketClient(String str) {
        this.listenerThread = null;
        this.listener = null;
        this.stopped = false;
        this.socket = new LocalSocket();
        this.address = new LocalSocketAddress(str, LocalSocketAddress.Namespace.ABSTRACT);
    }

    /**
     * onConnected fires before the listener thread starts, so it runs before any onCommand. On an
     * IOException, stop2 closes the socket and calls onDisconnected before false is returned.
     */
    public boolean connect2() {
        Log.d(TAG, "connect(), socketName=" + this.address.getName());
        if (this.socket == null) {
            Log.w(TAG, "connect(), mSocket = null, just return.");
            return false;
        }
        try {
            this.socket.connect(this.address);
            this.output = this.socket.getOutputStream();
            this.input = this.socket.getInputStream();
            if (this.listener != null) {
                this.listener.onConnected();
            }
        } catch (IOException e) {
            Log.w(TAG, "Communications error, Exception happens when connect to socket server");
            stop2();
            return false;
        }
        this.listenerThread = new Thread() {
            @Override
            public void run() {
                LocalSocketClient.this.listenLoop();
            }
        };
        this.listenerThread.start();
        Log.d(TAG, "Connect to native socket OK. And start local monitor thread now");
        return true;
    }

    public boolean isConnected() {
        return this.socket != null && this.socket.isConnected();
    }

    /**
     * When already stopped it returns false without calling stop2 again. With no output stream,
     * for example before connect2 succeeded, the failed send calls stop2, which closes the socket,
     * so a later connect2 fails.
     */
    public boolean sendCommand(String str) {
        String str2;
        boolean z = false;
        Log.d(TAG, "send cmd: [" + str + "] to [" + this.address.getName() + "]");
        if (this.stopped) {
            str2 = "stopping, can't send any cmd";
        } else {
            if (this.output == null) {
                Log.e(TAG, "No connection to daemon, outputstream is null.");
            } else {
                StringBuilder sb = new StringBuilder(str);
                // Commands are null-terminated for the native daemon.
                sb.append('\0');
                Log.d(TAG, "Command builder success");
                try {
                    this.output.write(sb.toString().getBytes());
                    try {
                        this.output.flush();
                    } catch (NullPointerException e) {
                        Log.e(TAG, "NullPointerException occurred when invoke the flush method!");
                    }
                    z = true;
                } catch (IOException e2) {
                    Log.e(TAG, "IOException while sending command to native.", e2);
                    this.output = null;
                }
            }
            if (!z) {
                stop2();
            }
            str2 = "send cmd done : [" + str + "] to [" + this.address.getName() + "]";
        }
        Log.i(TAG, str2);
        return z;
    }

    /**
     * Must be set before connect2 for onConnected to be delivered.
     */
    public void setListener(SocketListener socketListener) {
        this.listener = socketListener;
    }

    /**
     * Synchronized because both the listener thread and callers can trigger teardown. The streams
     * and socket are nulled in finally blocks even if shutdown or close throws, and onDisconnected
     * fires on every call, including repeat calls.
     */
    public synchronized void stop2() {
        Log.i(TAG, "stop()");
        this.stopped = true;
        if (this.socket != null) {
            try {
                this.socket.shutdownInput();
                this.socket.shutdownOutput();
            } catch (IOException e) {
                Log.e(TAG, "Exception happended while closing stream: " + e);
            } finally {
                this.input = null;
                this.output = null;
                try {
                    if (this.socket != null) {
                        this.socket.close();
                    }
                } catch (IOException e) {
                    Log.e(TAG, "Exception happended while closing socket: " + e);
                } finally {
                    this.socket = null;
                }
            }
        }
        this.listenerThread = null;
        if (this.listener != null) {
            this.listener.onDisconnected();
        }
    }
}
