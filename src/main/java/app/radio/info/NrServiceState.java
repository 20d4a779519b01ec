/*
 * Keeps a snapshot of NR service indications as one boolean and eight strings, each starting from
 * a placeholder such as "Invalid", "None", "Unknown" or empty. isSameAs and copyFrom work as a
 * pair: a caller can check whether an incoming state differs from a kept one and copy it over only
 * then. Both walk the same nine fields, so a field added to the class must be added to both, and
 * to toString, or changes to it will be missed. Setters replace single fields.
 */
package app.radio.info;

import java.util.Objects;

public class NrServiceState {

    /**
     * These defaults describe the state before any indication is set, so two freshly built objects
     * are isSameAs each other.
     */
    private boolean fiveGStatus = false;
    private String upperLayerIndInfo = "Invalid";
    private String dcnrParam = "Invalid";
    private String endcParam = "Invalid";
    private String nrIconType = "None";
    private String bearerAllocationStatus = "Invalid";
    private String saNsaMode = "None";
    private String signalStrength = "";
    private String nrFreqType = "Unknown";

    /**
     * Copies each field through the getters. Strings are immutable, so the copy shares nothing
     * that can change with in, which must not be null.
     */
    public void copyFrom(NrServiceState in){
        this.fiveGStatus = in.isFiveGStatus();
        this.upperLayerIndInfo = in.getUpperLayerIndInfo();
        this.dcnrParam = in.getDcnrParam();
        this.endcParam = in.getEndcParam();
        this.nrIconType = in.getNrIconType();
        this.bearerAllocationStatus = in.getBearerAllocationStatus();
        this.saNsaMode = in.getSaNsaMode();
        this.signalStrength = in.getSignalStrength();
        this.nrFreqType = in.getNrFreqType();
    }
    /**
     * Uses Objects.equals so strings set to null compare equal to each other instead of throwing.
     * Object.equals and hashCode are not overridden, so this method is the only value comparison
     * and hash-based collections still use identity.
     */
    public boolean isSameAs(NrServiceState in){
        return (this.fiveGStatus == in.isFiveGStatus() &&
        Objects.equals(this.upperLayerIndInfo, in.getUpperLayerIndInfo()) &&
        Objects.equals(this.dcnrParam, in.getDcnrParam()) &&
        Objects.equals(this.endcParam, in.getEndcParam()) &&
        Objects.equals(this.nrIconType, in.getNrIconType()) &&
        Objects.equals(this.bearerAllocationStatus, in.getBearerAllocationStatus()) &&
        Objects.equals(this.saNsaMode, in.getSaNsaMode()) &&
        Objects.equals(this.signalStrength, in.getSignalStrength()) &&
        Objects.equals(this.nrFreqType, in.getNrFreqType()));
    }

    public boolean isFiveGStatus() {
        return fiveGStatus;
    }

    public String getDcnrParam() {
        return dcnrParam;
    }

    public String getEndcParam() {
        return endcParam;
    }

    public String getSaNsaMode() {
        return saNsaMode;
    }

    public String getSignalStrength() {
        return signalStrength;
    }

    public String getUpperLayerIndInfo() {
        return upperLayerIndInfo;
    }

    public String getNrFreqType() {
        return nrFreqType;
    }

    public String getNrIconType() {
        return nrIconType;
    }

    public String getBearerAllocationStatus() {
        return bearerAllocationStatus;
    }

    public void setBearerAllocationStatus(String bearerAllocationStatus) {
        this.bearerAllocationStatus = bearerAllocationStatus;
    }

    public void setDcnrParam(String dcnrParam) {
        this.dcnrParam = dcnrParam;
    }

    public void setEndcParam(String endcParam) {
        this.endcParam = endcParam;
    }

    public void setFiveGStatus(boolean fiveGStatus) {
        this.fiveGStatus = fiveGStatus;
    }

    public void setNrFreqType(String nrFreqType) {
        this.nrFreqType = nrFreqType;
    }

    public void setNrIconType(String nrIconType) {
        this.nrIconType = nrIconType;
    }

    public void setSaNsaMode(String saNsaMode) {
        this.saNsaMode = saNsaMode;
    }

    public void setSignalStrength(String signalStrength) {
        this.signalStrength = signalStrength;
    }

    public void setUpperLayerIndInfo(String upperLayerIndInfo) {
        this.upperLayerIndInfo = upperLayerIndInfo;
    }

    /**
     * The prefix reads NrServiceStateInfo rather than the class name, and fiveGStatus is the one
     * unquoted value.
     */
    public String toString(){
        return "NrServiceStateInfo{" +
                "fiveGStatus=" + fiveGStatus +
                ", upperLayerIndInfo='" + upperLayerIndInfo + '\'' +
                ", dcnrParam='" + dcnrParam + '\'' +
                ", endcParam='" + endcParam + '\'' +
                ", nrIconType='" + nrIconType + '\'' +
                ", bearerAllocationStatus='" + bearerAllocationStatus + '\'' +
                ", saNsaMode='" + saNsaMode + '\'' +
                ", signalStrength='" + signalStrength + '\'' +
                ", nrFreqType='" + nrFreqType + '\'' +
                '}';
    }
}
