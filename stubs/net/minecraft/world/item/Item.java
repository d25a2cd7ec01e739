// Stand-in for Minecraft 1.20.1's Item: a kind of item, registered under its id.
package net.minecraft.world.item;

import net.minecraftforge.registries.ForgeRegistries;

public class Item {
    public Item(String id) {
        ForgeRegistries.ITEMS.get(id, ignored -> this);
    }
}
