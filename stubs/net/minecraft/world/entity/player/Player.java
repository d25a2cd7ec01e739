// Stand-in for Minecraft 1.20.1's Player: sneak key, main-hand item, and the last message shown (printed).
package net.minecraft.world.entity.player;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    private final String name;
    private boolean shiftKeyDown;
    private ItemStack mainHand = ItemStack.EMPTY;
    public String lastMessage;

    protected Player(Level level, String name) {
        super(EntityType.of("minecraft:player"), level, 0.6F, 1.8F, 20.0F);
        this.name = name;
    }

    public boolean isShiftKeyDown() {
        return shiftKeyDown;
    }

    public void setShiftKeyDown(boolean down) {
        shiftKeyDown = down;
    }

    public ItemStack getMainHandItem() {
        return mainHand;
    }

    /**
     * An off-hand stack is ignored, unlike Minecraft, which fills that slot.
     */
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        if (hand == InteractionHand.MAIN_HAND) mainHand = stack;
    }

    /**
     * actionBar is ignored here; Minecraft shows such text above the hotbar, not in chat.
     */
    public void displayClientMessage(Component message, boolean actionBar) {
        lastMessage = message.getString();
        System.out.println("  [" + name + " sees] " + lastMessage);
    }

    public void m_5661_(Component message, boolean actionBar) {
        displayClientMessage(message, actionBar);
    }
}
