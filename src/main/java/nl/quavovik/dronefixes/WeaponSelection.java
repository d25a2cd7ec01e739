package nl.quavovik.dronefixes;

/** Chooses a weapon from target distance, weapon ranges and readiness. */
public final class WeaponSelection {
    public enum Weapon {
        CANNON,
        MISSILE,
        HOLD
    }

    private WeaponSelection() {
    }

    public static Weapon choose(double distance, double cannonRange, double missileMin,
                                boolean cannonReady, boolean missileReady) {
        if (!Double.isFinite(distance) || distance < 0) return Weapon.HOLD;
        // Example: cannonRange 100 and missileMin 30 give overlapMin 72, so 80 picks the missile
        // and 50 the cannon. With cannonRange 40, overlapMin is 40.
        double overlapMin = Math.max(missileMin, Math.min(72.0D, cannonRange));
        // From the overlap boundary outward, the missile is preferred over the cannon.
        if (missileReady && distance >= overlapMin) return Weapon.MISSILE;
        if (cannonReady && distance <= cannonRange) return Weapon.CANNON;
        // Fallback when the cannon is not ready or the target is out of its range.
        if (missileReady && distance >= missileMin) return Weapon.MISSILE;
        return Weapon.HOLD;
    }
}
