/*
 * Drops the entity argument of the three-argument callback that DamageModifier.custom takes, so a
 * mapper written against only source and amount plugs in unchanged.
 */
package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.entity.vehicle.damage.DamageModifier;

import kotlin.jvm.functions.Function2;

import net.minecraft.world.damagesource.DamageSource;

/** Adapts a (source, amount) mapper to the lambda taken by DamageModifier.custom. */
public final class Sbw0891Compat {
    private Sbw0891Compat() {
    }

    public static DamageModifier custom(DamageModifier modifier,
                                        Function2<DamageSource, Float, Float> mapper) {
        return modifier.custom((entity, source, amount) -> mapper.invoke(source, amount));
    }
}
