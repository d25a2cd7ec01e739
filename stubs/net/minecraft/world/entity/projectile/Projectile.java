// Stand-in for Minecraft 1.20.1's Projectile: an entity with an owner.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Projectile extends Entity {
    private Entity owner;

    public Projectile(EntityType<?> type, Level level, float size) {
        super(type, level, size, size);
    }

    public Entity m_19749_() {
        // Kept even once removed, unlike Minecraft's UUID lookup.
        return owner;
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }
}
