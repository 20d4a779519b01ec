package selvaza;

/**
 * Receives the SIM lock operator that SelvaZaMonitor queried, as a decimal string ("-1" when none).
 */
public interface SelvaZaListener {
    /**
     * Parse operator as a decimal number; "-1" means there is no SIM lock operator.
     */
    void onSelvaZaInfoUpdated(String operator);
}
