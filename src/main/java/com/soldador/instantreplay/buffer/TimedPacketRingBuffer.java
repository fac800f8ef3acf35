/*
 * Keeps a bounded, time-limited window of raw byte payloads in a circular array, where head marks
 * the oldest entry and size counts the live ones. Every public method is synchronized. add and
 * snapshot first drop entries older than the retention window. Payloads are copied both on the way
 * in and on the way out, so callers never share arrays with the buffer.
 */
package com.soldador.instantreplay.buffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Thread-safe ring buffer that stores packet payload bytes with capture timestamps.
 * Oldest packets are evicted either when capacity is reached or when they are older
 * than {@code retentionMillis}.
 */
public final class TimedPacketRingBuffer {
    public record PacketEntry(long timestampMillis, byte[] payload) {
    }

    private final PacketEntry[] elements;
    private final long retentionMillis;

    private int head;
    private int size;

    public TimedPacketRingBuffer(int capacity, long retentionMillis) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be > 0");
        }
        if (retentionMillis <= 0) {
            throw new IllegalArgumentException("retentionMillis must be > 0");
        }
        this.elements = new PacketEntry[capacity];
        this.retentionMillis = retentionMillis;
    }

    public synchronized void add(long timestampMillis, byte[] payload) {
        if (payload == null) {
            throw new IllegalArgumentException("payload cannot be null");
        }
        // Eviction walks from head and stops at the first entry still inside retention, so it
        // assumes timestamps arrive in non-decreasing order.
        evictExpired(timestampMillis);

        // When full, dropping the oldest frees exactly the slot the insert below writes: with
        // capacity 4 and head 1, head becomes 2, size becomes 3, and insertIndex is (2 + 3) % 4 =
        // 1.
        if (size == elements.length) {
            head = (head + 1) % elements.length;
            size--;
        }

        int insertIndex = (head + size) % elements.length;
        elements[insertIndex] = new PacketEntry(timestampMillis, Arrays.copyOf(payload, payload.length));
        size++;
    }

    public synchronized List<PacketEntry> snapshot(long nowMillis) {
        evictExpired(nowMillis);
        List<PacketEntry> out = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            PacketEntry entry = elements[(head + i) % elements.length];
            out.add(new PacketEntry(entry.timestampMillis(), Arrays.copyOf(entry.payload(), entry.payload().length)));
        }
        return out;
    }

    public synchronized int size() {
        return size;
    }

    public synchronized void clear() {
        Arrays.fill(elements, null);
        head = 0;
        size = 0;
    }

    private void evictExpired(long nowMillis) {
        while (size > 0) {
            PacketEntry oldest = elements[head];
            // An age equal to retention is kept: with retention 60,000 and now 100,000, an entry
            // at 40,000 stays and one at 39,999 goes.
            if (nowMillis - oldest.timestampMillis() <= retentionMillis) {
                return;
            }
            elements[head] = null;
            head = (head + 1) % elements.length;
            size--;
        }
    }
}
