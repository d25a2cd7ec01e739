// Stand-in for Superb Warfare 0.8.9.1's GunData: loaded ammo, reloading from an inventory of ammo items.
package com.atsuishio.superbwarfare.data.gun;

import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemStackHandler;

public class GunData {
    public final AtomicInteger ammo = new AtomicInteger();
    private final ItemStackHandler supplier;
    private final Item ammoItem;
    private final int magazine;
    private final int reloadTime;
    private int reloadTicks;

    public GunData(ItemStackHandler supplier, Item ammoItem, int magazine, int reloadTime) {
        this.supplier = supplier;
        this.ammoItem = ammoItem;
        this.magazine = magazine;
        this.reloadTime = reloadTime;
    }

    public boolean reloading() {
        return reloadTicks > 0;
    }

    public boolean canShoot(ItemStackHandler ammoSupplier) {
        return ammo.get() > 0 && !reloading();
    }

    public boolean shouldStartReloading(ItemStackHandler ammoSupplier) {
        return ammo.get() == 0 && !reloading() && count(ammoSupplier) > 0;
    }

    /** Moves up to a magazine's worth of ammo items from the inventory into the gun. */
    public void startReload() {
        for (int slot = 0; slot < supplier.getSlots(); slot++) {
            ItemStack stack = supplier.getStackInSlot(slot);
            if (stack.getItem() != ammoItem) continue;
            int taken = Math.min(stack.getCount(), magazine - ammo.get());
            stack.shrink(taken);
            ammo.addAndGet(taken);
        }
        reloadTicks = reloadTime;
    }

    public void tick() {
        if (reloadTicks > 0) reloadTicks--;
    }

    private int count(ItemStackHandler inventory) {
        int count = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.getItem() == ammoItem) count += stack.getCount();
        }
        return count;
    }
}
