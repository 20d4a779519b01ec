/*
 * Groups named parameters under one network type parsed from a string, and looks up a parameter's
 * value by name for a given band and level.
 */
package app.veldazo;

import java.util.ArrayList;
import java.util.List;

import com.oplus.engineernetwork.rf.rftoolkit.Level;

import radio.util.NetworkType;

public class RatSpecParam {
    private NetworkType spec;
    private List<GeneralParams> items;

    public RatSpecParam(String spec) {
        this.spec = NetworkType.parse(spec);
        this.items = new ArrayList<>();
    }

    public void addItem(GeneralParams item) {
        items.add(item);
    }

    public NetworkType getSpec() {
        return spec;
    }

    /**
     * Only the first parameter whose name matches key, ignoring case, is used. The result is null
     * when no name matches, or when select finds nothing and strict is false.
     */
    public TextValue evaluate(String key, RfBand band, Level level, boolean strict) {
        TextValue result = null;
        for (GeneralParams param : items) {
            if (param.getName().equalsIgnoreCase(key)) {
                result = param.select(band, level);
                // fall back to the parameter itself when no value matches
                if (result == null && strict) {
                    result = param;
                }
                break;
            }
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("{ RatSepcParam  name=" + spec + ", ");
        for (GeneralParams item : items) {
            builder.append(item.toString());
            builder.append(", ");
        }
        builder.append("}");
        return builder.toString();
    }
}
