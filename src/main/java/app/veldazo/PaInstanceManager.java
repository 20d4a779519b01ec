/*
 * Collects one PA instance value per band and subband. It walks the channel measurements of a
 * TestCaseManager and queries the radio for each band key not yet stored. The CommonCfgManager
 * base calls initLoop, runLoadLoop and onCustomMessage. initLoop asks the case manager to signal
 * readiness, and the ready message builds the cases and sets the iterator. Each runLoadLoop pass
 * sends at most one radio query, and its reply is stored under the key of currentTarget.
 * getPaInstance reads the stored values.
 */
package app.veldazo;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.CommonCfgManager;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;

import java.util.HashMap;
import java.util.Iterator;

public class PaInstanceManager extends CommonCfgManager {
    private static final int MSG_LOAD_PA_INSTANCE = 1000;
    private static final int MSG_CASEMANAGER_READY = 1001;

    private static PaInstanceManager instance;
    private FtmManager radio;
    /**
     * Values by band key. The map is kept across runs, so keys already stored are not queried
     * again.
     */
    private HashMap<BandKey, Integer> results;
    private TestMode mode;
    private TestCaseManager caseManager;
    private Iterator<ChannelMeasurement> iterator;
    private ChannelMeasurement currentTarget;

    private PaInstanceManager(Context context) {
        super(context, "PaInstanceaManager");
        this.radio = FtmManager.getInstance(context);
        this.results = new HashMap<>();
        this.mode = TestMode.QtTest;
        this.caseManager = TestCaseManager.getInstance(context);
        this.iterator = null;
    }

    public static PaInstanceManager getInstance(Context ct) {
        if (instance == null)
            instance = new PaInstanceManager(ct);
        return instance;
    }

    private void onCaseManagerReady() {
        Log.d("PaInstanceaManager", "case manager is ready now ... ");
        this.caseManager.buildTestCases(BandCapService.getInstance(context), BandCapService.getInstance(context), ChannelManager.getInstance(context), mode);
        this.iterator = this.caseManager.iterator();
    }

    @Override
    public int onCustomMessage(int what, Bundle data) {
        int pa_value = 0;

        if (what == MSG_LOAD_PA_INSTANCE) {
            // A failed query stores 0 for the key, so it is not retried.
            if (data.getInt("result") == 0) {
                pa_value = data.getInt("keyInt");
                Log.d("PaInstanceaManager", "get PA instances =" + pa_value);
            } else
                Log.e("PaInstanceaManager", "get PA instance with error!");
            // currentTarget still names the queried item here because runLoadLoop returns right
            // after sending a single query.
            this.results.put(new BandKey(this.currentTarget.getBand(), this.currentTarget.subband), pa_value);

        } else if (what == MSG_CASEMANAGER_READY)
            this.onCaseManagerReady();

        return 1;
    }

    @Override
    protected int initLoop() {
        this.iterator = null;
        Log.d("PaInstanceaManager", "checking case manager ready ... ");
        caseManager.enqueueMessage(this.handler.obtainMessage(MSG_CASEMANAGER_READY));
        return 2;
    }

    @Override
    protected int runLoadLoop() {
        if (this.iterator != null) {
            // The iterator keeps its position between calls, so each pass resumes after the last
            // queried item. Two subbands of one band each get a query, but a repeated band and
            // subband pair does not.
            while (this.iterator.hasNext()) {
                this.currentTarget = this.iterator.next();
                final BandKey k = new BandKey(this.currentTarget.getBand(), this.currentTarget.subband);
                if (!this.results.containsKey(k)) {
                    Log.d("PaInstanceaManager", "load PA instance =" + this.currentTarget);
                    this.radio.sendTxBand(k.getBand().getType(), k.getBand().getNumber(), k.getSubband(), this.handler.obtainMessage(MSG_LOAD_PA_INSTANCE));
                    return 2;
                }
            }
            Log.d("PaInstanceaManager", "load PA instance finishes.");
        }

        return 3;
    }

    public int getPaInstance(BandKey k) {
        if (this.results.containsKey(k))
            return this.results.get(k);
        // Keys that were never loaded give 1.
        return 1;
    }

    public void start4(Message pm, TestMode m) {
        // The mode is read when the case manager later builds its cases.
        this.mode = m;
        super.submitMessage(pm);
    }
}
