// Stand-in for ReplayStudio's packet output: one record of time, length and bytes per packet.
package com.replaymod.replaystudio.io;

import com.replaymod.replaystudio.protocol.Packet;

import io.netty.buffer.ByteBuf;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ReplayOutputStream extends OutputStream {
    private final DataOutputStream out;

    public ReplayOutputStream(OutputStream out) {
        this.out = new DataOutputStream(out);
    }

    /** Writes the packet and releases it. */
    public void write(long time, Packet packet) throws IOException {
        try {
            ByteBuf buf = packet.getBuf();
            out.writeInt((int) time);
            out.writeInt(buf.readableBytes());
            buf.getBytes(buf.readerIndex(), out, buf.readableBytes());
        } finally {
            packet.release();
        }
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void close() throws IOException {
        out.close();
    }
}
