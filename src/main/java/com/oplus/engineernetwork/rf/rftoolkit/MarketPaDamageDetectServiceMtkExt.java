/*
 * Runs a power-amplifier self-test: it forces the modem to transmit on each configured LTE and NR
 * band and compares the measured TX power with a fixed target. onCreate resolves the major SIM
 * slot, registers a telephony callback, loads the band cases from system properties and starts the
 * test. Each step sends an AT command tagged with a module string. The callback maps that tag to
 * the next delayed handler message, so the chain runs: prepare modem, set RAT, flight mode, start
 * TX, read power, stop TX, complete case, then the next case. When no untested case remains it
 * reports, reboots the modem and exits. The steps share currentIndex, currentNwType, allPassed,
 * resultLog and urcHandled.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemProperties;
import android.util.Log;

import logging.EventLogWriter;
import app.engineer.telephony.OplusTelephonyManager2;

import com.android.internal.telephony.IOplusTelephonyExtCallback;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * PA damage self-test: forces TX on the configured LTE/NR bands through AT commands
 * and compares the reported TX power with the target power.
 */
public class MarketPaDamageDetectServiceMtkExt extends Service {
    private static final String tag = MarketPaDamageDetectServiceMtkExt.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so the service cannot be bound and only runs when started.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i(tag, "onCreate...");
        super.onCreate();

        // telephony must be assigned first because queryMajorSim uses it. The callback is
        // registered before any command is sent so that every reply reaches it.
        telephony = OplusTelephonyManager2.getInstance(this);
        majorSimId = queryMajorSim();
        telephony.registerCallback(this.getPackageName(), telephonyCallback);
        // Subscribes the major slot to event 5018, which the callback treats as the asynchronous
        // LTE TX power report.
        telephony.requestForTelephonyEvent(majorSimId, 5018, null);
        // Cases must be loaded before startSelftest, which refuses to run on an empty list.
        loadTestItems();
        startSelftest();
    }

    /**
     * Only the last command carries a module tag ("rat_check"). Its reply alone advances the flow,
     * scheduling SWITCH_RAT after 2 s; the untagged replies are only logged.
     */
    private void prepareModem() {
        sendCommand(new String[]{"AT+ESUO=5", ""});
        sendCommand(new String[]{"AT+ESIMPOWER=0", ""});
        sendCommand(new String[]{"AT+ESUO=4", ""});
        sendCommand(new String[]{"AT+ESIMPOWER=0", ""}, "rat_check");
    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy...");
        telephony.unregisterCallback(telephonyCallback);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flag, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it. All test
        // work starts from onCreate, not here.
        return Service.START_NOT_STICKY;
    }

    /**
     * Filled with NR cases first, then LTE cases. findCurrentIndex runs them in this list order,
     * using each case's tested flag as progress.
     */
    private List<TestCase> testCases = new ArrayList<>();
    private OplusTelephonyManager2 telephony;
    private enum NwType {
        NW_TYPE_NONE,
        NW_TYPE_NR,
        NW_TYPE_LTE,
        NW_TYPE_WCDMA,
        NW_TYPE_GSM,
        NW_TYPE_TDS,
        NW_TYPE_CDMA,
    }
    /**
     * The RAT most recently requested. It starts as NONE so the first case always sends a RAT
     * command.
     */
    private NwType currentNwType = NwType.NW_TYPE_NONE;
    /**
     * Set only by findCurrentIndex. It is -1 when no untested case remains; the TX, power and stop
     * methods index testCases with it.
     */
    private int currentIndex = -1;
    /**
     * -99 marks an unknown slot, as returned by queryMajorSim; startSelftest does not run in that
     * case.
     */
    private int majorSimId = -99;
    /**
     * The remaining run count read from a persistent property. stopAndExit decrements it and
     * writes it back.
     */
    private int selftestCount;
    /**
     * Starts true and is cleared by any case whose measured power differs from the target by more
     * than 3. Nothing sets it back to true.
     */
    private boolean allPassed = true;
    private StringBuilder resultLog = new StringBuilder("");
    /**
     * Guards processTxPowerAsync, so only the first of the 5018 report or the timeout is recorded
     * for a case. completeCurrentCase resets it.
     */
    private boolean urcHandled;

    private void sendCommand(String[] strings) {
        sendCommand(strings, "");
    }

    /**
     * An empty module becomes null, so no "module" key is written to the bundle. Such replies
     * match no branch in the callback and do not advance the test.
     */
    private void sendCommand(String[] strings, String module) {
        Log.i(tag, "send: " + strings[0] + ", " + strings[1] + ", module:" + module);
        if (!"".equals(module)) {
            invokeOemRilRequestStrings(majorSimId, strings, module);
        } else {
            invokeOemRilRequestStrings(majorSimId, strings, null);
        }
    }

    private void setFlightMode() {
        Log.i(tag, "SET FLIGHT MODE... ");
        // The reply tagged "set_flight_mode_done" schedules START_TX after 1 s.
        sendCommand(new String[]{"AT+EFUN=0", ""}, "set_flight_mode_done");
    }

    /**
     * Bands 33 and above take the TDD parameter set in startTx. Example: 38 is treated as TDD, 20
     * as FDD.
     */
    private boolean isTddBand(int band) {
        return band >= 33;
    }

    /**
     * Reads a comma-separated band list. For example, "1,38" adds B1 on channel 19500 and B38 on
     * channel 25950. Matching is exact, so unknown bands or entries with spaces such as " 3" are
     * skipped. A repeated band adds a repeated case.
     */
    private void loadLteItems() {
        String lteItems = SystemProperties.get("persist.sys.oplus.radio.need_market_pa_lte_items", "");
        if ("".equals(lteItems)) {
            return;
        }

        String[] bands = lteItems.split(",");
        for (String bandStr : bands) {
            switch (bandStr) {
                case "1":
                    testCases.add(TestCase.forLte(1, 19500));
                    break;
                case "3":
                    testCases.add(TestCase.forLte(3, 17475));
                    break;
                case "5":
                    testCases.add(TestCase.forLte(5, 8365));
                    break;
                case "7":
                    testCases.add(TestCase.forLte(7, 25350));
                    break;
                case "8":
                    testCases.add(TestCase.forLte(8, 8975));
                    break;
                case "20":
                    testCases.add(TestCase.forLte(20, 8470));
                    break;
                case "28":
                    testCases.add(TestCase.forLte(28, 7200));
                    break;
                case "38":
                    testCases.add(TestCase.forLte(38, 25950));
                    break;
                case "39":
                    testCases.add(TestCase.forLte(39, 19000));
                    break;
                case "40":
                    testCases.add(TestCase.forLte(40, 23500));
                    break;
                case "41":
                    testCases.add(TestCase.forLte(41, 25930));
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Same scheme as the LTE list, with arguments band, channel, bandwidth and subcarrier spacing.
     * For example, "78" adds N78 with channel 3500010, bandwidth 20000 and spacing 1. Bands 1 to
     * 28 use spacing 0; bands 38 and above use spacing 1.
     */
    private void loadNrItems() {
        String nrItems = SystemProperties.get("persist.sys.oplus.radio.need_market_pa_nr_items", "");

        if (!"".equals(nrItems)) {
            String[] bands = nrItems.split(",");

            for (String bandStr : bands) {
                switch (bandStr) {
                    case "1":
                        testCases.add(TestCase.forNr(1, 1950000, 5000, 0));
                        break;
                    case "3":
                        testCases.add(TestCase.forNr(3, 1747500, 5000, 0));
                        break;
                    case "5":
                        testCases.add(TestCase.forNr(5, 836500, 5000, 0));
                        break;
                    case "7":
                        testCases.add(TestCase.forNr(7, 2535000, 5000, 0));
                        break;
                    case "8":
                        testCases.add(TestCase.forNr(8, 897500, 5000, 0));
                        break;
                    case "20":
                        testCases.add(TestCase.forNr(20, 847000, 5000, 0));
                        break;
                    case "28":
                        testCases.add(TestCase.forNr(28, 720000, 5000, 0));
                        break;
                    case "38":
                        testCases.add(TestCase.forNr(38, 2595000, 20000, 1));
                        break;
                    case "40":
                        testCases.add(TestCase.forNr(40, 2350000, 20000, 1));
                        break;
                    case "41":
                        testCases.add(TestCase.forNr(41, 2593000, 100000, 1));
                        break;
                    case "77":
                        testCases.add(TestCase.forNr(77, 3750000, 20000, 1));
                        break;
                    case "78":
                        testCases.add(TestCase.forNr(78, 3500010, 20000, 1));
                        break;
                    case "79":
                        testCases.add(TestCase.forNr(79, 4700010, 40000, 1));
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * A RAT command is sent only when the case's type differs from the current one. Its reply then
     * chains to flight mode and START_TX. Otherwise START_TX is scheduled directly after 1 s.
     * Because NR cases precede LTE cases, a run switches RAT at most twice: at the first case and
     * at the NR-to-LTE boundary.
     */
    private void switchRat() {
        TestCase currentCase = testCases.get(currentIndex);
        Log.i(tag, "Case under test: " + currentCase.name);

        String[] atStrings = null;
        // currentNwType is updated when the command is sent, before any reply arrives.
        if (currentNwType != currentCase.nwType) {
            switch (currentCase.nwType) {
                case NW_TYPE_NR:
                    currentNwType = NwType.NW_TYPE_NR;
                    Log.d(tag, "SET NR RAT... ");
                    atStrings = new String[]{"AT+ERAT=22,128", ""};
                    break;
                case NW_TYPE_LTE:
                    currentNwType = NwType.NW_TYPE_LTE;
                    Log.d(tag, "SET LTE RAT... ");
                    atStrings = new String[]{"AT+ERAT=6,4", ""};
                    break;
                default:
                    break;
            }
            if (atStrings != null) {
                sendCommand(atStrings, "set_rat_done");
            }
        } else {
            handler.removeMessages(HandlerMsgSet.START_TX);
            handler.sendEmptyMessageDelayed(HandlerMsgSet.START_TX, 1000);
        }
    }

    /**
     * Loading NR before LTE fixes the execution order, because findCurrentIndex picks the first
     * untested entry.
     */
    private void loadTestItems() {
        loadNrItems();
        loadLteItems();
        Log.i(tag, "Test item number is: " + testCases.size());

        if (testCases.size() > 0) {
            for (TestCase item : testCases) {
                Log.i(tag, item.toString());
            }
        }
    }

    /**
     * The reply tagged "tx_off_done" schedules COMPLETE_CASE after 1 s.
     */
    private void stopTx() {
        String[] atStrings = null;
        TestCase currentCase = testCases.get(currentIndex);
        switch (currentCase.nwType) {
            case NW_TYPE_NR:
                atStrings = new String[]{"AT+EGMC=1,\"NrForcedTx\",0", ""};
                break;
            case NW_TYPE_LTE:
                atStrings = new String[]{"AT+ERFTX=6,0,0", ""};
                break;
            default:
                Log.d(tag, "the error NW type! ");
                break;
        }
        if (atStrings != null) {
            sendCommand(atStrings, "tx_off_done");
        }
    }

    /**
     * Builds the command from the case fields, with txPower fixed at 20 by the factories. For N78:
     * AT+EGMC=1,"NrForcedTx",1,78,20000,3500010,0,1,2,1,20,1. For B38 (TDD):
     * AT+ERFTX=6,0,1,38,2,25950,0,1,4,24,1,0,20. The reply tagged "set_tx_on_done" schedules
     * GET_TX_POWER after 4 s.
     */
    private void startTx() {
        String[] atStrings = null;
        TestCase currentCase = testCases.get(currentIndex);
        switch (currentCase.nwType) {
            case NW_TYPE_NR:
                atStrings = new String[]{"AT+EGMC=1,\"NrForcedTx\",1,"
                        + currentCase.band + "," + currentCase.bandwidth + ","
                        + currentCase.channel + ",0,1,2,"
                        + currentCase.subcarrierSpacing + ","
                        + currentCase.txPower + ",1", ""};
                break;
            case NW_TYPE_LTE:
                if (isTddBand(currentCase.band)) {
                    atStrings = new String[]{"AT+ERFTX=6,0,1,"
                            + currentCase.band + ",2," + currentCase.channel + ",0,1,4,24,1,0,"
                            + currentCase.txPower, ""};
                } else {
                    atStrings = new String[]{"AT+ERFTX=6,0,1,"
                            + currentCase.band + ",2," + currentCase.channel + ",1,0,0,24,1,0,"
                            + currentCase.txPower, ""};
                }
                break;
            default:
                Log.d(tag, "the error NW type! ");
                break;
        }

        if (atStrings != null) {
            sendCommand(atStrings, "set_tx_on_done");
        }
    }

    /**
     * The test needs a run count above zero, at least one case and a known major slot. Otherwise
     * stopAndExit runs at once, which still decrements a positive count: a count of 1 with no
     * cases is written back as 0.
     */
    private void startSelftest() {
        Log.i(tag, "start...");
        selftestCount = SystemProperties.getInt("persist.sys.oplus.radio.need_market_pa_selftest", 0);
        boolean continueTest = (selftestCount > 0) && (testCases.size() > 0)
                && (majorSimId != -99);

        if (continueTest) {
            prepareModem();
        } else {
            stopAndExit();
        }
    }

    /**
     * Appends the verdict to the accumulated entries, for example "N78 TPwr[20]
     * PDPwr[19.50];FAIL". It writes them as event 503. The append changes resultLog itself.
     */
    private void reportFinalResult() {
        String finalResult = resultLog.append(allPassed ? "PASS" : "FAIL").toString();
        int ret = EventLogWriter.writeEvent(503, finalResult, "market_pa_selftest",
                "market_pa_selftest");
        Log.i(tag, "finalResult:" + finalResult);
        Log.i(tag, "MarketPaDamageDetect send event Write log, return: "
                + ret);
    }

    /**
     * Persists the decremented run count and writes "0" to the start property before stopSelf.
     * onDestroy then unregisters the callback.
     */
    private void stopAndExit() {
        selftestCount = selftestCount > 0 ? --selftestCount : 0;
        SystemProperties.set("persist.sys.oplus.radio.need_market_pa_selftest",
                String.valueOf(selftestCount));
        SystemProperties.set("persist.sys.oplus.radio.pa_selftest_start",
                "0");
        stopSelf();
        Log.i(tag, "exit...");
    }

    /**
     * The SIM power command is untagged, so nothing waits for it. DELAY_FOR_MD_REBOOT follows
     * after 1 s; its reply schedules EXIT_SELFTEST 3 s later.
     */
    private void reportAndFinishAll() {
        Log.i(tag, "finish all case...");
        reportFinalResult();
        enableSimPower();
        handler.removeMessages(HandlerMsgSet.DELAY_FOR_MD_REBOOT);
        handler.sendEmptyMessageDelayed(HandlerMsgSet.DELAY_FOR_MD_REBOOT, 1000);
    }

    /**
     * Marking the case tested is what lets findCurrentIndex move on. Clearing urcHandled lets the
     * next LTE case accept its power report.
     */
    private void completeCurrentCase() {
        testCases.get(currentIndex).tested = true;
        Log.i(tag,"finish one case...");
        urcHandled = false;
        handler.removeMessages(HandlerMsgSet.SWITCH_RAT);
        handler.sendEmptyMessageDelayed(HandlerMsgSet.SWITCH_RAT, 1000);
    }

    /**
     * Returns the position of the first untested case and stores it in currentIndex. For example,
     * with three cases of which the first two are tested, it returns 2. When all are tested the
     * loop ends at size, and an empty list gives 0 = size; both become -1.
     */
    private int findCurrentIndex() {
        int index = 0;
        for (TestCase item : testCases) {
            if (!item.tested) {
                break;
            }
            index++;
        }

        if (testCases.size() <= 0 || index >= testCases.size()) {
            index = -1;
        }
        Log.i(tag, "getCurrentTestCaseIndex: " + index);
        currentIndex = index;
        return index;
    }

    /**
     * Asks event 2015 on slot 0 whether radio capability is switching. A missing Bundle or a read
     * exception leaves that false. If not switching, the slot is the vendor simswitch property
     * minus one: "1" gives 0, "2" gives 1. A switching state, or a missing or non-numeric
     * property, yields -99.
     */
    private int queryMajorSim() {
        boolean isCapabilitySwitching = false;
        Bundle rspData = telephony.requestForTelephonyEvent(0, 2015, null);
        if (rspData != null) {
            try {
                isCapabilitySwitching = rspData.getBoolean("isCapability");
                Log.d(tag, "getMajorSim isCapabilitySwitching:" + isCapabilitySwitching);
            } catch (Exception e) {
                Log.e(tag, "getMajorSim Exception e:" + e.toString());
            }
        }
        if (!isCapabilitySwitching) {
            String simSwitch = SystemProperties.get("persist.vendor.radio.simswitch", "");
            if (simSwitch == null || simSwitch.equals("")) {
                Log.d(tag, "[getMajorSim]: fail to get major SIM");
                return -99;
            } else {
                try {
                    Log.d(tag, "[getMajorSim] currMajorSim-1: " + (Integer.parseInt(simSwitch) - 1));
                    return Integer.parseInt(simSwitch) - 1;
                } catch (NumberFormatException e) {
                    Log.e(tag, "getMajorSim Exception e:" + e.toString());
                    return -99;
                }
            }
        } else {
            Log.d(tag, "[getMajorSim]: radio capability is switching");
            return -99;
        }
    }

    /**
     * For LTE the command is untagged; the power arrives as event 5018, and a 10 s
     * WAIT_URC_TIME_OUT covers a missing report. For NR the value comes back in the reply tagged
     * "get_nr_tx_power", which the callback passes to processTxPowerSync.
     */
    private void requestTxPower() {
        String[] atStrings = null;
        TestCase currentCase = testCases.get(currentIndex);
        switch (currentCase.nwType) {
            case NW_TYPE_LTE:
                sendCommand(new String[]{"AT+ERFTX=6,1", ""});
                handler.removeMessages(HandlerMsgSet.WAIT_URC_TIME_OUT);
                handler.sendEmptyMessageDelayed(HandlerMsgSet.WAIT_URC_TIME_OUT, 10000);
                break;
            case NW_TYPE_NR:
                atStrings = new String[]{"AT+EGMC=0,\"NrFetchTxPwr\"", "+EGMC:"};
                sendCommand(atStrings, "get_nr_tx_power");
                break;
            default:
                Log.d(tag, "the error NW type! ");
                break;
        }
    }

    /**
     * Only the first call per case counts. LTE power is value[1] divided by 8: for example, 156
     * gives 19.5, which is 0.5 from the target of 20, so the case passes. A null or short array,
     * including the timeout's null, gives 65535, which fails. STOP_TX is then scheduled after 1 s.
     */
    private void processTxPowerAsync(int[] value) {
        double pdPwr = 65535;
        TestCase currentCase = testCases.get(currentIndex);
        if (urcHandled) {
            Log.i(tag, "getTxPwrDoneAsync, already handled URC");
            return;
        }
        urcHandled = true;

        if (value != null && value.length > 1) {
            Log.d(tag, "getTxPwrDoneAsync, value[1]: " + value[1]);
        }
        switch (currentCase.nwType) {
            case NW_TYPE_LTE:
                if (value != null && value.length > 1) {
                    pdPwr = (double)value[1] / 8;
                } else {
                    pdPwr = 65535;
                }
                break;
            default:
                pdPwr = 65535;
                Log.d(tag, "the error NW type! ");
                break;
        }

        // Any case more than 3 away from txPower fails the whole run; passing cases leave the flag
        // unchanged.
        allPassed = (Math.abs(currentCase.txPower - pdPwr) > 3) ? false : allPassed;
        // The pattern pads to two digits on each side of the point: 19.5 prints as "19.50" and
        // 65535 as "65535.00".
        DecimalFormat df = new DecimalFormat("00.00");
        String result = currentCase.name + " TPwr[" + currentCase.txPower + "] PDPwr[" + df.format(pdPwr) + "];";
        resultLog.append(result);
        handler.removeMessages(HandlerMsgSet.STOP_TX);
        handler.sendEmptyMessageDelayed(HandlerMsgSet.STOP_TX, 1000);
    }

    /**
     * Parses the second comma-separated field of the first reply string as the NR power; for
     * example, "a,18.75" gives 18.75. A null reply keeps 65535 and fails the comparison. Unlike
     * the async path, it does not schedule STOP_TX or set urcHandled; the callback schedules
     * STOP_TX.
     */
    private void processTxPowerSync(String[] value) {
        double pdPwr = 65535;
        TestCase currentCase = testCases.get(currentIndex);
        if (value != null && value.length > 0) {
            Log.d(tag, "getTxPwrDoneSync, value[0]: " + value[0]);
        }

        switch (currentCase.nwType) {
            case NW_TYPE_NR:
                if (value != null && value.length > 0) {
                    try {
                        // The reply is expected to carry the power as the second comma-separated
                        // field. If there is no second field, the index throws
                        // ArrayIndexOutOfBoundsException, which is caught here like a bad number.
                        String[] valueStrs = value[0].split(",");
                        pdPwr = Double.parseDouble(valueStrs[1]);
                    } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                        pdPwr = 65535;
                        Log.d(tag, "getTxPwrDone Exception" + e.toString());
                    }
                }
                break;
            default:
                pdPwr = 65535;
                Log.d(tag, "the error NW type! ");
                break;
        }

        allPassed = (Math.abs(currentCase.txPower - pdPwr) > 3)? false : allPassed;
        DecimalFormat df = new DecimalFormat("00.00");
        String result = currentCase.name + " TPwr[" + currentCase.txPower + "] PDPwr[" + df.format(pdPwr) + "];";
        resultLog.append(result);
    }

    private void enableSimPower() {
        sendCommand(new String[]{"AT+ESIMPOWER=1", ""});
    }

    /**
     * The reply tagged "delay_for_md_reboot" schedules EXIT_SELFTEST after 3 s.
     */
    private void delayForModemReboot() {
        sendCommand(new String[]{"AT+CFUN=1,1", ""}, "delay_for_md_reboot");
    }

    /**
     * Packs the strings under "count" and "string0", "string1", and so on, plus an optional
     * "module". It sends them as event 1001 on the given slot. The callback dispatches 1001
     * replies on the "module" value they carry.
     */
    private void invokeOemRilRequestStrings(int slotId, String[] atVec, String module) {
        Log.d(tag, "invokeOemRilRequestStrings()");
        if (atVec == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("count", atVec.length);
        for (int i = 0; i < atVec.length; ++i) {
            bundle.putString("string" + i, atVec[i]);
        }
        if (module != null) {
            bundle.putString("module", module);
        }
        telephony.requestForTelephonyEvent(slotId, 1001, bundle);
    }

    /**
     * One band to test. LTE cases leave bandwidth and subcarrierSpacing at 0 because only the NR
     * command uses them. tested records progress for findCurrentIndex.
     */
    private static class TestCase {
        int band;
        int channel;
        int bandwidth;
        int subcarrierSpacing;
        int txPower;
        String name;
        NwType nwType;
        boolean tested;

        public TestCase() {

        }

        public static TestCase forNr(int band, int channel, int bandwidth, int subcarrierSpacing) {
            TestCase item = new TestCase();
            item.band = band;
            item.channel = channel;
            item.bandwidth = bandwidth;
            item.subcarrierSpacing = subcarrierSpacing;
            item.nwType = NwType.NW_TYPE_NR;
            // The target power, used both in the TX command and in the pass/fail comparison.
            item.txPower = 20;
            item.name = "N" + band;
            return item;
        }

        public static TestCase forLte(int band, int channel) {
            TestCase item = new TestCase();
            item.band = band;
            item.channel = channel;
            item.nwType = NwType.NW_TYPE_LTE;
            item.txPower = 20;
            item.name = "B" + band;
            return item;
        }

        @Override
        public String toString() {
            return "nwtype:" + nwType + ", band:" + band + ", ch:" + channel + ", bw:"
            + bandwidth + ", scs:" + subcarrierSpacing + ", hastest:" + tested;
        }
    }

    /**
     * Message codes for the step chain. Each is scheduled after removeMessages for the same code,
     * so at most one of each kind is pending.
     */
    private static class HandlerMsgSet {
        private static final int SWITCH_RAT = 201;
        private static final int SET_FLIGHT_MODE = 203;
        private static final int START_TX = 205;
        private static final int GET_TX_POWER = 207;
        private static final int STOP_TX = 209;
        private static final int COMPLETE_CASE = 211;
        private static final int DELAY_FOR_MD_REBOOT = 212;
        private static final int EXIT_SELFTEST = 213;
        private static final int WAIT_URC_TIME_OUT = 214;
    }

    /**
     * The no-argument Handler constructor binds to the looper of the thread that creates the
     * service instance.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int index = -1;
            Log.d(tag, "handleMessage msg:" + msg.what);
            switch (msg.what) {
                case HandlerMsgSet.SWITCH_RAT:
                    // The same message both starts each case and, once no untested case is left,
                    // ends the run.
                    index = findCurrentIndex();
                    if (index != -1) {
                        switchRat();
                    } else {
                        reportAndFinishAll();
                    }
                    break;
                case HandlerMsgSet.SET_FLIGHT_MODE:
                    setFlightMode();
                    break;
                case HandlerMsgSet.START_TX:
                    startTx();
                    break;
                case HandlerMsgSet.GET_TX_POWER:
                    requestTxPower();
                    break;
                case HandlerMsgSet.STOP_TX:
                    stopTx();
                    break;
                case HandlerMsgSet.COMPLETE_CASE:
                    completeCurrentCase();
                    break;
                case HandlerMsgSet.DELAY_FOR_MD_REBOOT:
                    delayForModemReboot();
                    break;
                case HandlerMsgSet.EXIT_SELFTEST:
                    stopAndExit();
                    break;
                // Passing null records 65535, a failure, unless the 5018 report has already set
                // urcHandled.
                case HandlerMsgSet.WAIT_URC_TIME_OUT:
                    handler.removeMessages(HandlerMsgSet.WAIT_URC_TIME_OUT);
                    Log.i(tag, "WAIT_URC_TIME_OUT");
                    processTxPowerAsync(null);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both events also call the power-processing methods directly from this callback, not through
     * the handler.
     */
    IOplusTelephonyExtCallback telephonyCallback = new IOplusTelephonyExtCallback.Stub() {
        @Override
        public void onTelephonyEventReport(int slotId, int eventId, Bundle data) {
            Log.d(tag, " callback onTelephonyEventReport slotId:" + slotId
                    + ",eventId:" + eventId + ",data:" + data);
            String[] result;
            boolean exception;
            int[] txValue;
            String module;
            switch (eventId) {
                case 5018:
                    // On an exception report the timeout is left pending, so the case still
                    // advances when the timeout fires with a failing value.
                    txValue = data.getIntArray("result");
                    exception = data.getBoolean("exception");
                    if (!exception) {
                        handler.removeMessages(HandlerMsgSet.WAIT_URC_TIME_OUT);
                        processTxPowerAsync(txValue);
                    } else {
                        Log.d(tag, "EVENT_RF_GET_TX_POWER failed");
                    }
                    return;
                // Tags are checked without looking at the exception flag, except for
                // "get_nr_tx_power", so the chain advances even after a failed command. Untagged
                // replies only reach the final log.
                case 1001:
                    result = data.getStringArray("result");
                    exception = data.getBoolean("exception");
                    module = data.getString("module");
                    Log.d(tag, "onTelephonyEventReport hasException:" + exception
                            + ",msgResult:" + (result != null ? result.length : "")
                            + ",module:" + module);
                    // The reply to prepareModem's last command starts the first case after 2 s.
                    if ("rat_check".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.SWITCH_RAT);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.SWITCH_RAT, 2000);
                    } else if ("set_rat_done".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.SET_FLIGHT_MODE);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.SET_FLIGHT_MODE, 1000);

                    } else if ("set_flight_mode_done".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.START_TX);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.START_TX, 1000);
                    } else if ("set_tx_on_done".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.GET_TX_POWER);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.GET_TX_POWER, 4000);
                    } else if ("get_nr_tx_power".equals(module)) {
                        // An exception reply is passed as null, which records 65535 as a failure
                        // for the NR case.
                        if (!exception) {
                            processTxPowerSync(result);
                        } else {
                            processTxPowerSync(null);
                        }

                        handler.removeMessages(HandlerMsgSet.STOP_TX);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.STOP_TX, 1000);
                    } else if ("tx_off_done".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.COMPLETE_CASE);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.COMPLETE_CASE, 1000);
                    } else if ("delay_for_md_reboot".equals(module)) {
                        handler.removeMessages(HandlerMsgSet.EXIT_SELFTEST);
                        handler.sendEmptyMessageDelayed(HandlerMsgSet.EXIT_SELFTEST, 3000);
                    }
                    Log.d(tag, !exception ? "onTelephonyEventReport invokeOemRilRequestStrings success!"
                            : "onTelephonyEventReport invokeOemRilRequestStrings fail!");
                    return;
                default:
                    Log.d(tag, " callback onTelephonyEventReport invalid event id!");
                    return;
            }
        }
    };
}
