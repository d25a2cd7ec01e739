/*
 * Decides whether one launcher may fire a missile at a target, checking range, closing motion,
 * missiles in flight, the cooldown, a sliding launch quota and a per-target attempt limit in that
 * order. The caller is expected to call check() and, after firing on READY, recordLaunch(), which
 * updates the shared launch history, the cooldown deadline and the attempt count for that target.
 */
package nl.quavovik.dronefixes;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.UUID;

public final class MissileEngagementPolicy {

    public enum Decision {
        READY,
        RANGE,
        RECEDING,
        IN_FLIGHT,
        COOLDOWN,
        RATE_LIMIT,
        TARGET_HOLD
    }

    /**
     * Length of the rate-limit window in game ticks.
     */
    private static final long WINDOW_TICKS = 1_200L;

    private final double minimum;
    private final double maximum;
    private final double cannonRange;
    private final double rearmDistance;
    private final int cooldown;
    private final int perMinute;
    private final int perTarget;
    private final ArrayDeque<Long> launches = new ArrayDeque<>();
    /**
     * Access-ordered, so iteration starts at the least recently used contact, which recordLaunch
     * evicts once the map holds more than 256 entries.
     */
    private final LinkedHashMap<UUID, Contact> contacts = new LinkedHashMap<>(32, 0.75F, true);
    private long nextLaunch;

    private static final class Contact {
        int attempts;
        double lastDistance;
    }

    public MissileEngagementPolicy(double minimum, double maximum, double cannonRange, int cooldown, int perMinute, int perTarget, double rearmDistance) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.cannonRange = cannonRange;
        this.cooldown = cooldown;
        this.perMinute = perMinute;
        this.perTarget = perTarget;
        this.rearmDistance = rearmDistance;
    }

    public Decision check(UUID targetId, double distance, double radialSpeed, long now, int inFlight) {
        if (targetId == null || !Double.isFinite(distance) || distance < minimum || distance > maximum) {
            return Decision.RANGE;
        }
        // Beyond cannon range a radial speed below -0.05 counts as receding; within it only a
        // non-finite speed is refused here.
        if (!Double.isFinite(radialSpeed) || (distance > cannonRange && radialSpeed < -0.05D)) {
            return Decision.RECEDING;
        }
        if (inFlight > 0) {
            return Decision.IN_FLIGHT;
        }
        if (now < nextLaunch) {
            return Decision.COOLDOWN;
        }
        // Drops launches at least a full window old before counting the rest against perMinute.
        while (!launches.isEmpty() && now - launches.peekFirst() >= WINDOW_TICKS) {
            launches.removeFirst();
        }
        if (launches.size() >= perMinute) {
            return Decision.RATE_LIMIT;
        }
        var contact = contacts.get(targetId);
        // Holds further launches at a target that has used its attempts until it comes
        // rearmDistance closer than the last launch. With perTarget 2, rearmDistance 50 and a last
        // launch at 400, a target at 360 is held and one at 340 is READY.
        if (distance > cannonRange && contact != null && contact.attempts >= perTarget && distance > contact.lastDistance - rearmDistance) {
            return Decision.TARGET_HOLD;
        }
        return Decision.READY;
    }

    public void recordLaunch(UUID targetId, double distance, long now) {
        var contact = contacts.computeIfAbsent(targetId, ignored -> new Contact());
        // Attempts restart at zero inside cannon range or once the target has closed by
        // rearmDistance, so the increment below counts this launch as the first.
        if (distance <= cannonRange || (contact.attempts >= perTarget && distance <= contact.lastDistance - rearmDistance)) {
            contact.attempts = 0;
        }
        contact.attempts++;
        contact.lastDistance = distance;
        launches.addLast(now);
        nextLaunch = now + cooldown;
        if (contacts.size() > 256) {
            contacts.remove(contacts.keySet().iterator().next());
        }
    }
}
