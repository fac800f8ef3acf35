// Stand-in for Minecraft's screen (class_437): keeps and draws its buttons; Escape closes it.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_437 {
    protected final class_2561 field_22785;
    protected class_310 field_22787;
    protected int field_22789;
    protected int field_22790;
    protected class_327 field_22793;
    private final List<class_4185> buttons = new ArrayList<>();

    protected class_437(class_2561 title) {
        this.field_22785 = title;
    }

    void init(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        field_22793 = new class_327();
        buttons.clear();
        method_25426();
    }

    protected void method_25426() {
    }

    protected class_4185 method_37063(class_4185 button) {
        buttons.add(button);
        return button;
    }

    public void method_25419() {
        field_22787.method_1507(null);
    }

    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        buttons.forEach(context::drawButton);
    }

    void keyPressed(int code) {
        // Only Escape (256) acts here, and it always closes; Minecraft first asks the screen
        // whether Escape may close it and also uses Tab to move focus.
        if (code == 256) {
            method_25419();
        }
    }

    void click(String label) {
        for (class_4185 button : buttons) {
            if (button.field_22763 && button.message.toString().equals(label)) {
                button.onPress.onPress(button);
                return;
            }
        }
    }
}
