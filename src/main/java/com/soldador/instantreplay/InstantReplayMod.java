/*
 * Holds the mod-wide logger and two static packet ring buffers, and at startup loads the JSON
 * config and applies its replay length to the replay buffer. Both buffers share the 50,000-entry
 * cap, and the replay buffer also enforces a 2 MB per-packet cap and a 192 MB total byte cap.
 */
package com.soldador.instantreplay;

import com.soldador.instantreplay.buffer.TimedPacketRingBuffer;
import com.soldador.instantreplay.buffer.TimedReplayPacketRingBuffer;
import com.soldador.instantreplay.config.InstantReplayConfig;

import net.fabricmc.api.ModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InstantReplayMod implements ModInitializer {
    public static final String MOD_ID = "instant_replay";
    /**
     * Entry cap for both buffers; the replay buffer may evict sooner when its byte cap is reached.
     */
    private static final int BUFFER_CAPACITY = 50_000;

    /** Maximum single packet size to keep in replay buffer (bytes). */
    private static final int MAX_PACKET_BYTES = 2 * 1024 * 1024; // 2 MB per packet

    /** Maximum total buffer size across all packets (bytes). */
    private static final long MAX_BUFFER_BYTES = 192L * 1024L * 1024L; // 192 MB total

    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /** Legacy packet buffer (timestamp-based). */
    @Deprecated
    public static final TimedPacketRingBuffer PACKET_BUFFER = new TimedPacketRingBuffer(
            BUFFER_CAPACITY,
            InstantReplayConfig.getRetentionMillis());

    /** ReplayMod-compatible packet buffer. */
    public static final TimedReplayPacketRingBuffer REPLAY_PACKET_BUFFER = new TimedReplayPacketRingBuffer(
            BUFFER_CAPACITY,
            InstantReplayConfig.getRetentionMillis(),
            MAX_PACKET_BYTES,
            MAX_BUFFER_BYTES);

    @Override
    public void onInitialize() {
        InstantReplayConfig.load();
        // Both buffers read the retention during static initialization, before load() runs here,
        // so the replay buffer is given the freshly loaded value here; the deprecated buffer keeps
        // the value it was built with.
        REPLAY_PACKET_BUFFER.setRetentionMillis(InstantReplayConfig.getRetentionMillis());
        // Sizes are converted for reading: 2,097,152 bytes / 1024 = 2048 KB, and 201,326,592 /
        // 1,048,576 = 192 MB.
        LOGGER.info(
                "Instant Replay initialized (retention={}s, capacity={}, maxPacketKB={}, maxBufferMB={})",
                InstantReplayConfig.getReplaySeconds(),
                BUFFER_CAPACITY,
                MAX_PACKET_BYTES / 1024,
                MAX_BUFFER_BYTES / (1024 * 1024));
    }
}
