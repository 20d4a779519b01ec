package util;

import android.content.Context;
import android.os.SystemProperties;

/**
 * Build and device capabilities of the radio, each read from the system property (or, where a
 * Context is given, the PackageManager feature) that its name gives. Where callers use several
 * names for one capability, the extra names call the one that reads the property.
 */
public final class FeatureFlags {

    private FeatureFlags() {
    }

    /** Reads a boolean system property, false when unset. */
    private static boolean flag(String key) {
        // Accepts the boolean forms that SystemProperties reads, such as "1", "true", "y" or "on".
        // Any other text reads as false.
        return SystemProperties.getBoolean(key, false);
    }

    /** Asks the PackageManager of context for a system feature; false without a context. */
    private static boolean feature(Context context, String name) {
        // getPackageManager is called only when a context exists. A feature counts as present only
        // if the device declares it.
        return context != null && context.getPackageManager().hasSystemFeature(name);
    }

    /** Nothing to load: every flag reads its property when it is called. */
    public static void init() {
    }

    // --- STS interface ---

    /** Reads ro.vendor.oplus.radio.sts_interface. */
    public static boolean isStsInterfaceSupported() {
        return flag("ro.vendor.oplus.radio.sts_interface");
    }

    /** True when requests go through the STS manager: ro.vendor.oplus.radio.sts_interface. */
    public static boolean useStsManager() {
        // Reads the same property as isStsInterfaceSupported, so the two cannot disagree.
        return isStsInterfaceSupported();
    }

    /** Reads ro.vendor.oplus.radio.sar_via_sts. */
    public static boolean isSarViaStsSupported() {
        return flag("ro.vendor.oplus.radio.sar_via_sts");
    }

    /** Reads ro.vendor.oplus.radio.nvbackup_ui_sts. */
    public static boolean nvBackupUiUsesStsInterface() {
        return flag("ro.vendor.oplus.radio.nvbackup_ui_sts");
    }

    /** Reads ro.vendor.oplus.radio.band_info_prefer_sts. */
    public static boolean prefersBandInfoModel() {
        return flag("ro.vendor.oplus.radio.band_info_prefer_sts");
    }

    /** Reads ro.vendor.oplus.radio.band_info_require_sts. */
    public static boolean requiresBandInfoModel() {
        return flag("ro.vendor.oplus.radio.band_info_require_sts");
    }

    // --- NR (5G) ---

    /** Reads ro.vendor.oplus.radio.nr_support. */
    public static boolean isNrSupported() {
        return flag("ro.vendor.oplus.radio.nr_support");
    }

    /** NR radio info (state listeners) is on where NR is: ro.vendor.oplus.radio.nr_support. */
    public static boolean isEnabled() {
        // Reads the same property as isNrSupported, so NR radio info follows NR support exactly.
        return isNrSupported();
    }

    /** Reads ro.vendor.oplus.radio.nr5g_first_option. */
    public static boolean isNr5gFirstOptionEnabled() {
        return flag("ro.vendor.oplus.radio.nr5g_first_option");
    }

    /** Reads ro.vendor.oplus.radio.pa_aging_for_lte_b28b. */
    public static boolean isLteB28bSupported() {
        return flag("ro.vendor.oplus.radio.pa_aging_for_lte_b28b");
    }

    /** The LTE item option is LTE B28B: ro.vendor.oplus.radio.pa_aging_for_lte_b28b. */
    public static boolean isLteOptionEnabled() {
        // The same property as isLteB28bSupported.
        return isLteB28bSupported();
    }

    /** Reads ro.vendor.oplus.radio.pa_aging_for_nr_b28b. */
    public static boolean isNrB28bSupported() {
        return flag("ro.vendor.oplus.radio.pa_aging_for_nr_b28b");
    }

    /** The second NR item option is NR B28B: ro.vendor.oplus.radio.pa_aging_for_nr_b28b. */
    public static boolean isNr5gSecondOptionEnabled() {
        // The same property as isNrB28bSupported.
        return isNrB28bSupported();
    }

    // --- RF toolkit and aging ---

    /** Reads ro.vendor.oplus.radio.kunlun_project. */
    public static boolean isKunlunProject() {
        return flag("ro.vendor.oplus.radio.kunlun_project");
    }

    /** Reads ro.vendor.oplus.radio.only_libdiag_vendor. */
    public static boolean isVendorDiagOnly() {
        return flag("ro.vendor.oplus.radio.only_libdiag_vendor");
    }

    /** Reads ro.vendor.oplus.radio.ftm_ns. */
    public static boolean isFtmNs() {
        return flag("ro.vendor.oplus.radio.ftm_ns");
    }

    /** Reads persist.sys.oplus.radio.offline_mode. */
    public static boolean isOfflineMode() {
        // A persist.sys property, unlike the ro. ones, can change while running and keeps its
        // value across a reboot. It is read on every call.
        return flag("persist.sys.oplus.radio.offline_mode");
    }

    /** Reads ro.vendor.oplus.radio.dci. */
    public static boolean isDciEnabled() {
        return flag("ro.vendor.oplus.radio.dci");
    }

    /** Reads ro.vendor.oplus.radio.all_path_test. */
    public static boolean isAllPathTestSupported() {
        return flag("ro.vendor.oplus.radio.all_path_test");
    }

    /** Reads ro.vendor.oplus.radio.hdet_alt_mode. */
    public static boolean isAltModeEnabled() {
        return flag("ro.vendor.oplus.radio.hdet_alt_mode");
    }

    /** Reads ro.vendor.oplus.radio.lte_b41_override. */
    public static boolean isBand41Override() {
        return flag("ro.vendor.oplus.radio.lte_b41_override");
    }

    /** Reads ro.vendor.oplus.radio.skip_b41_high_channel. */
    public static boolean isBand41HighChannelSkipped() {
        // True skips the high channel; unset keeps it.
        return flag("ro.vendor.oplus.radio.skip_b41_high_channel");
    }

    /** Reads ro.vendor.oplus.radio.power_class3. */
    public static boolean isPowerClassThree() {
        return flag("ro.vendor.oplus.radio.power_class3");
    }

    /** Reads persist.sys.oplus.radio.rftoolkit_bypass_check. */
    public static boolean isCheckBypassed() {
        // A persist property, so the bypass outlives a reboot until it is cleared.
        return flag("persist.sys.oplus.radio.rftoolkit_bypass_check");
    }

    /** Reads persist.sys.oplus.radio.skip_tx_power_check. */
    public static boolean isTxPowerCheckSkipped() {
        // A persist property, so the skip outlives a reboot until it is cleared.
        return flag("persist.sys.oplus.radio.skip_tx_power_check");
    }

    /** Reads ro.vendor.oplus.radio.gsm_fbrx_not_calibrated. */
    public static boolean isGsmFbrxNotCalibrated() {
        // Negative sense: true means FBRX is not calibrated, and unset reads as calibrated.
        return flag("ro.vendor.oplus.radio.gsm_fbrx_not_calibrated");
    }

    /** GSM power goes unchecked where GSM FBRX is not calibrated: isGsmFbrxNotCalibrated. */
    public static boolean isGsmPowerCheckSkipped() {
        // The same property as isGsmFbrxNotCalibrated; the power check is skipped exactly when
        // FBRX is not calibrated.
        return isGsmFbrxNotCalibrated();
    }

    /** MTK AT+EPBSEH (hex band query) support: reads ro.vendor.oplus.radio.epbseh. */
    public static boolean supportsEpbseh() {
        return flag("ro.vendor.oplus.radio.epbseh");
    }

    /** Reads persist.radio.testmode. */
    public static boolean isTestMode() {
        // Not under the vendor prefix the other properties use; the name is read exactly as given.
        return flag("persist.radio.testmode");
    }

    // --- SAR and antenna ---

    /** Reads ro.vendor.oplus.radio.sar_support. */
    public static boolean isSarSupported() {
        return flag("ro.vendor.oplus.radio.sar_support");
    }

    /** Reads persist.sys.oplus.radio.sar_enable. */
    public static boolean isSarEnabled() {
        // A persist property that can change while running; callers see the new value on their
        // next call.
        return flag("persist.sys.oplus.radio.sar_enable");
    }

    /** Reads ro.vendor.oplus.radio.opls_sar_test. */
    public static boolean isOplsSarTestSupported() {
        return flag("ro.vendor.oplus.radio.opls_sar_test");
    }

    /** Reads ro.vendor.oplus.radio.smart_antenna. */
    public static boolean isSmartAntennaSupported() {
        return flag("ro.vendor.oplus.radio.smart_antenna");
    }

    /** Reads the PackageManager feature oplus.software.radio.sar_fake_earpiece. */
    public static boolean hasFakeEarpieceFeature(Context context) {
        // False when context is null.
        return feature(context, "oplus.software.radio.sar_fake_earpiece");
    }

    /** Reads the PackageManager feature oplus.software.radio.sar_sensor. */
    public static boolean isSensorSupported(Context context) {
        // False when context is null.
        return feature(context, "oplus.software.radio.sar_sensor");
    }

    /** Reads the PackageManager feature oplus.hardware.motor. */
    public static boolean isMotorSupported(Context context) {
        // False when context is null.
        return feature(context, "oplus.hardware.motor");
    }

    // --- Call, network search, SIM ---

    /** Reads ro.vendor.oplus.radio.vonr_switch. */
    public static boolean isVonrSwitchEnabled() {
        return flag("ro.vendor.oplus.radio.vonr_switch");
    }

    /** Reads ro.vendor.oplus.radio.custom_ecc_writable. */
    public static boolean isCustomEccWritable() {
        return flag("ro.vendor.oplus.radio.custom_ecc_writable");
    }

    /** Reads ro.vendor.oplus.radio.network_search_quick_start. */
    public static boolean isFeatureEnabled() {
        // Despite the generic name, this reads only network_search_quick_start.
        return flag("ro.vendor.oplus.radio.network_search_quick_start");
    }

    /** Reads ro.vendor.oplus.radio.svn_update. */
    public static boolean isSvnUpdateSupported() {
        return flag("ro.vendor.oplus.radio.svn_update");
    }

    /** Reads ro.vendor.oplus.radio.sim_slot_detect. */
    public static boolean isSlotDetectSupported() {
        return flag("ro.vendor.oplus.radio.sim_slot_detect");
    }

    /** Reads ro.vendor.oplus.radio.sim2_det_not_support. */
    public static boolean isSim2DetNotSupported() {
        // Negative sense: true means SIM 2 detection is not supported, and unset reads as
        // supported.
        return flag("ro.vendor.oplus.radio.sim2_det_not_support");
    }

    /** Reads ro.vendor.oplus.radio.legacy_selvaza. */
    public static boolean isLegacySelvaZa() {
        // Independent of isRadioSelvaZaSupported; both can read true at the same time.
        return flag("ro.vendor.oplus.radio.legacy_selvaza");
    }

    /** Reads ro.vendor.oplus.radio.radio_selvaza. */
    public static boolean isRadioSelvaZaSupported() {
        return flag("ro.vendor.oplus.radio.radio_selvaza");
    }
}
