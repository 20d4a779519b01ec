/*
 * Sends the filter through the per-subscription EngineerStsManager. Clearing does nothing because
 * nothing is registered here.
 */
package app.arfcn;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class NoopArfcnFilter implements ArfcnFilter {

    @Override
    public void clearFilter() {
    }

    @Override
    public void setFilterArfcn(int subId, short arfcn, Message result) {
        EngineerStsManager.getInstanceBySubId(subId).setFilterArfcn(arfcn, result);
    }
}
