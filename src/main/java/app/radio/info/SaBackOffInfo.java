/*
 * Holds an immutable time and event string pair. The constructor takes time first, and toString
 * prints both values quoted.
 */
package app.radio.info;

public class SaBackOffInfo {
    private String event;
    private String time;

    public SaBackOffInfo(String time, String event) {
        this.time = time;
        this.event = event;
    }

    public String getEvent() {
        return this.event;
    }

    public String getTime() {
        return this.time;
    }

    public String toString() {
        return "OplusSaBackOffInfo{mTime='" + this.time + '\'' + ", mEvent='" + this.event + '\'' + '}';
    }
}
