/*
 * Sorts the packets handed over by ReplayMod's listener into two stores. PLAY-state packets go to
 * the shared REPLAY_PACKET_BUFFER, and packets from every other state are copied into a bounded
 * bootstrap list. A LoginSuccess packet empties both stores before it is stored, so capture
 * restarts with each login. snapshotBootstrap returns copies, so the list keeps ownership of its
 * own packets.
 */
package com.soldador.instantreplay.save;

import com.soldador.instantreplay.InstantReplayMod;
import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;
import com.replaymod.replaystudio.protocol.Packet;
import com.replaymod.replaystudio.protocol.PacketType;

import java.util.ArrayList;
import java.util.List;

public final class ReplayPacketCaptureService {
    /**
     * Cap on the bootstrap list: when it is full, the oldest entry is removed and released before
     * the new one is added, so the size never exceeds this.
     */
    private static final int MAX_BOOTSTRAP_PACKETS = 200_000;

    public record BootstrapPacket(long captureMillis, Packet packet) {}

    private static final List<BootstrapPacket> BOOTSTRAP_PACKETS = new ArrayList<>();

    private ReplayPacketCaptureService() {
    }

    public static void onPacketSaved(Packet packet) {
        try {
            long now = System.currentTimeMillis();
            State state = packet.getRegistry().getState();

            // Clearing happens before storing, so the LoginSuccess packet itself then goes into
            // whichever store its state selects.
            if (packet.getType() == PacketType.LoginSuccess) {
                clearAll();
            }

            if (state == State.PLAY) {
                InstantReplayMod.REPLAY_PACKET_BUFFER.add(now, packet);
            } else {
                synchronized (BOOTSTRAP_PACKETS) {
                    if (BOOTSTRAP_PACKETS.size() >= MAX_BOOTSTRAP_PACKETS) {
                        BootstrapPacket oldest = BOOTSTRAP_PACKETS.remove(0);
                        oldest.packet().release();
                    }
                    // The list holds its own copy, and releases it when the entry is evicted or
                    // when clearAll runs.
                    BOOTSTRAP_PACKETS.add(new BootstrapPacket(now, packet.copy()));
                }
            }
        } catch (Exception ex) {
            InstantReplayMod.LOGGER.debug("Failed to buffer replay packet", ex);
        }
    }

    public static List<BootstrapPacket> snapshotBootstrap() {
        List<BootstrapPacket> out;
        synchronized (BOOTSTRAP_PACKETS) {
            out = new ArrayList<>(BOOTSTRAP_PACKETS.size());
            for (BootstrapPacket entry : BOOTSTRAP_PACKETS) {
                // Each entry is copied under the lock, so the caller gets packets that are
                // independent of later evictions and clears.
                out.add(new BootstrapPacket(entry.captureMillis(), entry.packet().copy()));
            }
        }
        return out;
    }

    private static void clearAll() {
        InstantReplayMod.REPLAY_PACKET_BUFFER.clear();
        synchronized (BOOTSTRAP_PACKETS) {
            for (BootstrapPacket entry : BOOTSTRAP_PACKETS) {
                entry.packet().release();
            }
            BOOTSTRAP_PACKETS.clear();
        }
    }
}
