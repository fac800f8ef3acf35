/*
 * Holds a sliding window of ReplayStudio packets in a circular array, bounded by entry count, by
 * age and by a running total of readable bytes. add rejects empty or over-large packets, then
 * evicts by age, by count and by bytes before storing a copy. snapshot evicts by age and returns
 * fresh copies. All eviction goes through evictOldest, which keeps totalBytes in step and releases
 * the stored packet.
 */
package com.soldador.instantreplay.buffer;

import com.replaymod.replaystudio.protocol.Packet;

import java.util.ArrayList;
import java.util.List;

/**
 * Ring buffer for ReplayMod packets. Stores packet copies with per-packet and total size caps.
 */
public final class TimedReplayPacketRingBuffer {
    public record ReplayPacketEntry(long captureMillis, Packet packet) {
    }

    private final ReplayPacketEntry[] elements;
    /**
     * Volatile because setRetentionMillis writes it without the lock, while eviction reads it
     * under the lock.
     */
    private volatile long retentionMillis;
    private final int maxPacketBytes;
    private final long maxTotalBytes;

    private int head;
    private int size;
    private long totalBytes;
    private long droppedOversizedPackets;

    public TimedReplayPacketRingBuffer(int capacity, long retentionMillis, int maxPacketBytes, long maxTotalBytes) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be > 0");
        }
        if (retentionMillis <= 0) {
            throw new IllegalArgumentException("retentionMillis must be > 0");
        }
        if (maxPacketBytes <= 0) {
            throw new IllegalArgumentException("maxPacketBytes must be > 0");
        }
        if (maxTotalBytes <= 0) {
            throw new IllegalArgumentException("maxTotalBytes must be > 0");
        }
        this.elements = new ReplayPacketEntry[capacity];
        this.retentionMillis = retentionMillis;
        this.maxPacketBytes = maxPacketBytes;
        this.maxTotalBytes = maxTotalBytes;
    }

    public synchronized void add(long captureMillis, Packet packet) {
        // Size is measured once from the caller's packet and added to totalBytes; evictOldest
        // later subtracts the readable bytes of the stored copy.
        int packetSize = packet.getBuf().readableBytes();
        // Both empty and over-cap packets are counted in droppedOversizedPackets and are not
        // stored.
        if (packetSize <= 0 || packetSize > maxPacketBytes) {
            droppedOversizedPackets++;
            return;
        }

        evictExpired(captureMillis);

        if (size == elements.length) {
            evictOldest();
        }

        // Evicts the oldest entries until the new packet fits: with 191 MB held and a 2 MB packet
        // arriving, eviction goes on until at most 190 MB remains. The size check ends the loop
        // once the buffer is empty.
        while (size > 0 && totalBytes + packetSize > maxTotalBytes) {
            evictOldest();
        }

        int insertIndex = (head + size) % elements.length;
        // The buffer stores a copy rather than the caller's packet, and evictOldest later releases
        // that copy.
        elements[insertIndex] = new ReplayPacketEntry(captureMillis, packet.copy());
        size++;
        totalBytes += packetSize;
    }

    public synchronized List<ReplayPacketEntry> snapshot(long nowMillis) {
        evictExpired(nowMillis);
        List<ReplayPacketEntry> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            ReplayPacketEntry entry = elements[(head + i) % elements.length];
            // Each returned entry wraps a new copy of the stored packet, not the stored instance
            // itself.
            out.add(new ReplayPacketEntry(entry.captureMillis(), entry.packet().copy()));
        }
        return out;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized long totalBytes() {
        return totalBytes;
    }

    public synchronized long droppedOversizedPackets() {
        return droppedOversizedPackets;
    }

    public synchronized void clear() {
        while (size > 0) {
            evictOldest();
        }
        totalBytes = 0;
    }

    public void setRetentionMillis(long retentionMillis) {
        if (retentionMillis <= 0) {
            throw new IllegalArgumentException("retentionMillis must be > 0");
        }
        this.retentionMillis = retentionMillis;
    }

    private void evictExpired(long nowMillis) {
        while (size > 0) {
            ReplayPacketEntry oldest = elements[head];
            if (nowMillis - oldest.captureMillis() <= retentionMillis) {
                return;
            }
            evictOldest();
        }
    }

    private void evictOldest() {
        ReplayPacketEntry oldest = elements[head];
        if (oldest != null) {
            // Math.max and the clamp below keep the counter from going negative if the stored
            // buffer's readable bytes differ from what add counted.
            totalBytes -= Math.max(0, oldest.packet().getBuf().readableBytes());
            oldest.packet().release();
        }
        elements[head] = null;
        head = (head + 1) % elements.length;
        size--;
        if (totalBytes < 0) {
            totalBytes = 0;
        }
    }
}
