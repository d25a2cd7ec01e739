// Stand-in for Minecraft 1.20.1's EntityType: one registered id per kind of entity.
package net.minecraft.world.entity;

import net.minecraftforge.registries.ForgeRegistries;

public final class EntityType<T extends Entity> {
    @SuppressWarnings("unchecked")
    public static <T extends Entity> EntityType<T> of(String id) {
        return (EntityType<T>) ForgeRegistries.ENTITY_TYPES.get(id, ignored -> new EntityType<>());
    }
}
