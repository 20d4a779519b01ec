/*
 * Sends a cell lock request for one SIM slot and radio technology, after checking the user's
 * input. onCreate binds the views, defaults to slot 0 and 2G with only the ARFCN row visible, and
 * then opens a password dialog that closes the activity unless the expected code is entered. The
 * radio buttons clear the inputs, set mSimSlot or mRadioTech, and show the rows that technology
 * needs. Set runs checkParameterValidity and then checkLockParams before calling garraNor, while
 * Clean calls lockBand. Results come back through onResult and are re-posted to the handler, which
 * shows them as toasts.
 */
package com.oplus.engineernetwork.register.lockcellinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import java.util.HashMap;

import garranor.GarraNorListener;
import garranor.GarraNorPresenter;

import util.FeatureFlags;

/**
 * Locks or unlocks the serving cell for the chosen SIM slot and radio technology through
 * GarraNorPresenter. It also receives the outcome as its GarraNorListener.
 */
public class GarraNorInfoActivity extends Activity implements View.OnClickListener, GarraNorListener {

    private LinearLayout pciLayout;
    private LinearLayout scsLayout;
    private LinearLayout bandLayout;
    private EditText arfcnEdit;
    private EditText pciEdit;
    private EditText scsEdit;
    private EditText bandEdit;

    private Button setButton;
    private Button cleanButton;

    private RadioButton sim1Radio;
    private RadioButton sim2Radio;
    private RadioButton radio2g;
    private RadioButton radio3g;
    private RadioButton radio4g;
    private RadioButton radio5g;

    private GarraNorPresenter cellLockManager;

    /**
     * Stays -1 only until onCreate sets it to 0; the SIM radios then switch it between 0 and 1.
     */
    private int mSimSlot = -1;
    /**
     * Technology code set by the radios: 0 for 2G, 3 for 3G, 4 for 4G and 5 for 5G. Validation,
     * row visibility and the request all branch on it.
     */
    private int mRadioTech = 0;
    /**
     * These four values are filled by readInputs and keep their last parsed values until the next
     * Set. mSubcarrierSpacing holds an SCS_MAP index, not kHz.
     */
    private int mArfcn = 0;
    private int mPci = 0;
    private int mSubcarrierSpacing = 0;
    private int mBand = 0;

    /**
     * Gates only log(); the Log.d call in onCreate prints regardless.
     */
    private static boolean DEBUG = true;

    /**
     * Read once when the class loads; onCreate disables the 5G radio when it is false.
     */
    private static final boolean SUPPORT_5G = FeatureFlags.isNrSupported();
    // Subcarrier spacing in kHz mapped to its index
    private static final HashMap<Integer, Integer> SCS_MAP = new HashMap<Integer, Integer>() {{
        put(15, 0);
        put(30, 1);
        put(60, 2);
        put(120, 3);
    }};

    private void log(String msg) {
        if (DEBUG) {
            Log.d("GarraNorInfoActivity", msg);
        }
    }

    /**
     * Checks only that the fields required for mRadioTech are filled. 2G needs ARFCN, 4G needs
     * ARFCN and PCI, and 5G also needs SCS; band is optional. Missing input produces a toast,
     * while 3G and unknown codes return false silently.
     */
    private boolean checkParameterValidity() {
        switch (mRadioTech) {
            case 0:
                if (isEmpty(arfcnEdit)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_cell_input_notify), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            case 3:
                log("checkParameterValidity not support 3G cell lock!");
                return false;
            case 4:
                if (isEmpty(arfcnEdit) || isEmpty(pciEdit)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_cell_input_notify), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            case 5:
                if (isEmpty(arfcnEdit) || isEmpty(pciEdit) || isEmpty(scsEdit)) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.lock_cell_input_notify), Toast.LENGTH_SHORT).show();
                    return false;
                } else {
                    return true;
                }
            default:
                return false;
        }
    }

    /**
     * Parses the fields through readInputs, then range-checks them per technology. 2G checks the
     * ARFCN ranges, 4G checks that the ARFCN is non-negative and the PCI is in range, and 5G
     * checks only the band/SCS pair. Each failing helper shows its own toast.
     */
    private boolean checkLockParams() {
        boolean checkPass = false;
        readInputs();
        switch (mRadioTech) {
            case 0:
                checkPass = checkArfcnRange(mArfcn);
                break;
            case 3:
                log("checkParameterValidity not support 3G cell lock!");
                break;
            case 4:
                if (checkArfcnNotNegative(mArfcn) && checkPciRange(mPci)) {
                    checkPass = true;
                }
                break;
            case 5:
                checkPass = checkTechBandCombination(mBand, mSubcarrierSpacing);
                break;
            default:
                break;
        }
        return checkPass;
    }

    /**
     * Called on every radio change and on Clean, so text typed for one slot or technology is never
     * carried into the next.
     */
    private void clearInputs() {
        arfcnEdit.setText("");
        pciEdit.setText("");
        scsEdit.setText("");
        bandEdit.setText("");

    }

    /**
     * The ARFCN is parsed for every technology, the PCI for 4G and 5G, and SCS and band only for
     * 5G. For example, SCS "30" becomes index 1, while "45" falls back to 0, the same index as 15
     * kHz. An empty band field yields band 0.
     */
    private void readInputs() {
        if (arfcnEdit.getText() != null) {
            mArfcn = Integer.parseInt(arfcnEdit.getText().toString());
        }
        if (mRadioTech == 4 || mRadioTech == 5) {
            mPci = Integer.parseInt(pciEdit.getText().toString());
        }
        if (mRadioTech == 5) {
            int tmpSCS = Integer.parseInt(scsEdit.getText().toString());
            // Limits lookups to keys present in SCS_MAP, because get on a missing key returns null
            // and unboxing that into an int would throw.
            if (tmpSCS == 15 || tmpSCS == 30 || tmpSCS == 60 || tmpSCS == 120) {
                mSubcarrierSpacing = SCS_MAP.get(tmpSCS);
            } else {
                mSubcarrierSpacing = 0;
            }
        }
        if (mRadioTech == 5) {
            if (isEmpty(bandEdit)) {
                mBand = 0;
            } else {
                mBand = Integer.parseInt(bandEdit.getText().toString());

            }
        }
    }

    /**
     * True for null text or an empty string; text made only of spaces counts as filled.
     */
    private boolean isEmpty(EditText emptyEdit) {
        boolean isEmpty = false;
        if (emptyEdit.getText() == null) {
            isEmpty = true;
        } else {
            if (emptyEdit.getText().toString().equals("") || emptyEdit.getText().toString() == null) {
                isEmpty = true;
            }
        }
        return isEmpty;
    }

    private boolean checkArfcnNotNegative(int arfcn) {
        boolean isLegal = true;
        if (arfcn < 0) {
            isLegal = false;
            Toast.makeText(this, getResources().getString(R.string.lock_cell_arfcn_invalid), Toast.LENGTH_SHORT).show();
        }
        return isLegal;
    }

    /**
     * Accepts 65535 or any value in 0–124, 512–885 or 975–1023. For example, 600 passes, while 200
     * fails and shows the invalid-ARFCN toast.
     */
    private boolean checkArfcnRange(int arfcn) {
        boolean isLegal = true;
        if (arfcn == 65535 || (arfcn >= 0 && arfcn <= 124) || (arfcn >= 975 && arfcn <= 1023) || (arfcn >= 512 && arfcn <= 885)) {
            isLegal = true;
        } else {
            isLegal = false;
            Toast.makeText(this, getResources().getString(R.string.lock_cell_arfcn_invalid), Toast.LENGTH_SHORT).show();
        }
        return isLegal;
    }

    /**
     * Valid PCI is 0 to 504 inclusive. For example, 504 passes and 505 toasts.
     */
    private boolean checkPciRange(int pci) {
        boolean isLegal = true;
        if (pci < 0 || pci > 504) {
            isLegal = false;
            Toast.makeText(this, getResources().getString(R.string.lock_cell_pci_invalid), Toast.LENGTH_SHORT).show();
        }
        return isLegal;
    }

    /**
     * Works as a deny list: only the listed band and SCS-index pairs are rejected, and everything
     * else passes. For example, band 51 with index 1 (30 kHz) is refused, while band 78 with any
     * index, or an empty band (0), is allowed.
     */
    private boolean checkTechBandCombination(int band, int scs) {
        boolean isLegal = true;
        if ((band == 5 && scs == 2) || (band == 8 && scs == 2) || (band == 12 && scs == 2) || (band == 14 && scs == 2) || (band == 18 && scs == 2)
                || (band == 20 && scs == 2) || (band == 26 && scs == 2) || (band == 28 && scs == 2) || (band == 29 && scs == 2) || (band == 30 && scs == 2)
                || (band == 51 && (scs == 1 || scs == 2)) || (band == 76 && (scs == 1 || scs == 2)) || (band == 81 && scs == 2) || (band == 82 && scs == 2) || (band == 83 && scs == 2) || (band == 89 && scs == 2)
                || (band == 91 && (scs == 1 || scs == 2)) || (band == 92 && scs == 2) || (band == 93 && (scs == 1 || scs == 2)) || (band == 94 && scs == 2)) {
            isLegal = false;
            Toast.makeText(this, getResources().getString(R.string.lock_cell_info_error), Toast.LENGTH_SHORT).show();
        }
        return isLegal;
    }

    /**
     * Shows the lock or unlock result on the main thread. "what" 1000 means lock and 1001 means
     * unlock, as set in onResult, and "result" 0 means success.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1000:
                    Bundle bundleLock = msg.getData();
                    if (bundleLock == null) {
                        log("handleMessage bundle is null!");
                        return;
                    }
                    // A missing "result" key reads as 0 and is shown as success.
                    int lockResult = bundleLock.getInt("result");
                    Toast.makeText(GarraNorInfoActivity.this, (lockResult == 0) ? getResources().getString(R.string.lock_cell_success) : getResources().getString(R.string.lock_cell_fail), Toast.LENGTH_SHORT).show();
                    break;
                case 1001:
                    Bundle bundleUnlock = msg.getData();
                    if (bundleUnlock == null) {
                        log("handleMessage bundle is null!");
                        return;
                    }
                    int unlockResult = bundleUnlock.getInt("result");
                    Toast.makeText(GarraNorInfoActivity.this, (unlockResult == 0) ? getResources().getString(R.string.unlock_cell_success) : getResources().getString(R.string.unlock_cell_fail), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_lock_cell_info);
        // Keeps the whole screen out of autofill, matching the setting on the password field.
        getWindow().getDecorView().setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        cellLockManager = new GarraNorPresenter(this, this);

        arfcnEdit = findViewById(R.id.lock_cell_arfcn_et);
        pciEdit = findViewById(R.id.lock_cell_pci_et);
        scsEdit = findViewById(R.id.lock_cell_scs_et);
        bandEdit = findViewById(R.id.lock_cell_band_et);

        pciLayout = findViewById(R.id.lock_cell_pci_ll);
        scsLayout = findViewById(R.id.lock_cell_scs_ll);
        bandLayout = findViewById(R.id.lock_cell_band_ll);
        setButton = findViewById(R.id.lock_cell_set_bt);
        cleanButton = findViewById(R.id.lock_cell_clean_bt);

        sim1Radio = findViewById(R.id.lock_cell_sim1_rb);
        sim2Radio = findViewById(R.id.lock_cell_sim2_rb);
        radio2g = findViewById(R.id.lock_cell_2g_rb);
        radio3g = findViewById(R.id.lock_cell_3g_rb);
        radio4g = findViewById(R.id.lock_cell_4g_rb);
        radio5g = findViewById(R.id.lock_cell_5g_rb);

        setButton.setOnClickListener(this);
        cleanButton.setOnClickListener(this);
        sim1Radio.setOnClickListener(this);
        sim2Radio.setOnClickListener(this);
        radio2g.setOnClickListener(this);
        radio3g.setOnClickListener(this);
        radio4g.setOnClickListener(this);
        radio5g.setOnClickListener(this);

        // These defaults match the 2G radio branch in onClick: slot 0, technology 0 and only the
        // ARFCN row shown.
        mSimSlot = 0;
        mRadioTech = 0;
        pciLayout.setVisibility(View.GONE);
        scsLayout.setVisibility(View.GONE);
        bandLayout.setVisibility(View.GONE);
        // The 3G option is never selectable here, and both validation methods also reject code 3.
        radio3g.setEnabled(false);
        boolean support5G = SUPPORT_5G;
        Log.d("GarraNorInfoActivity", "onCreate: mSupport5G: " + support5G);
        if (!support5G) {
            radio5g.setEnabled(false);
        }
        // Shown last, after every view is bound, because the dialog's buttons call
        // setInputsEnabled on those views.
        showPasswordDialog();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Set only by the dialog's positive button and read by its dismiss listener to decide whether
     * the activity stays open.
     */
    private boolean isPasswordVerified = false;

    // The activity is closed unless the correct password is entered
    private void showPasswordDialog() {
        // Phone-style keypad limited to 10 characters.
        final EditText editText = new EditText(this);
        editText.setImportantForAutofill(View.IMPORTANT_FOR_AUTOFILL_NO_EXCLUDE_DESCENDANTS);
        editText.setInputType(InputType.TYPE_CLASS_PHONE);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});

        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(getResources().getString(R.string.confirm_text))
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(editText)
                .setNegativeButton(getResources().getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                    // The dialog is not cancelable, so its buttons are the only way out, and
                    // Cancel ends the activity directly.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                })
                .setPositiveButton(getResources().getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String inputStr = editText.getText().toString();
                        // A matching code sets the flag before dismissing, so the dismiss listener
                        // keeps the activity open.
                        if (inputStr.equals("3344")) {
                            isPasswordVerified = true;
                            setInputsEnabled(true);
                            dialog.dismiss();
                        } else {
                            // AlertDialog buttons dismiss the dialog after their handler runs, so
                            // after this toast the dismiss listener sees the flag false and
                            // finishes the activity.
                            isPasswordVerified = false;
                            setInputsEnabled(false);
                            Toast.makeText(GarraNorInfoActivity.this, getResources().getString(R.string.wrong_pw), Toast.LENGTH_SHORT).show();
                        }
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (!isPasswordVerified) {
                            finish();
                        }
                    }
                })
                .show();
    }

    /**
     * Toggles only the text fields and the two action buttons; the SIM and technology radios keep
     * their state.
     */
    private void setInputsEnabled(boolean enabled) {
        arfcnEdit.setEnabled(enabled);
        pciEdit.setEnabled(enabled);
        scsEdit.setEnabled(enabled);
        bandEdit.setEnabled(enabled);

        setButton.setEnabled(enabled);
        cleanButton.setEnabled(enabled);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the presenter to unlock while the activity is being destroyed.
        cellLockManager.unlock();
    }

    @Override
    public void onResult(Bundle bundle) {
        if (bundle == null) {
            log("updateLockOrUnlockResult bundle is null!");
            return;
        }

        // "isLock" true maps to 1000 (lock). Otherwise, including when the key is absent,
        // getBoolean gives false and the message uses 1001 (unlock).
        int messageType = (bundle.getBoolean("isLock")) ? 1000 : 1001;
        Message msg = handler.obtainMessage(messageType);
        msg.setData(bundle);
        // Posting through the handler runs the toast on the handler's looper thread instead of
        // whatever thread delivered the callback.
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        log("onClick");
        switch (v.getId()) {
            // Changing the SIM clears the fields but keeps the selected technology and its visible
            // rows.
            case R.id.lock_cell_sim1_rb:
                clearInputs();
                mSimSlot = 0;
                break;
            case R.id.lock_cell_sim2_rb:
                clearInputs();
                mSimSlot = 1;
                break;
            case R.id.lock_cell_2g_rb:
                clearInputs();
                mRadioTech = 0;
                pciLayout.setVisibility(View.GONE);
                scsLayout.setVisibility(View.GONE);
                bandLayout.setVisibility(View.GONE);
                break;
            case R.id.lock_cell_3g_rb:
                // Unlike the other technology branches, this one leaves row visibility unchanged.
                clearInputs();
                mRadioTech = 3;
                break;
            case R.id.lock_cell_4g_rb:
                clearInputs();
                mRadioTech = 4;
                pciLayout.setVisibility(View.VISIBLE);
                scsLayout.setVisibility(View.GONE);
                bandLayout.setVisibility(View.GONE);
                break;
            case R.id.lock_cell_5g_rb:
                clearInputs();
                mRadioTech = 5;
                pciLayout.setVisibility(View.VISIBLE);
                scsLayout.setVisibility(View.VISIBLE);
                bandLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.lock_cell_set_bt:
                // The short circuit means checkLockParams, whose readInputs parses every field,
                // runs only after the required fields are confirmed non-empty.
                if (!checkParameterValidity() || !checkLockParams()) {
                    return;
                }
                log("onClick mRadioTech:" + mRadioTech + "," + mArfcn + "," + mPci + "," + mSubcarrierSpacing + ",mBand:" + mBand);
                // The slot, technology and parsed values are passed as they stand, with the last
                // two arguments fixed at 0.
                cellLockManager.garraNor(mSimSlot, mRadioTech, mArfcn, mPci, mSubcarrierSpacing, mBand, 0, 0);
                break;
            case R.id.lock_cell_clean_bt:
                clearInputs();
                log("onClick mRadioTech:" + mRadioTech);
                // Clean runs no validation: it empties the fields and calls lockBand with only the
                // current slot and technology.
                cellLockManager.lockBand(mSimSlot, mRadioTech);
                break;

        }
    }
}
