/*
 * Receives heap rows, each a map holding heapName and heapUsed strings.
 */
package app.ralrovio;

import java.util.List;
import java.util.Map;

public interface RalroVioView {
    void showRalroVioInfo(List<Map<String, String>> messageList);
}
