package util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads the value that a kernel node (under /proc or /sys) shows.
 */
public final class ProcFileReader {
    private ProcFileReader() {
    }

    /** The node's first line, or null when it cannot be read; a failure is logged under tag. */
    public static String read(String tag, String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            // Only the first line, without its line break; an empty node also returns null, but
            // logs nothing.
            return reader.readLine();
        } catch (IOException e) {
            Log.w(tag, "read " + path + " failed: " + e.getMessage());
            return null;
        }
    }
}
