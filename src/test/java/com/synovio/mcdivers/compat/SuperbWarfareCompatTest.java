/*
 * Tests the SuperbWarfare compat layer twice in one process. The first run loads only this mod,
 * and every hook must decline and leave nothing drawn. The second run loads the other mod as well,
 * and indicators, explosions, guns, vehicles and the indicator strike packet must work. Both
 * nested classes share the static server and level through startServer and zombie. Class ordering
 * runs WithoutTheMod first, and its AfterAll stops and clears that server before WithTheMod starts
 * its own.
 */
package com.synovio.mcdivers.compat;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.atsuishio.superbwarfare.entity.vehicle.Lav150Entity;
import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;
import com.atsuishio.superbwarfare.item.ArtilleryIndicatorItem;
import com.mojang.authlib.GameProfile;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.entity.SeafWeapon;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.network.IndicatorStrikePacket;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModList;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.ClassOrderer;
import org.junit.jupiter.api.Nested;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestClassOrder;
import org.junit.jupiter.api.TestInstance;

/**
 * The compat classes without Superb Warfare, then with its stand-in. Mods stay loaded for the rest
 * of the process, so the run without it goes first (and is skipped if an earlier test loaded it).
 */
@TestClassOrder(ClassOrderer.OrderAnnotation.class)
class SuperbWarfareCompatTest {
    /**
     * Point where both runs ask the explosion hooks to act.
     */
    private static final Vec3 SPOT = new Vec3(0.5, 65.0, 0.5);

    private static MinecraftServer server;
    private static ServerLevel level;

    /**
     * Loads the given mod ids for a dedicated server before building the server, then overwrites
     * the shared server and level fields. WithoutTheMod's AfterAll stops the previous server
     * before this runs a second time.
     */
    private static void startServer(String... mods) {
        ModLoader.load(Dist.DEDICATED_SERVER, null, mods);
        server = new MinecraftServer(3L);
        server.start();
        level = server.overworld();
    }

    /**
     * Creates and adds a zombie at y 65 in the shared level; tests use it as shooter, target or
     * non-vehicle.
     */
    private static Zombie zombie(double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(x, 65.0, z, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }

    @AfterAll
    static void stop() {
        // server is null when no run started one or when WithoutTheMod already stopped and cleared
        // it.
        if (server != null) server.stopServer();
    }

    @Nested
    @Order(1)
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class WithoutTheMod {
        @BeforeAll
        void start() {
            // Loaded mods cannot be unloaded in this process, so if the other mod's id is already
            // loaded the whole class is skipped instead of testing the wrong case.
            assumeFalse(ModList.get().isLoaded(SuperbWarfare.MOD_ID), "Superb Warfare was loaded by an earlier test");
            startServer("mcdivers");
        }

        @Test
        void nothingIsAnIndicatorAndNothingIsMarked() {
            ItemStack manual = new ItemStack(com.synovio.mcdivers.registry.ModItems.HELLDIVER_MANUAL.get());
            assertFalse(SuperbWarfare.isIndicator(ItemStack.EMPTY));
            assertFalse(SuperbWarfare.isIndicator(manual));
            // Without the mod, even a real item reads as having no target.
            assertEquals(Optional.empty(), SuperbWarfare.target(manual));
        }

        @Test
        void explosionsAreLeftToOurOwnEffects() {
            // The level records the particles and sounds sent through it; clearing first keeps
            // earlier tests' effects out of the emptiness checks.
            level.clearRecorded();
            // Both hooks return false, which leaves the effect to the caller, and nothing may have
            // been sent.
            assertFalse(SuperbWarfare.explosion(level, SPOT, 8.0F));
            assertFalse(SuperbWarfare.miniImpact(level, SPOT));
            assertTrue(level.sentParticles().isEmpty());
            assertTrue(level.playedSounds().isEmpty());
        }

        @Test
        void thereAreNoGunsAndNoVehicles() {
            Zombie trooper = zombie(0.5, 0.5);
            for (SeafWeapon weapon : SeafWeapon.values()) {
                // No trooper weapon maps to a gun. The calls below must then be harmless on an
                // empty stack: tick returns false and a zombie's vehicle max health is 0.
                assertTrue(SuperbWarfareGuns.gun(weapon.item).isEmpty());
            }
            SuperbWarfareGuns.arm(ItemStack.EMPTY, trooper, 10);
            assertFalse(SuperbWarfareGuns.tick(ItemStack.EMPTY, trooper));
            SuperbWarfareGuns.shoot(ItemStack.EMPTY, trooper, null, 0.0, false);
            assertEquals(0.0F, SuperbWarfareGuns.vehicleMaxHealth(trooper));
        }

        @AfterAll
        void stopServer() {
            // Nulling server after stopping it lets WithTheMod start a new one, and keeps the
            // outer AfterAll from stopping this one a second time.
            stop();
            server = null;
        }
    }

    @Nested
    @Order(2)
    @TestInstance(TestInstance.Lifecycle.PER_CLASS)
    class WithTheMod {
        @BeforeAll
        void start() {
            // Loads both mods; from here on, the other mod stays loaded for the rest of the
            // process.
            startServer("mcdivers", SuperbWarfare.MOD_ID);
        }

        @Test
        void theIndicatorsMarkedBlockIsTheTarget() {
            ItemStack indicator = new ItemStack(ModItems.ARTILLERY_INDICATOR.get());
            assertTrue(SuperbWarfare.isIndicator(indicator));
            // An item of the other mod that is not the indicator must not count as one.
            assertFalse(SuperbWarfare.isIndicator(new ItemStack(ModItems.M_4.get())));
            // Nothing marked yet: no target, rather than Superb Warfare's default origin.
            assertEquals(Optional.empty(), SuperbWarfare.target(indicator));
            // Once a block is set on the stack, target returns exactly that position.
            ArtilleryIndicatorItem.setTarget(indicator, new BlockPos(12, 64, -30));
            assertEquals(Optional.of(new BlockPos(12, 64, -30)), SuperbWarfare.target(indicator));
        }

        @Test
        void explosionsAreDrawnBySuperbWarfareOnlyWhenTheConfigSaysSo() {
            level.clearRecorded();
            // With the mod loaded and the config on, both hooks draw the effect themselves and
            // return true; particles are sent and two sounds in all are recorded.
            assertTrue(SuperbWarfare.explosion(level, SPOT, 8.0F));
            assertTrue(SuperbWarfare.miniImpact(level, SPOT));
            assertFalse(level.sentParticles().isEmpty());
            assertEquals(2, level.playedSounds().size());

            // The config value outlives this test, so finally restores true even when an assertion
            // fails.
            Config.SUPERB_WARFARE_EXPLOSIONS.set(false);
            try {
                level.clearRecorded();
                assertFalse(SuperbWarfare.explosion(level, SPOT, 8.0F));
                assertFalse(SuperbWarfare.miniImpact(level, SPOT));
                assertTrue(level.sentParticles().isEmpty());
            } finally {
                Config.SUPERB_WARFARE_EXPLOSIONS.set(true);
            }
        }

        @Test
        void everyTrooperWeaponIsAGun() {
            for (SeafWeapon weapon : SeafWeapon.values()) {
                ItemStack gun = SuperbWarfareGuns.gun(weapon.item);
                assertFalse(gun.isEmpty(), weapon.name());
            }
            // The indicator's id in the other mod's namespace must map to no gun.
            assertTrue(SuperbWarfareGuns.gun(ResourceLocation.fromNamespaceAndPath(SuperbWarfare.MOD_ID, "artillery_indicator")).isEmpty(),
                    "the indicator is no gun");
        }

        @Test
        void theJavelinFliesAtItsLockedTarget() {
            Zombie trooper = zombie(6.5, 0.5);
            Zombie target = zombie(6.5, 30.5);
            ItemStack javelin = SuperbWarfareGuns.gun(SeafWeapon.JAVELIN.item);
            // The gun is armed and ticked once before it is shot.
            SuperbWarfareGuns.arm(javelin, trooper, 1);
            SuperbWarfareGuns.tick(javelin, trooper);
            // Looking the other way: only the lock can bring the rocket to the target.
            trooper.setYRot(180.0F);
            trooper.setYHeadRot(180.0F);
            // The target stands 30 blocks south (+z) while yaw 180 faces north, so any damage to
            // it shows that the rocket turned toward it.
            SuperbWarfareGuns.shoot(javelin, trooper, target, 0.0, true);
            assertTrue(target.getHealth() < target.getMaxHealth());
        }

        @Test
        void anIndicatorStrikePlantsTheArmedStratagemOnTheMarkedBlock() {
            // A player with a random id joins the shared server, holding the creative terminal in
            // the inventory and the marked indicator in the main hand, with the orbital precision
            // strike armed.
            ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Spotter"));
            player.moveTo(0.5, 65.0, -10.5, 0.0F, 0.0F);
            server.getPlayerList().placeNewPlayer(player);
            player.getInventory().add(new ItemStack(com.synovio.mcdivers.registry.ModItems.CREATIVE_STRATAGEM_TERMINAL.get()));
            ItemStack indicator = new ItemStack(ModItems.ARTILLERY_INDICATOR.get());
            BlockPos marked = new BlockPos(20, 64, 20);
            ArtilleryIndicatorItem.setTarget(indicator, marked);
            player.setItemSlot(EquipmentSlot.MAINHAND, indicator);
            PlayerData.stratagemData(player).setArmed(Stratagem.ORBITAL_PRECISION_STRIKE);

            // The packet is handled directly on the server with this player as sender, without
            // passing through any connection.
            new IndicatorStrikePacket().handleServer(player);

            // Exactly one beacon must lie within 1.5 blocks of the marked block's box, and the
            // armed stratagem must then be cleared.
            assertEquals(1, level.getEntitiesOfClass(StratagemBeaconEntity.class, new AABB(marked).inflate(1.5)).size());
            assertNull(PlayerData.stratagemData(player).armed());
        }

        @Test
        void vehiclesReportTheirMaxHealth() {
            Lav150Entity vehicle = ModEntities.LAV_150.get().create(level);
            // A vehicle of the other mod reports its class's MAX_HEALTH constant; a zombie gives
            // 0.
            assertEquals(Lav150Entity.MAX_HEALTH, SuperbWarfareGuns.vehicleMaxHealth(vehicle));
            assertEquals(0.0F, SuperbWarfareGuns.vehicleMaxHealth(zombie(9.5, 0.5)));
        }
    }
}
