/*
 * Lets the user pick an Rx chain option from a spinner and apply or cancel it through
 * RxChainController, then offers a reboot when the controller reports success. The spinner
 * position is kept in rxChainInfo, used as an index into bandTable when Set is pressed, and saved
 * to the activity's preferences on destroy so the next launch starts on the same option. The
 * controller answers asynchronously through the handler, with code 1000 for a set and 1001 for a
 * cancel.
 */
package com.oplus.engineernetwork.rf.chainconfig;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import com.oplus.engineernetwork.R;

import rxchain.RxChainController;

public class SetRxChainActivity extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    /**
     * Indexed by spinner position, so its order must line up with the rx_select_table entries;
     * every value is at most 111, so the byte cast in onClick keeps it unchanged.
     */
    private static final int[] bandTable = {1, 2, 3, 4, 8, 15, 17, 18, 19, 20, 24, 31, 33, 34, 35, 36, 40, 47, 49, 50, 51, 52, 56, 63, 65, 66, 67, 68, 72, 79, 81, 82, 83, 84, 88, 95, 97, 98, 99, 100, 104, 111};
    private Button cancelButton;
    private Handler handler = new Handler() {

        @Override // android.os.Handler
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SetRxChainActivity.this.log("handleMessage what:" + msg.what);
            int i = msg.what;
            // Both codes behave the same way: a result of 0 brings up the reboot dialog, while any
            // other result is ignored and a missing bundle is only logged.
            if (i != 1000) {
                if (i == 1001) {
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        SetRxChainActivity.this.log("handleMessage bundle is null!");
                    } else if (bundle.getInt("result") == 0) {
                        SetRxChainActivity.this.showRebootDialog();
                        SetRxChainActivity.this.log("handleMessage cancel rx chain success!");
                    }
                }
                return;
            }
            Bundle bundle2 = msg.getData();
            if (bundle2 == null) {
                SetRxChainActivity.this.log("handleMessage bundle is null!");
            } else if (bundle2.getInt("result") == 0) {
                SetRxChainActivity.this.showRebootDialog();
                SetRxChainActivity.this.log("handleMessage set rx chain success!");
            }
        }
    };
    private Spinner channelSpinner;
    private SharedPreferences preferences;
    private RxChainController rxChainController;
    private int rxChainInfo = 0;
    private Button setButton;
    private int savedChannel = 0;

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
        log("onItemSelected position: " + pos);
        // The only place rxChainInfo changes, so onClick always uses the last position the spinner
        // reported.
        this.rxChainInfo = pos;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_rx_chain);
        this.rxChainController = new RxChainController(this);
        this.setButton = (Button) findViewById(R.id.set_rx_chain);
        this.cancelButton = (Button) findViewById(R.id.cancel_rx_chain);
        this.channelSpinner = (Spinner) findViewById(R.id.rx_channel);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.rx_select_table));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.channelSpinner.setAdapter(adapter);
        this.channelSpinner.setOnItemSelectedListener(this);
        this.setButton.setOnClickListener(this);
        this.cancelButton.setOnClickListener(this);
        // Mode 0 gives preferences private to this activity; when nothing has been stored yet,
        // position 5 is selected.
        this.preferences = getPreferences(0);
        this.savedChannel = this.preferences.getInt("activity_set_rx_chain", 5);
        // The item-selected listener registered above is what carries this position into
        // rxChainInfo.
        this.channelSpinner.setSelection(this.savedChannel);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // saveChannel reads only the spinner, so releasing the controller first does not change
        // what gets saved.
        this.rxChainController.release();
        saveChannel();
    }

    @Override
    public void onClick(View v) {
        log("onClick mRxChainInfo:" + this.rxChainInfo);
        int id = v.getId();
        if (id != R.id.cancel_rx_chain) {
            if (id == R.id.set_rx_chain) {
                int i = this.rxChainInfo;
                // Positions outside bandTable are dropped, so spinner items beyond the table's
                // length do nothing when Set is pressed.
                if (i < 0 || i >= bandTable.length) {
                    return;
                }
                this.rxChainController.setRxChain(0, (byte) bandTable[i], this.handler);
                return;
            }
            return;
        }
        // Cancel takes no band; its answer comes back on the same handler as code 1001.
        this.rxChainController.cancelRxChain(0, this.handler);
    }

    private void log(String str) {
        Log.d("SetRxChainActivity", str);
    }

    private void showRebootDialog() {
        // Not cancelable, so the user must choose Reboot or Cancel; Cancel only closes the dialog
        // and leaves the activity open.
        new AlertDialog.Builder(this).setTitle("Reboot Phone").setMessage("The setting should be work after reboot the phone").setCancelable(false).setPositiveButton("Reboot", new DialogInterface.OnClickListener() {

            @Override
            @SuppressLint("MissingPermission")
            public void onClick(DialogInterface dialog, int id) {
                ((PowerManager) SetRxChainActivity.this.getSystemService("power")).reboot("rebooting");
                dialog.dismiss();
                SetRxChainActivity.this.finish();
            }
        }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    protected void saveChannel() {
        // Stores the current spinner position so the next onCreate restores it; commit writes
        // synchronously, so the value is saved before onDestroy returns.
        this.savedChannel = this.channelSpinner.getSelectedItemPosition();
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt("activity_set_rx_chain", this.savedChannel);
        editor.commit();
    }
}
