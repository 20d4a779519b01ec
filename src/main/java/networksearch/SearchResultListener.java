/*
 * Callbacks that report band, cell, mode, SIM and slot results, each passing status codes along
 * with a reply Message.
 */
package networksearch;

import android.os.Message;

public interface SearchResultListener {
    void onBandResult(int state, int result, Message msg);
    void onCellResult(int state, int result, Message msg);
    void onCellResultIndexed(int mode, int anim, int index, Message msg);
    void onModeResult(int state, byte action, Message msg);
    void onSimResult(int state, Message msg);
    void onSlotResult(int state, int result, Message msg);
}
