/*
 * Builds a screen where the user picks SIM slot 0 or 1, types a channel number, and either sets it
 * as a filter or clears it through ArfcnFilterManager. onClick checks the input with isValidArfcn.
 * It then passes the slot index, the value narrowed to short, and a Message obtained from
 * uiHandler. handleMessage expects what 1000 for a set request or 1001 for a clear request, with
 * an int "result" in its data. simIndex is state shared between the radio buttons, which write it,
 * and both requests, which read it. onCreate creates the manager and binds the views before any
 * click can arrive, and onDestroy calls clearFilter on that manager.
 */
package com.oplus.engineernetwork.call.filtercsfb;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.arfcn.ArfcnFilterManager;

public class FilterCsfbArfcnActivity extends Activity implements View.OnClickListener {

    private Button setButton;
    private Button cleanButton;
    private android.widget.TextView arfcnValueEt;
    private RadioButton mFilterArfcnSim1Rb;
    private RadioButton mFilterArfcnSim2Rb;
    private ArfcnFilterManager cmdHelper;
    /**
     * Slot index passed to every setFilterArfcn call; starts at 0 and the radio buttons set it to
     * 0 or 1.
     */
    private int simIndex = 0;

    /**
     * Built with the no-argument Handler constructor, so it is tied to the looper of the thread
     * that creates the activity. A toast appears only when "result" is 0; any other result returns
     * without feedback.
     */
    private Handler uiHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
             super.handleMessage(msg);

            logDebug("handleMessage what:" + msg.what);

            switch(msg.what) {
                // set filter result
                case 1000:{
                    Bundle b = msg.getData();
                    if (b == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    }

                    // Bundle.getInt returns 0 when the key is absent, so a bundle without "result"
                    // is treated as success.
                    int what = b.getInt("result");
                    if (what != 0) {
                        return;
                    }

                    Toast.makeText(getApplicationContext(), "Set Arfcn Success!" + "\n" +"This set need to reboot to take effect!!", Toast.LENGTH_SHORT).show();
                }
                break;

                // clean filter result
                case 1001:{
                    Bundle b = msg.getData();
                    if (b == null) {
                        logDebug("handleMessage bundle is null!");
                        return;
                    }

                    int what = b.getInt("result");
                    if (what != 0) {
                        return;
                    }

                    Toast.makeText(getApplicationContext(), "Clean Arfcn Success!" + "\n" +"This set need to reboot to take effect!!", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    };

    /**
     * Accepts 65535 or a value in 0..124, 512..885 or 975..1023; for example, 600 passes, while
     * 200 and 900 fail. A failing value also shows a toast, so callers need not report it
     * themselves.
     */
    private boolean isValidArfcn (int arfcn) {
         if (arfcn == 65535
             || (arfcn >= 0 && arfcn <= 124)
             || (arfcn >= 975 && arfcn <= 1023)
             || (arfcn >= 512 && arfcn <= 885)) {
                      return true;
         }
         else {
             Toast.makeText(getApplicationContext(), "The Arfcn is not valid," + "Please input the right value!", Toast.LENGTH_SHORT).show();
             return false;
         }
    }

    private void logDebug(String info) {
        Log.d("FilterCsfbArfcnActivity", info);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_set:
                // arfcn stays null only when getText() is null, and in that case the check below
                // takes the toast branch and never parses it.
                String arfcn = null;
                if (arfcnValueEt.getText() != null) {
                    arfcn = arfcnValueEt.getText().toString();
                }

                if (arfcnValueEt.getText() == null
                    || (arfcnValueEt.getText() != null && arfcnValueEt.getText().length() == 0)) {
                    Toast.makeText(this, "Please input the arfcn!", Toast.LENGTH_SHORT).show();
                } else {
                    try {
                        // Text that is not an integer, such as "12a", or text beyond int range
                        // throws NumberFormatException and reaches the catch toast; a negative
                        // value like "-5" parses and is then rejected by isValidArfcn.
                        int arfcnValue = Integer.parseInt(arfcn);
                        if (isValidArfcn(arfcnValue)) {
                            Message msg = uiHandler.obtainMessage(1000);
                            // The short cast keeps every accepted value up to 1023 unchanged;
                            // 65535 becomes -1, which is the same bit pattern 0xFFFF that the
                            // clean button sends.
                            cmdHelper.setFilterArfcn(simIndex, (short)arfcnValue, msg);
                            // After one set request the button stays disabled until the clean
                            // button re-enables it, so only one set can be sent per clean.
                            setButton.setEnabled(false);
                        }
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Please input valid arfcn values!", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.button_clean: {
                arfcnValueEt.setText("");
                // The clear request sends 0xFFFF for the selected slot and tags its reply with
                // 1001 so handleMessage shows the clean toast.
                Message msg = uiHandler.obtainMessage(1001);
                cmdHelper.setFilterArfcn(simIndex, (short)0xFFFF, msg);
                setButton.setEnabled(true);
             }
             break;
            case R.id.filter_sim1_rb:
                {
                    // Switching slots only empties the field; it sends nothing and leaves the set
                    // button enabled or disabled as it was.
                    arfcnValueEt.setText("");
                    simIndex = 0;
                }
                break;
            case R.id.filter_sim2_rb:
                {
                    arfcnValueEt.setText("");
                    simIndex = 1;
                }
                break;
         }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       // Excludes the whole window, including every child view, from autofill.
       getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
       setContentView(R.layout.activity_filter_arfcn);
       cmdHelper = new ArfcnFilterManager(this);

       arfcnValueEt = (android.widget.TextView) findViewById(R.id.arfcn_value_et);
       setButton = (Button) findViewById(R.id.button_set);
       cleanButton = (Button) findViewById(R.id.button_clean);
       mFilterArfcnSim1Rb = (RadioButton) findViewById(R.id.filter_sim1_rb);
       mFilterArfcnSim2Rb = (RadioButton) findViewById(R.id.filter_sim2_rb);

       setButton.setOnClickListener(this);
       cleanButton.setOnClickListener(this);

       mFilterArfcnSim1Rb.setOnClickListener(this);
       mFilterArfcnSim2Rb.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
       super.onDestroy();
       cmdHelper.clearFilter();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }
}
