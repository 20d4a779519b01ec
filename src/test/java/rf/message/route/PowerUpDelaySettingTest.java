package rf.message.route;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The NV record that Lab Test Mode reads, changes the delay of and writes back. */
@RunWith(RobolectricTestRunner.class)
public class PowerUpDelaySettingTest {

    @Test
    public void aFullRecordWritesBackAsItWasRead() {
        byte[] record = new byte[82];
        for (int i = 0; i < record.length; i++) {
            record[i] = (byte) i;
        }
        PowerUpDelaySetting setting = new PowerUpDelaySetting(record);
        // The id is bytes 0 and 1 taken low byte first: 0x00 then 0x01 give 0x0100.
        assertEquals(0x0100, setting.itemId);
        // Byte 59 holds 59, so the delay is read from offset 59.
        assertEquals(59, setting.powerUpDelayValue);
        assertArrayEquals(record, setting.toBytes());
    }

    @Test
    public void aShortRecordLeavesTheRestAtZero() {
        PowerUpDelaySetting setting = new PowerUpDelaySetting(new byte[] {1, 0, 5, 6, 7});
        assertEquals(1, setting.itemId);
        // The main data start at byte 2, so 5, 6 and 7 land at 0 to 2.
        assertEquals(7, setting.mainData[2]);
        assertEquals(0, setting.mainData[3]);
        assertEquals(0, setting.powerUpDelayValue);
        // Even a short record is written back at the full 82 bytes.
        assertEquals(82, setting.toBytes().length);
    }
}
