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
            if (name.equals("+EPBSE=") || name.equals("+EPBSEH=")) {
                return new String[] {bandSupport(modem, name.equals("+EPBSEH="))};
            }
            if (name.equals("+CSRA")) {
                // The 3G mode that +ECSRA wrote reads back as "+CSRAA", its fields as written.
                String mode = modem.get("at:+ECSRA", null);
                return mode == null ? null : new String[] {"+CSRAA: " + mode};
            }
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
        if (name.equals("+ERFTX") && (args.equals("6,1") || args.equals("0,3"))) {
            // A read of the forced LTE ("6,0,1,..,power") or 3G ("0,0,band,channel,power")
            // transmission: its power comes later as a report of event 5018, in eighths of a dBm,
            // less the power amplifier's loss ("txLoss", hundredths of a dB).
            String[] tx = modem.get("at:+ERFTX", "").split(",");
            boolean on = args.equals("6,1") ? tx.length > 3 && tx[2].equals("1")
                    : tx.length == 5 && tx[0].equals("0") && tx[1].equals("0");
            if (on && modem.has("reg:5018")) {
                Bundle report = new Bundle();
                int power = Integer.parseInt(tx[tx.length - 1]) * 8 - modem.get("txLoss", 0) * 8 / 100;
                report.putIntArray("result", new int[] {0, power});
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

    /**
     * The bands that the modem supports, from its RF front end, as MediaTek's "+EPBSE" gives them:
     * GSM and UMTS masks of their own (GSM 850 0x80, 900 0x02, 1800 0x08, 1900 0x10; UMTS bit n-1
     * for band n), then LTE bands 1-32, 33-64 and above 64. The hex form "+EPBSEH" quotes 8 hex
     * digits a word, LTE's and NR's words least significant first.
     */
    private static String bandSupport(StandInModem modem, boolean hex) {
        long gwc = modem.get("bands:0", 0L);
        // The front end's combined mask: GSM 850, 900, 1800, 1900, then UMTS B1, B2, B4, B5, B8.
        long[] from = {0x80000L, 0x100L, 0x80L, 0x200000L, 0x400000L, 0x800000L, 0x2000000L, 0x4000000L, 1L << 49};
        long[] to = {0x80, 0x02, 0x08, 0x10, 0x01, 0x02, 0x08, 0x10, 0x80};
        long gsm = 0;
        long umts = 0;
        for (int i = 0; i < from.length; i++) {
            if ((gwc & from[i]) != 0) {
                if (i < 4) {
                    gsm |= to[i];
                } else {
                    umts |= to[i];
                }
            }
        }
        long lte = modem.get("bands:2", 0L);
        long lteBig = modem.get("bands:5", 0L);
        if (!hex) {
            return "+EPBSE: " + gsm + "," + umts + "," + (lte & 0xffffffffL) + "," + (lte >>> 32) + "," + lteBig;
        }
        long nr = modem.get("bands:6", 0L);
        long nrBig = modem.get("bands:7", 0L);
        return "+EPBSEH: \"" + word(gsm) + "\",\"" + word(umts) + "\",\"" + word(lte) + word(lte >>> 32) + word(lteBig)
                + "\",\"" + word(nr) + word(nr >>> 32) + word(nrBig) + "\"";
    }

    private static String word(long bits) {
        return String.format("%08x", bits & 0xffffffffL);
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
            // while it is on, less the power amplifier's loss.
            String[] tx = modem.get("egmc:\"NrForcedTx\"", "0").split(",");
            return tx.length > 8 && tx[0].equals("1") ? new String[] {"+EGMC: " + item + ","
                    + (Integer.parseInt(tx[8]) - modem.get("txLoss", 0) / 100)} : null;
        }
        String value = modem.get("egmc:" + item, null);
        return value == null ? null : new String[] {"+EGMC: " + item + "," + value};
    }
}
