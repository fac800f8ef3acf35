// Stand-in for ReplayMod's main class: its replay folder and its replay files.
package com.replaymod.core;

import com.replaymod.replaystudio.replay.ReplayFile;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

public class ReplayMod {
    public static ReplayMod instance = new ReplayMod();

    public final ReplayFolders folders = new ReplayFolders();
    public final ReplayFiles files = new ReplayFiles();

    /**
     * Fixed in this stub, unlike ReplayMod, which reports the running game's version.
     */
    public String getMinecraftVersion() {
        return "1.21.9";
    }

    public static final class ReplayFolders {
        public Path getReplayFolder() throws IOException {
            return Files.createDirectories(FabricLoader.getInstance().getGameDir().resolve("replay_recordings"));
        }
    }

    public static final class ReplayFiles {
        public ReplayFile open(Path path) {
            return new ReplayFile(path);
        }
    }
}
