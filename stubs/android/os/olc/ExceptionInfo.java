// Stand-in for the vendor's exception record of the log collection service; not the real one.
package android.os.olc;

/** One exception record. */
public class ExceptionInfo {
    private long time;
    private int id;
    private int atomicLogs;

    public void setTime(long time) {
        this.time = time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setAtomicLogs(int atomicLogs) {
        this.atomicLogs = atomicLogs;
    }

    @Override
    public String toString() {
        return "ExceptionInfo{id=" + id + ",time=" + time + ",atomicLogs=" + atomicLogs + "}";
    }
}
