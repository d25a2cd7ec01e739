// Stand-in for Minecraft 1.20.1's Items: the vanilla items that the mod and its world use.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item("minecraft:air");
    public static final Item BOOK = new Item("minecraft:book");
    public static final Item WRITABLE_BOOK = new Item("minecraft:writable_book");
    public static final Item WRITTEN_BOOK = new Item("minecraft:written_book");
    public static final Item STICK = new Item("minecraft:stick");

    private Items() {
    }
}
