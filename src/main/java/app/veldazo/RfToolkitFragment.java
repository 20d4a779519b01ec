/*
 * Runs RF toolkit setup from a fragment: the welcome dialog's OK button calls startRfInit, which
 * sends a mode query through FtmManager with reply message 1000. A good reply then starts aging
 * with reply message 1001. The handler reads an int "result" from each reply's data, with 0
 * meaning success, and shows a tips dialog when the mode step fails. initPending decides whether
 * onDestroy sends the closing query 4, and the controller it uses comes from onActivityCreated.
 */
package app.veldazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class RfToolkitFragment extends Fragment {
    private FtmManager controller;
    private Context context;
    private boolean initPending = true;
    /**
     * Built with the no-argument Handler constructor, so replies run on the thread that creates
     * the fragment, which lets them show dialogs when that is the main thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // 1000: EVENT_SET_OPERATION_MODE_DONE, 1001: EVENT_INIT_RF_PATH_DONE
            switch (msg.what) {
                case 1000:
                    // Bundle.getInt returns 0 for a missing key, so a reply without "result"
                    // counts as success.
                    boolean success = msg.getData().getInt("result") == 0;
                    if (success) {
                        // Stays true after a good mode reply so that onDestroy re-sends the query on a
                        // later call.
                        initPending = true;
                        // Reuses this handler for the next step, and its reply comes back as
                        // message 1001 below.
                        controller.startAging(handler.obtainMessage(1001));
                    } else {
                        initPending = false;
                        // getResources needs the fragment to still be attached when the reply
                        // arrives.
                        String text = RfToolkitFragment.this.getResources().getString(R.string.init_ftm_failure);
                        showDialog(text);
                        logMessage("handleMessage EVENT_SET_OPERATION_MODE_DONE fail!");
                    }
                    return;
                case 1001:
                    // A failed path init is only logged: unlike message 1000, it changes no state
                    // and shows no dialog.
                    boolean success2 = msg.getData().getInt("result") == 0;
                    if (success2) {
                        logMessage("handleMessage init succeed!");
                    } else {
                        logMessage("handleMessage EVENT_INIT_RF_PATH_DONE fail!");
                    }
                    return;
                default:
                    return;
            }
        }
    };

    private void logMessage(String msg) {
        Log.d("RfToolkitFactoryBase", msg);
    }

    private void showDialog(String result) {
        // Uses the context stored in onAttach; the OK button has a null listener, so pressing it
        // only dismisses the dialog.
        new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.title_tips))
                .setMessage(result).setPositiveButton(getResources().getString(R.string.button_ok), null).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // initPending starts true, so the first onDestroy always sends query 4; only a failed mode reply
        // or a running diag log service stops it.
        if (initPending) {
            // obtainMessage with no arguments has what 0, so the reply falls to the default branch
            // and is ignored.
            this.controller.sendQuery(4, this.handler.obtainMessage());
        }
    }

    protected void startRfInit() {
        // An unset property reads as "unknown"; only the exact value "running" triggers the
        // warning.
        String currst = SystemPropertyUtil.get("init.svc.oplus_diag_mdlog_start", "unknown");
        if ("running".equals(currst)) {
            initPending = false;
            // There is no early return after the warning: the mode query below is still sent, and
            // a good reply at 1000 sets initPending back to true.
            new AlertDialog.Builder(context).setTitle(getResources().getString(R.string.title_tips))
                    .setMessage(getResources().getString(R.string.device_log_warning)).setPositiveButton(getResources().getString(R.string.button_ok),
                            null).show();
        }

        // The query mode comes from RfToolkitUtils.getHdetFlags, and the reply arrives as message
        // 1000.
        int mode = RfToolkitUtils.getHdetFlags(context);
        controller.sendQuery(mode, handler.obtainMessage(1000));
    }

    protected void showWelcomeDialog() {
        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so back presses and outside taps can't close it and the user must pick
        // OK or cancel.
        builder.setCancelable(false);
        View layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_rftoolkit_wizardui_welcome, null);
        Button okButton = (Button) layout.findViewById(R.id.dialog_btn_ok);
        Button cancelButton = (Button) layout.findViewById(R.id.dialog_btn_cancel);
        TextView tipText1 = (TextView) layout.findViewById(R.id.welcome_tip1);
        dialog = builder.create();
        dialog.show();
        // Content is set after show because AlertDialog installs its own content when it is first
        // shown, which would replace a layout set earlier.
        dialog.getWindow().setContentView(layout);
        tipText1.setText("1. " + getString(R.string.item_rf_toolkit_diaglog_warning));

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then starts setup, which may open another dialog with the same
                // context.
                RfToolkitFragment.this.startRfInit();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel closes the whole host activity instead of leaving an empty fragment.
                RfToolkitFragment.this.requireActivity().finish();
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the context from onAttach, so this relies on onAttach running before onActivityCreated.
        this.controller = FtmManager.getInstance(this.context);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for the dialog builders, the layout inflater and the FtmManager lookup.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the base Fragment result, so this fragment inflates no layout of its own here.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
