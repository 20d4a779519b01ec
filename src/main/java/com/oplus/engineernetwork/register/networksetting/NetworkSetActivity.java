/*
 * Shows one button that opens a single-choice dialog of three service modes and passes the chosen
 * index to AgingController.setServiceMode along with a message from resultHandler. selectedMode
 * carries the dialog choice between openings and is also the item preselected next time. When that
 * message is delivered with its data bundle, the handler turns the stored result code into a
 * success or failure toast.
 */
package com.oplus.engineernetwork.register.networksetting;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import p2.AgingController;

public class NetworkSetActivity extends Activity implements  View.OnClickListener{

    private static final String TAG = "NetworkSetActivity";
    private static final int MSG_SET_MODE_RESULT = 1000;
    private static final String RESULT_KEY = "result";
    /**
     * The dialog's item index, 0 to 2, is the value passed to setServiceMode.
     */
    private static final String[] serviceModes = {"CS Only", "PS Only", "CS & PS"};

    private Button serviceModeButton;
    private AgingController modeSetter;
    /**
     * Starts at 0, so the first dialog opens with the first mode checked.
     */
    private int selectedMode ;

    private Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what );
            switch(msg.what) {
                case MSG_SET_MODE_RESULT:
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        log("handleMessage bundle is null!");
                        return;
                    }
                    // A result of 0 counts as success; any other value shows the failure string.
                    boolean result = bundle.getInt(RESULT_KEY) == 0;
                    Toast.makeText(NetworkSetActivity.this,
                            result ? getResources().getString(R.string.set_service_mode_success) :
                                    getResources().getString(R.string.set_service_mode_fail),
                            Toast.LENGTH_SHORT).show();
                    break;

                default:
                    break;
            }
        }
    };

    private void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * itemId only sets the initially checked row; the value sent on OK is whatever selectedMode
     * holds at that moment.
     */
    private void showModeDialog(Context context, final int itemId) {
        new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.networkset_service))
                .setSingleChoiceItems(serviceModes, itemId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Updated on every tap, including taps followed by Cancel, so the tapped
                        // row is preselected when the dialog opens again.
                        selectedMode = which;
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        log("showNrModeAlertDialog setPositiveButton itemId:" + itemId + ",mSelectionModeItemId:" + selectedMode);
                        // The message is handed over unsent; it reaches resultHandler only if the
                        // controller sends it.
                        modeSetter.setServiceMode(selectedMode, resultHandler.obtainMessage(MSG_SET_MODE_RESULT));
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_text), null)
                .create()
                .show();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.service_mode_bt:
                showModeDialog(this, selectedMode);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_mode);

        // Built once here and reused for every confirmation from the dialog.
        modeSetter = new AgingController(this);
        serviceModeButton = (Button) findViewById(R.id.service_mode_bt);
        serviceModeButton.setOnClickListener(this);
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
