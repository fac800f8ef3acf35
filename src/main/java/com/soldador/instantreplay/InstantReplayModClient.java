/*
 * Registers two client key bindings and polls them at the end of every client tick. One key asks
 * ReplaySaveService for a save, limited to one request per two seconds. The other shows the
 * current replay length and opens the settings screen. The cooldown timestamp is static state that
 * only the tick callback touches.
 */
package com.soldador.instantreplay;

import com.soldador.instantreplay.config.InstantReplayConfig;
import com.soldador.instantreplay.gui.InstantReplaySettingsScreen;
import com.soldador.instantreplay.save.ReplaySaveService;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_3675;

@Environment(EnvType.CLIENT)
public class InstantReplayModClient implements ClientModInitializer {
    private static final long SAVE_COOLDOWN_MILLIS = 2_000L;

    private static class_304 saveReplayKey;
    private static class_304 openSettingsKey;
    /**
     * Starts at zero, so the first press always passes the cooldown check.
     */
    private static long lastSaveRequestMillis = 0L;

    @Override
    public void onInitializeClient() {
        // 297 = F8
        saveReplayKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.instant_replay.save",
                class_3675.class_307.field_1668,
                297,
                class_304.class_11900.field_62556));

        // 296 = F7
        openSettingsKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.instant_replay.open_settings",
                class_3675.class_307.field_1668,
                296,
                class_304.class_11900.field_62556));

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Loops until method_1436 returns false, so several presses queued in one tick are
            // each handled; any that land inside the cooldown only get the message.
            while (saveReplayKey.method_1436()) {
                long now = System.currentTimeMillis();
                long elapsed = now - lastSaveRequestMillis;
                if (elapsed < SAVE_COOLDOWN_MILLIS) {
                    if (client.field_1724 != null) {
                        // Ceiling division, so a partial second shows as a whole one: 1,200 ms
                        // elapsed gives (2,000 - 1,200 + 999) / 1000 = 1, and 100 ms elapsed gives
                        // 2.
                        long remainSeconds = (SAVE_COOLDOWN_MILLIS - elapsed + 999) / 1000;
                        client.field_1724.method_7353(class_2561.method_43470("导出冷却中，请等待 " + remainSeconds + " 秒"), true);
                    }
                    continue;
                }
                // Stamped before the request, so the cooldown runs from the accepted press
                // whatever the save itself does.
                lastSaveRequestMillis = now;
                ReplaySaveService.requestSave();
            }
            while (openSettingsKey.method_1436()) {
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(
                            class_2561.method_43470("当前即时回放时长: " + InstantReplayConfig.getReplaySeconds() + "秒"),
                            false);
                }
                // The screen opens even when field_1724 is null; only the chat message depends on
                // it.
                client.method_1507(new InstantReplaySettingsScreen(client.field_1755));
            }
        });
    }
}
