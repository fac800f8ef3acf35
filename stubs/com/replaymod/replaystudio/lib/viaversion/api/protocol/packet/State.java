// Stand-in for ReplayStudio's protocol states.
package com.replaymod.replaystudio.lib.viaversion.api.protocol.packet;

public enum State {
    HANDSHAKE,
    STATUS,
    LOGIN,
    CONFIGURATION,
    PLAY
}
