/*
 * Runs a screen that sends one RF diagnostic command through RfAgingHelper, picked by which extra
 * the launching Intent carries. initUI records the choice in commandItem and opens either a Yes/No
 * confirmation or a single-choice list, and the dialog listeners store the user's answer in
 * confirmSendDiagCommandRet or singleChooseRet. Pressing the start button runs startTest5, which
 * turns that stored answer into a command value, sends it, and shows a success or failure dialog.
 * The sequence is launch, then dialog answer, then button press, and the button is disabled after
 * one press.
 */
package com.oplus.engineernetwork.rf.rftoolkit.upgrade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import rf.aging.KeepScreenOnActivity;
import rf.aging.RfAgingHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class OplusRfToolkitSendDiagCommands extends KeepScreenOnActivity implements View.OnClickListener {
    /**
     * Posted 5000 ms after onCreate so the handler removes dialog id 100, which onCreate shows.
     */
    private static final int MSG_DIALOG_DISMISS = 102;
    private static final String TAG = "OplusRfToolkitSendDiagCommands";
    /**
     * Static, so it is shared by every instance of this activity, and each onCreate replaces it
     * with a new executor.
     */
    private static ExecutorService executor;
    private Button startButton;
    private TextView notifyText = null;
    private TextView warningText = null;
    private TextView commentText = null;
    /**
     * 1 to 5 identify the command chosen in initUI. It stays 0 when no known extra is present, and
     * startTest5 then takes its default branch.
     */
    private int commandItem = 0;
    /**
     * Obtained in onCreate; every diag command in startTest5 is sent through this helper and
     * returns a boolean success flag.
     */
    private RfAgingHelper rfTester;
    // true-> confirm, false-> disconfirm
    private boolean confirmSendDiagCommandRet = false;
    // display single choice id index
    private int singleChooseRet = -1;
    // diag command value for each single choice
    private int lteRxChainCmdType = -1;
    /**
     * Overwritten by getPrintRffeRegDataCmdType3 before each send, so this starting 0 is never
     * what gets sent.
     */
    private int printRffeRegDataCmdType = 0;
    /**
     * Command 5 never calls getRfcInitDelayTimer3, so it sends this initial 15 unless a command 4
     * send in the same instance already changed it.
     */
    private int rfcInitDelayTimer = 15;
    // record Send diag command return, true-> success, false-> fail
    private boolean sendDiagCommandRet = false;
    /**
     * OK-button listener for the single-choice dialog. The item listeners have already stored the
     * selection, so OK only closes the dialog.
     */
    private class EmptyListener implements DialogInterface.OnClickListener {
        public void onClick(DialogInterface dialog, int which) {
            Log.e(TAG, " EmptyListener onClick()");
        }
    }
    /**
     * Created in a field initializer on the activity's thread, so its messages are handled on that
     * thread.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.d(TAG, " handleMessage msg:" + msg.what);
            if (msg.what == MSG_DIALOG_DISMISS) {
                removeDialog(100);
            }
        }
    };

    /**
     * Sets the layout, then picks the command from the Intent extras and opens the dialog that
     * command needs; called once from onCreate.
     */
    private void initUI(){
        // obtain start mode
        Intent intent = getIntent();
        Log.e(TAG, " initUI () hasExtra " + intent.hasExtra("rfdebug_trigger_modem_crash"));
        setContentView(R.layout.activity_send_diag_commands);
        notifyText = (TextView) findViewById(R.id.text_send_diag_command_notify);
        notifyText.setGravity(Gravity.CENTER);
        startButton = (Button) findViewById(R.id.button_send_diag_command_start);
        // choose the command from the extra the activity was started with
        if (intent.hasExtra("rfdebug_trigger_modem_crash")) { // 触发MODEM CRASH
            commandItem = 1;
            notifyText.setText("\n触发modem crash！\n\n");
            // Pressing No finishes the activity. Pressing Yes sets confirmSendDiagCommandRet,
            // which startTest5 requires before it triggers the crash.
            displayNotify3("再次确认", "触发modem crash?", true);
        } else if (intent.hasExtra("rfdebug_print_rffe_reg_data")) { // log打印所有前端寄存器数据
            commandItem = 2;
            notifyText.setText("\nlog打印所有前端寄存器的数据！\n\n");
            displaySingleChoice3("log打印", R.array.print_rffe_reg_data);
        } else if (intent.hasExtra("rfdebug_lte_rx_chains_select")) { // 设置lte的收发通链
            // These two views are looked up only for command 3 and stay null for the other
            // commands.
            warningText = (TextView) findViewById(R.id.text_send_diag_command_warning);
            commentText = (TextView) findViewById(R.id.text_send_diag_command_comment);
            warningText.setGravity(Gravity.CENTER);
            commentText.setGravity(Gravity.LEFT);
            commandItem = 3;
            notifyText.setText("\nSet LTE Rx Chains Select.\n\n");
            warningText.setText(R.string.rfdebugtoolkit_lte_rx_chains_select_limitations);
            commentText.setText(R.string.rfdebugtoolkit_lte_rx_chains_select_comments);
            displaySingleChoice3("Lte Rx Chains Select", R.array.lte_rx_chains_select_type);
        } else if (intent.hasExtra("rfdebug_delay_rfc_init")) {
            commandItem = 4;
            notifyText.setText("\n设置RFC初始化延时timer\n\n");
            displaySingleChoice3("RFC Init Delay", R.array.rfc_init_delay_timer);
        } else if (intent.hasExtra("rfdebug_rf_devices_report")) { // rfFront Devices 报告
            commandItem = 5;
            notifyText.setText("\nRF Devices Report！\n\n");
            // Command 5 opens no dialog; only the button label changes.
            startButton.setText("GENERATE REPORT");
        }
        // Registered for every branch, including when no extra matched.
        startButton.setOnClickListener(this);
    }

    /**
     * Called from the start button. It converts the stored dialog answer into a command value for
     * the current commandItem, sends it, then shows the outcome and disables the button.
     */
    private void startTest5() {
        Log.e(TAG, " startTest() mCruuentCommandItem : " + commandItem);
        switch (commandItem) {
            case 1: // TRIGGER MODEM CRASH
                Log.e(TAG, " startTest() confirmSendDiagCommandRet : " + confirmSendDiagCommandRet);
                // If the user has not pressed Yes, nothing is sent and sendDiagCommandRet stays
                // false, so the failure dialog follows.
                if (confirmSendDiagCommandRet) {
                    sendDiagCommandRet = rfTester.triggerModemCrash();
                }
                break;
            case 2:  // PRINT RFFE REG DATA
                // The return value is ignored because the getter also writes
                // printRffeRegDataCmdType, which the next lines read.
                getPrintRffeRegDataCmdType3();
                Log.e(TAG, " startTest() mPrintRffeRegDataCmdType : " +
                        printRffeRegDataCmdType);
                // The value is -1 only when singleChooseRet is outside 0..2.
                if (-1 != printRffeRegDataCmdType) {
                    sendDiagCommandRet =
                            rfTester.displayAllRffeRegistValue(printRffeRegDataCmdType);
                } else {
                    displayNotify3("失败",
                            "设置打印前端寄存器数据出错，请联系开发！", false);
                    startButton.setEnabled(false);
                }
                break;
            case 3: // LTE_RX_CHAINS_SELECT
                getLteRxChainCmdType3();
                Log.e(TAG, " startTest() mLteRxChainCmdType : " + lteRxChainCmdType);
                if (0 != lteRxChainCmdType) {
                    sendDiagCommandRet =
                            rfTester.controlLteRxChains(lteRxChainCmdType);
                } else {
                    displayNotify3("失败",
                            "lte rx chain select 错误，请联系开发！", false);
                    startButton.setEnabled(false);
                }
                break;
            case 4: //RFC_INIT_DELAY_TIMER:
                // The getter call inside this log argument is what sets rfcInitDelayTimer before
                // the check below. Removing the log line would leave the previous value in place.
                Log.e(TAG, " startTest() mRfcInitDelayTimer : " + getRfcInitDelayTimer3());
                if (-1 != rfcInitDelayTimer) {
                    sendDiagCommandRet =
                            rfTester.setRfcInitDelayTimer(rfcInitDelayTimer);
                } else {
                    displayNotify3("失败",
                            "设置Rfc初始化延时失败，请联系开发！", false);
                    startButton.setEnabled(false);
                }
                break;
            case 5:  // RF_DEVICES_REPORT
                Log.e(TAG, "startTest() RF DEVICES REPORT");
                // Sends rfcInitDelayTimer as it stands; for this command no dialog or getter has
                // changed it.
                sendDiagCommandRet = rfTester.setRfcInitDelayTimer(rfcInitDelayTimer);
                break;
            // Reached when commandItem is 0, that is, when the Intent had none of the known
            // extras.
            default:
                displayNotify3("失败",
                        "未知错误，请联系研发分析",
                        false);
                startButton.setEnabled(false);
                break;
        }
        // The result dialog is shown after every branch, so an error dialog from the switch is
        // followed by a second, failure dialog.
        Log.e(TAG, " mSendDiagCommandRet: " + sendDiagCommandRet);
        if (sendDiagCommandRet) {
            displayNotify3("成功",
                    "Diag指令发送成功", false);
        } else {
            displayNotify3("失败",
                    "diag指令发送失败，建议重启机器后重试！", false);
        }
        // Disabled after every press, so each launch of the activity sends at most one command.
        startButton.setEnabled(false);
    }

    /**
     * Builds and shows a dialog that cannot be cancelled. Yes sets confirmSendDiagCommandRet for
     * every dialog shown through here, result dialogs included. No, which finishes the activity,
     * is added only when displayCancel is true.
     */
    public void displayNotify3(String tips, String content, boolean displayCancel) {
        String titleStr = tips;
        String msgStr = content;
        Log.e(TAG, " displayNotify() mCruuentCommandItem :" + commandItem);
        //创建dialog对象
        AlertDialog myDialog = new AlertDialog.Builder(this).create();
        //设置tile标题
        myDialog.setTitle(titleStr);
        //设置MESSAGE信息
        myDialog.setMessage(msgStr);
        // The back key cannot dismiss the dialog, so the user must press a button, and for
        // confirmations that decides the flag.
        myDialog.setCancelable(false);
        myDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Yes",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        confirmSendDiagCommandRet = true;
                        Log.e(TAG, " displayNotify() out confirmSendDiagCommandRet :" +  confirmSendDiagCommandRet);
                    }
                });
        if (displayCancel) {
            myDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            confirmSendDiagCommandRet = false;
                            Log.e(TAG, " displayNotify() out to finish ");
                            finish();
                        }
                    });
        }
        //显示
        myDialog.show();
    }
    /**
     * Shows a single-choice list from the string array arrayId. Each tap stores the tapped index
     * in singleChooseRet, which the getter for the current command later maps to a command value.
     */
    public void displaySingleChoice3(String tips, final int arrayId){
        String titleStr = tips;
        Log.e(TAG, " displaySingleChoice() titleStr :" +  titleStr);
        Log.e(TAG, " displaySingleChoice() mCruuentCommandItem :" + commandItem);
        Log.e(TAG, " displaySingleChoice() mSingleChooseRet :" + singleChooseRet);

        // The three listeners do the same thing; which one is registered depends on the branch
        // below.
        DialogInterface.OnClickListener listener1, listener2, listener3;
        AlertDialog.Builder myDialog = new AlertDialog.Builder(OplusRfToolkitSendDiagCommands.this);
        EmptyListener listener = new EmptyListener();
        listener1 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] str = getResources().getStringArray(arrayId);
                singleChooseRet = which;
                Log.e(TAG, " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
            }
        };
        listener2 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] str = getResources().getStringArray(arrayId);
                singleChooseRet = which;
                Log.e(TAG, " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
            }
        };
        listener3 = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String[] str = getResources().getStringArray(arrayId);
                singleChooseRet = which;
                Log.e(TAG, " setSingleChoiceItems() mSingleChooseRet :" + singleChooseRet);
            }
        };
        myDialog.setTitle(titleStr);
        //设置默认选中项
        if (4 == commandItem) { // RFC Init Delay Timer
            singleChooseRet = 3;
            myDialog.setSingleChoiceItems(arrayId, 3, listener3);
        } else if (3 == commandItem) {
            singleChooseRet = 2;
            myDialog.setSingleChoiceItems(arrayId, 2, listener2);
        } else { // 1、2、5
            // Only command 2 reaches this branch from initUI. Index 0 maps to print type 2 in
            // getPrintRffeRegDataCmdType3.
            singleChooseRet = 0;
            myDialog.setSingleChoiceItems(arrayId, 0, listener1);
        }
        myDialog.setPositiveButton("确定",listener);
        AlertDialog dialog = myDialog.create();
        dialog.show();
    }
    /**
     * Maps the list index in singleChooseRet to the value sent for LTE Rx chain selection, stores
     * it in the field, and returns it. For example, index 4 gives 8 and index 11 gives 31. Any
     * index outside 0..35 gives 3, the same value as the default index 2.
     */
    public int getLteRxChainCmdType3() {
        lteRxChainCmdType = -1;
        Log.e(TAG, "getLteRxChainCmdType()");
        switch (singleChooseRet) {
            case 0:
               lteRxChainCmdType = 1;
               break;
            case 1:
                lteRxChainCmdType = 2;
                break;
            case 2:
                lteRxChainCmdType = 3;
                break;
            case 3:
                lteRxChainCmdType = 4;
                break;
            case 4:
                lteRxChainCmdType = 8;
                break;
            case 5:
                lteRxChainCmdType = 15;
                break;
            case 6:
                lteRxChainCmdType = 17;
                break;
            case 7:
                lteRxChainCmdType = 18;
                break;
            case 8:
                lteRxChainCmdType = 19;
                break;
            case 9:
                lteRxChainCmdType = 20;
                break;
            case 10:
                lteRxChainCmdType = 24;
                break;
            case 11:
                lteRxChainCmdType = 31;
                break;
            case 12:
                lteRxChainCmdType = 33;
                break;
            case 13:
                lteRxChainCmdType = 34;
                break;
            case 14:
                lteRxChainCmdType = 35;
                break;
            case 15:
                lteRxChainCmdType = 36;
                break;
            case 16:
                lteRxChainCmdType = 40;
                break;
            case 17:
                lteRxChainCmdType = 47;
                break;
            case 18:
                lteRxChainCmdType = 49;
                break;
            case 19:
                lteRxChainCmdType = 50;
                break;
            case 20:
                lteRxChainCmdType = 51;
                break;
            case 21:
                lteRxChainCmdType = 52;
                break;
            case 22:
                lteRxChainCmdType = 56;
                break;
            case 23:
                lteRxChainCmdType = 63;
                break;
            case 24:
                lteRxChainCmdType = 65;
                break;
            case 25:
                lteRxChainCmdType = 66;
                break;
            case 26:
                lteRxChainCmdType = 67;
                break;
            case 27:
                lteRxChainCmdType = 68;
                break;
            case 28:
                lteRxChainCmdType = 72;
                break;
            case 29:
                lteRxChainCmdType = 79;
                break;
            case 30:
                lteRxChainCmdType = 81;
                break;
            case 31:
                lteRxChainCmdType = 82;
                break;
            case 32:
                lteRxChainCmdType = 83;
                break;
            case 33:
                lteRxChainCmdType = 84;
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
        Log.e(TAG, " getLteRxChainCmdType() out, mLteRxChainCmdType :" + lteRxChainCmdType);
        return lteRxChainCmdType;
    }
    /**
     * Maps the list index to the print type: 0 gives 2, 1 gives 5, 2 gives 4. Any other index
     * leaves -1, and startTest5 then shows an error dialog instead of sending.
     */
    public int getPrintRffeRegDataCmdType3() {
        printRffeRegDataCmdType = -1;
        Log.e(TAG, " getPrintRffeRegDataCmdType() mSingleChooseRet: " + singleChooseRet);
        if (singleChooseRet == 0) {
            printRffeRegDataCmdType = 2;
        } else if (1 == singleChooseRet) {
            printRffeRegDataCmdType = 5;
        } else if (2 == singleChooseRet) {
            printRffeRegDataCmdType = 4;
        }
        Log.e(TAG, " getPrintRffeRegDataCmdType() out, mPrintRffeRegDataCmdType :" + printRffeRegDataCmdType);
        return printRffeRegDataCmdType;
    }
    /**
     * Maps the list index to a delay: index i from 0 to 5 gives 5*i, so the default index 3 gives
     * 15. Any other index gives 0. The result is stored in the field and also returned.
     */
    public int getRfcInitDelayTimer3() {
        rfcInitDelayTimer = -1;
        Log.e(TAG, " getRfcInitDelayTimer() mSingleChooseRet: " + singleChooseRet);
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
                break;
        }
        Log.e(TAG, " getRfcInitDelayTimer() out, mRfcInitDelayTimer :" + rfcInitDelayTimer);
        return rfcInitDelayTimer;
    }
    /**
     * Only the start button is handled; clicks from other views are ignored.
     */
    @Override
    public void onClick(View v) {
        Log.e(TAG,  " onClick");
        if (v.getId() == R.id.button_send_diag_command_start) {
            startTest5();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, " onCreate");
        // The helper is obtained before initUI so it is ready by the first button press.
        rfTester = RfAgingHelper.getInstance(this);
        showDialog(100);
        // Clearing any pending dismiss message first keeps only one 5000 ms removal of dialog 100
        // queued.
        handler.removeMessages(MSG_DIALOG_DISMISS);
        handler.sendEmptyMessageDelayed(MSG_DIALOG_DISMISS, 5000);
        initUI();
        // A new single-thread executor is created on each onCreate. The task it runs only writes a
        // log line.
        executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG,  " onCreate  run()");
            }
        });
    }
    @Override
    protected void onResume() {
        Log.e(TAG, " onResume() mCruuentCommandItem ;" + commandItem);
        super.onResume();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e(TAG, " onDestroy() ");
        // Shows dialog id 101 after the superclass teardown has run.
        showDialog(101);
    }
}
