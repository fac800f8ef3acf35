// Stand-in for ReplayStudio's packet types: a few of each state.
package com.replaymod.replaystudio.protocol;

public enum PacketType {
    LoginSuccess,
    ConfigRegistries,
    ConfigFinish,
    JoinGame,
    KeepAlive,
    ChunkData,
    Chat
}
