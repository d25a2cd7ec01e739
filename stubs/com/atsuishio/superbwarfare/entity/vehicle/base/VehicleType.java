// Stand-in for Superb Warfare 0.8.9.1's vehicle type.
package com.atsuishio.superbwarfare.entity.vehicle.base;

public enum VehicleType { EMPTY, LAND, HELICOPTER, AIRPLANE, DRONE }
