package app.veldazo;

import java.util.Objects;

/**
 * A band and sub-band pair, the key of the per-band PA and antenna tables.
 */
public class BandKey {
    private final RfBand band;
    private final int subband;

    public BandKey(RfBand band, int subband) {
        this.band = band;
        this.subband = subband;
    }

    /** The band and sub-band of a measurement. */
    public BandKey(ChannelMeasurement measurement) {
        this(measurement.getBand(), measurement.subband);
    }

    /** A plain copy, also of a subclass key. */
    public BandKey(BandKey key) {
        this(key.band, key.subband);
    }

    public RfBand getBand() {
        return band;
    }

    public int getSubband() {
        return subband;
    }

    /** Equal only to a key of the same class with an equal band and sub-band. */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        BandKey other = (BandKey) obj;
        return subband == other.subband && Objects.equals(band, other.band);
    }

    @Override
    public int hashCode() {
        return Objects.hash(band, subband);
    }

    @Override
    public String toString() {
        return band + "-sub" + subband;
    }
}
