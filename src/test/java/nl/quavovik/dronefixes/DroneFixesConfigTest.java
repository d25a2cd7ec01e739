/*
 * Checks how the settings file is handled. A missing file is written with defaults, out-of-range
 * values are clamped, and unreadable ones fall back to defaults. The missile range limits are
 * adjusted against each other and against the radar range, and a missile minimum without a config
 * version is reset. The finally block reloads the defaults for other tests.
 */
package nl.quavovik.dronefixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

class DroneFixesConfigTest {
    @Test
    void settingsAreWrittenReadClampedAndDefaulted() throws Exception {
        try {
            TestWorld.settings();
            // settings() with no lines deletes the file, and the load alone writes it back with
            // defaults.
            assertTrue(Files.readString(TestWorld.SETTINGS).contains("pantsir.radarRange=900.0"));

            // 5000 is clamped to 1500, 0 ticks to 1, "abc" falls back to 165, and 1400 stays
            // because it is under the 1500 radar limit.
            TestWorld.settings("pantsir.enabled=false", "pantsir.radarRange=5000", "pantsir.scanIntervalTicks=0",
                    "pantsir.cannonRange=abc", "pantsir.missileMaximumRange=1400", "pantsir.missileMaxPerTarget=2");
            assertFalse(DroneFixesConfig.pantsirEnabled());
            assertEquals(1500.0D, DroneFixesConfig.pantsirRadarRange());
            assertEquals(1, DroneFixesConfig.scanIntervalTicks());
            assertEquals(165.0D, DroneFixesConfig.cannonRange());
            assertEquals(1400.0D, DroneFixesConfig.missileMaximumRange());
            assertEquals(2, DroneFixesConfig.missileMaxPerTarget());

            // The missile maximum is held to the radar range (1000 becomes 300) and raised to at
            // least the minimum (128 becomes 200).
            TestWorld.settings("pantsir.radarRange=300", "pantsir.missileMaximumRange=1000");
            assertEquals(300.0D, DroneFixesConfig.missileMaximumRange());
            TestWorld.settings("pantsir.missileMinimumRange=200", "pantsir.missileMaximumRange=128");
            assertEquals(200.0D, DroneFixesConfig.missileMaximumRange());

            // Without configVersion a minimum of 95 reads as 48. With configVersion=2 it is kept,
            // and so is the same edit made to the file the mod generated.
            TestWorld.settings("pantsir.missileMinimumRange=95.0");
            assertEquals(48.0D, DroneFixesConfig.missileMinimumRange());
            TestWorld.settings("pantsir.missileMinimumRange=95.0", "pantsir.configVersion=2");
            assertEquals(95.0D, DroneFixesConfig.missileMinimumRange());

            TestWorld.settings();
            Files.writeString(TestWorld.SETTINGS, Files.readString(TestWorld.SETTINGS)
                    .replace("pantsir.missileMinimumRange=48.0", "pantsir.missileMinimumRange=95.0"));
            DroneFixesConfig.load();
            assertEquals(95.0D, DroneFixesConfig.missileMinimumRange());
        } finally {
            TestWorld.settings();
        }
    }
}
