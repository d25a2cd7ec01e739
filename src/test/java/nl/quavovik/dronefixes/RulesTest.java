/*
 * Exercises the decision rules with fixed numbers: which weapon fits a distance, when a missile
 * launch at a target is allowed, and the interception fraction and lead time.
 */
package nl.quavovik.dronefixes;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.UUID;

import nl.quavovik.dronefixes.MissileEngagementPolicy.Decision;
import nl.quavovik.dronefixes.WeaponSelection.Weapon;

import org.junit.jupiter.api.Test;

class RulesTest {
    @Test
    void weaponSelection() {
        // The first argument is the distance, then 165 and 48, then two flags. With both flags
        // true, the pick flips from missile to cannon between 72.0 and 71.9.
        assertEquals(Weapon.MISSILE, WeaponSelection.choose(72.0D, 165.0D, 48.0D, true, true));
        assertEquals(Weapon.CANNON, WeaponSelection.choose(71.9D, 165.0D, 48.0D, true, true));
        // With the fourth flag false, 50 (above 48) still gets a missile and 40 gets HOLD. With
        // the fifth flag false, 150 (within 165) gets the cannon and 200 gets HOLD. With both
        // flags true, NaN and -1 give HOLD.
        assertEquals(Weapon.MISSILE, WeaponSelection.choose(50.0D, 165.0D, 48.0D, false, true));
        assertEquals(Weapon.HOLD, WeaponSelection.choose(40.0D, 165.0D, 48.0D, false, true));
        assertEquals(Weapon.CANNON, WeaponSelection.choose(150.0D, 165.0D, 48.0D, true, false));
        assertEquals(Weapon.HOLD, WeaponSelection.choose(200.0D, 165.0D, 48.0D, true, false));
        assertEquals(Weapon.HOLD, WeaponSelection.choose(Double.NaN, 165.0D, 48.0D, true, true));
        assertEquals(Weapon.HOLD, WeaponSelection.choose(-1.0D, 165.0D, 48.0D, true, true));
    }

    @Test
    void missileEngagementPolicy() {
        // RANGE comes for a null target or a distance outside 48 to 650. RECEDING comes for a
        // negative rate at 300 but not at 100, which is inside 165. IN_FLIGHT comes with one
        // missile already up.
        MissileEngagementPolicy policy = new MissileEngagementPolicy(48.0D, 650.0D, 165.0D, 100, 3, 2, 64.0D);
        UUID target = UUID.randomUUID();
        assertEquals(Decision.RANGE, policy.check(null, 300.0D, 1.0D, 0L, 0));
        assertEquals(Decision.RANGE, policy.check(target, 47.0D, 1.0D, 0L, 0));
        assertEquals(Decision.RANGE, policy.check(target, 651.0D, 1.0D, 0L, 0));
        assertEquals(Decision.RECEDING, policy.check(target, 300.0D, -0.1D, 0L, 0));
        assertEquals(Decision.READY, policy.check(target, 100.0D, -0.1D, 0L, 0));
        assertEquals(Decision.IN_FLIGHT, policy.check(target, 300.0D, 1.0D, 0L, 1));

        // After a launch at tick 0, tick 99 gives COOLDOWN and tick 100 gives READY, matching the
        // 100 argument.
        policy.recordLaunch(target, 500.0D, 0L);
        assertEquals(Decision.COOLDOWN, policy.check(target, 480.0D, 1.0D, 99L, 0));
        assertEquals(Decision.READY, policy.check(target, 480.0D, 1.0D, 100L, 0));
        // With the last launch at 480, the same target is held at 420 (60 closer) and ready at 416
        // (64 closer, the last argument). A different target is not held.
        policy.recordLaunch(target, 480.0D, 100L);
        assertEquals(Decision.TARGET_HOLD, policy.check(target, 420.0D, 1.0D, 200L, 0));
        assertEquals(Decision.READY, policy.check(target, 416.0D, 1.0D, 200L, 0));
        assertEquals(Decision.READY, policy.check(UUID.randomUUID(), 420.0D, 1.0D, 200L, 0));
        // After three launches by tick 200, new targets get RATE_LIMIT up to tick 1199 and READY
        // at tick 1200.
        policy.recordLaunch(target, 416.0D, 200L);
        assertEquals(Decision.RATE_LIMIT, policy.check(UUID.randomUUID(), 300.0D, 1.0D, 1199L, 0));
        assertEquals(Decision.READY, policy.check(UUID.randomUUID(), 300.0D, 1.0D, 1200L, 0));
        assertEquals(Decision.READY, policy.check(target, 400.0D, 1.0D, 1200L, 0));
    }

    @Test
    void interceptionGeometry() {
        // Worked example: a point 5 behind, closing at 10 per step, reaches the origin halfway,
        // giving 0.5. A point ahead gives 0, 50 behind caps at 1, and zero velocity gives 1.
        assertEquals(0.5D, InterceptionGeometry.fraction(-5, 0, 0, 10, 0, 0), 1.0E-9D);
        assertEquals(0.0D, InterceptionGeometry.fraction(5, 0, 0, 10, 0, 0), 1.0E-9D);
        assertEquals(1.0D, InterceptionGeometry.fraction(-50, 0, 0, 10, 0, 0), 1.0E-9D);
        assertEquals(1.0D, InterceptionGeometry.fraction(-5, 0, 0, 0, 0, 0), 1.0E-9D);

        // For 100 blocks at speed 10: standing still gives 10, closing at 10 gives 100 / 20 = 5,
        // and closing at 20 gives 100 / 30. Receding at 10 or 30, or crossing sideways at 30,
        // gives the plain 10. Receding at 9.9 would need 100 / 0.1 = 1000, and the result is 40.
        assertEquals(10.0D, InterceptionGeometry.leadTime(100, 0, 0, 0, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(5.0D, InterceptionGeometry.leadTime(100, 0, 0, -10, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(10.0D, InterceptionGeometry.leadTime(100, 0, 0, 10, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(40.0D, InterceptionGeometry.leadTime(100, 0, 0, 9.9D, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(10.0D / 3.0D, InterceptionGeometry.leadTime(100, 0, 0, -20, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(10.0D, InterceptionGeometry.leadTime(100, 0, 0, 30, 0, 0, 10.0D), 1.0E-9D);
        assertEquals(10.0D, InterceptionGeometry.leadTime(100, 0, 0, 0, 30, 0, 10.0D), 1.0E-9D);
    }
}
