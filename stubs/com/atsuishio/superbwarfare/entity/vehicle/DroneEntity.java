// Stand-in for Superb Warfare 0.8.9.1's DroneEntity (superbwarfare:drone).
package com.atsuishio.superbwarfare.entity.vehicle;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleType;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class DroneEntity extends VehicleEntity {
    public DroneEntity(Level level) {
        super(EntityType.of("superbwarfare:drone"), level, VehicleType.DRONE, 0.8F, 0.4F, 40.0F);
    }
}
