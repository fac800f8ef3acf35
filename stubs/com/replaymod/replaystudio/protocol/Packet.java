// Stand-in for ReplayStudio's packet: a type and its bytes in a netty buffer.
package com.replaymod.replaystudio.protocol;

import io.netty.buffer.ByteBuf;

public class Packet {
    private final PacketTypeRegistry registry;
    private final PacketType type;
    private final ByteBuf buf;

    public Packet(PacketTypeRegistry registry, PacketType type, ByteBuf buf) {
        this.registry = registry;
        this.type = type;
        this.buf = buf;
    }

    public PacketTypeRegistry getRegistry() {
        return registry;
    }

    public PacketType getType() {
        return type;
    }

    public ByteBuf getBuf() {
        return buf;
    }

    public Packet copy() {
        return new Packet(registry, type, buf.copy());
    }

    public void release() {
        buf.release();
    }
}
