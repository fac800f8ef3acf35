// Stand-in for Minecraft's client player (class_746): prints chat and action-bar messages.
package net.minecraft;

public class class_746 {
    public void method_7353(class_2561 message, boolean overlay) {
        class_310.OUT.println((overlay ? "[action bar] " : "[chat] ") + message);
    }
}
