/*
 * Contract for sending an ARFCN filter to a subscription and tearing down.
 */
package app.arfcn;

import android.os.Message;

public interface ArfcnFilter {
    void clearFilter();

    void setFilterArfcn(int subId, short arfcn, Message result);
}
