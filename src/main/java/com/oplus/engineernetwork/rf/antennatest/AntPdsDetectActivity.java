/*
 * Reads a comma-separated pass/fail report from a proc node each time the screen resumes, colors
 * and labels two result views, and reports a combined outcome to the telephony layer. onCreate
 * binds the two TextViews, onResume calls refreshPdsResult, and that method parses, displays and
 * reports in one pass, so the labels reflect what the node held at the last resume. Nothing is
 * cached between resumes; every return to the foreground reads the node again.
 */
package com.oplus.engineernetwork.rf.antennatest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import util.ProcFileReader;

import app.engineer.telephony.OplusTelephonyReflect;

public class AntPdsDetectActivity extends Activity {
    private static final String PROC_NODE = "/proc/oplus_rf/rf_pds";
    private static final String TAG = "AntPdsDetectActivity";
    private TextView firstLevelView;
    private TextView secondLevelView;

    private void log(String msg) {
        Log.d(TAG, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log("onCreate");
        setContentView(R.layout.activity_ant_pds_detect);
        this.firstLevelView = (TextView) findViewById(R.id.first_level_result);
        this.secondLevelView = (TextView) findViewById(R.id.second_level_result);
    }

    @Override
    protected void onResume() {
        super.onResume();
        log("onResume");
        refreshPdsResult();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        log("onDestroy");
    }

    private void refreshPdsResult() {
        // A null return means the read failed; that branch shows Unknown on both labels and does
        // not report anything to the telephony layer.
        String result = ProcFileReader.read(TAG, PROC_NODE);
        if (result != null) {
            log("get result from proc:" + result);
            String[] detail = result.split(",");
            // The node reports the second level first, then the first level
            boolean firstLevelResult = false;
            // A field counts as a pass only when it trims to exactly "0"; any other text,
            // including an empty string, is a fail. Example: "0, 1" gives second level Pass and
            // first level Fail, while "0" alone leaves first level Fail because there is no second
            // field.
            boolean secondLevelResult = (detail == null || detail.length <= 0) ? false : "0".equals(detail[0].trim());
            if (detail != null && detail.length > 1) {
                firstLevelResult = "0".equals(detail[1].trim());
            }
            log("first level result: " + firstLevelResult + ", second level result: " + secondLevelResult);
            if (firstLevelResult) {
                this.firstLevelView.setTextColor(-16711936);
                this.firstLevelView.setText("Pass");
            } else {
                this.firstLevelView.setTextColor(-65536);
                this.firstLevelView.setText("Fail");
            }
            if (secondLevelResult) {
                this.secondLevelView.setTextColor(-16711936);
                this.secondLevelView.setText("Pass");
            } else {
                this.secondLevelView.setTextColor(-65536);
                this.secondLevelView.setText("Fail");
            }
            // Item 100 gets 1 only when both levels passed and 2 otherwise; the "0, 1" example
            // reports 2.
            if (firstLevelResult & secondLevelResult) {
                OplusTelephonyReflect.setProductLineTestResult(100, 1);
            } else {
                OplusTelephonyReflect.setProductLineTestResult(100, 2);
            }
        } else {
            log("get result from proc fail");
            this.firstLevelView.setTextColor(-65536);
            this.firstLevelView.setText("Unknown");
            this.secondLevelView.setTextColor(-65536);
            this.secondLevelView.setText("Unknown");
        }
    }
}
