// Stand-in for the vendor radio library's PA ICQ configuration; not the real one.
package com.oplus.telephony;

/** The twenty PA ICQ values; the stand-in modem keeps the configuration as it comes. */
public class RfCfgPaInfo {
    public RfCfgPaInfo(int onOff, int configType, int configIndex, int phase, int gainEntry0,
            int phaseDegree0, int codeword0, int downloadGainIndex, int upGainIndex, int upDacAm,
            int phaseTempComp, int gainEntry1, int phaseDegree1, int codeword1, int configItem,
            int offset0, int downloadSetting0, int atuner, int downloadSetting1, int amPm) {
    }
}
