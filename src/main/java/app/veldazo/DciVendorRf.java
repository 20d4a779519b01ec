package app.veldazo;

/**
 * Entry points of the RF toolkit library for platforms that reach the modem only through the
 * vendor diag library.
 */
public class DciVendorRf {
    public native static boolean configPaIcqData(boolean vgComDebugOn, int techType, int band, int ulmode,
            int reg_addr0, int reg_addr1, int reg_addr2, int reg_addr0_range0, int reg_addr0_range1, int reg_addr0_range2, int reg_addr0_range3,
            int reg_addr1_range0, int reg_addr1_range1, int reg_addr1_range2, int reg_addr1_range3, int reg_addr2_range0, int reg_addr2_range1,
            int reg_addr2_range2, int reg_addr2_range3);

    static {
        System.loadLibrary("rftoolkit");
    }
}
