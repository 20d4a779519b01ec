/*
 * Supplies a band frequency, as a long, for a given NetworkType.
 */
package app.veldazo;

import radio.util.NetworkType;

public interface BandFrequencyProvider {
    public long getBandFrequency(NetworkType type);
}
