/*
 * Holds the state of one test condition in public fields: a status, a description, a quit flag
 * that starts false, and running data (action code, detail, error number) that is passed back
 * through ResultCallback.
 */
package app.veldazo;

import com.oplus.engineernetwork.rf.rftoolkit.TestState;

public class ConditionDetails {

    // basic data
    public TestState status;
    public String description;
    public boolean quit;

    // RUNNING related data
    public int action;
    public String detail;
    public String errorNo;

    public ConditionDetails(int act, TestState st, String desc, String errno,
                            String detail) {
        super();
        this.status = st;
        this.description = desc;
        this.quit = false;
        this.action = act;
        this.detail = errno;
        this.errorNo = detail;
    }

    /**
     * The text leaves out detail, and quit shows false unless a caller has changed the field.
     */
    @Override
    public String toString() {
        String s = "ConditionDetails {";
        s += description + ", ";
        s += "status=" + status + ", ";
        s += "quit=" + quit + ", ";
        s += "error no=" + errorNo + ", ";
        s += "action=" + action + " }";
        return s;
    }
}
