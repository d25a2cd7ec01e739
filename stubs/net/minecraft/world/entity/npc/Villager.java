// Stand-in for Minecraft 1.20.1's Villager: a living entity (minecraft:villager).
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class Villager extends LivingEntity {
    public Villager(Level level) {
        super(EntityType.of("minecraft:villager"), level, 0.6F, 1.95F, 20.0F);
    }
}
