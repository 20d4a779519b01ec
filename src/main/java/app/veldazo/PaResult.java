/*
 * Holds one measurement outcome: a status code and a power value, both 0 after the no-argument
 * constructor or reset; the copy constructor duplicates both fields.
 */
package app.veldazo;

public class PaResult {
    public int status;
    public int power;

    public PaResult() {
        this.reset();
    }

    public PaResult(int pw, int st) {
        this.power = pw;
        this.status = st;
    }

    public PaResult(PaResult o) {
        this.power = o.power;
        this.status = o.status;
    }

    public void reset() {
        this.power = 0;
        this.status = 0;
    }

    @Override
    public String toString() {
        return "RfToolkitTestResult{" + this.power + ", " + this.status + '}';
    }
}
