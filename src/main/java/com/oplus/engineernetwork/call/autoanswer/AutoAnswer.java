/*
 * Screen with one button that shows and toggles auto-answer, leaving all service work to
 * AutoAnswerPresenter. The presenter reports state through onAutoAnswerStatus, which posts it to
 * the main-thread handler before the button is touched. Status is queried on create and on each
 * resume, and the presenter is released on destroy.
 */
package com.oplus.engineernetwork.call.autoanswer;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.oplus.engineernetwork.R;

import autoanswerapi.AutoAnswerListener;

public class AutoAnswer extends Activity implements View.OnClickListener, AutoAnswerListener {

    private void logDebug(String msg) {
        Log.d("AutoAnswer", msg);
    }

    private boolean autoAnswerEnabled;
    private AutoAnswerPresenter presenter;
    private Button answerButton;

    /**
     * Bound to the main looper; code 1000 stores the reported state, relabels the button and
     * re-enables it after a tap.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logDebug("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1000:
                    autoAnswerEnabled = (boolean) msg.obj;
                    answerButton.setEnabled(true);
                    logDebug("handleMessage EVENT_UPDATE_AUTO_ANSWER_STATE mAutoAnswer:"
                            + autoAnswerEnabled);
                    answerButton.setText(autoAnswerEnabled ?
                            R.string.autoanswer_enabled : R.string.autoanswer_disabled);
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        logDebug("onClick mAutoAnswer:" + autoAnswerEnabled);
        // The label flips before the presenter confirms, and the button stays disabled until a
        // status arrives; a failed write produces no status from the presenter, so the button
        // stays off until the next query, such as the one in onResume.
        if (v.getId() == R.id.auto_answer_button) {
            answerButton.setText(autoAnswerEnabled ?
                    R.string.autoanswer_disabled : R.string.autoanswer_enabled);
            answerButton.setEnabled(false);
            presenter.setAutoAnswer(!autoAnswerEnabled);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_auto_answer);
        presenter = new AutoAnswerPresenter(this, this);
        answerButton = findViewById(R.id.auto_answer_button);
        answerButton.setOnClickListener(this);
        presenter.queryAutoAnswerStatus();
    }

    @Override
    protected void onResume() {
        super.onResume();
        presenter.queryAutoAnswerStatus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.release();
        logDebug("onDestroy");
    }

    @Override
    public void onAutoAnswerStatus(boolean enabled) {
        // Called from the presenter's worker thread, so the value is boxed into obj and handed to
        // the main handler instead of touching the button directly.
        Message message = handler.obtainMessage(1000);
        message.obj = enabled;
        handler.sendMessage(message);
    }
}
