package telephony.selvaza;

public interface SelvaZaView {
    void onSelvaZaStatus(int selvaZaStatus);
    void onCategoryData(String categoryData);
    /**
     * Reports the modem secure boot status alongside the SIM lock fuse status.
     */
    void onSecureBootStatus(int modemSecureBootStatus, int selvaZaFuseStatus);
}
