// Stand-in for Minecraft's EquipableCarvedPumpkinBlock: a block worn on the head.
package net.minecraft.world.level.block;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Equipable;

public class EquipableCarvedPumpkinBlock extends Block implements Equipable {

    @Override
    public EquipmentSlot getEquipmentSlot() {
        return EquipmentSlot.HEAD;
    }
}
