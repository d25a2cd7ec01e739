/*
 * Injects at the head of FastThrowableProjectile's m_6469_ and hands the projectile, damage source
 * and amount to RocketInterception.hurt. When that returns true, the original hurt body is skipped
 * and the call reports true; otherwise the original runs unchanged.
 */
package nl.quavovik.dronefixes.mixin;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;

import net.minecraft.world.damagesource.DamageSource;

import nl.quavovik.dronefixes.RocketInterception;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Hooks a rocket's own hurt, which no Forge event reaches: a Pantsir's projectile intercepts it. */
@Mixin(value = FastThrowableProjectile.class, remap = false)
public abstract class FastThrowableProjectileMixin {
    /**
     * With remap off, m_6469_ is used exactly as written, so it must match the target method's
     * runtime name.
     */
    @Inject(method = "m_6469_", at = @At("HEAD"), cancellable = true, remap = false)
    private void pantsirSmartDefense$hurt(DamageSource source, float amount, CallbackInfoReturnable<Boolean> callback) {
        if (RocketInterception.hurt((FastThrowableProjectile) (Object) this, source, amount)) {
            // Setting a return value on a cancellable callback cancels the rest of the original
            // method.
            callback.setReturnValue(true);
        }
    }
}
