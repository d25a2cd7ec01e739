// Stand-in for Superb Warfare 0.8.9.1's MissileProjectile: the base of guided missiles.
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class MissileProjectile extends FastThrowableProjectile {
    public MissileProjectile(EntityType<?> type, Level level) {
        super(type, level, 0.5F, 0.0F);
    }
}
