/*
 * Launches the game in this JVM, then loads four Mixin targets through the game's class loader and
 * prints each injected handler as target <- name. The name is the part after the last $ of a
 * handler$ method. Last, it prints the legacy buffer through the copy of this class that the game
 * loader defined.
 */
package com.soldador.instantreplay;

import com.soldador.instantreplay.buffer.TimedPacketRingBuffer;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.fabricmc.loader.Launcher;

/**
 * Runs the client from the launcher, then prints the mixin handlers that each target got and the legacy
 * buffer as the game's own classes hold it.
 */
public final class LaunchProbe {
    public static void main(String[] args) throws Exception {
        ClassLoader game = Launcher.launch(Path.of(args[0]));
        for (String target : new String[] {"net.minecraft.class_310", "net.minecraft.class_2535",
                "com.replaymod.recording.packet.PacketListener", "net.minecraft.server.MinecraftServer"}) {
            for (Method method : Class.forName(target, true, game).getDeclaredMethods()) {
                if (method.getName().startsWith("handler$")) {
                    System.out.println("mixin: " + target + " <- " + method.getName().substring(method.getName().lastIndexOf('$') + 1));
                }
            }
        }
        // Invoked through the game loader because that loader defines its own InstantReplayMod,
        // whose PACKET_BUFFER is separate from the one on the test class path.
        game.loadClass(LaunchProbe.class.getName()).getMethod("printLegacyBuffer").invoke(null);
    }

    public static void printLegacyBuffer() {
        for (TimedPacketRingBuffer.PacketEntry entry : InstantReplayMod.PACKET_BUFFER.snapshot(System.currentTimeMillis())) {
            System.out.println("legacy: " + new String(entry.payload(), StandardCharsets.UTF_8));
        }
    }
}
