// The start: plays Forge's part (loads the mod, builds a small server level, delivers the owner's input, ticks it).
package example;

import com.atsuishio.superbwarfare.entity.projectile.RpgRocketEntity;
import com.atsuishio.superbwarfare.entity.projectile.SmallCannonShellEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleType;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.TitleScreen;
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

import nl.quavovik.dronefixes.PantsirMod;
import nl.quavovik.dronefixes.client.DeptanaMenu;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

import tech.vvp.vvp.entity.projectile.PantsirMissileEntity;
import tech.vvp.vvp.entity.vehicle.PantsirS1Entity;

public final class ServerExample {
    private ServerExample() {
    }

    public static void main(String[] args) {
        // Forge: the game's log shows INFO; the mod is constructed; the client's subscriber is registered.
        Configurator.setRootLevel(Level.INFO);
        new PantsirMod();
        MinecraftForge.EVENT_BUS.register(DeptanaMenu.class);

        // The world: the owner, the Pantsir (ammunition and friend code 4711), a drone, a friendly helicopter.
        MinecraftServer server = new MinecraftServer();
        ServerLevel level = new ServerLevel(server);
        ServerPlayer owner = spawn(level, new ServerPlayer(level, "Owner"), -6, 0, 0, Vec3.f_82478_);
        PantsirS1Entity pantsir = new PantsirS1Entity(level);
        pantsir.getInventory().setStackInSlot(0, new ItemStack(PantsirS1Entity.CANNON_SHELLS, 200));
        pantsir.getInventory().setStackInSlot(1, new ItemStack(PantsirS1Entity.MISSILES, 12));
        pantsir.getInventory().setStackInSlot(2, new ItemStack(Items.BOOK, 1).setHoverName("4711"));
        spawn(level, pantsir, 0, 0, 0, Vec3.f_82478_);
        DroneEntity drone = spawn(level, new DroneEntity(level), 300, 40, 30, new Vec3(-0.8D, -0.1D, -0.08D));
        VehicleEntity helicopter = new VehicleEntity(EntityType.of("superbwarfare:mi_28"), level,
                VehicleType.HELICOPTER, 4.0F, 3.0F, 200.0F);
        helicopter.getInventory().setStackInSlot(0, new ItemStack(Items.BOOK, 1).setHoverName("4711"));
        spawn(level, helicopter, -120, 60, 160, new Vec3(0.6D, 0.0D, -0.6D));
        RpgRocketEntity rocket = new RpgRocketEntity(level);

        // The owner's input as Forge's events, then the server's ticks; what the mod does is printed as seen.
        Set<Entity> seen = new HashSet<>(level.m_6443_(Entity.class, pantsir.m_20191_().m_82400_(1.0E6D), e -> true));
        int shells = 0;
        for (int tick = 1; tick <= 400; tick++) {
            if (tick == 40 || tick == 60) rightClick(owner, pantsir, ItemStack.EMPTY, "sneak + right-click, empty hand");
            if (tick == 80) rightClick(owner, pantsir, new ItemStack(Items.STICK, 1), "sneak + right-click, stick");
            if (tick == 160) spawn(level, rocket, 58, 14, -24, new Vec3(-1.6D, -0.35D, 0.65D));
            server.tickServer();
            for (Entity entity : level.m_6443_(Entity.class, pantsir.m_20191_().m_82400_(1.0E6D), e -> true)) {
                if (!seen.add(entity)) continue;
                if (entity instanceof SmallCannonShellEntity && shells++ == 0) {
                    System.out.printf("tick %d: the cannon opens fire%n", tick);
                }
                if (entity instanceof PantsirMissileEntity missile) {
                    System.out.printf("tick %d: missile launched toward %s%n", tick,
                            missile.getTargetUUID().equals(drone.getUUID().toString()) ? "the drone" : "the rocket");
                }
            }
            report(tick, "the drone", drone);
            report(tick, "the rocket", rocket);
        }
        System.out.println("cannon shells fired: " + shells);
        System.out.printf("after 400 ticks: drone health %.0f%s, rocket %s, helicopter health %.0f of 200%n",
                drone.getHealth(), drone.isWreck() ? " (destroyed)" : "",
                rocket.getPersistentData().getBoolean("PantsirSmartIntercepted") ? "intercepted" : "still there",
                helicopter.getHealth());
        System.out.println("chunk tickets held: " + level.m_7726_().tickets);

        // The client: the title screen, the mod's button pressed and the link confirmed.
        Minecraft minecraft = Minecraft.m_91087_();
        minecraft.m_91152_(new TitleScreen());
        Button button = (Button) minecraft.screen.children.stream().filter(widget -> widget instanceof Button found
                && "MOD-PORTAL.example".equals(found.getMessage().getString())).findFirst().orElseThrow();
        System.out.printf("title screen %dx%d: button placed at %d,%d size %dx%d%n", minecraft.windowWidth,
                minecraft.windowHeight, button.m_252754_(), button.m_252907_(), button.m_5711_(), button.m_93694_());
        button.onPress();
        ((ConfirmLinkScreen) minecraft.screen).answer(true);
        System.out.println("addresses opened: " + Util.OPENED);

        server.stopServer();
        System.out.println("after the stop, chunk tickets held: " + level.m_7726_().tickets);
    }

    private static <T extends Entity> T spawn(ServerLevel level, T entity, double x, double y, double z, Vec3 motion) {
        entity.setPos(x, y, z);
        entity.m_20256_(motion);
        level.addFreshEntity(entity);
        return entity;
    }

    /** Forge posts EntityInteractSpecific, then EntityInteract unless the first was cancelled. */
    private static void rightClick(ServerPlayer player, Entity target, ItemStack held, String what) {
        System.out.println("Owner: " + what);
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, held);
        if (!MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteractSpecific(player, InteractionHand.MAIN_HAND, target))) {
            MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(player, InteractionHand.MAIN_HAND, target));
        }
        player.setShiftKeyDown(false);
    }

    private static final Set<Entity> REPORTED = new HashSet<>();

    private static void report(int tick, String name, Entity entity) {
        boolean gone = !entity.isAlive() || entity instanceof VehicleEntity vehicle && vehicle.isWreck();
        if (gone && REPORTED.add(entity)) {
            System.out.printf("tick %d: %s is %s at %s%n", tick, name,
                    entity.isAlive() ? "destroyed" : "removed", entity.m_20182_());
        }
    }
}
