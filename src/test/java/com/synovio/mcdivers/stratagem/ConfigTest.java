/*
 * Writes TOML into a temporary game directory and checks that the values reach gameplay. The
 * server file under world/serverconfig is read at server start. Out-of-range values are reset to
 * their defaults and written back, and code falls back to built-in defaults while no server config
 * is loaded. The client config is loaded through ConfigTracker from a config/ directory, and
 * reloading with null in finally restores the defaults for later tests.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.particle.CasingParticle;
import com.synovio.mcdivers.client.particle.TracerParticle;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.platform.PlayerData;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Zombie;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server config read from the world's serverconfig/ and the client config from config/ (issue 23; here for TerminalPlay). */
class ConfigTest {
    private static Path serverConfig(Path gameDir, String toml) throws IOException {
        Path file = gameDir.resolve("world/serverconfig/mcdivers-server.toml");
        Files.createDirectories(file.getParent());
        // Returns the written file's path, so a test can read back what the server rewrites.
        return Files.writeString(file, toml);
    }

    @Test
    void serverConfigFileHalvesAThrownStratagemsCooldown(@TempDir Path gameDir) throws IOException {
        serverConfig(gameDir, "[stratagems]\ncooldownMultiplier = 0.5\n");
        try (GameHost host = GameHost.start(gameDir, 31L, "Dev")) {
            TerminalPlay.install(host.player(), 0, Stratagem.ORBITAL_PRECISION_STRIKE);
            TerminalPlay.throwStratagem(host, Stratagem.ORBITAL_PRECISION_STRIKE);
            long now = host.server.overworld().getGameTime();
            StratagemData.Status status = PlayerData.stratagemData(host.player()).status(Stratagem.ORBITAL_PRECISION_STRIKE, now);
            // 1800 × 0.5 from the throw, a few ticks ago.
            assertEquals(StratagemData.State.COOLDOWN, status.state());
            // 1800 × 0.5 = 900. The range 880 to 900 allows up to 20 ticks between the throw and
            // this query.
            assertTrue(status.remainingTicks() > 880 && status.remainingTicks() <= 900, "remaining " + status.remainingTicks());
        }
    }

    @Test
    void outOfRangeValuesAreCorrectedAndCodeFallsBackBeforeTheConfigLoads(@TempDir Path gameDir) throws IOException {
        // 50.0 lies outside the 0-10 range, while a magazine size of 12 is accepted as written.
        Path file = serverConfig(gameDir, "[stratagems]\ncooldownMultiplier = 50.0\n[guardDog]\nmagazineSize = 12\n");
        assertFalse(Config.loaded());
        assertEquals(30, GuardDogBackpackItem.magazineSize(), "built-in default before the server config loads");
        try (GameHost host = GameHost.start(gameDir, 32L, "Dev")) {
            assertTrue(Config.loaded());
            assertEquals(12, GuardDogBackpackItem.magazineSize(), "the file's value");
            assertEquals(1.0, Config.COOLDOWN_MULTIPLIER.get(), "out of 0-10: back to the default");
            assertTrue(Files.readString(file).contains("cooldownMultiplier = 1.0"), "the file is written back corrected");
        }
        // Closing the host stops the server, which unloads the config, so the fallback of 30
        // applies again.
        assertFalse(Config.loaded(), "unloaded when the server stops");
        assertEquals(30, GuardDogBackpackItem.magazineSize());
    }

    @Test
    void clientConfigTurnsTheSentrysCasingsOff(@TempDir Path gameDir) throws IOException {
        // The client file lives in config/, not under the world directory like the server file.
        Path clientConfig = Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(clientConfig.resolve("mcdivers-client.toml"), "[casings]\nenabled = false\n");
        try (GameHost host = GameHost.start(null, 33L, "Dev")) {
            // The host starts without a game directory, so the client config is loaded explicitly
            // from the temporary one.
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, clientConfig);
            ServerLevel level = host.server.overworld();
            TerminalPlay.install(host.player(), 0, Stratagem.SENTRY_MACHINE_GUN);
            // A pitch of -45 aims upward, and the tick carries the new rotation before the throw.
            host.client.player.setXRot(-45.0F);
            host.tick();
            TerminalPlay.throwStratagem(host, Stratagem.SENTRY_MACHINE_GUN);
            StratagemBeaconEntity beacon = level.getEntitiesOfClass(StratagemBeaconEntity.class, host.player().getBoundingBox().inflate(64.0)).get(0);
            // 100 ticks for the beacon to land and the sentry to deploy.
            host.tick(100);

            // First pass: casings off, from the file. Second pass: defaults reloaded with null, so
            // casings are on.
            for (boolean casings : new boolean[] {false, true}) {
                if (casings) ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, null);
                Zombie zombie = EntityType.ZOMBIE.create(level);
                // Each pass places a fresh, still zombie 20 blocks east of the beacon as the
                // sentry's target.
                zombie.moveTo(beacon.getX() + 20.0, beacon.getY(), beacon.getZ(), 0.0F, 0.0F);
                zombie.setNoAi(true);
                level.addFreshEntity(zombie);
                int tracers = 0;
                for (int i = 0; i < 200 && zombie.isAlive(); i++) {
                    host.tick();
                    // Tracers are summed over every tick, not read once at the end.
                    tracers += host.client.particleEngine.getParticles().stream().filter(p -> p instanceof TracerParticle).count();
                }
                // Five more ticks let the casings show up before they are counted.
                host.tick(5);
                assertFalse(zombie.isAlive(), "the sentry shot the zombie");
                assertTrue(tracers > 0, "the client drew the rounds");
                long lying = host.client.particleEngine.getParticles().stream().filter(p -> p instanceof CasingParticle).count();
                assertEquals(casings, lying > 0, "casings on: " + casings + ", casings seen: " + lying);
            }
        } finally {
            ConfigTracker.INSTANCE.loadConfigs(ModConfig.Type.CLIENT, null);
        }
    }
}
