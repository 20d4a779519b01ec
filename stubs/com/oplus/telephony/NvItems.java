// Stand-in for the vendor radio library's NV item types; not the real one.
package com.oplus.telephony;

/** NV items that the app reads and writes. */
public class NvItems {
    /** The IMEI software version number, one byte. */
    public static class ImeiSvn {
        public byte mUeImeiSvn;

        public ImeiSvn(byte svn) {
            mUeImeiSvn = svn;
        }

        public ImeiSvn(byte[] raw) {
            mUeImeiSvn = raw.length > 0 ? raw[0] : 0;
        }
    }
}
