// Stand-in for Minecraft's SynchedEntityData: only its DataValue, the value sent in an entity data packet.
package net.minecraft.network.syncher;

public class SynchedEntityData {

    public record DataValue<T>(int id, EntityDataSerializer<T> serializer, T value) {

        public static <T> DataValue<T> create(EntityDataAccessor<T> accessor, T value) {
            return new DataValue<>(accessor.id(), accessor.serializer(), value);
        }

        @Override
        public String toString() {
            return id + "=" + value;
        }
    }
}
