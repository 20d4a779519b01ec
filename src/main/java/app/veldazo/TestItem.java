/*
 * Runs one indexed test case through a shared parameter provider and keeps its final outcome. Only
 * PASS or FAIL is ever stored; any other state from the primary plan goes back to the caller but
 * leaves the stored FAIL in place.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.TestState;

public class TestItem {

    public int index;
    public TestParamProvider table;
    protected TestState result;

    private static boolean isFinalResult(TestState state) {
        return (state == TestState.FAIL || state == TestState.PASS);
    }

    public TestItem(int index, TestParamProvider table) {
        this.index = index;
        this.table = table;
        this.result = TestState.FAIL;
    }

    public TestState execute() {
        this.result = TestState.FAIL;
        TestState result = table.getPrimaryPlan(this.index);
        if (isFinalResult(result)) {
            this.result = result;
        }
        return result;
    }

    /**
     * A stored PASS is replaced by the secondary plan's state for the same index, while FAIL is
     * returned as is.
     */
    public TestState getResult() {
        return result != TestState.PASS ? result :
                table.getSecondaryPlan(index);
    }

    public String getDetail() {
        return "";
    }

    public String getName() {
        return table.getModeName(index);
    }

    public void setResult(TestState result) {
        if (isFinalResult(result)) {
            this.result = result;
        }
    }
}
