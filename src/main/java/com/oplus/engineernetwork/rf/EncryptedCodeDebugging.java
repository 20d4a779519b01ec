/*
 * Presents a menu of RF test buttons. Each button launches a test activity in this package through
 * an explicit component and, for most, a string extra that selects the test variant. A flag from
 * SystemPropertyUtil decides which subset of buttons is shown. onCreate must look up and wire
 * every button before the visibility rule runs.
 */
package com.oplus.engineernetwork.rf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class EncryptedCodeDebugging extends Activity implements View.OnClickListener {
    /**
     * Read once when the class initializes, so a change in the value returned by
     * SystemPropertyUtil only shows after the process restarts.
     */
    private static final boolean debugEnabled = SystemPropertyUtil.isDebugEnabled();
    private Button mAntDownBt;
    private Button mAntUpBt;
    private Button mCmccSearch8168Bt;
    private Button mCmccSearch8398Bt;
    private Button mMimoDownBt;
    private Button mMimoUpBt;
    private Button mNetworkSearch618Bt;
    private Button mNetworkSearch638Bt;
    private Button mNetworkSearch658Bt;
    private Button mNetworkSearch678Bt;
    private Button mNetworkSearch818Bt;
    private Button mNetworkSearch838Bt;
    private Button mNetworkSearch858Bt;
    private Button mNetworkSearch878Bt;

    /**
     * With the flag on, the antenna, MIMO, 858 and 878 buttons are removed from the layout; with
     * it off, the 618 to 678 buttons are removed. The 818, 838 and both CMCC buttons stay visible
     * either way. GONE frees their space, unlike INVISIBLE.
     */
    private void updateButtonVisibility(boolean debugVisible){
        if(debugVisible){
            mAntUpBt.setVisibility(View.GONE);
            mAntDownBt.setVisibility(View.GONE);
            mMimoUpBt.setVisibility(View.GONE);
            mMimoDownBt.setVisibility(View.GONE);
            mNetworkSearch858Bt.setVisibility(View.GONE);
            mNetworkSearch878Bt.setVisibility(View.GONE);
        } else{
            mNetworkSearch618Bt.setVisibility(View.GONE);
            mNetworkSearch638Bt.setVisibility(View.GONE);
            mNetworkSearch658Bt.setVisibility(View.GONE);
            mNetworkSearch678Bt.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        Intent intent;
        ComponentName cn;
        // The explicit component set on each intent picks the activity that starts; the action
        // string is also set but does not choose the target. A view id with no case does nothing.
        switch (v.getId()) {
            // The four antenna and MIMO cases send no extras, so only the target activity
            // determines the test.
            case R.id.ant_up_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntUP");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntUP");
                intent.setComponent(cn);
                startActivity(intent);
                break;
            case R.id.ant_down_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntDown");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntDown");
                intent.setComponent(cn);
                startActivity(intent);
                break;
            case R.id.mimo_up_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntMimoUP");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntMimoUP");
                intent.setComponent(cn);
                startActivity(intent);
                break;
            case R.id.mimo_down_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntMimoDown");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.antennatest.AntennaTestFixAntMimoDown");
                intent.setComponent(cn);
                startActivity(intent);
                break;

            // All eight network search buttons open the same activity and differ only in Step_Num:
            // 818, 838, 858 and 878 send First to Fourth.
            case R.id.network_search_818_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "First");
                startActivity(intent);
                break;
            case R.id.network_search_838_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Second");
                startActivity(intent);
                break;
            case R.id.network_search_858_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Third");
                startActivity(intent);
                break;
            case R.id.network_search_878_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Fourth");
                startActivity(intent);
                break;
            // The 618, 638, 658 and 678 buttons send Nr_ant0 to Nr_ant3 and are shown only when
            // the flag is off.
            case R.id.network_search_618_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Nr_ant0");
                startActivity(intent);
                break;
            case R.id.network_search_638_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Nr_ant1");
                startActivity(intent);
                break;
            case R.id.network_search_658_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Nr_ant2");
                startActivity(intent);
                break;
            case R.id.network_search_678_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                intent.setComponent(cn);
                intent.putExtra("Step_Num", "Nr_ant3");
                startActivity(intent);
                break;
            // Both CMCC buttons end in the OTA evaluation component and differ only in
            // AntPosition, Button or TOP.
            case R.id.cmcc_search_8168_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA");
                intent.setComponent(cn);
                intent.putExtra("AntPosition", "Button");
                startActivity(intent);
                break;
            case R.id.cmcc_search_8398_bt:
                intent = new Intent("com.oplus.engineernetwork.rf.networksearch.NetworkSearchNew");
                cn = new ComponentName("com.oplus.engineernetwork", "com.oplus.engineernetwork.rf.cmccevaluation.CmccEvaluationOTA");
                intent.setComponent(cn);
                intent.putExtra("AntPosition", "TOP");
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_encrypted_code);

        // All 14 lookups expect these ids in activity_encrypted_code, and onClick tells the
        // buttons apart by the same ids.
        mAntUpBt = (Button) findViewById(R.id.ant_up_bt);
        mAntDownBt = (Button) findViewById(R.id.ant_down_bt);
        mMimoUpBt = (Button) findViewById(R.id.mimo_up_bt);
        mMimoDownBt = (Button) findViewById(R.id.mimo_down_bt);
        mNetworkSearch818Bt = (Button) findViewById(R.id.network_search_818_bt);
        mNetworkSearch838Bt = (Button) findViewById(R.id.network_search_838_bt);
        mNetworkSearch858Bt = (Button) findViewById(R.id.network_search_858_bt);
        mNetworkSearch878Bt = (Button) findViewById(R.id.network_search_878_bt);

        mNetworkSearch618Bt = (Button) findViewById(R.id.network_search_618_bt);
        mNetworkSearch638Bt = (Button) findViewById(R.id.network_search_638_bt);
        mNetworkSearch658Bt = (Button) findViewById(R.id.network_search_658_bt);
        mNetworkSearch678Bt = (Button) findViewById(R.id.network_search_678_bt);
        mCmccSearch8168Bt = (Button) findViewById(R.id.cmcc_search_8168_bt);
        mCmccSearch8398Bt = (Button) findViewById(R.id.cmcc_search_8398_bt);

        // Every button gets a listener, including those hidden later; a GONE view receives no
        // taps.
        mAntUpBt.setOnClickListener(this);
        mAntDownBt.setOnClickListener(this);
        mMimoUpBt.setOnClickListener(this);
        mMimoDownBt.setOnClickListener(this);
        mNetworkSearch818Bt.setOnClickListener(this);
        mNetworkSearch838Bt.setOnClickListener(this);
        mNetworkSearch858Bt.setOnClickListener(this);
        mNetworkSearch878Bt.setOnClickListener(this);
        mNetworkSearch618Bt.setOnClickListener(this);
        mNetworkSearch638Bt.setOnClickListener(this);
        mNetworkSearch658Bt.setOnClickListener(this);
        mNetworkSearch678Bt.setOnClickListener(this);
        mCmccSearch8168Bt.setOnClickListener(this);
        mCmccSearch8398Bt.setOnClickListener(this);

        // Applied last, because updateButtonVisibility dereferences the button fields assigned
        // above.
        updateButtonVisibility(debugEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
