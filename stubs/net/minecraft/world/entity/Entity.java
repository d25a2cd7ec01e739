// Stand-in for Minecraft 1.20.1's Entity (with Forge's persistent data): SRG names, Mojang ones where the mod calls both.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class Entity {
    public enum RemovalReason { KILLED, DISCARDED }

    private static int nextId = 1;
    private final EntityType<?> type;
    private final Level level;
    private final UUID uuid = UUID.randomUUID();
    private final int id = nextId++;
    private final float width;
    private final float height;
    private final CompoundTag persistentData = new CompoundTag();
    private final SynchedEntityData entityData = new SynchedEntityData();
    private final List<Entity> passengers = new ArrayList<>();
    private Entity vehicle;
    private Vec3 position = Vec3.f_82478_;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private RemovalReason removalReason;
    public String team;
    public int f_19797_;

    public Entity(EntityType<?> type, Level level, float width, float height) {
        this.type = type;
        this.level = level;
        this.width = width;
        this.height = height;
    }

    /**
     * Moves by the full motion each tick, ignoring blocks, drag and gravity, where Minecraft's
     * Entity.tick leaves movement to move and its callers.
     */
    public void tick() {
        position = position.m_82549_(deltaMovement);
        f_19797_++;
    }

    public Level level() {
        return level;
    }

    public Level m_9236_() {
        return level();
    }

    public boolean isAlive() {
        return removalReason == null;
    }

    public boolean m_6084_() {
        return isAlive();
    }

    public Vec3 position() {
        return position;
    }

    public Vec3 m_20182_() {
        return position();
    }

    public void setPos(double x, double y, double z) {
        position = new Vec3(x, y, z);
    }

    public UUID getUUID() {
        return uuid;
    }

    public UUID m_20148_() {
        return getUUID();
    }

    public int m_19879_() {
        return id;
    }

    public AABB m_20191_() {
        return new AABB(position.f_82479_ - width / 2.0D, position.f_82480_, position.f_82481_ - width / 2.0D,
                position.f_82479_ + width / 2.0D, position.f_82480_ + height, position.f_82481_ + width / 2.0D);
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        deltaMovement = motion;
    }

    public void discard() {
        remove(RemovalReason.DISCARDED);
    }

    public void m_146870_() {
        discard();
    }

    protected void remove(RemovalReason reason) {
        if (removalReason == null) removalReason = reason;
    }

    public RemovalReason m_146911_() {
        return removalReason;
    }

    public EntityType<?> getType() {
        return type;
    }

    public EntityType<?> m_6095_() {
        return getType();
    }

    public SynchedEntityData m_20088_() {
        return entityData;
    }

    public CompoundTag getPersistentData() {
        return persistentData;
    }

    public boolean m_7307_(Entity other) {
        return team != null && team.equals(other.team);
    }

    /**
     * Never refuses and never leaves a previous vehicle first, unlike Minecraft's startRiding.
     */
    public void startRiding(Entity mount) {
        vehicle = mount;
        mount.passengers.add(this);
    }

    public List<Entity> m_20197_() {
        return List.copyOf(passengers);
    }

    public Entity m_20201_() {
        return vehicle == null ? this : vehicle.m_20201_();
    }

    public BlockPos m_20183_() {
        return BlockPos.containing(position.f_82479_, position.f_82480_, position.f_82481_);
    }

    public float m_20205_() {
        return width;
    }

    public float m_20206_() {
        return height;
    }

    /**
     * Read from the block just under the feet, where Minecraft returns a flag set by movement.
     */
    public boolean m_20096_() {
        return level.isSolid(BlockPos.containing(position.f_82479_, position.f_82480_ - 0.01D, position.f_82481_));
    }

    public boolean m_6469_(DamageSource source, float amount) {
        return false;
    }
}
