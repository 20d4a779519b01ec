/*
 * Edits one emergency-number entry as a preference screen and sends it back to EccListActivity. It
 * receives the entry, its row position, a writable flag and whether this is an edit or an add, and
 * it works on a copy while keeping the received entry as the baseline. Each accepted preference
 * change is written into the copy, the summaries are redrawn from it, and mDataChanged is set when
 * the copy differs from the baseline. Save returns the copy with position, ismodified and
 * isDataChanged in the extras. Reset restores the copy from the baseline, and cancel closes
 * without a result.
 */
package com.oplus.engineernetwork.call.ecc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.oplus.engineernetwork.R;

import app.radio.info.EccEntry;

import java.util.Set;

public class EccSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    /**
     * Working copy that receives every accepted change. sOrignalEccEntry stays as received and is
     * the baseline for change detection and reset.
     */
    private EccEntry mCacheCurrentEccEntry;
    private int mPhoneId;
    private boolean mWritable = false;
    /**
     * Becomes true when the copy differs from the baseline and is sent back as isDataChanged. Only
     * reset and cancel clear it.
     */
    private boolean mDataChanged = false;

    /**
     * True when editing an existing row and false when adding. It is passed back so the list
     * either replaces the row at position or appends.
     */
    private boolean mModifiedEccEntry = true;
    private EditTextPreference mcc;
    private EditTextPreference mnc;
    private EditTextPreference number;
    private MultiSelectListPreference mask;
    private MultiSelectListPreference category;
    private ListPreference mode;
    private ListPreference special;
    private EccEntry sOrignalEccEntry;
    /**
     * Row index in the caller's list, or -1 when no position was sent, as when adding.
     */
    private int position;

    private static final int MENU_SAVE_ECC = Menu.FIRST;
    private static final int MENU_RESET_ECC = MENU_SAVE_ECC + 1;
    private static final int MENU_CANCEL = MENU_RESET_ECC + 1;

    private void trace(String key) {
        // Debug tracing is disabled.
    }

    private void logInfo(String key) {
        Log.i("EccSettingActivity", key);
    }

    /**
     * Summaries are set from the working copy instead of from the preference values, so they must
     * be redrawn after every change to the copy.
     */
    public void updateSummaries() {
        logInfo("updateAllPrefSummary");
        mcc.setSummary(mCacheCurrentEccEntry.getMcc() + "");
        mnc.setSummary(mCacheCurrentEccEntry.getMnc() + "");
        number.setSummary(mCacheCurrentEccEntry.getNumber());
        mask.setSummary(getSummary(mCacheCurrentEccEntry.getMask(), mask, "mask"));
        category.setSummary(getSummary(mCacheCurrentEccEntry.getCategory(), category, "Category"));
        mode.setSummary(getSummary(mCacheCurrentEccEntry.getMode() + "", mode, "Mode"));
        special.setSummary(getSummary(mCacheCurrentEccEntry.getSpecial() + "", special, "Special"));

    }

    /**
     * Turns a stored value into its display label by looking up its index among the entry values,
     * so the value must be one of them. Example: mode 1 becomes "1", and its index picks the
     * matching label from getEntries.
     */
    private String getSummary(String key, ListPreference preference, String name) {
        String realSummary = "";
        realSummary += preference.getEntries()[preference.findIndexOfValue(key)];
        trace("updateAllPrefSummary: " + name + " summary " + realSummary);
        return realSummary;
    }

    /**
     * Joins the labels of the selected values with commas and drops the trailing one. Example: two
     * selected values build "A,B," and then "A,B". An empty set gives "". Label order follows the
     * set's iteration order.
     */
    private String getSummary(Set<String> selectItems, MultiSelectListPreference preference,
            String name) {

        CharSequence[] entries = preference.getEntries();
        String realSummary = "";
        for (String selectItem : selectItems) {
            realSummary += entries[preference.findIndexOfValue(selectItem)];
            realSummary += ",";
        }
        if (realSummary.endsWith(",")) {
            realSummary = realSummary.substring(0, realSummary.length() - 1);
        }
        trace("updateAllPrefSummary: " + name + " summary " + realSummary);
        return realSummary;
    }

    /**
     * Pushes the working copy back into the widgets. Reset calls it and then updateSummaries,
     * because the summaries are kept separately.
     */
    public void refreshPreferences() {
        mcc.setText(mCacheCurrentEccEntry.getMcc() + "");
        mnc.setText(mCacheCurrentEccEntry.getMnc() + "");
        number.setText(mCacheCurrentEccEntry.getNumber());
        mask.setValues(mCacheCurrentEccEntry.getMask());
        category.setValues(mCacheCurrentEccEntry.getCategory());
        mode.setValue(String.valueOf(mCacheCurrentEccEntry.getMode()));
        special.setValue(String.valueOf(mCacheCurrentEccEntry.getSpecial()));
    }

    /**
     * The preferences must be inflated before any findPreference call. A missing "eccEntry" extra
     * is replaced by a blank entry, and the working copy is made from whichever entry results.
     */
    @Override
    public void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        addPreferencesFromResource(R.xml.oplus_ecc_setting);
        Intent intent = getIntent();
        if (intent == null || getPreferenceScreen() == null) {
            logInfo("onCreate");
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            return;
        }
        sOrignalEccEntry = bundle.getParcelable("eccEntry");
        if (sOrignalEccEntry == null) {
            sOrignalEccEntry = new EccEntry(mPhoneId);
        }
        mCacheCurrentEccEntry = new EccEntry(sOrignalEccEntry);
        trace("sCacheCurrentEccEntry " + mCacheCurrentEccEntry);

        mPhoneId = intent.getIntExtra("phoneId", 0);
        EccTestManager.getInstance(mPhoneId);
        intent.getIntExtra("eccType", 5);
        position = intent.getIntExtra("position", -1);
        mWritable = intent.getBooleanExtra("iswritable", true);
        mModifiedEccEntry = intent.getBooleanExtra("ismodified", true);

        mcc = (EditTextPreference) findPreference("key_mcc");
        // MCC is shown but cannot be edited, and it gets no change listener.
        mcc.setEnabled(false);
        mnc = (EditTextPreference) findPreference("key_mnc");
        number = (EditTextPreference) findPreference("key_number");
        mask = (MultiSelectListPreference) findPreference("key_mask");
        category = (MultiSelectListPreference) findPreference("key_category");
        mode = (ListPreference) findPreference("key_mode");
        special = (ListPreference) findPreference("key_special");
        // For a read-only list, every preference is disabled, so the form only displays the entry.
        getPreferenceScreen().setEnabled(mWritable);

        mnc.setOnPreferenceChangeListener(this);
        number.setOnPreferenceChangeListener(this);
        mask.setOnPreferenceChangeListener(this);
        category.setOnPreferenceChangeListener(this);
        mode.setOnPreferenceChangeListener(this);
        special.setOnPreferenceChangeListener(this);
        // Filling the widgets from code does not go through onPreferenceChange, so the screen
        // opens unchanged.
        mDataChanged = false;
        if (mCacheCurrentEccEntry != null) {
            mcc.setText(mCacheCurrentEccEntry.getMcc() + "");
            mnc.setText(mCacheCurrentEccEntry.getMnc() + "");
            number.setText(mCacheCurrentEccEntry.getNumber());

            mask.setValues(mCacheCurrentEccEntry.getMask());
            category.setValues(mCacheCurrentEccEntry.getCategory());

            mode.setValue(String.valueOf(mCacheCurrentEccEntry.getMode()));
            special.setValue(String.valueOf(mCacheCurrentEccEntry.getSpecial()));
            updateSummaries();
        }
        logInfo("onCreate");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, MENU_SAVE_ECC, 0, getBaseContext().getResources().getString(R.string.menu_save));
        menu.add(0, MENU_RESET_ECC, 0, getBaseContext().getResources().getString(R.string.menu_reset));
        menu.add(0, MENU_CANCEL, 0, getBaseContext().getResources().getString(R.string.menu_cancel));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case MENU_SAVE_ECC:
            // finish only schedules closing and does not return, so the result below is still
            // built and set. In that case it carries isDataChanged false, and the list ignores
            // such a result.
            if (!mDataChanged) {
                finish();
            }
            logInfo("MENU_SAVE_ECC " + mCacheCurrentEccEntry);
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("phoneId", mPhoneId);
            bundle.putInt("position", position);
            bundle.putBoolean("ismodified", mModifiedEccEntry);
            bundle.putBoolean("isDataChanged", mDataChanged);
            bundle.putParcelable("eccEntry", mCacheCurrentEccEntry);
            intent.putExtras(bundle);
            // The list side reads the extras and never checks this code.
            setResult(Activity.RESULT_CANCELED, intent);
            finish();
            break;
        case MENU_RESET_ECC:
            // Reset acts only when the copy really differs. It restores a fresh copy of the
            // baseline so later edits cannot touch the baseline itself.
            if (mDataChanged && !mCacheCurrentEccEntry.equals(sOrignalEccEntry)) {
                logInfo("MENU_RESET_ECC " + mCacheCurrentEccEntry);
                mCacheCurrentEccEntry = new EccEntry(sOrignalEccEntry);
                mDataChanged = false;
                refreshPreferences();
                updateSummaries();
                Toast.makeText(getBaseContext(), "reset sucess", Toast.LENGTH_SHORT).show();
            }
            break;
        case MENU_CANCEL:
            // No result is set, so the list receives no data and keeps its entries.
            mDataChanged = false;
            finish();
            break;
        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(MENU_SAVE_ECC);
        menu.findItem(MENU_RESET_ECC);
        menu.findItem(MENU_CANCEL);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Writes each accepted value into the working copy. MCC and MNC must parse as integers; a
     * value such as "12a" throws NumberFormatException, and returning false rejects the edit so
     * the preference keeps its old value. Mode and special come from list values and are parsed
     * without a guard.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        trace("onPreferenceChange " + key);
        switch (key) {
        case "key_mcc": {
            String value = (String) newValue;
            try {
                mCacheCurrentEccEntry.setMcc(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                logInfo("onPreferenceChange invalid mcc " + value);
                return false;
            }
        }
            break;
        case "key_mnc": {
            String value = (String) newValue;
            try {
                mCacheCurrentEccEntry.setMnc(Integer.parseInt(value));
            } catch (NumberFormatException e) {
                logInfo("onPreferenceChange invalid mnc " + value);
                return false;
            }
        }
            break;
        case "key_number": {
            String value = (String) newValue;
            mCacheCurrentEccEntry.setNumber(value);
        }
            break;
        case "key_mask": {
            Set<String> values = (Set<String>) newValue;
            mCacheCurrentEccEntry.setMask(values);
        }
            break;
        case "key_category": {
            Set<String> values = (Set<String>) newValue;
            mCacheCurrentEccEntry.setCategory(values);
        }
            break;
        case "key_mode": {
            String value = (String) newValue;
            mCacheCurrentEccEntry.setMode(Integer.parseInt(value));
            trace("onPreferenceChange mode " + value);
            break;
        }
        case "key_special": {
            String value = (String) newValue;
            mCacheCurrentEccEntry.setSpecial(Integer.parseInt(value));
            trace("onPreferenceChange special " + value);
            break;
        }
        }
        // The summaries are redrawn from the working copy, which already holds the new value even
        // though the preference stores it only after this method returns.
        updateSummaries();
        // The flag is set here and never cleared, so changing a field back by hand still leaves
        // the entry marked as changed until reset.
        if (!sOrignalEccEntry.equals(mCacheCurrentEccEntry)) {
            mDataChanged = true;
        }
        // Returning true accepts the change, so the preference stores the new value.
        return true;
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
}
