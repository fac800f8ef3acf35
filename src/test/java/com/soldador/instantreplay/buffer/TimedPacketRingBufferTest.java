/*
 * Checks the legacy ring buffer built with 3 slots and a 1000 ms window: overflow drops the oldest
 * entry, and age at snapshot time decides expiry.
 */
package com.soldador.instantreplay.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TimedPacketRingBufferTest {
    private static List<Long> times(List<TimedPacketRingBuffer.PacketEntry> entries) {
        return entries.stream().map(TimedPacketRingBuffer.PacketEntry::timestampMillis).toList();
    }

    @Test
    void fullBufferWrapsAroundDroppingTheOldest() {
        TimedPacketRingBuffer buffer = new TimedPacketRingBuffer(3, 1000);
        for (int i = 0; i < 5; i++) {
            buffer.add(i, new byte[] {(byte) i});
        }
        List<TimedPacketRingBuffer.PacketEntry> entries = buffer.snapshot(4);
        // Five adds into three slots keep times 2, 3 and 4, oldest first.
        assertEquals(List.of(2L, 3L, 4L), times(entries));
        assertEquals(4, entries.get(2).payload()[0]);
    }

    @Test
    void entriesOlderThanTheWindowExpire() {
        TimedPacketRingBuffer buffer = new TimedPacketRingBuffer(3, 1000);
        buffer.add(0, new byte[1]);
        buffer.add(1000, new byte[1]);
        assertEquals(List.of(0L, 1000L), times(buffer.snapshot(1000)));
        // The window is inclusive: at 1000 the entry from 0 is exactly 1000 ms old and kept; at
        // 1001 it is gone.
        assertEquals(List.of(1000L), times(buffer.snapshot(1001)));
    }
}
