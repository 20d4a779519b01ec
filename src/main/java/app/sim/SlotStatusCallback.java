/*
 * Receives the per-slot status array produced through StatusCheckPresenter.
 */
package app.sim;

public interface SlotStatusCallback {

    void onStatusUpdated(int[] states);
}
