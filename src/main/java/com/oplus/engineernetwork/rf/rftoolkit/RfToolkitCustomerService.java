/*
 * Acts as a relay: on creation it launches WizardUI for a result, passing the mode as the ordinal
 * of a TestMode value. The mode is CustomService unless the launching intent's
 * DIAGNOSTIC_MODEL_TEST extra is true, which selects Diagnostic. When the wizard returns under
 * request code 1000, the result is passed on to this activity's caller and the activity finishes.
 * The lifecycle overrides only call super.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import util.SystemPropertyUtil;

public class RfToolkitCustomerService extends Activity {
    /**
     * Read once when the class is initialized; here it is only logged.
     */
    private static final boolean mtkPlatform = SystemPropertyUtil.isMtkPlatform();
    private boolean mIsDiagnosticModelTest = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // data may be null, so the PHENOMENON extra is read only when data is present and an empty
        // string is logged otherwise.
        Log.d("RfToolkitCustomerService", new StringBuilder("onCreate onActivityResult requestCode = ")
                .append(requestCode).append(",resultCode:").append(resultCode)
                .append(",data:").append(data != null ? data.getStringExtra("PHENOMENON") : "").toString());
        switch(requestCode) {
        case 1000: {
            // A wizard result of 1 is passed up as 1 without data. Any other code, RESULT_CANCELED
            // included, is passed up with the wizard's data, and the activity finishes in both
            // cases.
            if (resultCode == 1) {
                this.setResult(1);
            } else {
                this.setResult(resultCode, data);
            }
            this.finish();
            break;
        }
        default:
            break;
        }
    }

    @SuppressLint({"IntentDosDetector"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An absent extra gives false, which keeps CustomService mode.
        this.mIsDiagnosticModelTest = this.getIntent().getBooleanExtra("DIAGNOSTIC_MODEL_TEST", false);
        TestMode testMode = TestMode.CustomService;
        if (this.mIsDiagnosticModelTest) {
            testMode = TestMode.Diagnostic;
        }
        Log.d("RfToolkitCustomerService", "onCreate mtkPlatform = " + mtkPlatform + ",mIsDiagnosticModelTest:" + this.mIsDiagnosticModelTest);
        Intent intent = new Intent(this, WizardUI.class);
        // The mode travels as an int ordinal, so its meaning depends on the order of TestMode's
        // constants.
        intent.putExtra("WizardMode", testMode.ordinal());
        this.startActivityForResult(intent, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
