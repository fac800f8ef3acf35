// Stand-in for Minecraft's server: only the method that the template mixin targets; the stand-in
// client never starts a server.
package net.minecraft.server;

public class MinecraftServer {
    public void method_3735() {
    }
}
