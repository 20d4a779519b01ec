/*
 * Holds one 82-byte little-endian record: a 2-byte itemId, 57 main bytes, one power-up delay byte
 * and 22 reserved bytes. The byte-array constructor parses this layout, and toBytes writes it back
 * in the same order, so a full 82-byte input round-trips unchanged.
 */
package rf.message.route;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class PowerUpDelaySetting {
    public short itemId;
    public byte[] mainData;
    public byte powerUpDelayValue;
    public byte[] reservedData;

    public PowerUpDelaySetting(short itemId, byte[] mainData, byte powerUpDelayValue, byte[] reservedData) {
        this.itemId = itemId;
        this.mainData = mainData;
        this.powerUpDelayValue = powerUpDelayValue;
        this.reservedData = reservedData;
    }

    /**
     * Input shorter than 82 bytes leaves the remaining fields zero, and bytes past 82 are ignored.
     * Fewer than 2 bytes makes getShort throw BufferUnderflowException.
     */
    public PowerUpDelaySetting(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        itemId = buffer.getShort();

        mainData = new byte[57];
        int idx = 0,i = 0;
        for (idx = 0;i < mainData.length && buffer.hasRemaining();i++, idx++) {
            mainData[i] = buffer.get();
        }

        if (buffer.hasRemaining()) {
            powerUpDelayValue = buffer.get();
            Log.d("PowerUpDelaySetting", "NvItems mPowerUpDelayValue = " + powerUpDelayValue);
            idx++;
        }

        reservedData = new byte[22];
        i = 0;
        for (;i < reservedData.length && buffer.hasRemaining();i++, idx++) {
            reservedData[i] = buffer.get();
        }
    }

    /**
     * Throws ArrayIndexOutOfBoundsException if mainData has fewer than 57 bytes or reservedData
     * fewer than 22. Longer arrays are truncated to those lengths.
     */
    public byte[] toBytes() {
        ByteBuffer buffer = ByteBuffer.allocate(82);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort(itemId);
        for (int i = 0; i < 57; i++) {
            buffer.put(mainData[i]);
        }
        buffer.put(powerUpDelayValue);
        for (int i = 0; i < 22; i++) {
            buffer.put(reservedData[i]);
        }
        return buffer.array();
    }
}
