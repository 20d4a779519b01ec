/*
 * Dialog-only activity for clearing a regional network lock. onCreate asks OplusTelephonyManager2
 * for the lock state with event 2011. If "netlockstate" is "1" it shows a password dialog that
 * cannot be cancelled; otherwise it shows a toast and finishes. A password from the keyboard
 * action or the positive button goes to verifyPassword, which checks it with event 1002. On a
 * match it sends event 2012 with state "0" and the region country, and only a true "result" from
 * that call dismisses the dialog and finishes. The cancel button dismisses and finishes without
 * any request.
 */
package com.oplus.engineernetwork.register.explock;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.lang.reflect.Field;

import app.engineer.telephony.OplusTelephonyManager2;

public class RegionNetLockDialogExp extends Activity {
    private AlertDialog mDialog;
    private EditText mInput;
    private OplusTelephonyManager2 mOplusTelephonyManager;

    private boolean isNetLockOn(Bundle result) {
        String netlockState = "";
        try {
            // If the query returned a null bundle, the exception is caught and the state stays "",
            // so the lock reads as off.
            netlockState = result.getString("netlockstate");
        } catch (Exception e) {
            Log.d("RegionNetLockDialogExp", "clear matchUnLock Exception e:" + e.toString());
        }
        Log.i("RegionNetLockDialogExp", "RegionNetlock status = " + netlockState);
        // Only the exact string "1" counts as locked; null, "" and "0" all read as off.
        if ("1".equals(netlockState)) {
            return true;
        }
        return false;
    }

    private void dismissDialog() {
        try {
            // Skips the dismiss when there is no dialog, when it is already hidden or when the
            // activity is finishing. An IllegalArgumentException from a detached window is logged
            // instead of thrown.
            if (this.mDialog != null && this.mDialog.isShowing() && !isFinishing()) {
                this.mDialog.dismiss();
            }
        } catch (IllegalArgumentException e) {
            Log.w("RegionNetLockDialogExp", "Trying to dismiss a dialog not connected to the current UI");
        }
    }

    private void dismissAndFinish() {
        dismissDialog();
        finish();
    }

    private void showUnlockDialog(Context context) {
        this.mInput = new EditText(context);
        this.mInput.setInputType(1);
        this.mInput.setImeOptions(6);
        this.mInput.requestFocus();
        this.mInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override // android.widget.TextView.OnEditorActionListener
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // actionId 6 matches the IME option set above, so the keyboard's action key
                // submits the password. Other actions are consumed with no effect.
                if (actionId == 6) {
                    String password = RegionNetLockDialogExp.this.mInput.getText().toString();
                    // The field is cleared before the check, so after a wrong password the user
                    // types into an empty field.
                    RegionNetLockDialogExp.this.mInput.setText((CharSequence) null);
                    RegionNetLockDialogExp.this.verifyPassword(password);
                    return true;
                }
                return true;
            }
        });
        // Because the dialog cannot be cancelled, the back key does not close it; it closes only
        // through the cancel button or a successful clear.
        this.mDialog = new AlertDialog.Builder(context).setTitle(R.string.regionnetlock_clear).setMessage(R.string.regionnetlock_clear_hint).setView(this.mInput).setCancelable(false).setPositiveButton(R.string.regionnetlock_sure, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int whichButton) {
                // Keep the dialog open after the button is pressed
                try {
                    // Sets the private mShowing field declared on the dialog's superclass to
                    // false. Any failure, such as a missing field or refused access, is swallowed,
                    // and the password check below runs anyway.
                    if (dialog != null && dialog.getClass().getSuperclass() != null) {
                        Class superCls = dialog.getClass().getSuperclass();
                        Field field = superCls.getDeclaredField("mShowing");
                        field.setAccessible(true);
                        field.set(dialog, Boolean.FALSE);
                    }
                } catch (Exception e) {
                }
                String password = RegionNetLockDialogExp.this.mInput.getText().toString();
                RegionNetLockDialogExp.this.mInput.setText((CharSequence) null);
                RegionNetLockDialogExp.this.verifyPassword(password);
            }
        }).setNegativeButton(R.string.regionnetlock_cancel, new DialogInterface.OnClickListener() {
            @Override // android.content.DialogInterface.OnClickListener
            public void onClick(DialogInterface dialog, int whichButton) {
                RegionNetLockDialogExp.this.dismissAndFinish();
            }
        }).create();
        this.mDialog.show();
    }

    private void verifyPassword(String input) {
        Bundle bundle = new Bundle();
        bundle.putString("password", input);
        bundle.putInt("type", 0);
        // Request 1002 with type 0; the reply's "matchUnLock" decides. A null reply throws inside
        // the try and counts as no match.
        Bundle retBundle = this.mOplusTelephonyManager.requestForTelephonyEvent(0, 1002, bundle);
        boolean ret = false;
        try {
            ret = retBundle.getBoolean("matchUnLock");
        } catch (Exception e) {
            Log.d("RegionNetLockDialogExp", "clear matchUnLock Exception e: " + e.toString());
        }
        Log.i("RegionNetLockDialogExp", "input ret " + ret);
        // The toast shows for both outcomes before the clear request, so the "right" message
        // appears even if the clear that follows fails.
        Toast.makeText(this, ret ? R.string.regionnetlock_password_right : R.string.regionnetlock_password_wrong, 1).show();
        if (ret) {
            Bundle bundleSend = new Bundle();
            bundleSend.putString("netlockstate", "0");
            // The country comes from a system property, and "IN" is used when that property is
            // unset.
            bundleSend.putString("netlockcountry", SystemProperties.get("ro.oplus.radio.region_netlock_country", "IN"));
            Bundle bundleReceive = this.mOplusTelephonyManager.requestForTelephonyEvent(0, 2012, bundleSend);
            try {
                boolean result = bundleReceive.getBoolean("result");
                // A false result, or a null reply caught below, leaves the dialog open so the user
                // can try again.
                if (result) {
                    dismissAndFinish();
                }
            } catch (Exception e2) {
                Log.d("RegionNetLockDialogExp", "clear matchUnLock Exception e: " + e2.toString());
            }
        }
    }

    @Override // android.app.Activity
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mOplusTelephonyManager = OplusTelephonyManager2.getInstance(this);
        Bundle bundle = this.mOplusTelephonyManager.requestForTelephonyEvent(0, 2011, null);
        if (isNetLockOn(bundle)) {
            showUnlockDialog(this);
        } else {
            Log.i("RegionNetLockDialogExp", "RegionNetLock is off");
            // When the lock is already off, the toast reuses the "password right" string.
            Toast.makeText(this, R.string.regionnetlock_password_right, 1).show();
            finish();
        }
    }

    @Override // android.app.Activity
    protected void onResume() {
        super.onResume();
    }
}
