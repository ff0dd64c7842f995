// Stand-in for Minecraft's EntityDataAccessor: the index and type of a synched entity value.
package net.minecraft.network.syncher;

public record EntityDataAccessor<T>(int id, EntityDataSerializer<T> serializer) {
}
