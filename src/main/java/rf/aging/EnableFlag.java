/*
 * A single on/off switch that starts off; enable and disable set it.
 */
package rf.aging;

public class EnableFlag {
    private boolean enable = false;

    public boolean getEnabled() {
        return enable;
    }

    public void disable() {
        enable = false;
    }

    public void enable() {
        enable = true;
    }
}
