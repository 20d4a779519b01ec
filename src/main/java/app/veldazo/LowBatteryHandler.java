/*
 * Tracks low battery for the process as one shared instance fed by battery-changed broadcasts. At
 * a level of 5 or less it sets lowBattery and notifies every listener. The flag clears only at 10
 * or more, so levels 6 to 9 keep the last state. Events are ignored when no battery is present or
 * the test mode is CLSS. getInstance creates the instance on first use and replaces its test mode
 * on every call; dispose unregisters the receiver and forgets the instance, so the next
 * getInstance builds a new one.
 */
package app.veldazo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.TestMode;

import java.util.ArrayList;
import java.util.List;

public class LowBatteryHandler {
    private static String TAG = "LowBatteryHandler";
    private static int LOW_LEVEL = 5;
    private static int RECOVER_LEVEL = 10;

    private static LowBatteryHandler instance;

    private Context context;
    boolean lowBattery;
    private List<LowBatteryListener> listeners;

    private TestMode testMode;

    private LowBatteryHandler(Context context) {
        Log.i(TAG, "init()");
        this.context = context;
        lowBattery = false;
        listeners = new ArrayList<>();
        // Overwritten at once by getInstance, the only caller of this constructor.
        testMode = TestMode.QtTest;
        // The receiver field is already set here, since field initializers run before the
        // constructor body. The battery-changed broadcast is sticky, so the current level arrives
        // soon after registration.
        this.context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * Only the first context is kept; later calls change only the test mode.
     */
    public static synchronized LowBatteryHandler getInstance(Context context, TestMode testMode) {
        if (LowBatteryHandler.instance == null) {
            instance = new LowBatteryHandler(context);
        }
        instance.testMode = testMode;
        return instance;
    }

    public void addListener(LowBatteryListener listener) {
        synchronized (LowBatteryHandler.class) {
            listeners.add(listener);
        }
    }

    public void dispose() {
        Log.i(TAG, "dispose()");
        synchronized (LowBatteryHandler.class) {
            // unregisterReceiver throws if the receiver is no longer registered, so dispose is
            // called once per instance.
            this.context.unregisterReceiver(receiver);
            instance = null;
            listeners.clear();
        }
    }

    public boolean isLowBattery() {
        synchronized (LowBatteryHandler.class) {
            return lowBattery;
        }
    }

    public void removeListener(LowBatteryListener listener) {
        synchronized (LowBatteryHandler.class) {
            listeners.remove(listener);
        }
    }

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                // A missing level extra reads as 15, which is above the recover level and so
                // clears the flag.
                int level = intent.getIntExtra("level", 15);
                boolean present = intent.getBooleanExtra("present", false);
                if (!present) {
                    return;
                }

                if (LowBatteryHandler.getMode(LowBatteryHandler.this) == TestMode.CLSS) {
                    return;
                }

                synchronized (LowBatteryHandler.class) {
                    if (level <= LowBatteryHandler.getLowLevel()) {
                        Log.i(LowBatteryHandler.getTag(), "low battery event: level=" + level + ", batPresent=" + present);
                        LowBatteryHandler.this.lowBattery = true;
                        // Listeners run under the class lock on every low event, not only on the
                        // first one.
                        for (LowBatteryListener listener : LowBatteryHandler.getListeners(LowBatteryHandler.this)) {
                            listener.onLowBattery();
                        }
                    } else if (level >= LowBatteryHandler.getRecoverLevel()) {
                        // Use another value higher than LOW_LEVEL to make sure that battery
                        // level has recovered.
                        LowBatteryHandler.this.lowBattery = false;
                    }
                }
            }
        }
    };

    static TestMode getMode(LowBatteryHandler handler) {
        return handler.testMode;
    }

    static List<LowBatteryListener> getListeners(LowBatteryHandler handler) {
        return handler.listeners;
    }

    static int getLowLevel() {
        return LOW_LEVEL;
    }

    static int getRecoverLevel() {
        return RECOVER_LEVEL;
    }

    static String getTag() {
        return TAG;
    }
}
