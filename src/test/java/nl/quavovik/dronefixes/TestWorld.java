/*
 * Builds one server, a level, the owner at x = -6 and a Pantsir at the origin stocked with 200
 * cannon shells, 12 missiles and a book named 4711, and constructs a PantsirMod for each world.
 * Tests then use its helpers to spawn entities, run ticks, find entities, post sneaking
 * right-clicks and rewrite the settings file. Field initializers run in declaration order, so
 * level exists before the owner is added to it. The constructor fills the Pantsir's inventory
 * before adding it to the level.
 */
package nl.quavovik.dronefixes;

import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleType;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

/** A loaded mod and a server level: the owner 6 blocks from an armed Pantsir with friend code 4711. */
final class TestWorld {
    /**
     * The actual settings path under the working directory, shared by every test. settings()
     * replaces the file and reloads it.
     */
    static final Path SETTINGS = Path.of(System.getProperty("user.dir"), "config", "pantsir-smart-defense.properties");
    final MinecraftServer server = new MinecraftServer();
    final ServerLevel level = new ServerLevel(server);
    /**
     * Relies on level being declared above it. The owner joins the level before the Pantsir does.
     */
    final ServerPlayer owner = add(new ServerPlayer(level, "Owner"), -6, 0, 0, Vec3.f_82478_);
    final PantsirS1Entity pantsir = new PantsirS1Entity(level);

    TestWorld() {
        new PantsirMod();
        pantsir.getInventory().setStackInSlot(0, new ItemStack(PantsirS1Entity.CANNON_SHELLS, 200));
        pantsir.getInventory().setStackInSlot(1, new ItemStack(PantsirS1Entity.MISSILES, 12));
        pantsir.getInventory().setStackInSlot(2, book("4711"));
        add(pantsir, 0, 0, 0, Vec3.f_82478_);
    }

    /**
     * The tests use a plain book named with the code as a friend-code book, in the Pantsir and in
     * helicopters alike.
     */
    static ItemStack book(String name) {
        return new ItemStack(Items.BOOK, 1).setHoverName(name);
    }

    <T extends Entity> T add(T entity, double x, double y, double z, Vec3 motion) {
        // Position and motion are set before the entity joins the level. The entity is returned as
        // its own type so that callers can keep using it.
        entity.setPos(x, y, z);
        entity.m_20256_(motion);
        level.addFreshEntity(entity);
        return entity;
    }

    DroneEntity drone(double x, double y, double z, Vec3 motion) {
        return add(new DroneEntity(level), x, y, z, motion);
    }

    VehicleEntity helicopter(String code, double x, double y, double z) {
        // A helicopter with the code book in slot 0, moving -x at 0.6 per tick.
        VehicleEntity helicopter = new VehicleEntity(EntityType.of("superbwarfare:mi_28"), level,
                VehicleType.HELICOPTER, 4.0F, 3.0F, 200.0F);
        helicopter.getInventory().setStackInSlot(0, book(code));
        return add(helicopter, x, y, z, new Vec3(-0.6D, 0.0D, 0.0D));
    }

    void tick(int ticks) {
        // Each step runs one full server tick.
        for (int i = 0; i < ticks; i++) server.tickServer();
    }

    <T extends Entity> List<T> all(Class<T> type) {
        // Queries the level around the Pantsir's box with a filter that accepts every entity of
        // the given type.
        return level.m_6443_(type, pantsir.m_20191_().m_82400_(1.0E5D), entity -> true);
    }

    /** Forge's order: EntityInteractSpecific, then EntityInteract unless cancelled. True when cancelled. */
    static boolean rightClick(ServerPlayer player, Entity target, ItemStack held) {
        // Sneaking is set on every call. The held item replaces whatever was in the main hand and
        // stays there after the call.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        return MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target))
                || MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
    }

    /** Loads the settings from these lines (none: no file), as the mod does at start. */
    static void settings(String... lines) {
        try {
            // Deleting first means keys from an earlier call never survive. The folder is created
            // only when there are lines to write.
            Files.deleteIfExists(SETTINGS);
            if (lines.length > 0) {
                Files.createDirectories(SETTINGS.getParent());
                Files.write(SETTINGS, List.of(lines));
            }
        } catch (IOException exception) {
            // The IOException is wrapped in an unchecked exception, so callers need no throws
            // clause.
            throw new IllegalStateException(exception);
        }
        DroneFixesConfig.load();
    }
}
