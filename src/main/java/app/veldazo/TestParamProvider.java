package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.ConditionStatus;

/**
 * Supplies per-phone test conditions and mode names, keyed by phoneId.
 */
public interface TestParamProvider {
	public ConditionStatus getPrimaryPlan(int phoneId);
	public ConditionStatus getSecondaryPlan(int phoneId);
	public String getModeName(int phoneId);
}
