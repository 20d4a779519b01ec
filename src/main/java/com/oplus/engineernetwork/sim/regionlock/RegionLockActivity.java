/*
 * Engineering screen with two buttons that query region lock data through OplusTelephonyManager
 * and print the answer into one text view. onCreate wires both buttons to onClick and fetches the
 * manager. Each click sends a telephony event request, turns the returned Bundle into text and
 * places it in the view. The basic-info path parses the Bundle into a RegionLockState kept in
 * regionLockInfo, while the bitmask path reads the Bundle's keys directly.
 */
package com.oplus.engineernetwork.sim.regionlock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.OplusTelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;

import region.lock.RegionLockParser;
import region.lock.RegionLockState;

public class RegionLockActivity extends Activity implements View.OnClickListener {

    private Button basicInfoButton;
    private Button bitmaskInfoButton;
    private TextView infoTextView;
    /**
     * Stays null until onCreate fetches it; both onClick branches check it before sending a
     * request.
     */
    private OplusTelephonyManager telephonyManager = null;
    private Context appContext;
    /**
     * Overwritten on each basic-info click, including with null when parsing fails, although the
     * text on screen then keeps its previous contents.
     */
    private RegionLockState regionLockInfo = null;

    /**
     * Expects a string "length" key giving a count N, plus keys bitmask0 to bitmask(N-1). With
     * length "2" the result is "bitmask0: <v0>\nbitmask1: <v1>\n". A length of zero or less yields
     * an empty string, and a missing bitmask key prints as null.
     */
    private String formatBitmaskInfo(Bundle bundle) {
        String strResult = "";
        try {
            int lengthValue = Integer.parseInt(bundle.getString("length"));
            if (lengthValue > 0) {
                StringBuilder result = new StringBuilder();
                for (int i = 0; i < lengthValue; i++) {
                    String key = "bitmask" + String.valueOf(i);
                    String value = bundle.getString(key);
                    result.append(key).append(": ").append(value).append("\n");
                }
                strResult = result.toString();
            }
        } catch (NumberFormatException e) {
        }
        return strResult;
    }

    /**
     * Builds seven labelled lines, one per RegionLockState value, with labels read from string
     * resources through the application context. Brand and both versions are appended as int
     * values, and the last line has no trailing newline.
     */
    private String formatRegionLockInfo(final RegionLockState state) {
        final StringBuilder stringBuilder = new StringBuilder();

        stringBuilder.append(appContext.getString(R.string.regionlock_region)).append(": ").append(state.getRegion())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_state)).append(": ").append(state.getState())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_brand)).append(": ").append((int) state.getBrand())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_major_version)).append(": ").append((int) state.getMajorVersion())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_minor_version)).append(": ").append((int) state.getMinorVersion())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_policybitmask)).append(": ").append(state.getPolicyBitmask())
                .append("\n");
        stringBuilder.append(appContext.getString(R.string.regionlock_blacklist)).append(": ").append(state.getBlacklistMcc());
        return stringBuilder.toString();
    }

    private void logDebug(String message) {
        Log.d("RegionLockTest", message);
    }

    @Override
    public void onClick(View view) {
        logDebug("onClick");
        switch (view.getId()) {
            case R.id.regionlock_basic_info_show_button:
                if (telephonyManager != null) {
                    // Telephony event 6048 queries the region lock basic info
                    Bundle response = telephonyManager.requestForTelephonyEvent(0, 6048, null);
                    regionLockInfo = RegionLockParser.parse(response);
                    // A null parse result leaves the view as it was.
                    if (regionLockInfo != null) {
                        infoTextView.setTextColor(Color.BLACK);
                        infoTextView.setText(formatRegionLockInfo(regionLockInfo));
                    }
                }
                break;
            case R.id.regionlock_bitmask_info_show_button:
                if (telephonyManager != null) {
                    // Telephony event 2013 queries the region lock bitmasks
                    Bundle response = telephonyManager.requestForTelephonyEvent(0, 2013, null);
                    // Unlike the basic path, the text is always replaced here, so an empty result
                    // clears the view.
                    String bitmaskInfo = this.formatBitmaskInfo(response);
                    infoTextView.setTextColor(Color.BLACK);
                    infoTextView.setText(bitmaskInfo);
                }
                break;
            default:
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        setContentView(R.layout.activity_regionlock_test);

        basicInfoButton = ((Button) this.findViewById(R.id.regionlock_basic_info_show_button));
        basicInfoButton.setOnClickListener(this);
        bitmaskInfoButton = ((Button) this.findViewById(R.id.regionlock_bitmask_info_show_button));
        bitmaskInfoButton.setOnClickListener(this);
        infoTextView = (TextView) this.findViewById(R.id.regionlock_info_show_textview);
        infoTextView.setBackgroundColor(Color.WHITE);
        // Obtained with the application context, the same context used for the labels in
        // formatRegionLockInfo.
        telephonyManager = OplusTelephonyManager.getInstance(appContext);
    }

}
