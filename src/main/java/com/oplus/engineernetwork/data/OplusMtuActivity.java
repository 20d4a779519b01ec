/*
 * Shows the current MTU read through SystemPropertyUtil and lets the user write a new value. On a
 * click, onClick checks that the input is non-empty and between 68 and 10000 inclusive. It writes
 * the typed string with setMtu, then calls showMtu so the label shows what getMtu returns after
 * the write. onCreate fills the label once at start.
 */
package com.oplus.engineernetwork.data;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class OplusMtuActivity extends Activity implements View.OnClickListener {
    private TextView mtuValueView;
    private EditText mtuInput;
    private Button setMtuButton;

    private int getMtu() {
        return SystemPropertyUtil.getMtu();
    }

    private void showMtu() {
        int mtuValue = getMtu();
        // The label always comes from a fresh read, not from the typed input.
        mtuValueView.setText("MTU = " + mtuValue);
    }

    private void setMtu(String mtuValue) {
        SystemPropertyUtil.setMtu(mtuValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_mtu:
                String mtuInputStr = mtuInput.getText().toString();
                // Empty input does nothing and shows no toast.
                if (!TextUtils.isEmpty(mtuInputStr)) {
                    int mtuInputInt = Integer.parseInt(mtuInputStr);
                    // Bounds are inclusive; for example, 1500 or 68 is accepted, while 67 or 10001
                    // shows the illegal-value toast.
                    if (mtuInputInt >= 68 && mtuInputInt <= 10000) {
                        // The original string, not the parsed int, is passed on, so text such as
                        // "01500" is handed over with its leading zero.
                        setMtu(mtuInputStr);
                        showMtu();
                        Toast.makeText(getApplicationContext(), R.string.set_mtu_done,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.inlegal_mtu,
                                Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oplus_mtu);
        mtuValueView = (TextView) findViewById(R.id.mtu_value);
        mtuInput = (EditText) findViewById(R.id.mtu_set_value);
        setMtuButton = (Button) findViewById(R.id.set_mtu);
        setMtuButton.setOnClickListener(this);
        showMtu();
    }
}
