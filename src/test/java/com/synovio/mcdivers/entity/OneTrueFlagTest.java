/*
 * Tests the One True Flag item and its `PlantedFlagEntity` in a running game: delivered by a
 * stratagem beacon, taken from its pod, tossed with the drop key, stuck in the ground or in a
 * large mob, and picked up again. `bear` gives the client player the flag at a chosen spot, and
 * `toss` presses drop and waits for the thrown pole to stand. The tests then check where the pole
 * ends up, what it hurts and sounds, the rally effect on a nearby player, the reach and stun of
 * the thrust, the held-use wave, the taunt that turns mob targets, and the planted timer read from
 * `Config`. One test changes a shared config value and puts it back in a `finally` block.
 */
package com.synovio.mcdivers.entity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.client.HeldFlagPose;
import com.synovio.mcdivers.item.OneTrueFlagItem;
import com.synovio.mcdivers.registry.ModEffects;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.stratagem.Stratagem;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
/** The One True Flag: taken from its pod, tossed to plant it, rallying, spearing a large mob, picked up, thrust, taunt, expiry. */
class OneTrueFlagTest {
    /**
     * A box 128 blocks wide around the origin, from height 0 to 128; every flag in these tests
     * lands well inside it.
     */
    static final AABB AREA = new AABB(-64, 0, -64, 64, 128, 64);

    static List<PlantedFlagEntity> flags(ServerLevel level) {
        return level.getEntitiesOfClass(PlantedFlagEntity.class, AREA);
    }

    /** The flag in the selected hotbar slot (the server's inventory, synced to the client), the client player standing at (x, z). */
    static void bear(GameHost host, double x, double z, float yaw, float pitch) {
        // The stack goes into the selected slot of the server's inventory, replacing whatever was
        // there.
        host.player().getInventory().setItem(host.player().getInventory().selected, new ItemStack(ModItems.ONE_TRUE_FLAG.get()));
        host.client.player.moveTo(x, 65.0, z, yaw, pitch);
        // Two ticks let the item reach the client and the new position reach the server before any
        // key is used.
        host.tick(2);
    }

    /** The drop key, then ticks until the tossed pole stands (or gives up). */
    static PlantedFlagEntity toss(GameHost host) {
        ServerLevel level = host.server.overworld();
        // One tap and one tick are enough for the thrown pole to exist on the server.
        HostPlay.tap(host, host.client.options.keyDrop);
        host.tick();
        // The pod's own flag entity is skipped by filtering on `hasPod`; `orElseThrow` fails the
        // test if no pole appeared.
        PlantedFlagEntity pole = flags(level).stream().filter(f -> !f.hasPod()).findFirst().orElseThrow();
        // At most 40 ticks in flight; the pole is returned even if it never stuck, so callers
        // check `isStuck` themselves.
        for (int i = 0; i < 40 && !pole.isStuck(); i++) host.tick();
        return pole;
    }

    @Test
    void aTossedFlagIsPlantedAheadAndRalliesAnotherPlayer() {
        try (GameHost host = GameHost.start(null, 150L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // The beacon for the flag stratagem is planted 6 blocks ahead of the origin, and
            // delivery gets up to 300 ticks.
            level.addFreshEntity(StratagemBeaconEntity.planted(level, Stratagem.ONE_TRUE_FLAG, new Vec3(0.5, 65.0, 6.5), player.position(), player));
            for (int i = 0; i < 300 && flags(level).isEmpty(); i++) host.tick();
            // Only the delivered pod exists yet, so the first entry is it.
            PlantedFlagEntity pod = flags(level).get(0);
            assertTrue(pod.hasPod() && pod.isStuck() && pod.hasFlag(), "delivered standing in its pod");

            // An empty hand, up to the pod, right-click: the flag is taken.
            HostPlay.tap(host, host.client.options.keyHotbarSlots[4]);
            // The player stands 2.5 blocks short of the pod at z 6.5, facing +z and pitched 10
            // degrees down toward it.
            host.client.player.moveTo(0.5, 65.0, 4.0, 0.0F, 10.0F);
            host.tick(2);
            HostPlay.click(host, host.client.options.keyUse);
            assertTrue(player.getMainHandItem().getItem() instanceof OneTrueFlagItem, "taken: " + player.getMainHandItem());
            assertFalse(pod.hasFlag(), "the pod is empty");

            // Facing east, the drop key: no item entity, the pole falls a block ahead and sticks in the ground.
            host.client.player.moveTo(0.5, 65.0, 0.5, -90.0F, 0.0F);
            host.tick(2);
            PlantedFlagEntity pole = toss(host);
            assertTrue(level.getEntitiesOfClass(ItemEntity.class, AREA).isEmpty(), "no dropped item");
            assertTrue(player.getMainHandItem().isEmpty());
            assertTrue(pole.isStuck());
            assertNull(pole.host());
            assertEquals(1.5, pole.getX(), 1.0e-6);
            assertEquals(0.5, pole.getZ(), 1.0e-6);
            // Y 65 is where the player stands, so the pole sticks at ground level.
            assertEquals(65.0, pole.getY(), 1.0e-6);

            ServerPlayer other = HostPlay.join(host, "Ally", 6.5, 0.5, 0.0F);
            // The wound leaves room for healing, which could not be seen at full health.
            other.hurt(level.damageSources().generic(), 4.0F);
            float hurt = other.getHealth();
            host.tick(20);
            assertTrue(other.hasEffect(ModEffects.RALLIED), "rallied by the planted flag");
            // The player's base attack damage of 1.0 plus the 3.0 that rallying adds.
            assertEquals(1.0 + 3.0, other.getAttributeValue(Attributes.ATTACK_DAMAGE), 1.0e-6);
            assertTrue(other.getHealth() > hurt, "heals a little");
        }
    }

    @Test
    void aTossSpearsALargeMobInReachAndAGroundPoleIsPickedUpAgain() {
        try (GameHost host = GameHost.start(null, 151L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            // The golem has no AI so it stays in the toss's path, 4 blocks ahead of the thrower at
            // z 0.5.
            IronGolem golem = EntityType.IRON_GOLEM.create(level);
            golem.setNoAi(true);
            golem.moveTo(0.5, 65.0, 4.5, 0.0F, 0.0F);
            level.addFreshEntity(golem);
            bear(host, 0.5, 0.5, 0.0F, 0.0F);
            PlantedFlagEntity pole = toss(host);
            assertSame(golem, pole.host(), "speared");
            // The hit takes exactly `Config.FLAG_DAMAGE` from full health, within float rounding.
            assertEquals(golem.getMaxHealth() - Config.FLAG_DAMAGE.get(), golem.getHealth(), 1.0e-4);
            assertTrue(level.playedSounds().stream().anyMatch(s -> s.sound().value().getLocation().getPath().equals("item.trident.hit")));

            // The host dies: the pole falls free and sticks in the ground, hurting what stands there (not the thrower).
            ServerPlayer below = HostPlay.join(host, "Below", pole.getX(), pole.getZ(), 0.0F);
            golem.kill();
            // Ticks until the pole is free and stuck, at most 60.
            for (int i = 0; i < 60 && (pole.host() != null || !pole.isStuck()); i++) host.tick();
            assertNull(pole.host());
            assertTrue(pole.isStuck(), "in the ground");
            // Only the player it landed on takes `FLAG_DAMAGE`.
            assertEquals(below.getMaxHealth() - Config.FLAG_DAMAGE.get(), below.getHealth(), 1.0e-4);
            host.server.getPlayerList().remove(below);
            host.tick();

            // Right-clicked with an empty hand: the flag is back and the pole gone.
            player.getInventory().setItem(player.getInventory().selected, ItemStack.EMPTY);
            // The player stands 1.5 blocks short of the pole in z, facing it and pitched 20
            // degrees down so the use key aims at it.
            host.client.player.moveTo(pole.getX(), 65.0, pole.getZ() - 1.5, 0.0F, 20.0F);
            host.tick(2);
            HostPlay.click(host, host.client.options.keyUse);
            assertTrue(player.getMainHandItem().getItem() instanceof OneTrueFlagItem, "picked up: " + player.getMainHandItem());
            assertTrue(pole.isRemoved());
        }
    }

    @Test
    void theThrustReachesFurtherHurtsAndStaggersTheUseWavesAndTheBearerTaunts() {
        try (GameHost host = GameHost.start(null, 152L, "Dev")) {
            ServerPlayer player = host.player();
            ServerLevel level = host.server.overworld();
            IronGolem golem = EntityType.IRON_GOLEM.create(level);
            golem.setNoAi(true);
            // 4.5 blocks between centres, less the golem's half width of 0.7, gives the 3.8.
            golem.moveTo(0.5, 65.0, 5.0, 180.0F, 0.0F);
            level.addFreshEntity(golem);
            bear(host, 0.5, 0.5, 0.0F, 0.0F);

            // 3.8 blocks away: out of a bare hand's 3, within the flag's reach.
            HostPlay.click(host, host.client.options.keyAttack);
            assertEquals(golem.getMaxHealth() - Config.FLAG_DAMAGE.get(), golem.getHealth(), 1.0e-4);
            // `Config` gives the stun in seconds, turned into ticks at 20 per second and rounded,
            // so 1.5 seconds would give 30.
            int ticks = (int) Math.round(Config.FLAG_STUN_SECONDS.get() * 20.0);
            // Amplifier 3 is Slowness IV, and amplifier 0 below is Weakness I.
            assertEquals(3, golem.getEffect(MobEffects.MOVEMENT_SLOWDOWN).getAmplifier());
            assertEquals(0, golem.getEffect(MobEffects.WEAKNESS).getAmplifier());
            // The margin of 5 allows for ticks that may have passed since the hit.
            assertTrue(golem.getEffect(MobEffects.WEAKNESS).getDuration() > ticks - 5);
            golem.discard();
            // Right after the hit, the pose at partial tick 0 shows a forward push.
            assertTrue(HeldFlagPose.pose(host.client.player, 0.0F).push() > 0.0F, "the client shows the thrust");

            // Use held: a wave that lasts until let go.
            HostPlay.press(host, host.client.options.keyUse);
            // After 100 ticks with the key held, the item is still in use, so the wave has no
            // fixed end.
            host.tick(100);
            assertTrue(player.isUsingItem() && player.getUseItem().getItem() instanceof OneTrueFlagItem, "still waving");
            HostPlay.release(host, host.client.options.keyUse);
            host.tick(2);
            assertFalse(player.isUsingItem());

            // A zombie after another player turns to the bearer; not while the bearer is in creative.
            Zombie zombie = EntityType.ZOMBIE.create(level);
            // The zombie has no AI of its own, so only the taunt can change its target.
            zombie.setNoAi(true);
            zombie.moveTo(0.5, 65.0, 8.5, 180.0F, 0.0F);
            level.addFreshEntity(zombie);
            ServerPlayer other = HostPlay.join(host, "Other", 8.5, -6.5, 0.0F);
            // The zombie is aimed at the other player, and within 20 ticks its target becomes the
            // bearer 8 blocks away.
            zombie.setTarget(other);
            host.tick(20);
            assertSame(player, zombie.getTarget(), "taunted");
            player.setGameMode(GameType.CREATIVE);
            // The target is set back to the other player; in creative, no tick changes it.
            zombie.setTarget(other);
            host.tick(20);
            assertSame(other, zombie.getTarget(), "no taunt in creative");
        }
    }

    @Test
    void aPlantedFlagGoesAfterItsConfiguredSeconds() {
        try (GameHost host = GameHost.start(null, 153L, "Dev")) {
            ServerLevel level = host.server.overworld();
            // 5 seconds is 100 ticks.
            Config.FLAG_PLANTED_SECONDS.set(5);
            try {
                bear(host, 0.5, 0.5, 0.0F, 0.0F);
                PlantedFlagEntity pole = toss(host);
                // `lived` counts only from the moment the pole stood, so ticks spent in flight are
                // missing from it; this is why the check accepts anything above 80.
                int lived = 0;
                // The cap of 200 keeps the loop finite if the pole never goes.
                while (!pole.isRemoved() && lived < 200) {
                    host.tick();
                    lived++;
                }
                assertTrue(pole.isRemoved());
                assertTrue(lived > 80 && lived <= 100, "gone at 100 ticks of age, after " + lived);
                assertTrue(level.sentParticles().stream().anyMatch(p -> p.particle() == ParticleTypes.POOF));
                assertTrue(flags(level).isEmpty(), "the flag is lost");
            } finally {
                // `Config` is static and shared, so 300 is put back even when an assertion fails.
                Config.FLAG_PLANTED_SECONDS.set(300);
            }
        }
    }
}
