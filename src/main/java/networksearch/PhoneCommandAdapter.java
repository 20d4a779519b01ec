/*
 * Implements SearchResultListener by handing each callback to the EngineerStsManager instance that
 * getInstanceBySubId returns for the slot argument. That argument holds the subscription id
 * RadioController has already resolved. Each reply reaches the caller's handler through the given
 * Message.
 */
package networksearch;

import android.os.Message;

import app.engineer.telephony.EngineerStsManager;

public class PhoneCommandAdapter implements SearchResultListener {

    @Override
    public void onSimResult(int slot, Message response) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.getOperationMode(response);
    }

    @Override
    public void onBandResult(int simSlot , int slot, Message response) {
        // simSlot is the raw slot index, while slot is its resolved subscription id used to pick
        // the manager.
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.getSimCardType(simSlot, response);
    }

    @Override
    public void onSlotResult(int slot, int value, Message response) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.setBandMode(value, response);
    }

    @Override
    public void onCellResult(int slot, int enable, Message response) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.setEvnoTorState(enable, response);
    }

    @Override
    public void onCellResultIndexed(int slot, int bandIndex, int nice, Message response) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.setQuavofenFixPosition(bandIndex, nice, response);
    }

    @Override
    public void onModeResult(int slot, byte arfcn, Message response) {
        EngineerStsManager engineerStsManager = EngineerStsManager.getInstanceBySubId(slot);
        engineerStsManager.setAclState(arfcn, response);
    }
}
