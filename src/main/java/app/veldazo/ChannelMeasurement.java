/*
 * Holds one RF transmit test case: the channel, antenna, PA index and waveform settings, plus the
 * PaResult readings gathered for it. Readings arrive through addResult. getResult turns each one
 * into PASS, FAIL, EXPECTION or UNKNOWN by comparing its power with the target power plus or minus
 * threshold, and getOverallResult folds those results into one verdict. Message handling is handed
 * to the shared CaseStrategy, while toReportItem and toString render the case and its latest
 * reading. Copies made through the copy constructors keep the settings but start with no readings.
 */
package app.veldazo;

import android.content.Context;
import android.os.Message;

import com.oplus.engineernetwork.rf.rftoolkit.Level;
import com.oplus.engineernetwork.rf.rftoolkit.Modulation;
import com.oplus.engineernetwork.rf.rftoolkit.SamplePercent;
import com.oplus.engineernetwork.rf.rftoolkit.TestResult;

import radio.util.NetworkType;

import util.FeatureFlags;
import util.SystemPropertyUtil;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class ChannelMeasurement {
    public boolean enabled;
    private ArfcnChannel band;
    public int paIndex;
    public int antenna;
    public int subband;
    /**
     * Target and minimum power as integers; formatPower divides power by 100 for display, while
     * getPowerDb and getMinPowerDb divide by 10.
     */
    private int power, minPower;
    /**
     * Readings in arrival order; the last entry is the one shown by formatResultPower and
     * formatStatus.
     */
    private ArrayList<PaResult> results;
    public int startRb, rbNumber, bandwidth, duration;
    public SamplePercent dutyCycle;
    public int waveform;
    public int subcarrierSpacing;
    /**
     * Allowed deviation on either side of power, in the same units; the main constructor sets it
     * to 500.
     */
    public int threshold;
    public Modulation modulation;

    private CaseStrategy strategy;
    private boolean powerCheck;
    private boolean endc;

    /**
     * setParameter maps a name to its position in this array, so this order must match the case
     * numbers there; for example "Bandwidth" is index 3.
     */
    public static final String PARAM_NAMES[] = { "Power", "StartRB", "RBNumber", "Bandwidth", "DutyCycle", "Modulation",
            "Waveform", "SCS", "Threshold", "MinPower" };

    /**
     * Shared by all instances; every constructor sets HALF_EVEN on it, so ties round to the even
     * digit.
     */
    private static final DecimalFormat df = new DecimalFormat("00.0");

    /**
     * Both flags are read once at class load and override every per-reading check in getResult and
     * formatResultPower.
     */
    private static final boolean isGsmSkipped = FeatureFlags.isGsmFbrxNotCalibrated();
    private static final boolean bypassAll = FeatureFlags.isCheckBypassed();

    public ChannelMeasurement(RfBand b, int antenna, int subband) {
        this(b, Level.MID, antenna, subband, true, false, new CaseStrategy());
    }

    public ChannelMeasurement(RfBand b, Level carrier, int subband) {
        // 0xffff means no specific antenna; getDescription leaves out the ant suffix for that
        // value.
        this(b, carrier, 0xffff, subband, true, false, new CaseStrategy());
    }

    public ChannelMeasurement(RfBand b, Level carrier, int antenna, int subband) {
        this(b, carrier, antenna, subband, true, false, new CaseStrategy());
    }

    public ChannelMeasurement(RfBand band, Level carrier, int antenna, int subband, boolean powerCheck,
            CaseStrategy strategy) {
        this(band, carrier, antenna, subband, powerCheck, false, strategy);
    }

    /**
     * All the non-copy constructors end here. power and minPower stay 0 until they are set, and
     * waveform and subcarrierSpacing start at -1.
     */
    public ChannelMeasurement(RfBand band, Level carrier, int antenna, int subband, boolean powerCheck, boolean endc,
            CaseStrategy strategy) {
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        this.band = new ArfcnChannel(band);
        this.band.setTechnology(carrier);
        this.paIndex = 0;

        this.antenna = antenna;
        this.subband = subband;
        this.results = new ArrayList<PaResult>();
        this.threshold = 500;
        this.dutyCycle = SamplePercent.PERCENT_UNKNOWN;
        this.modulation = Modulation.DEFAULT;
        this.waveform = -1;
        this.subcarrierSpacing = -1;

        this.endc = endc;
        this.powerCheck = powerCheck;
        this.strategy = strategy;
    }

    public ChannelMeasurement(RfBand band, Level carrier, boolean powerCheck, boolean endc) {
        this(band, carrier, 0xffff, 0, powerCheck, endc, new CaseStrategy());
    }

    /**
     * Copies every setting but not the readings, which start empty. The strategy object is shared
     * with m, and the channel is a new ArfcnChannel built from m's channel.
     */
    public ChannelMeasurement(ChannelMeasurement m) {
        df.setRoundingMode(RoundingMode.HALF_EVEN);
        this.band = new ArfcnChannel(m.getBandConfig());
        this.paIndex = m.paIndex;
        this.antenna = m.antenna;
        this.subband = m.subband;
        this.power = m.getPower();
        this.minPower = m.getMinPower();
        this.results = new ArrayList<PaResult>();
        this.startRb = m.startRb;
        this.rbNumber = m.rbNumber;
        this.bandwidth = m.bandwidth;
        this.duration = m.duration;
        this.threshold = m.threshold;
        this.dutyCycle = m.dutyCycle;
        this.modulation = m.modulation;
        this.waveform = m.waveform;
        this.subcarrierSpacing = m.subcarrierSpacing;
        this.endc = m.endc;
        this.powerCheck = m.powerCheck;
        this.strategy = m.strategy;
    }

    /**
     * Derives a variant of m that differs only in PA index and duration; the next overload also
     * changes the antenna.
     */
    public ChannelMeasurement(ChannelMeasurement m, int paIndex, int duration) {
        this(m);
        this.duration = duration;
        this.paIndex = paIndex;
    }

    public ChannelMeasurement(ChannelMeasurement m, int antenna, int paIndex, int duration) {
        this(m);
        this.duration = duration;
        this.paIndex = paIndex;
        this.antenna = antenna;
    }

    /**
     * Example: power 2350 is shown as "23.5".
     */
    private String formatPower() {
        return df.format(power / 100.0f);
    }

    /**
     * Shows the last reading's power only when checks are not bypassed, powerCheck is on, the
     * reading has status 0 and the band is not a skipped GSM band; every other path gives "N/A".
     */
    private String formatResultPower() {
        PaResult r;
        if (this.results.size() > 0) {
            r = this.results.get(this.results.size() - 1);
        } else {
            r = null;
        }

        if (!bypassAll && powerCheck) {
            if (r == null) {
                return "N/A";
            }
            if (r.status == 0) {
                if (isGsmSkipped && getBandType() == NetworkType.GSM) {
                    return "N/A";
                }
                return df.format(r.power / 100.0f);
            } else {
                return "N/A";
            }
        }
        return "N/A";
    }

    /**
     * With no readings, getLastResult asks for index -1, which gives UNKNOWN, or PASS when checks
     * are off. An EXPECTION result always has a reading behind it, shown as "e" plus its status
     * code; status 3 gives "e3".
     */
    private String formatStatus() {
        Enum s = getLastResult();
        if (s == TestResult.EXPECTION) {
            PaResult r = this.results.get(this.results.size() - 1);
            return "e" + r.status;
        }
        return s.toString();
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setBandIndex(int band) {
        this.band.setArfcn(band);
    }

    /**
     * Stores a new PaResult built from r rather than r itself.
     */
    public void addResult(PaResult r) {
        this.results.add(new PaResult(r));
    }

    public RfBand getBand() {
        return this.band.getBand();
    }

    // LTE bandwidths (kHz) map to an index 0-6; other network types return the raw bandwidth
    public int getBandwidthIndex() {
        int bw = 0;
        if (getBandType() == NetworkType.LTE || getBandType() == NetworkType.LTE_High) {
            switch (this.bandwidth) {
                case 1400:
                    bw = 0;
                    break;
                case 3000:
                    bw = 1;
                    break;
                case 5000:
                    bw = 2;
                    break;
                case 10000:
                    bw = 3;
                    break;
                case 15000:
                    bw = 4;
                    break;
                case 20000:
                    bw = 5;
                    break;
                // Any LTE bandwidth that is not listed, such as 25000, leaves bw at 0, the same
                // index as 1400.
                default:
                    break;
                case 40000:
                    bw = 6;
                    break;
            }
        } else {
            bw = this.bandwidth;
        }
        return bw;
    }

    public ArfcnChannel getBandConfig() {
        return this.band;
    }

    public Level getCarrierType() {
        return this.band.getTechnology();
    }

    public int getChannelIndex() {
        return this.band.getFrequency();
    }

    /**
     * Stops at the first PASS and reports PASS. If the loop runs to the end, all FAIL gives FAIL,
     * and any mix with UNKNOWN or EXPECTION gives EXPECTION. Example: FAIL then EXPECTION gives
     * EXPECTION, and FAIL then PASS gives PASS. With no readings the result is UNKNOWN.
     */
    public TestResult getOverallResult() {
        TestResult report = TestResult.UNKNOWN;
        if (getResultCount() > 0) {
            boolean allFailed = true;
            int i;
            for (i = 0; i < getResultCount(); i++) {
                TestResult r = getResult(i);
                if (r == TestResult.PASS) {
                    break;
                }
                if (r != TestResult.FAIL) {
                    allFailed = false;
                }
            }
            report = i == getResultCount() ? (allFailed ? TestResult.FAIL : TestResult.EXPECTION) : TestResult.PASS;
        }
        return report;
    }

    public int getMinPower() {
        return minPower;
    }

    public int getMinPowerDb() {
        return minPower / 10;
    }

    public int getPower() {
        return power;
    }

    public int getPowerDb() {
        return power / 10;
    }

    public TestResult getLastResult() {
        return getResult(results.size() - 1);
    }

    /**
     * The GSM skip, the global bypass and a disabled power check all return PASS, even for an
     * index that has no reading.
     */
    public TestResult getResult(int index) {
        if (isGsmSkipped && getBandType() == NetworkType.GSM) {
            return TestResult.PASS;
        }
        if (bypassAll) {
            return TestResult.PASS;
        }
        if (!powerCheck) {
            return TestResult.PASS;
        }
        TestResult report = TestResult.UNKNOWN;
        PaResult r = null;
        // An index out of range, including -1 from an empty list, leaves r null and the result
        // UNKNOWN.
        if (index < this.results.size() && index >= 0) {
            r = this.results.get(index);
        }

        if (r != null) {
            if (r.status == 0) {
                // The window is inclusive: with power 2300 and threshold 500, readings from 1800
                // through 2800 pass.
                if (r.power >= (this.power - this.threshold) && r.power <= (this.power + this.threshold)) {
                    report = TestResult.PASS;
                } else {
                    report = TestResult.FAIL;
                }
            } else {
                // Any nonzero status counts as an exception, whatever the measured power.
                report = TestResult.EXPECTION;
            }
        }
        return report;
    }

    public int getResultCount() {
        return results.size();
    }

    /**
     * Example: ENDC with PA 2 and antenna 1 gives "ENDC <band> <first letter of technology> pa2
     * ant1"; the pa and ant parts drop out for PA 0 and antenna 0xffff.
     */
    public String getDescription() {
        StringBuilder sb = new StringBuilder();
        if (endc) {
            sb.append("ENDC ");
        }
        sb.append(this.band.getBand().toString());
        sb.append(" ");
        sb.append(this.band.getTechnology().toString().substring(0, 1));
        if (this.paIndex != 0) {
            sb.append(" pa" + this.paIndex);
        }
        if (this.antenna != 0xffff) {
            sb.append(" ant" + this.antenna);
        }
        return sb.toString();
    }

    public NetworkType getBandType() {
        return band.getBand().getType();
    }

    public TestItemInfo toReportItem() {
        // seq is the number of readings so far, taken at the moment the report row is built.
        String seq = String.valueOf(this.results.size());
        String item = getDescription();
        String power = formatPower();
        String result = formatResultPower();
        String status = formatStatus();
        return new TestItemInfo(seq, item, power, result, status);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(" ARFCN=" + this.band);
        sb.append(", pwr=" + this.power);
        sb.append(", minPwr=" + this.minPower);
        sb.append(", BW=" + this.bandwidth);
        sb.append(", threshold=" + this.threshold);
        sb.append(", Ant=" + this.antenna);
        sb.append(", startRB=" + this.startRb);
        sb.append(", RBNum=" + this.rbNumber);
        sb.append(", subband=" + this.subband);
        sb.append(", PA=" + this.paIndex);
        sb.append(", dc=" + this.dutyCycle);
        sb.append(", wv=" + this.waveform);
        sb.append(", mod=" + this.modulation);
        sb.append(", scs=" + this.subcarrierSpacing);
        sb.append(", dur=" + this.duration);
        sb.append(", pCk=" + this.powerCheck + ",");
        sb.append((strategy != null ? strategy.toString() : " strategy = null"));
        sb.append(", result=[");
        for (PaResult result : this.results)
            sb.append(result + ", ");
        sb.append("]");
        sb.append(", " + formatStatus() + "}");
        return sb.toString();
    }

    public int getChannelNumber() {
        return this.band.getArfcn();
    }

    /**
     * Does nothing when there are no readings.
     */
    public void removeLastResult() {
        int total = this.results.size();
        if (total > 0) {
            this.results.remove(total - 1);
        }
    }

    /**
     * Every message-driven test step for this case is carried out by the strategy, which receives
     * this object so it can read settings and add readings.
     */
    public void handleMessage(Message msg, Context ctx) {
        strategy.run(this, msg, ctx);
    }

    /**
     * Keeps the passed object itself, so later changes made through that ArfcnChannel show up
     * here.
     */
    public void setBand(ArfcnChannel band) {
        this.band = band;
    }

    public void setChannelIndex(int channel) {
        band.setFrequency(channel);
    }

    /**
     * Names are matched exactly against PARAM_NAMES; an unknown name gives -1 and changes nothing.
     * DutyCycle and Modulation are parsed from their text form, and the rest are read as integers.
     */
    public void setParameter(String name, TextValue value) {
        int index = Arrays.asList(PARAM_NAMES).indexOf(name);

        switch (index) {
            case 0:
                this.power = value.getIntValue();
                break;
            case 1:
                this.startRb = value.getIntValue();
                break;
            case 2:
                this.rbNumber = value.getIntValue();
                break;
            case 3:
                this.bandwidth = value.getIntValue();
                break;
            case 4:
                this.dutyCycle = SamplePercent.fromString(value.getValue());
                break;
            case 5:
                this.modulation = Modulation.fromString(value.getValue());
                break;
            case 6:
                this.waveform = value.getIntValue();
                break;
            case 7:
                this.subcarrierSpacing = value.getIntValue();
                break;
            case 8:
                this.threshold = value.getIntValue();
                break;
            case 9:
                this.minPower = value.getIntValue();
                break;
            default:
        }
    }

}
