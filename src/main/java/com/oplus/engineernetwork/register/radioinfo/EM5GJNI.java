/*
 * Exposes three static native calls from the radio_em5g_jni library, which loads once when the
 * class initializes; a load failure is logged, not thrown.
 */
package com.oplus.engineernetwork.register.radioinfo;

import android.util.Log;

public class EM5GJNI {
    private static void log(String s) {
        Log.d("EM5GJNI", s);
    }

    public static native double getParam(int i);

    public static native int init();

    public static native int uninit();

    static {
        try {
            System.loadLibrary("radio_em5g_jni");
        } catch (UnsatisfiedLinkError e) {
            log("Em5gJNI loadLibrary em5g_jni error:" + e.toString());
        }
    }
}
