/*
 * Both entry points, hurt for damage and onImpact for hits, read the PantsirSmartLauncher UUID
 * from the projectile and resolve it to a Pantsir. They then pass the rocket to neutralize, which
 * applies the type whitelist and the friendly-code exemption. Nothing is kept between calls except
 * the flag written on a discarded rocket.
 */
package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.registries.ForgeRegistries;

import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

/** Intercepts Superb Warfare rockets hit by a Pantsir's projectiles, unless they carry a fresh friendly code. */
public final class RocketInterception {
    private RocketInterception() {
    }

    public static boolean interceptable(Entity entity) {
        String id = String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(entity.getType()));
        // Any other entity type, including other projectiles, is never intercepted.
        return "superbwarfare:small_rocket".equals(id)
                || "superbwarfare:medium_rocket".equals(id)
                || "superbwarfare:rpg_rocket_standard".equals(id)
                || "superbwarfare:rpg_rocket_tbg".equals(id);
    }

    public static boolean neutralize(Entity rocket, PantsirS1Entity pantsir) {
        // Returns false for a client-side, dead, non-whitelisted or freshly friend-coded rocket.
        // Otherwise it tags the rocket, discards it and returns true.
        if (!(rocket.level() instanceof ServerLevel) || !rocket.isAlive()
                || !interceptable(rocket)
                || FriendlyAircraftCodes.matchesFresh(pantsir, rocket)) return false;
        CompoundTag data = rocket.getPersistentData();
        data.putBoolean("PantsirSmartIntercepted", true);
        rocket.discard();
        return true;
    }

    /** Returns true when a projectile launched by a Pantsir intercepted this rocket. */
    public static boolean hurt(FastThrowableProjectile rocket, DamageSource source, float amount) {
        if (!(rocket.level() instanceof ServerLevel level) || !interceptable(rocket)
                || !Float.isFinite(amount) || amount <= 0) return false;
        Entity attacker = source.getDirectEntity();
        if (attacker == null || !attacker.getPersistentData().hasUUID("PantsirSmartLauncher")) return false;
        // The launcher must still be loaded in this level as a Pantsir. If it is unloaded or gone,
        // the rocket is not intercepted.
        if (!(level.getEntity(attacker.getPersistentData().getUUID("PantsirSmartLauncher"))
                instanceof PantsirS1Entity pantsir)) return false;
        return neutralize(rocket, pantsir);
    }

    /** When a Pantsir-launched projectile hits an entity, tries to intercept that entity. */
    public static void onImpact(FastThrowableProjectile rocket, EntityHitResult hit) {
        if (!(rocket.level() instanceof ServerLevel level)) {
            return;
        }
        CompoundTag data = rocket.getPersistentData();
        if (!data.hasUUID("PantsirSmartLauncher")) return;
        if (!(level.getEntity(data.getUUID("PantsirSmartLauncher")) instanceof PantsirS1Entity pantsir)) return;
        // Any hit entity is passed in, neutralize rejects non-rockets, and its result is ignored
        // here.
        neutralize(hit.getEntity(), pantsir);
    }
}
