/*
 * Wraps one RadioManager and the shared RadioConfig singleton behind a single object for radio
 * test and control requests: SAR sensors, antenna and transmit settings, RF transmit and ADC
 * tests, band preferences, NV backup and restore, SIM power and modem reset. Instances come only
 * from the two static factories, which choose a default, per-subscription or per-slot
 * RadioManager. Nearly every method logs its arguments and then hands them, with the caller's
 * reply Message, to one manager call. A few pack loose arguments or a ComboConfig into
 * RfTxAdcInfo, RfCfgPaInfo or SubsysRadioTxInfo objects first. Calls that may be absent from a
 * given RadioManager are reached by reflection, with matching supports* probes.
 */
package app.engineer.telephony;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.oplus.engineernetwork.rf.rftoolkit.SamplePercent;
import com.oplus.telephony.EfsItems;
import com.oplus.telephony.NvItems;
import com.oplus.telephony.RadioConfig;
import com.oplus.telephony.RadioManager;
import com.oplus.telephony.RfCfgPaInfo;
import com.oplus.telephony.RfTxAdcInfo;
import com.oplus.telephony.SubsysRadioTxInfo;

import app.veldazo.ChannelMeasurement;
import app.veldazo.ComboConfig;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Every constructor is private, so callers must get an instance through getInstanceBySubId or
 * getInstanceBySlotId.
 */
public class EngineerStsManager {
  /**
   * All three constructors take this from RadioConfig.getInstance(), so it is the same object
   * whatever subscription or slot the instance was built for.
   */
  private RadioConfig radioConfig;
  /**
   * Set once in a constructor and never reassigned, so one instance always sends its requests to
   * the same subscription or slot.
   */
  private RadioManager radioManager;

  /**
   * Default manager with no subscription or slot bound. Used for subId -1 and as the slot-0
   * fallback in getInstanceBySlotId.
   */
  private EngineerStsManager() {
    radioManager = RadioManager.getInstance();
    radioConfig = RadioConfig.getInstance();
  }

  /**
   * Binds every later request to the manager created for this subscription id.
   */
  private EngineerStsManager(int subId) {
    radioManager = RadioManager.createForSubscriptionId(subId);
    radioConfig = RadioConfig.getInstance();
  }

  /**
   * Wraps a manager built elsewhere, such as the one getInstanceBySlotId obtains by reflection.
   */
  private EngineerStsManager(RadioManager radioManager) {
    this.radioManager = radioManager;
    radioConfig = RadioConfig.getInstance();
  }

  /**
   * Every message uses one log tag, so a single logcat filter shows each request together with its
   * arguments.
   */
  public static void log(String msg) {
    Log.d("EngineerSTSManager", msg);
  }

  /**
   * Turns each ChannelMeasurement in the combo into a SubsysRadioTxInfo at the same index. The
   * array length is getCount(), and a null item leaves a null slot instead of shortening the
   * array: with a count of 3 and item 1 null, the result is [info, null, info]. The shared power
   * value goes in the seventh constructor position, the one setRfTxInfo fills with onOff. Band
   * type, band number, duty cycle and modulation are read through their code, getNumber(), percent
   * and value members.
   */
  private static SubsysRadioTxInfo[] buildTxInfos(ComboConfig comboConfig, int power) {
    SubsysRadioTxInfo[] infos = new SubsysRadioTxInfo[comboConfig.getCount()];
    for (int i = 0; i < comboConfig.getCount(); i++) {
      ChannelMeasurement config = comboConfig.getItem(i);
      if (config != null) {
        infos[i] =
            new SubsysRadioTxInfo(
                config.getBandType().code,
                config.getBand().getNumber(),
                config.getBandwidthIndex(),
                config.getChannelNumber(),
                config.getChannelIndex(),
                config.getPowerDb(),
                power,
                config.antenna,
                config.startRb,
                config.rbNumber,
                config.subband,
                config.paIndex,
                config.dutyCycle.percent,
                config.waveform,
                config.modulation.value,
                config.subcarrierSpacing);
      }
    }
    return infos;
  }

  /**
   * Only -1 selects the default manager. Any other id, including other negative values, gets a
   * subscription-bound manager, so this factory never returns null.
   */
  public static EngineerStsManager getInstanceBySubId(int subId) {
    log("getInstance subId:" + subId);
    if (subId == -1) {
      return new EngineerStsManager();
    } else {
      return new EngineerStsManager(subId);
    }
  }

  /**
   * Builds a slot-bound instance through RadioManager.createForSlotId, found by reflection so this
   * class still loads where that method is absent. If the lookup fails, the call throws or it
   * returns null, slot 0 falls back to the default manager and every other slot yields null.
   * Callers must check the result.
   */
  public static EngineerStsManager getInstanceBySlotId(Context context, int slotId) {
    log("getInstance slotId:" + slotId);
    RadioManager mrg = null;
    try {
      // call RadioManager.createForSlotId
      Method create4slot = RadioManager.class.getMethod("createForSlotId", Context.class, int.class);
      log("create4slot = " + create4slot.toString());
      // If the call returns something other than a RadioManager, the cast throws
      // ClassCastException, which is caught like any other failure.
      mrg = (RadioManager) create4slot.invoke(null, context, slotId);
    } catch (Exception e) {
      log("getInstanceBySlot failed Exception:" + e);
    }
    log("mrg = " + mrg);
    if (null != mrg) {
      return new EngineerStsManager(mrg);
    } else if (slotId == 0) {
      return new EngineerStsManager();
    }
    return null;
  }

  public void getOperationMode(Message resp) {
    log("getOperationMode");
    radioManager.getOperationMode(resp);
  }

  /** The radio power state of the modem, as "keyInt": 0 off, 1 on, 2 unavailable. */
  public void getCurrentStatus(Message resp) {
    log("getCurrentStatus");
    radioManager.getCurrentStatus(resp);
  }

  /**
   * The byte index is passed on unchanged. cleanRxChainConfig is the related call and takes no
   * index.
   */
  public void setRxChainConfig(byte cc, Message result) {
    log("setRxChainConfig ccIndex:" + cc);
    radioManager.setRxChainConfig(cc, result);
  }

  public void getPowerUpDelay(Message resp) {
    log("getPowerUpDelay");
    // Reads NV item 4205. setPowerUpDelay writes the same item, so a value read here can be
    // written back through it.
    radioManager.readNv(4205, resp);
  }

  public void setRxChainsNumber(int cmdType, Message result) {
    log("setRxChaninksNumber cmdType:" + cmdType);
  }

  public void getSarDsiState(Message result) {
    log("getSarDsiState");
    radioManager.getSarDsiState(result);
  }

  public void setEvnoTorState(int type, Message result) {
    log("setEvnoTorState state:" + type);
    radioManager.setEvnoTorState(type, result);
  }

  public void getSarEvent(int type, Message result) {
    log("getSarEvent eventId:" + type);
    radioManager.getSarEvent(type, result);
  }

  public void setSarDsiState(int state, Message result) {
    log("setSarDsiState state:" + state);
    radioManager.setSarDsiState(state, result);
  }

  public void getSarSnsData(Message resp) {
    log("getSarSnsData");
    radioManager.getSarSnsData(resp);
  }

  public void setSarEvent(int eventId, boolean state, Message result) {
    log("setSarEvent eventId:" + eventId + ",state:" + state);
    radioManager.setSarEvent(eventId, state, result);
  }

  public void getServingCellInfo(Message resp) {
    log("getServingCellInfo");
    radioManager.getServingCellInfo(resp);
  }

  public void setSarSensorChannel(int index, Message result) {
    log("setSarSensorChannel channel:" + index);
    radioManager.setSarSensorChannel(index, result);
  }

  public void getSimCardType(int slotId, Message msg) {
    log("getSimCardType slot:" + slotId);
    radioManager.getSimCardType(slotId, msg);
  }

  public void setServiceMode(int serviceMode, Message callback) {
    log("setServiceMode mode:" + serviceMode);
    radioManager.setServiceMode(serviceMode, callback);
  }

  public void getSelvaZaOperator(Message resp) {
    log("getSelvaZaOperator");
    radioManager.getSelvazaOperatorId(resp);
  }

  /**
   * Found with getDeclaredMethod, which sees only methods declared on the manager's own runtime
   * class, not inherited ones. If the lookup or the call throws, the caller still gets an answer:
   * the Message's data Bundle gets 2 under "result" and the Message is sent. That path needs the
   * Message to have a target Handler.
   */
  public void setSimPower(boolean powerOn, Message msg) {
    log("setSimPower state:" + powerOn);
    try {
      Method setSimPower = radioManager.getClass().getDeclaredMethod("setSimPower", Boolean.TYPE, Message.class);
      if (null != setSimPower) {
        setSimPower.invoke(radioManager, powerOn, msg);
      }
    } catch (Exception e) {
      log("setSimPower failed Exception:" + e);
      // getData creates an empty Bundle when the Message has none, so putInt has somewhere to
      // write.
      Bundle data = msg.getData();
      data.putInt("result", 2);
      msg.sendToTarget();
    }
  }

  public void getSimTrayStatus(Message msg) {
    log("getSimTrayStatus");
    radioManager.getSimTrayStatus(msg);
  }

  public void setTasForceIdxByRat(
      int rat, int forceIndex, int savePowerEn, int offsetId, Message resp) {
    log(
        "setTasForceIdxByRat mode:"
            + rat
            + ",rat:"
            + forceIndex
            + ",garlaTix:"
            + savePowerEn
            + ",storeOrNot:"
            + offsetId);
    radioManager.setTasForceIdxByRat(rat, forceIndex, savePowerEn, offsetId, resp);
  }

  public void getSelvazaCategoryData(Message resp) {
    log("getSelvazaCategoryData");
    radioManager.getSelvazaCategoryData(resp);
  }

  public void setUltimateFiveGExperienceMode(byte mode, Message resp) {
    log("setUltimateFiveGExperienceMode mode:" + mode);
    radioManager.setUltimateFiveGExperienceMode(mode, resp);
  }

  public void getSelvazaFuseStatus(Message resp) {
    log("getSelvazaFuseStatus");
    radioManager.getSelvazaFuseStatus(resp);
  }

  public void testQlinkPing(int testTime, Message resp) {
    log("testQlinkPing proc:" + testTime);
    radioManager.testQlinkPing(testTime, resp);
  }

  public void getSelvazaLockStatus(Message resp) {
    log("getSelvazaLockStatus");
    radioManager.getSelvazaLockStatus(resp);
  }

  public void testQlinkSlaveId(int index, Message resp) {
    log("testQlinkSlaveId proc:" + index);
    radioManager.testQlinkSlaveId(index, resp);
  }

  public void getRalroVioInfo(Message resp) {
    log("getRalroVioInfo");
    radioManager.getModemRalroVioInfo(resp);
  }

  public void triggerModemCrash(Message resp) {
    log("triggerModemCrash");
    radioManager.triggerModemCrash(resp);
  }

  /**
   * Packs the nine values into one RfTxAdcInfo in argument order. getTxAdc sends the same request
   * with subband and paIndex fixed at 0.
   */
  public void getTxAdcWithSubband(
      int radioTech,
      int band,
      int bandWidth,
      int chanId,
      int paramNum,
      int cmdType,
      int txAntennaType,
      int subband,
      int paIndex,
      Message resp) {
    log(
        "getTxAdc radioTech:"
            + radioTech
            + ",band:"
            + band
            + ",bandwidth:"
            + bandWidth
            + ",ulChannel:"
            + chanId
            + ",dlChannel:"
            + paramNum
            + ",dbm:"
            + cmdType
            + ",ant:"
            + txAntennaType
            + ", subband:"
            + subband
            + ", paIndex:"
            + paIndex);
    radioManager.getTxAdc(
        new RfTxAdcInfo(
            radioTech, band, bandWidth, chanId, paramNum, cmdType, txAntennaType, subband, paIndex),
        resp);
  }

  public void unlockCellAndBand(int rat, Message resp) {
    log("unlockCellAndBand rat:" + rat);
    radioManager.unlockCellAndBand(rat, resp);
  }

  public void getTxAdc(
      int radioTech,
      int band,
      int bandWidth,
      int chanId,
      int paramNum,
      int cmdType,
      int txAntennaType,
      Message resp) {
    log(
        "getTxAdc radioTech:"
            + radioTech
            + ",band:"
            + band
            + ",bandwidth:"
            + bandWidth
            + ",ulChannel:"
            + chanId
            + ",dlChannel:"
            + paramNum
            + ",dbm:"
            + cmdType
            + ",ant:"
            + txAntennaType);
    // The last two RfTxAdcInfo fields, subband and paIndex, are filled with 0. Callers that need
    // other values use getTxAdcWithSubband.
    radioManager.getTxAdc(
        new RfTxAdcInfo(radioTech, band, bandWidth, chanId, paramNum, cmdType, txAntennaType, 0, 0),
        resp);
  }

  /**
   * Removes this Handler from the LTE CA notifications. Only the Handler is needed; the what code
   * given at registration is not.
   */
  public void unregisterLteCaInfoChanged(Handler handler) {
    log("unregisterLteCaInfoChanged");
    radioManager.unregisterLteCaInfoChanged(handler);
  }

  /**
   * Invoked by reflection with the same signature that supportsGetTxAntenna probes, so calling
   * that first shows whether this request can reach the manager. On failure only a log line is
   * written and resp is never sent, so a caller waiting on it gets no reply.
   */
  public void getTxAntenna(int subsysId, int ratType, int txNum, int sarCtrl, Message resp) {
    log(
        "getTxAntenna radioTech:"
            + subsysId
            + ", band:"
            + ratType
            + ",subBand:"
            + txNum
            + ", paIndex:"
            + sarCtrl);
    try {
      Method getTxAntenna =
          radioManager
              .getClass()
              .getDeclaredMethod(
                  "getTxAntenna",
                  Integer.TYPE,
                  Integer.TYPE,
                  Integer.TYPE,
                  Integer.TYPE,
                  Message.class);
      if (null != getTxAntenna) {
        getTxAntenna.invoke(radioManager, subsysId, ratType, txNum, sarCtrl, resp);
      }
    } catch (Exception e) {
      log("getTxAntenna failed Exception:" + e);
    }
  }

  /**
   * Counterpart of registerModemDumpTypeMessage; it takes only the Handler.
   */
  public void unregisterModemDumpTypeMessage(Handler handler) {
    log("unregisterModemDumpTypeMessage");
    radioManager.unregisterModemDumpTypeMessage(handler);
  }

  public void getTxRxInfo(int subsysId, Message resp) {
    log("getTxRxInfo rat:" + subsysId);
    radioManager.getTxRxInfo(subsysId, resp);
  }

  /**
   * Counterpart of registerNr5gFreqTypeChanged; it takes only the Handler.
   */
  public void unregisterNr5gFreqTypeChanged(Handler handler) {
    log("unregisterNr5gFreqTypeChanged");
    radioManager.unregisterNr5gFreqTypeChanged(handler);
  }

  public void initRfPath(Message result) {
    log("initRfPath");
    radioManager.initRfPath(result);
  }

  /**
   * Counterpart of registerNrIconTypeChanged; it takes only the Handler.
   */
  public void unregisterNrIconTypeChanged(Handler handler) {
    log("unregisterNrIconTypeChanged");
    radioManager.unregisterNrIconTypeChanged(handler);
  }

  /**
   * Passes all seven values to the manager in the order received. Unlike its neighbours, this
   * method writes no log line.
   */
  public void garraNorAndBand(
      int radioTech,
      int band,
      int bandwidth,
      int ulChannel,
      int dlChannel,
      int pci,
      int cellid,
      Message result) {
    radioManager.garraNorAndBand(radioTech, band, bandwidth, ulChannel, dlChannel, pci, cellid, result);
  }

  /**
   * Registers the Handler with the given what code. Use unregisterLteCaInfoChanged with the same
   * Handler to remove it.
   */
  public void registerLteCaInfoChanged(Handler registrant, int what) {
    log("registerLteCaInfoChanged");
    radioManager.registerLteCaInfoChanged(registrant, what);
  }

  public void registerModemDumpTypeMessage(Handler handler, int what) {
    log("registerModemDumpTypeMessage");
    radioManager.registerModemDumpTypeMessage(handler, what);
  }

  public void registerNr5gFreqTypeChanged(Handler registrant, int what) {
    log("registerNr5gFreqTypeChanged");
    radioManager.registerNr5gFreqTypeChanged(registrant, what);
  }

  public void registerNrIconTypeChanged(Handler registrant, int what) {
    log("registerNrIconTypeChanged");
    radioManager.registerNrIconTypeChanged(registrant, what);
  }

  public void registerNr5gStatsEvent(byte type, Message msg) {
    log("registerNr5gStatsEvent register:" + type);
    radioManager.registerNr5gStatsEvent(type, msg);
  }

  /**
   * Forwards to the manager's requireModemReboot.
   */
  public void resetModem(Message msg) {
    log("resetModem");
    radioManager.requireModemReboot(msg);
  }

  /**
   * backupNvBackup, restoreNvBackup and restoreNvBackupAllowed go through the manager.
   * getNvBackupState and setNvBackupEnableOrDisable go through the shared RadioConfig.
   */
  public void backupNvBackup(Message msg) {
    log("backupNvBackup");
    radioManager.backupNvBackup(msg);
  }

  public void resetModemConfig(Message msg) {
    log("resetModemConfig");
    radioManager.resetModemConfig(msg);
  }

  /**
   * Probes for the exact setSimPower(boolean, Message) signature that setSimPower invokes. Any
   * lookup exception gives false. getDeclaredMethod throws instead of returning null, so a
   * successful lookup alone gives true.
   */
  public boolean supportsSetSimPower() {
    try {
      Method setSimPower = radioManager.getClass().getDeclaredMethod("setSimPower", Boolean.TYPE, Message.class);
      if (null != setSimPower) {
        return true;
      }
    } catch (Exception e) {
    }
    return false;
  }

  public void restoreNvBackup(Message msg) {
    log("restoreNvBackup");
    radioManager.restoreNvBackup(msg);
  }

  /**
   * Probes for the getTxAntenna(int, int, int, int, Message) signature that getTxAntenna invokes.
   * Any exception leaves ret false.
   */
  public boolean supportsGetTxAntenna() {
    boolean ret = false;
    try {
      Method getAnt =
          radioManager
              .getClass()
              .getDeclaredMethod(
                  "getTxAntenna",
                  Integer.TYPE,
                  Integer.TYPE,
                  Integer.TYPE,
                  Integer.TYPE,
                  Message.class);
      if (null != getAnt) {
        ret = true;
      }
      // Runs only after a successful lookup, because a failed getDeclaredMethod throws before this
      // line.
      log("getAnt = " + getAnt.toString());
    } catch (Exception e) {
      log("checkgetAntennaAPI failed Exception:" + e);
    }
    return ret;
  }

  public void restoreNvBackupAllowed(Message msg) {
    log("restoreNvBackupAllowed");
    radioManager.restoreNvBackupAllowed(msg);
  }

  public void cleanRxChainConfig(Message msg) {
    log("cleanRxChainConfig");
    radioManager.cleanRxChainConfig(msg);
  }

  /**
   * The byte array and both lengths go to the manager unchanged. Nothing here checks that reqLen
   * fits inside dciMsg.
   */
  public void sendDciSyncReqAndRsp(byte[] dciMsg, int reqLen, int rspLen, Message resp) {
    log("sendDciSyncReqAndRsp reqLen:" + reqLen + ",rspLen:" + rspLen);
    radioManager.sendDciSyncReqAndRsp(dciMsg, reqLen, rspLen, resp);
  }

  /**
   * Packs the twenty ints, amPm last, into one RfCfgPaInfo in the order received and sends it with
   * resp as a single request.
   */
  public void configPaIcqData(
      int onOff,
      int configType,
      int configIndex,
      int phase,
      int dowloadGainESEntry0,
      int phaseDegree0,
      int dacAmamCodeword0,
      int downloadGainIndex,
      int upGainIndex,
      int upDacAm,
      int phaseTempComp,
      int downloadGainESEntry1,
      int phaseDegree1,
      int dacAmamCodeword1,
      int configItem,
      int offset0,
      int downloadSetting0,
      int atuner,
      int downloadSetting1,
      int amPm,
      Message resp) {
    log(
        "configPaIcqData onOff:"
            + onOff
            + ",techType:"
            + configType
            + ",band:"
            + configIndex
            + ",rfMode:"
            + phase
            + ",regAddr0:"
            + dowloadGainESEntry0
            + ",regAddr1:"
            + phaseDegree0
            + ",regAddr2:"
            + dacAmamCodeword0
            + ",addr0Range0:"
            + downloadGainIndex
            + ",addr0Range1:"
            + upGainIndex
            + ",addr0Range2:"
            + upDacAm
            + ",addr0Range3:"
            + phaseTempComp
            + ",addr1Range0:"
            + downloadGainESEntry1
            + phaseDegree1
            + ",addr1Range2:"
            + dacAmamCodeword1
            + ",addr1Range3:"
            + configItem
            + ",addr2Range0:"
            + offset0
            + ",addr2Range1:"
            + downloadSetting0
            + atuner
            + ",addr2Range2:"
            + atuner
            + ",addr2Range3:"
            + downloadSetting1);
    radioManager.configPaIcqData(
        new RfCfgPaInfo(
            onOff,
            configType,
            configIndex,
            phase,
            dowloadGainESEntry0,
            phaseDegree0,
            dacAmamCodeword0,
            downloadGainIndex,
            upGainIndex,
            upDacAm,
            phaseTempComp,
            downloadGainESEntry1,
            phaseDegree1,
            dacAmamCodeword1,
            configItem,
            offset0,
            downloadSetting0,
            atuner,
            downloadSetting1,
            amPm),
        resp);
  }

  public void setAclState(byte state, Message msg) {
    log("setAclState state:" + state);
    radioManager.setAclState(state, msg);
  }

  public void connectSarSensor(Message msg) {
    log("connectSarSensor");
    radioManager.connectSarSensor(msg);
  }

  public void setAntForceStateByRat(int rat, int antforceState, Message resp) {
    log("setAntForceStateByRat rat:" + rat + ",enable:" + antforceState);
    radioManager.setAntForceStateByRat(rat, antforceState, resp);
  }

  public void setAntMaxPower(byte state, Message msg) {
    log("setAntMaxPower antnum:" + state);
    radioManager.setAntMaxPower(state, msg);
  }

  /**
   * Goes to the shared RadioConfig instead of the subscription-bound manager, so it acts the same
   * on every instance.
   */
  public void deleteMcc2ArfcnFile(Message msg) {
    log("deleteMcc2ArfcnFile");
    radioConfig.deleteMcc2ArfcnFile(msg);
  }

  public void setQuavofenFixPosition(int rat, int antPos, Message resp) {
    log("setQuavofenFixPosition rat:" + rat + ",position:" + antPos);
    radioManager.setQuavofenFixPosition(rat, antPos, resp);
  }

  public void detectMipiDevice(Message resp) {
    log("detectMipiDevice");
    radioManager.detectMipiDevice(resp);
  }

  public void setAutoAnswerStatus(boolean status, Message msg) {
    log("setAutoAnswerStatus status:" + status);
    radioManager.setAutoAnswerStatus(status, msg);
  }

  public void disconnectSarSensor(Message msg) {
    log("disconnectSarSensor");
    radioManager.disconnectSarSensor(msg);
  }

  public void setBandMode(int networkType, Message msg) {
    log("setBandMode bandMode:" + networkType);
    radioManager.setBandMode(networkType, msg);
  }

  public void getAntForceStateByRat(int radioTech, Message resp) {
    log("getAntForceStateByRat rat:" + radioTech);
    radioManager.getAntForceStateByRat(radioTech, resp);
  }

  /**
   * Arrays.toString prints "null" for a null array, so logging cannot fail. The array goes to the
   * manager unchanged.
   */
  public void setBandPrefer(int slotId, byte[] data, Message msg) {
    log("setBandPrefer rat:" + slotId + ",preferredBands:" + Arrays.toString(data));
    radioManager.setBandPrefer(slotId, data, msg);
  }

  public void getQuavofenStates(int msg, Message resp) {
    log("getQuavofenStates rat:" + msg);
    radioManager.getQuavofenStates(msg, resp);
  }

  public void setCapability(byte msgId, Message msg) {
    log("setCapability value: " + msgId);
    radioManager.setCapability(msgId, msg);
  }

  public void getAutoAnswerStatus(Message msg) {
    log("getAutoAnswerStatus");
    radioManager.getAutoAnswerStatus(msg);
  }

  /**
   * Sends the whole combo as one array from buildTxInfos, so null combo items reach the manager as
   * null elements.
   */
  public void setComboRfTxInfo(ComboConfig comboConfig, int power, Message msg) {
    log("setComboRfTxInfo");
    radioManager.setComboRfTxInfo(buildTxInfos(comboConfig, power), msg);
  }

  public void getAvailableBandModes(Message msg) {
    log("getAvailableBandModes");
    radioManager.getAvailableBandModes(msg);
  }

  public void setFilterArfcn(short a, Message message) {
    log("setFilterArfcn");
    radioManager.setFilterArfcn(a, message);
  }

  public void getBand(int index, Message msg) {
    log("getBand networkType:" + index);
    radioManager.getBand(index, msg);
  }

  public void setGsmPclPwr(int band, int index, Message resp) {
    log("setGsmPclPwr band:" + band + ",pcl:" + index);
    radioManager.setGsmPclPwr(band, index, resp);
  }

  public void getBandPrefer(int value, Message msg) {
    log("getBandPrefer rat:" + value);
    radioManager.getBandPrefer(value, msg);
  }

  /**
   * Like getImeiSvn, this uses the shared RadioConfig, so the slot or subscription of this
   * instance plays no part.
   */
  public void setImeiSvn(NvItems.ImeiSvn data, Message msg) {
    log("setImeiSvn");
    radioConfig.setImeiSvn(data, msg);
  }

  public void getBandsTxNum(int rat, int band, int channel, Message msg) {
    log("getBandsTxNum rfPathTech:" + rat + ",uiBand:" + band + ",subBand:" + channel);
    radioManager.getBandsTxNum(rat, band, channel, msg);
  }

  public void setMaxTxPower(int rat, int specId, int power, Message msg) {
    log("setMaxTxPower rat:" + rat + ",band:" + specId + ",offSet:" + power);
    radioManager.setMaxTxPower(rat, specId, power, msg);
  }

  public void getCapability(Message response) {
    log("getCapability");
    radioManager.getCapability(response);
  }

  /**
   * Routed through the shared RadioConfig, not the subscription-bound manager.
   */
  public void setNvBackupEnableOrDisable(EfsItems.OemMcfgItem data, Message msg) {
    log("setNvBackupEnableOrDisable");
    radioConfig.setNvBackupEnableOrDisable(data, msg);
  }

  public void getGsmPclPwr(int value, Message msg) {
    log("getGsmPclPwr band:" + value);
    radioManager.getGsmPclPwr(value, msg);
  }

  public void setNvRestoreState(byte data, Message msg) {
    log("setNvRestoreState value: " + data);
    radioManager.setNvRestoreState(data, msg);
  }

  public void getImeiSvn(Message msg) {
    log("getImeiSvn");
    radioConfig.getImeiSvn(msg);
  }

  public void setOperationMode(int mode, Message resp) {
    log("setOperationMode mode:" + mode);
    radioManager.setOperationMode(mode, resp);
  }

  /**
   * Writes the raw bytes to NV item 4205 unchanged, the same item getPowerUpDelay reads. No length
   * or content check happens here.
   */
  public void setPowerUpDelay(byte[] msgId, Message resp) {
    log("setPowerUpDelay");
    radioManager.writeNv(4205, msgId, resp);
  }

  public void setRfDebugMask(int debug, Message resp) {
    log("setRfDebugMask cmdType:" + debug);
    radioManager.setRfDebugMask(debug, resp);
  }

  public void getModemdumpType(byte value, Message msg) {
    log("getModemdumpType");
    radioManager.getModemdumpType(value, msg);
  }

  /**
   * Passes all sixteen values, in order, into one SubsysRadioTxInfo. setRfTxInfoSimple and
   * buildTxInfos build the same type for the same manager call family.
   */
  public void setRfTxInfo(
      int radioTech,
      int band,
      int bandwidth,
      int ulChannel,
      int dlChannel,
      int dbm,
      int onOff,
      int ant,
      int startRb,
      int rbNumber,
      int subband,
      int paIndex,
      int dutyCycle,
      int waveform,
      int modulation,
      int subcarrierSpacing,
      Message resp) {
    log(
        "setRfTxInfo radioTech:"
            + radioTech
            + ",band:"
            + band
            + ",bandwidth:"
            + bandwidth
            + ",ulChannel:"
            + ulChannel
            + ",dlChannel:"
            + dlChannel
            + ",dbm:"
            + dbm
            + ",onOff:"
            + onOff
            + ",ant:"
            + ant
            + ",startRb:"
            + startRb
            + ",rbNumber:"
            + rbNumber
            + ", subband:"
            + subband
            + ", paIndex:"
            + paIndex
            + ", dc:"
            + dutyCycle
            + ", wv:"
            + waveform
            + ", mod:"
            + modulation
            + ", scs:"
            + subcarrierSpacing);
    radioManager.setRfTxInfo(
        new SubsysRadioTxInfo(
            radioTech,
            band,
            bandwidth,
            ulChannel,
            dlChannel,
            dbm,
            onOff,
            ant,
            startRb,
            rbNumber,
            subband,
            paIndex,
            dutyCycle,
            waveform,
            modulation,
            subcarrierSpacing),
        resp);
  }

  public void getNrServingCellInfo(Message resp) {
    log("getNrServingCellInfo");
    radioManager.getNrServingCellInfo(resp);
  }

  /**
   * Same request as setRfTxInfo with the last six fields fixed: subband 0, paIndex 65535, duty
   * cycle from SamplePercent.PERCENT_UNKNOWN, and -1 for waveform, modulation and subcarrier
   * spacing. Its log line starts with "setRfTxInfo", so both methods look alike in logcat.
   */
  public void setRfTxInfoSimple(
      int radioTech,
      int band,
      int bandwidth,
      int ulChannel,
      int dlChannel,
      int dbm,
      int onOff,
      int ant,
      int startRb,
      int rbNumber,
      Message resp) {
    log(
        "setRfTxInfo radioTech:"
            + radioTech
            + ",band:"
            + band
            + ",bandwidth:"
            + bandwidth
            + ",ulChannel:"
            + ulChannel
            + ",dlChannel:"
            + dlChannel
            + ",dbm:"
            + dbm
            + ",onOff:"
            + onOff
            + ",ant:"
            + ant
            + ",startRb:"
            + startRb
            + ",rbNumber:"
            + rbNumber);
    radioManager.setRfTxInfo(
        new SubsysRadioTxInfo(
            radioTech,
            band,
            bandwidth,
            ulChannel,
            dlChannel,
            dbm,
            onOff,
            ant,
            startRb,
            rbNumber,
            0,
            65535,
            SamplePercent.PERCENT_UNKNOWN.percent,
            -1,
            -1,
            -1),
        resp);
  }

  public void getNvBackupStat(byte msgId, Message msg) {
    log("getNvBackupStat");
    radioManager.getNvBackupStat(msgId, msg);
  }

  /**
   * Calls the manager's setRfTxPower by reflection, and no supports* probe exists for it. info
   * must not be null, because toString() runs before the try. On any failure only a log line is
   * written and message is not sent.
   */
  public void setRfTxPower(SubsysRadioTxInfo info, Message message) {
    log("setRfTxPower " + info.toString());
    try {
      Method setRfTxPower =
          radioManager.getClass().getDeclaredMethod("setRfTxPower", SubsysRadioTxInfo.class, Message.class);
      if (null != setRfTxPower) {
        setRfTxPower.invoke(radioManager, info, message);
      }
    } catch (Exception e) {
      log("setRfTxPower failed Exception:" + e);
    }
  }

  /**
   * Reads backup state through the shared RadioConfig, not through the manager.
   */
  public void getNvBackupState(Message resp) {
    log("getNvBackupState");
    radioConfig.getNvBackupState(resp);
  }

  public void setRtSarMode(int mode, Message resp) {
    log("setRtSarMode state:" + mode);
    radioManager.setRtSarMode(mode, resp);
  }
}
