/*
 * Records a short, timestamped text description of each packet handled by a class_2535 connection
 * into the mod's PACKET_BUFFER. The hook runs at the head of method_10770. It skips connections
 * whose method_36121 value is not class_2598.field_11942. The stored bytes are the UTF-8 encoding
 * of method_65080, a bar, and the packet's class name.
 */
package com.soldador.instantreplay.mixin.client;

import com.soldador.instantreplay.InstantReplayMod;

import io.netty.channel.ChannelHandlerContext;

import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2535;
import net.minecraft.class_2596;
import net.minecraft.class_2598;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_2535.class)
public class ClientConnectionMixin {
    @Inject(method = "method_10770(Lio/netty/channel/ChannelHandlerContext;Lnet/minecraft/class_2596;)V", at = @At("HEAD"))
    private void instantReplay$captureInboundPacket(ChannelHandlerContext channelHandlerContext, class_2596<?> packet, CallbackInfo ci) {
        class_2535 self = (class_2535) (Object) this;
        if (self.method_36121() != class_2598.field_11942) {
            return;
        }

        // Any failure is logged at debug level and swallowed, so capturing a packet can never stop
        // the original method from running.
        try {
            String descriptor = packet.method_65080() + "|" + packet.getClass().getName();
            byte[] payload = descriptor.getBytes(StandardCharsets.UTF_8);
            InstantReplayMod.PACKET_BUFFER.add(System.currentTimeMillis(), payload);
        } catch (Exception ex) {
            InstantReplayMod.LOGGER.debug("Failed to capture packet into ring buffer", ex);
        }
    }
}
