/*
 * Holds an aging mode and two integer delays for one test case, and hands that case to an executor
 * chosen by the mode.
 */
package app.veldazo;

import android.content.Context;
import android.os.Message;

import com.oplus.engineernetwork.rf.rftoolkit.AgingMode;

public class CaseStrategy {

    public AgingMode strategy;
    public int lDelay;
    public int hDelay;
    PaTestService executor;

    public CaseStrategy() {
        strategy = AgingMode.Default;
        lDelay = hDelay = 0;
    }

    /**
     * If any of the three strings is null, all three fields fall back to Default and zero;
     * otherwise a non-numeric delay makes Integer.parseInt throw NumberFormatException.
     */
    public CaseStrategy(String strategy, String lDelay, String hDelay) {
        if (lDelay == null || hDelay == null || strategy == null) {
            this.strategy = AgingMode.Default;
            this.hDelay = this.lDelay = 0;
        } else {
            this.strategy = AgingMode.fromString(strategy);
            this.lDelay = Integer.parseInt(lDelay);
            this.hDelay = Integer.parseInt(hDelay);
        }
    }

    public void run(ChannelMeasurement caseData, Message msg, Context context) {

        // VccAging selects the VccAgingExecutor singleton and every other mode selects
        // PaTestService's; either way this strategy travels with the case and the message.
        if (strategy == AgingMode.VccAging) {
            executor = VccAgingExecutor.getInstance(context);
        } else {
            executor = PaTestService.getInstance(context);
        }
        executor.requireTestWithCallback(caseData, msg, this);
    }

    @Override
    public String toString() {
        return " strategy=" + strategy.toString() + ", lDelay=" + lDelay + ", hDelay=" + hDelay;
    }

}
