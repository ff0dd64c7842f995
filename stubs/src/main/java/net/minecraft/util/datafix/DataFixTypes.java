// Stand-in for Minecraft's DataFixTypes: which fixer a saved file goes through (the stand-in fixes nothing).
package net.minecraft.util.datafix;

public enum DataFixTypes {
    LEVEL
}
