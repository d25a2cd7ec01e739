// Stand-in for Minecraft 1.20.1's Animal: a living entity (minecraft:pig).
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Animal extends LivingEntity {
    /**
     * Concrete here with the pig's type; Minecraft's Animal is abstract.
     */
    public Animal(Level level) {
        super(EntityType.of("minecraft:pig"), level, 0.9F, 0.9F, 10.0F);
    }
}
