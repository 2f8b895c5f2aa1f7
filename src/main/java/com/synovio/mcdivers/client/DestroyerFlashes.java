package com.synovio.mcdivers.client;

import com.synovio.mcdivers.destroyer.SuperDestroyer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.phys.Vec3;

/**
 * Muzzle flashes for fired orbital shells. The muzzles of the ship whose direction is closest light
 * up in turn.
 */
public final class DestroyerFlashes {

    static final int HALO_TICKS = 8;
    static final int MUZZLE_TICKS = 2;
    static final float HALO_PEAK = 0.7f;
    static final float HALO_SIZE_HEAVY = 1.4f;
    static final float HALO_SIZE_LIGHT = 0.9f;
    static final float MUZZLE_SIZE_HEAVY = 0.55f;
    static final float MUZZLE_SIZE_LIGHT = 0.35f;
    /** The angle within which a flash is matched to a ship. */
    private static final double MATCH_COS = Math.cos(Math.toRadians(3.0));

    /** The state of a muzzle flash. */
    record Flash(long seed, int muzzle, boolean heavy, long startTick) {}

    private static final List<Flash> FLASHES = new ArrayList<>();
    /** Shots per ship (cycling through the muzzles). */
    private static final Map<Long, Integer> NEXT_MUZZLE = new HashMap<>();

    private DestroyerFlashes() {}

    static void fired(Vec3 toShip, boolean heavy) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;
        if (level == null || mc.player == null || !SuperDestroyer.hasSky(level)) return;

        // the ship closest to the line of sight
        long best = 0;
        // Only ships within 3° of the shot direction can match, because the threshold starts at
        // cos 3°.
        double bestDot = MATCH_COS;
        for (long seed : DestroyerSkyRenderer.shipSeeds(mc, level)) {
            double dot = SuperDestroyer.direction(seed, level.getDayTime(), 0).dot(toShip);
            if (dot > bestDot) {
                bestDot = dot;
                best = seed;
            }
        }
        // A seed of 0 means no match, so a ship whose seed is itself 0 can never flash.
        if (best == 0) return;

        long now = level.getGameTime();
        // Expired flashes are pruned only when a new shot arrives.
        FLASHES.removeIf(f -> !glowing(f, now));
        // The per-ship shot count starts at 0 and cycles through the muzzles. With 4 muzzles, for
        // example, the fifth shot uses muzzle 0 again.
        int shot = NEXT_MUZZLE.merge(best, 1, Integer::sum) - 1;
        int muzzle = shot % DestroyerTurrets.MUZZLES;
        FLASHES.add(new Flash(best, muzzle, heavy, now));
        // the turrets are told the same muzzle
        DestroyerTurrets.fired(best, muzzle);
    }

    static List<Flash> flashes() {
        return FLASHES;
    }

    /** Glowing while less than HALO_TICKS have passed since firing. */
    static boolean glowing(Flash flash, double time) {
        double age = time - flash.startTick();
        return age >= 0 && age < HALO_TICKS;
    }
}
