/*
 * Shows LTE carrier aggregation status for one phone. onCreate picks the phone id, builds a
 * CaStatusPresenter and registers the activity's handler for message code 1000. Each such message
 * carries a result code in its data bundle and an LteCaInfo in obj. The handler formats that info
 * through the presenter, writes it into the result view and hides the notify view. onResume
 * registers again, and onDestroy unregisters both the callback and the CA info.
 */
package com.oplus.engineernetwork.register.castatus;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;
import android.widget.TextView;

import com.oplus.engineernetwork.R;
import com.oplus.telephony.LteCaInfo;

import ca.dorraro.CaStatusPresenter;

import util.SystemPropertyUtil;

public class LteCaStatusActivity extends Activity {
    private static boolean mLogEnable = true;
    /**
     * Read once, when the class loads. Only "dsds", "dsda" and "tsts" let onCreate follow the
     * default data subscription.
     */
    private static final String simMode = SystemPropertyUtil.getMultiSimConfig();
    private Handler handler = new Handler() {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            LteCaStatusActivity.this.log("handleMessage what:" + msg.what);
            // A message with another code, a missing bundle or a non-zero "result" is dropped, and
            // the text already on screen stays.
            if (msg.what != 1000) {
                return;
            }
            Bundle bundle = msg.getData();
            if (bundle == null) {
                return;
            }
            int ret = bundle.getInt("result");
            if (ret != 0) {
                LteCaStatusActivity.this.log("handleMessage get lte ca status return error!");
                return;
            }
            LteCaInfo caInfo = (LteCaInfo) msg.obj;
            int[] retArray = caInfo.getLteCaInfo();
            if (LteCaStatusActivity.this.mResultView == null) {
                return;
            }
            LteCaStatusActivity.this.mNotifyView.setVisibility(8);
            // The presenter turns the raw int array from LteCaInfo into the display string.
            String infoString = LteCaStatusActivity.this.mLteCaMonitor.formatCaInfo(retArray);
            LteCaStatusActivity.this.mResultView.setText(infoString);
        }
    };
    private TextView mNotifyView;
    /**
     * Stays 0 unless the SIM mode is one of the supported multi-SIM configs.
     */
    private int mPhoneId = 0;
    private TextView mResultView;
    private CaStatusPresenter mLteCaMonitor;

    private boolean isSupportedSimMode() {
        String str = simMode;
        return str != null && (str.equals("dsds") || simMode.equals("dsda") || simMode.equals("tsts"));
    }

    private void log(String msg) {
        if (mLogEnable) {
            Log.d("LteCaStatusActivity", msg);
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_lte_ca);
        this.mResultView = (TextView) findViewById(R.id.show_result);
        this.mNotifyView = (TextView) findViewById(R.id.notify_tv);
        if (isSupportedSimMode()) {
            // Uses the phone of the default data subscription, so the shown CA status follows the
            // data SIM.
            this.mPhoneId = SubscriptionManager.getPhoneId(SubscriptionManager.getDefaultDataSubscriptionId());
        }
        CaStatusPresenter caStatusPresenter = new CaStatusPresenter(this, this.handler);
        this.mLteCaMonitor = caStatusPresenter;
        caStatusPresenter.registerCaInfo(this.mPhoneId, this.handler, 1000);
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // Removes the presenter's callback first, then the CA info registration for the same phone
        // id and handler that onCreate and onResume used.
        this.mLteCaMonitor.unregisterCallback();
        this.mLteCaMonitor.unregisterCaInfo(this.mPhoneId, this.handler);
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
        log("onResume");
        // onResume also runs right after onCreate, so on first start registerCaInfo is called a
        // second time with the same arguments.
        this.mLteCaMonitor.registerCaInfo(this.mPhoneId, this.handler, 1000);
    }
}
