// Stand-in for Superb Warfare 0.8.9.1's VehicleEntity: health (a wreck at zero), an inventory, a type and damage modifiers.
package com.atsuishio.superbwarfare.entity.vehicle.base;

import com.atsuishio.superbwarfare.entity.vehicle.damage.DamageModifier;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraftforge.items.ItemStackHandler;

public class VehicleEntity extends Entity {
    public final DamageModifier damageModifier = new DamageModifier();
    private final ItemStackHandler inventory = new ItemStackHandler(27);
    private final VehicleType vehicleType;
    private float health;

    public VehicleEntity(EntityType<?> type, Level level, VehicleType vehicleType, float width, float height,
                         float health) {
        super(type, level, width, height);
        this.vehicleType = vehicleType;
        this.health = health;
    }

    public VehicleType getVehicleType() {
        return vehicleType;
    }

    public ItemStackHandler getInventory() {
        return inventory;
    }

    public float getHealth() {
        return health;
    }

    public boolean isWreck() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (isWreck()) return false;
        health -= damageModifier.compute(this, source, amount);
        return true;
    }
}
