// Stand-in for Minecraft 1.20.1's LivingEntity: an entity with health that dies at zero.
package net.minecraft.world.entity;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health;

    public LivingEntity(EntityType<?> type, Level level, float width, float height, float health) {
        super(type, level, width, height);
        this.health = health;
    }

    public float getHealth() {
        return health;
    }

    /**
     * Subtracts the full amount, with no armour or invulnerability time.
     */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (!isAlive()) return false;
        health -= amount;
        if (health <= 0.0F) remove(RemovalReason.KILLED);
        return true;
    }
}
