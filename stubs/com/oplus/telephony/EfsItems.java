// Stand-in for the vendor radio library's EFS item types; not the real one.
package com.oplus.telephony;

/** EFS items that the app writes. */
public class EfsItems {
    /** The three-byte modem configuration item. */
    public static class OemMcfgItem {
        public final byte[] data;

        public OemMcfgItem(byte first, byte second, byte third) {
            data = new byte[] {first, second, third};
        }
    }
}
