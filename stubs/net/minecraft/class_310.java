// Stand-in for Minecraft's client (class_310): its run loop reads typed events on standard input
// (key N, click LABEL, packet STATE TYPE BYTES, wait MS), runs one tick after each and prints what
// a player would see.
package net.minecraft;

import com.replaymod.recording.packet.PacketListener;
import com.replaymod.replaystudio.lib.viaversion.api.protocol.packet.State;
import com.replaymod.replaystudio.protocol.Packet;
import com.replaymod.replaystudio.protocol.PacketType;
import com.replaymod.replaystudio.protocol.PacketTypeRegistry;

import io.netty.buffer.Unpooled;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;

public class class_310 {
    static final PrintStream OUT = new PrintStream(new FileOutputStream(FileDescriptor.out), true, StandardCharsets.UTF_8);
    private static class_310 instance;

    public class_746 field_1724;
    public class_437 field_1755;
    public final List<class_304> keys = new ArrayList<>();
    private final Thread thread = Thread.currentThread();
    private final class_2535 connection = new class_2535();
    private final PacketListener recorder = new PacketListener();

    public class_310() {
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public boolean method_18854() {
        return Thread.currentThread() == thread;
    }

    public void method_1507(class_437 screen) {
        // Unlike Minecraft, the old screen is not told it is removed, and null leaves no screen
        // even with no world loaded, where Minecraft opens its title screen.
        field_1755 = screen;
        if (screen != null) {
            // The size is always 320 by 240 here, while Minecraft passes the window's scaled width
            // and height.
            screen.init(this, 320, 240);
        }
    }

    public void method_1514() throws IOException, InterruptedException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String[] words = line.trim().split(" +");
            switch (words[0]) {
                case "key" -> key(Integer.parseInt(words[1]));
                case "click" -> {
                    if (field_1755 != null) {
                        field_1755.click(line.trim().substring("click ".length()));
                    }
                }
                case "packet" -> receive(State.valueOf(words[1]), PacketType.valueOf(words[2]), Integer.parseInt(words[3]));
                case "wait" -> Thread.sleep(Long.parseLong(words[1]));
                default -> OUT.println("unknown input: " + line);
            }
            tick();
        }
    }

    private void key(int code) {
        if (field_1755 != null) {
            field_1755.keyPressed(code);
            return;
        }
        for (class_304 key : keys) {
            if (key.code == code) {
                key.presses++;
            }
        }
    }

    /** The server's packet passes the connection, then ReplayMod's recorder, which saves it. */
    private void receive(State state, PacketType type, int bytes) {
        connection.method_10770(null, new class_2596<>(type.name()));
        Packet packet = new Packet(new PacketTypeRegistry(state), type, Unpooled.buffer(bytes).writeZero(bytes));
        recorder.save(packet);
        packet.release();
        if (state == State.PLAY && field_1724 == null) {
            field_1724 = new class_746();
        }
    }

    private void tick() {
        ClientTickEvents.END_CLIENT_TICK.fire(this);
        if (field_1755 != null) {
            field_1755.method_25394(new class_332(), 0, 0, 0);
        }
    }
}
