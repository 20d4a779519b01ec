/*
 * Lets a lab-test build flip the stored fixed-antenna position and then reboot. onCreate reads the
 * position from a system property into fixAntPos. showFixDialog then shows a non-cancelable dialog
 * that offers "-1" when the stored value is "0" and "0" for any other value. On OK the handler
 * writes the new value to fixAntPos and calls applyFixAntenna, which stores the position in every
 * case; it also sends force commands through PowerTuningPresenter only when antenna fix is
 * supported, and otherwise shows a progress dialog. The handler then reboots the device. Cancel
 * finishes the activity.
 */
package com.oplus.engineernetwork.rf.powerantennatuning;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.power.PowerTuningPresenter;

import util.SystemPropertyUtil;

/**
*这个类应该用于Lab版本测试
*/
public class ForceAntennaForLabTest extends Activity {
    /**
     * Read once at class load. When false, applyFixAntenna sends no force commands; it only shows
     * a progress dialog and stores the position.
     */
    private static final boolean antennaFixEnabled = SystemPropertyUtil.isAntennaFixSupported();
    /**
     * True only when the lab-test flag property is exactly "1"; onCreate turns other builds away.
     */
    private static final boolean labTestVersion = SystemPropertyUtil.getLabTestFlag().equals("1");
    private PowerTuningPresenter antennaController;
    /**
     * Holds the position as stored in the property ("1", "0" or "-1"). onCreate sets it from the
     * property and the dialog's OK handler overwrites it.
     */
    private String fixAntPos;
    private ProgressDialog progressDialog = null;
    /**
     * Read once at class load and passed as the slot of every force command.
     */
    private static final int simSlot = SystemPropertyUtil.getSimSlot();

    /**
     * With enable set, "1" sends tas 1 and primary 1, "0" sends 1 and 0, and "-1" sends 0 and 0,
     * each with command 1, then stores the same string; any other value does nothing. Without
     * enable, no commands go out: it shows a progress dialog and stores "0", or "-1" for any other
     * value.
     */
    private void applyFixAntenna(Context context, boolean enable) {
        if (enable) {
            switch (fixAntPos) {
                case "1":
                    sendAntennaCommand(1, 1, 1);
                    SystemPropertyUtil.setFixAntPos("1");
                    break;
                case "0":
                    sendAntennaCommand(1, 0, 1);
                    SystemPropertyUtil.setFixAntPos("0");
                    break;
                case "-1":
                    sendAntennaCommand(0, 0, 1);
                    SystemPropertyUtil.setFixAntPos("-1");
                    break;
            }
        } else {
            // Created only once, indeterminate and not cancelable (the true, false arguments); the
            // OK handler reboots right after this call.
            if (progressDialog == null) {
                progressDialog =
                        ProgressDialog.show(context, "Fixing Antenna",
                                "Please wait...",
                                true, false);
            }
            if (fixAntPos.equals("0")) {
                SystemPropertyUtil.setFixAntPos("0");
            } else {
                SystemPropertyUtil.setFixAntPos("-1");
            }
        }
    }

    private void logMessage(String txt) {
        Log.d("ForceAntennaForLabTest", txt);
    }

    /**
     * Sends the same tas, primary and command values for the third-argument values 1, 3, 4, 5 and
     * 6, in that order, all on simSlot.
     */
    private void sendAntennaCommand(int tasValue, int primaryAntValue, int command) {
        antennaController.setTasForceIdxByRat(simSlot, tasValue, 1, primaryAntValue, command);
        antennaController.setTasForceIdxByRat(simSlot, tasValue, 3, primaryAntValue, command);
        antennaController.setTasForceIdxByRat(simSlot, tasValue, 4, primaryAntValue, command);
        antennaController.setTasForceIdxByRat(simSlot, tasValue, 5, primaryAntValue, command);
        antennaController.setTasForceIdxByRat(simSlot, tasValue, 6, primaryAntValue, command);
    }

    private void showFixDialog(Context context) {
        logMessage("Ant handleSwitch, mFixAntPos: " + fixAntPos);
        // Any position other than "0", including "1" and "-1", is offered a switch to "0"; a
        // stored "0" is offered "-1". Both branches reboot on OK and finish on cancel.
        if (!fixAntPos.equals("0")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.force_ant_for_lab_title);
            builder.setMessage(R.string.force_ant_for_lab_hint_down);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.force_ant_for_lab_ok, new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onClick(DialogInterface dialog, int which) {
                    // Must be set before applyFixAntenna, which reads the field rather than taking
                    // the position as a parameter.
                    fixAntPos = "0";
                    applyFixAntenna(ForceAntennaForLabTest.this, antennaFixEnabled);
                    dialog.dismiss();
                    // reboot(null) restarts the device with no reason string; it needs the reboot
                    // permission, which is why the lint check is suppressed.
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        powerManager.reboot(null);
                    }
                }
            });
            builder.setNegativeButton(R.string.force_ant_for_lab_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Cancel leaves the stored position untouched and closes the activity.
                    ForceAntennaForLabTest.this.finish();
                }
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.force_ant_for_lab_title);
            builder.setMessage(R.string.force_ant_for_lab_hint_default);
            builder.setCancelable(false);
            builder.setPositiveButton(R.string.force_ant_for_lab_ok, new DialogInterface.OnClickListener() {
                @Override
                @SuppressLint("MissingPermission")
                public void onClick(DialogInterface dialog, int which) {
                    fixAntPos = "-1";
                    applyFixAntenna(ForceAntennaForLabTest.this, antennaFixEnabled);
                    dialog.dismiss();
                    PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    if (powerManager != null) {
                        powerManager.reboot(null);
                    }
                }
            });
            builder.setNegativeButton(R.string.force_ant_for_lab_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    ForceAntennaForLabTest.this.finish();
                }
            });
            builder.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_force_antenna);
        if (!labTestVersion) {
            Toast.makeText(ForceAntennaForLabTest.this, "It's not allowed for non-labtest version",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
        // With null as the second argument no PowerTuningListener is passed, unlike the other
        // screens, so this screen handles no results.
        antennaController = new PowerTuningPresenter(this, null);
        // Must be read before showFixDialog, which picks its dialog from this value.
        fixAntPos = SystemPropertyUtil.getFixAntPos();
        logMessage("onCreate mFixAntPos:" + fixAntPos);
        showFixDialog(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
