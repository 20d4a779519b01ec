// Stand-in for the SIM card and the network that the phone's telephony shows; not the real one.
package standin;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemProperties;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellConfigLte;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.CellInfoLte;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.RadioAccessFamily;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.internal.telephony.ISub;
import com.android.internal.telephony.ITelephony;
import com.oplus.telephony.RadioCellInfo;
import com.oplus.telephony.RadioNrCellInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The SIM cards and the cells that the modem is camped on with them, as the platform's telephony
 * reports them: SIM1 on an LTE cell of band 3 with one neighbour, and on a multi-SIM device
 * (persist.radio.multisim.config dsds, dsda or tsts) SIM2 on an NR SA cell of band n78. Each SIM
 * is an active subscription with its own TelephonyManager; the phone services answer about them,
 * the network types being kept in the modem, and the modem reports the same cells. A real phone learns all this from its modem; the JVM
 * host's telephony shadows are given it here.
 */
public final class HostPhone {
    /** Subscription of the SIM in slot 0; the SIM in slot 1 has SUB_ID + 1. */
    public static final int SUB_ID = 1;
    public static final String OPERATOR = "Stand-in";
    public static final String MCC = "001";
    public static final String MNC = "01";
    /** SIM1's LTE cell: TAC, cell id, PCI, downlink EARFCN (band 3) and bandwidth (kHz). */
    public static final int TAC = 4660;
    public static final int CI = 19088743;
    public static final int PCI = 101;
    public static final int EARFCN = 1300;
    public static final int BANDWIDTH = 20000;
    /** SIM2's NR cell: TAC, NR cell id, PCI and NR-ARFCN (band n78). */
    public static final int NR_TAC = 4661;
    public static final long NCI = 123456789L;
    public static final int NR_PCI = 500;
    public static final int NRARFCN = 636666;
    /** Network mode of a subscription whose network types were never set: NR, LTE and below. */
    private static final int DEFAULT_NETWORK_MODE = 33;

    private static int simCount = 1;

    private HostPhone() {
    }

    /** Gives the host's telephony the SIMs and the network; a host without shadows needs nothing. */
    static void install(Context context) {
        Class<?> shadowApi;
        try {
            shadowApi = Class.forName("org.robolectric.shadow.api.Shadow");
        } catch (ClassNotFoundException e) {
            return;
        }
        String multiSim = SystemProperties.get("persist.radio.multisim.config", "");
        // Here tsts counts as two SIMs, though the platform's triple-SIM setting means three.
        simCount = Arrays.asList("dsds", "dsda", "tsts").contains(multiSim) ? 2 : 1;
        try {
            TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
            Object host = shadow(shadowApi, telephony);
            host.getClass().getMethod("setPhoneCount", int.class).invoke(host, simCount);
            host.getClass().getMethod("setActiveModemCount", int.class).invoke(host, simCount);
            host.getClass().getMethod("setAllCellInfo", List.class).invoke(host, cells());
            SubscriptionInfo[] sims = new SubscriptionInfo[simCount];
            for (int slot = 0; slot < simCount; slot++) {
                sims[slot] = new SubscriptionInfo.Builder().setId(SUB_ID + slot).setSimSlotIndex(slot)
                        .setDisplayName(OPERATOR).setCarrierName(OPERATOR).setMcc(MCC).setMnc(MNC).build();
                TelephonyManager simTelephony = new TelephonyManager(context, SUB_ID + slot);
                host.getClass().getMethod("setTelephonyManagerForSubscriptionId", int.class, TelephonyManager.class)
                        .invoke(host, SUB_ID + slot, simTelephony);
                host.getClass().getMethod("setSimState", int.class, int.class)
                        .invoke(host, slot, TelephonyManager.SIM_STATE_READY);
                // The card sits in the slot's tray, as the modem's tray status tells.
                StandInModem.get().put("tray:" + slot, 1);
                Object shadow = shadow(shadowApi, simTelephony);
                shadow.getClass().getMethod("setServiceState", ServiceState.class)
                        .invoke(shadow, serviceState(slot == 0 ? lteCell() : nrCell()));
                if (slot == 0) {
                    shadow.getClass().getMethod("setSignalStrength", SignalStrength.class).invoke(shadow,
                            new SignalStrength(new CellSignalStrengthCdma(), new CellSignalStrengthGsm(),
                                    new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
                                    servingSignal(), new CellSignalStrengthNr()));
                }
            }
            host.getClass().getMethod("setServiceState", ServiceState.class).invoke(host, serviceState(lteCell()));

            Object subscriptions = shadow(shadowApi, context.getSystemService(SubscriptionManager.class));
            subscriptions.getClass().getMethod("setActiveSubscriptionInfos", SubscriptionInfo[].class)
                    .invoke(subscriptions, (Object) sims);
            for (String name : new String[] {"setDefaultSubscriptionId", "setDefaultDataSubscriptionId"}) {
                subscriptions.getClass().getMethod(name, int.class).invoke(null, SUB_ID);
            }

            Method addService = Class.forName("org.robolectric.shadows.ShadowServiceManager")
                    .getMethod("addBinderService", String.class, Class.class, IInterface.class);
            addService.invoke(null, "phone", ITelephony.class, new PhoneService());
            addService.invoke(null, "isub", ISub.class, new SubscriptionService());
        } catch (ReflectiveOperationException e) {
            Log.e(StandInModem.TAG, "cannot give the host its SIMs", e);
        }
    }

    /** The modem's report of the cell that the SIM in slot is camped on, null without a SIM. */
    public static RadioCellInfo servingCell(int slot) {
        if (slot < 0 || slot >= simCount) {
            return null;
        }
        RadioCellInfo cell = new RadioCellInfo();
        cell.mcc = Integer.parseInt(MCC);
        cell.mnc = Integer.parseInt(MNC);
        cell.rrc_status = 1;
        if (slot == 0) {
            cell.rat = TelephonyManager.NETWORK_TYPE_LTE;
            cell.lac = TAC;
            cell.cellid = CI;
            cell.arfcn = EARFCN;
            cell.band = 122;
            cell.bandwidth = 5;
            cell.rssi = -65;
            cell.sinr = 12;
        } else {
            cell.rat = TelephonyManager.NETWORK_TYPE_NR;
            cell.lac = NR_TAC;
            cell.cellid = (int) NCI;
            cell.arfcn = NRARFCN;
            cell.band = 201;
            cell.bandwidth = 17;
            cell.sinr = 18;
            cell.nr5g_scs = 1;
        }
        return cell;
    }

    /** The modem's report of the NR cell of the SIM in slot, null when it is on no NR cell. */
    public static RadioNrCellInfo nrCell(int slot) {
        if (slot != 1 || simCount < 2) {
            return null;
        }
        RadioNrCellInfo cell = new RadioNrCellInfo();
        cell.band = 78;
        cell.bandwidth = 100;
        cell.arfcn = NRARFCN;
        cell.pci = NR_PCI;
        cell.rsrp = -9550;
        cell.rsrq = -1100;
        cell.sinr = 18;
        cell.bler = 125;
        cell.scs = 1;
        return cell;
    }

    private static Object shadow(Class<?> shadowApi, Object instance) throws ReflectiveOperationException {
        return shadowApi.getMethod("extract", Object.class).invoke(null, instance);
    }

    private static CellIdentityLte lteCell() {
        return new CellIdentityLte(CI, PCI, TAC, EARFCN, new int[] {3}, BANDWIDTH, MCC, MNC, OPERATOR,
                OPERATOR, Collections.emptyList(), null);
    }

    private static CellIdentityNr nrCell() {
        return new CellIdentityNr(NR_PCI, NR_TAC, NRARFCN, new int[] {78}, MCC, MNC, NCI, OPERATOR, OPERATOR,
                Collections.emptyList());
    }

    /** In service on the cell, for voice and data. */
    private static ServiceState serviceState(CellIdentity cell) {
        ServiceState state = new ServiceState();
        state.setVoiceRegState(ServiceState.STATE_IN_SERVICE);
        state.setDataRegState(ServiceState.STATE_IN_SERVICE);
        state.setOperatorName(OPERATOR, OPERATOR, MCC + MNC);
        int rat = cell instanceof CellIdentityNr ? TelephonyManager.NETWORK_TYPE_NR : TelephonyManager.NETWORK_TYPE_LTE;
        for (int domain : new int[] {NetworkRegistrationInfo.DOMAIN_CS, NetworkRegistrationInfo.DOMAIN_PS}) {
            state.addNetworkRegistrationInfo(new NetworkRegistrationInfo.Builder()
                    .setDomain(domain)
                    .setTransportType(AccessNetworkConstants.TRANSPORT_TYPE_WWAN)
                    .setRegistrationState(NetworkRegistrationInfo.REGISTRATION_STATE_HOME)
                    .setAccessNetworkTechnology(rat)
                    .setRegisteredPlmn(MCC + MNC)
                    .setCellIdentity(cell)
                    .build());
        }
        return state;
    }

    /** SIM1's signal on its serving cell: RSSI, RSRP, RSRQ, RSSNR, CQI table, CQI and timing advance. */
    private static CellSignalStrengthLte servingSignal() {
        return new CellSignalStrengthLte(-65, -95, -10, 12, 1, 10, 0);
    }

    /** SIM1's serving cell and a weaker neighbour on band 1. */
    private static List<CellInfo> cells() {
        CellInfoLte serving = new CellInfoLte(CellInfo.CONNECTION_PRIMARY_SERVING, true, 0L, lteCell(),
                servingSignal(), new CellConfigLte());
        CellIdentityLte neighbourId = new CellIdentityLte(Integer.MAX_VALUE, 202, TAC, 100, new int[] {1},
                BANDWIDTH, MCC, MNC, OPERATOR, OPERATOR, Collections.emptyList(), null);
        CellInfoLte neighbour = new CellInfoLte(CellInfo.CONNECTION_NONE, false, 0L, neighbourId,
                new CellSignalStrengthLte(-75, -105, -12, 5, 1, 8, 0), new CellConfigLte());
        return new ArrayList<>(Arrays.asList(serving, neighbour));
    }

    /** The platform phone service: the network types allowed per subscription and reason. */
    private static final class PhoneService extends ITelephony.Default {
        /**
         * Calls not overridden here answer 0, false or null, as ITelephony.Default does, unlike
         * the platform's phone service.
         */
        private final Binder binder = new Binder();

        /** A local binder, which the platform links its death watch to. */
        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public boolean setAllowedNetworkTypesForReason(int subId, int reason, long types) {
            StandInModem.get().put("allowedNetworkTypes:" + subId + ":" + reason, types);
            return true;
        }

        @Override
        public long getAllowedNetworkTypesForReason(int subId, int reason) {
            return StandInModem.get().get("allowedNetworkTypes:" + subId + ":" + reason,
                    (long) RadioAccessFamily.getRafFromNetworkType(DEFAULT_NETWORK_MODE));
        }

        @Override
        public int getAllowedNetworkTypesBitmask(int subId) {
            return (int) getAllowedNetworkTypesForReason(subId, TelephonyManager.ALLOWED_NETWORK_TYPES_REASON_USER);
        }
    }

    /** The platform subscription service: which subscriptions are active, and in which slot. */
    private static final class SubscriptionService extends ISub.Default {
        /**
         * Calls not overridden here answer 0, false or null, as ISub.Default does, unlike the
         * platform's subscription service.
         */
        private final Binder binder = new Binder();

        @Override
        public IBinder asBinder() {
            return binder;
        }

        @Override
        public boolean isActiveSubId(int subId, String callingPackage, String callingFeatureId) {
            return subId >= SUB_ID && subId < SUB_ID + simCount;
        }

        /** The slot of an active subscription, -1 for any other. */
        @Override
        public int getPhoneId(int subId) {
            return isActiveSubId(subId, null, null) ? subId - SUB_ID : SubscriptionManager.INVALID_PHONE_INDEX;
        }
    }
}
