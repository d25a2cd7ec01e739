/*
 * Vector helpers for aiming, taking the target's position relative to the shooter and its velocity
 * as separate components. fraction gives the point along one step of motion where the target is
 * closest, and leadTime solves for when a projectile of fixed speed can reach it.
 */
package nl.quavovik.dronefixes;

public final class InterceptionGeometry {

    private InterceptionGeometry() {
    }

    /**
     * Minimises |rel + speed·t| at t = -(rel·speed)/(speed·speed), clamped to 0..1; a near-zero or
     * non-finite speed returns 1.
     */
    public static double fraction(double relX, double relY, double relZ, double speedX, double speedY, double speedZ) {
        var denominator = speedX * speedX + speedY * speedY + speedZ * speedZ;
        if (!Double.isFinite(denominator) || denominator < 1.0E-8D) {
            return 1.0D;
        }
        var numerator = -(relX * speedX + relY * speedY + relZ * speedZ);
        return Math.max(0.0D, Math.min(1.0D, numerator / denominator));
    }

    /**
     * Solves |rel + speed·t| = projectileSpeed·t as a quadratic a·t² + b·t + c = 0. Example: rel
     * (100,0,0), a stationary target and projectile speed 10 give a = -100, b = 0, c = 10000 and
     * roots 10 and -10, so the result is 10.
     */
    public static double leadTime(double relX, double relY, double relZ, double speedX, double speedY, double speedZ, double projectileSpeed) {
        var a = speedX * speedX + speedY * speedY + speedZ * speedZ - projectileSpeed * projectileSpeed;
        var b = 2.0D * (relX * speedX + relY * speedY + relZ * speedZ);
        var c = relX * relX + relY * relY + relZ * relZ;
        // Straight-line flight time, kept whenever no positive root exists.
        var time = Math.sqrt(c) / projectileSpeed;
        if (Math.abs(a) < 1.0E-8D) {
            if (b < -1.0E-8D) {
                // With equal speeds the equation is linear, and only a closing target (b < 0)
                // yields a positive time.
                time = -c / b;
            }
        } else {
            var discriminant = b * b - 4.0D * a * c;
            if (discriminant >= 0.0D) {
                var first = (-b - Math.sqrt(discriminant)) / (2.0D * a);
                var second = (-b + Math.sqrt(discriminant)) / (2.0D * a);
                if (first > 0.0D && second > 0.0D) {
                    time = Math.min(first, second);
                } else if (first > 0.0D) {
                    time = first;
                } else if (second > 0.0D) {
                    time = second;
                }
            }
        }
        // Clamped to 0..40; a NaN or infinite result, such as from a projectile speed of zero,
        // returns 0.
        return Double.isFinite(time) ? Math.max(0.0D, Math.min(40.0D, time)) : 0.0D;
    }
}
