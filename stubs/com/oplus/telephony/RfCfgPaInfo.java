// Stand-in for the vendor radio library's PA ICQ configuration; not the real one.
package com.oplus.telephony;

/** The twenty PA ICQ values, in the order the app passes them. */
public class RfCfgPaInfo {
    public final int[] values;

    public RfCfgPaInfo(int onOff, int configType, int configIndex, int phase, int gainEntry0,
            int phaseDegree0, int codeword0, int downloadGainIndex, int upGainIndex, int upDacAm,
            int phaseTempComp, int gainEntry1, int phaseDegree1, int codeword1, int configItem,
            int offset0, int downloadSetting0, int atuner, int downloadSetting1, int amPm) {
        values = new int[] {onOff, configType, configIndex, phase, gainEntry0, phaseDegree0,
                codeword0, downloadGainIndex, upGainIndex, upDacAm, phaseTempComp, gainEntry1,
                phaseDegree1, codeword1, configItem, offset0, downloadSetting0, atuner,
                downloadSetting1, amPm};
    }
}
