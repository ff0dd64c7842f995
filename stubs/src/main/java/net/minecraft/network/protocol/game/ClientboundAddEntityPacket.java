// Stand-in for Minecraft's ClientboundAddEntityPacket: spawns an entity on the client.
package net.minecraft.network.protocol.game;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;

public class ClientboundAddEntityPacket implements Packet<Object> {

    private final int id;
    private final UUID uuid;
    private final double x, y, z;
    private final float yRot;
    private final EntityType<?> type;

    /**
     * xRot, data, deltaMovement and yHeadRot are dropped, though the game's packet keeps and sends
     * them.
     */
    public ClientboundAddEntityPacket(int id, UUID uuid, double x, double y, double z, float xRot, float yRot,
                                      EntityType<?> type, int data, Vec3 deltaMovement, double yHeadRot) {
        this.id = id;
        this.uuid = uuid;
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot;
        this.type = type;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "AddEntity #%d %s %s at %.1f %.1f %.1f yaw %.0f", id, type, uuid, x, y, z, yRot);
    }
}
