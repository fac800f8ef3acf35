/*
 * Hands each packet to ReplayPacketCaptureService after ReplayMod's PacketListener has finished
 * its save method, by injecting at that method's tail. Calls for which
 * class_310.method_1551().method_18854() is false are skipped, and nothing is buffered for them.
 */
package com.soldador.instantreplay.mixin.client;

import com.soldador.instantreplay.save.ReplayPacketCaptureService;
import com.replaymod.replaystudio.protocol.Packet;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(targets = "com/replaymod/recording/packet/PacketListener")
public class ReplayModPacketListenerMixin {
    @Inject(method = "save(Lcom/replaymod/replaystudio/protocol/Packet;)V", at = @At("TAIL"))
    private void instantReplay$captureReplayPacket(Packet packet, CallbackInfo ci) {
        if (!class_310.method_1551().method_18854()) {
            return;
        }
        ReplayPacketCaptureService.onPacketSaved(packet);
    }
}
