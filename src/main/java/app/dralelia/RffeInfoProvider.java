package app.dralelia;

import android.os.Message;

/**
 * Detects MIPI devices for a subscription; clearDetection releases whatever setup the provider
 * holds.
 */
public interface RffeInfoProvider {
    void clearDetection();

    void detectMipiDevice(int subId, Message result);
}
