package app.radio.info;

import java.util.Arrays;

/**
 * The antenna switch state that the modem reports: for each of the first length entries, the
 * radio technology, the subscription and the antenna position.
 */
public class QuavofenStateInfo {
    public final int[] rat;
    public final int[] sub;
    public final int[] position;
    /**
     * Entries from index length on are not part of the state.
     */
    public final int length;

    /**
     * The arrays are stored as given, not copied.
     */
    public QuavofenStateInfo(int[] rat, int[] sub, int[] position, int length) {
        this.rat = rat;
        this.sub = sub;
        this.position = position;
        this.length = length;
    }

    @Override
    public String toString() {
        return "QuavofenStateInfo{rat=" + Arrays.toString(rat) + ", sub=" + Arrays.toString(sub)
                + ", position=" + Arrays.toString(position) + ", length=" + length + '}';
    }
}
