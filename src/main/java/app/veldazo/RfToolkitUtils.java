/*
 * Static helpers for the RF test tool: mapping network types and band names to numbers,
 * classifying test modes, writing and deleting private files, reading feature and system
 * properties, splitting hex strings into 64-bit values, and showing quit dialogs. The key lock
 * helpers share static state, a per-caller map of requested modes and the last broadcast mode.
 * setKeyLockMode merges requests from several callers, and broadcastKeyLockMode sends only when
 * the resulting mode changes. showQuitDialogAndFinish connects the dialog to PreConditionChecker
 * recovery through a TestAction.
 */
package app.veldazo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.RfOperation;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;

import radio.util.NetworkType;

import util.FeatureFlags;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

public class RfToolkitUtils {
    /**
     * Any network type not listed falls through the switch and returns -1.
     */
    public static int toBandIndex(NetworkType nt) {
        switch (nt) {
            case WCDMA:
                return 0;
            case TDSCDMA:
                return 1;
            case LTE:
                return 2;
            case GSM:
                return 3;
            case CDMA:
                return 4;
            case LTE_High:
                return 5;
            case SUB6:
                return 6;
            case NR5G_High:
                return 7;
        }
        return -1;
    }

    /*
     * Parses the band number that follows the first character
     * */
    public static int parseBandNumber(String band) {
        // Example: "B41" gives 41; if the rest of the string is not a plain integer, parseInt
        // throws NumberFormatException.
        return Integer.parseInt(band.substring(1));
    }

    public static boolean isDiagnosticMode(TestMode testMode) {
        return testMode == TestMode.Diagnostic
                || testMode == TestMode.CLSS;
    }

    /**
     * Same as isDiagnosticMode, plus CustomService.
     */
    public static boolean isServiceMode(TestMode testMode) {
        return testMode == TestMode.Diagnostic
                || testMode == TestMode.CustomService
                || testMode == TestMode.CLSS;
    }

    /**
     * Writes to the app's private files directory and does nothing if any argument is null or the
     * name is empty. An existing file is deleted first and then rewritten as UTF-8. An IOException
     * is printed and swallowed, so callers get no sign of failure.
     */
    public static void writeFile(Context ctx, String filename, String contents) {
        if (ctx != null && filename != null && !filename.isEmpty() && contents != null) {
            File fo = ctx.getFileStreamPath(filename);
            Log.d("RfToolkitUtils", "fileName = " + fo.getAbsolutePath() + ", obj=" + fo);
            try {
                if (fo.exists()) {
                    fo.delete();
                }
                OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(fo), StandardCharsets.UTF_8);
                osw.write(contents);
                osw.flush();
                osw.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static final boolean altModeEnabled = FeatureFlags.isAltModeEnabled();

    /**
     * Example: with altModeEnabled false and HDET supported, 0x3 | 0x10 gives 0x13.
     */
    public static int getHdetFlags(Context ctx) {
        TestCaseManager manager = TestCaseManager.getInstance(ctx);
        boolean hdetReady = manager.isSupported(RfOperation.HDET_MEASURE);
        // bit 4 is set when HDET measurement is supported
        int hdetFlags = altModeEnabled ? 0xb : 0x3;
        if (hdetReady) {
            hdetFlags |= 0x1 << 4;
        }
        return hdetFlags;
    }

    /**
     * Relies on parseBandNumber, so item must be a one-character prefix followed by the band
     * number; a prefix plus 78 returns true, a prefix plus 1 returns false.
     */
    public static boolean isDefault100MBand(String item) {
        Log.d("RfToolkitUtils", "Band_Item =" + item );
        int valueOfBand = parseBandNumber(item);
        Log.d("RfToolkitUtils", "Band_Value =" + valueOfBand );
        boolean isDefault100MBandWidth = false;
        switch(valueOfBand){
        case 34:
        case 41:
        case 48:
        case 38:
        case 39:
        case 50:
        case 51:
        case 77:
        case 78:
        case 79:
          isDefault100MBandWidth = true;
          break;
        }
        Log.d("RfToolkitUtils", "isDefault100MBandWidth =" + isDefault100MBandWidth );
        return isDefault100MBandWidth;
    }

    /*
     * Identifies the high temperature aging image type
     */
    public static boolean isHighTempAging() {
        // Falls back to "unknown" when the property is unset, which never matches; the comparison
        // ignores case.
        String type = SystemProperties.get("ro.oplus.image.my_engineering.type", "unknown");
        if (type.equalsIgnoreCase("hightempaging")) {
            return true;
        } else {
            return false;
        }
    }

    private static void finishTest(PreConditionChecker cc) {
        cc.startRecovery();
    }

    /**
     * Combines hex digits 24-32 (upper word) and 16-24 (lower word) into a long.
     */
    public static long parseHighBits(String rfHighStr) {
        long high = 0;
        if (rfHighStr.length() > 16) {
            String lower = rfHighStr.substring(16);
            String higher = "";
            if (rfHighStr.length() <= 24) {
                lower = rfHighStr.substring(16);
            } else {
                lower = rfHighStr.substring(16, 24);
                if (rfHighStr.length() > 32) {
                    higher = rfHighStr.substring(24, 32);
                } else {
                    higher = rfHighStr.substring(24);
                }
            }
            Log.d("RfToolkitUtils", "parserEPBSEHHigh high 64 bits=[" + higher + "], [" + lower + "]");
            // The later chunk goes first, so it becomes the upper 32 bits. Example: digits 16-24
            // "0000000F" and 24-32 "00000001" give 0x10000000F. A 20-digit string yields only its
            // last 4 digits, and 16 or fewer digits give 0.
            high = Long.parseUnsignedLong(higher + lower, 16);
        } else {
            Log.d("RfToolkitUtils", "parserEPBSEHHigh high 64 bits=[]");
        }
        return high;
    }

    /**
     * Combines hex digits 8-16 (upper word) and 0-8 (lower word) into a long.
     */
    public static long parseLowBits(String rfLowStr) {
        String lower = "";
        String higher = "";
        if (rfLowStr.length() > 0 && rfLowStr.length() <= 8) {
            lower = rfLowStr.substring(0);
            higher = "";
        } else {
            lower = rfLowStr.substring(0, 8);
            if (rfLowStr.length() > 16) {
                higher = rfLowStr.substring(8, 16);
            } else {
                higher = rfLowStr.substring(8);
            }
        }
        Log.d("RfToolkitUtils", "parserEPBSEHLow 64 bits=[" + higher + "], [" + lower + "]");
        // Example: "1A" has 1 to 8 digits and parses as 0x1A. For "0000000F00000001", lower is
        // "0000000F" and higher is "00000001", giving 0x10000000F. Digits past the 16th are
        // ignored.
        return Long.parseUnsignedLong(higher + lower, 16);
    }

    public static void deleteFile(Context ctx, String filename) {
        if (ctx != null && filename != null && !filename.isEmpty()) {
            File fo = ctx.getFileStreamPath(filename);
            if (fo.exists()) {
                fo.delete();
            }
        }
    }

    /**
     * Starts at 0, so a first request that resolves to mode 0 sends no broadcast.
     */
    private static int lastKeyLockMode;

    /**
     * Skips sending when mode equals the last one sent. The permission argument limits delivery to
     * receivers that hold that permission.
     */
    private static void broadcastKeyLockMode(Context ctx, int mode) {
        if (mode == lastKeyLockMode) {
            return;
        }
        String ACTION_KEY_LOCK_MODE = "com.oplus.intent.action.KEY_LOCK_MODE";
        String EXTRA_KEY_LOCK_MODE = "KeyLockMode";
        String EXTRA_PROCESS_NAME = "ProcessName";
        Intent intent = new Intent(ACTION_KEY_LOCK_MODE);
        intent.putExtra(EXTRA_KEY_LOCK_MODE, mode);
        intent.putExtra(EXTRA_PROCESS_NAME, ctx.getPackageName());
        ctx.sendBroadcast(intent, "oplus.permission.OPLUS_COMPONENT_SAFE");
        lastKeyLockMode = mode;
    }

    /**
     * Requested mode for each caller name; a caller that sets 0 is removed rather than stored.
     */
    private static Map<String, Integer> keyLockModes = new HashMap<>();

    /*
     * Only modes 0, 2 and 3 are accepted; mode 0 removes the caller's entry
     * */
    public static void setKeyLockMode(String user, Context ctx, int mode) {
        Log.e("RfToolkitUtils", user + " call setKeyLockMode, set mode to " + mode);
        if (mode == 0 ||
                mode == 2 ||
                mode == 3) {
            if (mode == 0) {
                keyLockModes.remove(user);
            } else {
                keyLockModes.put(user, mode);
            }
        } else {
            // A rejected mode leaves the map and the broadcast state untouched.
            Log.e("RfToolkitUtils", "not support other key lock mode here");
            return;
        }

        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, Integer>> it = keyLockModes.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, Integer> entry = it.next();
            sb.append("[").append(String.format(Locale.US, "%s : %d", entry.getKey(), entry.getValue())).append("]");
        }
        sb.length();

        if (!keyLockModes.isEmpty()) {
            // The caller's own mode wins if it has one; otherwise the highest mode among the other
            // callers is used. Example: A holds 2 and B holds 3. A asking for 2 broadcasts 2, and
            // A then asking for 0 removes A and broadcasts 3.
            int keyMode = keyLockModes.getOrDefault(user, Collections.max(keyLockModes.values()));
            broadcastKeyLockMode(ctx, keyMode);

        } else {
            // With no callers left, the resulting mode is 0.
            broadcastKeyLockMode(ctx, 0);
        }

    }

    /**
     * Does nothing when either argument is null. Back and outside touches do not close the dialog;
     * only the OK button dismisses it.
     */
    public static void showQuitDialog(final Context ctx, String reason) {
        if (ctx != null && reason != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false);
            View view = LayoutInflater.from(ctx).inflate(R.layout.layout_dialog_rftoolkit_testui_quit, null);
            Button mOKButton = (Button) view.findViewById(R.id.dialog_btn_ok);
            TextView m = view.findViewById(R.id.dialog_content);
            TextView details = view.findViewById(R.id.details_content);

            final Dialog dialog = builder.create();
            dialog.show();
            // The inflated layout is set as the window content after show(), replacing the
            // builder's default body; the text views are filled in through references kept from
            // that view.
            dialog.getWindow().setContentView(view);
            m.setText(reason);
            details.setVisibility(View.GONE);
            mOKButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Shows the quit dialog and starts recovery once it is confirmed.
     */
    public static void showQuitDialogAndFinish(Context ctx, PreConditionChecker cc) {
        showQuitDialogWithAction(ctx, () ->  finishTest(cc));
    }

    /**
     * Uses the same non-cancelable layout as showQuitDialog but sets no reason text, and does
     * nothing when ctx or a is null.
     */
    public static void showQuitDialogWithAction(Context ctx, TestAction a) {
        if (ctx != null && a != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setCancelable(false);
            View view = LayoutInflater.from(ctx).inflate(R.layout.layout_dialog_rftoolkit_testui_quit, null);
            Button mOKButton = (Button) view.findViewById(R.id.dialog_btn_ok);
            TextView details = view.findViewById(R.id.details_content);

            final Dialog dialog = builder.create();
            dialog.show();
            dialog.getWindow().setContentView(view);
            details.setVisibility(View.GONE);
            mOKButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses first, so the action runs with the dialog already closed.
                    dialog.dismiss();
                    a.perform();
                }
            });
        }
    }
}
