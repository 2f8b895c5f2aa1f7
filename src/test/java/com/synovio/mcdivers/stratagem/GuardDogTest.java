/*
 * Covers the Guard Dog from pod to drone on a live host, driving the client with real mouse and
 * key input. A beacon or a direct delivery puts down a supply pod holding a backpack. A
 * right-click takes the pack into the empty hand, and a second one wears it, which launches a
 * drone owned by the wearer. The tests then watch the drone's state, the pack's ammo, sounds,
 * particles and action-bar messages. click, wear and drone are the shared steps, and drone finds a
 * drone by owner identity inside the fixed AREA box. The reload test changes magazine size and
 * damage and puts them back in a finally block.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.entity.GuardDogEntity;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.entity.SupplyPodEntity;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.registry.ModDamageTypes;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

/** The Guard Dog: its supply pod claimed, the backpack worn, the drone's fire, reloads, recall; the pod's timeout. */
class GuardDogTest {
    /**
     * A box 128 blocks wide, centred on the origin and from y 0 to 128, which holds everything
     * these tests place near the origin.
     */
    static final AABB AREA = new AABB(-64, 0, -64, 64, 128, 64);

    /** One right-click: pressed for a tick, then let go. */
    static void click(GameHost host) {
        long window = host.client.getWindow().getWindow();
        // Press, tick, release, tick: the client sees the button held for exactly one tick, then
        // the release is processed before the caller continues.
        host.client.mouseHandler.onPress(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_PRESS, 0);
        host.tick();
        host.client.mouseHandler.onPress(window, GLFW.GLFW_MOUSE_BUTTON_RIGHT, GLFW.GLFW_RELEASE, 0);
        host.tick();
    }

    static <T extends net.minecraft.world.entity.Entity> List<T> all(ServerLevel level, Class<T> type) {
        return level.getEntitiesOfClass(type, AREA);
    }

    static GuardDogEntity drone(ServerLevel level, LivingEntity owner) {
        // Returns the first drone whose owner is this very entity, or null, so callers can assert
        // that a drone is present or absent.
        return all(level, GuardDogEntity.class).stream().filter(d -> d.owner() == owner).findFirst().orElse(null);
    }

    /** Puts the pack in the player's hand (the server's inventory, synced to the client) and right-clicks to wear it. */
    static void wear(GameHost host, ItemStack pack) {
        // The pack is set in the server's selected slot, and one tick lets it sync to the client
        // before the click uses it.
        host.player().getInventory().setItem(host.player().getInventory().selected, pack);
        host.tick();
        click(host);
    }

    @Test
    void aPlayerClaimsThePodWearsTheBackpackAndTheDroneKillsAZombie() {
        try (GameHost host = GameHost.start(null, 30L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // Plants a Guard Dog beacon directly at (0.5, 65, 6.5) instead of throwing one, then
            // waits up to 200 ticks for its pod.
            level.addFreshEntity(StratagemBeaconEntity.planted(level, Stratagem.GUARD_DOG, new Vec3(0.5, 65.0, 6.5), player.position(), player));
            for (int i = 0; i < 200 && all(level, SupplyPodEntity.class).isEmpty(); i++) host.tick();
            SupplyPodEntity pod = all(level, SupplyPodEntity.class).get(0);
            assertEquals(GuardDogBackpackItem.capacity(), GuardDogBackpackItem.ammo(pod.item()), "a full pack");

            // An empty hotbar slot, then up to the pod and right-click it.
            long window = host.client.getWindow().getWindow();
            int key = host.client.options.keyHotbarSlots[4].getKey().getValue();
            host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_PRESS, 0);
            host.client.keyboardHandler.keyPress(window, key, 0, GLFW.GLFW_RELEASE, 0);
            // Stands the client player 2.5 blocks short of the pod along z, pitched 10 degrees
            // down, so the right-click hits the pod.
            host.client.player.moveTo(0.5, 65.0, 4.0, 0.0F, 10.0F);
            host.tick(2);
            click(host);
            // Read after both of the click's ticks, so the claim itself happened one tick before
            // this time.
            long claimed = level.getGameTime();
            ItemStack pack = player.getMainHandItem();
            assertTrue(pack.getItem() instanceof GuardDogBackpackItem, "in hand: " + pack);
            assertTrue(pod.item().isEmpty());
            assertTrue(TerminalPlay.serverSounds(host).contains("minecraft:entity.item.pickup"));

            click(host);
            assertTrue(player.getMainHandItem().isEmpty());
            assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof GuardDogBackpackItem, "worn");
            GuardDogEntity drone = drone(level, player);
            assertNotNull(drone, "the drone launches");
            Zombie zombie = Targets.zombie(level, 8.5, 0.5);
            Targets.clear();
            for (int i = 0; i < 100 && zombie.isAlive(); i++) host.tick();
            assertFalse(zombie.isAlive());
            // The drone's kill is credited to the player wearing the pack.
            assertEquals(player, zombie.getLastHurtByMob(), "the wearer's kill");
            // Every recorded hit carries the Guard Dog damage type and exactly the configured
            // damage.
            assertTrue(Targets.hits(zombie).stream().allMatch(h -> h.source().is(ModDamageTypes.GUARD_DOG)
                    && h.amount() == Config.GUARD_DOG_DAMAGE.get().floatValue()));
            host.tick(10);
            ItemStack worn = player.getItemBySlot(EquipmentSlot.CHEST);
            // Firing drew ammo from the worn pack, so it is below capacity and its item bar is
            // shown.
            assertTrue(GuardDogBackpackItem.ammo(worn) < GuardDogBackpackItem.capacity(), "ammo " + GuardDogBackpackItem.ammo(worn));
            assertTrue(worn.isBarVisible());
            assertTrue(drone.distanceTo(player) < 7.0, "orbits the wearer");

            // Claimed in the click's first tick: 200 pod ticks from there.
            while (level.getGameTime() < claimed + 198) host.tick();
            assertFalse(pod.isRemoved());
            host.tick();
            assertTrue(pod.isRemoved(), "the empty pod goes 200 ticks after the claim");
        }
    }

    @Test
    void theDroneReloadsAfterEachMagazineAndAnEmptyPackBreaks() {
        try (GameHost host = GameHost.start(null, 31L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            Config.GUARD_DOG_MAGAZINE_SIZE.set(2);
            // A magazine of 2 and zero damage keep the zombie alive as a target while the 3 rounds
            // run out.
            Config.GUARD_DOG_DAMAGE.set(0.0);
            try {
                Targets.zombie(level, 6.5, 0.5);
                ItemStack pack = GuardDogBackpackItem.full();
                GuardDogBackpackItem.setAmmo(pack, 3);
                wear(host, pack);
                GuardDogEntity drone = drone(level, player);
                // A magazine of 1 (3 = 1 + 2), then home to reload.
                for (int i = 0; i < 100 && drone.state() != GuardDogEntity.STATE_RELOADING; i++) host.tick();
                assertEquals(GuardDogEntity.STATE_RELOADING, drone.state());
                // One round fired leaves 2 in the worn pack when the drone turns home to reload.
                assertEquals(2, GuardDogBackpackItem.ammo(player.getItemBySlot(EquipmentSlot.CHEST)));
                // The reload must end within 40 ticks, after which the drone is back in DEPLOYING.
                for (int i = 0; i < 40 && drone.state() == GuardDogEntity.STATE_RELOADING; i++) host.tick();
                assertEquals(GuardDogEntity.STATE_DEPLOYING, drone.state(), "reloaded");
                assertTrue(TerminalPlay.serverSounds(host).contains("minecraft:item.crossbow.loading_end"));

                // Clears the recorded messages so the action-bar check below sees only what
                // follows.
                player.connection.clearMessages();
                // The last 2 rounds are fired, and the drone is removed once the pack is empty; up
                // to 200 ticks are allowed.
                for (int i = 0; i < 200 && !drone.isRemoved(); i++) host.tick();
                assertTrue(drone.isRemoved());
                assertTrue(player.getItemBySlot(EquipmentSlot.CHEST).isEmpty(), "the empty pack is used up");
                assertTrue(TerminalPlay.serverSounds(host).contains("minecraft:entity.item.break"));
                assertTrue(player.connection.actionBarMessages().stream().anyMatch(m -> m.getContents() instanceof TranslatableContents t
                        && t.getKey().equals("message.mcdivers.guard_dog_empty")));
            } finally {
                // Puts the settings back so later tests in the same run see a magazine of 30 and
                // 15 damage.
                Config.GUARD_DOG_MAGAZINE_SIZE.set(30);
                Config.GUARD_DOG_DAMAGE.set(15.0);
            }
        }
    }

    @Test
    void takingThePackOffRecallsTheDroneAndAnArmorStandWearingOneGetsADrone() {
        try (GameHost host = GameHost.start(null, 32L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            wear(host, GuardDogBackpackItem.full());
            GuardDogEntity drone = drone(level, player);
            assertNotNull(drone);
            // Picked off the chest slot in the inventory screen.
            player.inventoryMenu.clicked(6, 0, ClickType.PICKUP, player);
            assertTrue(player.inventoryMenu.getCarried().getItem() instanceof GuardDogBackpackItem);
            // Two ticks are enough for the drone to be recalled once the chest slot is empty.
            host.tick(2);
            assertTrue(drone.isRemoved(), "recalled");
            assertEquals(null, drone(level, player));

            ArmorStand stand = EntityType.ARMOR_STAND.create(level);
            stand.moveTo(5.5, 65.0, 5.5, 0.0F, 0.0F);
            level.addFreshEntity(stand);
            // The pack goes on after the stand has joined the level, and two ticks later a drone
            // owned by the stand exists.
            stand.setItemSlot(EquipmentSlot.CHEST, GuardDogBackpackItem.full());
            host.tick(2);
            assertNotNull(drone(level, stand), "the stand's drone");
        }
    }

    @Test
    void anUnclaimedPodGoesAfterFiveMinutes() {
        try (GameHost host = GameHost.start(null, 33L, "Dev")) {
            ServerLevel level = host.server.overworld();
            // Delivers a pod directly with a full pack and null as the last argument, so no beacon
            // is involved.
            SupplyPodEntity.deliver(level, new Vec3(10.5, 65.0, 10.5), GuardDogBackpackItem.full(), null);
            SupplyPodEntity pod = all(level, SupplyPodEntity.class).get(0);
            // 5999 ticks leave the pod in place, and the 6000th tick, 5 minutes at 20 ticks a
            // second, removes it with a poof.
            host.tick(5999);
            assertFalse(pod.isRemoved());
            host.tick();
            assertTrue(pod.isRemoved());
            assertTrue(level.sentParticles().stream().anyMatch(p -> p.particle() == ParticleTypes.POOF));
        }
    }
}
