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
        return ammo.get() == 0 && !reloading() && take(ammoSupplier, 0) > 0;
    }

    public void startReload() {
        ammo.addAndGet(take(supplier, magazine - ammo.get()));
        reloadTicks = reloadTime;
    }

    public void tick() {
        if (reloadTicks > 0) reloadTicks--;
    }

    /** Takes up to 'wanted' ammo items from the inventory; returns how many it took (with 0: how many there are). */
    private int take(ItemStackHandler inventory, int wanted) {
        int found = 0;
        for (int slot = 0; slot < inventory.getSlots(); slot++) {
            ItemStack stack = inventory.getStackInSlot(slot);
            if (stack.getItem() != ammoItem || stack.isEmpty()) continue;
            int taken = wanted == 0 ? stack.getCount() : Math.min(stack.getCount(), wanted - found);
            if (wanted > 0) stack.shrink(taken);
            found += taken;
            if (wanted > 0 && found >= wanted) break;
        }
        return found;
    }
}
