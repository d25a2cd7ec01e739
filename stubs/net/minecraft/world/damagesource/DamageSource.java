// Stand-in for Minecraft 1.20.1's DamageSource: the direct entity and the attacker.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

/**
 * No damage type here, unlike Minecraft's, where every source has one.
 */
public record DamageSource(Entity getDirectEntity, Entity getEntity) {
}
