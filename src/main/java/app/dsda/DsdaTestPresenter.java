/*
 * Watches two SIM slots and one system setting, and reports to a DsdaStateListener. The
 * constructor builds a per-subscription TelephonyManager for each slot whose SIM is ready and
 * registers a service-state callback on it. The SIM state broadcast later drops or rebuilds these
 * registrations as cards are removed or loaded. Each service-state change becomes a text listing
 * the LTE or NR bands of the packet-switched cell, passed to onSim1Absent or onSim2Absent. A
 * change to the setting calls onDsdaStatusChanged, and release drops the listener and undoes all
 * registrations.
 */
package app.dsda;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerExecutor;
import android.os.Message;
import android.provider.Settings;
import android.telephony.AccessNetworkConstants;
import android.telephony.CellIdentity;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityNr;
import android.telephony.CellInfo;
import android.telephony.NetworkRegistrationInfo;
import android.telephony.ServiceState;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyCallback;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Arrays;

import app.telephony.SubscriptionUtils;

public class DsdaTestPresenter {
    /**
     * Content URI of the system setting watched by contentObserver; registerListeners registers it
     * with descendants included.
     */
    private final Uri dsdaModeUri =
            Settings.System.getUriFor("oplus.radio.msim_sub_dsda_tx_mode");
    private Context context;
    private DsdaStateListener listener;
    /**
     * Manager bound to the subscription in slot index 0, null until that SIM is first seen ready
     * or loaded; callback1 is the callback registered on it.
     */
    private TelephonyManager telephonyManager1 = null;
    private TelephonyManager telephonyManager2 = null;
    /**
     * Callbacks are created once in initTelephony and the same instances are re-registered, so
     * each must be unregistered from the old manager before registering on a new one.
     */
    private ServiceStateCallbackSub1 callback1 = null;
    private ServiceStateCallbackSub2 callback2 = null;

    private final BroadcastReceiver simStateReceiver = new SimStateReceiver();

    /**
     * Only logs; it is the handler that every HandlerExecutor wraps, so telephony callbacks run on
     * the looper of the thread that built the presenter.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            log("handleMessage what:" + msg.what);
        }
    };

    /**
     * Runs onChange on the constructing thread's looper whenever the setting at dsdaModeUri
     * changes.
     */
    private ContentObserver contentObserver = new ContentObserver(new Handler()) {

        @Override
        public void onChange(boolean selfChange) {
            log("dsda status change");
            listener.onDsdaStatusChanged();
        }
    };

    public DsdaTestPresenter(Context context, DsdaStateListener listener) {
        this.listener = listener;
        this.context = context;
        // Telephony set-up comes before the receiver is registered, so callback1 and callback2
        // already exist when a LOADED broadcast arrives.
        initTelephony();
        registerListeners();
    }

    /**
     * Builds a one-line band text: an LTE cell with bands {3, 7} gives "LTE band :[3, 7]", an NR
     * cell uses the prefix "NR band :", and a null identity or any other radio type gives the
     * fallback text.
     */
    private String describeBands(CellIdentity cid) {
        StringBuilder result = new StringBuilder();
        if (cid != null) {
            // The reported type decides which subclass the cast below targets.
            switch (cid.getType()) {
                case CellInfo.TYPE_LTE:
                    result.append("LTE band :").append(
                            Arrays.toString(((CellIdentityLte) cid).getBands()));
                    break;
                case CellInfo.TYPE_NR:
                    result.append("NR band :").append(
                            Arrays.toString(((CellIdentityNr) cid).getBands()));
                    break;
                default:
                    result.append("no register in lte/nr");
                    break;
            }
        } else {
            result.append("no register in lte/nr");
        }
        log("get result =" + result);
        return result.toString();
    }

    private void log(String log) {
        Log.d("DsdaTestPresenter", log);
    }

    /**
     * Creates both callbacks if absent, then for each slot index 0 and 1 whose SIM is ready
     * replaces that slot's manager with one bound to the slot's subscription id and registers the
     * slot's callback on it. A slot whose SIM is not ready keeps its previous manager, which is
     * null on the first call.
     */
    private void initTelephony() {
        if (callback1 == null) {
            callback1 = new ServiceStateCallbackSub1();
        }
        if (callback2 == null) {
            callback2 = new ServiceStateCallbackSub2();
        }

        TelephonyManager defaultTM = TelephonyManager.from(context);
        // create manager for sub1 if sim1 is ready
        if (defaultTM.getSimState(0) == TelephonyManager.SIM_STATE_READY) {
            // Slot index 0 is mapped to a subscription id, falling back to the default
            // subscription when the lookup gives Integer.MAX_VALUE.
            int subId = toSubscriptionId(0);
            //防止多次注册回调，先解绑定
            if (telephonyManager1 != null && callback1 != null) {
                telephonyManager1.unregisterTelephonyCallback(callback1);
            }
            telephonyManager1 = defaultTM.createForSubscriptionId(subId);
            // A fresh HandlerExecutor around handler makes service-state callbacks run on
            // handler's thread.
            telephonyManager1.registerTelephonyCallback(new HandlerExecutor(handler), callback1);
            log("create tm 1 for sub" + subId);
        }
        // create manager for sub2 if sim2 is ready
        if (defaultTM.getSimState(1) == TelephonyManager.SIM_STATE_READY) {
            int subId = toSubscriptionId(1);
            //防止多次注册回调，先解绑定
            if (telephonyManager2 != null && callback2 != null) {
                telephonyManager2.unregisterTelephonyCallback(callback2);
            }
            telephonyManager2 = defaultTM.createForSubscriptionId(subId);
            telephonyManager2.registerTelephonyCallback(new HandlerExecutor(handler), callback2);
            log("create tm 2 for sub" + subId);
        }
    }

    private void registerListeners() {
        // The true argument also reports changes to URIs beneath dsdaModeUri.
        context.getContentResolver().registerContentObserver(
                dsdaModeUri,
                true,
                contentObserver);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.SIM_STATE_CHANGED");
        context.registerReceiver(simStateReceiver, intentFilter);
    }

    /**
     * Each slot whose manager and callback exist is unregistered: slot 1, then
     * slot 2.
     */
    private void unregisterCallbacks() {
        // Clearing the callback after unregistering makes a second call skip this slot.
        if (telephonyManager1 != null && callback1 != null) {
            telephonyManager1.unregisterTelephonyCallback(callback1);
            callback1 = null;
        }
        if (telephonyManager2 != null && callback2 != null) {
            telephonyManager2.unregisterTelephonyCallback(callback2);
            callback2 = null;
        }
    }

    /**
     * Undoes both registrations made in registerListeners; unregisterReceiver throws
     * IllegalArgumentException if the receiver is not registered.
     */
    private void unregisterListeners() {
        context.unregisterReceiver(simStateReceiver);
        context.getContentResolver().unregisterContentObserver(contentObserver);
    }

    /**
     * Handles SIM state broadcasts for slot indexes 0 and 1: ABSENT unregisters that slot's
     * callback and tells the listener, LOADED rebinds the slot to its current subscription id.
     * Other states and other indexes are ignored.
     */
    private class SimStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("android.intent.action.SIM_STATE_CHANGED")) {
                if (intent.getExtras() != null) {
                    // sim state and phone (slot) index carried by the broadcast
                    String state = intent.getExtras().getString("ss");
                    // The "phone" extra is compared with 0 and 1 below as a slot index; a missing
                    // extra gives -1, which neither branch handles.
                    int subId = intent.getIntExtra("phone", -1);
                    log("receive phone" + subId + "broadcast");
                    switch (state) {
                        case "ABSENT":
                            if (subId == 0) {
                                // The manager is kept rather than nulled, so a later LOADED for
                                // this slot unregisters callback1 from it again before rebinding.
                                if (telephonyManager1 != null) {
                                    telephonyManager1.unregisterTelephonyCallback(callback1);
                                    // A fixed text is sent through the same method that carries
                                    // band text from ServiceStateCallbackSub1.
                                    listener.onSim1Absent("sub1 is absent");
                                }
                            } else if (subId == 1) {
                                if (telephonyManager2 != null) {
                                    telephonyManager2.unregisterTelephonyCallback(callback2);
                                    listener.onSim2Absent("sub2 is absent");
                                }
                            }
                            break;
                        case "LOADED":
                            // The previous registration is dropped before the new manager
                            // replaces the old one.
                            int newSubId = toSubscriptionId(subId);
                            if (subId == 0) {
                                if (telephonyManager1 != null && callback1 != null) {
                                    telephonyManager1.unregisterTelephonyCallback(callback1);
                                }
                                telephonyManager1 =
                                        DsdaTestPresenter.this.context.getSystemService(TelephonyManager.class)
                                                .createForSubscriptionId(newSubId);
                                // Re-registers the callback1 instance created in initTelephony on
                                // the new manager.
                                telephonyManager1.registerTelephonyCallback(
                                        new HandlerExecutor(handler),
                                        callback1);
                            } else if (subId == 1) {
                                if (telephonyManager2 != null && callback2 != null) {
                                    telephonyManager2.unregisterTelephonyCallback(callback2);
                                }
                                telephonyManager2 =
                                        DsdaTestPresenter.this.context.getSystemService(TelephonyManager.class)
                                                .createForSubscriptionId(newSubId);
                                // Same rebinding as for slot 0, using callback2 and
                                // telephonyManager2.
                                telephonyManager2.registerTelephonyCallback(
                                        new HandlerExecutor(handler),
                                        callback2);
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * Service-state listener for slot index 0: takes the packet-switched registration over the
     * cellular (WWAN) transport, turns its cell identity into band text and passes it to
     * onSim1Absent. It returns without notifying when the listener has been released or the state
     * or registration is null.
     */
    private class ServiceStateCallbackSub1 extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            // release sets listener to null, so a callback delivered after release returns here.
            if (null == listener) {
                return;
            }
            if (serviceState == null) {
                return;
            }
            NetworkRegistrationInfo networkState = serviceState.getNetworkRegistrationInfo(
                    NetworkRegistrationInfo.DOMAIN_PS,
                    AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
            if (networkState == null) {
                return;
            }
            // A null identity is still passed on; describeBands turns it into the fallback text.
            CellIdentity identity = networkState.getCellIdentity();
            listener.onSim1Absent(describeBands(identity));
        }
    }

    /**
     * Same steps as ServiceStateCallbackSub1 for slot index 1, delivering the text through
     * onSim2Absent.
     */
    private class ServiceStateCallbackSub2 extends TelephonyCallback
            implements TelephonyCallback.ServiceStateListener {
        @Override
        public void onServiceStateChanged(ServiceState serviceState) {
            if (null == listener) {
                return;
            }
            if (serviceState == null) {
                return;
            }
            NetworkRegistrationInfo networkState = serviceState.getNetworkRegistrationInfo(
                    NetworkRegistrationInfo.DOMAIN_PS,
                    AccessNetworkConstants.TRANSPORT_TYPE_WWAN);
            if (networkState == null) {
                return;
            }
            CellIdentity identity = networkState.getCellIdentity();
            listener.onSim2Absent(describeBands(identity));
        }
    }

    /**
     * Callers pass a slot index (0 or 1) and get the subscription id SubscriptionUtils finds for
     * it; when that lookup returns Integer.MAX_VALUE the default subscription id from
     * SubscriptionManager is returned instead.
     */
    public int toSubscriptionId(int subId) {
        subId = SubscriptionUtils.getSubscriptionId(subId);
        if (subId == Integer.MAX_VALUE) {
            subId = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subId;
    }

    /**
     * The listener is nulled first so service-state callbacks still arriving return early, then
     * telephony callbacks and finally the receiver and observer are unregistered.
     */
    public void release(){
        listener = null;
        unregisterCallbacks();
        unregisterListeners();
    }
}
