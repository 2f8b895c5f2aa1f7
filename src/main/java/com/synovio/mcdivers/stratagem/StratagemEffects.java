package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.LoadedChunks;
import com.synovio.mcdivers.entity.OrbitalLaserEntity;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.entity.SeafSquads;
import com.synovio.mcdivers.entity.SentryType;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.registry.ModSounds;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Mission execution for a landed {@link com.synovio.mcdivers.entity.StratagemBeaconEntity}.
 * Every stratagem manifests where the beacon lies: shells and hellpods come in along the strike
 * direction, jets roll in, the Pelican is called to the spot. Each kind's travel time (the beacon's
 * timeline) lives in {@link #travelTicks}; everything past that is the impact, kept here.
 */
public final class StratagemEffects {
    /** How far from the landing spot shells and hellpods appear before falling onto it. */
    private static final double SHELL_DROP_HEIGHT = 100D;
    /** Initial speed toward the target, blocks/tick. */
    private static final double SHELL_SPEED = 4.0D;

    /** Area barrage: shell kind, ticks between shells, spread radius from the landing beacon. */
    private record Barrage(OrdnanceEntity.Kind kind, int interval, double radius) {
    }

    /** One shell every 12 ticks within a 9-block radius. */
    private static final Barrage BARRAGE_120MM = new Barrage(OrdnanceEntity.Kind.BARRAGE_SHELL, 12, 9.0D);
    /** Heavier and wider: one shell every 16 ticks within a 50-block radius. */
    private static final Barrage BARRAGE_380MM = new Barrage(OrdnanceEntity.Kind.HEAVY_SHELL, 16, 50.0D);

    /**
     * Chance that a given barrage shell carries the incoming-shell whistle. Every shell still
     * explodes whether or not anyone hears it coming.
     */
    private static final float INCOMING_SOUND_CHANCE = 0.25F;

    /** Ticks for a shell launched from SHELL_DROP_HEIGHT at SHELL_SPEED to reach the ground. */
    private static final int SHELL_FALL_TICKS = (int) Math.ceil(SHELL_DROP_HEIGHT / SHELL_SPEED);
    /** Ticks from lock-on to an Eagle's ordnance release: the run-in to the target. */
    private static final int EAGLE_ESTIMATE_TICKS = 50;

    /**
     * How long the stratagem takes to reach the beacon's spot, so the beacon's countdown can show it.
     */
    public static int travelTicks(Stratagem stratagem) {
        return switch (stratagem) {
            // SHELL_FALL_TICKS is ceil(100 / 4) = 25 ticks, matching a shell spawned at the full
            // drop height; launchDistance can shorten the real fall.
            case ORBITAL_PRECISION_STRIKE, ORBITAL_120MM_BARRAGE, ORBITAL_380MM_BARRAGE -> SHELL_FALL_TICKS;
            case EAGLE_STRAFING_RUN, EAGLE_AIRSTRIKE, EAGLE_500KG_BOMB, CARPET_BOMBING -> EAGLE_ESTIMATE_TICKS;
            // The extra second covers the gear opening on landing, so the countdown ends when the
            // sentry is usable rather than when the pod hits.
            case SENTRY_MACHINE_GUN, SENTRY_GATLING -> SHELL_FALL_TICKS + 20; // gear twists open as it lands
            case GUARD_DOG, ONE_TRUE_FLAG -> SHELL_FALL_TICKS;
            case SEAF_SQUAD -> 370; // Pelican descent plus the paratroopers' drop to the ground
            case ORBITAL_LASER -> 0; // fires the moment it locks on
            case EAGLE_REARM -> 0;   // instant
        };
    }

    /** How long the stratagem persists after {@link #travelTicks}; instant kinds are 0. */
    public static int durationTicks(Stratagem stratagem) {
        return switch (stratagem) {
            // Seconds from config times 20 ticks per second, e.g. 10 seconds gives a 200-tick
            // barrage.
            case ORBITAL_120MM_BARRAGE, ORBITAL_380MM_BARRAGE -> Config.BARRAGE_SECONDS.get() * 20;
            case ORBITAL_LASER -> Config.ORBITAL_LASER_SECONDS.get() * 20;
            default -> 0;
        };
    }

    private StratagemEffects() {
    }

    /**
     * One server tick of the mission. {@code activeTicks} counts ticks since the stratagem became
     * active (0 on the first). Returns true once the stratagem is finished and the beacon may
     * despawn. The mission-control callout fires on the first active tick.
     */
    public static boolean tick(ServerLevel level, StratagemBeaconEntity beacon, Stratagem stratagem, int activeTicks) {
        Vec3 target = beacon.position();
        // A beacon without an owner stands in as its own owner, so the callout, strike direction
        // and ordnance always have a non-null entity.
        Entity owner = beacon.getOwner() != null ? beacon.getOwner() : beacon;
        if (activeTicks == 0) {
            StratagemCallouts.missionControl(level, stratagem, owner, target);
        }
        return switch (stratagem) {
            case ORBITAL_PRECISION_STRIKE -> {
                dropShell(level, OrdnanceEntity.Kind.ORBITAL_SHELL, target, owner, true);
                yield true;
            }
            case ORBITAL_120MM_BARRAGE -> barrage(level, BARRAGE_120MM, activeTicks, target, owner);
            case ORBITAL_380MM_BARRAGE -> barrage(level, BARRAGE_380MM, activeTicks, target, owner);
            case EAGLE_STRAFING_RUN -> callEagle(level, beacon, EagleJetEntity.Payload.STRAFING_RUN, owner);
            case EAGLE_AIRSTRIKE -> callEagle(level, beacon, EagleJetEntity.Payload.AIRSTRIKE, owner);
            case EAGLE_500KG_BOMB -> callEagle(level, beacon, EagleJetEntity.Payload.BOMB_500KG, owner);
            case CARPET_BOMBING -> callEagle(level, beacon, EagleJetEntity.Payload.CARPET_BOMBING, owner);
            case SENTRY_MACHINE_GUN -> {
                dropHellpod(level, beacon, target, owner, SentryType.MACHINE_GUN);
                yield true;
            }
            case SENTRY_GATLING -> {
                dropHellpod(level, beacon, target, owner, SentryType.GATLING);
                yield true;
            }
            // A fully packed guard dog backpack.
            case GUARD_DOG -> {
                dropHellpod(level, beacon, target, owner, GuardDogBackpackItem.full());
                yield true;
            }
            case ONE_TRUE_FLAG -> {
                dropHellpod(level, beacon, target, owner, new ItemStack(ModItems.ONE_TRUE_FLAG.get()));
                yield true;
            }
            case SEAF_SQUAD -> {
                // When the beacon is its own owner, the Pelican gets no caller instead of the
                // beacon.
                callPelican(level, target, owner == beacon ? null : owner);
                yield true;
            }
            case ORBITAL_LASER -> {
                // The laser entity is spawned only once; later ticks just wait out the configured
                // duration before reporting done.
                if (activeTicks == 0) {
                    level.addFreshEntity(OrbitalLaserEntity.create(level, target, owner,
                            SuperDestroyer.strikeDirection(level, owner)));
                }
                // Finishes once activeTicks reaches the configured seconds times 20, matching
                // durationTicks for this kind.
                yield activeTicks >= Config.ORBITAL_LASER_SECONDS.get() * 20;
            }
            case EAGLE_REARM -> true;
        };
    }

    /** One tick of an area barrage; true when the last shell has been dropped. */
    private static boolean barrage(ServerLevel level, Barrage barrage, int activeTicks, Vec3 target, Entity owner) {
        int duration = Config.BARRAGE_SECONDS.get() * 20;
        // Shells fall on ticks 0, interval, 2*interval and so on below the duration; with 200
        // ticks and a 12-tick interval that is ticks 0 to 192, 17 shells.
        if (activeTicks < duration && activeTicks % barrage.interval() == 0) {
            RandomSource random = level.getRandom();
            double angle = random.nextDouble() * (float) (Math.PI * 2.0);
            // Taking the square root spreads shells evenly over the disc's area instead of
            // bunching them near the centre.
            double dist = Math.sqrt(random.nextDouble()) * barrage.radius();
            // The first shell always whistles (the warning shot); after that only sometimes.
            boolean incomingSound = activeTicks == 0 || random.nextFloat() < INCOMING_SOUND_CHANCE;
            dropShell(level, barrage.kind(),
                    target.add(Math.cos(angle) * dist, 0.0D, Math.sin(angle) * dist), owner, incomingSound);
        }
        // Done on the first tick at or past the duration, one tick after the last possible shell
        // window.
        return activeTicks >= duration;
    }

    /** Launches the Eagle and sets the beacon's timeline from the jet's run. */
    private static boolean callEagle(ServerLevel level, StratagemBeaconEntity beacon,
                                     EagleJetEntity.Payload payload, Entity owner) {
        EagleJetEntity jet = EagleJetEntity.create(level, payload, beacon.position(), beacon.throwerYaw(), owner);
        level.addFreshEntity(jet);
        jet.announce(level);
        // Timeline is absolute game time: arrival after the jet's run-in, then the end after its
        // attack run.
        long arrive = level.getGameTime() + jet.ticksToImpact();
        beacon.setTimeline(arrive, arrive + jet.attackTicks());
        StratagemCallouts.eagleSent(level, owner, beacon.position(), arrive + jet.attackTicks());
        return true;
    }

    /** Calls a Pelican carrying an SEAF squad for the caller. */
    private static void callPelican(ServerLevel level, Vec3 target, Entity caller) {
        // Ten soldiers, for example, give 10 * 8 + 40 = 120 ticks of hold.
        int hold = Config.SEAF_SQUAD_SIZE.get() * 8 + 40; // hold time grows with the squad size
        PelicanEntity pelican = PelicanEntity.create(level, target, caller, hold);
        // The cargo is fixed at call time from the caller.
        pelican.setCargo(SeafSquads.cargo(caller instanceof Player player ? player : null));
        level.addFreshEntity(pelican);
    }

    /** Spawns a sentry hellpod along the strike direction and sends it onto the beacon. */
    private static void dropHellpod(ServerLevel level, StratagemBeaconEntity beacon, Vec3 target,
                                    Entity owner, SentryType sentry) {
        Vec3 toShip = SuperDestroyer.strikeDirection(level, owner);
        Vec3 spawn = target.add(toShip.scale(launchDistance(level, target, toShip)));
        // A beacon owning itself is not passed on as the pod owner.
        Entity podOwner = owner == beacon ? null : owner;
        // Velocity points back down the strike direction at shell speed, so the pod travels
        // straight onto the target.
        level.addFreshEntity(OrdnanceEntity.hellpod(level, spawn, toShip.scale(-SHELL_SPEED), podOwner,
                beacon.throwerYaw(), sentry).withBeacon(beacon));
    }

    /** Spawns a hellpod carrying a stratagem item (guard dog, flag). */
    private static void dropHellpod(ServerLevel level, StratagemBeaconEntity beacon, Vec3 target, Entity owner,
                                    ItemStack item) {
        Vec3 toShip = SuperDestroyer.strikeDirection(level, owner);
        Vec3 spawn = target.add(toShip.scale(launchDistance(level, target, toShip)));
        Entity podOwner = owner == beacon ? null : owner;
        level.addFreshEntity(OrdnanceEntity.hellpod(level, spawn, toShip.scale(-SHELL_SPEED), podOwner, item));
    }

    /**
     * How far along the launch direction a spawn is placed: the nominal drop height, capped below
     * the build-height ceiling, and pulled in 16 blocks at a time (down to no less than 24) while
     * the spawn point isn't loaded yet.
     */
    private static double launchDistance(ServerLevel level, Vec3 target, Vec3 toShip) {
        double distance = SHELL_DROP_HEIGHT;
        // Only an upward-pointing direction can hit the ceiling; near-flat directions would divide
        // by almost zero.
        if (toShip.y > 0.001D) {
            // Keeps the spawn 3 blocks below max build height, e.g. ceiling 320, target y 250,
            // straight up gives 67 instead of 100.
            distance = Math.min(distance, (level.getMaxBuildHeight() - 3 - target.y) / toShip.y);
        }
        // From 100 the loop tries 84, 68, 52, 36, then stops at 20 even if that point is still
        // unloaded; the floor can thus end below 24.
        while (distance > 24.0D
                && !LoadedChunks.isReady(level, BlockPos.containing(target.add(toShip.scale(distance))))) {
            distance -= 16.0D;
        }
        return distance;
    }

    /** Spawns a shell along the strike direction, aimed at {@code target}. */
    private static void dropShell(ServerLevel level, OrdnanceEntity.Kind kind, Vec3 target, Entity owner,
                                  boolean incomingSound) {
        // An unloaded target skips the shell without retry; the barrage still counts the tick as
        // used.
        if (!LoadedChunks.isReady(level, BlockPos.containing(target))) {
            return; // the spot is unloaded — skip this shell
        }
        Vec3 toShip = SuperDestroyer.strikeDirection(level, owner);
        Vec3 spawn = target.add(toShip.scale(launchDistance(level, target, toShip)));
        level.addFreshEntity(new OrdnanceEntity(level, kind, spawn, toShip.scale(-SHELL_SPEED), owner));
        if (incomingSound) {
            // The incoming whistle plays at the target, only for the shells chosen to warn about.
            level.playSound(null, target.x, target.y, target.z, ModSounds.ORBITAL_INCOMING.get(),
                    SoundSource.HOSTILE, 4.0F, 0.9F + level.getRandom().nextFloat() * 0.2F);
        }
    }
}
