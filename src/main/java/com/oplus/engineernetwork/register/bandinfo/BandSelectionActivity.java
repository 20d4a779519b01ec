/*
 * Lets the user view and change the radio bands the modem may use, per SIM slot, for three
 * families: 2G/3G, LTE and NR. A click on a family or slot radio calls requestBandInfo, which asks
 * BandInfoPresenter for data. The presenter answers through the shared handler, whose numbered
 * cases fill one of two lists. The single-choice list serves 2G/3G and sets one band at a time
 * through setBandMode. The multi-choice list serves LTE and NR and sends the whole checked set
 * through sendRawData. Handler cases read slotId, bandType, lockEnabled and selectedBand when a
 * reply arrives, so they see what the UI last set; with the STS flag on, apply and cancel first
 * send a command whose 1011 reply runs the real apply, and onPause sends a closing command built
 * from the state read at start.
 */
package com.oplus.engineernetwork.register.bandinfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import radio.util.NetworkType;

import com.oplus.engineernetwork.R;

import telephony.band.BandInfoPresenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import util.FeatureFlags;
import util.SystemPropertyUtil;

/**
 * Implements the click listener itself, so one onClick switch serves the three family radios, the
 * two SIM radios and the apply and cancel buttons.
 */
public class BandSelectionActivity extends Activity implements View.OnClickListener {

    /**
     * Both flags are read once when the class is initialized and stay fixed afterward.
     */
    private static final boolean isMtkPlatform = SystemPropertyUtil.isMtkPlatform();
    private static final boolean supportsStsInterface = FeatureFlags.isStsInterfaceSupported();

    private BandInfoPresenter bandController;
    private TextView selectBandTitle;
    private TextView selectBandNotify;
    private Button applyButton;
    private Button cancelButton;
    private RadioButton band23GRadio;
    private RadioButton band4GRadio;
    private RadioButton band5GRadio;
    private RadioButton sim1Radio;
    private RadioButton sim2Radio;
    private ListView singleBandList;
    private ListView multiBandList;
    private LinearLayout settingButtons;
    private DialogInterface settingDialog;
    private DialogInterface loadingDialog;
    private ArrayAdapter singleBandAdapter;
    private ArrayAdapter multiBandAdapter;

    /**
     * Zero-based SIM slot passed to the presenter calls, except the request in resetModem, which
     * always uses slot 0; the result dialog shows it as slotId + 1.
     */
    private int slotId = 0;
    // 3 = 2G/3G, 4 = LTE, 5 = NR
    private int bandType = 3;
    /**
     * Set true only when the 1009 reply carries byte 1, and never set back to false here; onPause
     * turns it into the byte it sends.
     */
    private boolean nvBackDisabled = false;
    /**
     * Set by the last apply click (true) or cancel click (false), and read by the 1011 reply to
     * choose between locking the checked bands and unlocking.
     */
    private boolean lockEnabled = false;
    /**
     * Set in the single-list OK handler before setBandMode is sent; showSelectionResult, run on
     * the 1001 reply, reads its name.
     */
    private BandEntry selectedBand = null;

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the activity, and every presenter reply arrives here by its what code. Each case drops a
     * message that has no bundle, then treats result 0 as success.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            log("handleMessage what:" + msg.what);
            switch (msg.what) {
                case 1007:
                    final Bundle dataRESET = msg.getData();
                    if (dataRESET == null) {
                        log("handleMessage EVENT_DO_RESET_MODEM bundle is null!");
                        return;
                    }
                    // On success a fixed 10000 ms wait passes before message 1008 closes the
                    // setting dialog; on failure the dialog closes at once.
                    if (dataRESET.getInt("result") == 0) {
                        handler.sendMessageDelayed(handler.obtainMessage(1008), 10000L);
                    } else {
                        log("handleMessage EVENT_DO_RESET_MODEM response error!");
                        if (settingDialog != null) {
                            settingDialog.dismiss();
                        }
                    }
                    break;

                case 1000:
                    final Bundle dataL = msg.getData();
                    if (dataL == null) {
                        log("handleMessage EVENT_SCAN_BAND_COMPLETED bundle is null!");
                        return;
                    }
                    // The loading dialog is dismissed only on success; an error reply only logs.
                    if (dataL.getInt("result") == 0) {
                        final int[] band = dataL.getIntArray("keyIntArray");
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        log("handleMessage EVENT_SCAN_BAND_COMPLETED band:" + Arrays.toString(band));
                        loadScannedBands(band);
                    } else {
                        log("handleMessage EVENT_SCAN_BAND_COMPLETED response error!");
                    }
                    break;

                case 1002:
                    final Bundle dataF = msg.getData();
                    if (dataF == null) {
                        log("handleMessage EVENT_GET_LTE_BAND_PREFER bundle is null!");
                        return;
                    }
                    if (dataF.getInt("result") == 0) {
                        final byte[] lteBand = dataF.getByteArray("keyByteArray");
                        log("handleMessage EVENT_GET_LTE_BAND_PREFER lteBand:" + Arrays.toString(lteBand));
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        // The reply holds the preferred LTE band ids; restoreBandChecks ticks the
                        // matching rows of the list that requestBandInfo already built.
                        restoreBandChecks(4, lteBand);
                    } else {
                        log("handleMessage EVENT_GET_LTE_BAND_PREFER response error!");
                    }
                    break;

                case 1003:
                    final Bundle dataSF = msg.getData();
                    if (dataSF == null) {
                        log("handleMessage EVENT_SET_LTE_BAND_PREFER bundle is null!");
                        return;
                    }
                    if (dataSF.getInt("result") == 0) {
                        // After a successful LTE lock, resetModem sends its request (only with the
                        // STS flag), and showSettingDialog shows either the blocking dialog or a
                        // reboot toast.
                        resetModem();
                        showSettingDialog(BandSelectionActivity.this, getString(R.string.band_mode_setting));
                    } else {
                        log("handleMessage EVENT_SET_LTE_BAND_PREFER response error!");
                        Toast.makeText(BandSelectionActivity.this, "Fail to lock LTE band!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1004:
                    final Bundle dataN = msg.getData();
                    if (dataN == null) {
                        log("handleMessage EVENT_GET_NR_BAND_PREFER bundle is null!");
                        return;
                    }
                    if (dataN.getInt("result") == 0) {
                        final byte[] nrBand = dataN.getByteArray("keyByteArray");
                        log("handleMessage EVENT_GET_NR_BAND_PREFER nrBand:" + Arrays.toString(nrBand));
                        if (loadingDialog != null) {
                            loadingDialog.dismiss();
                        }
                        restoreBandChecks(5, nrBand);
                    } else {
                        log("handleMessage EVENT_GET_NR_BAND_PREFER response error!");
                    }
                    break;

                case 1005:
                    final Bundle dataBNF = msg.getData();
                    if (dataBNF == null) {
                        log("handleMessage EVENT_SET_NR_BAND_PREFER bundle is null!");
                        return;
                    }
                    if (dataBNF.getInt("result") == 0) {
                        resetModem();
                        showSettingDialog(BandSelectionActivity.this, getString(R.string.band_mode_setting));
                    } else {
                        log("handleMessage EVENT_SET_NR_BAND_PREFER response error!");
                        Toast.makeText(BandSelectionActivity.this, "Fail to lock NR band!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1006:
                    final Bundle dataN8 = msg.getData();
                    if (dataN8 == null) {
                        log("handleMessage EVENT_GET_LTE_BAND_PREFER bundle is null!");
                        return;
                    }
                    if (dataN8.getInt("result") == 0) {
                        // An unlock success also unticks every row of the current family, so the
                        // list matches the empty set that was sent.
                        resetModem();
                        clearBandChecks(bandType);
                        showSettingDialog(BandSelectionActivity.this, getString(R.string.band_mode_setting));
                    } else {
                        log("handleMessage EVENT_UNLOCK_BAND_PREFER response error!");
                        Toast.makeText(BandSelectionActivity.this, "Fail to unlock band!", Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1001:
                    final Bundle dataSBF = msg.getData();
                    if (dataSBF == null) {
                        log("handleMessage EVENT_SET_SELECTION_BAND_DONE bundle is null!");
                        return;
                    }
                    // Any nonzero result counts as failure, and the outcome is shown with
                    // selectedBand's name.
                    boolean exception = dataSBF.getInt("result") == 0 ? false : true;
                    showSelectionResult(exception);
                    break;

                // Reached only through the delayed message posted in case 1007.
                case 1008:
                    if (settingDialog != null) {
                        settingDialog.dismiss();
                    }
                    Toast.makeText(BandSelectionActivity.this, "Lock/Unlock bands success!", Toast.LENGTH_SHORT).show();
                    break;
                case 1009:
                    final Bundle dataGB = msg.getData();
                    if (dataGB == null) {
                        log("handleMessage EVENT_GET_NVBACK_STATE bundle is null!");
                        return;
                    }
                    if (dataGB.getInt("result") == 0) {
                        final byte disable = dataGB.getByte("keyByte");
                        log("handleMessage EVENT_GET_NVBACK_STATE disable:" + disable);
                        // Any other byte value leaves the flag unchanged.
                        if (disable == 1) {
                            nvBackDisabled = true;
                        }
                    } else {
                        log("handleMessage EVENT_GET_NVBACK_STATE response error!");
                    }
                    break;

                case 1011:
                    final Bundle dataSB = msg.getData();
                    if (dataSB == null) {
                        log("handleMessage EVENT_SET_NVBACK_DISABLE_DONE bundle is null!");
                        return;
                    }
                    if (dataSB.getInt("result") == 0) {
                        // Uses lockEnabled, slotId and bandType as they stand when this reply
                        // arrives, so a family or slot change between the click and the reply
                        // changes what is sent.
                        applyBandSetting(lockEnabled, slotId, bandType);
                    } else {
                        log("handleMessage EVENT_SET_NVBACK_DISABLE_DONE response error!");
                    }
                    break;
            }
        }
    };


    /**
     * For the 2G/3G list a tap asks for confirmation, and only OK sends a request. The adapter
     * view and the position are held as finals so the inner OK handler can read the row after the
     * dialog closes.
     */
    private AdapterView.OnItemClickListener singleBandClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View v, final int index, long id) {
            final AdapterView<?> parent = adapterView;
            new AlertDialog.Builder(BandSelectionActivity.this).setMessage(getString(R.string.notify_confirm_again))
                    .setPositiveButton(getString(R.string.ok_text), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // For this list the entry's index is the raw value from the scan
                            // reply, not the row position, and that value is what setBandMode
                            // receives.
                            selectedBand = (BandEntry) parent.getAdapter().getItem(index);
                            final int band = selectedBand.getIndex();
                            log("OnItemClickListener onItemClickband : " + band + ",slotId:" + slotId);
                            bandController.setBandMode(slotId, band, handler.obtainMessage(1001));
                        }
                    }).setNegativeButton(getString(R.string.cancel_text), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    log("OnItemClickListener cancel!");
                }
            }).setCancelable(false).create().show();
        }
    };

    /**
     * In CHOICE_MODE_MULTIPLE the ListView toggles a row's checked state on click by itself;
     * collectCheckedBands reads those checks later.
     */
    private AdapterView.OnItemClickListener multiBandClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
        }
    };

    /**
     * Sends the band set for one slot and family. Locking sends the checked ids and picks reply
     * 1003 for LTE; any other type takes the NR path with reply 1005. With nothing checked, no
     * request goes out and only a toast appears. Unlocking sends an empty array with reply 1006.
     */
    private void applyBandSetting(boolean lock, int slotId, int bandType) {
        if (lock) {
            final byte[] lists = collectCheckedBands(bandType);
            if (lists != null && lists.length > 0) {
                final int eventType = bandType == 4 ? 1003 : 1005;
                final Message callback = handler.obtainMessage(eventType);
                bandController.sendRawData(slotId, bandType, lists, callback);
            } else {
                log("setupBandApply lists is null or empty!");
                Toast.makeText(BandSelectionActivity.this, "Please select at least one band,thanks!",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            final byte[] lists = new byte[0];
            final Message callback = handler.obtainMessage(1006);
            bandController.sendRawData(slotId, bandType, lists, callback);
        }
    }

    /**
     * Each call replaces the stored reference, and the handler dismisses whichever dialog was
     * stored last.
     */
    private void showLoadingDialog(Context context, String msg) {
        loadingDialog = new AlertDialog.Builder(context).setMessage(msg).show();
    }

    private void showSettingDialog(Context context, String msg) {
        log("showSettingDialog SUPPORT_STS_INTERFACE: " + supportsStsInterface);
        if (supportsStsInterface) {
            // The dialog swallows Home, Back and Menu and is not cancelable. It closes through the
            // delayed 1008 message, or at once if the reset request fails, which keeps the user on
            // screen while the modem restarts.
            settingDialog = new AlertDialog.Builder(context).setMessage(msg).setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK
                            || keyCode == KeyEvent.KEYCODE_MENU) {
                        return true;
                    }
                    return false;
                }
            }).setCancelable(false).show();
        } else {
            Toast.makeText(this, "Please reboot the device", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Ticks row i when bands[i] appears anywhere in bandIds, with each byte widened to int for the
     * comparison. Example: bands {a, b, c} and bandIds holding only b's value leave rows 0 and 2
     * unticked and tick row 1. A null or empty array unticks every row. Row i stands for bands[i],
     * the same order collectCheckedBands uses.
     */
    private void restoreBandChecks(final int bandType, byte[] bandIds) {
        final int[] bands = bandType == 4 ? BandInfoPresenter.lteBandIds
                : BandInfoPresenter.nrBandIds;
        for (int i = 0; i < bands.length; i++) {
            boolean contains = false;
            if (bandIds != null && bandIds.length > 0) {
                for (int k = 0; k < bandIds.length; k++) {
                    if (bands[i] == bandIds[k]) {
                        contains = true;
                        break;
                    }
                }
            }
            multiBandList.setItemChecked(i, contains);
        }
        multiBandAdapter.notifyDataSetChanged();
    }

    /**
     * Builds one entry per row, using the row position as its index, so BandEntry.toString looks
     * up the name at that position. The family comes from the bandType field, not from a
     * parameter.
     */
    private void populateMultiBandList(int size) {
        if (multiBandAdapter != null) {
            multiBandAdapter.clear();
            for (int i = 0; i < size; i++) {
                final BandEntry band = new BandEntry(bandType, i);
                multiBandAdapter.add(band);
            }
            multiBandAdapter.notifyDataSetChanged();
        } else {
            log("updateBandView lteBand is null!");
        }
    }

    /**
     * Empties both lists before a new query, so rows from a previous family or slot do not remain.
     */
    private void clearAdapters() {
        while (singleBandAdapter.getCount() > 0) {
            singleBandAdapter.remove(singleBandAdapter.getItem(0));
        }
        while (multiBandAdapter.getCount() > 0) {
            multiBandAdapter.remove(multiBandAdapter.getItem(0));
        }
    }

    /**
     * Unticks as many rows as the current family has ids, then redraws the list.
     */
    private void clearBandChecks(final int bandType) {
        final int[] bands = bandType == 4 ? BandInfoPresenter.lteBandIds
                : BandInfoPresenter.nrBandIds;
        for (int i = 0; i < bands.length; i++) {
            multiBandList.setItemChecked(i, false);
        }
        multiBandAdapter.notifyDataSetChanged();
    }

    /**
     * The message reads as the set text, then the slot counted from 1, then the band name in
     * brackets, then the success or failure text; slot 0 shows as 1.
     */
    private void showSelectionResult(boolean exception) {
        log("displayBandSelectionResult hasException:" + exception);
        String notify = getString(R.string.band_mode_set) + (slotId + 1) + " [" + selectedBand.toString() + "] ";
        notify += exception ? getString(R.string.band_mode_failed) : getString(R.string.band_mode_succeeded);
        new AlertDialog.Builder(this).setMessage(notify).setPositiveButton(android.R.string.ok, null).create().show();
    }

    /**
     * Walks the ListView's checked-position map, which can keep entries whose value is false after
     * a row is unticked, so each value is tested before use. Example for LTE: entries {0: true, 2:
     * false, 3: true} give lteBandIds[0] then lteBandIds[3]. Positions outside the id array are
     * skipped. Each id is cast to byte, which keeps only its low 8 bits.
     */
    private byte[] collectCheckedBands(int bandType) {
        final SparseBooleanArray checkedArray = multiBandList.getCheckedItemPositions();
        final List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < checkedArray.size(); i++) {
            int postion = checkedArray.keyAt(i);
            if (checkedArray.get(postion)) {
                int bandId;
                if (bandType == 4) {
                    if (postion < 0 || postion >= BandInfoPresenter.lteBandIds.length) {
                        continue;
                    }
                    bandId = BandInfoPresenter.lteBandIds[postion];
                } else {
                    if (postion < 0 || postion >= BandInfoPresenter.nrBandIds.length) {
                        continue;
                    }
                    bandId = BandInfoPresenter.nrBandIds[postion];
                }

                ids.add(bandId);
            }
        }
        final byte[] ints = new byte[ids.size()];
        for (int i = 0; i < ids.size(); i++) {
            ints[i] = (byte) ids.get(i).intValue();
        }
        return ints;
    }

    /**
     * Only with the STS flag, this sends queryBandMode for slot 0 whatever slotId is, and its 1007
     * reply starts the timed close of the setting dialog. Without the flag nothing is sent.
     */
    private void resetModem() {
        if (supportsStsInterface) {
            bandController.queryBandMode(0, handler.obtainMessage(1007));
        }
    }

    /**
     * Shows a loading dialog that the matching success reply dismisses. For 2G/3G the rows come
     * from the scan reply 1000. For LTE and NR the rows are built first from the name array, so
     * the 1002 or 1004 reply has rows to tick; setBandOrder is sent with that family's network
     * code.
     */
    private void requestBandInfo() {
        clearAdapters();
        showLoadingDialog(BandSelectionActivity.this, getString(R.string.band_mode_loading));
        switch (bandType) {
            case 3:
                bandController.queryAllBands(handler.obtainMessage(1000));
                break;
            case 4:
                populateMultiBandList(BandInfoPresenter.lteBandNames.length);
                bandController.setBandOrder(slotId, NetworkType.LTE.code,
                        handler.obtainMessage(1002));
                break;
            case 5:
                populateMultiBandList(BandInfoPresenter.nrBandNames.length);
                bandController.setBandOrder(slotId, NetworkType.SUB6.code,
                        handler.obtainMessage(1004));
                break;
        }
    }

    /**
     * Adds one entry per value in the scan reply. On MTK element 0 is skipped, so {2, 0, 1} adds
     * entries with index 0 and 1, while other platforms add all three. A null or empty reply adds
     * a single entry with index 0. On MTK a one-element reply adds nothing, since loaded is still
     * set.
     */
    private void loadScannedBands(int[] band) {
        boolean loaded = false;
        if (band != null && band.length > 0) {
            for (int i = 0, count = band.length; i < count; i++) {
                // The log names element 0 of an MTK reply a count position.
                if (isMtkPlatform && i == 0) {
                    log("loadedGMSWCDMABand mtk platform,remove count position for index is 0!");
                } else {
                    final BandEntry bandEntry = new BandEntry(bandType, band[i]);
                    singleBandAdapter.add(bandEntry);
                    log("loadedGMSWCDMABand add " + bandEntry.toString());
                }
            }
            loaded = true;
        }
        if (!loaded) {
            final BandEntry bandEntry = new BandEntry(bandType, 0);
            singleBandAdapter.add(bandEntry);
            log("Error in query,add default " + bandEntry.toString());
        }
        singleBandList.requestFocus();
        singleBandAdapter.notifyDataSetChanged();
    }

    /**
     * Row item for both lists; ArrayAdapter draws each row from toString. For type 3 its index is
     * a scan value; for types 4 and 5 it is a row position.
     */
    private static class BandEntry {
        private int bandType;
        /**
         * The constructor always overwrites this starting value.
         */
        private int index = 42;
        /**
         * Returned unchanged when the index is outside the family's name array or the type is not
         * 3, 4 or 5.
         */
        private String name = "Unknow Band";

        public BandEntry(int bandType, int index) {
            this.bandType = bandType;
            this.index = index;
        }

        public int getIndex() {
            return index;
        }

        @Override
        public String toString() {
            // Stores the looked-up name in the field before returning it. Type and index never
            // change after construction, so repeated calls give the same result.
            switch (bandType) {
                case 3:
                    if (index >= 0 && index < BandInfoPresenter.bandNames.length) {
                        name = BandInfoPresenter.bandNames[index];
                    }
                    break;
                case 4:
                    if (index >= 0 && index < BandInfoPresenter.lteBandNames.length) {
                        name = BandInfoPresenter.lteBandNames[index];
                    }
                    break;
                case 5:
                    if (index >= 0 && index < BandInfoPresenter.nrBandNames.length) {
                        name = BandInfoPresenter.nrBandNames[index];
                    }
                    break;
            }
            return name;
        }
    }

    private void log(String msg) {
        Log.d("BandSelectionActivity", msg);
    }

    @Override
    public void onClick(View v) {
        // Family radios set bandType and swap the visible list, showing the apply/cancel row only
        // for LTE and NR. SIM radios change slotId and requery the current family. Apply and
        // cancel differ only in lockEnabled.
        switch (v.getId()) {
            case R.id.band_mode_23G:
                bandType = 3;
                singleBandList.setVisibility(View.VISIBLE);
                multiBandList.setVisibility(View.GONE);
                settingButtons.setVisibility(View.GONE);
                requestBandInfo();
                break;
            case R.id.band_mode_4G:
                bandType = 4;
                singleBandList.setVisibility(View.GONE);
                multiBandList.setVisibility(View.VISIBLE);
                settingButtons.setVisibility(View.VISIBLE);
                requestBandInfo();
                break;
            case R.id.band_mode_5G:
                bandType = 5;
                singleBandList.setVisibility(View.GONE);
                multiBandList.setVisibility(View.VISIBLE);
                settingButtons.setVisibility(View.VISIBLE);
                requestBandInfo();
                break;
            case R.id.select_band_sim1_rb:
                slotId = 0;
                requestBandInfo();
                break;
            case R.id.select_band_sim2_rb:
                slotId = 1;
                requestBandInfo();
                break;
            case R.id.band_setup_apply:
                lockEnabled = true;
                log("band_setup_apply SUPPORT_STS_INTERFACE: " + supportsStsInterface);
                // With the STS flag, the apply waits for the 1011 reply to the byte-1 command;
                // without the flag, the bands are sent at once.
                if (supportsStsInterface) {
                    bandController.sendCommand((byte) 1, handler.obtainMessage(1011));
                } else {
                    applyBandSetting(lockEnabled, slotId, bandType);
                }
                break;
            case R.id.band_setup_cancel:
                lockEnabled = false;
                log("band_setup_cancel SUPPORT_STS_INTERFACE: " + supportsStsInterface);
                if (supportsStsInterface) {
                    bandController.sendCommand((byte) 1, handler.obtainMessage(1011));
                } else {
                    applyBandSetting(lockEnabled, slotId, bandType);
                }
                break;
        }
        log("onClick slot:" + slotId + ",bandType:" + bandType + ",lock:" + lockEnabled);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        log("onCreate");
        setContentView(R.layout.activity_band_mode);
        // The presenter gets the handler, so its replies arrive as handler messages; onDestroy
        // unregisters it.
        bandController = new BandInfoPresenter(this, handler);
        selectBandTitle = (TextView) findViewById(R.id.select_band_tv);
        selectBandNotify = (TextView) findViewById(R.id.select_band_notify_tv);
        singleBandList = (ListView) findViewById(R.id.band);
        multiBandList = (ListView) findViewById(R.id.mul_band);
        band23GRadio = (RadioButton) findViewById(R.id.band_mode_23G);
        band4GRadio = (RadioButton) findViewById(R.id.band_mode_4G);
        band5GRadio = (RadioButton) findViewById(R.id.band_mode_5G);
        sim1Radio = (RadioButton) findViewById(R.id.select_band_sim1_rb);
        sim2Radio = (RadioButton) findViewById(R.id.select_band_sim2_rb);
        applyButton = (Button) findViewById(R.id.band_setup_apply);
        cancelButton = (Button) findViewById(R.id.band_setup_cancel);
        settingButtons = (LinearLayout) findViewById(R.id.setting_button_ll);

        band23GRadio.setOnClickListener(this);
        band4GRadio.setOnClickListener(this);
        band5GRadio.setOnClickListener(this);
        sim1Radio.setOnClickListener(this);
        sim2Radio.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Typed as String but filled with BandEntry objects through raw-typed fields; each row
        // shows the entry's toString.
        singleBandAdapter = new ArrayAdapter<String>(this, R.layout.layout_simple_list_item_1);
        singleBandList.setAdapter(singleBandAdapter);
        singleBandList.setOnItemClickListener(singleBandClickListener);

        // Multiple choice mode lets getCheckedItemPositions and setItemChecked track checks in the
        // LTE/NR list.
        multiBandList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        multiBandAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        multiBandList.setAdapter(multiBandAdapter);
        multiBandList.setOnItemClickListener(multiBandClickListener);

        // On MTK the title and family radios are hidden, so bandType keeps its starting value of
        // 3.
        if (isMtkPlatform) {
            selectBandTitle.setVisibility(View.GONE);
            band23GRadio.setVisibility(View.GONE);
            band4GRadio.setVisibility(View.GONE);
            band5GRadio.setVisibility(View.GONE);
        } else {
            selectBandNotify.setText(selectBandNotify.getText() + "\n" + getString(R.string.select_band_notify_qti));
            if (supportsStsInterface) {
                // The reply, 1009, is what can set nvBackDisabled.
                bandController.queryBandConfig(handler.obtainMessage(1009));
            }
        }
        // The first query uses the defaults: slot 0 and family 3.
        requestBandInfo();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bandController.unregister();
        // Drops queued messages, including a pending delayed 1008, so they do not run after
        // destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // No handler case matches 1010, so its reply is only logged. The command sends byte 1 if
        // the start-up reply reported 1, and byte 0 otherwise, whatever apply or cancel sent
        // since.
        final Message callback = handler.obtainMessage(1010);
        if (supportsStsInterface) {
            bandController.sendCommand(nvBackDisabled ? (byte) 1 : (byte) 0, callback);
        }
    }
}
