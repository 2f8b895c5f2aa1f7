package com.synovio.mcdivers.stratagem;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

/**
 * Every stratagem the terminal can call in, with its arrow code, call-in delay,
 * base cooldown and Eagle uses per rearm.
 *
 *  * ORBITAL  - strikes from orbit.
 *  * EAGLE    - airstrikes. Eagle calls with uses draw from a shared pool
 *               that is rearmed once spent.
 *  * SENTRY   - deployed automated turrets.
 *  * SUPPORT  - support equipment and the SEAF squad.
 *  * SYSTEM   - acts on other stratagems rather than calling one in.
 *
 * The call code is a sequence of directional inputs ({@link Arrow}).
 */
public enum Stratagem {
    // --- Orbital ---
    ORBITAL_PRECISION_STRIKE(Category.ORBITAL, List.of(Arrow.RIGHT, Arrow.RIGHT, Arrow.UP), 60, 1800, 0),
    ORBITAL_120MM_BARRAGE   (Category.ORBITAL, List.of(Arrow.RIGHT, Arrow.RIGHT, Arrow.DOWN, Arrow.LEFT, Arrow.RIGHT, Arrow.DOWN), 80, 3600, 0),
    ORBITAL_380MM_BARRAGE   (Category.ORBITAL, List.of(Arrow.RIGHT, Arrow.DOWN, Arrow.UP, Arrow.UP, Arrow.LEFT, Arrow.DOWN, Arrow.DOWN), 100, 4800, 0),
    ORBITAL_LASER           (Category.ORBITAL, List.of(Arrow.RIGHT, Arrow.DOWN, Arrow.UP, Arrow.RIGHT, Arrow.DOWN), 80, 4800, 0),

    // --- Eagle (shared ammo pool) ---
    EAGLE_STRAFING_RUN      (Category.EAGLE, List.of(Arrow.UP, Arrow.RIGHT, Arrow.RIGHT), 20, 160, 3),
    /**
     * Eagle uses per rearm count separately per stratagem: strafing run 3, airstrike 2, 500kg bomb
     * 1.
     */
    EAGLE_AIRSTRIKE         (Category.EAGLE, List.of(Arrow.UP, Arrow.RIGHT, Arrow.DOWN, Arrow.RIGHT), 20, 160, 2),
    EAGLE_500KG_BOMB        (Category.EAGLE, List.of(Arrow.UP, Arrow.RIGHT, Arrow.DOWN, Arrow.DOWN, Arrow.DOWN), 20, 160, 1),
    /**
     * Zero Eagle uses means Carpet Bombing is not tied to the rearm pool and runs on its own
     * 7200-tick cooldown.
     */
    CARPET_BOMBING          (Category.EAGLE, List.of(Arrow.UP, Arrow.RIGHT, Arrow.LEFT, Arrow.DOWN, Arrow.DOWN, Arrow.DOWN), 20, 7200, 0),

    // --- Sentries ---
    SENTRY_MACHINE_GUN      (Category.SENTRY, List.of(Arrow.DOWN, Arrow.UP, Arrow.RIGHT, Arrow.RIGHT, Arrow.UP), 40, 1800, 0),
    SENTRY_GATLING          (Category.SENTRY, List.of(Arrow.DOWN, Arrow.UP, Arrow.RIGHT, Arrow.LEFT), 40, 2500, 0),

    // --- Support equipment ---
    GUARD_DOG               (Category.SUPPORT, List.of(Arrow.DOWN, Arrow.UP, Arrow.LEFT, Arrow.UP, Arrow.RIGHT, Arrow.DOWN), 60, 4800, 0),
    ONE_TRUE_FLAG           (Category.SUPPORT, List.of(Arrow.DOWN, Arrow.LEFT, Arrow.RIGHT, Arrow.RIGHT, Arrow.UP), 60, 9600, 0),

    // --- Super Earth Armed Forces (SEAF) squad ---
    SEAF_SQUAD              (Category.SUPPORT, List.of(Arrow.DOWN, Arrow.LEFT, Arrow.UP, Arrow.RIGHT, Arrow.UP), 60, 4800, 0),

    // --- System ---
    EAGLE_REARM             (Category.SYSTEM, List.of(Arrow.UP, Arrow.UP, Arrow.LEFT, Arrow.UP, Arrow.RIGHT), 0, 0, 0);

    /**
     * Orbital and Eagle share one beam colour, as do Support and System.
     */
    public enum Category {
        ORBITAL(0xFFFF4A3D),
        EAGLE(0xFFFF4A3D),
        SENTRY(0xFF3DFF6A),
        SUPPORT(0xFF3DB0FF),
        SYSTEM(0xFF3DB0FF);

        private final int beamColor;

        Category(int beamColor) {
            this.beamColor = beamColor;
        }

        /** ARGB colour of the marker beam. */
        public int beamColor() {
            return beamColor;
        }
    }

    private final Category category;
    private final List<Arrow> code;
    private final int callInTicks;
    private final int cooldownTicks;
    private final int eagleUses;
    private final String id;

    /**
     * The id is the lowercased constant name, so renaming a constant changes saved cooldown keys,
     * network ids and lang keys.
     */
    Stratagem(Category category, List<Arrow> code, int callInTicks, int cooldownTicks, int eagleUses) {
        this.category = category;
        this.code = code;
        this.callInTicks = callInTicks;
        this.cooldownTicks = cooldownTicks;
        this.eagleUses = eagleUses;
        // Locale.ROOT keeps the id stable under locales with unusual case rules.
        this.id = name().toLowerCase(Locale.ROOT);
    }

    public Category category() {
        return category;
    }

    public List<Arrow> code() {
        return code;
    }

    /** Throw-to-deliver delay in ticks. */
    public int callInTicks() {
        return callInTicks;
    }

    /**
     * Base value before the cooldown multiplier is applied on use.
     */
    public int baseCooldownTicks() {
        return cooldownTicks;
    }

    /** Uses from the shared Eagle pool before a rearm; 0 when not tied to the rearm. */
    public int eagleUses() {
        return eagleUses;
    }

    /**
     * Eagle-category alone is not enough; the stratagem must also draw from the pool.
     */
    public boolean usesEagleRearm() {
        return category == Category.EAGLE && eagleUses > 0;
    }

    public String id() {
        return id;
    }

    /** Lang key: {@code stratagem.mcdivers.&lt;id&gt;}. */
    public String translationKey() {
        return "stratagem.mcdivers." + id;
    }

    /** Only Eagle Rearm is instant. */
    public boolean isInstant() {
        return this == EAGLE_REARM;
    }

    /** Whether this stratagem has a chip; system ones don't. */
    public boolean hasChip() {
        return category != Category.SYSTEM;
    }

    /** The code as arrow glyphs, e.g. {@code ←↓→}. */
    public String codeString() {
        StringBuilder sb = new StringBuilder();
        for (Arrow arrow : code) {
            sb.append(arrow.glyph());
        }
        return sb.toString();
    }

    @Nullable
    public static Stratagem byId(String id) {
        // Linear scan; returns null for an unknown or empty id, which is how "no armed stratagem"
        // travels over the network.
        for (Stratagem s : values()) {
            if (s.id.equals(id)) {
                return s;
            }
        }
        return null;
    }
}
