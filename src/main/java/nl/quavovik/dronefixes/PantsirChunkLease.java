/*
 * Keeps the chunk under each Pantsir vehicle loaded while its automatic operator is on and its
 * recorded owner is alive and within missile range plus 32 blocks. observe() adds a vehicle, up to
 * 128, and updates its lease at once, and tick() refreshes every lease every 20 game ticks and
 * drops vehicles that fail its liveness check. update() and release() both call the level's chunk
 * source with TYPE, the chunk, level 2 and the vehicle UUID, and the Lease record tracks which
 * chunk holds that ticket. clear() releases every ticket and empties the map.
 */
package nl.quavovik.dronefixes;

import java.util.Comparator;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.level.ChunkPos;

import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

public final class PantsirChunkLease {

    /**
     * The UUID argument, compared in natural order, keeps each vehicle's ticket separate from the
     * others in the same chunk.
     */
    private static final TicketType<UUID> TYPE =
            TicketType.m_9465_("deptana_pantsir", Comparator.naturalOrder(), 60);
    /**
     * Weak keys let the map drop a vehicle once nothing else references it; the 128 cap in
     * observe() means further vehicles get no lease until entries are removed.
     */
    private static final Map<PantsirS1Entity, Lease> LEASES = new WeakHashMap<>();

    private PantsirChunkLease() {
    }

    public static void observe(PantsirS1Entity vehicle) {
        var level = vehicle.m_9236_();
        if (!(level instanceof ServerLevel)) {
            return;
        }
        var lease = LEASES.get(vehicle);
        if (lease == null && LEASES.size() < 128) {
            lease = new Lease();
            LEASES.put(vehicle, lease);
        }
        if (lease != null) {
            update(vehicle, lease);
        }
    }

    private static void update(PantsirS1Entity vehicle, Lease lease) {
        var level = (ServerLevel) vehicle.m_9236_();
        ServerPlayer operator = null;
        var tag = vehicle.getPersistentData();
        // The owner is looked up by the UUID stored under this persistent-data key among the
        // players returned by the level, and stays null when that player is not found.
        if (tag.m_128403_("PantsirSmartDefenseOwner")) {
            var ownerId = tag.m_128342_("PantsirSmartDefenseOwner");
            operator = level.m_6907_().stream()
                    .filter(player -> ownerId.equals(player.m_20148_()))
                    .findFirst()
                    .orElse(null);
        }
        // Compares squared distances to avoid a square root; with a maximum missile range of 650
        // the limit is 682² = 465124.
        var keepAlive = vehicle.m_6084_()
                && !vehicle.isWreck()
                && PantsirControls.isAutoOperatorEnabled(vehicle)
                && operator != null
                && operator.m_6084_()
                && operator.m_20182_().m_82557_(vehicle.m_20182_()) <= (DroneFixesConfig.missileMaximumRange() + 32.0D)
                * (DroneFixesConfig.missileMaximumRange() + 32.0D);
        if (!keepAlive) {
            release(vehicle, lease);
            return;
        }

        var chunk = new ChunkPos(vehicle.m_20183_());
        // A vehicle that changed chunk has its old ticket released first, so each vehicle holds at
        // most one.
        if (lease.active && !chunk.equals(lease.chunk)) {
            release(vehicle, lease);
        }
        // Repeated on every update even in the same chunk, with the same arguments that release()
        // uses.
        level.m_7726_().m_8387_(TYPE, chunk, 2, vehicle.m_20148_());
        lease.chunk = chunk;
        lease.active = true;
    }

    private static void release(PantsirS1Entity vehicle, Lease lease) {
        var level = vehicle.m_9236_();
        if (lease.active && level instanceof ServerLevel serverLevel) {
            serverLevel.m_7726_().m_8438_(TYPE, lease.chunk, 2, vehicle.m_20148_());
        }
        // Cleared even off a server level, so a later update starts a new ticket.
        lease.active = false;
    }

    public static void tick() {
        var iterator = LEASES.entrySet().iterator();
        while (iterator.hasNext()) {
            var entry = iterator.next();
            var vehicle = entry.getKey();
            var lease = entry.getValue();
            // Removal goes through the iterator, which lets this loop shrink the map without a
            // concurrent-modification error.
            if (!vehicle.m_6084_() || vehicle.m_146911_() != null) {
                release(vehicle, lease);
                iterator.remove();
            } else if (vehicle.m_9236_().m_46467_() % 20L == 0L) {
                update(vehicle, lease);
            }
        }
    }

    public static boolean active(PantsirS1Entity vehicle) {
        var lease = LEASES.get(vehicle);
        return lease != null && lease.active;
    }

    public static void clear() {
        // Releases every ticket before emptying the map, since without the Lease entries the
        // tickets could no longer be matched.
        LEASES.forEach(PantsirChunkLease::release);
        LEASES.clear();
    }

    private static final class Lease {
        private ChunkPos chunk;
        private boolean active;
    }
}
