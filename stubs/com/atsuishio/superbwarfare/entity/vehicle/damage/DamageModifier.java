// Stand-in for Superb Warfare 0.8.9.1's DamageModifier: keeps custom (entity, source, amount) mappers.
package com.atsuishio.superbwarfare.entity.vehicle.damage;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.functions.Function3;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;

public class DamageModifier {
    private final List<Function3<Entity, DamageSource, Float, Float>> custom = new ArrayList<>();

    public DamageModifier custom(Function3<Entity, DamageSource, Float, Float> mapper) {
        custom.add(mapper);
        return this;
    }

    /** The damage left after each kept mapper in turn. */
    public float compute(Entity entity, DamageSource source, float amount) {
        for (Function3<Entity, DamageSource, Float, Float> mapper : custom) {
            amount = mapper.invoke(entity, source, amount);
        }
        return amount;
    }
}
