/*
 * Contract for requesting SIM status, fuse and category data, and releasing resources.
 */
package telephony.selvaza;

import android.os.Message;

public interface SelvaZaPresenter {
    void requestSimStatus(Message response);

    void requestSimFuse(Message response);

    void requestSimCategory(Message response);

    void release();
}
