// Stand-in for Minecraft 1.20.1's Level: a list of entities, a set of solid blocks and a game-time counter.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

public class Level {
    protected final List<Entity> entities = new ArrayList<>();
    public final Set<BlockPos> solidBlocks = new HashSet<>();
    private final DamageSources damageSources = new DamageSources();
    private long gameTime;

    public long getGameTime() {
        return gameTime;
    }

    public long m_46467_() {
        return getGameTime();
    }

    public boolean isSolid(BlockPos pos) {
        return solidBlocks.contains(pos);
    }

    /** Posts EntityJoinLevelEvent and adds the entity unless the event was cancelled. */
    public boolean addFreshEntity(Entity entity) {
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity))) return false;
        entities.add(entity);
        return true;
    }

    /** Advances the game time and ticks each entity; removed ones leave the level. */
    public void tickEntities() {
        gameTime++;
        for (Entity entity : List.copyOf(entities)) {
            if (entity.isAlive()) entity.tick();
        }
        entities.removeIf(entity -> !entity.isAlive());
    }

    /** Walks the segment in small steps: a BLOCK hit at the first solid block, else a MISS at its end. */
    public BlockHitResult m_45547_(ClipContext context) {
        Vec3 step = context.to().m_82546_(context.from());
        int steps = (int) Math.ceil(Math.sqrt(step.m_82556_()) / 0.25D);
        for (int i = 0; i <= steps && !solidBlocks.isEmpty(); i++) {
            Vec3 point = context.from().m_82549_(step.m_82490_(steps == 0 ? 0.0D : (double) i / steps));
            if (isSolid(BlockPos.containing(point.f_82479_, point.f_82480_, point.f_82481_))) {
                return new BlockHitResult(point, false);
            }
        }
        return new BlockHitResult(context.to(), true);
    }

    public List<Entity> m_45933_(Entity except, AABB box) {
        return m_6443_(Entity.class, box, entity -> entity != except);
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities) {
            if (entity.isAlive() && type.isInstance(entity) && entity.m_20191_().intersects(box)
                    && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    public DamageSources m_269111_() {
        return damageSources;
    }
}
