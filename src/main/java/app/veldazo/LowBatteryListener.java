/*
 * Callback that LowBatteryHandler calls for each battery event at or below its low level.
 */
package app.veldazo;

public interface LowBatteryListener {
    void onLowBattery();
}
