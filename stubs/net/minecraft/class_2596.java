// Stand-in for Minecraft's packet (class_2596): only its type's name.
package net.minecraft;

public class class_2596<T> {
    private final String type;

    public class_2596(String type) {
        this.type = type;
    }

    public String method_65080() {
        return type;
    }
}
