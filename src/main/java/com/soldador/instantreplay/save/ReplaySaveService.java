/*
 * Exports the captured packets to a new .mcpr file in ReplayMod's replay folder. The bootstrap
 * list and the ring buffer are snapshotted up front. Metadata is written with a placeholder
 * duration, then the bootstrap packets and ring packets are streamed with times relative to one
 * base. The metadata is then written again with the last timestamp, and the file is saved. Without
 * ReplayMod only a warning is logged, and I/O errors are logged rather than thrown.
 */
package com.soldador.instantreplay.save;

import com.soldador.instantreplay.InstantReplayMod;
import com.soldador.instantreplay.buffer.TimedReplayPacketRingBuffer;
import com.soldador.instantreplay.config.InstantReplayConfig;
import com.replaymod.core.ReplayMod;
import com.replaymod.core.utils.ModCompat;
import com.replaymod.core.versions.MCVer;
import com.replaymod.replaystudio.io.ReplayOutputStream;
import com.replaymod.replaystudio.replay.ReplayFile;
import com.replaymod.replaystudio.replay.ReplayMetaData;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

public final class ReplaySaveService {
    private ReplaySaveService() {
    }

    public static void requestSave() {
        ReplayMod replayMod = ReplayMod.instance;
        if (replayMod == null) {
            InstantReplayMod.LOGGER.warn("ReplayMod is not loaded; cannot export mcpr file");
            return;
        }
        long now = System.currentTimeMillis();
        // Both snapshots are taken before the file is opened. The same now also names the file and
        // dates the metadata.
        List<ReplayPacketCaptureService.BootstrapPacket> bootstrap = ReplayPacketCaptureService.snapshotBootstrap();
        List<TimedReplayPacketRingBuffer.ReplayPacketEntry> snapshot = InstantReplayMod.REPLAY_PACKET_BUFFER.snapshot(now);

        try {
            Path replayFolder = replayMod.folders.getReplayFolder();
            // The millisecond timestamp makes the name, so each save creates a new file instead of
            // overwriting an earlier one.
            String fileName = "instant_replay_" + now + ".mcpr";
            Path outputPath = replayFolder.resolve(fileName);

            try (ReplayFile replayFile = replayMod.files.open(outputPath)) {
                ReplayMetaData metaData = new ReplayMetaData();
                metaData.setSingleplayer(false);
                metaData.setServerName("Instant Replay");
                metaData.setCustomServerName("Instant Replay");
                metaData.setGenerator("Instant Replay Mod");
                metaData.setDate(now);
                metaData.setMcVersion(replayMod.getMinecraftVersion());
                metaData.setFileFormat("MCPR");
                metaData.setFileFormatVersion(14);
                metaData.setProtocolVersion(MCVer.getProtocolVersion());
                // Zero is a placeholder; the metadata is written again with the real duration once
                // the packet stream has closed.
                metaData.setDuration(0);
                metaData.setPlayers(new String[0]);

                replayFile.writeMetaData(MCVer.getPacketTypeRegistry(true), metaData);
                replayFile.writeModInfo(ModCompat.getInstalledNetworkMods());

                try (ReplayOutputStream out = replayFile.writePacketData()) {
                    // The base is the first ring entry, else the first bootstrap entry, else now,
                    // so the window starts the replay however long ago the session began. For
                    // example, a bootstrap entry at 1000 and a ring entry at 6500 write the
                    // bootstrap entry at 0 and the ring entry at 0 ms.
                    long baseCaptureMillis = now;
                    if (!snapshot.isEmpty()) {
                        baseCaptureMillis = snapshot.get(0).captureMillis();
                    } else if (!bootstrap.isEmpty()) {
                        baseCaptureMillis = bootstrap.get(0).captureMillis();
                    }

                    // Bootstrap packets are written first, then ring packets. lastTimestamp ends
                    // as the time of the final ring entry, or of the final bootstrap entry if the
                    // ring snapshot is empty. With no packets at all it stays 0.
                    int lastTimestamp = 0;
                    for (ReplayPacketCaptureService.BootstrapPacket entry : bootstrap) {
                        // A bootstrap entry earlier than the base clamps to 0, so such entries all
                        // play at the start of the replay.
                        int relativeTime = (int) Math.max(0L, entry.captureMillis() - baseCaptureMillis);
                        lastTimestamp = relativeTime;
                        out.write(relativeTime, entry.packet());
                    }
                    for (TimedReplayPacketRingBuffer.ReplayPacketEntry entry : snapshot) {
                        // Ring entries are measured from the first ring entry. For example,
                        // entries at 6500 and 9200 are written at 0 and 2700 ms, giving a duration
                        // of 2700.
                        int relativeTime = (int) Math.max(0L, entry.captureMillis() - baseCaptureMillis);
                        lastTimestamp = relativeTime;
                        out.write(relativeTime, entry.packet());
                    }

                    metaData.setDuration(lastTimestamp);
                }

                replayFile.writeMetaData(MCVer.getPacketTypeRegistry(true), metaData);
                replayFile.save();
            }

            // The entry count logged here covers ring packets only; bootstrap packets are not
            // counted.
            InstantReplayMod.LOGGER.info(
                "Instant Replay exported: {} (buffer entries: {}, window: {}s, droppedOversized: {})",
                outputPath,
                snapshot.size(),
                InstantReplayConfig.getReplaySeconds(),
                InstantReplayMod.REPLAY_PACKET_BUFFER.droppedOversizedPackets()
            );
        } catch (IOException e) {
            InstantReplayMod.LOGGER.error("Failed to export Instant Replay mcpr", e);
        }
    }
}
