/*
 * A client screen for choosing the instant replay window in seconds. The value is read from
 * InstantReplayConfig once, when the screen is built. The four step buttons then change only a
 * local copy, which clamp keeps within the config's MIN_SECONDS and MAX_SECONDS. Nothing is
 * written back until Save is pressed. Cancel goes through the overridden method_25419, which
 * returns to the parent screen and leaves the config as it was. A button with a no-op action
 * serves as the readout of the pending value.
 */
package com.soldador.instantreplay.gui;

import com.soldador.instantreplay.InstantReplayMod;
import com.soldador.instantreplay.config.InstantReplayConfig;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class InstantReplaySettingsScreen extends class_437 {
    private final class_437 parent;
    /**
     * Pending value, changed only through changeSeconds and clamp; the config keeps its old value
     * until onSave runs.
     */
    private int replaySeconds;
    /**
     * Created in method_25426, which is why updateValueDisplay checks it for null before setting
     * its text.
     */
    private class_4185 valueDisplayButton;

    public InstantReplaySettingsScreen(class_437 parent) {
        super(class_2561.method_43470("Instant Replay Settings"));
        this.parent = parent;
        this.replaySeconds = InstantReplayConfig.getReplaySeconds();
    }

    @Override
    protected void method_25426() {
        int centerX = this.field_22789 / 2;
        // Everything is placed relative to startY, which is the step row: the readout sits 26
        // pixels above it and Save and Cancel sit 36 pixels below it.
        int startY = this.field_22790 / 2 - 30;

        this.valueDisplayButton = this.method_37063(
            class_4185.method_46430(class_2561.method_43470(""), button -> {})
                .method_46434(centerX - 100, startY - 26, 200, 20)
                .method_46431()
        );
        this.valueDisplayButton.field_22763 = false;
        // The readout was created with empty text, so it is filled here as soon as it exists.
        updateValueDisplay();

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("-10s"), button -> changeSeconds(-10))
                .method_46434(centerX - 110, startY, 50, 20)
                .method_46431()
        );

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("-1s"), button -> changeSeconds(-1))
                .method_46434(centerX - 55, startY, 50, 20)
                .method_46431()
        );

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("+1s"), button -> changeSeconds(1))
                .method_46434(centerX + 5, startY, 50, 20)
                .method_46431()
        );

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("+10s"), button -> changeSeconds(10))
                .method_46434(centerX + 60, startY, 50, 20)
                .method_46431()
        );

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Save"), button -> onSave())
                .method_46434(centerX - 100, startY + 36, 95, 20)
                .method_46431()
        );

        this.method_37063(
            class_4185.method_46430(class_2561.method_43470("Cancel"), button -> method_25419())
                .method_46434(centerX + 5, startY + 36, 95, 20)
                .method_46431()
        );
    }

    private void changeSeconds(int delta) {
        // A step that would pass a bound lands on that bound instead of being ignored. For
        // example, MAX_SECONDS minus 3, plus 10, gives MAX_SECONDS.
        this.replaySeconds = clamp(this.replaySeconds + delta);
        updateValueDisplay();
    }

    private void onSave() {
        // The order is set, then persist, then push the retention derived from the new value to
        // the live ring buffer, so capture uses the new window without restarting.
        InstantReplayConfig.setReplaySeconds(this.replaySeconds);
        InstantReplayConfig.save();
        InstantReplayMod.REPLAY_PACKET_BUFFER.setRetentionMillis(InstantReplayConfig.getRetentionMillis());
        // The confirmation message is sent only when both references are non-null.
        if (this.field_22787 != null && this.field_22787.field_1724 != null) {
            this.field_22787.field_1724.method_7353(class_2561.method_43470("已设置即时回放时长: " + this.replaySeconds + "秒"), false);
        }
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25419() {
        this.field_22787.method_1507(this.parent);
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        // The title is drawn 40 pixels above the step row, and the range hint 14 pixels above it,
        // between the readout and the buttons.
        context.method_27534(this.field_22793, this.field_22785, this.field_22789 / 2, this.field_22790 / 2 - 70, 0xFFFFFF);
        context.method_27534(
            this.field_22793,
            class_2561.method_43470("Range: 10s - 300s"),
            this.field_22789 / 2,
            this.field_22790 / 2 - 16,
            0xA0A0A0
        );
    }

    /**
     * Returns the value bounded to MIN_SECONDS..MAX_SECONDS inclusive, with the lower bound tested
     * first.
     */
    private int clamp(int value) {
        if (value < InstantReplayConfig.MIN_SECONDS) {
            return InstantReplayConfig.MIN_SECONDS;
        }
        return Math.min(value, InstantReplayConfig.MAX_SECONDS);
    }

    private void updateValueDisplay() {
        if (this.valueDisplayButton != null) {
            this.valueDisplayButton.method_25355(class_2561.method_43470("Current: " + this.replaySeconds + "s"));
        }
    }
}
