/*
 * Holds one device record as a mutable bean (status, numeric identifiers, bus number, model,
 * vendor and free text) that is filled through setters and read through getters, and toString
 * renders every field on one line.
 */
package app.radio.info;

public class MipiDeviceInfo {
    private String status;
    private int mid;
    private int pid;
    /**
     * Has no getter or setter in this class, so toString is the only reader and it prints the
     * default 0.
     */
    private int usid;
    private int mipiBus;
    private String model;
    private String vendor;
    private String otherInfo;

    public int getMid() {
        return mid;
    }

    public int getMipiBus() {
        return mipiBus;
    }

    public String getModel() {
        return model;
    }

    public String getOtherInfo() {
        return otherInfo;
    }

    public int getPid() {
        return pid;
    }

    public String getStatus() {
        return status;
    }

    public String getVendor() {
        return vendor;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setMipiBus(int mipiBus) {
        this.mipiBus = mipiBus;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setOtherInfo(String otherInfo) {
        this.otherInfo = otherInfo;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    @Override
    public String toString(){
        // Builds a line like MipiDevice{mStatus='ok', mMid=3, ...}, putting quotes around the
        // string fields; unset strings print as null and unset ints as 0.
        return "MipiDevice{"+
                "mStatus='"
                + status +
                '\''+
                ", mMid="
                + mid +
                ", mPid="
                + pid +
                ", mUsid="
                + usid +
                ", mMipiBus="
                + mipiBus +
                ", mModel='"
                + model +
                '\''+
                ", mVendor='"
                + vendor +
                '\''+
                ", mOtherInfo='"
                + otherInfo +
                '\''+
                '}';
    }


}
