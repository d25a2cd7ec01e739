// Stand-in for Minecraft 1.20.1's ItemStack: an item, a count and a tag; display.Name is a plain string.
package net.minecraft.world.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraftforge.registries.ForgeRegistries;

public class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(Items.AIR, 0);
    private final Item item;
    private int count;
    private CompoundTag tag;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public boolean isEmpty() {
        return item == Items.AIR || count <= 0;
    }

    public boolean m_41619_() {
        return isEmpty();
    }

    public Item getItem() {
        return item;
    }

    public Item m_41720_() {
        return getItem();
    }

    public int getCount() {
        return count;
    }

    public void shrink(int amount) {
        count -= amount;
    }

    public CompoundTag m_41783_() {
        return tag;
    }

    public CompoundTag getOrCreateTag() {
        if (tag == null) tag = new CompoundTag();
        return tag;
    }

    public ItemStack setHoverName(String name) {
        // Replaces the whole display tag, where Minecraft keeps its other entries.
        CompoundTag display = new CompoundTag();
        display.putString("Name", name);
        getOrCreateTag().put("display", display);
        return this;
    }

    public boolean m_41788_() {
        return tag != null && !tag.m_128469_("display").m_128461_("Name").isEmpty();
    }

    /**
     * Falls back to the registry key as text; Minecraft uses the item's translated name.
     */
    public Component m_41786_() {
        return Component.literal(m_41788_() ? tag.m_128469_("display").m_128461_("Name")
                : String.valueOf(ForgeRegistries.ITEMS.getKey(item)));
    }
}
