// Stand-in for the vendor's key event interception manager; not the real one.
package android.os;

import android.content.Context;
import android.view.KeyEvent;

import java.util.HashMap;
import java.util.Map;

/** Keeps the key interceptors that clients register, by client name. */
public class OplusKeyEventManager {
    /** Receives the key events that an interceptor holds back. */
    public interface OnKeyEventObserver {
        void onKeyEvent(KeyEvent event);
    }

    private static final OplusKeyEventManager INSTANCE = new OplusKeyEventManager();
    private final Map<String, OnKeyEventObserver> observers = new HashMap<>();

    public static OplusKeyEventManager getInstance() {
        return INSTANCE;
    }

    /** Fails when the client already holds an interceptor. */
    public synchronized boolean registerKeyEventInterceptor(Context context, String client,
            OnKeyEventObserver observer, Map<Integer, Integer> configs) {
        return observers.putIfAbsent(client, observer) == null;
    }

    /** Fails when the client holds no interceptor with this observer. */
    public synchronized boolean unregisterKeyEventInterceptor(Context context, String client,
            OnKeyEventObserver observer) {
        return observers.remove(client, observer);
    }
}
