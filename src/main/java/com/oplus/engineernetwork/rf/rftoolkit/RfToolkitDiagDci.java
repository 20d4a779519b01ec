/*
 * Declares static JNI entry points backed by the native library "rftoolkit". The library loads in
 * the static initializer, the first time the class is initialized. If it cannot be found, that
 * initialization fails with an UnsatisfiedLinkError. Entries named after technologies (Wcdma, Lte,
 * Tdscdma, Gsm, Cdma, Nr5g) come in SetTxOn and GetTxAdc pairs. Each SetTxOn takes a boolean and a
 * powerTime10 value; each GetTxAdc takes a gain.
 */
package com.oplus.engineernetwork.rf.rftoolkit;

public class RfToolkitDiagDci {
   public native static boolean SetRfcInitDelayTimer(int timer_value);
   public native static boolean DisplayAllRffeRegistValue(int slot);
   public native static int Init(int slot, boolean core_dump_filter, boolean enable_print);
   public native static boolean Deinit(int slot);
   public native static int WcdmaSetTxOn(int slot, int band, int subband, short channel, boolean TxOn, int powerTime10);
   public native static int WcdmaGetTxAdc(int slot, int band, int subband, short channel, int gain);
   public native static int LteSetTxOn(int slot, int band, int dl_bandwidth, int ul_bandwidth, short channel, boolean TxOn, int powerTime10, int rb_num, int rb_start);
   public native static int LteGetTxAdc(int slot, int band, int dl_bandwidth, int ul_bandwidth, short channel, int gain);
   public native static int TdscdmaSetTxOn(int slot, int band, short channel, boolean TxOn, int powerTime10);
   public native static int TdscdmaGetTxAdc(int slot, int band, short channel, int gain);
   public native static int GsmSetTxOn(int slot, int band, int channel, boolean TxOn, int powerTime10);
   public native static int GsmGetTxAdc(int slot, int band, int channel, int gain);
   public native static int CdmaSetTxOn(int slot, int band, short channel, boolean TxOn, int powerTime10);
   public native static int CdmaGetTxAdc(int slot, int band, short channel, int gain);
   public native static int nr5gSetTxOn(int slot, int band, long subband_low, long subband_high, short channel, boolean TxOn, int powerTime10, int bandWidth);
   public native static int Nr5gGetTxAdc(int slot, int band, long subband_low, long subband_high, short channel, int gain);
   /**
    * Parameters come in a fixed order: a boolean, tech type, band and ulmode, then three register
    * addresses, then four range values for each address in address order. Values are matched by
    * position only, so that order must be kept.
    */
   public native static boolean ConfigPaIcqData(boolean vgComDebugOn, int techType, int band, int ulmode,
             int reg_addr0, int reg_addr1, int reg_addr2, int reg_addr0_range0, int reg_addr0_range1, int reg_addr0_range2, int reg_addr0_range3,
             int reg_addr1_range0, int reg_addr1_range1, int reg_addr1_range2, int reg_addr1_range3, int reg_addr2_range0, int reg_addr2_range1,
             int reg_addr2_range2, int reg_addr2_range3);

   public native static boolean checkRfPath(short channel, int band, int band_info, int gain, int logType);
   public native static int getBandsTxNum(short mode, int dsdsMode, int band);
   public native static long getSupportBand(short mode);
   public native static boolean ControlLteRxChains(int num);
   public native static boolean TriggerModemCrash();
   /**
    * Takes a request buffer, the number of its bytes to send, and the largest response size to
    * accept, and returns the response as a byte array.
    */
   public native static byte[] DiagSendDciSyncReqAndRsp(byte[] inDciSendDataBuffer, int inDciSendDataBufferSize, int outDciRspDataBufferMaxSize);
   public native static int MobileEnterMode(int mode);
   public native static int QlinkPingTest(int type);
     public native static int QlinkBlerTest(int type);
     public native static int QlinkReasSlavedId(int type);
    static {
        System.loadLibrary("rftoolkit");
    }
}
