// Stand-in for Superb Warfare 0.8.9.1's RPG rocket (superbwarfare:rpg_rocket_standard).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class RpgRocketEntity extends FastThrowableProjectile {
    public RpgRocketEntity(Level level) {
        super(EntityType.of("superbwarfare:rpg_rocket_standard"), level, 0.5F, 30.0F);
    }
}
