/*
 * Off/on enum whose public code field holds 0 for OFF, 1 for ON.
 */
package radio.util;

public enum ToggleState {
    OFF(0), ON(1);

    public int code = 0;

    private ToggleState(final int code) {
        this.code = code;
    }

}
