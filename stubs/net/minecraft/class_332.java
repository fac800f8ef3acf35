// Stand-in for Minecraft's draw context (class_332): prints each text and button drawn.
package net.minecraft;

public class class_332 {
    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        class_310.OUT.println("[screen] " + text);
    }

    void drawButton(class_4185 button) {
        class_310.OUT.println("[button] " + button.message + (button.field_22763 ? "" : " (inactive)"));
    }
}
