/*
 * Trampoline activity that opens the phone app's PLMN list screen for the SIM slot holding the
 * default data subscription. onCreate looks up the telephony service; when both slots report no
 * SIM it shows a toast and finishes. Otherwise it launches the phone app's activity by its
 * explicit component and passes the slot index under the "subscription" extra.
 */
package com.oplus.engineernetwork.register;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

public class PlmnListPreference extends Activity {
    private SubscriptionManager mSubscriptionManager;
    private TelephonyManager mTelephonyManager;

    public void startPLMNListPreference() {
        int defSubs = SubscriptionManager.getDefaultDataSubscriptionId();
        // The extra carries a slot index, not a subscription id. For example, default data
        // subscription 3 sitting in slot 1 sends 1.
        int slotId = SubscriptionManager.getSlotIndex(defSubs);
        Log.d("PlmnListPreference", "startPLMNListPreference slotId:" + slotId);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.phone", "com.android.phone.OplusPLMNListPreference"));
        intent.putExtra("subscription", slotId);
        // This activity does not finish after the launch, so it stays on the back stack beneath
        // the phone screen.
        startActivity(intent);
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mSubscriptionManager = SubscriptionManager.from(this);
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService("phone");
        this.mTelephonyManager = telephonyManager;
        // Both slots without a SIM card
        if (telephonyManager.getSimState(0) == 1 && this.mTelephonyManager.getSimState(1) == 1) {
            Toast.makeText(this, "Please insert sim", 1).show();
            finish();
            return;
        }
        startPLMNListPreference();
    }
}
