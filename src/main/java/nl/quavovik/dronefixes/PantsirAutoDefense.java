/*
 * Runs a crewless air-defence operator for Pantsir vehicles on the server, keeping one
 * DefenseState per vehicle in a weak, synchronized map. Each call to tick counts down cooldowns,
 * binds a just-launched interceptor, steps aside for a seated crew, and resolves or claims a
 * responsible player. It then scans for a target, aims the turret through reflected native fields,
 * and fires the cannon or a missile once stability, alignment and safety checks pass. The public
 * bindCannonProjectile, guideInterceptor and cancelFriendlyMissile tie shells and missiles back to
 * their launcher through a "PantsirSmartLauncher" persistent tag. detonateCloseInterceptors uses
 * that tag to proximity-fuse only this site's missiles, and describe turns the stored state into a
 * status line.
 */
package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.atsuishio.superbwarfare.entity.projectile.FastThrowableProjectile;
import com.atsuishio.superbwarfare.entity.projectile.MissileProjectile;
import com.atsuishio.superbwarfare.entity.projectile.Ru9m336MissileEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import org.apache.logging.log4j.LogManager;

import tech.vvp.vvp.entity.projectile.PantsirMissileEntity;
import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

/** Autonomous tick-authoritative Pantsir operator; it is active only without a seated crew. */
public final class PantsirAutoDefense {
    /**
     * OWNER_TAG holds the claiming player's UUID in the vehicle's persistent data.
     * OWNER_NOTICE_TAG is a flag that is reset whenever the owner changes, so the on/off hint goes
     * to each new owner once.
     */
    private static final String OWNER_TAG = "PantsirSmartDefenseOwner";
    private static final String OWNER_NOTICE_TAG = "PantsirSmartDefenseOwnerNotice";
    /**
     * These ranges are read from config once, when the class initializes, so later config changes
     * do not reach them. The missile maximum range, by contrast, is read from DroneFixesConfig at
     * each use.
     */
    private static final double RADAR_RANGE = DroneFixesConfig.pantsirRadarRange();
    private static final double MISSILE_MIN_RANGE = DroneFixesConfig.missileMinimumRange();
    private static final double CANNON_RANGE = DroneFixesConfig.cannonRange();
    private static final String MISSILE_WEAPON = "Missile57E6";
    private static final String CANNON_WEAPON = "Cannon";
    /**
     * The cannon needs the shot vector within about 4.4 degrees of the aim direction (acos 0.997).
     * Missiles accept 22 degrees (cos ≈ 0.927) because guideInterceptor steers them after launch.
     */
    private static final double CANNON_ALIGNMENT = 0.997D;
    private static final double MISSILE_ALIGNMENT = Math.cos(Math.toRadians(22.0D));
    /**
     * Free radius, in blocks, that hasBlockClearance requires around a missile aim point and
     * around a proximity burst point.
     */
    private static final double MISSILE_BLOCK_CLEARANCE = 6.5D;
    /**
     * 26 unit directions: 6 axes, 12 edge diagonals with components 0.7071 (1/√2) and 8 corner
     * diagonals with 0.5774 (1/√3). Scaling any of them by the radius gives a probe ray of that
     * length.
     */
    private static final Vec3[] CLEARANCE_DIRECTIONS = new Vec3[]{
            new Vec3(1.0D, 0.0D, 0.0D), new Vec3(-1.0D, 0.0D, 0.0D),
            new Vec3(0.0D, 1.0D, 0.0D), new Vec3(0.0D, -1.0D, 0.0D),
            new Vec3(0.0D, 0.0D, 1.0D), new Vec3(0.0D, 0.0D, -1.0D),
            new Vec3(0.7071D, 0.7071D, 0.0D), new Vec3(0.7071D, -0.7071D, 0.0D),
            new Vec3(-0.7071D, 0.7071D, 0.0D), new Vec3(-0.7071D, -0.7071D, 0.0D),
            new Vec3(0.7071D, 0.0D, 0.7071D), new Vec3(0.7071D, 0.0D, -0.7071D),
            new Vec3(-0.7071D, 0.0D, 0.7071D), new Vec3(-0.7071D, 0.0D, -0.7071D),
            new Vec3(0.0D, 0.7071D, 0.7071D), new Vec3(0.0D, 0.7071D, -0.7071D),
            new Vec3(0.0D, -0.7071D, 0.7071D), new Vec3(0.0D, -0.7071D, -0.7071D),
            new Vec3(0.5774D, 0.5774D, 0.5774D), new Vec3(0.5774D, 0.5774D, -0.5774D),
            new Vec3(0.5774D, -0.5774D, 0.5774D), new Vec3(0.5774D, -0.5774D, -0.5774D),
            new Vec3(-0.5774D, 0.5774D, 0.5774D), new Vec3(-0.5774D, 0.5774D, -0.5774D),
            new Vec3(-0.5774D, -0.5774D, 0.5774D), new Vec3(-0.5774D, -0.5774D, -0.5774D)
    };
    /**
     * Keyed weakly by vehicle, so an entry goes away once nothing else holds the entity. Because
     * it is a synchronizedMap, every iteration over it (bindCannonProjectile, onlyPendingForOwner,
     * activeInterceptors) holds the map's own lock, as that wrapper requires.
     */
    private static final Map<PantsirS1Entity, DefenseState> STATES = Collections.synchronizedMap(new WeakHashMap<>());
    /**
     * Private members of PantsirS1Entity opened by reflection. The four upper-case ones are static
     * EntityDataAccessor holders read with get(null); radarState and lockedTarget are instance
     * fields written per vehicle.
     */
    private static final Field RADAR_STATE = field("radarState");
    private static final Field LOCKED_TARGET = field("lockedTarget");
    private static final Field AUTO_AIM_ACTIVE = field("AUTO_AIM_ACTIVE");
    private static final Field AIM_DIR_X = field("AIM_DIR_X");
    private static final Field AIM_DIR_Y = field("AIM_DIR_Y");
    private static final Field AIM_DIR_Z = field("AIM_DIR_Z");
    private PantsirAutoDefense() { }

    /**
     * A missing field name throws ExceptionInInitializerError during static initialization, so the
     * class fails to load instead of later running with a null Field.
     */
    private static Field field(String name) {
        try {
            Field f = PantsirS1Entity.class.getDeclaredField(name);
            f.setAccessible(true);
            return f;
        } catch (ReflectiveOperationException e) {
            throw new ExceptionInInitializerError(e);
        }
    }

    public static void tick(PantsirS1Entity entity) {
        // Client levels, wrecks and entities failing m_6084_ are skipped before any state is
        // created or touched.
        if (entity == null || !entity.m_6084_() || entity.isWreck()
                || !(entity.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Refresh the chunk lease once a second.
        if (level.m_46467_() % 20L == 0L) {
            PantsirChunkLease.observe(entity);
        }
        // With the feature off in config, the native lock and aim flag are cleared on each tick
        // but no DefenseState is created or advanced, so cooldowns stay frozen until it is
        // re-enabled.
        if (!DroneFixesConfig.pantsirEnabled()) {
            clearNativeLock(entity);
            disableNativeAim(entity);
            return;
        }

        // Cooldowns count down first, so a value set on the previous tick is already one lower
        // here. Pending-missile binding runs before the crew check, so a launch made just before
        // someone boards is still recorded with the policy.
        DefenseState state = STATES.computeIfAbsent(entity, ignored -> new DefenseState());
        tickCooldowns(state);
        bindPendingMissile(level, entity, state);

        // The first living passenger counts as crew. Only a ServerPlayer takes ownership, but any
        // living passenger suspends automation.
        LivingEntity operator = seatedOperator(entity);
        if (operator != null) {
            if (operator instanceof ServerPlayer serverPlayer) {
                claimFor(entity, serverPlayer);
            }
            state.clearTarget();
            return; // A seated crew has manual control.
        }

        // The operator is switched off for this vehicle: target and native lock are dropped, while
        // the stored owner tag is kept.
        if (!PantsirControls.isAutoOperatorEnabled(entity)) {
            state.clearTarget();
            clearNativeLock(entity);
            disableNativeAim(entity);
            return;
        }

        // The stored owner must be among this level's players. Otherwise the nearest live player
        // within 24 blocks is claimed; with nobody near, the site stays passive. The owner is
        // later the shooter passed to vehicleShoot and the reference for ally checks.
        ServerPlayer owner = resolveOwner(level, entity);
        if (owner == null) {
            owner = nearestPlayer(level, entity.m_20182_(), 24.0D);
            if (owner == null) {
                clearNativeLock(entity);
                disableNativeAim(entity);
                return; // passive without a responsible player
            }
            claimFor(entity, owner);
        }

        // A held target beyond the larger of cannon range and missile maximum range is dropped
        // before the scan. clearTarget also zeroes scanCooldown, so the decrement below goes
        // negative and a fresh scan runs on this same tick.
        if (state.target != null && entity.m_20182_().m_82554_(state.target.m_20191_().m_82399_())
                > Math.max(CANNON_RANGE, DroneFixesConfig.missileMaximumRange())) {
            state.clearTarget();
            clearNativeLock(entity);
            disableNativeAim(entity);
        }

        // Scans run every scanIntervalTicks, or at once after clearTarget. A changed target resets
        // stability and alignment counters. The owner is alerted at most once per 60 ticks, and
        // only while in this level within 900 of the site.
        if (--state.scanCooldown <= 0) {
            state.scanCooldown = DroneFixesConfig.scanIntervalTicks();
            Entity best = findBestTarget(level, entity, owner, state);
            if (best != state.target) {
                state.target = best;
                state.stableTicks = 0;
                state.alignedTicks = 0;
                if (best != null && state.alertCooldown <= 0 && owner.m_9236_() == level
                        && owner.m_20182_().m_82554_(entity.m_20182_()) < 900.0D) {
                    owner.m_5661_(Component.m_237113_("§cПанцирь-С1: воздушная цель обнаружена"), true);
                    state.alertCooldown = 60;
                }
            }
        }

        Entity target = state.target;
        // Proximity fusing runs while a target is held and before the usability check, so
        // interceptors already in flight can still burst even when this tick then drops the
        // target.
        if (target != null) {
            detonateCloseInterceptors(level, entity, owner);
        }
        // The target is checked again on every tick. The status text shows the deferral message
        // while a deferral from repeated safety holds is still running, and otherwise tells "no
        // target" apart from "blocked or unusable". Dropping here forces a rescan on the next
        // tick.
        if (!isTargetUsable(target, entity, owner) || !hasLineOfSight(level, entity, target)) {
            state.status = state.deferredTargetTicks > 0
                    ? "Последняя цель: препятствие или защищённое существо"
                    : target == null ? "Нет доступной цели" : "Цель недоступна или закрыта препятствием";
            state.clearTarget();
            clearNativeLock(entity);
            disableNativeAim(entity);
            return;
        }

        // stableTicks counts consecutive usable ticks on one target. setNativeLock writes the
        // target into the vehicle's own fields each tick, and fire() shoots at whatever
        // getLockedTarget returns.
        state.stableTicks++;
        setNativeLock(entity, target);

        Vec3 targetCenter = target.m_20191_().m_82399_();
        Vec3 gunOrigin = entity.getShootPos(CANNON_WEAPON, 1.0F);
        Vec3 missileOrigin = entity.getShootPos(MISSILE_WEAPON, 1.0F);
        double distance = entity.m_20182_().m_82554_(targetCenter);
        boolean missileTarget = isMissileLike(target);
        // The policy gets the target UUID, distance, closing speed, game time and the number of
        // interceptors already chasing it. missileReady also needs no unbound launch pending, the
        // local missile cooldown at zero and the launcher's gun data able to shoot.
        MissileEngagementPolicy.Decision missileDecision = state.missilePolicy.check(
                target.m_20148_(), distance, closingSpeed(target, entity), level.m_46467_(),
                activeInterceptors(level, entity, target));
        boolean missileWeaponReady = weaponReady(entity, MISSILE_WEAPON);
        boolean cannonReady = weaponReady(entity, CANNON_WEAPON);
        boolean missileReady = missileDecision == MissileEngagementPolicy.Decision.READY
                && state.pendingTarget == null && state.missileCooldown <= 0 && missileWeaponReady;
        WeaponSelection.Weapon selection = WeaponSelection.choose(
                distance, CANNON_RANGE, MISSILE_MIN_RANGE, cannonReady, missileReady);
        boolean hold = selection == WeaponSelection.Weapon.HOLD;
        state.status = hold ? waitingReason(entity, missileDecision) : "Наведение";
        // When holding at less than the minimum missile range, the cannon origin and cannon lead
        // are used, so the turret stays laid for the cannon.
        boolean usingCannon = selection == WeaponSelection.Weapon.CANNON
                || hold && distance < MISSILE_MIN_RANGE;
        Vec3 selectedOrigin = usingCannon ? gunOrigin : missileOrigin;
        // Aim is the unit vector from the chosen origin to the lead point. A near-zero vector
        // means the lead point sits on the origin, so aiming is switched off rather than syncing a
        // degenerate direction.
        Vec3 aimDirection = predictedAimPoint(target, selectedOrigin, distance, usingCannon)
                .m_82546_(selectedOrigin).m_82541_();
        if (aimDirection.m_82556_() < 1.0E-6D) {
            disableNativeAim(entity);
            return;
        }
        syncNativeAim(entity, aimDirection);

        // normalized turns a missing or zero shot vector into the zero vector, which makes
        // alignment 0 and counts the weapon as misaligned.
        Vec3 selectedShoot = normalized(entity.getShootVec(
                usingCannon ? CANNON_WEAPON : MISSILE_WEAPON, 1.0F));
        double alignment = selectedShoot.m_82526_(aimDirection);
        // The cannon limit is the tighter of 0.997 and the cosine of the target's angular
        // half-size. Example: a target of width 2 has half-size max(0.4, 0.9) = 0.9. At distance
        // 100, atan2(0.9, 100) ≈ 0.009 rad and cos ≈ 0.99996, so the cannon must point within the
        // target's outline. At distance 12, cos ≈ 0.9972.
        double angularRadius = Math.atan2(Math.max(0.4D, target.m_20205_() * 0.45D), Math.max(1.0D, distance));
        double alignmentLimit = usingCannon ? Math.max(CANNON_ALIGNMENT, Math.cos(angularRadius))
                : MISSILE_ALIGNMENT;
        // Any misaligned tick resets alignedTicks to zero, so firing needs unbroken alignment.
        if (alignment >= alignmentLimit) {
            state.alignedTicks++;
        } else {
            state.alignedTicks = 0;
        }

        // During HOLD the turret still aims and alignment is still counted, so a weapon that frees
        // up can fire without first slewing, but nothing is fired this tick.
        if (hold) {
            return;
        }

        boolean fired = false;
        boolean safetyHeld = false;
        // The cannon needs 2 stable ticks for missile-like targets or 4 for others, plus 2 aligned
        // ticks. The muzzle is read again and the lead recomputed from the muzzle's own distance
        // before the safety check. A cooldown of 2, counted down at the start of each tick, lets
        // it fire every second tick.
        if (usingCannon && distance <= CANNON_RANGE
                && state.cannonCooldown <= 0 && state.stableTicks >= (missileTarget ? 2 : 4)
                && state.alignedTicks >= 2 && alignment >= alignmentLimit
                && weaponReady(entity, CANNON_WEAPON)) {
            Vec3 muzzle = entity.getShootPos(CANNON_WEAPON, 1.0F);
            Vec3 cannonTarget = predictedAimPoint(target, muzzle, muzzle.m_82554_(targetCenter), true);
            if (isCannonShotSafe(level, entity, owner, target, muzzle, cannonTarget)) {
                fire(entity, owner, CANNON_WEAPON);
                state.cannonCooldown = 2;
                fired = true;
            } else {
                safetyHeld = true;
            }
        }

        // The missile branch runs only if the cannon neither fired nor was held for safety this
        // tick, and only when the missile is the selected weapon. Missile-like targets need 1
        // aligned tick, others 3.
        if (!fired && !safetyHeld && missileReady && state.missileCooldown <= 0
                && state.stableTicks >= (missileTarget ? 2 : 4) && !usingCannon
                && state.alignedTicks >= (missileTarget ? 1 : 3)
                && alignment >= MISSILE_ALIGNMENT
                && weaponReady(entity, MISSILE_WEAPON)) {
            Vec3 muzzle = entity.getShootPos(MISSILE_WEAPON, 1.0F);
            Vec3 missileTargetPoint = predictedAimPoint(target, muzzle, muzzle.m_82554_(targetCenter), false);
            if (isMissileShotSafe(level, entity, owner, target, muzzle, missileTargetPoint)) {
                // A true result only means the shoot request went out. The launch is recorded with
                // the policy later, when bindPendingMissile finds the new missile on a following
                // tick.
                if (fire(entity, owner, MISSILE_WEAPON)) {
                    state.missileCooldown = DroneFixesConfig.missileCooldownTicks();
                    fired = true;
                } else {
                    state.missileCooldown = 40; // Avoid hammering a failed native request every tick.
                }
            } else {
                safetyHeld = true;
            }
        }

        // Counts consecutive ticks with a safety hold; a tick without one resets it to zero.
        state.unsafeHoldTicks = safetyHeld ? state.unsafeHoldTicks + 1 : 0;
        // Status order is fired, then safety hold, then misalignment. If none applies, the aiming
        // text set earlier in this tick remains.
        if (fired) {
            state.status = usingCannon ? "Огонь из пушек" : "Пуск ракеты";
        } else if (safetyHeld) {
            state.status = "Огонь удержан: препятствие или защищённое существо";
        } else if (alignment < alignmentLimit) {
            state.status = "Доворот пусковой к цели";
        }

        // The safety warning is sent at most once per 100 ticks, and only to an owner in this
        // level within 900 of the site.
        if (safetyHeld && state.safetyNoticeCooldown <= 0 && owner.m_9236_() == level
                && owner.m_20182_().m_82554_(entity.m_20182_()) < 900.0D) {
            owner.m_5661_(Component.m_237113_(
                    "§eПанцирь-С1: огонь удержан — препятствие или защищённое существо"), true);
            state.safetyNoticeCooldown = 100;
        }
        // After repeated safety holds, drop this target and deprioritize it for a while.
        if (safetyHeld && state.unsafeHoldTicks >= 8) {
            // The deferral stores the m_19879_ id for 40 ticks. Meanwhile findBestTarget subtracts
            // 7000 from that candidate, more than the 3900 gap between the highest and lowest
            // threat classes.
            state.deferredTargetId = target.m_19879_();
            state.deferredTargetTicks = 40;
            state.clearTarget();
            clearNativeLock(entity);
            disableNativeAim(entity);
        }
    }

    /**
     * Each counter drops by one per tick and stops at zero. The deferred id is zeroed on the first
     * tick that starts with deferredTargetTicks already at zero; scanCooldown is decremented in
     * tick instead.
     */
    private static void tickCooldowns(DefenseState state) {
        if (state.missileCooldown > 0) {
            state.missileCooldown--;
        }
        if (state.cannonCooldown > 0) {
            state.cannonCooldown--;
        }
        if (state.alertCooldown > 0) {
            state.alertCooldown--;
        }
        if (state.safetyNoticeCooldown > 0) {
            state.safetyNoticeCooldown--;
        }
        if (state.deferredTargetTicks > 0) {
            state.deferredTargetTicks--;
        } else {
            state.deferredTargetId = 0;
        }
    }

    /**
     * Returns the first LivingEntity in m_20197_ order, or null if no passenger is living.
     */
    private static LivingEntity seatedOperator(PantsirS1Entity entity) {
        for (Entity passenger : entity.m_20197_()) {
            if (passenger instanceof LivingEntity living) {
                return living;
            }
        }
        return null;
    }

    /**
     * The owner UUID is written only when it differs from the stored one or none is stored. A new
     * owner resets the notice flag and refreshes the chunk lease, and the hint then goes out once,
     * worded by whether the auto operator is on.
     */
    private static void claimFor(PantsirS1Entity entity, ServerPlayer player) {
        CompoundTag tag = entity.getPersistentData();
        UUID playerId = player.m_20148_();
        if (!playerId.equals(tag.m_128403_(OWNER_TAG) ? tag.m_128342_(OWNER_TAG) : null)) {
            tag.m_128362_(OWNER_TAG, playerId);
            tag.m_128379_(OWNER_NOTICE_TAG, false);
            PantsirChunkLease.observe(entity);
        }
        if (!tag.m_128471_(OWNER_NOTICE_TAG)) {
            tag.m_128379_(OWNER_NOTICE_TAG, true);
            player.m_5661_(Component.m_237113_(PantsirControls.isAutoOperatorEnabled(entity)
                    ? "§aПанцирь-С1: ИИ включён. Shift + ПКМ пустой рукой — выключить"
                    : "§eПанцирь-С1: ИИ выключен. Shift + ПКМ пустой рукой — включить"), true);
        }
    }

    /**
     * Returns the stored owner only if that player is in this level's player list. An owner in
     * another level counts as missing, so tick falls back to the nearest player, who then takes
     * over the claim.
     */
    private static ServerPlayer resolveOwner(ServerLevel level, PantsirS1Entity entity) {
        CompoundTag tag = entity.getPersistentData();
        if (!tag.m_128403_(OWNER_TAG)) {
            return null;
        }
        UUID ownerId = tag.m_128342_(OWNER_TAG);
        for (ServerPlayer player : level.m_6907_()) {
            if (ownerId.equals(player.m_20148_())) {
                return player;
            }
        }
        return null;
    }

    private static ServerPlayer nearestPlayer(ServerLevel level, Vec3 center, double radius) {
        // Keeps the live player with the smallest squared distance strictly below radius². On a
        // tie the earlier player in the list wins, and null means none qualified.
        double bestSq = radius * radius;
        ServerPlayer best = null;
        for (ServerPlayer player : level.m_6907_()) {
            if (!player.m_6084_()) {
                continue;
            }
            double distSq = player.m_20182_().m_82557_(center);
            if (distSq < bestSq) {
                bestSq = distSq;
                best = player;
            }
        }
        return best;
    }

    private static Entity findBestTarget(ServerLevel level, PantsirS1Entity entity,
                                         ServerPlayer owner, DefenseState state) {
        // The point 3.3 above the vehicle is used only for the approach bonus; line-of-sight rays
        // use their own 3.5 offset.
        Vec3 radar = entity.m_20182_().m_82520_(0.0D, 3.3D, 0.0D);
        Entity best = null;
        double bestScore = -Double.MAX_VALUE;
        for (Entity candidate : level.m_45933_(entity,
                entity.m_20191_().m_82400_(RADAR_RANGE))) {
            if (!isTargetUsable(candidate, entity, owner)) {
                continue;
            }
            Vec3 center = candidate.m_20191_().m_82399_();
            double distance = entity.m_20182_().m_82554_(center);
            if (distance > RADAR_RANGE || !hasLineOfSight(level, entity, candidate)) {
                continue;
            }
            // Zero active interceptors are passed here, so only the range, receding and
            // target-hold decisions filter. Beyond cannon range those three exclude a candidate,
            // since there only a missile could engage it.
            MissileEngagementPolicy.Decision missileEligibility = state.missilePolicy.check(
                    candidate.m_20148_(), distance, closingSpeed(candidate, entity),
                    level.m_46467_(), 0);
            if (distance > CANNON_RANGE && (missileEligibility == MissileEngagementPolicy.Decision.RANGE
                    || missileEligibility == MissileEngagementPolicy.Decision.RECEDING
                    || missileEligibility == MissileEngagementPolicy.Decision.TARGET_HOLD)) {
                continue;
            }

            // Score is threat class minus distance. Example: a drone 200 away scores 4300 - 200 =
            // 4100, and a missile 300 away with 12 blocks of clear air scores 6500 - 300 + 1400 =
            // 7600. The current target gets +250, so a slightly better candidate does not make the
            // turret switch. A missile-like target without that clearance gets -3600 instead.
            double score = threatClass(candidate) - distance;
            if (candidate == state.target) {
                score += 250.0D;
            }
            if (state.deferredTargetTicks > 0 && candidate.m_19879_() == state.deferredTargetId) {
                score -= 7_000.0D;
            }
            if (isMissileLike(candidate)) {
                score += hasBlockClearance(level, entity, center, 12.0D) ? 1_400.0D : -3_600.0D;
            }
            Vec3 velocity = candidate.m_20184_();
            // Below 0.05 per tick (squared 0.0025) no bonus is added. Otherwise the cosine between
            // heading and direction to the radar point, floored at zero, scales 1800, so a
            // receding target gets no bonus and no penalty.
            if (velocity.m_82556_() > 0.0025D) {
                Vec3 toDefense = radar.m_82546_(center).m_82541_();
                score += Math.max(0.0D, velocity.m_82541_().m_82526_(toDefense)) * 1_800.0D;
            }
            if (score > bestScore) {
                bestScore = score;
                best = candidate;
            }
        }
        return best;
    }

    private static boolean isTargetUsable(Entity candidate, PantsirS1Entity entity, ServerPlayer owner) {
        // Checks run in order: liveness, self, the site's own missiles, wrecks, level membership,
        // range 12 to RADAR_RANGE, friendly codes, protected crew, then type rules. Anything
        // matching no type rule is rejected.
        if (candidate == null || !candidate.m_6084_() || candidate == entity
                || candidate instanceof PantsirMissileEntity) {
            return false;
        }
        if (candidate instanceof VehicleEntity vehicle && vehicle.isWreck()) {
            return false;
        }
        // The candidate must be in the same level and pass the m_146911_, m_46749_ and UUID-lookup
        // checks. The lookup check rejects an entity object that the level no longer returns for
        // its own UUID.
        if (!(entity.m_9236_() instanceof ServerLevel level) || candidate.m_9236_() != level
                || candidate.m_146911_() != null || !level.m_46749_(candidate.m_20183_())
                || level.m_8791_(candidate.m_20148_()) != candidate) {
            return false;
        }
        double distance = candidate.m_20182_().m_82554_(entity.m_20182_());
        if (distance < 12.0D || distance > RADAR_RANGE) {
            return false;
        }
        if (FriendlyAircraftCodes.matches(entity, candidate)) {
            return false;
        }
        // Protected-crew checks apply only to VehicleEntity candidates and run before the type
        // rules, so an aircraft carrying a protected passenger is never engaged.
        if (candidate instanceof VehicleEntity && hasProtectedCrew(candidate, owner)) {
            return false;
        }

        // Type tests use the lower-cased simple class name, so any class whose name contains these
        // substrings qualifies, even if it is not a DroneEntity.
        String name = candidate.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (isMissileLike(candidate)) {
            // Missiles count only while they approach this site.
            return isIncomingProjectile(candidate, entity);
        }
        if (candidate instanceof DroneEntity || name.contains("drone") || name.contains("shahed")
                || name.contains("geranium") || name.contains("bayraktar")) {
            return isActuallyAirborne(level, candidate);
        }
        if (candidate instanceof VehicleEntity vehicle) {
            try {
                // The vehicle type is compared as text. A null type becomes "null" and matches
                // nothing, and an exception while reading it falls through to false.
                String vehicleType = String.valueOf(vehicle.getVehicleType());
                boolean nh90 = "EMPTY".equals(vehicleType)
                        && "vvp:nh_90".equals(String.valueOf(ForgeRegistries.ENTITY_TYPES
                        .getKey(candidate.m_6095_())));
                return ("HELICOPTER".equals(vehicleType) || "AIRPLANE".equals(vehicleType) || nh90)
                        && isActuallyAirborne(level, candidate);
            } catch (RuntimeException ignored) {
                // A vehicle whose type cannot be read is not targeted.
            }
        }
        return false;
    }

    /** True if any passenger, including nested passengers, is protected. */
    private static boolean hasProtectedCrew(Entity vehicle, ServerPlayer operator) {
        for (Entity passenger : vehicle.m_20197_()) {
            // Each passenger is tested with the whole vehicle as the target, so
            // isProtectedCivilian's occupied-aircraft rule applies to players riding it. The
            // recursion follows the riding chain.
            if (passenger instanceof LivingEntity living && isProtectedCivilian(living, operator, vehicle)) {
                return true;
            }
            if (hasProtectedCrew(passenger, operator)) {
                return true;
            }
        }
        return false;
    }

    /** A projectile/drone is an incoming hostile only if it approaches the protected site. */
    private static boolean isIncomingProjectile(Entity projectile, PantsirS1Entity site) {
        // Non-finite speeds, and speeds under 0.05 per tick, are not incoming. A projectile
        // sitting essentially on the site's position is.
        Vec3 velocity = projectile.m_20184_();
        double speedSq = velocity.m_82556_();
        if (!Double.isFinite(speedSq) || speedSq < 0.0025D) {
            return false;
        }
        Vec3 position = projectile.m_20191_().m_82399_();
        Vec3 toSite = site.m_20182_().m_82546_(position);
        double distanceSq = toSite.m_82556_();
        if (distanceSq < 1.0E-6D) {
            return true;
        }
        // If the projectile is moving away from this site, it is not a threat to shoot down here.
        double closing = velocity.m_82526_(toSite.m_82541_());
        if (closing <= 0.0D) {
            return false;
        }
        // closestFraction is the tick count t that minimises |position + v·t − site|, namely
        // dot(v, toSite)/|v|², clamped to [0, lookAhead]. Example: speed 2 heading straight at a
        // site 300 away gives 150 ticks. That fits within 160 for a MissileProjectile but is
        // clamped to 80 otherwise, which leaves the projectile 140 short of the site.
        double lookAhead = projectile instanceof MissileProjectile ? 160.0D : 80.0D;
        double closestFraction = Math.max(0.0D, Math.min(lookAhead, velocity.m_82526_(toSite) / speedSq));
        Vec3 closest = position.m_82549_(velocity.m_82490_(closestFraction));
        double threatRadius = Math.max(CANNON_RANGE, 220.0D);
        // Incoming means within cannon range now, or a predicted closest point within
        // max(CANNON_RANGE, 220) of the site.
        return Math.sqrt(distanceSq) <= CANNON_RANGE
                || closest.m_82557_(site.m_20182_()) <= threatRadius * threatRadius;
    }

    /** Vehicles on the ground, parked, or taxiing are not legitimate autonomous targets. */
    private static boolean isActuallyAirborne(ServerLevel level, Entity target) {
        // Missile-like targets always count as airborne. Otherwise a vertical speed above 0.06 per
        // tick, or a horizontal speed above 0.2 per tick (squared 0.04), is enough.
        if (isMissileLike(target)) {
            return true;
        }
        Vec3 velocity = target.m_20184_();
        double horizontalSq = velocity.f_82479_ * velocity.f_82479_
                + velocity.f_82481_ * velocity.f_82481_;
        if (Math.abs(velocity.f_82480_) > 0.06D || horizontalSq > 0.04D) {
            return true;
        }
        Vec3 center = target.m_20191_().m_82399_();
        // A slow target is probed straight down from its box centre by max(3.5, m_20206_() + 2.5).
        // With no block in reach it counts as airborne. With ground in reach it counts only if
        // m_20096_() is false and its total speed is above 0.05 per tick.
        double probe = Math.max(3.5D, target.m_20206_() + 2.5D);
        BlockHitResult ground = level.m_45547_(new ClipContext(
                center, center.m_82520_(0.0D, -probe, 0.0D),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, target));
        if (ground != null && ground.m_6662_() != HitResult.Type.MISS) {
            return !target.m_20096_() && velocity.m_82556_() > 0.0025D;
        }
        return true;
    }

    private static double threatClass(Entity candidate) {
        // Base scores are 6500, 5200, 4300 and 2600. Names containing glidebomb also contain bomb,
        // so isMissileLike already gives them 6500 before the 5200 branch is reached.
        if (isMissileLike(candidate)) {
            return 6_500.0D;
        }
        String name = candidate.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        if (name.contains("shahed") || name.contains("geranium") || name.contains("glidebomb")
                || name.contains("glide_bomb")) {
            return 5_200.0D;
        }
        if (candidate instanceof DroneEntity || name.contains("drone") || name.contains("bayraktar")) {
            return 4_300.0D;
        }
        return 2_600.0D;
    }

    private static boolean isMissileLike(Entity target) {
        // A loose substring match. Anything it accepts is treated as airborne by
        // isActuallyAirborne and must pass isIncomingProjectile to be targeted.
        if (target instanceof MissileProjectile) {
            return true;
        }
        String name = target.getClass().getSimpleName().toLowerCase(Locale.ROOT);
        return name.contains("missile") || name.contains("rocket") || name.contains("bomb")
                || name.contains("shellprojectile");
    }

    private static boolean hasLineOfSight(ServerLevel level, PantsirS1Entity entity, Entity target) {
        // The ray starts 3.5 above the vehicle and ignores fluids. A block hit still counts as
        // visible when it lies within max(2.5, m_20206_()) of the target centre, so targets
        // touching cover are kept.
        Vec3 from = entity.m_20182_().m_82520_(0.0D, 3.5D, 0.0D);
        Vec3 to = target.m_20191_().m_82399_();
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        return hit == null || hit.m_6662_() == HitResult.Type.MISS
                || hit.m_82450_().m_82554_(to) < Math.max(2.5D, target.m_20206_());
    }

    private static boolean isCannonShotSafe(ServerLevel level, PantsirS1Entity source, ServerPlayer owner,
                                            Entity target, Vec3 muzzle, Vec3 targetCenter) {
        // Cannon shot needs: no fresh friendly-code match, a block-free line from muzzle to lead
        // point, 4.5 of clear air around the lead point, and no protected living entity within 4
        // of that line.
        return !FriendlyAircraftCodes.matchesFresh(source, target)
                && hasClearBlockPath(level, source, muzzle, targetCenter)
                && hasBlockClearance(level, source, targetCenter, 4.5D)
                && !hasProtectedEntityNearSegment(level, owner, target, muzzle, targetCenter, 4.0D);
    }

    private static boolean isMissileShotSafe(ServerLevel level, PantsirS1Entity source, ServerPlayer owner,
                                             Entity target, Vec3 muzzle, Vec3 targetCenter) {
        // A zero shot vector refuses the launch. Otherwise the checks cover the first 28 blocks
        // along the launcher's shot vector and the line to the lead point. They also require clear
        // air around both the current and predicted target centre, no protected entity within 5 of
        // the first segment, and none within 14 of either target point.
        Vec3 shoot = normalized(source.getShootVec(MISSILE_WEAPON, 1.0F));
        if (shoot.m_82556_() < 1.0E-8D) {
            return false;
        }
        Vec3 clearPoint = muzzle.m_82549_(shoot.m_82490_(28.0D));
        Vec3 targetCenterNow = target.m_20191_().m_82399_();
        return !FriendlyAircraftCodes.matchesFresh(source, target)
                && hasClearBlockPath(level, source, muzzle, clearPoint)
                && hasClearBlockPath(level, source, muzzle, targetCenter)
                && hasBlockClearance(level, source, targetCenterNow, MISSILE_BLOCK_CLEARANCE)
                && hasBlockClearance(level, source, targetCenter, MISSILE_BLOCK_CLEARANCE)
                && !hasProtectedEntityNearSegment(level, owner, target, muzzle, clearPoint, 5.0D)
                && !hasProtectedEntityNearPoint(level, owner, target, targetCenterNow, 14.0D)
                && !hasProtectedEntityNearPoint(level, owner, target, targetCenter, 14.0D);
    }

    private static boolean hasClearBlockPath(ServerLevel level, Entity source, Vec3 from, Vec3 to) {
        // Blocks only. Entities are tested separately by the protected-entity helpers.
        HitResult hit = level.m_45547_(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, source));
        return hit == null || hit.m_6662_() == HitResult.Type.MISS;
    }

    /** Checks that no block lies within the radius in any of 26 directions around the point. */
    private static boolean hasBlockClearance(ServerLevel level, Entity source, Vec3 center, double radius) {
        // Stops at the first blocked ray, so a call costs at most 26 ray casts. findBestTarget
        // runs it for each missile-like candidate, and the missile check runs it twice.
        for (Vec3 direction : CLEARANCE_DIRECTIONS) {
            if (!hasClearBlockPath(level, source, center, center.m_82549_(direction.m_82490_(radius)))) {
                return false;
            }
        }
        return true;
    }

    private static boolean hasProtectedEntityNearPoint(ServerLevel level, ServerPlayer operator,
                                                       Entity target, Vec3 point, double radius) {
        // A box query narrows the set, then an exact sphere test runs on each entity's box centre.
        // The filter reuses isProtectedCivilian, so the target itself never counts.
        AABB search = new AABB(point, point).m_82400_(radius);
        double radiusSq = radius * radius;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, search,
                candidate -> isProtectedCivilian(candidate, operator, target))) {
            if (living.m_20191_().m_82399_().m_82557_(point) <= radiusSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasProtectedEntityNearSegment(ServerLevel level, ServerPlayer operator,
                                                         Entity target, Vec3 from, Vec3 to, double radius) {
        // The box over both endpoints, inflated by the radius, contains every point within that
        // radius of the segment. distanceToSegmentSquared then does the exact test.
        AABB search = new AABB(from, to).m_82400_(radius);
        double radiusSq = radius * radius;
        for (LivingEntity living : level.m_6443_(LivingEntity.class, search,
                candidate -> isProtectedCivilian(candidate, operator, target))) {
            if (distanceToSegmentSquared(living.m_20191_().m_82399_(), from, to) <= radiusSq) {
                return true;
            }
        }
        return false;
    }

    private static boolean isProtectedCivilian(LivingEntity living, ServerPlayer operator, Entity target) {
        // The dead and the target itself are never protected. Only players riding directly in the
        // targeted aircraft, checked through m_20201_, fall under the special rule below.
        if (!living.m_6084_() || living == target) {
            return false;
        }
        if (living instanceof Player && target instanceof VehicleEntity targetVehicle
                && living.m_20201_() == target && isAircraft(targetVehicle)
                && DroneFixesConfig.targetOccupiedAircraft()) {
            // Players flying the targeted aircraft are protected only as the owner (unless the
            // testing option allows it) or as the owner's allies.
            if (living == operator) {
                return !DroneFixesConfig.allowOwnerAircraftForTesting();
            }
            return operator.m_7307_(living);
        }
        // Outside that case the owner and the owner's allies (m_7307_) are always protected.
        // Players, villagers, iron golems and animals are protected per config switch.
        return living == operator
                || operator.m_7307_(living)
                || (DroneFixesConfig.protectPlayers() && living instanceof Player)
                || (DroneFixesConfig.protectVillagers() && living instanceof Villager)
                || (DroneFixesConfig.protectGolems() && living instanceof IronGolem)
                || (DroneFixesConfig.protectAnimals() && living instanceof Animal);
    }

    private static boolean isAircraft(VehicleEntity vehicle) {
        // Same set of aircraft types as isTargetUsable, plus DRONE. A null type becomes "null" and
        // matches none of them.
        String type = String.valueOf(vehicle.getVehicleType());
        return "HELICOPTER".equals(type) || "AIRPLANE".equals(type) || "DRONE".equals(type)
                || ("EMPTY".equals(type) && "vvp:nh_90".equals(String.valueOf(
                ForgeRegistries.ENTITY_TYPES.getKey(vehicle.m_6095_()))));
    }

    /**
     * Projects the point onto the segment, clamps the parameter to [0, 1] and returns the squared
     * distance to the nearest point. Example: segment (0,0,0) to (10,0,0) and point (15,3,0) give
     * alpha 150/100 = 1.5, clamped to 1, so the result is 25 + 9 = 34. Segments shorter than 1e-4
     * fall back to the start point.
     */
    private static double distanceToSegmentSquared(Vec3 point, Vec3 from, Vec3 to) {
        Vec3 segment = to.m_82546_(from);
        double lengthSquared = segment.m_82556_();
        if (lengthSquared < 1.0E-8D) {
            return point.m_82557_(from);
        }
        double alpha = Math.max(0.0D, Math.min(1.0D,
                point.m_82546_(from).m_82526_(segment) / lengthSquared));
        return point.m_82557_(from.m_82549_(segment.m_82490_(alpha)));
    }

    private static Vec3 predictedAimPoint(Entity target, Vec3 gunOrigin, double distance, boolean projectile) {
        // Flight time is distance/23 capped at 35 ticks for the cannon flag, or distance/8 capped
        // at 6 ticks otherwise. The target centre moves ahead by velocity × time, and for the
        // cannon it is also raised by 0.015·t². Example: a cannon shot at 230 gives 10 ticks and a
        // 1.5 rise; missile mode at 80 gives min(6, 10) = 6 ticks.
        Vec3 current = target.m_20191_().m_82399_();
        double estimatedTime = Math.min(
                projectile ? 35.0D : 6.0D, distance / Math.max(0.1D, projectile ? 23.0D : 8.0D));
        Vec3 advanced = current.m_82549_(target.m_20184_().m_82490_(estimatedTime));
        if (projectile) {
            advanced = advanced.m_82520_(0.0D, 0.015D * estimatedTime * estimatedTime, 0.0D);
        }
        return advanced;
    }

    private static Vec3 normalized(Vec3 vector) {
        // Zero-safe normalize: null or near-zero input gives the zero vector instead of NaN
        // components.
        return vector == null || vector.m_82556_() < 1.0E-8D ? Vec3.f_82478_ : vector.m_82541_();
    }

    private static boolean weaponReady(PantsirS1Entity entity, String weapon) {
        // True only when gun data exists and canShoot passes. Otherwise, if a reload should start,
        // it is started inside modifyGunData after the condition is checked again on the value
        // being modified, and this tick still returns false. Any runtime exception counts as not
        // ready.
        try {
            GunData data = entity.getGunData(weapon);
            if (data == null) {
                return false;
            }
            if (data.canShoot(entity.getAmmoSupplier())) {
                return true;
            }
            if (data.shouldStartReloading(entity.getAmmoSupplier())) {
                entity.modifyGunData(weapon, value -> {
                    if (value.shouldStartReloading(entity.getAmmoSupplier())) {
                        value.startReload();
                    }
                });
            }
            return false;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    private static String waitingReason(PantsirS1Entity entity, MissileEngagementPolicy.Decision decision) {
        // Maps the policy decision to a HOLD status. READY here means the hold came from
        // elsewhere: a pending launch, the local missile cooldown or the launcher's gun data. The
        // text tells these apart only by whether the missile gun data reports reloading.
        return switch (decision) {
            case RANGE -> "Цель вне ракетной дальности";
            case RECEDING -> "Дальняя цель удаляется";
            case IN_FLIGHT -> "По цели уже летит перехватчик";
            case COOLDOWN -> "Пауза между пусками";
            case RATE_LIMIT -> "Исчерпан минутный лимит ракет";
            case TARGET_HOLD -> "Две попытки: ожидание сближения цели";
            case READY -> entity.getGunData(MISSILE_WEAPON).reloading()
                    ? "Перезарядка ракет" : "Ракеты не готовы: проверь боезапас";
        };
    }

    public static String describe(PantsirS1Entity entity) {
        // Read-only, so STATES.get never creates state. Priority is: operator off, crew seated,
        // then the stored status, which is replaced when the owner cannot be resolved. The rounded
        // distance to the held target is appended.
        if (!PantsirControls.isAutoOperatorEnabled(entity)) {
            return "ИИ-оператор выключен";
        }
        if (seatedOperator(entity) != null) {
            return "Ручное управление: автоматика уступает место экипажу";
        }
        DefenseState state = STATES.get(entity);
        String mode = state == null ? "Ещё нет данных оператора" : state.status;
        if (entity.m_9236_() instanceof ServerLevel level && resolveOwner(level, entity) == null) {
            mode = "Владелец недоступен: сядь в Панцирь и выйди";
        }
        String target = state == null || state.target == null ? ""
                : " · цель " + Math.round(entity.m_20182_().m_82554_(state.target.m_20182_())) + " бл.";
        return "Ракеты: " + entity.getGunData(MISSILE_WEAPON).ammo.get() + " · " + mode + target;
    }

    private static boolean fire(PantsirS1Entity entity, ServerPlayer owner, String weapon) {
        try {
            // Needs the native locked target written by setNativeLock earlier in the same tick,
            // and an existing state. The shot goes through vehicleShoot with the owner as shooter,
            // aimed at the target's box centre.
            Entity target = entity.getLockedTarget();
            DefenseState state = STATES.get(entity);
            if (target == null || state == null) {
                return false;
            }
            if (MISSILE_WEAPON.equals(weapon)) {
                // Remember missiles already in flight so the new one can be told apart.
                state.previousMissiles.clear();
                // Live missiles within 48 of the vehicle are snapshot so the next
                // bindPendingMissile can skip them. The pending launch then expires 20 ticks
                // later.
                ServerLevel level = (ServerLevel) entity.m_9236_();
                for (PantsirMissileEntity missile : level.m_6443_(PantsirMissileEntity.class,
                        entity.m_20191_().m_82400_(48.0D), Entity::m_6084_)) {
                    state.previousMissiles.add(missile.m_20148_());
                }
                state.pendingTarget = target.m_20148_();
                state.pendingOwner = owner.m_20148_();
                state.pendingDistance = entity.m_20182_().m_82554_(target.m_20191_().m_82399_());
                state.pendingUntil = level.m_46467_() + 20L;
            } else {
                // A shell spawned within two ticks is bound to this site.
                state.pendingCannonOwner = owner.m_20148_();
                // bindCannonProjectile reads this owner and the 2-tick window.
                state.pendingCannonUntil = entity.m_9236_().m_46467_() + 2L;
            }
            entity.vehicleShoot(owner, weapon, target.m_20148_(), target.m_20191_().m_82399_());
            return true;
        } catch (RuntimeException e) {
            // On failure only the pending missile marker is cleared; the cannon window simply runs
            // out. The caller then sets a 40-tick missile cooldown.
            DefenseState state = STATES.get(entity);
            if (state != null) {
                state.pendingTarget = null;
            }
            LogManager
                    .getLogger("SAMPLEMAKER / Pantsir")
                    .error("Native weapon failed: " + weapon, e);
            return false;
        }
    }

    /** On spawn, binds a small cannon shell to the recent launcher whose owner fired it. */
    public static void bindCannonProjectile(Entity projectile) {
        // Only small_cannon_shell projectiles of type FastThrowableProjectile, on a server level
        // and with an m_19749_ owner, are considered.
        if (!(projectile.m_9236_() instanceof ServerLevel level)
                || !(projectile instanceof FastThrowableProjectile shell)
                || !"superbwarfare:small_cannon_shell".equals(
                String.valueOf(ForgeRegistries.ENTITY_TYPES.getKey(projectile.m_6095_())))) {
            return;
        }
        Entity projectileOwner = shell.m_19749_();
        if (projectileOwner == null) {
            return;
        }
        synchronized (STATES) {
            // Binds to the first launcher in the same level whose cannon window is still open,
            // whose pending cannon owner matches the shell owner, and whose cannon muzzle is
            // within 16 blocks (squared 256). The shell is tagged with the launcher UUID and the
            // launcher is passed to m_5602_.
            for (Map.Entry<PantsirS1Entity, DefenseState> entry : STATES.entrySet()) {
                PantsirS1Entity launcher = entry.getKey();
                DefenseState state = entry.getValue();
                if (launcher.m_9236_() == level && level.m_46467_() <= state.pendingCannonUntil
                        && projectileOwner.m_20148_().equals(state.pendingCannonOwner)
                        && projectile.m_20182_().m_82557_(launcher.getShootPos(CANNON_WEAPON, 1.0F)) <= 256.0D) {
                    projectile.getPersistentData().m_128362_("PantsirSmartLauncher", launcher.m_20148_());
                    shell.m_5602_(launcher);
                    return;
                }
            }
        }
    }

    private static double closingSpeed(Entity target, PantsirS1Entity entity) {
        // Dot product of target velocity with the unit vector from target to site, in blocks per
        // tick. It is positive while approaching and negative while receding; moving 1.5 per tick
        // straight at the site gives 1.5.
        Vec3 line = entity.m_20182_().m_82546_(target.m_20191_().m_82399_()).m_82541_();
        return target.m_20184_().m_82526_(line);
    }

    private static void bindPendingMissile(ServerLevel level, PantsirS1Entity entity, DefenseState state) {
        // Runs at the start of each tick until a new missile is found, or until the target
        // vanishes or the 20-tick window passes.
        if (state.pendingTarget == null) {
            return;
        }
        Entity target = level.m_8791_(state.pendingTarget);
        if (target == null || !target.m_6084_() || level.m_46467_() > state.pendingUntil) {
            state.pendingTarget = null;
            return;
        }
        for (PantsirMissileEntity missile : level.m_6443_(PantsirMissileEntity.class,
                entity.m_20191_().m_82400_(48.0D), Entity::m_6084_)) {
            if (state.previousMissiles.contains(missile.m_20148_())) {
                continue;
            }
            Entity missileOwner = missile.m_19749_();
            boolean boundByLauncher = missile.getLauncherId() == entity.m_19879_();
            // A missile is taken as this launch if it is not in the snapshot and its launcher id
            // is this vehicle's id. It also counts if its launcher id is negative, its owner is
            // the pending owner, and it targets the pending UUID or has no target while no other
            // site has a launch pending for that owner. A missile whose m_19749_ is the vehicle
            // itself also counts.
            boolean boundByOwner = missile.getLauncherId() < 0 && missileOwner != null
                    && missileOwner.m_20148_().equals(state.pendingOwner)
                    && (target.m_20148_().toString().equals(missile.getTargetUUID())
                    || ((missile.getTargetUUID() == null || missile.getTargetUUID().isBlank()
                    || "none".equals(missile.getTargetUUID())) && onlyPendingForOwner(state)));
            if (!boundByLauncher && !boundByOwner && missileOwner != entity) {
                continue;
            }
            // The first match is pointed at the target, its lost-target state is cleared, gravity
            // is set to zero, rotation is taken from its velocity, and it is tagged with this
            // launcher. The launch is then recorded using the distance measured when it was fired.
            missile.m_5602_(entity);
            missile.setTargetUUID(target.m_20148_().toString());
            missile.setTargetPos(target.m_20191_().m_82399_());
            missile.setLostTarget(false);
            missile.setLostTargetTick(0);
            missile.setCustomGravity(0.0F);
            missile.setInitialRotation(missile.m_20184_());
            missile.getPersistentData().m_128362_("PantsirSmartLauncher", entity.m_20148_());
            state.missilePolicy.recordLaunch(state.pendingTarget, state.pendingDistance, level.m_46467_());
            state.pendingTarget = null;
            return;
        }
    }

    private static boolean onlyPendingForOwner(DefenseState state) {
        // pendingOwner is always set together with pendingTarget in fire. When two sites share an
        // owner, an untargeted missile could belong to either, so owner-only binding is allowed
        // only while this state is the sole pending launch for that owner.
        synchronized (STATES) {
            for (DefenseState other : STATES.values()) {
                if (other != state && other.pendingTarget != null && state.pendingOwner.equals(other.pendingOwner)) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Discards a smart-launched missile whose target carries a friendly aircraft code. */
    public static boolean cancelFriendlyMissile(PantsirMissileEntity missile) {
        // Returns true only after discarding a tagged missile whose launcher is still a
        // PantsirS1Entity in this level and whose target resolves and passes matchesFresh. A
        // malformed target UUID string returns false.
        if (!(missile.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        CompoundTag tag = missile.getPersistentData();
        if (!tag.m_128403_("PantsirSmartLauncher")) {
            return false;
        }
        Entity launcher = level.m_8791_(tag.m_128342_("PantsirSmartLauncher"));
        if (!(launcher instanceof PantsirS1Entity launcherEntity)) {
            return false;
        }
        Entity target;
        try {
            target = level.m_8791_(UUID.fromString(missile.getTargetUUID()));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        if (target == null || !FriendlyAircraftCodes.matchesFresh(launcherEntity, target)) {
            return false;
        }
        missile.m_146870_();
        return true;
    }

    /** Steers a smart-launched interceptor toward its target with a bounded turn rate. */
    public static boolean guideInterceptor(Ru9m336MissileEntity projectile) {
        // Only tagged, non-distracted PantsirMissileEntity instances are handled. False leaves the
        // missile alone; true means this call handled it this tick, which includes discarding it.
        if (!(projectile instanceof PantsirMissileEntity missile)
                || !(projectile.m_9236_() instanceof ServerLevel level)
                || !projectile.getPersistentData().m_128403_("PantsirSmartLauncher")
                || missile.isDistracted()) {
            return false;
        }
        Entity target;
        try {
            target = level.m_8791_(UUID.fromString(missile.getTargetUUID()));
        } catch (IllegalArgumentException ignored) {
            return false;
        }
        if (target == null || !target.m_6084_()) {
            return false;
        }
        Entity launcher = level.m_8791_(projectile.getPersistentData().m_128342_("PantsirSmartLauncher"));
        // A missing launcher, or a target farther from the launcher than the missile maximum
        // range, gets the missile discarded.
        if (launcher == null || launcher.m_20182_().m_82554_(target.m_20182_())
                > DroneFixesConfig.missileMaximumRange()) {
            missile.m_146870_();
            return true;
        }
        // The launcher's proximity fuse also runs from the missile's side, and steering stops if
        // that burst killed or exploded this missile.
        if (launcher instanceof PantsirS1Entity defenseSite) {
            ServerPlayer owner = resolveOwner(level, defenseSite);
            if (owner != null) {
                detonateCloseInterceptors(level, defenseSite, owner);
            }
            if (!missile.m_6084_() || missile.getExploded()) {
                return true;
            }
        }

        Vec3 toTarget = target.m_20191_().m_82399_().m_82546_(missile.m_20182_());
        Vec3 targetVelocity = target.m_20184_();
        // Aims at the target centre plus velocity × lead time, using speed 8.4 with the lead time
        // capped at 2 ticks, then normalizes.
        Vec3 lead = toTarget.m_82549_(targetVelocity.m_82490_(Math.min(2.0D,
                InterceptionGeometry.leadTime(toTarget.f_82479_, toTarget.f_82480_, toTarget.f_82481_,
                        targetVelocity.f_82479_, targetVelocity.f_82480_, targetVelocity.f_82481_,
                        8.4D)))).m_82541_();
        Vec3 current = normalized(missile.m_20184_());
        if (lead.m_82556_() < 1.0E-8D || current.m_82556_() < 1.0E-8D) {
            return true;
        }

        // facing is clamped so rounding cannot push acos out of range. Below -0.5 (more than 120
        // degrees off) after tick 3 of f_19797_, the missile is discarded.
        double facing = Math.max(-1.0D, Math.min(1.0D, current.m_82526_(lead)));
        if (facing < -0.5D && missile.f_19797_ > 3) {
            // It already missed and would need to reverse; discard it.
            missile.m_146870_();
            return true;
        }

        // The turn limit grows by 1.25 degrees per f_19797_ tick, clamped to 1.5–15 degrees; at 4
        // ticks that is 5 degrees, and from 12 ticks on it is 15. Past the limit, direction is
        // current rotated toward lead by exactly the limit, using cos and sin with the unit vector
        // of lead perpendicular to current.
        double maximum = Math.toRadians(Math.min(15.0D, Math.max(1.5D, missile.f_19797_ * 1.25D)));
        double angle = Math.acos(facing);
        Vec3 direction = lead;
        if (angle > maximum) {
            Vec3 side = lead.m_82546_(current.m_82490_(facing)).m_82541_();
            direction = current.m_82490_(Math.cos(maximum))
                    .m_82549_(side.m_82490_(Math.sin(maximum))).m_82541_();
        }
        // Speed is fixed at 8.4 per tick, the same figure used for the lead time. Motion is synced
        // on even ticks only.
        Vec3 velocity = direction.m_82490_(8.4D);
        missile.m_20256_(velocity);
        missile.setInitialRotation(velocity);
        if (missile.f_19797_ % 2 == 0) {
            missile.syncMotion();
        }
        return true;
    }

    private static int activeInterceptors(ServerLevel level, PantsirS1Entity entity, Entity target) {
        // Counts live missiles within RADAR_RANGE already aimed at this target's UUID, plus
        // launches pending on any site, this one included. The policy receives this total.
        int active = 0;
        for (PantsirMissileEntity missile : level.m_6443_(PantsirMissileEntity.class,
                entity.m_20191_().m_82400_(RADAR_RANGE), Entity::m_6084_)) {
            if (target.m_20148_().toString().equals(missile.getTargetUUID())) {
                active++;
            }
        }
        synchronized (STATES) {
            for (DefenseState state : STATES.values()) {
                if (target.m_20148_().equals(state.pendingTarget)) {
                    active++;
                }
            }
        }
        return active;
    }

    private static void detonateCloseInterceptors(ServerLevel level, PantsirS1Entity entity, ServerPlayer operator) {
        // Only missiles carrying this vehicle's UUID in the launcher tag are examined. Those with
        // a malformed target id, a vanished target or a target no longer usable from this site are
        // discarded.
        for (PantsirMissileEntity missile : level.m_6443_(PantsirMissileEntity.class,
                entity.m_20191_().m_82400_(RADAR_RANGE), Entity::m_6084_)) {
            CompoundTag tag = missile.getPersistentData();
            if (!tag.m_128403_("PantsirSmartLauncher")
                    || !entity.m_20148_().equals(tag.m_128342_("PantsirSmartLauncher"))) {
                continue;
            }
            // Skip rounds without a target or already exploded.
            String targetId = missile.getTargetUUID();
            if (targetId == null || targetId.isEmpty() || "none".equals(targetId) || missile.getExploded()) {
                continue;
            }
            Entity target;
            try {
                target = level.m_8791_(UUID.fromString(targetId));
            } catch (IllegalArgumentException ignored) {
                missile.m_146870_();
                continue;
            }
            if (target == null || !isTargetUsable(target, entity, operator)) {
                missile.m_146870_();
                continue;
            }

            // Closest approach of missile and target over the last tick.
            Vec3 relativePosition = missile.m_20182_().m_82546_(missile.m_20184_());
            Vec3 targetPosition = target.m_20191_().m_82399_();
            Vec3 targetVelocity = target.m_20184_();
            Vec3 targetStart = targetPosition.m_82546_(targetVelocity);
            Vec3 relativeDelta = relativePosition.m_82546_(targetStart);
            Vec3 relativeVelocity = missile.m_20184_().m_82546_(targetVelocity);
            double fraction = InterceptionGeometry.fraction(relativeDelta.f_82479_, relativeDelta.f_82480_,
                    relativeDelta.f_82481_, relativeVelocity.f_82479_, relativeVelocity.f_82480_,
                    relativeVelocity.f_82481_);
            Vec3 missileClosest = relativePosition.m_82549_(missile.m_20184_().m_82490_(fraction));
            Vec3 targetClosest = targetStart.m_82549_(targetVelocity.m_82490_(fraction));
            // Bursts when the closest approach is within 7 blocks (squared 49), with 6.5 blocks of
            // clear air and no protected entity within 10 of the burst point. Shahed-named targets
            // that are still alive also take damage clamped to 24–60.
            if (missileClosest.m_82557_(targetClosest) <= 49.0D
                    && hasBlockClearance(level, entity, missileClosest, MISSILE_BLOCK_CLEARANCE)
                    && !hasProtectedEntityNearPoint(level, operator, target, missileClosest, 10.0D)) {
                missile.causeExplode(missileClosest);
                RocketInterception.neutralize(target, entity);
                // Shahed-type targets still alive also take direct warhead damage.
                if (target.getClass().getSimpleName().toLowerCase(Locale.ROOT).contains("shahed")
                        && target.m_6084_()) {
                    target.m_6469_(level.m_269111_().m_269525_(missile, operator),
                            Math.max(24.0F, Math.min(60.0F, missile.getExplosionDamage())));
                }
                missile.m_146870_();
            }
        }
    }

    private static void syncNativeAim(PantsirS1Entity entity, Vec3 direction) {
        // Writes the aim flag and direction components through the reflected accessors.
        // turretAutoAimFromVector runs even when those writes fail.
        try {
            EntityDataAccessor<Boolean> active = (EntityDataAccessor<Boolean>) AUTO_AIM_ACTIVE.get(null);
            EntityDataAccessor<Float> x = (EntityDataAccessor<Float>) AIM_DIR_X.get(null);
            EntityDataAccessor<Float> y = (EntityDataAccessor<Float>) AIM_DIR_Y.get(null);
            EntityDataAccessor<Float> z = (EntityDataAccessor<Float>) AIM_DIR_Z.get(null);
            entity.m_20088_().m_135381_(active, true);
            entity.m_20088_().m_135381_(x, (float) direction.f_82479_);
            entity.m_20088_().m_135381_(y, (float) direction.f_82480_);
            entity.m_20088_().m_135381_(z, (float) direction.f_82481_);
        } catch (IllegalAccessException | RuntimeException ignored) {
            // Fall back to turret aim alone.
        }
        entity.turretAutoAimFromVector(direction);
    }

    private static void disableNativeAim(PantsirS1Entity entity) {
        // Clears only the flag; the direction components are left as last written.
        try {
            EntityDataAccessor<Boolean> active = (EntityDataAccessor<Boolean>) AUTO_AIM_ACTIVE.get(null);
            entity.m_20088_().m_135381_(active, false);
        } catch (IllegalAccessException | RuntimeException ignored) {
        }
    }

    private static void setNativeLock(PantsirS1Entity entity, Entity target) {
        // fire reads getLockedTarget, so this must run before firing in the same tick.
        // clearNativeLock writes null and radar state 0, against 3 here.
        try {
            LOCKED_TARGET.set(entity, target);
            RADAR_STATE.setInt(entity, 3);
        } catch (IllegalAccessException ignored) {
        }
    }

    private static void clearNativeLock(PantsirS1Entity entity) {
        try {
            LOCKED_TARGET.set(entity, null);
            RADAR_STATE.setInt(entity, 0);
        } catch (IllegalAccessException ignored) {
        }
    }

    /**
     * Mutable per-vehicle state. The public hooks reach it through STATES, so cross-state scans
     * read it under the map lock.
     */
    private static final class DefenseState {
        /**
         * Built from config once, when the state is created, so config edits reach only vehicles
         * whose state is created afterwards.
         */
        private final MissileEngagementPolicy missilePolicy = new MissileEngagementPolicy(
                MISSILE_MIN_RANGE, DroneFixesConfig.missileMaximumRange(), CANNON_RANGE,
                DroneFixesConfig.missileCooldownTicks(), DroneFixesConfig.missileMaxPerMinute(),
                DroneFixesConfig.missileMaxPerTarget(), 64.0D);
        /**
         * UUIDs of missiles already alive when the last missile shot was requested;
         * bindPendingMissile skips them.
         */
        private final Set<UUID> previousMissiles = new HashSet<>();
        /**
         * Set by fire and cleared on binding, expiry or failure. While it is non-null no further
         * missile is launched, and activeInterceptors counts it.
         */
        private UUID pendingTarget;
        private UUID pendingOwner;
        private UUID pendingCannonOwner;
        /**
         * Game time up to which a spawned cannon shell may bind to this launcher.
         */
        private long pendingCannonUntil;
        private double pendingDistance;
        /**
         * Game time after which an unbound missile launch is given up.
         */
        private long pendingUntil;
        /**
         * Strong reference to the tracked entity, checked again each tick by isTargetUsable.
         */
        private Entity target;
        private int stableTicks;
        private int scanCooldown;
        private int missileCooldown;
        private int cannonCooldown;
        private int alertCooldown;
        // Consecutive ticks the selected weapon has been aligned with the aim direction.
        private int alignedTicks;
        private int safetyNoticeCooldown;
        // Consecutive ticks fire was held for safety.
        private int unsafeHoldTicks;
        // Target dropped after repeated safety holds, deprioritized while the ticks last.
        private int deferredTargetId;
        private int deferredTargetTicks;
        private String status = "Ожидание цели";

        /**
         * Zeroing scanCooldown makes the next decrement trigger a scan at once. Cooldowns, the
         * deferral and pending launches are kept.
         */
        private void clearTarget() {
            this.target = null;
            this.stableTicks = 0;
            this.alignedTicks = 0;
            this.unsafeHoldTicks = 0;
            this.scanCooldown = 0;
        }
    }
}
