/*
 * Shows the device's current modem dump mode and lets the user switch between minidump and
 * subsystem ramdump (SSR) with a toggle. onCreate reads the full-dump and minidump-enable flags
 * from system properties, saves the status label's original text and registers mModemDumpHandler
 * for MSG_LOAD_WCNDUMP_STATUS messages. Each onResume shows a loading dialog and posts
 * MSG_LOAD_MODEMDUMP_STATUS one second later, which closes the dialog and asks the requester for
 * the dump type. The MSG_LOAD_WCNDUMP_STATUS bundle is combined with the two flags to label the
 * mode and set the toggle. Toggling writes system properties and asks the user to reboot.
 */
package com.oplus.engineernetwork.others.subsystemdump;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.oplus.engineernetwork.R;

import util.EventState;
import g2.ModemDumpTypeRequester;

import util.SystemPropertyUtil;

/**
 * Modem Minidump Enable/Disable Interface.
 */
public class SubsystemDumpSwitcher extends Activity {

    private static final String TAG = "SubsystemDumpSwitcher";

    /**
     * View states applied by updateViewForDumpType. They differ from the byte values that
     * switchModemDumpType writes to the dump-type property, where 1 means SSR and 0 means
     * minidump.
     */
    private static final int MODEMDUMP_TYPE_FULLDUMP = 0;
    private static final int MODEMDUMP_TYPE_MINIDUMP = 1;
    private static final int MODEMDUMP_TYPE_MODEMSSR = 2;

    /**
     * Handler codes: 1 is the delayed load trigger the activity posts to itself, and 2 is the code
     * registered with the requester, under which the status bundle is read.
     */
    private static final int MSG_LOAD_MODEMDUMP_STATUS = 1;
    private static final int MSG_LOAD_WCNDUMP_STATUS = 2;

    private static final int EVENT_GET_MODEMDUMP_TYPE = 10002;

    private static final byte MODEMDUMP_CMD_TYPE = 1;
    /**
     * Magic value compared against the minidump_encrypt_status bundle entry. An equal value means
     * minidump; any other value, with the enable flag at 1, means SSR.
     */
    private static final int MD_MINIDUMP_ENCRYPT = 0x454e424c;

    /**
     * Set in onResume and used as the Toast context; the toggle only gets clicks once the activity
     * is resumed, so it is set by then.
     */
    private Context mContext = null;

    private EventState mModemDumpManager;
    private ToggleButton mModemDumpToggle;
    private Button mWlanDumpButton;
    private TextView mModemDumpState;
    private TextView mWlanDumpState;
    private ProgressDialog mLoadingDialog;
    private boolean mToggleChecked;
    private int mMinidumpEncryptStatus = 0;
    /**
     * Both flags are parsed from system properties in loadInitialState and stay 0 when a property
     * is null or empty; with both at 0 the status message adds no mode suffix.
     */
    private int mFulldumpFlag = 0;
    private int mEnableMdFlag = 0;

    /**
     * Label text as laid out, before any mode suffix; it is written back before each status
     * message so suffixes do not pile up.
     */
    private String mMinidumpStatusStringSource = "";
    private String mMinidumpStatusString = "";

    /**
     * Get Modem Minidump Status.
     */
    public void requestModemDumpType() {
        // The requester gets -1 and MODEMDUMP_CMD_TYPE along with a reply message; the handler's
        // status work happens under MSG_LOAD_WCNDUMP_STATUS, registered in onCreate.
        logDebug("getModemdumpType enter");
        Message msg = mModemDumpHandler.obtainMessage(EVENT_GET_MODEMDUMP_TYPE);
        mModemDumpManager.getModemdumpType(-1, MODEMDUMP_CMD_TYPE, msg);
    }

    private void registerDumpTypeMessage(Handler handler, int what) {
        logDebug("registerModemDumpTypeMessage enter");
        mModemDumpManager.registerModemDumpTypeMessage(-1, handler, what);
    }

    private void unregisterDumpTypeMessage(Handler handler) {
        logDebug("unregisterModemDumpTypeMessage enter");
        mModemDumpManager.unregisterModemDumpTypeMessage(-1, handler);
    }

    /**
     * Replaces mLoadingDialog with a new dialog that back cannot cancel; onResume closes any
     * earlier dialog before calling this.
     */
    private void showLoadingDialog(String message) {
        mLoadingDialog = new ProgressDialog(this);
        mLoadingDialog.setMessage(message);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }

    /**
     * Requires mLoadingDialog to be non-null. Callers either check for null or, for the load
     * message, rely on onResume showing the dialog in the same call that posts the message.
     */
    private void dismissLoadingDialog() {
        mLoadingDialog.dismiss();
        mLoadingDialog = null;
    }

    private void updateViewForDumpType(int type) {

        // Full dump hides the toggle, minidump checks it and SSR unchecks it; any other value
        // leaves the view unchanged.
        if ((MODEMDUMP_TYPE_FULLDUMP == type)) {
            logDebug("Fulldump type, set ToggleButton View.GONE");
            mModemDumpToggle.setVisibility(View.GONE);
        } else if (MODEMDUMP_TYPE_MINIDUMP == type) {
            logDebug("Modem Minidump type, set ToggleButton ON");
            mModemDumpToggle.setChecked(true);
        } else if (MODEMDUMP_TYPE_MODEMSSR == type) {
            logDebug("Modem SSR type, set ToggleButton Off");
            mModemDumpToggle.setChecked(false);
        }
    }

    /**
     * Built during activity construction, so it runs on the main thread; dispatchMessage is
     * overridden, so every message goes straight through this switch.
     */
    private Handler mModemDumpHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_MODEMDUMP_STATUS:
                    // Closes the dialog shown in onResume once the one-second delay has passed,
                    // then requests the dump type.
                    dismissLoadingDialog();
                    requestModemDumpType();
                    break;
                case MSG_LOAD_WCNDUMP_STATUS:
                    /*probe status */
                    Bundle bundle = msg.getData();
                    if (bundle == null) {
                        reportError("exception bundle=null!");
                        break;
                    }

                    // Reset the label to its original text first; otherwise a second status
                    // message would append again, giving for example "<label>: Minidump:
                    // Minidump".
                    mModemDumpState.setText(mMinidumpStatusStringSource);

                    mMinidumpEncryptStatus = bundle.getInt("minidump_encrypt_status");
                    logStatus("mFulldumpFlag: " + mFulldumpFlag + ", mEnableMdFlag: "
                            + mEnableMdFlag + ", mMinidumpEnabletStatus: "
                            + mMinidumpEncryptStatus);
                    /* show status */
                    mMinidumpStatusString = mModemDumpState.getText().toString();
                    // A nonzero full-dump flag wins over everything else. Otherwise, with the
                    // enable flag at 1, an encrypt status equal to MD_MINIDUMP_ENCRYPT picks
                    // minidump and any other value picks SSR. For example, flags 0 and 1 with
                    // status 0 give ": Subsystem Ramdump" and an unchecked toggle. An enable flag
                    // other than 1 leaves the plain label and the toggle untouched.
                    if (mFulldumpFlag != 0) {
                        mMinidumpStatusString += ": " + "Full Dump";
                        applyDumpType(MODEMDUMP_TYPE_FULLDUMP);
                    } else if ((mFulldumpFlag == 0) && (mEnableMdFlag == 1)
                            && (mMinidumpEncryptStatus != MD_MINIDUMP_ENCRYPT)) {
                        mMinidumpStatusString += ": " + "Subsystem Ramdump";
                        applyDumpType(MODEMDUMP_TYPE_MODEMSSR);
                    } else if ((mFulldumpFlag == 0) && (mEnableMdFlag == 1)
                            && (mMinidumpEncryptStatus == MD_MINIDUMP_ENCRYPT)) {
                        mMinidumpStatusString += ": " + "Minidump";
                        applyDumpType(MODEMDUMP_TYPE_MINIDUMP);
                    }
                    logStatus("mMinidumpStatusString: " + mMinidumpStatusString);
                    mModemDumpState.setText(mMinidumpStatusString);

                    break;
                default:
                    break;
            }
        }
    };

    private void loadInitialState() {
        // Integer.parseInt throws NumberFormatException on a non-numeric property value, and that
        // exception leaves onCreate because no code here catches it.
        String fulldumpFlagStr = SystemPropertyUtil.getFullDumpFlag();
        if (fulldumpFlagStr == null || fulldumpFlagStr.equals("")) {
            logError("fulldumpFlag is empty!");
        } else {
            logDebug("fulldumpFlag: " + fulldumpFlagStr);
            mFulldumpFlag = Integer.parseInt(fulldumpFlagStr);
        }

        String enableMdFlagStr = SystemPropertyUtil.getMinidumpEnableFlag();
        if (enableMdFlagStr == null || enableMdFlagStr.equals("")) {
            logError("enableMdFlag is empty!");
        } else {
            logDebug("enableMdFlag: " + enableMdFlagStr);
            mEnableMdFlag = Integer.parseInt(enableMdFlagStr);
        }

        /* remember the original status text */
        mMinidumpStatusStringSource = mModemDumpState.getText().toString();
        logDebug("mMinidumpStatusStringSource: " + mMinidumpStatusStringSource);
    }

    private void setupListeners() {
        // The WLAN dump label and button stay hidden, so the modem toggle is the only control.
        mWlanDumpState.setVisibility(View.GONE);
        mWlanDumpButton.setVisibility(View.GONE);

        mModemDumpToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // isChecked already holds the new position: unchecked means the user picked SSR,
                // checked means minidump.
                mToggleChecked = mModemDumpToggle.isChecked();
                if (!mToggleChecked) {
                    logStatus("Swith modem minidump to modem ssr.");
                    switchModemDumpType((byte) 1);
                } else {
                    logStatus("Swith modem ssr to modem minidump");
                    switchModemDumpType((byte) 0);
                }
            }
        });
    }

    /**
     * Set Modem Minidump Status.
     */
    private void switchModemDumpType(byte type) {
        logDebug("switchModemdumpTypeEnable type: " + type);
        // Writes the dump-type property as "1" for SSR or "0" for minidump, and only the SSR
        // choice also sets the SSR level property to "2". Nothing is read back here; the last
        // toast asks the user to reboot.
        SystemPropertyUtil.setModemDumpType(String.valueOf(type));
        if (String.valueOf(type).equals("1")) {
            SystemPropertyUtil.setModemSsrLevel("2");
            Toast.makeText(mContext, "Switch to Modem SSR.",
                    Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(mContext, "Swith to Modem Minidump",
                    Toast.LENGTH_SHORT).show();
        }
        Toast.makeText(mContext, "Please reboot the device after 6s",
                    Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logDebug("onCreate");
        setContentView(R.layout.activity_subsystem_dump_switcher);

        mModemDumpToggle = (ToggleButton) findViewById(R.id.modemdump_swither_bt);
        mWlanDumpButton = (Button) findViewById(R.id.wlandump_switcher_button);
        mModemDumpState = (TextView) findViewById(R.id.modemdump_state);
        mWlanDumpState = (TextView) findViewById(R.id.wlandump_state);

        // The requester must exist before the handler is registered and before the delayed load
        // calls requestModemDumpType.
        mModemDumpManager = new ModemDumpTypeRequester();
        registerDumpTypeMessage(mModemDumpHandler, MSG_LOAD_WCNDUMP_STATUS);
        loadInitialState();
        setupListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logDebug("onDestroy");
        // Unregistering and removing the pending load message stop the handler from reaching the
        // dialog after destroy; the dialog is closed only if it is still open.
        unregisterDumpTypeMessage(mModemDumpHandler);
        mModemDumpHandler.removeMessages(MSG_LOAD_MODEMDUMP_STATUS);
        if (mLoadingDialog != null) {
            dismissLoadingDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext = SubsystemDumpSwitcher.this;
        // Cancels a load still pending from an earlier resume and closes its dialog, so only one
        // delayed load and one dialog exist at a time.
        mModemDumpHandler.removeMessages(MSG_LOAD_MODEMDUMP_STATUS);
        if (mLoadingDialog != null) {
            dismissLoadingDialog();
        }
        Message modemDumpMsg = mModemDumpHandler.obtainMessage(MSG_LOAD_MODEMDUMP_STATUS);
        // 1*1000 ms, so the load fires one second later and closes the dialog shown next.
        mModemDumpHandler.sendMessageDelayed(modemDumpMsg, 1*1000);

        /* Show Loading Dialog */
        showLoadingDialog("onLoading...");
    }

    /* Apply dump type to View */
    private void applyDumpType(int type) {
        updateViewForDumpType(type);
    }

    /* Shortcuts */
    private void reportError(String msg) {
        logError(msg);
    }

    /* Shortcuts */
    private void logStatus(String msg) {
        logDebug(msg);
    }

    private static void logError(String msg) {
        Log.e(TAG, msg);
    }

    private static void logDebug(String msg) {
        Log.d(TAG, msg);
    }

}
