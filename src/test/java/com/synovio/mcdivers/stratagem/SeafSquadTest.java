/*
 * Drives SEAF trooper squads through a simulated game host and checks the Pelican's drop, the
 * troopers' fire, the owner's hold and follow commands, the per-owner squad cap, their timed
 * departure and chunk saving. The helper unload builds a squad straight from Pelican cargo with no
 * flight, all scans a fixed box of the overworld for one entity type, and click replays a
 * main-hand interaction and returns the newest action-bar line. The test ordered 1 runs before
 * those ordered 2 because it needs Superb Warfare absent, while the later hosts start with
 * "superbwarfare". Each test opens its own host with its own seed inside try-with-resources.
 */
package com.synovio.mcdivers.stratagem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.atsuishio.superbwarfare.data.gun.GunData;
import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.HostPlay;
import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.entity.SeafAction;
import com.synovio.mcdivers.entity.SeafSquads;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SeafWeapon;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** SEAF squads: the Pelican's drop, the troopers' fire, hold and follow, the cap, leaving, saving, no guns without Superb Warfare. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SeafSquadTest {
    /** A squad of the owner's (null: ownerless) put down at the spot as a landed Pelican unloads it, heading +z. */
    static List<SeafTrooperEntity> unload(ServerLevel level, ServerPlayer owner, Vec3 at) {
        // Every cargo slot is unloaded at the same point with the heading (0, 0, 1), which is +z,
        // and false as the last argument, so the troopers appear at once rather than one unload
        // interval apart.
        PelicanEntity.Cargo cargo = SeafSquads.cargo(owner);
        for (int i = 0; i < cargo.count(); i++) cargo.unload(level, i, at, new Vec3(0.0, 0.0, 1.0), false);
        List<SeafTrooperEntity> all = all(level, SeafTrooperEntity.class);
        // The level may already hold earlier squads, so this takes the squad id of the last
        // trooper in the returned list and keeps only troopers with that id. Sorting by slot makes
        // index 3 the last slot, the one the other tests treat as the rocket trooper.
        return all.stream().filter(t -> t.squad().equals(all.get(all.size() - 1).squad()))
                .sorted(Comparator.comparingInt(SeafTrooperEntity::slot)).toList();
    }

    static <T extends Entity> List<T> all(ServerLevel level, Class<T> type) {
        // The box runs from -1000 to 1000 on x and z and from 0 to 320 on y. Entities outside it,
        // such as anything near x 1000.5, are not returned.
        return level.getEntitiesOfClass(type, new AABB(-1000, 0, -1000, 1000, 320, 1000));
    }

    /** The player's right-click on the trooper, as the server gets it. */
    static String click(ServerPlayer player, SeafTrooperEntity trooper) {
        // The interaction goes through the server's connection handler, as a real right-click
        // would.
        player.connection.handleInteract(trooper, InteractionHand.MAIN_HAND);
        var messages = player.connection.actionBarMessages();
        // The handler may send no reply, for example to a non-owner; the empty string stands for
        // that. Otherwise only the latest message counts, because earlier clicks leave their
        // messages in the list.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    @Test
    @Order(1)
    void withoutSuperbWarfareTroopersCarryNoGunAndDoNotFire() {
        // This skips the test instead of failing it, because troopers can only be checked gunless
        // while the mod is not loaded.
        assumeFalse(ModList.get().isLoaded("superbwarfare"), "Superb Warfare was loaded by an earlier test");
        try (GameHost host = GameHost.start(null, 61L, "Dev")) {
            ServerLevel level = host.server.overworld();
            // The zombie stands at z 20.5, which is 14 blocks ahead of the squad at z 6.5 along
            // its +z heading and well within reach.
            Zombie zombie = Targets.zombie(level, 0.5, 20.5);
            List<SeafTrooperEntity> squad = unload(level, host.player(), new Vec3(0.5, 65.0, 6.5));
            host.tick(150);
            assertTrue(squad.stream().allMatch(t -> t.isAlive() && t.getMainHandItem().isEmpty()));
            // Full health after 150 ticks shows that no trooper hurt it.
            assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "never shot at");
        }
    }

    @Test
    @Order(2)
    void aPelicanLandsFourTroopersByTheBeaconAndTheyKillAZombie() {
        try (GameHost host = GameHost.start(null, 60L, "Dev", "superbwarfare")) {
            ServerLevel level = host.server.overworld();
            StratagemBeaconEntity beacon = StrikePlay.throwAndStick(host, Stratagem.SEAF_SQUAD);
            List<SeafTrooperEntity> squad = new ArrayList<>();
            List<Long> arrivals = new ArrayList<>();
            // The loop runs at most 700 ticks and ends as soon as four troopers exist. On each
            // tick any trooper not seen before is checked and recorded with the game time at which
            // it appeared.
            for (int i = 0; i < 700 && squad.size() < 4; i++) {
                host.tick();
                for (SeafTrooperEntity trooper : all(level, SeafTrooperEntity.class)) {
                    if (squad.contains(trooper)) continue;
                    // Every trooper must appear less than 12 blocks from the beacon.
                    assertTrue(trooper.distanceTo(beacon) < 12.0F, "set down by the beacon: " + trooper.position());
                    squad.add(trooper);
                    arrivals.add(level.getGameTime());
                }
            }
            assertEquals(4, squad.size());
            // Look level, at the landing site (the throw left the view tilted up, over the last trooper).
            host.client.player.setXRot(0.0F);
            host.client.player.xRotO = 0.0F;
            host.client.renderFrame(0.0F);
            // The render type names of all draws are joined into one string so each expected
            // texture or type can be found by substring.
            String drawn = host.client.renderBuffers().bufferSource().draws().stream()
                    .map(d -> d.renderType().toString()).toList().toString();
            for (String part : List.of("mcdivers_eagle_hull", "seaf/trooper.png", "seaf/gear.png", "superbwarfare:textures/item/")) {
                assertTrue(drawn.contains(part), "the Pelican, a trooper with gear and gun drawn: " + part);
            }
            for (int i = 1; i < 4; i++) assertEquals(PelicanEntity.UNLOAD_INTERVAL, arrivals.get(i) - arrivals.get(i - 1));
            // The weapons are listed in arrival order, so only the fourth trooper carries the
            // launcher.
            assertEquals(List.of(SeafWeapon.RIFLE, SeafWeapon.RIFLE, SeafWeapon.RIFLE, SeafWeapon.JAVELIN),
                    squad.stream().map(SeafTrooperEntity::weapon).toList(), "the last one is the rocket trooper");
            assertTrue(TerminalPlay.clientSounds(host).containsAll(List.of("mcdivers:pelican.engine", "mcdivers:pelican.ramp")));

            // This sums the ammunition in all four guns before the fight, so the later sum can
            // show that rounds were spent.
            int loaded = squad.stream().mapToInt(t -> GunData.from(t.getMainHandItem()).ammo()).sum();
            // The zombie is placed 20 blocks along +x from the beacon.
            Zombie zombie = Targets.zombie(level, beacon.getX() + 20.0, beacon.getZ());
            Targets.clear();
            // The fight gets at most 300 ticks.
            for (int i = 0; i < 300 && zombie.isAlive(); i++) host.tick();
            assertFalse(zombie.isAlive(), "shot dead");
            // Every recorded hit on the zombie must come from a trooper, not from the Pelican or
            // anything else.
            assertTrue(Targets.hits(zombie).stream().allMatch(h -> h.source().getEntity() instanceof SeafTrooperEntity));
            assertTrue(squad.stream().mapToInt(t -> GunData.from(t.getMainHandItem()).ammo()).sum() < loaded, "rounds spent");
            // The Pelican gets up to 400 more ticks to leave.
            for (int i = 0; i < 400 && !all(level, PelicanEntity.class).isEmpty(); i++) host.tick();
            assertTrue(all(level, PelicanEntity.class).isEmpty(), "the Pelican left");
        }
    }

    @Test
    @Order(2)
    void theOwnersClickTogglesHoldAndFollowForTheWholeSquad() {
        try (GameHost host = GameHost.start(null, 62L, "Dev", "superbwarfare")) {
            ServerPlayer owner = host.player();
            List<SeafTrooperEntity> squad = unload(host.server.overworld(), owner, new Vec3(0.5, 65.0, 6.5));
            // 80 ticks give the squad time to settle before the commands are tested.
            host.tick(80);
            // A second player joins at (3.5, 3.5). A click from this player gets no action-bar
            // reply, and the squad stays in follow mode.
            assertEquals("", click(HostPlay.join(host, "Stranger", 3.5, 3.5, 0.0F), squad.get(1)));
            assertTrue(squad.stream().allMatch(t -> t.mode() == SeafTrooperEntity.MODE_FOLLOW), "only the owner commands");

            // A click on one trooper (index 1) switches the whole squad to hold.
            assertEquals("SEAF squad: holding position", click(owner, squad.get(1)));
            assertTrue(squad.stream().allMatch(t -> t.mode() == SeafTrooperEntity.MODE_HOLD));
            host.tick(100);
            // These are the positions after 100 ticks of holding, and they serve as the posts to
            // compare against.
            List<Vec3> held = squad.stream().map(Entity::position).toList();
            // This moves the owner 20 blocks along -x by way of the client player, so followers
            // would have to walk away from their posts.
            host.client.player.moveTo(host.client.player.getX() - 20.0, 65.0, host.client.player.getZ(), 0.0F, 0.0F);
            host.tick(60);
            for (int i = 0; i < 4; i++) {
                double moved = squad.get(i).position().distanceTo(held.get(i));
                // Each trooper must stay within 2 blocks of its post and more than 12 blocks from
                // the owner. Both conditions together show that it did not follow.
                assertTrue(moved < 2.0 && squad.get(i).distanceTo(owner) > 12.0F, "holds its post, moved " + moved);
            }

            // Clicking a different trooper (index 2) switches the squad back, which shows the
            // toggle acts on the squad rather than on one trooper.
            assertEquals("SEAF squad: following you", click(owner, squad.get(2)));
            host.tick(100);
            // After 100 ticks every trooper must be following and within 10 blocks of the owner.
            assertTrue(squad.stream().allMatch(t -> t.mode() == SeafTrooperEntity.MODE_FOLLOW && t.distanceTo(owner) < 10.0F));
        }
    }

    @Test
    @Order(2)
    void aThirdSquadSendsTheOwnersOldestAwayAndOwnerlessSquadsDoNotCount() {
        try (GameHost host = GameHost.start(null, 63L, "Dev", "superbwarfare")) {
            ServerLevel level = host.server.overworld();
            // The squads stand 11 blocks apart along x and are unloaded 5 ticks apart, so the
            // first is the owner's oldest.
            List<SeafTrooperEntity> first = unload(level, host.player(), new Vec3(-10.5, 65.0, 6.5));
            host.tick(5);
            List<SeafTrooperEntity> second = unload(level, host.player(), new Vec3(0.5, 65.0, 6.5));
            host.tick(5);
            List<SeafTrooperEntity> ownerless = unload(level, null, new Vec3(10.5, 65.0, 6.5));
            // With no owner, a squad starts in hold mode at once.
            assertTrue(ownerless.stream().allMatch(t -> t.mode() == SeafTrooperEntity.MODE_HOLD), "no owner: they hold");
            host.tick(60);
            // Two owned squads and one ownerless squad stay within the cap, so no squad is
            // removed.
            assertTrue(first.stream().allMatch(Entity::isAlive), "two squads are within the cap");

            List<SeafTrooperEntity> third = unload(level, host.player(), new Vec3(0.5, 65.0, -6.5));
            // After 41 ticks only the owner's first squad has been removed. The second squad, the
            // ownerless squad and the new third squad all remain.
            host.tick(41);
            assertTrue(first.stream().allMatch(Entity::isRemoved), "the oldest left");
            for (var stays : List.of(second, ownerless, third)) assertTrue(stays.stream().allMatch(Entity::isAlive));
        }
    }

    @Test
    @Order(2)
    void atTheEndOfTheirTimeTheyCeaseFireSaluteAndLeaveWithAPuff() {
        try (GameHost host = GameHost.start(null, 64L, "Dev", "superbwarfare")) {
            ServerLevel level = host.server.overworld();
            // Ten seconds is 200 ticks, which matches leaveAt. The config value outlives the host,
            // so the finally block puts it back.
            Config.SEAF_LIFETIME_SECONDS.set(10);
            try {
                long leaveAt = level.getGameTime() + 200;
                List<SeafTrooperEntity> squad = unload(level, host.player(), new Vec3(0.5, 65.0, 6.5));
                // This ticks until 65 ticks before leaveAt. For example, if no time has passed
                // since leaveAt was set, it runs 200 − 65 = 135 ticks.
                host.tick((int) (leaveAt - 65 - level.getGameTime()));
                // The zombie is placed 16 blocks ahead of the squad, 45 ticks before the squad's
                // time runs out.
                Zombie zombie = Targets.zombie(level, 0.5, 22.5);
                host.tick(20);
                // With 45 ticks left, at least one trooper is saluting.
                assertTrue(squad.stream().anyMatch(t -> t.action() == SeafAction.SALUTE), "a farewell salute to the owner");
                // Recorded particles are cleared so the count below covers only the departure.
                level.clearRecorded();
                // This ticks to leaveAt and one tick past it.
                host.tick((int) (leaveAt - level.getGameTime()) + 1);
                assertTrue(squad.stream().allMatch(Entity::isRemoved), "gone at their time");
                assertEquals(zombie.getMaxHealth(), zombie.getHealth(), "no shot in the last 70 ticks");
                // Exactly four poof particles are expected, one for each trooper.
                assertEquals(4, level.sentParticles().stream().filter(p -> p.particle() == ParticleTypes.POOF).count());
            } finally {
                Config.SEAF_LIFETIME_SECONDS.set(300);
            }
        }
    }

    @Test
    @Order(2)
    void aHoldingTrooperIsSavedWithItsChunkAndComesBackTheSame() {
        try (GameHost host = GameHost.start(null, 65L, "Dev", "superbwarfare")) {
            ServerLevel level = host.server.overworld();
            // The player moves to (200.5, 200.5), and three ticks let the chunks around that point
            // load before the squad is placed there.
            host.client.player.moveTo(200.5, 65.0, 200.5, 0.0F, 0.0F);
            host.tick(3);
            List<SeafTrooperEntity> squad = unload(level, host.player(), new Vec3(200.5, 65.0, 206.5));
            SeafTrooperEntity before = squad.get(3);
            // The owner's click switches the new squad from follow to hold.
            click(host.player(), before);
            host.tick(100);
            // Health 10 is a marker value that must survive the save.
            before.setHealth(10.0F);

            // Moving 800 blocks away lets the squad's chunk unload.
            host.client.player.moveTo(1000.5, 65.0, 1000.5, 0.0F, 0.0F);
            host.tick(3);
            // Unloading removes the old entity objects, so they report as removed.
            assertTrue(squad.stream().allMatch(Entity::isRemoved), "unloaded with the chunk");
            host.client.player.moveTo(200.5, 65.0, 200.5, 0.0F, 0.0F);
            host.tick(3);
            // After the chunk reloads, the trooper is found again by its UUID.
            SeafTrooperEntity after = all(level, SeafTrooperEntity.class).stream()
                    .filter(t -> t.getUUID().equals(before.getUUID())).findFirst().orElseThrow();
            // The reloaded trooper must be a new object that is alive and still at the marker
            // health of 10.
            assertTrue(after != before && after.isAlive() && after.getHealth() == 10.0F);
            // Owner, squad, slot 3, variant, hold mode and the launcher all come back unchanged.
            assertEquals(List.of(before.ownerId(), before.squad(), 3, before.variant(), SeafTrooperEntity.MODE_HOLD, SeafWeapon.JAVELIN),
                    List.of(after.ownerId(), after.squad(), after.slot(), after.variant(), after.mode(), after.weapon()));
            assertTrue(after.getMainHandItem().is(before.getMainHandItem().getItem()), "its gun");
            host.tick(40);
            // The reloaded trooper must still be within 2 blocks of the position the old object
            // had when it was unloaded.
            assertTrue(after.position().distanceTo(before.position()) < 2.0, "still holds its post");
        }
    }
}
