/*
 * Forwards each request to EngineerStsManager obtained for subscription id -1, passing the
 * caller's response message along; release does nothing because no state is held.
 */
package telephony.selvaza;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class StubSelvaZaPresenter implements SelvaZaPresenter {

    @Override
    public void requestSimStatus(Message response) {
        EngineerStsManager.getInstanceBySubId(-1).getSelvazaLockStatus(response);
    }

    @Override
    public void requestSimFuse(Message response) {
        EngineerStsManager.getInstanceBySubId(-1).getSelvazaFuseStatus(response);
    }

    @Override
    public void requestSimCategory(Message response) {
        EngineerStsManager.getInstanceBySubId(-1).getSelvazaCategoryData(response);
    }

    @Override
    public void release() {
    }
}
