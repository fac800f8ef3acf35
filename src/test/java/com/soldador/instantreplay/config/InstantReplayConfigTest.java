/*
 * Checks the static config against its file in FabricLoader's config directory. Load clamps
 * seconds to 10–300, falls back to 60 for empty, malformed or keyless text, and writes the file
 * when it is missing.
 */
package com.soldador.instantreplay.config;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.Test;

class InstantReplayConfigTest {
    private static final Path CONFIG = FabricLoader.getInstance().getConfigDir().resolve("instant_replay.json");

    /** Loads the file holding this text, starting from a value that is not the default. */
    private static int loaded(String text) throws IOException {
        Files.createDirectories(CONFIG.getParent());
        Files.writeString(CONFIG, text);
        // 120 is neither a bound nor the default, so a result of 60 can only come from the
        // fallback.
        InstantReplayConfig.setReplaySeconds(120);
        InstantReplayConfig.load();
        return InstantReplayConfig.getReplaySeconds();
    }

    @Test
    void loadClampsAndFallsBackToTheDefault() throws IOException {
        assertEquals(10, loaded("{\"replaySeconds\": 5}"));
        assertEquals(300, loaded("{\"replaySeconds\": 600}"));
        assertEquals(60, loaded(""));
        assertEquals(60, loaded("not json"));
        assertEquals(60, loaded("{}"));
        // Retention follows the last load: 60 s gives 60_000 ms.
        assertEquals(60_000, InstantReplayConfig.getRetentionMillis());
    }

    @Test
    void aMissingFileIsWrittenAndASavedValueLoadsBack() throws IOException {
        Files.deleteIfExists(CONFIG);
        // With no file, load keeps the in-memory 45 and writes it out, so reading that text back
        // gives 45.
        InstantReplayConfig.setReplaySeconds(45);
        InstantReplayConfig.load();
        assertEquals(45, loaded(Files.readString(CONFIG)));

        InstantReplayConfig.setReplaySeconds(77);
        InstantReplayConfig.save();
        assertEquals(77, loaded(Files.readString(CONFIG)));
    }
}
