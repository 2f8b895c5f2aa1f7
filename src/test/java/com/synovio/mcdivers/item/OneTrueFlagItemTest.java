/*
 * Starts one dedicated server with a single player holding the flag in the main hand, spawns a
 * zombie two blocks ahead and has the player strike it. The test sets the flag's stun length to
 * zero seconds and checks that the struck zombie gets neither slowness nor weakness. The server,
 * level and player are static, built once before all tests and stopped after them, so every test
 * here shares one world. The config value is restored in a finally block so later tests see the
 * original.
 */
package com.synovio.mcdivers.item;

import static org.junit.jupiter.api.Assertions.assertFalse;

import com.mojang.authlib.GameProfile;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.registry.ModItems;

import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModLoader;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The flag's thrust with the stagger configured to zero seconds: none. */
class OneTrueFlagItemTest {
    private static MinecraftServer server;
    private static ServerLevel level;
    private static ServerPlayer player;

    @BeforeAll
    static void start() {
        ModLoader.load(Dist.DEDICATED_SERVER, null, "mcdivers");
        server = new MinecraftServer(4L);
        server.start();
        level = server.overworld();
        player = new ServerPlayer(server, level, new GameProfile(UUID.randomUUID(), "Bearer"));
        // The player stands at x 0.5, z 0.5 with yaw 0, facing +z. struck places the zombie at z
        // 2.5 with yaw 180, two blocks ahead and facing back.
        player.moveTo(0.5, 65.0, 0.5, 0.0F, 0.0F);
        server.getPlayerList().placeNewPlayer(player);
        player.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.ONE_TRUE_FLAG.get()));
        // One server tick runs after the join and the equipping, before any test attacks.
        server.tickServer(() -> true);
    }

    @AfterAll
    static void stop() {
        server.stopServer();
    }

    /**
     * A fresh zombie is spawned on each call, so effects from an earlier strike cannot carry over.
     */
    private static Zombie struck() {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        zombie.moveTo(0.5, 65.0, 2.5, 180.0F, 0.0F);
        level.addFreshEntity(zombie);
        player.attack(zombie);
        return zombie;
    }

    @Test
    void zeroSecondsTurnsTheStaggerOff() {
        // The shared value is saved here so the finally block can put it back even when an
        // assertion fails.
        double configured = Config.FLAG_STUN_SECONDS.get();
        Config.FLAG_STUN_SECONDS.set(0.0);
        try {
            Zombie zombie = struck();
            // A zero-second stagger must give no effect at all, rather than an effect of zero
            // length.
            assertFalse(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN));
            assertFalse(zombie.hasEffect(MobEffects.WEAKNESS));
        } finally {
            Config.FLAG_STUN_SECONDS.set(configured);
        }
    }
}
