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
 * Contabilidad de los casquillos del cliente. Dos topes: uno total sobre todos los
 * casquillos vivos y otro por celda de 8×8 bloques sobre los que yacen en el suelo;
 * al pasarse, el más viejo empieza a encogerse. Se reinicia al cambiar de nivel.
 */
public final class CasingTracker {

    private static final Set<CasingParticle> ALL = new LinkedHashSet<>();
    /** Casquillos tirados, por celda. */
    private static final Map<Long, Set<CasingParticle>> LYING = new HashMap<>();
    @Nullable
    private static ClientLevel level;

    private CasingTracker() {}

    static void spawned(CasingParticle chasis, ClientLevel chasisLevel) {
        // The level is compared by identity. Any different ClientLevel instance drops all tracked
        // state.
        if (chasisLevel != level) {
            clear(); // nivel nuevo: se olvida lo rastreado del anterior
            level = chasisLevel;
        }
        ALL.add(chasis);
        // Tope total: se encoge el más viejo primero.
        int maxAll = ClientConfig.CASINGS_MAX_TOTAL.get();
        // expire() calls forget(), which removes the casing from ALL, so every pass shrinks the
        // set by one.
        while (ALL.size() > maxAll) {
            oldest(ALL).expire(); // expire borra vía forget
        }
    }

    /** El casquillo se acostó en (x, z): anota su celda y aplica el tope por celda. */
    static void landed(CasingParticle casquillo, double x, double z) {
        long key = areaKey(x, z);
        casquillo.areaKey = key;
        Set<CasingParticle> area = LYING.computeIfAbsent(key, k -> new LinkedHashSet<>());
        // Insertion order in the LinkedHashSet makes the first element the oldest lying casing in
        // the cell.
        area.add(casquillo);
        int max = ClientConfig.CASINGS_MAX_PER_AREA.get();
        // Only the lying casings in this cell are counted. Casings still in flight never trigger
        // this cap.
        while (area.size() > max) {
            oldest(area).expire();
        }
    }

    /** Vuelve a volar: sale de su celda pero sigue contando en el total. */
    static void lifted(CasingParticle casquillo) {
        if (casquillo.areaKey != null) {
            Set<CasingParticle> lying = LYING.get(casquillo.areaKey);
            if (lying != null) {
                lying.remove(casquillo);
                if (lying.isEmpty()) {
                    LYING.remove(casquillo.areaKey);
                }
            }
            casquillo.areaKey = null;
        }
    }

    static void forget(CasingParticle casquillo) {
        ALL.remove(casquillo);
        if (casquillo.areaKey != null) {
            Set<CasingParticle> lying = LYING.get(casquillo.areaKey);
            if (lying != null) {
                lying.remove(casquillo);
                if (lying.isEmpty()) {
                    LYING.remove(casquillo.areaKey);
                }
            }
            casquillo.areaKey = null;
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

    /** Mayor cantidad de casquillos tirados en una sola celda. */
    public static int busiestArea() {
        int max = 0;
        for (Set<CasingParticle> bag : LYING.values()) {
            max = Math.max(max, bag.size());
        }
        return max;
    }

    /** Primer elemento del LinkedHashSet = el más viejo. */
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
