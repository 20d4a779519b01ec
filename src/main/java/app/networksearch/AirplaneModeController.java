package app.networksearch;

import android.content.Context;

import networksearch.RadioController;

/**
 * Turns the radio off and on around a network search and hands the service state changes that it
 * hears to the callback.
 */
public class AirplaneModeController {
    private final RadioController radio;

    /** Hears the service state while the controller listens. */
    public interface Callback extends RadioController.ServiceStateListener {
    }

    public AirplaneModeController(Context context) {
        radio = new RadioController(context);
    }

    /**
     * The callback is handed to the radio controller as its service state listener.
     */
    public void setCallback(Callback callback) {
        radio.setListener(callback);
    }

    /** Starts listening to the service state, so the callback hears the search end. */
    public void startSearch() {
        radio.startListening();
    }

    /** Same as startSearch. */
    public void prepareAirplaneMode() {
        startSearch();
    }

    /** true turns the radio off (airplane mode on), false turns it back on. */
    public void setAirplaneModeOn(boolean on) {
        // The flag goes straight to setRadioPower: true means radio off.
        radio.setRadioPower(on);
    }

    /** Same as setAirplaneModeOn. */
    public void setAirplaneMode(boolean on) {
        setAirplaneModeOn(on);
    }

    /** Stops listening. */
    public void release() {
        // Only stops listening. The radio power is left as it is.
        radio.stopListening();
    }
}
