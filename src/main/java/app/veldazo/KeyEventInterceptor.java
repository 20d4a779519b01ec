/*
 * Registers and removes a key-event interceptor with OplusKeyEventManager for one client name and
 * observer. registerInterceptor turns a bit mask into a map of key codes and hands that map to the
 * manager. The registered flag records whether this instance holds a registration. Because of that
 * flag, a second register call, or an unregister call with no registration, returns false without
 * reaching the manager.
 */
package app.veldazo;

import android.content.Context;
import android.os.OplusKeyEventManager;
import android.util.ArrayMap;
import android.util.Log;
import android.view.KeyEvent;

import java.util.Map;

public class KeyEventInterceptor {
    private final String clientName;
    private final Context context;
    /**
     * Set only from the manager's answers in the two methods below.
     */
    private boolean registered;
    private OplusKeyEventManager.OnKeyEventObserver observer;

    public KeyEventInterceptor(Context context, String clientName, OplusKeyEventManager.OnKeyEventObserver observer) {
        this.context = context;
        this.clientName = clientName;
        this.observer = observer;
        // A null observer is replaced by one that only logs each event it receives.
        if (observer == null) {
            this.observer = new OplusKeyEventManager.OnKeyEventObserver() {
                public void onKeyEvent(KeyEvent keyEvent) {
                    Log.i("KeyEventInterceptor", "ignored key event : " + keyEvent.toString());
                }
            };
        }
    }

    /**
     * Each set bit adds one key code mapped to 0; e.g. mode 3 maps codes 26 and 3, and mode 48
     * maps 25 and 24; other bits are ignored.
     */
    public boolean registerInterceptor(int mode) {
        Log.i("KeyEventInterceptor", "registerKeyEventInterceptor mode = " + mode);
        if (this.registered) {
            Log.i("KeyEventInterceptor", "registerKeyEventInterceptor already intercepted");
            return false;
        }
        try {
            Map<Integer, Integer> configsMap = new ArrayMap<>();
            if ((mode & 1) != 0) {
                configsMap.put(26, 0);
            }
            if ((mode & 2) != 0) {
                configsMap.put(3, 0);
            }
            if ((mode & 4) != 0) {
                configsMap.put(Integer.valueOf(187), 0);
            }
            if ((mode & 8) != 0) {
                configsMap.put(Integer.valueOf(4), 0);
            }
            if ((mode & 16) != 0) {
                configsMap.put(25, 0);
            }
            if ((32 & mode) != 0) {
                configsMap.put(24, 0);
            }
            if ((mode & 64) != 0) {
                configsMap.put(79, 0);
            }
            // A mode with none of the seven bits, such as 0 or 128, returns false without
            // contacting the manager.
            if (configsMap.isEmpty()) {
                Log.d("KeyEventInterceptor", "registerKeyEventInterceptor configsMap is empty");
                return false;
            }
            boolean registerKeyEventInterceptor = OplusKeyEventManager.getInstance().registerKeyEventInterceptor(this.context, this.clientName, this.observer, configsMap);
            Log.d("KeyEventInterceptor", "registerKeyEventInterceptor result = " + registerKeyEventInterceptor);
            // registered becomes true only when the manager reports success; an exception leaves
            // it unchanged.
            this.registered = registerKeyEventInterceptor;
            return registerKeyEventInterceptor;
        } catch (Exception e) {
            Log.e("KeyEventInterceptor", "registerKeyEventInterceptor error , ", e);
            return false;
        }
    }

    public boolean unregisterInterceptor() {
        Log.i("KeyEventInterceptor", "unregisterKeyEventInterceptor");
        if (!this.registered) {
            Log.i("KeyEventInterceptor", "unregisterKeyEventInterceptor not intercepted yet");
            return false;
        }
        try {
            boolean unregisterKeyEventInterceptor = OplusKeyEventManager.getInstance().unregisterKeyEventInterceptor(this.context, this.clientName, this.observer);
            Log.d("KeyEventInterceptor", "unregisterKeyEventInterceptor result = " + unregisterKeyEventInterceptor);
            // A failed unregister keeps registered true, so unregisterInterceptor can be called
            // again.
            this.registered = !unregisterKeyEventInterceptor;
            return unregisterKeyEventInterceptor;
        } catch (Exception e) {
            Log.e("KeyEventInterceptor", "unregisterKeyEventInterceptor error , ", e);
            return false;
        }
    }
}
