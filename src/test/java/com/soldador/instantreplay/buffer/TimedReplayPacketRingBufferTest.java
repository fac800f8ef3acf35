/*
 * Exercises the replay ring buffer's limits, passed to its constructor as entry count, retention
 * in ms, largest packet in bytes and total bytes. It also checks the buffer's ownership of the
 * packets it holds. The buffer copies each packet it accepts; packet() records those copies in
 * stored. A test can then read a copy's reference count after eviction, expiry or clear, where 0
 * means the buffer released it.
 */
package com.soldador.instantreplay.buffer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;
import com.replaymod.replaystudio.protocol.Packet;
import com.replaymod.replaystudio.protocol.PacketType;
import com.replaymod.replaystudio.protocol.PacketTypeRegistry;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class TimedReplayPacketRingBufferTest {
    /** The copies that the buffer made and owns, in order. */
    private final List<Packet> stored = new ArrayList<>();

    private Packet packet(int bytes) {
        return new Packet(new PacketTypeRegistry(State.PLAY), PacketType.Chat, Unpooled.buffer(bytes).writeZero(bytes)) {
            @Override
            public Packet copy() {
                // super.copy() returns a plain Packet, so any later copy of a stored copy is not
                // recorded.
                Packet copy = super.copy();
                stored.add(copy);
                return copy;
            }
        };
    }

    private static List<Long> times(List<TimedReplayPacketRingBuffer.ReplayPacketEntry> entries) {
        return entries.stream().map(TimedReplayPacketRingBuffer.ReplayPacketEntry::captureMillis).toList();
    }

    @Test
    void emptyAndOversizedPacketsAreDroppedAndCounted() {
        TimedReplayPacketRingBuffer buffer = new TimedReplayPacketRingBuffer(10, 1000, 100, 1000);
        // Empty and 101-byte packets are both refused and both counted as oversized; 100 bytes,
        // the limit itself, is kept.
        buffer.add(0, packet(0));
        buffer.add(0, packet(101));
        buffer.add(0, packet(100));
        assertEquals(1, buffer.size());
        assertEquals(100, buffer.totalBytes());
        assertEquals(2, buffer.droppedOversizedPackets());
    }

    @Test
    void byteAndCountCapsEvictAndReleaseTheOldest() {
        TimedReplayPacketRingBuffer bytesCapped = new TimedReplayPacketRingBuffer(10, 1000, 100, 250);
        // On the third add, 300 bytes would pass the 250 cap, so the entry at 0 is evicted and
        // released, leaving 200.
        bytesCapped.add(0, packet(100));
        bytesCapped.add(1, packet(100));
        bytesCapped.add(2, packet(100));
        assertEquals(List.of(1L, 2L), times(bytesCapped.snapshot(2)));
        assertEquals(200, bytesCapped.totalBytes());
        assertEquals(0, stored.get(0).getBuf().refCnt());

        stored.clear();
        TimedReplayPacketRingBuffer countCapped = new TimedReplayPacketRingBuffer(2, 1000, 100, 1000);
        // With a count cap of 2, the third add evicts the entry at 0, leaving 20 bytes.
        countCapped.add(0, packet(10));
        countCapped.add(1, packet(10));
        countCapped.add(2, packet(10));
        assertEquals(List.of(1L, 2L), times(countCapped.snapshot(2)));
        assertEquals(20, countCapped.totalBytes());
        assertEquals(0, stored.get(0).getBuf().refCnt());
    }

    @Test
    void timeWindowKeepsItsBoundaryAndANewWindowTakesEffect() {
        TimedReplayPacketRingBuffer buffer = new TimedReplayPacketRingBuffer(10, 1000, 100, 1000);
        buffer.add(0, packet(1));
        buffer.add(500, packet(1));
        buffer.add(1000, packet(1));
        assertEquals(List.of(0L, 500L, 1000L), times(buffer.snapshot(1000)));
        // At 1001 the entry at 0 is 1001 ms old, so it expires and its copy is released.
        assertEquals(List.of(500L, 1000L), times(buffer.snapshot(1001)));
        assertEquals(0, stored.get(0).getBuf().refCnt());

        // The shorter window applies at the next snapshot: at 1100 only the entry at 1000, exactly
        // 100 ms old, remains.
        buffer.setRetentionMillis(100);
        assertEquals(List.of(1000L), times(buffer.snapshot(1100)));
    }

    @Test
    void snapshotsAreCopiesAndClearReleasesEverything() {
        TimedReplayPacketRingBuffer buffer = new TimedReplayPacketRingBuffer(10, 1000, 100, 1000);
        buffer.add(0, packet(10));
        // Releasing the snapshot's packet leaves the stored copy at refCnt 1, and a second
        // snapshot still reads all 10 bytes.
        buffer.snapshot(0).get(0).packet().release();
        assertEquals(1, stored.get(0).getBuf().refCnt());
        assertEquals(10, buffer.snapshot(0).get(0).packet().getBuf().readableBytes());

        buffer.clear();
        assertEquals(0, stored.get(0).getBuf().refCnt());
        assertEquals(0, buffer.size());
        assertEquals(0, buffer.totalBytes());
    }
}
