/*
 * Holds one trimmed text value and reads it as an integer; for example, " 42 " is stored as "42"
 * and reads as 42, while "4.5" reads as 0.
 */
package app.veldazo;

public class TextValue {
    private String value = "";

    public String getValue() {
        return value;
    }

    public int getIntValue() {
        int result = 0;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // not a number: keep 0
        }
        return result;
    }

    public void setValue(String value) {
        this.value = value.trim();
    }
}
