// Stand-in for Minecraft 1.20.1's IronGolem: a living entity (minecraft:iron_golem).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class IronGolem extends LivingEntity {
    public IronGolem(Level level) {
        super(EntityType.of("minecraft:iron_golem"), level, 1.4F, 2.7F, 100.0F);
    }
}
