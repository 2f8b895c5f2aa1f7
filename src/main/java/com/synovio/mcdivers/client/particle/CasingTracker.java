package com.synovio.mcdivers.client.particle;

import com.synovio.mcdivers.client.ClientConfig;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.util.Mth;

/**
 * Bookkeeping of the client's casings. Two caps: a total one over all live
 * casings and one per 8×8-block cell over those lying on the ground;
 * when one is exceeded, the oldest starts shrinking. It resets on a level change.
 */
public final class CasingTracker {

    private static final Set<CasingParticle> ALL = new LinkedHashSet<>();
    /** Lying casings, by cell. */
    private static final Map<Long, Set<CasingParticle>> LYING = new HashMap<>();
    @Nullable
    private static ClientLevel level;

    private CasingTracker() {}

    static void spawned(CasingParticle casing, ClientLevel casingLevel) {
        // The level is compared by identity. Any different ClientLevel instance drops all tracked
        // state.
        if (casingLevel != level) {
            clear(); // new level: what was tracked in the previous one is forgotten
            level = casingLevel;
        }
        ALL.add(casing);
        // Total cap: the oldest shrinks first.
        int maxAll = ClientConfig.CASINGS_MAX_TOTAL.get();
        // expire() calls forget(), which removes the casing from ALL, so every pass shrinks the
        // set by one.
        while (ALL.size() > maxAll) {
            oldest(ALL).expire(); // expire removes it via forget
        }
    }

    /** The casing lay down at (x, z): records its cell and applies the per-cell cap. */
    static void landed(CasingParticle casing, double x, double z) {
        long key = areaKey(x, z);
        casing.areaKey = key;
        Set<CasingParticle> area = LYING.computeIfAbsent(key, k -> new LinkedHashSet<>());
        // Insertion order in the LinkedHashSet makes the first element the oldest lying casing in
        // the cell.
        area.add(casing);
        int max = ClientConfig.CASINGS_MAX_PER_AREA.get();
        // Only the lying casings in this cell are counted. Casings still in flight never trigger
        // this cap.
        while (area.size() > max) {
            oldest(area).expire();
        }
    }

    /** Flies again: leaves its cell but still counts in the total. */
    static void lifted(CasingParticle casing) {
        if (casing.areaKey != null) {
            Set<CasingParticle> lying = LYING.get(casing.areaKey);
            if (lying != null) {
                lying.remove(casing);
                if (lying.isEmpty()) {
                    LYING.remove(casing.areaKey);
                }
            }
            casing.areaKey = null;
        }
    }

    static void forget(CasingParticle casing) {
        ALL.remove(casing);
        if (casing.areaKey != null) {
            Set<CasingParticle> lying = LYING.get(casing.areaKey);
            if (lying != null) {
                lying.remove(casing);
                if (lying.isEmpty()) {
                    LYING.remove(casing.areaKey);
                }
            }
            casing.areaKey = null;
        }
    }

    public static void clear() {
        ALL.clear();
        LYING.clear();
        level = null;
    }

    public static int count() {
        return ALL.size();
    }

    /** Largest number of lying casings in a single cell. */
    public static int busiestArea() {
        int max = 0;
        for (Set<CasingParticle> bag : LYING.values()) {
            max = Math.max(max, bag.size());
        }
        return max;
    }

    /** First element of the LinkedHashSet = the oldest. */
    private static CasingParticle oldest(Set<CasingParticle> bag) {
        return bag.iterator().next();
    }

    private static long areaKey(double x, double z) {
        // The >>3 shift divides floor(x) by 8 into 8-block cells, and negatives round down. For
        // example, x = 17 gives cell 2 and x = -1 gives cell -1.
        long cx = Mth.floor(x) >> 3;
        long cz = Mth.floor(z) >> 3;
        // cx fills the high 32 bits and cz the low 32 bits. The mask keeps a negative cz from
        // overwriting cx.
        return (cx << 32) ^ (cz & 0xFFFFFFFFL);
    }
}
