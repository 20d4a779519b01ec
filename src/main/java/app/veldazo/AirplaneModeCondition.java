/*
 * Checks the airplane-mode precondition of a test run. execute passes when the test mode is CLSS
 * or airplane mode is off, and with debug enabled it then switches airplane mode on. getResult
 * switches airplane mode back off after such a pass. The two are meant to be called in that order,
 * execute then getResult, and getResult reports PASS whatever execute found.
 */
package app.veldazo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.oplus.engineernetwork.R;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;

import util.SystemPropertyUtil;

public class AirplaneModeCondition extends TestItem {
    /**
     * Fixed when the class loads; later changes to what isDebugEnabled reports are not seen.
     */
    private static final boolean debugEnabled = SystemPropertyUtil.isDebugEnabled();
    private Context context;

    TestMode testMode;

    /**
     * resId and provider pass straight to TestItem; testMode decides whether airplane mode is
     * checked.
     */
    public AirplaneModeCondition(int resId, TestParamProvider provider, Context context, TestMode testMode) {
        super(resId, provider);
        this.context = context;
        this.testMode = testMode;
    }

    private boolean isAirplaneModeOn() {
        // A missing setting counts as off because the default is 0.
        return Settings.Global.getInt(context.getContentResolver(), "airplane_mode_on", 0) == 1;
    }

    private void setAirplaneMode(boolean enable) {
        Log.d("AirplaneConditionTarget", "setAirPlaneMode enable:" + enable);
        // SDK 16 and older write the System table; later versions write the Global table.
        if (Build.VERSION.SDK_INT <= 16) {
            Settings.System.putInt(context.getContentResolver(), "airplane_mode_on", enable ? 1 : 0);
        } else {
            Settings.Global.putInt(context.getContentResolver(), "airplane_mode_on", enable ? 1 : 0);
        }
        // The broadcast carries the new state in the state extra so receivers learn of the change.
        Intent intent = new Intent("android.intent.action.AIRPLANE_MODE");
        intent.putExtra("state", enable);
        context.sendBroadcast(intent);
    }

    @Override
    public TestState execute() {
        TestState testState = TestState.FAIL;

        if (testMode == TestMode.CLSS || !isAirplaneModeOn()) {
            testState = TestState.PASS;
        }

        if (testState == TestState.PASS
                && debugEnabled) {
            setAirplaneMode(true);
        }

        setResult(testState);
        return testState;
    }

    @Override
    public TestState getResult() {
        if (result == TestState.PASS && debugEnabled) {
            setAirplaneMode(false);
        }

        return TestState.PASS;
    }

    @Override
    public String getDetail() {
        return "t05050104";
    }

    @Override
    public String getName() {
        return context.getString(R.string.label_wizarUI_cond_airplanemode);
    }
}
