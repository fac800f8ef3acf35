/*
 * Feeds packets to the capture service and checks where they land: LOGIN and CONFIGURATION packets
 * go to the bootstrap list, PLAY packets to the mod's replay ring buffer. Both are static and
 * shared between tests. Each test therefore sends a LoginSuccess, which resets them, before
 * asserting.
 */
package com.soldador.instantreplay.save;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;
import com.replaymod.replaystudio.protocol.Packet;
import com.replaymod.replaystudio.protocol.PacketType;
import com.replaymod.replaystudio.protocol.PacketTypeRegistry;
import com.soldador.instantreplay.InstantReplayMod;

import io.netty.buffer.Unpooled;

import java.util.List;

import org.junit.jupiter.api.Test;

class ReplayPacketCaptureServiceTest {
    private static void save(State state, PacketType type, int bytes) {
        Packet packet = new Packet(new PacketTypeRegistry(state), type, Unpooled.buffer(bytes).writeZero(bytes));
        ReplayPacketCaptureService.onPacketSaved(packet);
        // The caller's reference is dropped as soon as the hook returns, so the buffers measured
        // later must belong to the service.
        packet.release();
    }

    private static List<Integer> bootstrapSizes() {
        return ReplayPacketCaptureService.snapshotBootstrap().stream()
                .map(entry -> entry.packet().getBuf().readableBytes()).toList();
    }

    @Test
    void loginSuccessClearsTheOldSessionButIsKept() {
        save(State.CONFIGURATION, PacketType.ConfigFinish, 5);
        save(State.PLAY, PacketType.Chat, 7);
        // LoginSuccess clears the ConfigFinish and Chat before it, from both bootstrap and ring,
        // and is itself kept first.
        save(State.LOGIN, PacketType.LoginSuccess, 40);
        assertEquals(List.of(40), bootstrapSizes());
        assertEquals(0, InstantReplayMod.REPLAY_PACKET_BUFFER.size());
    }

    @Test
    void playPacketsGoToTheRingAndOtherStatesToTheBootstrap() {
        save(State.LOGIN, PacketType.LoginSuccess, 40);
        save(State.CONFIGURATION, PacketType.ConfigFinish, 10);
        save(State.PLAY, PacketType.JoinGame, 100);
        assertEquals(List.of(40, 10), bootstrapSizes());
        assertEquals(List.of(100), InstantReplayMod.REPLAY_PACKET_BUFFER.snapshot(System.currentTimeMillis()).stream()
                .map(entry -> entry.packet().getBuf().readableBytes()).toList());
    }
}
