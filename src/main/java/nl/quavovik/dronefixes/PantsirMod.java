/*
 * Forge constructs this class once at load under the id in @Mod, and all runtime behavior comes
 * from the handlers it hooks up.
 */
package nl.quavovik.dronefixes;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.common.Mod;

import org.apache.logging.log4j.LogManager;

/** Mod entry point: registers the event handlers and logs a startup banner. */
@Mod("pantsir_smart_defense")
public final class PantsirMod {
    public PantsirMod() {
        // Registering the class object, not an instance, subscribes only its static
        // @SubscribeEvent methods.
        MinecraftForge.EVENT_BUS.register(PantsirControls.class);
        LogManager.getLogger("SAMPLEMAKER / Pantsir").info("""

                ========================================
                              @SAMPLEMAKER
                   Умный Панцирь-С1 1.1.0-beta.13
                        Superb Warfare 0.8.9.1
                        https://samplemaker.example
                ========================================""");
    }
}
