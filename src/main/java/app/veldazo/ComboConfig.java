/*
 * Groups several ChannelMeasurement cases that are run together as one combination, with a ready
 * flag that every constructor clears.
 */
package app.veldazo;

import java.util.ArrayList;

public class ComboConfig {
    public ArrayList<ChannelMeasurement> items;
    public boolean ready;

    public ComboConfig() {
        this.items = new ArrayList<ChannelMeasurement>();
        this.ready = false;
    }

    public ComboConfig(ChannelMeasurement item) {
        this.items = new ArrayList<ChannelMeasurement>();
        this.items.add(item);
        this.ready = false;
    }

    /**
     * Copies the list but not the cases in it, so both combos share the same ChannelMeasurement
     * objects.
     */
    public ComboConfig(ComboConfig item) {
        this.items = new ArrayList<ChannelMeasurement>();
        this.items.addAll(item.items);
        this.ready = false;

    }

    public void addItem(ChannelMeasurement m) {
        this.items.add(m);
    }

    public int getCount() {
        return this.items.size();
    }

    /**
     * Expects at least one item; on an empty list, get(0) throws IndexOutOfBoundsException.
     */
    public int getFirstDuration() {
        return this.items.get(0).duration;

    }

    /**
     * Returns null instead of throwing for an index outside the list.
     */
    public ChannelMeasurement getItem(int idx) {
        if (idx >= 0 && idx < this.items.size()) {
            return this.items.get(idx);
        }
        return null;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("Combo ");
        ArrayList<String> bands = new ArrayList<>();
        for (ChannelMeasurement item : this.items) {
            bands.add(item.getBandConfig().getBand().toString());
        }
        sb.append(String.join("-", bands));

        ArrayList<String> elements = new ArrayList<>();
        for (ChannelMeasurement item : items) {
            elements.add(item.toString());
        }
        sb.append("[ " + String.join(";", elements) + " ]");
        return sb.toString();
    }

}
