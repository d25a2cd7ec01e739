/*
 * Drives the Pantsir's player controls with sneaking right-clicks posted on the Forge event bus
 * and checks what follows: whether the mod cancels the interaction, how the owner toggles the
 * automatic operator, what a stick reports, and which chunk holds a ticket for the Pantsir. Each
 * test builds its own TestWorld, so only the settings file is shared between tests, and the
 * operator test reloads the defaults in a finally block.
 */
package nl.quavovik.dronefixes;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerChunkCache;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class ControlsTest {
    /**
     * Reduces the level's chunk tickets to a set of chunk positions, so the assertions ignore
     * order and repeated tickets on one chunk.
     */
    private static Set<ChunkPos> tickets(TestWorld world) {
        return world.level.m_7726_().tickets.stream().map(ServerChunkCache.Ticket::pos).collect(Collectors.toSet());
    }

    @Test
    void constructedModReceivesThePlayersInteraction() {
        TestWorld world = new TestWorld();
        // True means one of the two posted events was cancelled, so a handler of the mod
        // constructed by TestWorld received the sneaking empty-hand click on the Pantsir.
        assertTrue(TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY));
    }

    @Test
    void ownerTogglesTheOperatorWithAnEmptyHand() {
        TestWorld world = new TestWorld();
        ServerPlayer other = world.add(new ServerPlayer(world.level, "Other"), 0, 0, 6, Vec3.f_82478_);
        // The operator starts on, so the owner's first click turns it off and sends the off
        // message.
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertFalse(PantsirControls.isAutoOperatorEnabled(world.pantsir));
        assertEquals("§eИИ-оператор Панциря: выключен", world.owner.lastMessage);
        // A second click with no ticks between leaves it off. After eight ticks the next click
        // turns it back on.
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertFalse(PantsirControls.isAutoOperatorEnabled(world.pantsir));
        world.tick(8);
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertTrue(PantsirControls.isAutoOperatorEnabled(world.pantsir));
        assertEquals("§aИИ-оператор Панциря: включён", world.owner.lastMessage);

        world.tick(8);
        // A player other than the owner, six blocks away, gets a reply containing «владелец»
        // instead of a toggle.
        TestWorld.rightClick(other, world.pantsir, ItemStack.EMPTY);
        assertTrue(other.lastMessage.contains("владелец"));
        // At nine blocks the owner's click leaves the operator on, while the six-block position
        // used elsewhere is obeyed.
        world.owner.setPos(-9, 0, 0);
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertTrue(PantsirControls.isAutoOperatorEnabled(world.pantsir));

        world.owner.setPos(-6, 0, 0);
        // With the Pantsir disabled in the settings, the click answers with the server-settings
        // message. The finally block reloads the defaults so later tests are unaffected.
        TestWorld.settings("pantsir.enabled=false");
        try {
            TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
            assertEquals("Автооператор выключен в настройках сервера", world.owner.lastMessage);
        } finally {
            TestWorld.settings();
        }
    }

    @Test
    void stickShowsTheFriendCodeAndThePantsirsState() {
        TestWorld world = new TestWorld();
        // The helicopter carries the same code as the Pantsir's book, 4711, and a stick click on
        // it reports just that code.
        TestWorld.rightClick(world.owner, world.helicopter("4711", -3, 0, 3), new ItemStack(Items.STICK, 1));
        assertEquals("Свой–чужой: код 4711", world.owner.lastMessage);
        // After 20 ticks with a drone closing in, the Pantsir's report adds the missile count,
        // still 12 of the 12 loaded, a state text of any form and the target distance in whole
        // blocks.
        world.drone(300, 40, 30, new Vec3(-0.8D, -0.1D, -0.08D));
        world.tick(20);
        TestWorld.rightClick(world.owner, world.pantsir, new ItemStack(Items.STICK, 1));
        assertTrue(world.owner.lastMessage.matches("Свой–чужой: код 4711 · Ракеты: 12 · .+ · цель \\d+ бл\\."),
                world.owner.lastMessage);
    }

    @Test
    void chunkTicketFollowsThePantsirWhileTheOwnerIsNearAndTheOperatorOn() {
        TestWorld world = new TestWorld();
        // With the Pantsir at the origin and the owner six blocks off, chunk 0,0 holds the only
        // ticket.
        world.tick(20);
        assertEquals(Set.of(new ChunkPos(0, 0)), tickets(world));
        // x = 40 lies in chunk 2 (40 / 16 = 2.5, floored). The owner is moved along so that they
        // stay four blocks away.
        world.pantsir.setPos(40, 0, 0);
        world.owner.setPos(36, 0, 0);
        world.tick(20);
        assertEquals(Set.of(new ChunkPos(2, 0)), tickets(world));
        // Turning the operator off drops the ticket at once, and turning it back on restores it
        // without waiting for a tick.
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertEquals(Set.of(), tickets(world));
        world.tick(8);
        TestWorld.rightClick(world.owner, world.pantsir, ItemStack.EMPTY);
        assertEquals(Set.of(new ChunkPos(2, 0)), tickets(world));
        // With the owner 2000 blocks away, the ticket is gone after a 20-tick run. It returns once
        // the owner is back.
        world.owner.setPos(2000, 0, 0);
        world.tick(20);
        assertEquals(Set.of(), tickets(world));
        world.owner.setPos(36, 0, 0);
        world.tick(20);
        assertEquals(Set.of(new ChunkPos(2, 0)), tickets(world));
        // Stopping the server releases the ticket as well.
        world.server.stopServer();
        assertEquals(Set.of(), tickets(world));
    }
}
