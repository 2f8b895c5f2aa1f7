package com.synovio.mcdivers.destroyer;

import com.synovio.mcdivers.platform.PlayerData;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Each player's Super Destroyer in orbit. The server derives the ship's seed from the player and
 * keeps its name in the player's stratagem data; clients get both by packet and read only that
 * synced copy. The seed fixes where the ship sits in the sky: it circles once a day at its own
 * elevation, so server and client agree on its direction from the seed and the day time alone.
 */
public final class SuperDestroyer {
    /** Ticks for one turn around the sky: one Minecraft day. */
    private static final long ORBIT_TICKS = 24000L;
    /** Elevation of a ship above the horizon, in degrees: between these, by seed. */
    private static final double MIN_ELEVATION = 35.0;
    /**
     * With the swing added, the elevation stays between 32 and 68 degrees, always above the
     * horizon.
     */
    private static final double MAX_ELEVATION = 65.0;
    /** How far the elevation rises and falls, twice per orbit, in degrees. */
    private static final double ELEVATION_SWING = 3.0;

    /** The ships the server told this client about, by owner; 0 seeds are never stored. */
    private static final Map<UUID, Synced> SYNCED = new ConcurrentHashMap<>();

    /**
     * Seed and name are replaced together, so a reader never sees one without the other.
     */
    private record Synced(long seed, ShipName name) {
    }

    private SuperDestroyer() {
    }

    /** The player's ship seed; 0 means no ship (on the client: none synced yet). */
    public static long seedOf(Player player) {
        // The client never derives the seed; before any sync it answers 0.
        if (player.level().isClientSide()) {
            Synced synced = SYNCED.get(player.getUUID());
            return synced == null ? 0L : synced.seed();
        }
        return seedOf(player.getUUID());
    }

    /** The seed of the ship that serves this id; never 0. */
    static long seedOf(UUID id) {
        // Both halves of the id are mixed in, so ids that differ in either half get different
        // seeds.
        long seed = mix(id.getMostSignificantBits() ^ mix(id.getLeastSignificantBits()));
        // 0 is reserved for "no ship", so a hash of 0 is moved to 1.
        return seed != 0L ? seed : 1L;
    }

    /** The ship's name; EMPTY follows the seed's default words. */
    public static ShipName shipName(Player player) {
        if (player.level().isClientSide()) {
            // The client's own stratagem data loses the name on every sync, so only the synced
            // copy is read here.
            Synced synced = SYNCED.get(player.getUUID());
            // Until a sync arrives, the name follows the default words.
            return synced == null ? ShipName.EMPTY : synced.name();
        }
        return PlayerData.stratagemData(player).destroyerName();
    }

    /** The full displayed name, or null when the player has no ship. */
    @Nullable
    public static Component nameComponent(Player player) {
        long seed = seedOf(player);
        // A missing seed returns null rather than a name built from seed 0.
        return seed == 0L ? null : shipName(player).component(seed);
    }

    /** Client: the server's word on one player's ship. */
    public static void setSynced(UUID player, long seed, ShipName name) {
        // A 0 seed drops the entry, which keeps 0 out of the map.
        if (seed == 0L) {
            SYNCED.remove(player);
        } else {
            SYNCED.put(player, new Synced(seed, name));
        }
    }

    /** Client: forget every synced ship, on leaving the server. */
    public static void clearSynced() {
        SYNCED.clear();
    }

    /** Whether ships can be seen from this level: it needs an open sky. */
    public static boolean hasSky(Level level) {
        // Both are needed: sky light and no ceiling.
        return level.dimensionType().hasSkyLight() && !level.dimensionType().hasCeiling();
    }

    /** Unit vector from the viewer toward the ship at this day time. */
    public static Vec3 direction(long seed, long dayTime, float partialTick) {
        // The fields use separate bits of one hash: start angle bits 0–15, elevation bits 16–31,
        // direction bit 40.
        long h = mix(seed);
        // The day time is reduced to one orbit first, so a large day count keeps full precision.
        double angle = phase(h, Math.floorMod(dayTime, ORBIT_TICKS) + (double) partialTick);
        // Because of sin(2·angle), the elevation rises and falls twice per orbit.
        double elevation = Math.toRadians(MIN_ELEVATION + unit(h >>> 16) * (MAX_ELEVATION - MIN_ELEVATION)
                + ELEVATION_SWING * Math.sin(2.0 * angle));
        double horizontal = Math.cos(elevation);
        // Y is up; the angle turns in the x–z plane starting from +x.
        return new Vec3(horizontal * Math.cos(angle), Math.sin(elevation), horizontal * Math.sin(angle));
    }

    /** The hull's yaw in degrees (Minecraft's: 0 faces +z), along the ship's travel. */
    public static float heading(long seed, double time) {
        long h = mix(seed);
        // A floor-based remainder keeps negative times in [0, ORBIT_TICKS) too.
        double angle = phase(h, time - Math.floor(time / ORBIT_TICKS) * ORBIT_TICKS);
        // The travel is the orbit's tangent, (-sin, cos) times the sense; its yaw atan2(-x, z) is
        // the angle itself, or half a turn more going the other way.
        double yaw = Math.toDegrees(angle) + (sense(h) > 0 ? 0.0 : 180.0);
        // This wraps the yaw into [0, 360), e.g. -90 becomes 270.
        return (float) (yaw - Math.floor(yaw / 360.0) * 360.0);
    }

    /**
     * Unit vector from a strike's target toward the ship that fires it. A player's own ship is
     * used, in the same place the player's client draws it; any other owner gets a ship from its
     * own id, and no owner at all a strike from straight overhead.
     */
    public static Vec3 strikeDirection(ServerLevel level, @Nullable Entity owner) {
        if (owner instanceof Player player) {
            // Partial tick 0 gives the client's drawn position at a whole tick.
            return direction(seedOf(player), level.getDayTime(), 0.0F);
        }
        if (owner != null) {
            return direction(seedOf(owner.getUUID()), level.getDayTime(), 0.0F);
        }
        // Straight up, so an ownerless strike comes down vertically.
        return new Vec3(0.0, 1.0, 0.0);
    }

    /** Angle around the sky, in radians, at a time within one orbit. */
    private static double phase(long h, double timeInOrbit) {
        double start = unit(h) * 2.0 * Math.PI;
        // Example: 6000 ticks is a quarter orbit, which adds ±π/2 depending on the sense.
        return start + sense(h) * 2.0 * Math.PI * timeInOrbit / ORBIT_TICKS;
    }

    /** Which way round the ship travels, by seed. */
    private static int sense(long h) {
        return (h & (1L << 40)) == 0L ? 1 : -1;
    }

    /** Sixteen bits of the hash as a fraction in [0, 1). */
    private static double unit(long bits) {
        // Example: 0x8000 gives 0.5, and 0xFFFF gives just under 1.
        return (bits & 0xFFFFL) / 65536.0;
    }

    /** A 64-bit mix (SplitMix64's finalizer), so neighbouring seeds and ids land far apart. */
    static long mix(long value) {
        // mix(0) is 0, which is why seedOf turns a 0 result into 1.
        long h = value * 0x9E3779B97F4A7C15L;
        h = (h ^ (h >>> 30)) * 0xBF58476D1CE4E5B9L;
        h = (h ^ (h >>> 27)) * 0x94D049BB133111EBL;
        return h ^ (h >>> 31);
    }
}
