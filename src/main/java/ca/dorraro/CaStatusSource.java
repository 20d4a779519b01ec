/*
 * Common calls the presenter forwards to either source implementation.
 */
package ca.dorraro;

import android.os.Handler;

public interface CaStatusSource {
    void unregisterCallback();
    void registerCaInfo(int subId, Handler handler, int message);
    void unregisterCaInfo(int subId, Handler handler);
}
