/*
 * Contract shared by both band models. Each operation takes a Message to answer on, though an
 * implementation may reply through its own handler instead, or not at all.
 */
package telephony.band;

import android.os.Message;

public interface BandInfoSource {
    void unregister();

    void setBandMode(int subscriptionId, int modeCode, Message callback);

    void queryBands(int subscriptionId, Message callback);

    void setBandList(int subscriptionId, int modeCode, Message callback);

    void queryAllBands(Message callback);

    void queryBandConfig(Message callback);

    void sendRequest(int subscriptionId, int requestCode, byte[] payload, Message callback);

    void sendCommand(byte commandCode, Message callback);
}
