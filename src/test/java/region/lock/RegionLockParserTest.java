package region.lock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a region lock reply becomes the state that the Region Lock screen shows. */
@RunWith(RobolectricTestRunner.class)
public class RegionLockParserTest {

    @Test
    public void numbersKeepTheirLowBitsAndBadTextFallsBack() {
        Bundle reply = new Bundle();
        reply.putString("brand", "300");
        reply.putString("minor_version", "65537");
        reply.putString("major_version", "x");
        reply.putString("state", "");
        reply.putString("blacklist_mcc", "460001460002");
        RegionLockState state = RegionLockParser.parse(reply);
        // 300 is 0x12C, and only its low byte 0x2C, that is 44, is kept.
        assertEquals(44, state.getBrand());
        // 65537 is 0x10001, so its low bits read 1.
        assertEquals(1, state.getMinorVersion());
        // Text that does not parse falls back field by field: 0 here, and -1 for the empty state
        // below.
        assertEquals(0, state.getMajorVersion());
        assertEquals(-1, state.getState());
        // The MCC list comes back as the same text.
        assertEquals("460001460002", state.getBlacklistMcc());
        // A missing reply gives no state at all.
        assertNull(RegionLockParser.parse(null));
    }

    @Test
    public void hexTextPadsAnOddLengthAndRejectsNonHex() {
        // An odd length gains a leading 0, so "abc" reads as 0x0a 0xbc.
        assertArrayEquals(new byte[] {0x0a, (byte) 0xbc}, RegionLockState.hexToBytes("abc"));
        assertEquals("0abc", RegionLockState.bytesToHex(new byte[] {0x0a, (byte) 0xbc}));
        // Text that is not hex gives null, and so does empty text.
        assertNull(RegionLockState.hexToBytes("zz"));
        assertNull(RegionLockState.hexToBytes(""));
    }
}
