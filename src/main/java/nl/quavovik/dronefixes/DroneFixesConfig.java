/*
 * Loads the Pantsir settings from a properties file under the working directory once, when the
 * class is first used, and exposes them through static getters. load() starts from a full set of
 * defaults and reads the file over them, or writes those defaults to a new file when none exists.
 * Each value is then parsed by bool, integer or decimal and clamped to a fixed range, so the
 * getters never see a value outside it. Another call to load() re-reads the file and replaces
 * every field.
 */
package nl.quavovik.dronefixes;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Properties;

public final class DroneFixesConfig {

    /**
     * Resolved against the JVM working directory, or against "." when the user.dir property is
     * absent.
     */
    private static final Path CONFIG_PATH = Path.of(System.getProperty("user.dir", "."), "config", "pantsir-smart-defense.properties");

    private static boolean pantsirEnabled;
    private static double pantsirRadarRange;

    static {
        // These assignments are overwritten by load() at the end of this block, which reads the
        // same defaults again; they only matter if load() fails before its first assignment.
        pantsirEnabled = true;
        pantsirRadarRange = 900.0D;
        missileMinimumRange = 48.0D;
        cannonRange = 165.0D;
        scanIntervalTicks = 5;
        missileMaximumRange = 650.0D;
        missileCooldownTicks = 100;
        missileMaxPerMinute = 4;
        missileMaxPerTarget = 2;
        protectPlayers = true;
        protectVillagers = true;
        protectGolems = true;
        protectAnimals = true;
        targetOccupiedAircraft = true;
        allowOwnerAircraftForTesting = false;
        load();
    }

    /**
     * These declarations have no initializers, which keeps the values the static block above
     * assigned; an initializer here would run after that block and overwrite the loaded setting.
     */
    private static double missileMinimumRange;
    private static double cannonRange;
    private static int scanIntervalTicks;
    private static double missileMaximumRange;
    private static int missileCooldownTicks;
    private static int missileMaxPerMinute;
    private static int missileMaxPerTarget;
    private static boolean protectPlayers;
    private static boolean protectVillagers;
    private static boolean protectGolems;
    private static boolean protectAnimals;
    private static boolean targetOccupiedAircraft;
    private static boolean allowOwnerAircraftForTesting;

    private DroneFixesConfig() {
    }

    /**
     * Synchronized so that two concurrent reloads cannot interleave their field writes, although
     * the getters themselves read the fields without a lock.
     */
    public static synchronized void load() {
        var properties = defaults();
        try {
            // Creates the config directory first so the new-file branch can write into it.
            Files.createDirectories(CONFIG_PATH.getParent());
            if (Files.isRegularFile(CONFIG_PATH)) {
                try (var reader = Files.newBufferedReader(CONFIG_PATH, StandardCharsets.UTF_8)) {
                    // Keys in the file replace the matching defaults via setProperty; keys missing
                    // from the file keep their default strings.
                    properties.load(reader);
                }
            } else {
                // CREATE_NEW fails if the file appeared after the isRegularFile check; that
                // IOException is caught below and the defaults are kept.
                try (var writer = Files.newBufferedWriter(CONFIG_PATH, StandardCharsets.UTF_8, StandardOpenOption.CREATE_NEW)) {
                    // The version key goes only into a newly written file and into this in-memory
                    // copy, so a file read from disk lacks it unless it was written that way.
                    properties.setProperty("pantsir.configVersion", "2");
                    properties.store(writer, "Pantsir-S1: Smart Defense 1.1.0-beta.12 - restart Minecraft after editing");
                }
            }
        } catch (IOException exception) {
            // Parsing still runs after a failure, using the defaults plus any keys read before the
            // error.
            System.err.println("[Pantsir Smart Defense] Cannot read config: " + exception.getMessage());
        }

        pantsirEnabled = bool(properties, "pantsir.enabled", true);
        pantsirRadarRange = decimal(properties, "pantsir.radarRange", 900.0D, 128.0D, 1500.0D);
        // Only a file without pantsir.configVersion whose minimum range is exactly the string
        // "95.0" is rewritten to 48.0; "95" or "95.00" pass through unchanged.
        if (properties.getProperty("pantsir.configVersion") == null && "95.0".equals(properties.getProperty("pantsir.missileMinimumRange", ""))) {
            properties.setProperty("pantsir.missileMinimumRange", "48.0");
        }
        missileMinimumRange = decimal(properties, "pantsir.missileMinimumRange", 48.0D, 24.0D, 256.0D);
        cannonRange = decimal(properties, "pantsir.cannonRange", 165.0D, 32.0D, 320.0D);
        scanIntervalTicks = integer(properties, "pantsir.scanIntervalTicks", 5, 1, 40);
        missileMaximumRange = decimal(properties, "pantsir.missileMaximumRange", 650.0D, 128.0D, 1500.0D);
        // Keeps the maximum missile range no larger than the radar range and no smaller than the
        // minimum. For radar 500 and maximum 650 the result is 500; for radar 128 and minimum 256
        // it is max(256, min(128, 650)) = 256, which exceeds the radar range.
        missileMaximumRange = Math.max(missileMinimumRange, Math.min(pantsirRadarRange, missileMaximumRange));
        missileCooldownTicks = integer(properties, "pantsir.missileCooldownTicks", 100, 60, 1200);
        missileMaxPerMinute = integer(properties, "pantsir.missileMaxPerMinute", 4, 1, 12);
        missileMaxPerTarget = integer(properties, "pantsir.missileMaxPerTarget", 2, 1, 3);
        protectPlayers = bool(properties, "pantsir.protectPlayers", true);
        protectVillagers = bool(properties, "pantsir.protectVillagers", true);
        protectGolems = bool(properties, "pantsir.protectGolems", true);
        protectAnimals = bool(properties, "pantsir.protectAnimals", true);
        targetOccupiedAircraft = bool(properties, "pantsir.targetOccupiedAircraft", true);
        allowOwnerAircraftForTesting = bool(properties, "pantsir.allowOwnerAircraftForTesting", false);

        System.out.println("[Pantsir Smart Defense] Config loaded from " + CONFIG_PATH
                + " (enabled=" + pantsirEnabled + ", range=" + pantsirRadarRange + ")");
    }

    private static Properties defaults() {
        var defaults = new Properties();
        defaults.setProperty("pantsir.enabled", "true");
        defaults.setProperty("pantsir.radarRange", "900.0");
        defaults.setProperty("pantsir.missileMinimumRange", "48.0");
        defaults.setProperty("pantsir.cannonRange", "165.0");
        defaults.setProperty("pantsir.scanIntervalTicks", "5");
        defaults.setProperty("pantsir.missileMaximumRange", "650.0");
        defaults.setProperty("pantsir.missileCooldownTicks", "100");
        defaults.setProperty("pantsir.missileMaxPerMinute", "4");
        defaults.setProperty("pantsir.missileMaxPerTarget", "2");
        defaults.setProperty("pantsir.protectPlayers", "true");
        defaults.setProperty("pantsir.protectVillagers", "true");
        defaults.setProperty("pantsir.protectGolems", "true");
        defaults.setProperty("pantsir.protectAnimals", "true");
        defaults.setProperty("pantsir.targetOccupiedAircraft", "true");
        defaults.setProperty("pantsir.allowOwnerAircraftForTesting", "false");
        return defaults;
    }

    /**
     * An absent key gives the fallback, but any present value other than "true" in any letter case
     * parses as false, so "yes" turns a setting off.
     */
    private static boolean bool(Properties properties, String key, boolean fallback) {
        var raw = properties.getProperty(key);
        return raw == null ? fallback : Boolean.parseBoolean(raw.trim());
    }

    /**
     * Out-of-range numbers are clamped, while unparsable text returns the unclamped fallback: a
     * scan interval of "0" becomes 1 and "abc" becomes 5.
     */
    private static int integer(Properties properties, String key, int fallback, int minimum, int maximum) {
        try {
            return Math.max(minimum, Math.min(maximum, Integer.parseInt(properties.getProperty(key, String.valueOf(fallback)).trim())));
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Double.parseDouble accepts "NaN" and "Infinity", so the isFinite check is what sends them to
     * the fallback; a radar range of "2000" is clamped to 1500.
     */
    private static double decimal(Properties properties, String key, double fallback, double minimum, double maximum) {
        try {
            var value = Double.parseDouble(properties.getProperty(key, String.valueOf(fallback)).trim());
            return Double.isFinite(value) ? Math.max(minimum, Math.min(maximum, value)) : fallback;
        } catch (NumberFormatException ignored) {
            return fallback;
        }
    }

    /**
     * Each getter returns the value set by the most recent load().
     */
    public static boolean pantsirEnabled() {
        return pantsirEnabled;
    }

    public static double pantsirRadarRange() {
        return pantsirRadarRange;
    }

    public static double missileMinimumRange() {
        return missileMinimumRange;
    }

    public static double cannonRange() {
        return cannonRange;
    }

    public static int scanIntervalTicks() {
        return scanIntervalTicks;
    }

    public static boolean protectPlayers() {
        return protectPlayers;
    }

    public static boolean protectVillagers() {
        return protectVillagers;
    }

    public static boolean protectGolems() {
        return protectGolems;
    }

    public static boolean protectAnimals() {
        return protectAnimals;
    }

    public static double missileMaximumRange() {
        return missileMaximumRange;
    }

    public static int missileCooldownTicks() {
        return missileCooldownTicks;
    }

    public static int missileMaxPerMinute() {
        return missileMaxPerMinute;
    }

    public static int missileMaxPerTarget() {
        return missileMaxPerTarget;
    }

    public static boolean targetOccupiedAircraft() {
        return targetOccupiedAircraft;
    }

    public static boolean allowOwnerAircraftForTesting() {
        return allowOwnerAircraftForTesting;
    }
}
