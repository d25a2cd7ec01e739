// Stand-in for Superb Warfare 0.8.9.1's small cannon shell (superbwarfare:small_cannon_shell).
package com.atsuishio.superbwarfare.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class SmallCannonShellEntity extends FastThrowableProjectile {
    public SmallCannonShellEntity(Level level) {
        super(EntityType.of("superbwarfare:small_cannon_shell"), level, 0.25F, 10.0F);
    }
}
