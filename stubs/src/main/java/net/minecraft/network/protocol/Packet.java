// Stand-in for Minecraft's Packet: something sent to a client; the printing connection shows its toString.
package net.minecraft.network.protocol;

public interface Packet<T> {
}
