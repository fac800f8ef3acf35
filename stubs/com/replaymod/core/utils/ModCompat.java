// Stand-in for ReplayMod's mod compatibility helper: the stand-in game has no mod that adds
// network content.
package com.replaymod.core.utils;

import java.util.List;

public final class ModCompat {
    public static List<String> getInstalledNetworkMods() {
        return List.of();
    }
}
