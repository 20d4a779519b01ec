/*
 * Replaces the inherited checker's target list with an airplane-mode condition and two test items,
 * and overrides the check and recovery plans for mode 3 only; every other mode is passed to the
 * parent. For mode 3 the check passes outright on MTK platforms, and otherwise fails while the
 * oplus_diag_mdlog_start init service reports "running". Recovery for mode 3 always reports PASS.
 * getInstance builds one instance on first use and returns it from then on.
 */
package rf.aging;

import android.content.Context;
import android.os.SystemProperties;
import android.util.Log;

import app.veldazo.AirplaneModeCondition;
import app.veldazo.TestItem;
import app.veldazo.PreConditionChecker;
import com.oplus.engineernetwork.rf.rftoolkit.TestMode;
import com.oplus.engineernetwork.rf.rftoolkit.TestState;
import util.SystemPropertyUtil;

public class PreConditionCheckService extends PreConditionChecker {
    /**
     * Computed once at class load; when true, the mode-3 check passes without reading the diag
     * service property.
     */
    private static final boolean skipDiagCheck = SystemPropertyUtil.isMtkPlatform();

    protected PreConditionCheckService(Context context) {
        super(context);

        // Drops whatever targets the parent constructor registered so that only the three added
        // below are checked.
        targets.clear();
        targets.add(new AirplaneModeCondition(5, this, context, TestMode.Unknown));
        targets.add(new TestItem(1, this));
        targets.add(new TestItem(3, this));
    }

    private static PreConditionCheckService instance = null;

    /**
     * Lazy and unsynchronized; the instance field is this class's own, apart from the parent's.
     */
    public static PreConditionCheckService getInstance(Context context) {
        if (instance == null) {
            instance = new PreConditionCheckService(context);
        }
        return instance;
    }

    @Override
    public TestState getPrimaryPlan(int mode) {
        TestState result = TestState.FAIL;
        if (3 == mode) {
            if (skipDiagCheck) {
                result = TestState.PASS;
            } else {
                // Reads the init service state and falls back to "unknown" when it is unset, so
                // only a literal "running" fails the check.
                String diagMdlog = SystemProperties.get("init.svc.oplus_diag_mdlog_start", "unknown");
                if ("running".equals(diagMdlog)) {
                    result = TestState.FAIL;
                } else {
                    result = TestState.PASS;
                }
            }
            Log.d("OplusPreConditionCheckService", "docheck  " + getModeName(mode) + " return " + result);
        } else {
            return super.getPrimaryPlan(mode);
        }

        return result;
    }

    @Override
    public TestState getSecondaryPlan(int mode) {
        TestState result = TestState.FAIL;
        if (3 == mode) {
            result = TestState.PASS;
            Log.d("OplusPreConditionCheckService", "dorecovery  " + getModeName(mode) + " return " + result);
        } else {
            return super.getSecondaryPlan(mode);
        }
        return result;
    }
}
