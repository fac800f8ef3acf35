// Stand-in for ReplayStudio's packet type registry: the protocol state it serves.
package com.replaymod.replaystudio.protocol;

import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;

public final class PacketTypeRegistry {
    private final State state;

    public PacketTypeRegistry(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }
}
