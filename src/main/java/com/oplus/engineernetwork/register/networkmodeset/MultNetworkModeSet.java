/*
 * Lets the user view and change the preferred network type of SIM slot 0 or 1. onResume fills the
 * list from the mode-name resource array and starts a worker thread. That thread reads the slot's
 * current type, maps it to a list index and posts the index to the handler, which checks that row.
 * Tapping a row copies the matching entry of the parallel value array into networkMode. Both set
 * buttons pass it to applyNetworkMode, whose thread calls setPreferredNetworkType and posts the
 * outcome back for a toast; slotId and networkMode are shared between the UI thread and these
 * workers.
 */
package com.oplus.engineernetwork.register.networkmodeset;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import telephony.netmode.NetworkModeUtils;

import util.SystemPropertyUtil;

public class MultNetworkModeSet extends Activity implements View.OnClickListener {

    private static final String TAG = "MultNetworkModeSet";
    private static final boolean showNoticeFlag = SystemPropertyUtil.isNoticeEnabled();
    private static final int NETWORK_SET_RESULT = 1001;
    private static final int QUERY_MODE_MSG = 1000;

    private ListView modeListView;
    private ArrayAdapter modeAdapter;
    private TextView noticeTextView;
    private TextView selectionTextView;
    private RadioGroup simRadioGroup;
    private RadioButton sim1RadioButton;
    private RadioButton sim2RadioButton;
    private Button normalSetButton;
    private Button forceSetButton;

    /**
     * Parallel arrays loaded in onCreate: list row i shows modeNames[i] and stands for
     * modeValues[i], so the two resource arrays must stay in the same order.
     */
    private String[] modeNames = null;
    private int[] modeValues = null;
    private int slotId = 0;
    private TelephonyManager telephonyManager;
    /**
     * Written by the query thread and by row clicks, and read by the set buttons, so the buttons
     * apply whichever of these wrote last.
     */
    private int networkMode = 33;

    /**
     * Runs on the main thread, so the worker threads post here rather than touching views or
     * showing toasts themselves.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case NETWORK_SET_RESULT:
                    int setSlotId = msg.arg1;
                    // The worker puts the boxed boolean from setPreferredNetworkType in obj and
                    // the slot in arg1; slot 0 is shown as sim1.
                    boolean result = (Boolean) msg.obj;
                    if (result) {
                        Toast.makeText(MultNetworkModeSet.this,
                                "Set sim" + (setSlotId + 1) + " rat mode successfully!",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        log("handleMessage set slot " + msg.arg1 + " mode faile!");
                        Toast.makeText(MultNetworkModeSet.this,
                                "Set sim" + (setSlotId + 1) + " rat mode failed!",
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case QUERY_MODE_MSG:
                    // arg1 is the list index that the query thread computed from the modem's
                    // current type.
                    int selectionPosition = msg.arg1;
                    selectListPosition(selectionPosition);
                    break;

                default:
                    break;
            }
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            log("onItemClick position:" + position + ",id:" + id);
            // Only records the choice; nothing is sent to the modem until one of the set buttons
            // is pressed.
            networkMode = NetworkModeUtils.getElementOrDefault(modeValues, position);
        }
    };

    private void log(String s) {
        Log.d(TAG, s);
    }

    /**
     * The list is refilled on the calling thread before the query starts, so the checked row is
     * set only once the worker's message arrives.
     */
    private void updateNetworkModeView(final int slotId) {

        if (modeAdapter != null) {
            modeAdapter.clear();
            for(int i = 0; i < modeNames.length; i++) {
                modeAdapter.add(modeNames[i]);
            }
        }

        final int subId = NetworkModeUtils.getSubId(slotId);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // If no TelephonyManager was obtained, networkMode keeps its previous value and
                // that value's row is checked instead.
                if (telephonyManager != null) {
                    networkMode = telephonyManager.createForSubscriptionId(subId).getPreferredNetworkType(subId);
                }
                // Example: with modeValues {10, 20, 30} and a reported type of 20, position 1 is
                // posted and the second row is checked.
                int selectionPosition = NetworkModeUtils.indexOf(modeValues, networkMode);
                log("updateNetworkModeView slotId:" + slotId + ",subId:" + subId + ",mode:" + networkMode
                        + ",position:" + selectionPosition);
                // Dropping an older pending query means only the newest position is applied when
                // SIM switches come in quickly.
                if (handler.hasMessages(QUERY_MODE_MSG)) {
                    handler.removeMessages(QUERY_MODE_MSG);
                }
                Message message = handler.obtainMessage(QUERY_MODE_MSG);
                message.arg1 = selectionPosition;
                handler.sendMessage(message);
            }
        }).start();
    }

    /**
     * vowifi is used only in the database save, so it has no effect when setInDb is false.
     */
    private void applyNetworkMode(final int slotId, final int mode, boolean setInDb, boolean vowifi) {
        final int subId = NetworkModeUtils.getSubId(slotId);
        log("setNetworkResult slotId:" + slotId + ",subId:" + subId + ",mode:" + mode + ",setInDb:" + setInDb);
        // The save runs on the calling UI thread before the worker starts, so it happens whether
        // or not the modem call later succeeds.
        if (setInDb) {
            NetworkModeUtils.savePrefNetworkInDb(this, slotId, mode, vowifi);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = telephonyManager.setPreferredNetworkType(subId, mode);

                // Clearing an older pending result leaves just this call's outcome queued for the
                // toast.
                if (handler.hasMessages(NETWORK_SET_RESULT)) {
                    handler.removeMessages(NETWORK_SET_RESULT);
                }
                Message msg = handler.obtainMessage(NETWORK_SET_RESULT);
                msg.arg1 = slotId;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Checks the row for single-choice mode and scrolls it into view.
     */
    private void selectListPosition(int position) {
        modeListView.setItemChecked(position, true);
        modeListView.setSelection(position);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Force set also stores the mode through NetworkModeUtils; normal set only asks the modem.
            case R.id.network_mode_force_set:
                applyNetworkMode(slotId, networkMode, true, showNoticeFlag);
                break;
            case R.id.network_mode_norlam_set:
                applyNetworkMode(slotId, networkMode, false, showNoticeFlag);
                break;
            // The slot changes only on an actual switch, and each switch re-reads that slot's mode
            // from the modem.
            case R.id.network_mode_radio_sim1:
                if (slotId != 0) {
                    slotId = 0;
                    updateNetworkModeView(slotId);
                } else {
                    log("onClick sim1 selection not change!");
                }
                break;
            case R.id.network_mode_radio_sim2:
                if (slotId != 1) {
                    slotId = 1;
                    updateNetworkModeView(slotId);
                } else {
                    log("onClick sim2 selection not change!");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_mult_network_mode_set);

        telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        Toast.makeText(this, getResources().getText(R.string.networkset_rat_note), Toast.LENGTH_LONG).show();
        // These two arrays feed the list rows and the values applied, matched by index.
        modeNames = getResources().getStringArray(R.array.network_rat_mode);
        modeValues = getResources().getIntArray(R.array.network_rat_mode_values);

        modeListView = (ListView) findViewById(R.id.network_mode_list);
        forceSetButton = (Button) findViewById(R.id.network_mode_force_set);
        normalSetButton = (Button) findViewById(R.id.network_mode_norlam_set);
        noticeTextView = (TextView) findViewById(R.id.network_mode_notice_tv);
        selectionTextView = (TextView) findViewById(R.id.network_mode_selection_tv);
        simRadioGroup = (RadioGroup) findViewById(R.id.network_mode_radio);
        sim1RadioButton = (RadioButton) findViewById(R.id.network_mode_radio_sim1);
        sim2RadioButton = (RadioButton) findViewById(R.id.network_mode_radio_sim2);

        forceSetButton.setOnClickListener(this);
        normalSetButton.setOnClickListener(this);
        sim1RadioButton.setOnClickListener(this);
        sim2RadioButton.setOnClickListener(this);

        // The adapter starts empty; updateNetworkModeView fills it from modeNames on each resume.
        modeAdapter = new ArrayAdapter(this, android.R.layout.simple_list_item_single_choice);
        modeListView.setAdapter(modeAdapter);
        modeListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        modeListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onPause");
    }

    @Override
    protected void onPause() {
        super.onPause();
        log("onPause");
        // Clears queued result and query messages so none is handled while the screen is paused.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        // The SIM label and radio group appear only in multi-SIM mode; otherwise slotId stays at
        // its default of 0.
        if (!NetworkModeUtils.isMultiSimMode()) {
            selectionTextView.setVisibility(View.GONE);
            simRadioGroup.setVisibility(View.GONE);
        } else {
            selectionTextView.setVisibility(View.VISIBLE);
            simRadioGroup.setVisibility(View.VISIBLE);
        }

        // The notice text is set only when the notice property is enabled; otherwise the view
        // keeps its layout text.
        if (showNoticeFlag) {
            noticeTextView.setText(getResources().getString(R.string.networkset_rat_dialog_message) + "\n"
                    + getResources().getString(R.string.networkset_rat_dialog_message_reminder));
        }
        // Runs on every resume, so the list is rebuilt and re-synced with the modem each time the
        // screen returns.
        updateNetworkModeView(slotId);
    }

}
