package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Friend identification by books in an aircraft's inventory.
 *
 * <p>A book carries a 1-6 digit code: a named book by its display name, an
 * unnamed written book by its title. One distinct code among the books is the
 * aircraft's code; no code or mixed codes give none. Books without a valid
 * code are ignored. Results are cached per game tick; the carrier of a
 * projectile is its owner or the vehicle that owner rides.
 */
public final class FriendlyAircraftCodes {

    /**
     * ambiguous separates mixed codes from no code, so describe can tell them apart.
     */
    private record Snapshot(long tick, String code, boolean ambiguous) {
    }

    /**
     * Weak keys so the cache does not keep removed vehicles alive.
     */
    private static final Map<VehicleEntity, Snapshot> CACHE = new WeakHashMap<>();

    private FriendlyAircraftCodes() {
    }

    public static String code(VehicleEntity vehicle) {
        return snapshot(vehicle).code;
    }

    private static Snapshot snapshot(VehicleEntity vehicle) {
        // An entry stays valid only while the level's game time is unchanged.
        var tick = vehicle.m_9236_().m_46467_();
        var cached = CACHE.get(vehicle);
        if (cached != null && cached.tick == tick) {
            return cached;
        }
        var computed = readCode(vehicle, tick);
        CACHE.put(vehicle, computed);
        return computed;
    }

    private static Snapshot readCode(VehicleEntity vehicle, long tick) {
        var inventory = vehicle.getInventory();
        var size = inventory.getSlots();
        // Inventories over 256 slots are not scanned and report no code, not an ambiguous one.
        if (size > 256) {
            return new Snapshot(tick, null, false);
        }
        String found = null;
        for (var slot = 0; slot < size; slot++) {
            var code = bookCode(inventory.getStackInSlot(slot));
            if (code == null) {
                continue;
            }
            // Repeats of the same code are fine. The first differing code ends the scan.
            if (found != null && !found.equals(code)) {
                return new Snapshot(tick, null, true);
            }
            found = code;
        }
        return new Snapshot(tick, found, false);
    }

    /** The 1-6 digit code of this stack, or null for anything else. */
    public static String bookCode(ItemStack stack) {
        if (stack.m_41619_()) {
            return null;
        }
        // String.valueOf turns an unregistered item's null key into "null", which matches none of
        // the ids.
        var id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        if (!"minecraft:book".equals(id) && !"minecraft:writable_book".equals(id)
                && !"minecraft:written_book".equals(id)) {
            return null;
        }
        var tag = stack.m_41783_();
        if (tag == null) {
            return null;
        }
        try {
            String text;
            if (stack.m_41788_()) {
                // The raw name length is checked before the display component is built.
                if (tag.m_128469_("display").m_128461_("Name").length() > 256) {
                    return null;
                }
                text = stack.m_41786_().getString();
            } else if ("minecraft:written_book".equals(id)) {
                text = tag.m_128461_("title");
            } else {
                return null;
            }
            if (text.length() > 256) {
                return null;
            }
            var code = text.trim();
            // Only trimmed, so " 0042 " yields "0042". Leading zeros count, and "42" and "042" do
            // not match.
            return code.matches("[0-9]{1,6}") ? code : null;
        } catch (RuntimeException ignored) {
            return null;
        }
    }

    public static String describe(VehicleEntity vehicle) {
        // Dropped first so the message reflects the inventory right now.
        CACHE.remove(vehicle);
        var snapshot = snapshot(vehicle);
        if (snapshot.ambiguous) {
            return "Свой–чужой: разные коды в инвентаре — оставь один";
        }
        return snapshot.code == null
                ? "Свой–чужой: нет кода (назови книгу 1–6 цифрами)"
                : "Свой–чужой: код " + snapshot.code;
    }

    /** The aircraft carrying the entity: itself, the owner of its projectile, or the vehicle that owner rides. */
    private static VehicleEntity carrier(Entity entity) {
        if (entity instanceof VehicleEntity vehicle) {
            return vehicle;
        }
        if (entity instanceof Projectile projectile) {
            var owner = projectile.m_19749_();
            if (owner instanceof VehicleEntity vehicle) {
                return vehicle;
            }
            if (owner != null && owner.m_20201_() instanceof VehicleEntity mounted) {
                return mounted;
            }
        }
        return null;
    }

    /** True if 'source' rides the same code as 'vehicle' (cached per game tick). Without a code: false. */
    public static boolean matches(VehicleEntity vehicle, Entity source) {
        var aircraft = carrier(source);
        // Aircraft in different levels never match.
        if (aircraft == null || vehicle.m_9236_() != aircraft.m_9236_()) {
            return false;
        }
        var ourCode = code(vehicle);
        // A vehicle with no code matches nobody, not even another vehicle without a code.
        return ourCode != null && ourCode.equals(code(aircraft));
    }

    /** Like matches, but re-reads both inventories instead of using the cache. */
    public static boolean matchesFresh(VehicleEntity vehicle, Entity source) {
        CACHE.remove(vehicle);
        var aircraft = carrier(source);
        if (aircraft != null) {
            CACHE.remove(aircraft);
        }
        return matches(vehicle, source);
    }
}
