/*
 * Mutable holder for a test item's name, label, low and high limits as strings, and an enabled
 * flag. Text fields not passed in default to empty strings, and enabled defaults to false.
 */
package app.veldazo;

public class TestItemInfo {
    public String name;
    public String label;
    public String low;
    public String high;
    public boolean enabled;

    public TestItemInfo(String name) {
        this.name = name;
        label = "";
        low = "";
        high = "";
    }

    public TestItemInfo(String name, boolean enabled) {
        this.name = name;
        label = "";
        low = "";
        high = "";
        this.enabled = enabled;
    }

    public TestItemInfo(String key, String name, String label, String low, String high) {
        this.name = name;
        this.label = label;
        this.low = low;
        this.high = high;
        this.enabled = false;
    }
}
