/*
 * Hardware operations for a SIM slot: write UIM or GPIO status, and read or query GPIO status.
 */
package esim;

import android.os.Message;

public interface EsimHardware {
    void setUimStatus(int slotId, byte status, Message message);

    void setGpioStatus(int slotId, byte status, Message message);

    int getGpioStatus();
    void queryGpioStatus(int slotId, Message message);
}
