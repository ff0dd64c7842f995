// Stand-in for Minecraft's primitive NBT tags (string, numbers, UUID), kept as one plain value with its type id.
package net.minecraft.nbt;

record ValueTag(byte getId, Object value) implements Tag {
}
