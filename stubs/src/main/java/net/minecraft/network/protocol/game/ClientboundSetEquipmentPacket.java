// Stand-in for Minecraft's ClientboundSetEquipmentPacket.
package net.minecraft.network.protocol.game;

import com.mojang.datafixers.util.Pair;

import java.util.List;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

public class ClientboundSetEquipmentPacket implements Packet<Object> {

    private final int entity;
    private final List<Pair<EquipmentSlot, ItemStack>> slots;

    public ClientboundSetEquipmentPacket(int entity, List<Pair<EquipmentSlot, ItemStack>> slots) {
        this.entity = entity;
        this.slots = slots;
    }

    @Override
    public String toString() {
        // The game's packet keeps Object's toString; this prints the entity id, then each slot's
        // name and item, as "SetEquipment #5 head=…".
        StringBuilder b = new StringBuilder("SetEquipment #" + entity);
        for (Pair<EquipmentSlot, ItemStack> p : slots) b.append(' ').append(p.getFirst().getName()).append('=').append(p.getSecond());
        return b.toString();
    }
}
