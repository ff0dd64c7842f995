// Stand-in for NeoForge's BlockEvent: an entity places a block.
package net.neoforged.neoforge.event.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {

    private final LevelAccessor level;
    private final BlockPos pos;

    protected BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;
        private final Block placed;

        public EntityPlaceEvent(LevelAccessor level, BlockPos pos, Block placed, Entity entity) {
            super(level, pos);
            this.placed = placed;
            this.entity = entity;
        }

        public Entity getEntity() {
            return entity;
        }

        /**
         * Gives a Block here, where NeoForge's returns a BlockState and also offers the snapshot
         * and placed-against state.
         */
        public Block getPlacedBlock() {
            return placed;
        }
    }
}
