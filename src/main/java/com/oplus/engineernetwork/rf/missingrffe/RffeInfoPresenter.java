/*
 * Finds RF front-end devices reported as missing and hands them to a listener. The constructor
 * loads a catalogue of known devices from an XML resource and starts a HandlerThread whose Handler
 * receives query replies. startQuery asks the chosen RffeInfoProvider to detect devices for slot 0
 * and reply to that Handler. A successful reply carries an int array of (mid, pid, bus) triples,
 * which computeMissingDevices matches against the catalogue before calling the listener on the
 * handler thread. Call setListener before startQuery, and call release when done to stop detection
 * and quit the thread.
 */
package com.oplus.engineernetwork.rf.missingrffe;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.telephony.SubscriptionManager;
import android.util.Log;

import app.radio.info.MipiDeviceInfo;
import app.dralelia.NoopRffeInfo;
import app.dralelia.RffeInfoModel;
import app.dralelia.RffeInfoProvider;
import app.telephony.SubscriptionUtils;

import com.oplus.engineernetwork.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import util.FeatureFlags;

import org.xmlpull.v1.XmlPullParserException;

public class RffeInfoPresenter {
    private static final String TAG = "RffeInfoPresenter";
    private static final int MSG_MISSING_RFFE = 1000;
    /**
     * Read once per process. When set, queries go to NoopRffeInfo instead of RffeInfoModel.
     */
    private static final boolean supportsSTS = FeatureFlags.isStsInterfaceSupported();
    private List<MipiDeviceInfo> allDevices;
    private Handler resultHandler;
    private Context context;
    private RffeInfoProvider queryImpl;
    private List<MipiDeviceInfo> missingDevices;
    private MissingListener listener;

    public interface MissingListener {
        void onMissingDevicesFound(List<MipiDeviceInfo> list);
    }

    /**
     * Runs on the presenter's HandlerThread. A reply is acted on only when its Bundle exists and
     * holds result 0; any other result is dropped without notice.
     */
    private class ResultHandler extends Handler {
        public ResultHandler(Looper looper) {
            super(looper);
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            logDebug("handleMessage what:" + message.what);
            if (message.what == MSG_MISSING_RFFE) {
                Bundle data = message.getData();
                if (data == null) {
                    return;
                }
                if (data.getInt("result") != 0) {
                    return;
                }
                RffeInfoPresenter.dispatchMissingResult(RffeInfoPresenter.this, data.getIntArray("keyIntArray"));
            }
        }
    }

    public RffeInfoPresenter(Context context) {
        logDebug("RffeInfoPresenter mSupportSTSInterface:" + supportsSTS);
        this.context = context;
        this.missingDevices = new ArrayList<>();
        this.allDevices = new ArrayList<>();
        HandlerThread handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        // getLooper returns null only if the thread is no longer alive, in which case no handler
        // is created.
        this.resultHandler = (looper != null) ? new ResultHandler(looper) : null;
        if (supportsSTS) {
            this.queryImpl = new NoopRffeInfo();
        } else {
            this.queryImpl = new RffeInfoModel(context, this.resultHandler);
        }
        // The catalogue is loaded here so it is ready before any reply is matched.
        parseDevicesXml();
    }

    static void dispatchMissingResult(RffeInfoPresenter presenter, int[] values) {
        presenter.computeMissingDevices(values);
    }

    static void logFromHandler(RffeInfoPresenter sender, String message) {
        sender.logDebug(message);
    }

    /**
     * Walks the pull parser until END_DOCUMENT (event 1), turning each rffe START_TAG (event 2)
     * into a MipiDeviceInfo whose mid, pid and mipi_bus are read as hex attributes. Any exception,
     * such as a missing or non-hex attribute, stops the walk but keeps the devices already added,
     * and the parser is closed in every case.
     */
    private void parseDevicesXml() {
        XmlResourceParser xml = this.context.getResources().getXml(R.xml.oplus_rffe_devices);
        if (xml == null) {
            logDebug("getDevsInXML getDevsInXML: XmlResourceParser is null!");
            return;
        }
        try {
            while (xml.getEventType() != 1) {
                if (xml.getEventType() == 2 && xml.getName().equals("rffe")) {
                    MipiDeviceInfo mipiDeviceInfo = new MipiDeviceInfo();
                    mipiDeviceInfo.setMid(parseHex(xml.getAttributeValue(null, "mid")));
                    mipiDeviceInfo.setPid(parseHex(xml.getAttributeValue(null, "pid")));
                    mipiDeviceInfo.setMipiBus(parseHex(xml.getAttributeValue(null, "mipi_bus")));
                    mipiDeviceInfo.setModel(xml.getAttributeValue(null, "model"));
                    mipiDeviceInfo.setVendor(xml.getAttributeValue(null, "vendor"));
                    this.allDevices.add(mipiDeviceInfo);
                }
                int next = xml.next();
                if (next != 2) {
                    logDebug("getDevsInXML type:" + next);
                }
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            xml.close();
        }
    }

    /**
     * Expects values[0] plus whole triples. Length 7 gives triples at indices 1..3 and 4..6, while
     * length 6 fails the check, adds nothing and still notifies the listener with the current
     * list. A matching catalogue entry is added as it is, keeping its model and vendor from the
     * XML. An unmatched triple becomes a new entry whose model shows mid in hex and whose vendor
     * shows pid in hex (for example, mid 26 gives "0x1a"), with the bus in other info.
     */
    private void computeMissingDevices(int[] values) {
        if (values == null) {
            logDebug("getMissingDevicesInternal process: fatal, Invalid array!");
            return;
        }
        // values[0] is skipped; the rest are (mid, pid, mipiBus) triples
        if ((values.length - 1) % 3 == 0) {
            int i = 1;
            while (i < values.length) {
                int mid = values[i];
                int pid = values[i + 1];
                int mipiBus = values[i + 2];
                logDebug("getMissingDevicesInternal mid:" + mid + "pid:" + pid + "mipiBus:" + mipiBus);
                boolean found = false;
                MipiDeviceInfo mipiDeviceInfo = new MipiDeviceInfo();
                for (int j = 0; j < this.allDevices.size(); j++) {
                    mipiDeviceInfo = this.allDevices.get(j);
                    mipiDeviceInfo.setStatus("RFFE missing");
                    if (mipiDeviceInfo.getMid() == mid && mipiDeviceInfo.getPid() == pid && mipiDeviceInfo.getMipiBus() == mipiBus) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    mipiDeviceInfo = new MipiDeviceInfo();
                    mipiDeviceInfo.setStatus("RFFE missing");
                    mipiDeviceInfo.setModel("0x" + Integer.toHexString(mid));
                    mipiDeviceInfo.setVendor("0x" + Integer.toHexString(pid));
                    mipiDeviceInfo.setOtherInfo(Integer.toHexString(mipiBus));
                }
                this.missingDevices.add(mipiDeviceInfo);
                i = i + 3;
            }
        }
        MissingListener missingListener = this.listener;
        if (missingListener != null && this.missingDevices != null) {
            missingListener.onMissingDevicesFound(this.missingDevices);
        }
    }

    /**
     * Accepts an optional 0x or 0X prefix and parses the rest as base 16, so "0x1A" and "1A" both
     * give 26. A null string throws.
     */
    private int parseHex(String str) {
        if (str.startsWith("0x") || str.startsWith("0X")) {
            str = str.substring(2);
        }
        return Integer.parseInt(str, 16);
    }

    private void logDebug(String message) {
        Log.d(TAG, message);
    }

    public void sendQuery(int slotId, Message msg) {
        this.queryImpl.detectMipiDevice(resolveSubscriptionId(slotId), msg);
    }

    /**
     * Queries slot 0 and routes the reply to resultHandler with the message code that its
     * handleMessage checks.
     */
    public void startQuery() {
        sendQuery(0, this.resultHandler.obtainMessage(MSG_MISSING_RFFE));
    }

    /**
     * Integer.MAX_VALUE from SubscriptionUtils is treated as no subscription for the slot, and the
     * default subscription is used instead.
     */
    public int resolveSubscriptionId(int slotId) {
        int subscriptionId = SubscriptionUtils.getSubscriptionId(slotId);
        if (subscriptionId == Integer.MAX_VALUE) {
            subscriptionId = SubscriptionManager.getDefaultSubscriptionId();
        }
        return subscriptionId;
    }

    /**
     * quitSafely still delivers messages that are already due before the looper stops, so a reply
     * may reach the listener after release.
     */
    public void release() {
        this.queryImpl.clearDetection();
        if (this.resultHandler != null) {
            this.resultHandler.getLooper().quitSafely();
        }
    }

    public void setListener(MissingListener listener) {
        this.listener = listener;
    }
}
