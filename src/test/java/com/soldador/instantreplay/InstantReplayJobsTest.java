/*
 * Drives the whole mod through scripted sessions. The run method starts a child JVM and pipes it
 * newline-separated commands: key presses, packets, waits and button clicks. It returns the merged
 * output once the child exits with 0. Tests then check that text and what the run left in the
 * temporary game directory, which storedSeconds, replays and records read back. Nothing in memory
 * survives a run, so two runs in one test share only the files in that directory.
 */
package com.soldador.instantreplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipFile;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each job as a player meets it: the stand-in client started from the launcher, in a JVM of its own. */
class InstantReplayJobsTest {
    @TempDir
    Path gameDir;

    @Test
    void startWritesTheDefaultConfigAndLogs() throws Exception {
        String out = run();
        assertTrue(out.contains("Instant Replay initialized (retention=60s, capacity=50000"), out);
        assertEquals(60, storedSeconds());
    }

    @Test
    void clientStartBindsF7AndF8() throws Exception {
        // In GLFW key codes 296 is F7 and 297 is F8, with 256, Escape, closing the settings screen
        // between them.
        String out = run("key 296", "key 256", "key 297");
        assertTrue(out.contains("[screen] Instant Replay Settings"), out);
        assertEquals(1, replays().size(), out);
    }

    @Test
    void savedReplayHoldsTheSessionBootstrapFirst() throws Exception {
        // Trace: the PLAY Chat sent before login is gone because LoginSuccess starts a new
        // session, and LoginSuccess and ConfigFinish are kept ahead of the window. The empty and
        // the oversized ChunkData are dropped, so the file holds lengths 40, 10, 100 and 30.
        String out = run("packet PLAY Chat 5", "packet LOGIN LoginSuccess 40", "packet CONFIGURATION ConfigFinish 10",
                "wait 300", "packet PLAY JoinGame 100", "packet PLAY ChunkData 0", "packet PLAY ChunkData 2097153", "wait 50",
                "packet PLAY Chat 30", "key 297");
        Path replay = replays().get(0);
        List<int[]> records = records(replay);
        assertEquals(List.of(40, 10, 100, 30), records.stream().map(record -> record[1]).toList(), out);
        // Bootstrap packets are written at time 0 although they arrived 300 ms before JoinGame.
        assertEquals(0, records.get(0)[0]);
        assertEquals(0, records.get(2)[0], "the window starts the replay");
        assertTrue(records.get(3)[0] >= 50);
        try (ZipFile zip = new ZipFile(replay.toFile());
                Reader metaData = new InputStreamReader(zip.getInputStream(zip.getEntry("metaData.json")), StandardCharsets.UTF_8)) {
            // The duration in metaData.json equals the time of the last record, here the final
            // Chat's offset.
            assertEquals(records.get(3)[0], JsonParser.parseReader(metaData).getAsJsonObject().get("duration").getAsInt());
        }
    }

    @Test
    void secondSaveWithinTheCooldownWritesNothing() throws Exception {
        // The second F8 comes straight after the first, inside the cooldown. It shows the
        // action-bar notice (export cooling down, wait 2 seconds) and writes no second file.
        String out = run("packet PLAY JoinGame 10", "key 297", "key 297");
        assertTrue(out.contains("[action bar] 导出冷却中，请等待 2 秒"), out);
        assertEquals(1, replays().size());
    }

    @Test
    void everyMixinAppliesAndInboundPacketsReachTheLegacyBuffer() throws Exception {
        String out = run(LaunchProbe.class.getName(), List.of(gameDir.toString()), "packet LOGIN LoginSuccess 40", "packet PLAY Chat 3");
        // Probe lines read in full as net.minecraft.class_310 <- init and so on, so contains
        // matches these shorter suffixes.
        for (String mixin : List.of("class_310 <- init", "class_2535 <- captureInboundPacket",
                "PacketListener <- captureReplayPacket", "MinecraftServer <- init")) {
            assertTrue(out.contains(mixin), out);
        }
        // Each legacy payload is the packet type and a class name joined by |, printed in arrival
        // order.
        assertTrue(out.contains("legacy: LoginSuccess|net.minecraft.class_2596\nlegacy: Chat|net.minecraft.class_2596\n"), out);
    }

    @Test
    void settingsKeyTellsTheWindowInAWorldAndOpensTheScreen() throws Exception {
        // F7 is pressed once in the menu and once after JoinGame, yet the current-duration chat
        // line (60 seconds) appears exactly once.
        String out = run("key 296", "key 256", "packet PLAY JoinGame 10", "key 296");
        // split with limit -1 keeps trailing empty parts, so the piece count minus one is the
        // number of occurrences.
        assertEquals(1, out.split("当前即时回放时长: 60秒", -1).length - 1, out);
        assertTrue(out.contains("[button] Current: 60s (inactive)\n[button] -10s\n[button] -1s\n[button] +1s\n"
                + "[button] +10s\n[button] Save\n[button] Cancel\n[screen] Instant Replay Settings\n[screen] Range: 10s - 300s"), out);
    }

    @Test
    void settingsScreenStepsWithinRangeAndStoresOnlyOnSave() throws Exception {
        // Cancel and Escape both discard the change, so the file still holds 60. From 60, five
        // -10s reach 10, and the -1s would give 9, which the 10 s floor refuses.
        String out = run("key 296", "click +10s", "click Cancel", "key 296", "click +1s", "key 256",
                "key 296", "click -10s", "click -10s", "click -10s", "click -10s", "click -10s", "click -1s");
        assertTrue(out.contains("Current: 10s"), out);
        assertFalse(out.contains("Current: 9s") || out.contains("Current: 0s"), out);
        assertEquals(60, storedSeconds());
        List<String> lines = new ArrayList<>(List.of("packet PLAY JoinGame 10", "key 296"));
        // This is a fresh JVM on the same directory: 25 steps of +10s from 60 would reach 310 and
        // the +1s 311, but both stop at the 300 s ceiling.
        lines.addAll(Collections.nCopies(25, "click +10s"));
        lines.addAll(List.of("click +1s", "click Save"));
        out = run(lines.toArray(String[]::new));
        assertTrue(out.contains("[chat] 已设置即时回放时长: 300秒"), out);
        assertFalse(out.substring(out.lastIndexOf("[chat]")).contains("[screen]"), out);
        assertEquals(300, storedSeconds());
    }

    private String run(String... lines) throws Exception {
        return run("net.fabricmc.loader.Launcher", List.of("--gameDir", gameDir.toString()), lines);
    }

    private String run(String mainClass, List<String> args, String... lines) throws Exception {
        // The child uses the test's own Java installation and class path, so it loads the same
        // mod, stub and test classes.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), mainClass));
        command.addAll(args);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing stdin after the commands ends the client's input and lets the child finish.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        // All output is read before waitFor, so a child that fills the pipe cannot block both
        // processes.
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private int storedSeconds() throws IOException {
        String json = Files.readString(gameDir.resolve("config/instant_replay.json"));
        return JsonParser.parseString(json).getAsJsonObject().get("replaySeconds").getAsInt();
    }

    private List<Path> replays() throws IOException {
        try (Stream<Path> files = Files.list(gameDir.resolve("replay_recordings"))) {
            return files.toList();
        }
    }

    /** The records of recording.tmcpr as {time, length}. */
    private static List<int[]> records(Path replay) throws IOException {
        List<int[]> records = new ArrayList<>();
        try (ZipFile zip = new ZipFile(replay.toFile());
                DataInputStream in = new DataInputStream(zip.getInputStream(zip.getEntry("recording.tmcpr")))) {
            // Each record is a 4-byte time, a 4-byte length and that many payload bytes; only the
            // two ints are kept.
            while (in.available() > 0) {
                int[] record = {in.readInt(), in.readInt()};
                in.skipNBytes(record[1]);
                records.add(record);
            }
        }
        return records;
    }
}
