package util;

import android.content.Context;
import android.os.SystemProperties;
import android.provider.Settings;

import java.util.Locale;

/**
 * Reads and writes the radio's system properties through android.os.SystemProperties, and, where a
 * Context is given, its Settings.System values. Each member names the key it uses.
 */
public final class SystemPropertyUtil {

    private SystemPropertyUtil() {
    }

    // --- Plain access ---

    /** Reads key, "" when unset. */
    public static String get(String key) {
        // SystemProperties.get returns "" for an unset key, not null.
        return SystemProperties.get(key);
    }

    /** Reads key, def when unset. */
    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    /** Writes value to key. */
    public static void set(String key, String value) {
        SystemProperties.set(key, value);
    }

    /** Nothing to load: every getter reads its property when it is called. */
    public static void initProperties() {
    }

    // --- Platform and build ---

    /** Reads ro.soc.manufacturer (MediaTek); without it, ro.hardware or ro.board.platform "mt*". */
    public static boolean isMtkPlatform() {
        // Locale.ROOT keeps lowercasing the same under locales such as Turkish, where "I" would
        // not become "i".
        String soc = get("ro.soc.manufacturer", "").toLowerCase(Locale.ROOT);
        // A set manufacturer decides alone: any other name returns false without the fallback
        // below.
        if (!soc.isEmpty()) {
            return soc.startsWith("mediatek");
        }
        // Fallback when the manufacturer is unset, e.g. ro.hardware "MT6893" lowercases to
        // "mt6893" and matches.
        return get("ro.hardware", "").toLowerCase(Locale.ROOT).startsWith("mt")
                || get("ro.board.platform", "").toLowerCase(Locale.ROOT).startsWith("mt");
    }

    /** The Qualcomm-only modem rows (MBN reset and others) hide on MediaTek: isMtkPlatform. */
    public static boolean shouldHideModemItems() {
        // Same answer as isSarTestEnabled; both follow the platform only.
        return isMtkPlatform();
    }

    /** The AT-command SAR test screen is the MediaTek one: isMtkPlatform. */
    public static boolean isSarTestEnabled() {
        return isMtkPlatform();
    }

    /** Reads ro.boot.prjname. */
    public static String getProjectName() {
        return get("ro.boot.prjname", "");
    }

    /** Reads ro.rf_version. */
    public static String getRfVersion() {
        return get("ro.rf_version", "");
    }

    /** Reads sys.oplus.radio.rffeature. */
    public static String getRfFeature() {
        return get("sys.oplus.radio.rffeature", "");
    }

    /** Reads ro.serialno. */
    public static String getSerialNumber() {
        return get("ro.serialno", "");
    }

    /** Reads persist.sys.oplus.radio.debug. */
    public static boolean isDebugEnabled() {
        // getBoolean takes "1", "y", "yes", "on" or "true" as true; anything unrecognized, like
        // unset, gives false.
        return SystemProperties.getBoolean("persist.sys.oplus.radio.debug", false);
    }

    // --- SIM ---

    /** Reads persist.radio.multisim.config (dsds, dsda, tsts or ssss), "" when unset. */
    public static String getMultiSimConfig() {
        // Unset reads as "", which matches none of the four configs.
        return get("persist.radio.multisim.config", "");
    }

    /** Reads gsm.sim.state: true when a slot's state is other than ABSENT, NOT_READY, UNKNOWN. */
    public static boolean isSimPresent() {
        // One state per slot, comma-separated; "" splits to one empty entry, which is skipped.
        // E.g. "ABSENT,READY" gives true, "ABSENT,NOT_READY" false.
        for (String state : get("gsm.sim.state", "").split(",")) {
            String s = state.trim();
            // Any other non-empty state counts as present, including locked states.
            if (!s.isEmpty() && !"ABSENT".equals(s) && !"NOT_READY".equals(s)
                    && !"UNKNOWN".equals(s)) {
                return true;
            }
        }
        return false;
    }

    /** Reads vendor.gsm.sim.ril.testsim (slot 0) or vendor.gsm.sim.ril.testsim.N (N = slot + 1). */
    public static boolean isTestSim(int slotId) {
        // Slot 0 has no suffix, slot 1 reads ".2", slot 2 ".3".
        String key = slotId == 0
                ? "vendor.gsm.sim.ril.testsim"
                : "vendor.gsm.sim.ril.testsim." + (slotId + 1);
        // Only exactly "1" counts; unset reads as "0".
        return "1".equals(get(key, "0"));
    }

    /** Reads persist.sys.oplus.radio.sim_slot, 0 when unset. */
    public static int getSimSlot() {
        // getInt returns the default for an unset or non-numeric value.
        return SystemProperties.getInt("persist.sys.oplus.radio.sim_slot", 0);
    }

    /** Reads ro.vendor.oplus.radio.esim_config ("1" for a single-card build). */
    public static String getEsimConfigType() {
        return get("ro.vendor.oplus.radio.esim_config", "");
    }

    // --- Network search and network mode ---

    /** Reads persist.sys.oplus.radio.duplex_mode. */
    public static String getDuplexMode() {
        return get("persist.sys.oplus.radio.duplex_mode", "");
    }

    /** Reads persist.sys.oplus.radio.duplex_world_mode. */
    public static String getDuplexWorldMode() {
        return get("persist.sys.oplus.radio.duplex_world_mode", "");
    }

    /** Writes persist.sys.oplus.radio.duplex_world_mode. */
    public static void setDuplexWorldMode(String value) {
        set("persist.sys.oplus.radio.duplex_world_mode", value);
    }

    /** Reads ro.vendor.oplus.radio.netmode_notice. */
    public static boolean isNoticeEnabled() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.netmode_notice", false);
    }

    // --- RF toolkit and aging ---

    /** Reads ro.vendor.oplus.radio.rftoolkit_airplane_last. */
    public static boolean isAirplaneModeLast() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.rftoolkit_airplane_last", false);
    }

    /** Reads persist.sys.oplus.radio.rftoolkit_bypass. */
    public static boolean isBypassMode() {
        return SystemProperties.getBoolean("persist.sys.oplus.radio.rftoolkit_bypass", false);
    }

    /** Reads ro.vendor.oplus.radio.reboot_broadcast_disable. */
    public static boolean isBroadcastListenDisabled() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.reboot_broadcast_disable", false);
    }

    /** Writes sys.oplus.radio.rftoolkit_running ("true" while an RF toolkit test runs). */
    public static void setRfToolkitRunning(String value) {
        set("sys.oplus.radio.rftoolkit_running", value);
    }

    /** Writes sys.oplus.radio.pa_aging_running ("true" while a PA aging test runs). */
    public static void setPaAgingRunning(String value) {
        set("sys.oplus.radio.pa_aging_running", value);
    }

    /** Writes persist.radio.testmode. */
    public static void setTestModeProp(String value) {
        set("persist.radio.testmode", value);
    }

    // --- Antenna ---

    /** Writes sys.oplus.radio.quavofen_settings_running ("true" while the screen is up). */
    public static void setQuavofenSettingsRunning(String value) {
        set("sys.oplus.radio.quavofen_settings_running", value);
    }

    /** Reads persist.sys.oplus.radio.fix_ant_pos ("1" up, "0" down, "-1" not fixed). */
    public static String getFixAntPos() {
        // Unset means not fixed, "-1", not "".
        return get("persist.sys.oplus.radio.fix_ant_pos", "-1");
    }

    /** Writes persist.sys.oplus.radio.fix_ant_pos. */
    public static void setFixAntPos(String value) {
        set("persist.sys.oplus.radio.fix_ant_pos", value);
    }

    /** Writes persist.sys.oplus.radio.ant_fixed. */
    public static void setAntFixedFlag(String value) {
        set("persist.sys.oplus.radio.ant_fixed", value);
    }

    /** Reads ro.vendor.oplus.radio.antenna_fix. */
    public static boolean isAntennaFixSupported() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.antenna_fix", false);
    }

    /** Reads ro.vendor.oplus.radio.labtest_version ("1" on a lab test build). */
    public static String getLabTestFlag() {
        // Unset reads as "0", the non-lab value.
        return get("ro.vendor.oplus.radio.labtest_version", "0");
    }

    // --- SAR ---

    /** Writes sys.oplus.radio.sar_ant_pos ("1" up, "2" down, "" none). */
    public static void setAntPosState(String value) {
        set("sys.oplus.radio.sar_ant_pos", value);
    }

    /** Reads persist.sys.oplus.radio.sar_reboot_flag. */
    public static String getRebootFlag() {
        // Unset reads as "0".
        return get("persist.sys.oplus.radio.sar_reboot_flag", "0");
    }

    /** Writes sys.oplus.radio.sar_simulate_state. */
    public static void setSimulateState(String value) {
        set("sys.oplus.radio.sar_simulate_state", value);
    }

    /** Reads ro.vendor.oplus.radio.sar_event_not_support. */
    public static boolean isNotSupportedDevice() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.sar_event_not_support", false);
    }

    /** Reads ro.vendor.oplus.radio.sar_duty_cycle. */
    public static boolean isSarDutyCycleMode() {
        return SystemProperties.getBoolean("ro.vendor.oplus.radio.sar_duty_cycle", false);
    }

    // --- Modem dump ---

    /** Reads persist.sys.oplus.radio.fulldump. */
    public static String getFullDumpFlag() {
        return get("persist.sys.oplus.radio.fulldump", "");
    }

    /** Reads persist.sys.oplus.radio.enable_minidump. */
    public static String getMinidumpEnableFlag() {
        return get("persist.sys.oplus.radio.enable_minidump", "");
    }

    /** Writes persist.sys.oplus.radio.modemdump_type ("0" minidump, "1" SSR). */
    public static void setModemDumpType(String value) {
        set("persist.sys.oplus.radio.modemdump_type", value);
    }

    /** Writes persist.sys.oplus.radio.modem_ssr_level. */
    public static void setModemSsrLevel(String value) {
        set("persist.sys.oplus.radio.modem_ssr_level", value);
    }

    // --- Data ---

    /** Reads persist.sys.oplus.radio.fast_dormancy. */
    public static boolean isFastDormancyEnabled() {
        // Read with getBoolean while setFastDormancy writes text, so "1" and "true" both read as
        // on.
        return SystemProperties.getBoolean("persist.sys.oplus.radio.fast_dormancy", false);
    }

    /** Writes persist.sys.oplus.radio.fast_dormancy. */
    public static void setFastDormancy(String value) {
        set("persist.sys.oplus.radio.fast_dormancy", value);
    }

    /** Reads persist.sys.oplus.radio.mtu, 0 when unset. */
    public static int getMtu() {
        // getInt returns 0 for unset and for non-numeric text, so 0 stands for both.
        return SystemProperties.getInt("persist.sys.oplus.radio.mtu", 0);
    }

    /** Writes persist.sys.oplus.radio.mtu. */
    public static void setMtu(String value) {
        set("persist.sys.oplus.radio.mtu", value);
    }

    /** Reads persist.sys.oplus.radio.tcpdump_pkt_size, 0 when unset. */
    public static int getPktSize() {
        // As with getMtu, 0 covers both an unset and an unparsable size.
        return SystemProperties.getInt("persist.sys.oplus.radio.tcpdump_pkt_size", 0);
    }

    /** Writes persist.sys.oplus.radio.tcpdump_pkt_size. */
    public static void setPktSize(String value) {
        set("persist.sys.oplus.radio.tcpdump_pkt_size", value);
    }

    /** Reads Settings.System oplus.radio.network_slow_config, null when unset. */
    public static String readSystemConfig(Context context) {
        // Settings.System returns null, not "", when the key is unset.
        return Settings.System.getString(context.getContentResolver(),
                "oplus.radio.network_slow_config");
    }

    /** Writes Settings.System oplus.radio.network_slow_config; true when written. */
    public static boolean writeSystemConfig(Context context, String value) {
        // False when the settings provider did not store the value; writing Settings.System needs
        // the WRITE_SETTINGS permission.
        return Settings.System.putString(context.getContentResolver(),
                "oplus.radio.network_slow_config", value);
    }

    /** Reads Settings.System oplus.radio.data_exception_toast, null when unset. */
    public static String readDataExceptionToast(Context context) {
        return Settings.System.getString(context.getContentResolver(),
                "oplus.radio.data_exception_toast");
    }

    /** Writes Settings.System oplus.radio.data_exception_toast. */
    public static void setDataExceptionToast(Context context, String value) {
        // Unlike writeSystemConfig, the put result is dropped.
        Settings.System.putString(context.getContentResolver(),
                "oplus.radio.data_exception_toast", value);
    }

    /** Reads Settings.System oplus.radio.radio_exception_toast: true when "true". */
    public static boolean isRadioExceptionToast(Context context) {
        // Only the exact lowercase "true" counts, unlike getBoolean, which also takes "1" or
        // "yes"; unset reads false.
        return "true".equals(Settings.System.getString(context.getContentResolver(),
                "oplus.radio.radio_exception_toast"));
    }

    /** Writes Settings.System oplus.radio.radio_exception_toast. */
    public static void setRadioExceptionToast(Context context, String value) {
        Settings.System.putString(context.getContentResolver(),
                "oplus.radio.radio_exception_toast", value);
    }

    /** Reads persist.sys.oplus.radio.network_score_toast. */
    public static boolean isNetworkScoreToast() {
        return SystemProperties.getBoolean("persist.sys.oplus.radio.network_score_toast", false);
    }

    /** Writes persist.sys.oplus.radio.network_score_toast. */
    public static void setNetworkScoreToast(String value) {
        set("persist.sys.oplus.radio.network_score_toast", value);
    }

    // --- Protocol and lab test ---

    /** Writes persist.sys.oplus.radio.ims_recovery. */
    public static void setImsRecoveryEnabled(boolean enabled) {
        set("persist.sys.oplus.radio.ims_recovery", String.valueOf(enabled));
    }

    /** Writes persist.sys.oplus.radio.wfc_recovery. */
    public static void setWfcRecoveryEnabled(boolean enabled) {
        set("persist.sys.oplus.radio.wfc_recovery", String.valueOf(enabled));
    }

    /** Writes persist.sys.oplus.radio.no_service_recovery (comma-separated parameters). */
    public static void setNoServiceRecoveryParams(String params) {
        set("persist.sys.oplus.radio.no_service_recovery", params);
    }

    /** Reads persist.sys.oplus.radio.lab_test_mode. */
    public static boolean getLabTestMode() {
        // setLabTestModeEnabled writes "true" or "false", which getBoolean reads back as written.
        return SystemProperties.getBoolean("persist.sys.oplus.radio.lab_test_mode", false);
    }

    /** Writes persist.sys.oplus.radio.lab_test_mode. */
    public static void setLabTestModeEnabled(boolean enabled) {
        set("persist.sys.oplus.radio.lab_test_mode", String.valueOf(enabled));
    }

    /** Writes Settings.System oplus.radio.lab_test_mode_state. */
    public static void setLabTestModeState(Context context, int state) {
        // Stored as its decimal text.
        Settings.System.putInt(context.getContentResolver(),
                "oplus.radio.lab_test_mode_state", state);
    }

    /** Reads persist.sys.oplus.radio.cc_set_ua. */
    public static boolean getCcSetUaEnabled() {
        // setCcSetUaEnabled writes "true" or "false"; getBoolean reads both back.
        return SystemProperties.getBoolean("persist.sys.oplus.radio.cc_set_ua", false);
    }

    /** Writes persist.sys.oplus.radio.cc_set_ua. */
    public static void setCcSetUaEnabled(boolean enabled) {
        set("persist.sys.oplus.radio.cc_set_ua", String.valueOf(enabled));
    }

    // --- Register ---

    /** Reads Settings.System oplus.radio.light_opt_mode, 0 when unset. */
    public static int getLightOptMode(Context context) {
        // 0 also when the stored text is not an integer.
        return Settings.System.getInt(context.getContentResolver(),
                "oplus.radio.light_opt_mode", 0);
    }

    /** Writes Settings.System oplus.radio.light_opt_mode. */
    public static void setLightOptMode(Context context, int mode) {
        Settings.System.putInt(context.getContentResolver(), "oplus.radio.light_opt_mode", mode);
    }

    /** Reads persist.sys.oplus.radio.signal_smooth ("1" on). */
    public static String getSignalSmooth() {
        // Unset reads as "0", off.
        return get("persist.sys.oplus.radio.signal_smooth", "0");
    }

    /** Writes persist.sys.oplus.radio.signal_smooth. */
    public static void setSignalSmooth(String value) {
        set("persist.sys.oplus.radio.signal_smooth", value);
    }

    /** Writes sys.oplus.radio.radio_info_running ("true" while the radio info screen exists). */
    public static void set(String value) {
        set("sys.oplus.radio.radio_info_running", value);
    }

    // --- Emergency numbers ---

    /** Reads persist.sys.oplus.radio.ecc_only_all_list ("true" to show only the full list). */
    public static String getOnlyShowAllListFlag() {
        // Returned as text, not parsed; unset reads as "false".
        return get("persist.sys.oplus.radio.ecc_only_all_list", "false");
    }

    /** Reads persist.sys.oplus.radio.ecc_list_type1. */
    public static String getType1EccList() {
        // Each of the four type lists reads as "" when unset.
        return get("persist.sys.oplus.radio.ecc_list_type1", "");
    }

    /** Reads persist.sys.oplus.radio.ecc_list_type2. */
    public static String getType2EccList() {
        return get("persist.sys.oplus.radio.ecc_list_type2", "");
    }

    /** Reads persist.sys.oplus.radio.ecc_list_type3. */
    public static String getType3EccList() {
        return get("persist.sys.oplus.radio.ecc_list_type3", "");
    }

    /** Reads persist.sys.oplus.radio.ecc_list_type4. */
    public static String getType4EccList() {
        return get("persist.sys.oplus.radio.ecc_list_type4", "");
    }

    /** Reads ril.ecclist (slot 0's emergency numbers). */
    public static String getSlot0AllEccList() {
        // Slot 0's key has no suffix; slot 1's ends in "1".
        return get("ril.ecclist", "");
    }

    /** Reads ril.ecclist1 (slot 1's emergency numbers). */
    public static String getSlot1AllEccList() {
        return get("ril.ecclist1", "");
    }
}
