// Stand-in for Superb Warfare 0.8.9.1's Ru9m336MissileEntity: a guided missile that explodes where it hits.
package com.atsuishio.superbwarfare.entity.projectile;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class Ru9m336MissileEntity extends MissileProjectile {
    private static final double EXPLOSION_RADIUS = 8.0D;
    private String targetUUID = "none";
    private float customGravity = 0.05F;
    private boolean distracted;
    private boolean exploded;
    private float explosionDamage = 80.0F;

    public Ru9m336MissileEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public int getLauncherId() {
        return -1;
    }

    public String getTargetUUID() {
        return targetUUID;
    }

    public void setTargetUUID(String targetUUID) {
        this.targetUUID = targetUUID;
    }

    /** The missile's own seeker is not modelled: its guidance comes from setDeltaMovement. */
    public void setTargetPos(Vec3 targetPos) {
    }

    public void setLostTarget(boolean lostTarget) {
    }

    public void setLostTargetTick(int lostTargetTick) {
    }

    public void setCustomGravity(float customGravity) {
        this.customGravity = customGravity;
    }

    /** Rotation is drawn only: not modelled. */
    public void setInitialRotation(Vec3 initialRotation) {
    }

    public boolean isDistracted() {
        return distracted;
    }

    public boolean getExploded() {
        return exploded;
    }

    public float getExplosionDamage() {
        return explosionDamage;
    }

    /** Networking is not modelled: nothing to send. */
    public void syncMotion() {
    }

    @Override
    public void tick() {
        m_20256_(m_20184_().m_82520_(0.0D, -customGravity, 0.0D));
        super.tick();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        causeExplode(result.m_82450_());
    }

    /** Hurts the living and the vehicles within a few blocks of the point, then is gone. */
    public void causeExplode(Vec3 point) {
        exploded = true;
        for (Entity entity : level().m_45933_(this, new net.minecraft.world.phys.AABB(point, point)
                .m_82400_(EXPLOSION_RADIUS))) {
            if ((entity instanceof LivingEntity || entity instanceof VehicleEntity)
                    && entity.m_20191_().m_82399_().m_82554_(point) <= EXPLOSION_RADIUS) {
                entity.m_6469_(level().m_269111_().m_269525_(this, m_19749_()), explosionDamage);
            }
        }
        discard();
    }
}
