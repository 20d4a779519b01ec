package longmap;

/**
 * Sizing and search for the sorted key arrays of {@link LongSparseArray}.
 */
final class ArrayHelpers {
    static final long[] EMPTY_LONGS = new long[0];
    static final Object[] EMPTY_OBJECTS = new Object[0];

    private ArrayHelpers() {
    }

    /** The array length to allocate for need longs: a power of two less a 12-byte header. */
    static int idealSize(int need) {
        int bytes = need * 8;
        for (int i = 4; i < 32; i++) {
            if (bytes <= (1 << i) - 12) {
                // need 3 is 24 bytes; the first 2^i - 12 to hold it is 52, so 6 longs.
                return ((1 << i) - 12) / 8;
            }
        }
        return need;
    }

    /** The index of key in the first size sorted values, or the bitwise complement of its insertion point. */
    static int binarySearch(long[] values, int size, long key) {
        int lo = 0;
        int hi = size - 1;
        while (lo <= hi) {
            // The unsigned shift keeps the midpoint right even if lo + hi overflows int.
            int mid = (lo + hi) >>> 1;
            long value = values[mid];
            if (value < key) {
                lo = mid + 1;
            } else if (value > key) {
                hi = mid - 1;
            } else {
                return mid;
            }
        }
        // Negative on a miss, e.g. -1 for insertion at 0; applying ~ again gives the point back.
        return ~lo;
    }
}
