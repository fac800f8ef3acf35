// Stand-in for Minecraft's network connection (class_2535) on the client's side.
package net.minecraft;

import io.netty.channel.ChannelHandlerContext;

public class class_2535 {
    /** Receives one packet from the server; the stand-in game has no handler to pass it to. */
    protected void method_10770(ChannelHandlerContext context, class_2596<?> packet) {
    }

    public class_2598 method_36121() {
        return class_2598.field_11942;
    }
}
