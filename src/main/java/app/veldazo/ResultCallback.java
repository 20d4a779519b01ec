/*
 * Callback that receives a single ConditionDetails when a result is reported.
 */
package app.veldazo;

public interface ResultCallback {
    void onResult(ConditionDetails details);
}
