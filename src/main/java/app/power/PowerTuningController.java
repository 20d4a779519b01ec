package app.power;

/**
 * Requests a power tuning model serves: band power get and set, antenna index per RAT, max
 * transmit power, unregistering.
 */
public interface PowerTuningController {
    void unregister();

    void getQuavofenBand(int slotId, int bandtype);

    void setQuavofenBand(int slotId, int bandtype, int pcl, int pwr);

    void setTasForceIdxByRat(int slotId, int wcdma2100, int wcdma900, int wcdma850, int lte);

    void setMaxTxPower(int slotId, int wcdma, int lte, int type);
}
