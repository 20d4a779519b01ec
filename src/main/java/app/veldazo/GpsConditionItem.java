/*
 * Turns the device location setting off while a test runs and puts the saved setting back
 * afterwards. execute records the current location mode and switches it off, and getResult later
 * writes the recorded mode back, so execute has to run first. Both methods report PASS whatever
 * the setting was.
 */
package app.veldazo;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.TestState;

public class GpsConditionItem extends TestItem {

    private int originalMode;
    private Context context;

    public GpsConditionItem(int index, TestParamProvider table, Context context) {
        super(index, table);
        this.context = context;
        // Stays 0 until execute records the real mode, so a getResult before execute restores 0
        // rather than the device's setting.
        this.originalMode = 0;
    }

    @Override
    public TestState execute() {
        this.originalMode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        TestState state = TestState.PASS;
        Log.d("GPSConditionTarget", "when checking, original state is " + originalMode);
        if (originalMode != Settings.Secure.LOCATION_MODE_OFF) {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            try {
                // Gives the setting change time to take effect before the test goes on; an
                // interrupt only cuts the wait short.
                Thread.sleep(800);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return state;
    }

    @Override
    public TestState getResult() {
        TestState state = TestState.PASS;
        int mode = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF);
        Log.d("GPSConditionTarget", "when recovery, current state is " + originalMode);
        // Writes only when the mode has changed since execute, for example when location was on
        // and execute switched it off.
        if (mode != originalMode) {
            Settings.Secure.putInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, originalMode);
        }
        return state;
    }

    @Override
    public String getName() {
        return "GPS";
    }
}
