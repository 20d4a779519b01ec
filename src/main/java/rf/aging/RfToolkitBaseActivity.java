/*
 * Base screen for the RF toolkit that sets up the diagnostic channel through a shared
 * RfAgingHelper. onCreate must run first, because it fetches the helper and offline flag that
 * initDiagDci uses; showStartDialog then lets the user either start that setup or close the
 * screen. Subclasses set isTestRunning and override onStopTest, which onDestroy calls while a test
 * is still marked running.
 */
package rf.aging;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

import com.oplus.engineernetwork.R;

import util.FeatureFlags;

public class RfToolkitBaseActivity extends Activity {
    private RfAgingHelper helper;
    private boolean isOfflineMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.helper = RfAgingHelper.getInstance(this);
        this.isOfflineMode = FeatureFlags.isOfflineMode();
    }

    protected boolean isTestRunning = false;


    /**
     * Empty hook for subclasses; onDestroy passes false.
     */
    protected void onStopTest(boolean bIsStopWithDiag) {

    }

    /**
     * If the logging service property reads "running", a warning dialog is shown and init is
     * skipped entirely. Otherwise init runs with argument 3; any negative result shows a failure
     * dialog, with -3 choosing the offline warning text, and the outcome is logged either way.
     */
    protected void initDiagDci() {
        Resources resources = getResources();
        if ("running".equals(SystemProperties.get("init.svc.oplus_diag_mdlog_start", "unknown"))) {
            new AlertDialog.Builder(this).setTitle(resources.getString(R.string.title_tips)).setMessage(resources.getString(R.string.device_log_warning)).setPositiveButton(resources.getString(R.string.button_ok), null).show();
            return;
        }
        String log = "VeldaZoDiagDciI init succeed!";
        int init = this.helper.init(3, this.isOfflineMode);
        if (init < 0) {
            String string = resources.getString(R.string.init_ftm_failure);
            if (-3 == init) {
                string = resources.getString(R.string.offline_warning);
            }
            new AlertDialog.Builder(this).setTitle(resources.getString(R.string.title_tips)).setMessage(string).setPositiveButton(resources.getString(R.string.button_ok), null).show();
            log = "VeldaZoDiagDciI init fail!";
        }
        Log.e("OplusRfToolkitFactoryBase", log);
    }

    protected void showStartDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.item_rf_toolkit_diaglog_title));
        // The dialog can't be dismissed by back or outside taps, so it closes only through OK,
        // which runs initDiagDci, or Exit, which finishes the activity.
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.item_rf_toolkit_diaglog_warning));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RfToolkitBaseActivity.this.initDiagDci();
            }
        });
        builder.setNegativeButton("Exit", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RfToolkitBaseActivity.this.finish();
            }
        });
        builder.show();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.isTestRunning) {
            onStopTest(false);
        }
    }
}
