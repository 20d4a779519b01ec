// Stand-in for the modem's AT command interpreter; not the real one.
package standin;

import android.os.Bundle;

/**
 * Runs the AT command of event 1001 ("count", "string0".."stringN", the first string being the
 * command) against the modem's state: a write is stored and answered OK, a read answers what was
 * written, and what the modem holds no value for is an ERROR (null).
 */
final class AtCommands {
    private AtCommands() {
    }

    static String[] run(StandInModem modem, Bundle req) {
        String cmd = req.getInt("count") > 0 ? req.getString("string0") : null;
        if (cmd == null || !cmd.regionMatches(true, 0, "AT", 0, 2)) {
            return null;
        }
        String body = cmd.substring(2).trim();
        if (body.endsWith("?")) {
            // "NAME?" reads the value written; "NAME=?" asks for ranges, which the modem keeps none of.
            String name = body.substring(0, body.length() - 1);
            String value = name.endsWith("=") ? null : modem.get("at:" + name, null);
            return value == null ? null : new String[] {name + ": " + value};
        }
        int eq = body.indexOf('=');
        if (eq < 0) {
            return new String[] {"OK"};
        }
        String name = body.substring(0, eq);
        String args = body.substring(eq + 1);
        if (name.equals("+EGMC")) {
            return generalConfig(modem, args);
        }
        if (name.equals("+ERFTX") && args.equals("6,1")) {
            // A read of the forced LTE transmission: its power comes later as a report of event
            // 5018, in eighths of a dBm.
            String[] tx = modem.get("at:+ERFTX", "").split(",");
            if (tx.length > 3 && tx[2].equals("1") && modem.has("reg:5018")) {
                Bundle report = new Bundle();
                report.putIntArray("result", new int[] {0, Integer.parseInt(tx[tx.length - 1]) * 8});
                report.putBoolean("exception", false);
                modem.report(0, 5018, report);
            }
            return new String[] {"OK"};
        }
        modem.put("at:" + name, args);
        if (name.equals("+CFUN") && args.equals("1,1")) {
            modem.restart();
        }
        return new String[] {"OK"};
    }

    /** "+EGMC=1,\"item\",values" writes a named item, "+EGMC=0,\"item\"" reads it. */
    private static String[] generalConfig(StandInModem modem, String args) {
        String[] parts = args.split(",", 3);
        if (parts.length < 2) {
            return null;
        }
        String item = parts[1];
        if (parts[0].equals("1")) {
            modem.put("egmc:" + item, parts.length > 2 ? parts[2] : "");
            return new String[] {"OK"};
        }
        if (item.equals("\"NrFetchTxPwr\"")) {
            // The power of the forced NR transmission ("1,band,bandwidth,channel,...,power,..."),
            // while it is on.
            String[] tx = modem.get("egmc:\"NrForcedTx\"", "0").split(",");
            return tx.length > 8 && tx[0].equals("1") ? new String[] {"+EGMC: " + item + "," + tx[8]} : null;
        }
        String value = modem.get("egmc:" + item, null);
        return value == null ? null : new String[] {"+EGMC: " + item + "," + value};
    }
}
