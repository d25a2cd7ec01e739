/*
 * Server-side controls for Pantsir S1 vehicles. A sneak-click with an empty main hand flips a
 * per-vehicle auto-operator flag stored in the entity's persistent data, and a sneak-click holding
 * a stick on any vehicle shows a status line. Once PantsirMod registers the class, Forge calls
 * these static handlers, which forward world events to PantsirAutoDefense, PantsirChunkLease and
 * RocketInterception. The only state held here is the two weak cooldown maps, while ownership and
 * the opt-out flag are saved on each Pantsir itself.
 */
package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.ProjectileImpactEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

import tech.vvp.vvp.entity.projectile.PantsirMissileEntity;
import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

/** Operator toggle and status gestures, plus projectile and server event wiring. */
public final class PantsirControls {
    /** Stores the opt-out state and the first operator UUID. */
    private static final String DISABLED = "PantsirSmartDefenseDisabled";
    private static final String OWNER = "PantsirSmartDefenseOwner";
    /**
     * Holds the game time of each player's last accepted request. Weak keys let an entry drop once
     * nothing else references that player object.
     */
    private static final Map<ServerPlayer, Long> LAST_TOGGLE = new WeakHashMap<>();
    private static final Map<ServerPlayer, Long> LAST_STATUS = new WeakHashMap<>();

    private PantsirControls() {
    }

    /**
     * Both the server switch and the vehicle flag must allow it. A vehicle that was never toggled
     * has no DISABLED key, which reads as false, so it counts as enabled whenever the config is
     * on.
     */
    public static boolean isAutoOperatorEnabled(PantsirS1Entity pantsir) {
        return DroneFixesConfig.pantsirEnabled() && !pantsir.getPersistentData().getBoolean(DISABLED);
    }

    /**
     * Returns true only when the flag was actually flipped. The ownership and config refusals also
     * send an action-bar message.
     */
    public static boolean toggle(PantsirS1Entity pantsir, ServerPlayer player) {
        // Requires the same level, a live vehicle and at most 8 blocks between them, compared as a
        // squared distance of 64.
        if (pantsir.level() != player.level() || !pantsir.isAlive()
                || pantsir.position().distanceToSqr(player.position()) > 64.0D) {
            return false;
        }

        long now = pantsir.level().getGameTime();
        Long last = LAST_TOGGLE.get(player);
        // Applies an 8-tick cooldown, so a request at tick 100 after one at tick 95 is dropped.
        // The time is stored before the ownership and config checks, so a refused attempt also
        // restarts the cooldown.
        if (last != null && now - last < 8L) return false;
        LAST_TOGGLE.put(player, now);

        CompoundTag data = pantsir.getPersistentData();
        UUID owner = data.hasUUID(OWNER) ? data.getUUID(OWNER) : null;
        if (owner != null && !owner.equals(player.getUUID())) {
            player.displayClientMessage(Component.literal("Настройку ИИ может менять владелец Панциря"), true);
            return false;
        }
        if (!DroneFixesConfig.pantsirEnabled()) {
            player.displayClientMessage(Component.literal("Автооператор выключен в настройках сервера"), true);
            return false;
        }
        // Ownership is claimed only after both refusals are passed, so a player blocked by the
        // config does not become the owner.
        if (owner == null) data.putUUID(OWNER, player.getUUID());

        // The config is known to be on at this point, so this is just the inverse of the stored
        // flag, and each accepted toggle flips it.
        boolean enable = !isAutoOperatorEnabled(pantsir);
        data.putBoolean(DISABLED, !enable);
        PantsirChunkLease.observe(pantsir);
        player.displayClientMessage(Component.literal(enable
                ? "§aИИ-оператор Панциря: включён"
                : "§eИИ-оператор Панциря: выключен"), true);
        return true;
    }

    /**
     * Cannot match together with statusGesture, because this one needs an empty hand and that one
     * needs a stick.
     */
    private static boolean gesture(Player player, Entity target, InteractionHand hand) {
        return target instanceof PantsirS1Entity
                && hand == InteractionHand.MAIN_HAND
                && player.isShiftKeyDown()
                && player.getMainHandItem().isEmpty();
    }

    /**
     * Matches on the item's registry id. String.valueOf turns a null key into "null" instead of
     * throwing.
     */
    private static boolean statusGesture(Player player, Entity target, InteractionHand hand) {
        return target instanceof VehicleEntity
                && hand == InteractionHand.MAIN_HAND
                && player.isShiftKeyDown()
                && "minecraft:stick".equals(String.valueOf(ForgeRegistries.ITEMS.getKey(player.getMainHandItem().getItem())));
    }

    /**
     * Uses the same range rule as toggle with a 20-tick cooldown. A Pantsir's auto-defense
     * description is appended after the friendly-code description.
     */
    private static void status(VehicleEntity vehicle, ServerPlayer player) {
        if (vehicle.level() != player.level() || !vehicle.isAlive() || vehicle.position().distanceToSqr(player.position()) > 64.0D) return;
        long now = vehicle.level().getGameTime();
        Long last = LAST_STATUS.get(player);
        if (last != null && now - last < 20) return;
        LAST_STATUS.put(player, now);
        String info = FriendlyAircraftCodes.describe(vehicle);
        if (vehicle instanceof PantsirS1Entity pantsir) info += " · " + PantsirAutoDefense.describe(pantsir);
        player.displayClientMessage(Component.literal(info), true);
    }

    @SubscribeEvent
    public static void projectileJoined(EntityJoinLevelEvent event) {
        // Every entity joining any level is passed on, and PantsirAutoDefense decides what to
        // bind.
        PantsirAutoDefense.bindCannonProjectile(event.getEntity());
    }

    @SubscribeEvent
    public static void serverTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.END) PantsirChunkLease.tick();
    }

    /** Runs the operators and their interceptors; a copy, since these calls spawn and discard entities. */
    @SubscribeEvent
    public static void levelTick(TickEvent.LevelTickEvent event) {
        // Runs only in the END phase of server levels, so each level is processed once per tick
        // and clients never run the operators.
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) return;
        List<Entity> entities = new ArrayList<>();
        level.getAllEntities().forEach(entities::add);
        for (Entity entity : entities) {
            if (entity instanceof PantsirS1Entity pantsir) {
                PantsirAutoDefense.tick(pantsir);
            } else if (entity instanceof PantsirMissileEntity missile
                    && !PantsirAutoDefense.cancelFriendlyMissile(missile)) {
                // Guidance runs only when cancelFriendlyMissile returns false.
                PantsirAutoDefense.guideInterceptor(missile);
            }
        }
    }

    @SubscribeEvent
    public static void projectileImpact(ProjectileImpactEvent event) {
        // Only entity hits by fast throwables are forwarded, and the event itself is never
        // canceled here.
        if (event.getProjectile() instanceof FastThrowableProjectile projectile
                && event.getRayTraceResult() instanceof EntityHitResult hit)
            RocketInterception.onImpact(projectile, hit);
    }

    @SubscribeEvent
    public static void stopping(ServerStoppingEvent event) {
        // Static lease state would otherwise outlive the server in the same process.
        PantsirChunkLease.clear();
    }

    @SubscribeEvent
    public static void interactSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        if (statusGesture(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
            // Canceling with SUCCESS on both sides marks the click as handled there too, and only
            // the server then acts.
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer player)
                status((VehicleEntity) event.getTarget(), player);
            return;
        }
        if (!gesture(event.getEntity(), event.getTarget(), event.getHand())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer player)
            toggle((PantsirS1Entity) event.getTarget(), player);
    }

    /**
     * Mirrors interactSpecific. If both events fire for one click, the cooldowns let only the
     * first request act.
     */
    @SubscribeEvent
    public static void interact(PlayerInteractEvent.EntityInteract event) {
        if (statusGesture(event.getEntity(), event.getTarget(), event.getHand())) {
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            if (event.getEntity() instanceof ServerPlayer player)
                status((VehicleEntity) event.getTarget(), player);
            return;
        }
        if (!gesture(event.getEntity(), event.getTarget(), event.getHand())) return;
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getEntity() instanceof ServerPlayer player)
            toggle((PantsirS1Entity) event.getTarget(), player);
    }
}
