// Stand-in for ReplayMod's Minecraft version helper, for Minecraft 1.21.9.
package com.replaymod.core.versions;

import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;
import com.replaymod.replaystudio.protocol.PacketTypeRegistry;

public final class MCVer {
    /**
     * Fixed here; ReplayMod asks the running game.
     */
    public static int getProtocolVersion() {
        return 773;
    }

    public static PacketTypeRegistry getPacketTypeRegistry(boolean loginPhase) {
        return new PacketTypeRegistry(loginPhase ? State.LOGIN : State.PLAY);
    }
}
