/*
 * Reaches vendor telephony and engineer manager classes loaded by name through reflection, so
 * callers still run where those classes are absent. Each helper resolves the class, then the
 * method, then invokes it. Any failure is logged or printed and turned into a default result of 0,
 * false or null instead of being thrown. The telephony helpers first get an instance through a
 * static getDefault(Context), while the engineer helpers call static methods directly.
 */
package app.engineer.telephony;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class OplusTelephonyReflect {
  /**
   * Returns 0 both on failure and when the call returns null, so 0 cannot tell failure apart from
   * a real zero. logstr starts with the IllegalAccessException text because that catch is empty,
   * so the warning still names the cause. A successful call returns inside the try and never
   * reaches the warning.
   */
  public static int getNetworkType(Context context, int slot) {
    int networkType = 0;
    String logstr = "getNetworkTypeGemini failed IllegalAccessException";
    try {
      Class c = Class.forName("android.telephony.OplusOSTelephonyManager");
      Method getdef = c.getMethod("getDefault", Context.class);
      Method getNetworkType = c.getMethod("getNetworkTypeGemini", Integer.TYPE);
      // getDefault is invoked with the Class object as receiver. For a static method the receiver
      // is ignored, so this acts like passing null.
      Object otm = getdef.invoke(c, context);
      Object obj = getNetworkType.invoke(otm, slot);
      if (obj != null) {
        networkType = (Integer) obj;
      }
      return networkType;
    } catch (ClassNotFoundException ex) {
      logstr = "getNetworkTypeGemini failed ClassNotFoundException";
    } catch (NoSuchMethodException ex) {
      logstr = "getNetworkTypeGemini failed NoSuchMethodException";
    } catch (InvocationTargetException ex) {
      logstr = "getNetworkTypeGemini failed InvocationTargetException";
    } catch (IllegalAccessException ie) {
    }
    Log.w("OplusOSTelephonyManager", logstr);
    return networkType;
  }

  /**
   * Same lookup as getNetworkType, but all exceptions share one catch that logs the message.
   * Failure still yields 0.
   */
  public static int getVoiceNetworkType(Context context, int slot) {
    int networkType = 0;
    try {
      Class c = Class.forName("android.telephony.OplusOSTelephonyManager");
      Method getdef = c.getMethod("getDefault", Context.class);
      Method getVoiceNetworkType = c.getMethod("getVoiceNetworkTypeGemini", Integer.TYPE);
      Object otm = getdef.invoke(c, context);
      Object obj = getVoiceNetworkType.invoke(otm, slot);
      if (obj != null) {
        networkType = (Integer) obj;
      }
    } catch (Exception e) {
      Log.w("OplusOSTelephonyManager", "colorGetVoiceNetworkType failed, " + e.getMessage());
    }
    return networkType;
  }

  /**
   * Returns null on any failure, so callers must null-check. The stack trace goes to standard
   * error, not to the tagged log.
   */
  public static byte[] getCalibrationStatus() {
    try {
      Class engManager = Class.forName("android.engineer.OplusEngineerManager");
      Object isSimInsert = engManager.getMethod("getCalibrationStatusFromNvram").invoke(engManager);
      return (byte[]) isSimInsert;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  public static boolean hasIccCard(Context context, int slot) {
    boolean result = false;
    try {
      Class c = Class.forName("android.telephony.OplusOSTelephonyManager");
      Method getdef = c.getMethod("getDefault", Context.class);
      Method hasIccCard = c.getMethod("hasIccCardGemini", Integer.TYPE);
      Object otm = getdef.invoke(c, context);
      // A null result throws NullPointerException when unboxed, and the catch turns that into
      // false.
      result = (boolean) (Boolean) hasIccCard.invoke(otm, slot);
    } catch (Exception e) {
      Log.w("OplusOSTelephonyManager", "hasIccCardGemini failed, " + e.getMessage());
    }
    return result;
  }

  public static boolean isSimInserted(Context context, int slot) {
    boolean result = false;
    try {
      Class c = Class.forName("android.telephony.OplusOSTelephonyManager");
      Method getdef = c.getMethod("getDefault", Context.class);
      Method isSimInsert = c.getMethod("isSimInsert", Integer.TYPE);
      Object otm = getdef.invoke(c, context);
      // As in hasIccCard, a null result fails on unboxing and ends as false.
      result = (boolean) (Boolean) isSimInsert.invoke(otm, slot);
    } catch (Exception e) {
      Log.w("OplusOSTelephonyManager", "isSimInsert failed, " + e.getMessage());
    }
    return result;
  }

  public static byte[] readEngineerData(int msg) {
    try {
      Class engManager = Class.forName("android.engineer.OplusEngineerManager");
      Object readEngineerData = engManager.getMethod("readEngineerData", Integer.TYPE).invoke(engManager, msg);
      return (byte[]) readEngineerData;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /**
   * false means either the call reported false or the reflection failed; the result does not tell
   * the two apart.
   */
  public static boolean setProductLineTestResult(int msg, int result) {
    try {
      Class engManager = Class.forName("android.engineer.OplusEngineerManager");
      Object obj = engManager.getMethod("setProductLineTestResult", Integer.TYPE, Integer.TYPE).invoke(engManager, msg, result);
      return (boolean) (Boolean) obj;
    } catch (Exception e) {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Errors are only printed, so the caller gets no signal whether the property was set.
   */
  public static void setSystemProperty(String k, String v) {
    try {
      Class engManager = Class.forName("android.engineer.OplusEngineerManager");
      engManager.getMethod("setSystemProperties", String.class, String.class).invoke(engManager, k, v);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
