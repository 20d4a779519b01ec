/*
 * Callbacks through which the presenter reports per-slot text and changes to a watched setting.
 */
package app.dsda;

public interface DsdaStateListener {
    void onSim1Absent(String description);

    void onSim2Absent(String description);

    void onDsdaStatusChanged();
}
