/*
 * Lets the user view and set a packet size through SystemPropertyUtil, with one EditText serving
 * as both display and input. onCreate fills the field with getPktSize. onClick checks that the
 * input is non-empty and within 0 to 65535 inclusive, writes the typed string, and then calls
 * showPktSize. That call replaces the field text with the value read back, so the field shows what
 * is stored rather than what was typed.
 */
package com.oplus.engineernetwork.data;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import util.SystemPropertyUtil;

public class OplusTcpDumpActivity extends Activity implements View.OnClickListener {
    private EditText pktSizeInput;
    private Button setPktSizeButton;

    private int getPktSize() {
        return  SystemPropertyUtil.getPktSize();
    }
    private void logDebug(String info) {
        Log.d("OplusTcpDump", info);
    }
    private void showPktSize() {
        int pktSizeValue = getPktSize();
        logDebug("pktSizeValue:" + pktSizeValue);
        // Concatenating with "" turns the int into decimal text for the field.
        pktSizeInput.setText("" +pktSizeValue);
    }

    private void setPktSize(String pktSizeValue) {
        SystemPropertyUtil.setPktSize(pktSizeValue);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.set_PktSize:
                String pktSizeInputStr = pktSizeInput.getText().toString();
                // Empty input does nothing and shows no toast.
                if (!TextUtils.isEmpty(pktSizeInputStr)) {
                    int pktInputInt = Integer.parseInt(pktSizeInputStr);
                    // Bounds are inclusive; for example, 0 and 65535 are accepted, while 65536 or
                    // -1 shows the illegal-size toast.
                    if (pktInputInt >= 0 && pktInputInt <= 65535) {
                        // The typed string is passed unchanged, and the read-back that follows
                        // overwrites the field with the stored value.
                        setPktSize(pktSizeInputStr);
                        showPktSize();
                        Toast.makeText(getApplicationContext(), R.string.set_mtu_done,
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.inlegal_pktsize,
                                Toast.LENGTH_LONG).show();
                            }
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_oplus_tcpdump);
        TextView PktSizeView = (TextView) findViewById(R.id.PktSize);
        pktSizeInput = (EditText) findViewById(R.id.PktSize_set_value);
        setPktSizeButton = (Button) findViewById(R.id.set_PktSize);
        setPktSizeButton.setOnClickListener(this);
        // Fills the field at start so the user edits the current value.
        showPktSize();
    }
}
