// Stand-in for Minecraft 1.20.1's DamageSources: makes a level's damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSources {
    public DamageSource m_269525_(Entity projectile, Entity owner) {
        return new DamageSource(projectile, owner);
    }
}
