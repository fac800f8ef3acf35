/*
 * Keeps the replay length in seconds as static state, clamped to 10-300, and saves it as
 * pretty-printed JSON in instant_replay.json in the Fabric config directory. load reads the file,
 * writing it first when it is missing, and falls back to 60 seconds on empty or unreadable input.
 * setReplaySeconds changes only memory until save is called. All public accessors share the class
 * lock.
 */
package com.soldador.instantreplay.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.soldador.instantreplay.InstantReplayMod;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public final class InstantReplayConfig {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final Path CONFIG_PATH = FabricLoader.getInstance()
            .getConfigDir()
            .resolve("instant_replay.json");

    public static final int MIN_SECONDS = 10;
    public static final int MAX_SECONDS = 300;
    public static final int DEFAULT_SECONDS = 60;

    private static int replaySeconds = DEFAULT_SECONDS;

    private InstantReplayConfig() {
    }

    public static synchronized void load() {
        if (Files.notExists(CONFIG_PATH)) {
            // A missing file is created holding the current in-memory value, which is the default
            // unless setReplaySeconds ran first.
            save();
            return;
        }

        try (Reader reader = Files.newBufferedReader(CONFIG_PATH)) {
            Data data = GSON.fromJson(reader, Data.class);
            // Gson returns null for an empty file, which resets the length to the default.
            if (data != null) {
                replaySeconds = clamp(data.replaySeconds);
            } else {
                replaySeconds = DEFAULT_SECONDS;
            }
        } catch (IOException | JsonSyntaxException ex) {
            InstantReplayMod.LOGGER.warn("Failed to read config {}, using defaults", CONFIG_PATH, ex);
            replaySeconds = DEFAULT_SECONDS;
        }
    }

    public static synchronized void save() {
        try {
            // Creates the config directory if needed so the writer can open the file.
            Files.createDirectories(CONFIG_PATH.getParent());
            try (Writer writer = Files.newBufferedWriter(CONFIG_PATH)) {
                Data data = new Data();
                data.replaySeconds = replaySeconds;
                GSON.toJson(data, writer);
            }
        } catch (IOException ex) {
            InstantReplayMod.LOGGER.error("Failed to save config {}", CONFIG_PATH, ex);
        }
    }

    public static synchronized int getReplaySeconds() {
        return replaySeconds;
    }

    public static synchronized long getRetentionMillis() {
        // The long literal makes the product a long: 60 seconds gives 60,000 ms.
        return replaySeconds * 1000L;
    }

    public static synchronized void setReplaySeconds(int seconds) {
        replaySeconds = clamp(seconds);
    }

    /**
     * Clamps into range: 5 gives 10, 500 gives 300, and 120 stays 120.
     */
    private static int clamp(int seconds) {
        if (seconds < MIN_SECONDS) {
            return MIN_SECONDS;
        }
        return Math.min(seconds, MAX_SECONDS);
    }

    /**
     * Gson maps the JSON object onto this one-field holder, and save fills it from the current
     * value.
     */
    private static final class Data {
        int replaySeconds = DEFAULT_SECONDS;
    }
}
