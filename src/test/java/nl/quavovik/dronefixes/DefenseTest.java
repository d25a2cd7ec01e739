/*
 * Runs the Pantsir's automatic defense in a TestWorld and checks what it engages and what it
 * leaves alone. An approaching drone gets a missile, while landed drones, receding rockets,
 * same-code aircraft and shots whose line of fire crosses the owner or a villager get nothing, and
 * a crewed Pantsir yields. Other tests place missiles and cannon shells by hand, tagged with the
 * Pantsir's UUID under the launcher key the mod writes, to check how the mod discards and
 * detonates them. The last tests cover friend codes read from books and the damage mapper hooked
 * onto a drone.
 */
package nl.quavovik.dronefixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.atsuishio.superbwarfare.entity.projectile.RpgRocketEntity;
import com.atsuishio.superbwarfare.entity.projectile.SmallCannonShellEntity;
import com.atsuishio.superbwarfare.entity.vehicle.DroneEntity;
import com.atsuishio.superbwarfare.entity.vehicle.base.VehicleEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

import tech.vvp.vvp.entity.projectile.PantsirMissileEntity;

class DefenseTest {
    /**
     * Per-tick motion for the test drones: mostly toward the Pantsir along -x, a little downward,
     * and toward z = 0 from a start such as (300, 40, 30).
     */
    private static final Vec3 APPROACH = new Vec3(-0.8D, -0.1D, -0.08D);

    /**
     * Counts any Pantsir missile or small cannon shell in the level as a shot, whoever spawned it.
     */
    private static boolean fired(TestWorld world) {
        return !world.all(PantsirMissileEntity.class).isEmpty() || !world.all(SmallCannonShellEntity.class).isEmpty();
    }

    /** A missile already bound to the Pantsir and aimed at the target, as the operator leaves it. */
    private static PantsirMissileEntity interceptor(TestWorld world, Entity target, double x, double y, Vec3 motion) {
        PantsirMissileEntity missile = new PantsirMissileEntity(world.level);
        missile.setTargetUUID(target.getUUID().toString());
        // Uses the same key and value that the mod writes on its own launches, which the
        // interception test asserts.
        missile.getPersistentData().putUUID("PantsirSmartLauncher", world.pantsir.getUUID());
        return world.add(missile, x, y, 0, motion);
    }

    @Test
    void engagesAnApproachingDroneWithAMissile() {
        TestWorld world = new TestWorld();
        // Starting 300 blocks out on x and closing at about 0.8 per tick, the drone gets a missile
        // within 30 ticks that is bound to it by UUID string, and the owner gets the detection
        // message.
        DroneEntity drone = world.drone(300, 40, 30, APPROACH);
        world.tick(30);
        assertEquals(drone.getUUID().toString(), world.all(PantsirMissileEntity.class).get(0).getTargetUUID());
        assertTrue(world.owner.lastMessage.contains("воздушная цель обнаружена"));
    }

    @Test
    void leavesLandedDronesAndRecedingMissilesAlone() {
        TestWorld world = new TestWorld();
        // A motionless drone resting on a solid block counts as landed. A rocket moving +x at 2
        // per tick from x = 100 flies away from the Pantsir at the origin. After forty ticks there
        // has been no shot, and the status ends with the no-target text.
        world.drone(100, 1, 0, Vec3.f_82478_);
        world.level.solidBlocks.add(new BlockPos(100, 0, 0));
        world.add(new RpgRocketEntity(world.level), 100, 20, 0, new Vec3(2.0D, 0.0D, 0.0D));
        world.tick(40);
        assertFalse(fired(world));
        assertTrue(PantsirAutoDefense.describe(world.pantsir).endsWith("Нет доступной цели"));
    }

    @Test
    void holdsFireWhenTheLineOfFirePassesTheOwnerOrAVillager() {
        // Runs once with the owner and once with a villager standing at (10, 3, 1), between the
        // Pantsir and the drone coming in from +x. In the owner case the owner is moved from -6 to
        // that spot.
        for (boolean owner : new boolean[]{true, false}) {
            TestWorld world = new TestWorld();
            DroneEntity drone = world.drone(300, 40, 30, APPROACH);
            Entity inTheWay = owner ? world.owner : world.add(new Villager(world.level), 0, 0, 0, Vec3.f_82478_);
            inTheWay.setPos(10, 3, 1);
            world.tick(40);
            assertFalse(fired(world));
            // In both runs the owner gets the fire-held message and the drone is not wrecked.
            assertTrue(world.owner.lastMessage.contains("огонь удержан"));
            assertFalse(drone.isWreck());
        }
    }

    @Test
    void yieldsToASeatedCrew() {
        TestWorld world = new TestWorld();
        // With a player riding the Pantsir there is no shot, and the rider gets no message
        // containing «цель».
        ServerPlayer gunner = world.add(new ServerPlayer(world.level, "Gunner"), 0, 1, 0, Vec3.f_82478_);
        gunner.startRiding(world.pantsir);
        world.drone(300, 40, 30, APPROACH);
        world.tick(40);
        assertFalse(fired(world));
        assertFalse(gunner.lastMessage.contains("цель"));
    }

    @Test
    void interceptorIsBoundSteeredAndDetonatedNearItsTarget() {
        TestWorld world = new TestWorld();
        DroneEntity drone = world.drone(300, 40, 30, APPROACH);
        // By tick 22 one missile exists, or get(0) throws. One more tick passes before its binding
        // and heading are checked.
        world.tick(22);
        PantsirMissileEntity missile = world.all(PantsirMissileEntity.class).get(0);
        world.tick(1);
        assertEquals(world.pantsir.getUUID(), missile.getPersistentData().getUUID("PantsirSmartLauncher"));
        assertEquals(drone.getUUID().toString(), missile.getTargetUUID());
        Vec3 toDrone = drone.m_20191_().m_82399_().m_82546_(missile.m_20182_()).m_82541_();
        assertTrue(missile.m_20184_().m_82541_().m_82526_(toDrone) > 0.99D);
        // Forty more ticks later the missile must have exploded and left the drone a wreck.
        world.tick(40);
        assertTrue(missile.getExploded());
        assertTrue(drone.isWreck());
    }

    @Test
    void interceptorIsDiscardedWhenItMissedItsTargetIsOutOfRangeOrFriendly() {
        TestWorld world = new TestWorld();
        world.owner.setPos(0, 0, 5000);
        // missed flies -x at 8.4 per tick from x = 100, away from its drone at x = 200. far
        // targets a drone 700 blocks out, and friendly targets a helicopter carrying the Pantsir's
        // own code, 4711.
        PantsirMissileEntity missed = interceptor(world, world.drone(200, 40, 0, APPROACH), 100, 40, new Vec3(-8.4D, 0, 0));
        PantsirMissileEntity far = interceptor(world, world.drone(700, 40, 0, APPROACH), 20, 60, new Vec3(8.4D, 0, 0));
        VehicleEntity friend = world.helicopter("4711", 150, 40, 40);
        PantsirMissileEntity friendly = interceptor(world, friend, -40, 80, new Vec3(8.4D, 0, 4.0D));
        // One tick is enough to discard far and friendly while missed still lives. Within four
        // more ticks missed is discarded too, without exploding, and the friend keeps 200 health.
        world.tick(1);
        assertFalse(far.isAlive());
        assertFalse(friendly.isAlive());
        assertTrue(missed.isAlive());
        world.tick(4);
        assertFalse(missed.isAlive());
        assertFalse(missed.getExploded());
        assertEquals(200.0F, friend.getHealth());
    }

    @Test
    void cannonShellRemovesTheRocketItHits() {
        TestWorld world = new TestWorld();
        // The rocket starts at (58, 14, -24) and heads back toward the origin. Within 20 ticks it
        // is removed and tagged as intercepted, and the owner's health stays at 20.
        RpgRocketEntity rocket = world.add(new RpgRocketEntity(world.level), 58, 14, -24, new Vec3(-1.6D, -0.35D, 0.65D));
        world.tick(20);
        assertFalse(rocket.isAlive());
        assertTrue(rocket.getPersistentData().getBoolean("PantsirSmartIntercepted"));
        assertEquals(20.0F, world.owner.getHealth());
    }

    @Test
    void rocketFromAnAircraftWithTheSameCodeIsLeft() {
        TestWorld world = new TestWorld();
        // A still rocket at x = 30 is tied through m_5602_ to a helicopter with code 4711. A shell
        // bound to the Pantsir starts at x = 20 and moves +23 per tick, so its first tick's path,
        // from 20 to 43, crosses the rocket. Afterwards the shell is gone and the rocket still
        // lives.
        RpgRocketEntity rocket = world.add(new RpgRocketEntity(world.level), 30, 20, 0, Vec3.f_82478_);
        rocket.m_5602_(world.helicopter("4711", -60, 40, 0));
        SmallCannonShellEntity shell = new SmallCannonShellEntity(world.level);
        shell.getPersistentData().putUUID("PantsirSmartLauncher", world.pantsir.getUUID());
        world.add(shell, 20, 20, 0, new Vec3(23.0D, 0, 0));
        world.tick(1);
        assertFalse(shell.isAlive());
        assertTrue(rocket.isAlive());
    }

    @Test
    void friendCodesComeFromOneDistinctBookCode() {
        // A written book is read by its title tag and a writable book by its name, trimmed, so "
        // 42 " gives "42".
        ItemStack written = new ItemStack(Items.WRITTEN_BOOK, 1);
        written.getOrCreateTag().putString("title", "123456");
        assertEquals("123456", FriendlyAircraftCodes.bookCode(written));
        assertEquals("42", FriendlyAircraftCodes.bookCode(new ItemStack(Items.WRITABLE_BOOK, 1).setHoverName(" 42 ")));
        // Each of these gives null: a named stick, seven digits, a non-digit, an unnamed book and
        // the empty stack. Six digits, as above, pass.
        for (ItemStack stack : new ItemStack[]{new ItemStack(Items.STICK, 1).setHoverName("4711"),
                TestWorld.book("1234567"), TestWorld.book("12a"), new ItemStack(Items.BOOK, 1), ItemStack.EMPTY}) {
            assertNull(FriendlyAircraftCodes.bookCode(stack));
        }
        TestWorld world = new TestWorld();
        // Two books with different codes, 4711 and 99, give no code at all, so the helicopter
        // matches nothing and its description names the conflict.
        VehicleEntity mixed = world.helicopter("4711", 0, 40, 0);
        mixed.getInventory().setStackInSlot(1, TestWorld.book("99"));
        assertNull(FriendlyAircraftCodes.code(mixed));
        assertFalse(FriendlyAircraftCodes.matches(world.pantsir, mixed));
        assertTrue(FriendlyAircraftCodes.describe(mixed).contains("разные коды"));
    }

    @Test
    void aircraftWithThePantsirsCodeIsNotEngaged() {
        // 4711 equals the Pantsir's code, so that helicopter keeps 200 health and the status shows
        // no target. 999 differs, so within 40 ticks it loses health and the status names a
        // target.
        for (String code : new String[]{"4711", "999"}) {
            TestWorld world = new TestWorld();
            VehicleEntity helicopter = world.helicopter(code, 150, 40, 0);
            world.tick(40);
            assertEquals(code.equals("4711"), helicopter.getHealth() == 200.0F);
            assertEquals(code.equals("4711"), PantsirAutoDefense.describe(world.pantsir).endsWith("Нет доступной цели"));
        }
    }

    @Test
    void damageModifierAppliesTheSourceAndAmountMapper() {
        TestWorld world = new TestWorld();
        DroneEntity drone = world.drone(0, 40, 0, Vec3.f_82478_);
        // Installs a mapper that gives 0 for damage whose direct entity is the drone and a quarter
        // of the amount otherwise.
        Sbw0891Compat.custom(drone.damageModifier, (source, amount) -> source.getDirectEntity() == drone ? 0.0F : amount / 4);
        // Worked example: the owner's 20 becomes 5 and the drone's own 20 becomes 0, so the
        // asserted 35 implies a starting health of 40.
        drone.m_6469_(world.level.m_269111_().m_269525_(world.owner, null), 20.0F);
        drone.m_6469_(world.level.m_269111_().m_269525_(drone, null), 20.0F);
        assertEquals(35.0F, drone.getHealth());
    }
}
