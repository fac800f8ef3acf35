// Stand-in for Minecraft's network side (class_2598): field_11942 receives on the client.
package net.minecraft;

public enum class_2598 {
    field_11942,
    field_11941
}
