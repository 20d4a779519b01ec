/*
 * Shows the regional network lock variant and the lock state. onCreate fetches the lock bundle
 * with event 2011 before it inflates the layout, then sends message 1. The main-looper handler
 * schedules showSecretText one second later, which builds the version view from country plus
 * config and the status view from the state. The bundle is fetched once, so the screen does not
 * update while it stays open.
 */
package com.oplus.engineernetwork.register.explock;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.engineer.telephony.OplusTelephonyManager2;

public class SecretVersonShowActivityExp extends Activity {
    private TextView mLockStatusTv;
    private Bundle mNetLockStateBundle;
    private OplusTelephonyManager2 mOplusTelephonyManager2;
    private TextView mSecretTv;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            if (msg.what != 1) {
                return;
            }
            Log.d("SecretVersonShowActivityExp", "handleMessage");
            // The delay counts from when the message is handled, so the text appears about a
            // second after onCreate, still using the bundle fetched there.
            postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    SecretVersonShowActivityExp.this.showSecretText();
                }
            }, 1000L);
        }
    };

    public void showSecretText() {
        String netlockState = "";
        String version = "";
        String versionConfig = "";
        try {
            // A null bundle throws here and is caught, leaving version as the empty string so the
            // normal-version branch runs.
            netlockState = this.mNetLockStateBundle.getString("netlockstate");
            version = this.mNetLockStateBundle.getString("netlockcountry");
            versionConfig = this.mNetLockStateBundle.getString("netlockconfig");
        } catch (Exception e) {
            Log.d("SecretVersonShowActivityExp", "setSecretText Exception e:" + e.toString());
        }
        // A country of "NA" also counts as having no region lock. Example: country "IN" with an
        // empty config shows "IN_RGNL_V2".
        if (!TextUtils.isEmpty(version) && !version.equals("NA")) {
            if (TextUtils.isEmpty(versionConfig)) {
                versionConfig = "_RGNL_V2";
            }
            this.mSecretTv.setText(version + versionConfig);
            // Only "0" and "1" map to a lock status; any other value, including null, shows "NA".
            if ("0".equals(netlockState)) {
                this.mLockStatusTv.setText("UNLOCKED");
            } else if ("1".equals(netlockState)) {
                this.mLockStatusTv.setText("LOCKED");
            } else {
                this.mLockStatusTv.setText("NA");
            }
        } else {
            this.mSecretTv.setText(getResources().getString(R.string.Regionnetlock_normal_version));
            this.mLockStatusTv.setText("NA");
        }
        Log.i("SecretVersonShowActivityExp", "netlockState = " + netlockState + " version = " + version + " versionConfig =  " + versionConfig);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mOplusTelephonyManager2 = OplusTelephonyManager2.getInstance(this);
        this.mNetLockStateBundle = this.mOplusTelephonyManager2.requestForTelephonyEvent(0, 2011, null);
        setContentView(R.layout.activity_secret_verson_show_activity_exp);
        this.mSecretTv = (TextView) findViewById(R.id.secretversion_tv);
        this.mLockStatusTv = (TextView) findViewById(R.id.secretlockstatus);
        // Must come after both findViewById calls, because showSecretText writes into both views.
        this.handler.sendMessage(this.handler.obtainMessage(1));
    }
}
