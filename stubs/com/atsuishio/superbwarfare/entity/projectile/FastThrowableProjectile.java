// Stand-in for Superb Warfare 0.8.9.1's FastThrowableProjectile: moves each tick and hits the first box on its path.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.ProjectileImpactEvent;

public class FastThrowableProjectile extends Projectile {
    public float damage;

    public FastThrowableProjectile(EntityType<?> type, Level level, float size, float damage) {
        super(type, level, size);
        this.damage = damage;
    }

    /** Moves, then posts ProjectileImpactEvent for the first entity (not the owner) whose box the path meets. */
    @Override
    public void tick() {
        Vec3 from = position();
        super.tick();
        Vec3 to = position();
        Entity hit = null;
        double nearest = 2.0D;
        for (Entity entity : level().m_45933_(this, new AABB(from, to).m_82400_(4.0D))) {
            double fraction = entity == m_19749_() ? -1.0D : entity.m_20191_().m_82400_(0.3D).clip(from, to);
            if (fraction >= 0.0D && fraction < nearest) {
                nearest = fraction;
                hit = entity;
            }
        }
        if (hit == null) return;
        EntityHitResult result = new EntityHitResult(hit, from.m_82549_(to.m_82546_(from).m_82490_(nearest)));
        if (!MinecraftForge.EVENT_BUS.post(new ProjectileImpactEvent(this, result))) onHitEntity(result);
    }

    protected void onHitEntity(EntityHitResult result) {
        result.getEntity().m_6469_(level().m_269111_().m_269525_(this, m_19749_()), damage);
        discard();
    }
}
