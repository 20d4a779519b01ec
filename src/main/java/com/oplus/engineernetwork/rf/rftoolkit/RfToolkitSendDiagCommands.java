/*
 * Runs one RF debug action, picked by an intent extra. initUI turns the extra into commandItem,
 * sets the screen text and opens either a confirm dialog or a single-choice list. Each tap in the
 * list stores the row in singleChooseRet, and the Yes button of displayNotify2 sets
 * confirmSendRet. Pressing start calls startTest4, which maps the stored row through one of the
 * getXxx2 methods and makes the matching FtmManager call with a Message from handler. The reply
 * bundle in that Message then picks a success or failure dialog. startTest4 disables the button on
 * every press and nothing here enables it again, so one activity instance sends at most one
 * command.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import app.veldazo.FtmManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RfToolkitSendDiagCommands extends Activity implements View.OnClickListener {
    /**
     * Static, so each onCreate replaces the one shared reference with a new single-thread
     * executor. The only task it is given just logs.
     */
    private static ExecutorService executor;

    private TextView notifyText = null;
    private TextView warningText = null;
    private TextView commentText = null;
    private Button startButton;
    private FtmManager diagService;

    /**
     * Set by initUI to 1..5 from the first matching extra. It stays 0 when no known extra is
     * present, and startTest4 reports that case as an unknown error.
     */
    private int commandItem = 0;
    /**
     * Set true only by the Yes button of displayNotify2 and false by its No button. Command item 1
     * sends nothing until it is true.
     */
    private boolean confirmSendRet = false;
    /**
     * Row index last picked in the single-choice dialog. displaySingleChoice2 presets it to the
     * row it checks, so pressing start without touching the list still maps to a value.
     */
    private int singleChooseRet = -1;
    private int lteRxChainCmdType = -1;
    private int printRffeRegDataCmdType = 0;
    /**
     * Starts at 15, which is also what getRfcInitDelayTimer2 returns for the preset row 3.
     */
    private int rfcInitDelayTimer = 15;
    private boolean sendDiagCommandRet = false;

    /**
     * Used only as the positive button of the choice dialog. It just logs: the item listener has
     * already stored the choice, and AlertDialog dismisses itself when a button is pressed.
     */
    private class EmptyListener implements DialogInterface.OnClickListener {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            Log.e("tomtw RfToolkitSendDiagCommands", " EmptyListener onClick()");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_diag_commands);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Log.e("tomtw RfToolkitSendDiagCommands", " onCreate");

        diagService = FtmManager.getInstance(this);
        // Dialog 100 is shown at start and removed by the handler when message 102 arrives five
        // seconds later. Any pending 102 is dropped first, so only one timer is queued.
        showDialog(100);
        handler.removeMessages(102);
        handler.sendEmptyMessageDelayed(102, 5000);

        // Must run after setContentView because it looks up views from that layout.
        initUI();

        executor = Executors.newSingleThreadExecutor();
        executor.execute(() -> runOnCreateTask());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("tomtw RfToolkitSendDiagCommands", " onDestroy() ");
        showDialog(101);
    }

    @Override
    protected void onResume() {
        Log.e("tomtw RfToolkitSendDiagCommands", " onResume() mCruuentCommandItem ;" + commandItem);
        super.onResume();
    }

    /**
     * Tests the extras in a fixed order: crash, RFFE print, rx chains, RFC delay, devices report.
     * An intent carrying several extras only gets the first one that matches. Item 1 asks for
     * confirmation, items 2 to 4 open a choice list, and item 5 only relabels the button.
     */
    private void initUI() {
        Intent intent = this.getIntent();
        Log.e("tomtw RfToolkitSendDiagCommands", " initUI () hasExtra " + intent.hasExtra("rfdebug_trigger_modem_crash"));
        notifyText = (TextView) findViewById(R.id.text_send_diag_command_notify);
        notifyText.setGravity(17);
        startButton = (Button) findViewById(R.id.button_send_diag_command_start);
        if (intent.hasExtra("rfdebug_trigger_modem_crash")) {
            commandItem = 1;
            notifyText.setText(getResources().getString(R.string.notify_trigger_modem_crash));
            displayNotify2(getResources().getString(R.string.notify_confirm_again),
                    getResources().getString(R.string.notify_trigger_modem_crash), true);
        } else if (intent.hasExtra("rfdebug_print_rffe_reg_data")) {
            commandItem = 2;
            notifyText.setText(getResources().getString(R.string.rfdebugtoolkit_print_rffe_reg_data));
            displaySingleChoice2(getResources().getString(R.string.notify_log_print), R.array.print_rffe_reg_data);
        } else if (intent.hasExtra("rfdebug_lte_rx_chains_select")) {
            // The warning and comment views are looked up only for the rx-chain item, so these
            // fields stay null for every other item.
            warningText = (TextView) findViewById(R.id.text_send_diag_command_warning);
            commentText = (TextView) findViewById(R.id.text_send_diag_command_comment);
            warningText.setGravity(17);
            commentText.setGravity(3);
            commandItem = 3;
            notifyText.setText(getResources().getString(R.string.notify_rx_select));
            warningText.setText(R.string.rfdebugtoolkit_lte_rx_chains_select_limitations);
            commentText.setText(R.string.rfdebugtoolkit_lte_rx_chains_select_comments);
            displaySingleChoice2(getResources().getString(R.string.notify_rx_select), R.array.lte_rx_chains_select_type);
        } else if (intent.hasExtra("rfdebug_delay_rfc_init")) {
            commandItem = 4;
            notifyText.setText(getResources().getString(R.string.notify_set_rfc_delay_timer));
            displaySingleChoice2(getResources().getString(R.string.notify_rfc_delay), R.array.rfc_init_delay_timer);
        } else if (intent.hasExtra("rfdebug_rf_devices_report")) {
            commandItem = 5;
            notifyText.setText(getResources().getString(R.string.notify_rf_report));
            startButton.setText(getResources().getString(R.string.generate_report));
        }
        // The listener is set even when no extra matched, so a press then reaches the default
        // branch of startTest4.
        this.startButton.setOnClickListener(this);
    }

    private static void runOnCreateTask() {
        Log.e("tomtw RfToolkitSendDiagCommands", " onCreate  run()");
    }

    @Override
    public void onClick(View view) {
        Log.e("tomtw RfToolkitSendDiagCommands", " onClick");
        if (view.getId() == R.id.button_send_diag_command_start) {
            startTest4();
        }
    }

    /**
     * Dispatches on commandItem. Items 2 and 3 map singleChooseRet at press time, so the last row
     * picked before the press is the one sent. Each FtmManager call carries a Message with its own
     * what code (1000, 1001, 1002), and the handler answers all of them the same way.
     */
    private void startTest4() {
        Log.e("tomtw RfToolkitSendDiagCommands", " startTest() mCruuentCommandItem : " + commandItem);
        switch (commandItem) {
            case 1:
                Log.e("tomtw RfToolkitSendDiagCommands", " startTest() confirmSendDiagCommandRet : " + confirmSendRet);
                // Without the Yes confirmation nothing is sent, but the button is still disabled
                // below.
                if (confirmSendRet) {
                    diagService.reset(handler.obtainMessage(1000));
                    break;
                }
                break;
            case 2:
                // Example: the preset row 0 maps to type 2, which is sent with reply code 1001. A
                // row outside 0..2 leaves -1, so an error dialog is shown and the button is
                // disabled instead.
                getPrintRffeRegDataCmdType2();
                Log.e("tomtw RfToolkitSendDiagCommands", " startTest() mPrintRffeRegDataCmdType : " + printRffeRegDataCmdType);
                if (-1 != printRffeRegDataCmdType) {
                    diagService.stopTest(printRffeRegDataCmdType, handler.obtainMessage(1001));
                } else {
                    displayNotify2(getResources().getString(R.string.band_mode_failed),
                            getResources().getString(R.string.notify_devices_error), false);
                    this.startButton.setEnabled(false);
                }
                break;
            case 3:
                // Example: the preset row 2 maps to type 3, which is sent with reply code 1002.
                getLteRxChainCmdType2();
                Log.e("tomtw RfToolkitSendDiagCommands", " startTest() mLteRxChainCmdType : " + lteRxChainCmdType);
                if (lteRxChainCmdType != 0) {
                    diagService.sendStop(lteRxChainCmdType, handler.obtainMessage(1002));
                } else {
                    displayNotify2(getResources().getString(R.string.band_mode_failed),
                            getResources().getString(R.string.notify_rx_select_error), false);
                    this.startButton.setEnabled(false);
                }
                break;
            case 4:
                // getRfcInitDelayTimer2 is called inside this log statement, and that call is what
                // refreshes rfcInitDelayTimer before the -1 check below.
                Log.e("tomtw RfToolkitSendDiagCommands", " startTest() mRfcInitDelayTimer : " + getRfcInitDelayTimer2());
                if (-1 == rfcInitDelayTimer) {
                    displayNotify2(getResources().getString(R.string.band_mode_failed),
                            getResources().getString(R.string.notify_rfc_init_error), false);
                    this.startButton.setEnabled(false);
                    break;
                }
                break;
            case 5:
                Log.e("tomtw RfToolkitSendDiagCommands", "startTest() RF DEVICES REPORT");
                break;
            default:
                displayNotify2(getResources().getString(R.string.band_mode_failed),
                        getResources().getString(R.string.notify_unknow_error), false);
                this.startButton.setEnabled(false);
                break;
        }
        Log.e("tomtw RfToolkitSendDiagCommands", " mSendDiagCommandRet: " + sendDiagCommandRet);
        // Runs after every branch, so the button ends disabled whether or not a command went out.
        this.startButton.setEnabled(false);
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses that
     * thread's Looper and handleMessage may touch dialogs. Code 102 closes the start dialog. Codes
     * 1000 to 1003 share one path: with result 0, keyBoolean picks the success or failure dialog;
     * a non-zero result returns without showing anything.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String notifyText1 = " ";
            String notifyText2 = " ";
            Log.d("tomtw RfToolkitSendDiagCommands", " handleMessage msg:" + msg.what);
            switch (msg.what) {
                case 102:
                    removeDialog(100);
                    return;
                case 1000:
                case 1001:
                case 1002:
                case 1003:
                    // Example: a reply with result 0 and keyBoolean false shows the failed title
                    // with the reboot message.
                    Bundle bundle = msg.getData();
                    int ret = bundle.getInt("result");
                    if (ret == 0) {
                        if (bundle.getBoolean("keyBoolean")) {
                            notifyText1 = RfToolkitSendDiagCommands.this.getResources().getString(R.string.band_mode_succeeded);
                            notifyText2 = RfToolkitSendDiagCommands.this.getResources().getString(R.string.notify_diag_success);
                        } else {
                            notifyText1 = RfToolkitSendDiagCommands.this.getResources().getString(R.string.band_mode_failed);
                            notifyText2 = RfToolkitSendDiagCommands.this.getResources().getString(R.string.notify_success_reboot_msg);
                        }
                        RfToolkitSendDiagCommands.this.displayNotify2(notifyText1, notifyText2, false);
                        return;
                    }
                    return;
                default:
                    return;
            }
        }
    };

    /**
     * The dialog is not cancelable, so Back and outside taps cannot close it and the user must
     * press a button. The positive button (-1, BUTTON_POSITIVE) always sets confirmSendRet, even
     * on error dialogs. The negative button (-2, BUTTON_NEGATIVE) is added only when showNegative
     * is true; it clears the flag and finishes the activity.
     */
    public void displayNotify2(String titleStr, String notifyStr, boolean showNegative) {
        Log.e("tomtw RfToolkitSendDiagCommands", " displayNotify() mCruuentCommandItem :" + commandItem);
        AlertDialog tempDialog = new AlertDialog.Builder(this).create();
        tempDialog.setTitle(titleStr);
        tempDialog.setMessage(notifyStr);
        tempDialog.setCancelable(false);
        tempDialog.setButton(-1, "Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RfToolkitSendDiagCommands.this.confirmSendRet = true;
                Log.e("tomtw RfToolkitSendDiagCommands", " displayNotify() out confirmSendDiagCommandRet :true");
            }
        });
        if (showNegative) {
            tempDialog.setButton(-2, "No", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    RfToolkitSendDiagCommands.this.confirmSendRet = false;
                    Log.e("tomtw RfToolkitSendDiagCommands", " displayNotify() out to finish ");
                    RfToolkitSendDiagCommands.this.finish();
                }
            });
        }
        tempDialog.show();
    }

    /**
     * Fills the list from the string-array resource id in items. It presets singleChooseRet to the
     * checked row: 3 for item 4, 2 for item 3, 0 for any other item. That way the stored value
     * matches the visible check before any tap, and each tap then overwrites it with the tapped
     * row index.
     */
    public void displaySingleChoice2(final String titleStr, final int items) {
        Log.e("tomtw RfToolkitSendDiagCommands", " displaySingleChoice() titleStr :" + titleStr);
        Log.e("tomtw RfToolkitSendDiagCommands", " displaySingleChoice() mCruuentCommandItem :" + commandItem);
        Log.e("tomtw RfToolkitSendDiagCommands", " displaySingleChoice() mSingleChooseRet :" + singleChooseRet);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        DialogInterface.OnClickListener ocl = new EmptyListener();
        builder.setTitle(titleStr);
        if (4 == commandItem) {
            singleChooseRet = 3;
            builder.setSingleChoiceItems(items, 3, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] items5 = getResources().getStringArray(items);
                    singleChooseRet = which;
                    Log.e("tomtw RfToolkitSendDiagCommands", " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
                }
            });
        } else if (3 == commandItem) {
            singleChooseRet = 2;
            builder.setSingleChoiceItems(items, 2, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] items1 = getResources().getStringArray(items);
                    singleChooseRet = which;
                    Log.e("tomtw RfToolkitSendDiagCommands", " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
                }
            });
        } else {
            singleChooseRet = 0;
            builder.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] items3 = getResources().getStringArray(items);
                    singleChooseRet = which;
                    Log.e("tomtw RfToolkitSendDiagCommands", " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
                }
            });
        }
        builder.setPositiveButton(getResources().getString(R.string.select_state), ocl);
        builder.create().show();
    }

    /**
     * Rows are read in blocks of six, where k = row / 6 and k runs from 0 to 5. In block k the
     * first four rows give 16k+1 to 16k+4, the fifth gives 16k+8 and the sixth gives 16k+15.
     * Example: row 7 is in block 1 at offset 1, so 7 + 1 + 10 = 18, which is 16 + 2. Any row
     * outside 0..35 falls to the default of 3. The result is stored in the field that startTest4
     * reads, as well as returned.
     */
    public int getLteRxChainCmdType2() {
        lteRxChainCmdType = -1;
        Log.e("tomtw RfToolkitSendDiagCommands", "getLteRxChainCmdType()");
        // Maps the chosen list position to the rx chain command type
        switch (singleChooseRet) {
            case 0:
            case 1:
            case 2:
            case 3:
                lteRxChainCmdType = singleChooseRet + 1;
                break;
            case 4:
                lteRxChainCmdType = 8;
                break;
            case 5:
                lteRxChainCmdType = 15;
                break;
            case 6:
            case 7:
            case 8:
            case 9:
                lteRxChainCmdType = (singleChooseRet + 1) + 10;
                break;
            case 10:
                lteRxChainCmdType = 24;
                break;
            case 11:
                lteRxChainCmdType = 31;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                lteRxChainCmdType = (singleChooseRet + 1) + 20;
                break;
            case 16:
                lteRxChainCmdType = 40;
                break;
            case 17:
                lteRxChainCmdType = 47;
                break;
            case 18:
            case 19:
            case 20:
            case 21:
                lteRxChainCmdType = (singleChooseRet + 1) + 30;
                break;
            case 22:
                lteRxChainCmdType = 56;
                break;
            case 23:
                lteRxChainCmdType = 63;
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                lteRxChainCmdType = (singleChooseRet + 1) + 40;
                break;
            case 28:
                lteRxChainCmdType = 72;
                break;
            case 29:
                lteRxChainCmdType = 79;
                break;
            case 30:
            case 31:
            case 32:
            case 33:
                lteRxChainCmdType = (singleChooseRet + 1) + 50;
                break;
            case 34:
                lteRxChainCmdType = 88;
                break;
            case 35:
                lteRxChainCmdType = 95;
                break;
            default:
                lteRxChainCmdType = 3;
                break;
        }
        Log.e("tomtw RfToolkitSendDiagCommands", " getLteRxChainCmdType() out, mLteRxChainCmdType :" + lteRxChainCmdType);
        return lteRxChainCmdType;
    }

    /**
     * Row 0 gives 2, row 1 gives 5 and row 2 gives 4. Any other row leaves -1, which startTest4
     * treats as an error. startTest4 reads the field, not the return value.
     */
    public int getPrintRffeRegDataCmdType2() {
        printRffeRegDataCmdType = -1;
        Log.e("tomtw RfToolkitSendDiagCommands", " getPrintRffeRegDataCmdType() mSingleChooseRet: " + singleChooseRet);
        if (singleChooseRet == 0) {
            printRffeRegDataCmdType = 2;
        } else if (1 == singleChooseRet) {
            printRffeRegDataCmdType = 5;
        } else if (2 == singleChooseRet) {
            printRffeRegDataCmdType = 4;
        }
        Log.e("tomtw RfToolkitSendDiagCommands", " getPrintRffeRegDataCmdType() out, mPrintRffeRegDataCmdType :" + printRffeRegDataCmdType);
        return printRffeRegDataCmdType;
    }

    /**
     * Row n in 0..5 gives n × 5, so the preset row 3 gives 15. Any other row gives 0 and logs.
     * startTest4 reads the field this writes.
     */
    public int getRfcInitDelayTimer2() {
        rfcInitDelayTimer = -1;
        Log.e("tomtw RfToolkitSendDiagCommands", " getRfcInitDelayTimer() mSingleChooseRet: " + singleChooseRet);
        switch (singleChooseRet) {
            case 0:
                rfcInitDelayTimer = 0;
                break;
            case 1:
                rfcInitDelayTimer = 5;
                break;
            case 2:
                rfcInitDelayTimer = 10;
                break;
            case 3:
                rfcInitDelayTimer = 15;
                break;
            case 4:
                rfcInitDelayTimer = 20;
                break;
            case 5:
                rfcInitDelayTimer = 25;
                break;
            default:
                rfcInitDelayTimer = 0;
                Log.d("tomtw RfToolkitSendDiagCommands", "handleMessage invalid what event!");
                break;
        }
        Log.e("tomtw RfToolkitSendDiagCommands", " getRfcInitDelayTimer() out, mRfcInitDelayTimer :" + rfcInitDelayTimer);
        return rfcInitDelayTimer;
    }
}
