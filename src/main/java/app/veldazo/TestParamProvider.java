/*
 * Per-phone source of the primary and secondary test plans and the mode name, each looked up by
 * phoneId.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.TestState;

public interface TestParamProvider {
	public TestState getPrimaryPlan(int phoneId);
	public TestState getSecondaryPlan(int phoneId);
	public String getModeName(int phoneId);
}
