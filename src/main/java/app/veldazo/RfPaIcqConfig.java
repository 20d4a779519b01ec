/*
 * Wraps calls into an engineer manager class that is looked up by name with reflection on every
 * call, so it only resolves at run time and each method can fail on its own. Most wrappers first
 * write their arguments to the debug log, then fetch the target method by its exact parameter
 * types and invoke it. Any exception is printed and the method returns its default: -1 for int and
 * long results, false for boolean ones. A few methods make no call at all and only log. The class
 * keeps no state, so calls can come in any order as far as this code is concerned.
 */
package app.veldazo;

import android.util.Log;

import java.lang.reflect.Method;

public class RfPaIcqConfig {
    public RfPaIcqConfig() {

    }

    private static void logDebug (String strLog) {
        Log.d("RfToolkitDiagDciForVendor", strLog);
    }

    /**
     * Forwards all six arguments in order; the int result is unboxed, and a missing class or
     * method, a mismatched signature or a null result ends in the catch and returns -1.
     */
    public static int setWcdmaTxOn(int band, int channel, int dlchannel, int dBm, boolean onOff, int antenna) {
        logDebug("dciWcdmaSetTxOn band:" + band + ",channel:" + channel + ",dlchannel:" + dlchannel +",dBm:" + dBm + ",onOff:" + onOff + ",antenna:" + antenna);
        int result = -1;

        try {
            Class<?> mOplusEngineerManagerClass = Class.forName("android.engineer.OplusEngineerManager");
            Method dciWcdmaSetTxOn = mOplusEngineerManagerClass.getMethod("dciWcdmaSetTxOn", int.class/*band*/, int.class/*channel*/,int.class/*dlchannel*/,int.class/*dBm*/, boolean.class/*onOff*/,int.class/*antenna*/);
            // Method.invoke ignores the receiver only when the target is static; for an instance
            // method, the Class object passed here makes invoke throw, and -1 is returned.
            result = (Integer) dciWcdmaSetTxOn.invoke(mOplusEngineerManagerClass, band, channel, dlchannel, dBm, onOff, antenna);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * The looked-up signature is four ints, so band, channel, dlchannel and dBm are forwarded in
     * that order, and the result is the call's int or -1.
     */
    public static int getWcdmaTxAdc(int band, int channel, int dlchannel, int dBm, int antenna) {
        logDebug("dciWcdmaGetTxAdc band:" + band + ",channel:" + channel + ",dlchannel:" + dlchannel + ",dBm:" + dBm + ",ant:" + antenna);
        int result=-1;

        try {
            Class<?> mOplusEngineerManagerClass = Class.forName("android.engineer.OplusEngineerManager");
            Method dciWcdmaGetTxAdc = mOplusEngineerManagerClass.getMethod("dciWcdmaGetTxAdc", int.class/*band*/, int.class/*channel*/, int.class/*dlchannel*/, int.class/*dBm*/);
            result = (Integer) dciWcdmaGetTxAdc.invoke(mOplusEngineerManagerClass, band, channel, dlchannel, dBm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Five ints are forwarded, band through dBm, matching the five int.class entries given to
     * getMethod.
     */
    public static int getLteTxAdc (int band, int bandwidth, int channel, int dlchannel, int dBm, int ant) {
        logDebug("dciLteGetTxAdc band:" + band + ",bandWidth:" + bandwidth + ",channel:" + channel + ",dlchannel:" + dlchannel + ",dBm:" + dBm + ",ant:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciLteGetTxAdc", int.class, int.class, int.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,bandwidth,channel,dlchannel,dBm);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Both channel numbers travel as long, so getMethod must list int, int, long, long, int, int
     * exactly; any other list makes the lookup throw and -1 is returned.
     */
    public static int getNr5gTxAdc (int band, int bandwidth, long channel, long dlchannel, int dBm, int ant) {
        logDebug("dciNr5gGetTxAdc band:" + band + ",bandWidth:" + bandwidth + ",channel:" + channel + ",dlchannel:" + dlchannel + ",dBm:" + dBm + ",antIndex:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciNr5gGetTxAdc", int.class, int.class, long.class, long.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,bandwidth,channel,dlchannel,dBm,ant);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * The GSM, CDMA and TDSCDMA readers share one shape: band, channel and dBm go out as three
     * ints, and the target's int comes back, or -1.
     */
    public static int getGsmTxAdc (int band, int channel, int dBm, int ant) {
        logDebug("dciGsmGetTxAdc band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",ant:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciGsmGetTxAdc", int.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,channel,dBm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    public static int getCdmaTxAdc (int band, int channel, int dBm, int ant) {
        logDebug("dciCdmaGetTxAdc band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",ant:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciCdmaGetTxAdc", int.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,channel,dBm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    public static int getTdscdmaTxAdc (int band, int channel, int dBm, int ant) {
        logDebug("dciTdscdmaGetTxAdc band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",ant:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciTdscdmaGetTxAdc", int.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,channel,dBm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * The GSM, CDMA and TDSCDMA setters forward five values with onOff fourth. Invoke unboxes the
     * Boolean only into a boolean parameter, so its place in the getMethod list must match its
     * place in the arguments.
     */
    public static int setGsmTxOn(int band, int channel, int dBm, boolean onOff, int antenna) {
        logDebug("dciGsmSetTxOn band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",onOff:" + onOff + ",antenna:" + antenna);

        int result = -1;
        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciGsmSetTxOn", int.class, int.class, int.class,  boolean.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass, band, channel, dBm, onOff, antenna);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int setCdmaTxOn(int band, int channel, int dBm, boolean onOff, int antenna) {
        logDebug("dciCdmaSetTxOn band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",onOff:" + onOff + ",antenna:" + antenna);

        int result = -1;
        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciCdmaSetTxOn", int.class, int.class, int.class,  boolean.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass, band, channel, dBm, onOff, antenna);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int setTdscdmaTxOn(int band, int channel, int dBm, boolean onOff, int antenna) {
        logDebug("dciTdscdmaSetTxOn band:" + band + ",channel:" + channel + ",dBm:" + dBm + ",onOff:" + onOff + ",antenna:" + antenna);

        int result = -1;
        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciTdscdmaSetTxOn", int.class, int.class, int.class,  boolean.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass, band, channel, dBm, onOff, antenna);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Nine values are forwarded with the RB start and count last; onOff sits sixth both in the
     * type list and in the argument list.
     */
    public static int setLteTxOn (int band, int bandwidth, int channel, int dlchannel, int dBm, boolean onOff, int ant, int rbStart, int rbNum) {
        logDebug("dciLteSetTxOn band:" + band + ",bandWidth:" + bandwidth + ",channel:" + channel + ",dlchannel:" + dlchannel +",dBm:" + dBm + ",onOff:" + onOff + ",antenna:" + ant + ",startRb:" + rbStart +",rbNumber:" + rbNum);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciLteSetTxOn", int.class, int.class , int.class , int.class , int.class , boolean.class, int.class, int.class, int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,bandwidth,channel,dlchannel,dBm,onOff,ant, rbStart, rbNum);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return  result;
    }

    /**
     * Seven values are forwarded, channels as long; a caller holding int channels gets them
     * widened at the call.
     */
    public static int setNr5gTxOn (int band, int bandwidth, long channel,  long dlchannel,int dBm, boolean onOff, int ant) {
        logDebug("dciNr5gSetTxOn band:" + band + ",bandWidth:" + bandwidth + ",channel:" + channel + ",dlchannel:" + dlchannel +",dBm:" + dBm + ",onOff:" + onOff + ",ant:" + ant);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciNr5gSetTxOn", int.class, int.class, long.class, long.class,int.class, boolean.class,int.class);
            result = (Integer) declaredMethod.invoke(aClass,band,bandwidth,channel,dlchannel,dBm,onOff,ant);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    /**
     * Only mode is forwarded to the one-int target; the returned int, or -1, is the result.
     */
    public static int init(int mode, boolean support5G) {
        logDebug("dciInit state:" + mode +",mSupport5G:" + support5G);
        int result=-1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciInit", int.class);
            result = (Integer) declaredMethod.invoke(aClass, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }

    public static int enterMobileMode(int mode) {
        logDebug("dciMobileEnterMode state:" + mode);
        int result = -1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciMobileEnterMode", int.class);
            result = (Integer) declaredMethod.invoke(aClass, mode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Invoke returns an Object that is cast to Long and unboxed, so a null or Integer result
     * throws inside the try and -1 is returned. As a mask, -1 has all 64 bits set.
     */
    public static long getSupportBand(int networktype){
        logDebug("dciGetSupportBand networktype:" + networktype);
        long result=-1l;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciGetSupportBand", int.class);
            result = (long)declaredMethod.invoke(aClass, networktype);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;

    }

    /**
     * The three Qlink methods each forward the slot as their single int and return the call's int,
     * or -1.
     */
    public static int runQlinkBlerTest(int slot) {
        logDebug("dciQlinkBlerTest proc:" + slot);
        int result = -1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciQlinkBlerTest", int.class);
            result = (Integer) declaredMethod.invoke(aClass, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public static int runQlinkPingTest(int slot) {
        logDebug("dciQlinkPingTest proc:" + slot);
        int result = -1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciQlinkPingTest", int.class);
            result = (Integer) declaredMethod.invoke(aClass, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static int getQlinkReasSlavedId(int slot) {
        logDebug("dciQlinkReasSlavedId proc:" + slot);
        int result = -1;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciQlinkReasSlavedId", int.class);
            result = (Integer) declaredMethod.invoke(aClass, slot);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Boolean results are cast to Boolean and unboxed, here and in the boolean wrappers below, so
     * a null return also lands in the catch and yields false, the same as a failed call.
     */
    public static boolean setRfcInitDelayTimer(int delay){
        logDebug("dciSetRfcInitDelayTimer delaytimer:" + delay);
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciSetRfcInitDelayTimer", int.class);
            result = (boolean) declaredMethod.invoke(aClass, delay);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    // Not forwarded to the engineer manager; always answers with an empty response.
    public static byte[] sendSyncRequest(byte[] dciPacket, int requestLength, int responseLength) {
        // dciPacket.length is read first, so a null packet throws NullPointerException here
        // instead of returning.
        logDebug("dciDiagSendDciSyncReqAndRsp req:" + dciPacket.length + ",reqLen:" +  requestLength +",rspLen:" + responseLength);
        byte[] result = null;
        result = new byte[0];
        return result;
    }

    public static boolean controlLteRxChains(int flag) {
        logDebug("dciControlLteRxChains cmdtype:" + flag);
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciControlLteRxChains", int.class);
            result = (boolean ) declaredMethod.invoke(aClass, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    public static boolean displayAllRffeRegistValue(int flag) {
        logDebug("dciDisplayAllRffeRegistValue cmdtype:" + flag);
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciDisplayAllRffeRegistValue", int.class);
            result = (boolean) declaredMethod.invoke(aClass, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The flag is logged as state and forwarded as the only int; the result is the target's
     * boolean or false.
     */
    public static boolean deinit(int flag) {
        logDebug("dciDeinit state:" + flag);
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciDeinit", int.class);
            result = (boolean) declaredMethod.invoke(aClass, flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Looked up with no parameter types and invoked with no arguments; the result is the target's
     * boolean, or false if it throws or returns null.
     */
    public static boolean triggerModemCrash() {
        logDebug("dciTriggerModemCrash");
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            Method declaredMethod = aClass.getMethod("dciTriggerModemCrash");
            result = (boolean) declaredMethod.invoke(aClass);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Only logs its nineteen arguments; no call is made, and the result is always false.
     */
    public static boolean configPaIcqData(boolean enable, int techtype, int band, int rfmode, int regaddr0, int regaddr1, int regaddr2, int addr0range0,int addr0range1,int addr0range2,int addr0range3,int addr1range0,int addr1range1,int addr1range2,int addr1range3,int addr2range0,int addr2range1,int addr2range2,int addr2range3) {
        logDebug("dciConfigPaIcqData onOff:" + enable +",techtype:" +  techtype+",band:" + band+",rfmode:" + rfmode
                +",regaddr0:" + regaddr0+",regaddr1:" + regaddr1+",regaddr2:" + regaddr2
                +",addr0range0:" + addr0range0+",addr0range1:" + addr0range1+",addr0range2:" + addr0range2+",addr0range3:" + addr0range3
                +",addr1range0:" + addr1range0+",addr1range1:" + addr1range1+",addr1range2:" + addr1range2+",addr1range3:" + addr1range3
                +",addr2range0:" + addr2range0+",addr2range1:" + addr2range1+",addr2range2:" + addr2range2+",addr2range3:" + addr2range3);
        boolean result = false;
        return result;
    }

    /**
     * Any failure of the lookup or the call is caught, and the method returns false.
     */
    public static boolean checkRfPath(short use, int rfpath0, int rfpath1, int rfpath2, int rfpath3) {
        logDebug("dciCheckRfPath.");
        boolean result = false;

        try {
            Class<?> aClass = Class.forName("android.engineer.OplusEngineerManager");
            // use must stay a short so it boxes to Short and matches short.class; invoke will not
            // narrow an Integer to short, so an int here would throw and give false.
            Method declaredMethod = aClass.getMethod("dciCheckRfPath", short.class, int.class, int.class, int.class, int.class);
            result = (boolean) declaredMethod.invoke(aClass, use, rfpath0, rfpath1, rfpath2, rfpath3);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // Not forwarded to the engineer manager; always reports -1.
    public static int getBandsTxNum(int techtype, int band, int bandwidth) {
        logDebug("dciGetBandsTxNum tech:" + techtype +",band:" +  band+",subBand:" + bandwidth);
        int result = -1;
        return result;
    }
}
