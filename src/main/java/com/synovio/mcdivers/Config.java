/*
 * Builds the mod's NeoForge ModConfigSpec, holding the options for stratagems, sentries, the Guard
 * Dog, SEAF troopers, targeting, the One True Flag, items and callouts. A single static
 * initializer defines every value in order on one shared builder, opening a named section before
 * each group and closing it after. It then builds SPEC from everything defined so far. The public
 * static handles are what the rest of the mod reads, and loaded() reports whether SPEC has been
 * filled from its file yet.
 */
package com.synovio.mcdivers;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Holds only static state, all of it set up once when the class is first initialised.
 */
public class Config {
    /**
     * Declared above the static block because Java runs static initializers in text order, so
     * BUILDER already exists when the block starts calling push and define on it. Placed below the
     * block, it would still be null there.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * Each handle is static final and gets its value exactly once in the static block. Java
     * refuses to compile the class if any handle is left unassigned or assigned twice.
     */
    public static final ModConfigSpec.BooleanValue TERRAIN_DAMAGE;
    public static final ModConfigSpec.DoubleValue EXPLOSION_POWER_MULTIPLIER;
    public static final ModConfigSpec.DoubleValue COOLDOWN_MULTIPLIER;
    public static final ModConfigSpec.IntValue EAGLE_REARM_SECONDS;
    public static final ModConfigSpec.IntValue ORBITAL_LASER_SECONDS;
    public static final ModConfigSpec.IntValue BARRAGE_SECONDS;
    public static final ModConfigSpec.DoubleValue INDICATOR_RANGE;
    public static final ModConfigSpec.BooleanValue SUPERB_WARFARE_EXPLOSIONS;
    public static final ModConfigSpec.IntValue MAX_ACTIVE_STRIKES;

    public static final ModConfigSpec.IntValue SENTRY_AMMO;
    public static final ModConfigSpec.IntValue SENTRY_LIFETIME_SECONDS;
    public static final ModConfigSpec.DoubleValue SENTRY_HEALTH;
    public static final ModConfigSpec.DoubleValue SENTRY_RANGE;
    public static final ModConfigSpec.DoubleValue SENTRY_AA_RANGE;
    public static final ModConfigSpec.DoubleValue SENTRY_DAMAGE;
    public static final ModConfigSpec.IntValue GATLING_AMMO;
    public static final ModConfigSpec.IntValue GATLING_LIFETIME_SECONDS;
    public static final ModConfigSpec.DoubleValue GATLING_DAMAGE;
    public static final ModConfigSpec.DoubleValue GATLING_RANGE;
    public static final ModConfigSpec.DoubleValue GATLING_AA_RANGE;
    public static final ModConfigSpec.BooleanValue SENTRY_FRIENDLY_FIRE;
    public static final ModConfigSpec.IntValue MAX_SENTRIES_PER_PLAYER;

    public static final ModConfigSpec.DoubleValue GUARD_DOG_DAMAGE;
    public static final ModConfigSpec.IntValue GUARD_DOG_ROUNDS_PER_SECOND;
    public static final ModConfigSpec.DoubleValue GUARD_DOG_RANGE;
    public static final ModConfigSpec.IntValue GUARD_DOG_MAGAZINE_SIZE;
    public static final ModConfigSpec.IntValue GUARD_DOG_MAGAZINES;
    public static final ModConfigSpec.DoubleValue GUARD_DOG_RELOAD_SECONDS;

    public static final ModConfigSpec.IntValue SEAF_SQUAD_SIZE;
    public static final ModConfigSpec.IntValue SEAF_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue SEAF_MAX_SQUADS_PER_PLAYER;
    public static final ModConfigSpec.DoubleValue SEAF_HEALTH;
    public static final ModConfigSpec.DoubleValue SEAF_RANGE;
    public static final ModConfigSpec.DoubleValue SEAF_RETURN_FIRE_RANGE;
    public static final ModConfigSpec.DoubleValue SEAF_JAVELIN_RANGE;

    /**
     * The two list options hold entity ids or tags as plain strings. The spec checks only that
     * each element is a String, not that it names a real type or tag.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TARGET_ALWAYS;
    public static final ModConfigSpec.ConfigValue<List<? extends String>> TARGET_NEVER;

    public static final ModConfigSpec.DoubleValue FLAG_DAMAGE;
    public static final ModConfigSpec.DoubleValue FLAG_REACH_BONUS;
    public static final ModConfigSpec.DoubleValue FLAG_STUN_SECONDS;
    public static final ModConfigSpec.DoubleValue FLAG_RALLY_RADIUS;
    public static final ModConfigSpec.DoubleValue FLAG_TAUNT_RADIUS;
    public static final ModConfigSpec.IntValue FLAG_PLANTED_SECONDS;

    public static final ModConfigSpec.BooleanValue GIVE_TERMINAL_ON_FIRST_JOIN;
    public static final ModConfigSpec.BooleanValue GIVE_MANUAL_ON_FIRST_JOIN;
    public static final ModConfigSpec.DoubleValue CHIP_LOOT_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue ALLOW_RENAMING;

    public static final ModConfigSpec.BooleanValue CALLOUTS_ENABLED;
    public static final ModConfigSpec.IntValue CALLOUTS_RADIUS;

    /**
     * Package-private, so only classes in com.synovio.mcdivers can reach the built spec. The
     * public handles are the read side for everything else.
     */
    static final ModConfigSpec SPEC;

    static {
        // Sections turn keys into dotted paths such as stratagems.terrainDamage. Only the path has
        // to be unique, not the short key.
        BUILDER.push("stratagems");
        TERRAIN_DAMAGE = BUILDER
                .comment("Whether stratagem explosions break blocks. Disabling this also avoids item-drop spam on busy servers.")
                .define("terrainDamage", true);
        // Both multipliers accept 0 as their lower bound. An explosion power of 0 is allowed, and
        // a default of 1.0 leaves every value unchanged.
        EXPLOSION_POWER_MULTIPLIER = BUILDER
                .comment("Multiplier applied to every stratagem explosion's power.")
                .defineInRange("explosionPowerMultiplier", 1.0, 0.0, 4.0);
        COOLDOWN_MULTIPLIER = BUILDER
                .comment("Multiplier applied to every stratagem cooldown.")
                .defineInRange("cooldownMultiplier", 1.0, 0.0, 10.0);
        EAGLE_REARM_SECONDS = BUILDER
                .comment("How long the Eagle takes to rearm, in seconds.")
                .defineInRange("eagleRearmSeconds", 60, 0, 3600);
        // The lower bound of 1 means the laser duration can never be configured to zero seconds.
        ORBITAL_LASER_SECONDS = BUILDER
                .comment("How long the Orbital Laser stays active, in seconds.")
                .defineInRange("orbitalLaserSeconds", 30, 1, 60);
        // By the rate given in the comment, the default 30 seconds comes to roughly 30 to 60
        // explosions per barrage.
        BARRAGE_SECONDS = BUILDER
                .comment("How long the Orbital 120mm / 380mm barrages keep firing after the first shell lands, in seconds.",
                        "Lower this on busy servers: every second is roughly 1-2 explosions.")
                .defineInRange("barrageSeconds", 30, 1, 120);
        INDICATOR_RANGE = BUILDER
                .comment("With SuperbWarfare installed, how far (blocks) the target marked with its artillery indicator may be",
                        "for an orbital strike or an Eagle called through it.")
                .defineInRange("indicatorRange", 256.0, 16.0, 512.0);
        SUPERB_WARFARE_EXPLOSIONS = BUILDER
                .comment("With SuperbWarfare installed, shells and bombs explode with its explosion particles, sounds and screen shake,",
                        "and strafing run rounds with its smallest explosion. Off: our own effects, as without the mod.")
                .define("superbWarfareExplosions", true);
        // A server-wide cap rather than a per-player one. Its minimum of 1 keeps at least one
        // strike possible.
        MAX_ACTIVE_STRIKES = BUILDER
                .comment("Maximum number of stratagem beacons that may be active at once on the whole server.",
                        "Limits worst-case explosion load when many players call strikes together.")
                .defineInRange("maxActiveStrikes", 24, 1, 256);
        // pop() closes the stratagems section and returns the same builder, so push opens sentries
        // straight after. Keys below such as health and lifetimeSeconds therefore do not clash
        // with the same keys under seaf.
        BUILDER.pop().push("sentries");
        // At the stated rate of about 10 rounds per second, the default 500 rounds last around 50
        // seconds of continuous fire. That is well inside the default 200-second lifetime.
        SENTRY_AMMO = BUILDER
                .comment("Rounds a Machine Gun Sentry carries. It packs up when empty.")
                .defineInRange("machineGunAmmo", 500, 1, 10000);
        SENTRY_LIFETIME_SECONDS = BUILDER
                .comment("How long a sentry stays deployed, in seconds.")
                .defineInRange("lifetimeSeconds", 200, 5, 3600);
        SENTRY_HEALTH = BUILDER
                .comment("Sentry health (hostile mobs actively attack sentries).")
                .defineInRange("health", 40.0, 1.0, 1024.0);
        SENTRY_RANGE = BUILDER
                .comment("Targeting range of the Machine Gun Sentry, in blocks.")
                .defineInRange("machineGunRange", 128.0, 4.0, 256.0);
        SENTRY_AA_RANGE = BUILDER
                .comment("Anti-air range against airborne targets (off the ground and above the sentry), in blocks.")
                .defineInRange("machineGunAntiAirRange", 128.0, 4.0, 256.0);
        // At about 10 rounds per second, the default 12 damage per round comes to roughly 120
        // damage per second.
        SENTRY_DAMAGE = BUILDER
                .comment("Damage per Machine Gun Sentry round (about 10 rounds per second).")
                .defineInRange("machineGunDamage", 12.0, 0.0, 200.0);
        // At about 27 rounds per second, the default 1200 rounds last roughly 44 seconds of
        // continuous fire, against a 350-second default lifetime.
        GATLING_AMMO = BUILDER
                .comment("Rounds a Gatling Sentry carries (about 27 rounds per second once spun up).")
                .defineInRange("gatlingAmmo", 1200, 1, 20000);
        GATLING_LIFETIME_SECONDS = BUILDER
                .comment("How long a Gatling Sentry stays deployed, in seconds.")
                .defineInRange("gatlingLifetimeSeconds", 350, 5, 3600);
        GATLING_DAMAGE = BUILDER
                .comment("Damage per Gatling Sentry round (about 27 rounds per second: 9 is ~240 damage per second).")
                .defineInRange("gatlingDamage", 9.0, 0.0, 200.0);
        GATLING_RANGE = BUILDER
                .comment("Targeting range of the Gatling Sentry, in blocks.")
                .defineInRange("gatlingRange", 128.0, 4.0, 256.0);
        GATLING_AA_RANGE = BUILDER
                .comment("Gatling Sentry range against airborne targets, in blocks.")
                .defineInRange("gatlingAntiAirRange", 128.0, 4.0, 256.0);
        SENTRY_FRIENDLY_FIRE = BUILDER
                .comment("Sentries shoot through players standing in the line of fire, like the original game.")
                .define("friendlyFire", true);
        // The cap counts each sentry model separately, so with the default of 4 a player could
        // have 4 Machine Gun and 4 Gatling Sentries at once.
        MAX_SENTRIES_PER_PLAYER = BUILDER
                .comment("Most sentries of each model one player can have deployed at once; the oldest packs up when exceeded.")
                .defineInRange("maxPerPlayer", 4, 1, 64);
        // The Guard Dog has no friendly-fire option of its own. Its damage comment points at
        // sentries.friendlyFire in the previous section.
        BUILDER.pop().push("guardDog");
        // With the defaults, one backpack holds 8 × 30 = 240 rounds. At 8 rounds per second a
        // magazine empties in 3.75 seconds, followed by the 2-second reload.
        GUARD_DOG_DAMAGE = BUILDER
                .comment("Damage per Guard Dog drone round. It never hits the one wearing the backpack;",
                        "other players are hit only when sentries.friendlyFire is on.")
                .defineInRange("damage", 15.0, 0.0, 200.0);
        GUARD_DOG_ROUNDS_PER_SECOND = BUILDER
                .comment("Guard Dog rate of fire, in rounds per second.")
                .defineInRange("roundsPerSecond", 8, 1, 20);
        GUARD_DOG_RANGE = BUILDER
                .comment("How far from the drone the Guard Dog engages targets, in blocks.")
                .defineInRange("range", 32.0, 8.0, 64.0);
        GUARD_DOG_MAGAZINE_SIZE = BUILDER
                .comment("Rounds per magazine; the drone flies back to the backpack to reload after each one.")
                .defineInRange("magazineSize", 30, 1, 200);
        GUARD_DOG_MAGAZINES = BUILDER
                .comment("Magazines in a new backpack. The backpack is discarded when the last one is used (no resupply).")
                .defineInRange("magazines", 8, 1, 32);
        // A double so fractional reload times are allowed, bounded between 0.5 and 10 seconds.
        GUARD_DOG_RELOAD_SECONDS = BUILDER
                .comment("Time from an empty magazine to firing again (flying back to the backpack, reloading, taking off).")
                .defineInRange("reloadSeconds", 2.0, 0.5, 10.0);
        BUILDER.pop().push("seaf");
        // Capped at 8 troopers per call. With at most 8 squads per player, one player can have at
        // most 64 troopers by these bounds alone.
        SEAF_SQUAD_SIZE = BUILDER
                .comment("SEAF troopers the Pelican brings per call (one of them carries the Javelin, then a machine gun).",
                        "Their guns are SuperbWarfare's (M4A1, FGM-148 Javelin, M60, M1911A1): damage and the like come from its data.")
                .defineInRange("squadSize", 4, 1, 8);
        SEAF_LIFETIME_SECONDS = BUILDER
                .comment("How long SEAF troopers stay before they cease fire and leave, in seconds.")
                .defineInRange("lifetimeSeconds", 300, 10, 3600);
        SEAF_MAX_SQUADS_PER_PLAYER = BUILDER
                .comment("Most SEAF squads one player can have at once; when another arrives, the oldest leaves early.")
                .defineInRange("maxSquadsPerPlayer", 2, 1, 8);
        SEAF_HEALTH = BUILDER
                .comment("Health of a SEAF trooper (hostile mobs attack them).")
                .defineInRange("health", 24.0, 1.0, 1024.0);
        SEAF_RANGE = BUILDER
                .comment("How far SEAF troopers look for targets, in blocks.")
                .defineInRange("range", 60.0, 8.0, 96.0);
        // Each value is bounded only on its own. The spec does not compare returnFireRange with
        // range, so both can be set independently here.
        SEAF_RETURN_FIRE_RANGE = BUILDER
                .comment("How far SEAF troopers keep shooting back at whoever shot at them (snipers farther out than range),",
                        "in blocks. Never less than range.")
                .defineInRange("returnFireRange", 96.0, 8.0, 256.0);
        // Min and max sit close together, so only 128 to 256 blocks are accepted, and the default
        // is already the maximum.
        SEAF_JAVELIN_RANGE = BUILDER
                .comment("How far the rocket trooper looks for Javelin targets (max health 40 or more) while it still carries the",
                        "Javelin, in blocks (128 to 256). The other weapons use range. Only what the server has loaded can be found.")
                .defineInRange("javelinRange", 256.0, 128.0, 256.0);
        // This section holds no numbers, only the two lists that widen or narrow the built-in
        // target choice described in the comment below.
        BUILDER.pop().push("targeting");
        // List::of supplies an empty list as the default. The validator lambda rejects any element
        // that is not a String, such as a number or nested table in the file.
        TARGET_ALWAYS = BUILDER
                .comment("What sentries, the Guard Dog, SEAF troopers and the orbital laser shoot at: hostile mobs of any mod",
                        "(vanilla's hostile mobs and every type registered as a monster), any mob going after a player, a trooper or",
                        "a sentry, and whoever attacked one of them in the last 30 seconds. Never players, troopers, sentries or pets.",
                        "Entity types always shot at besides, as ids or tags, e.g. [\"crusty_chunks:rifler\", \"#minecraft:raiders\"].")
                .defineListAllowEmpty("alwaysTarget", List::of, o -> o instanceof String);
        // Same form and checks as alwaysTarget. Per its comment, an entry here outranks an entry
        // in alwaysTarget.
        TARGET_NEVER = BUILDER
                .comment("Entity types never shot at on purpose (wins over everything above), as ids or tags.")
                .defineListAllowEmpty("neverTarget", List::of, o -> o instanceof String);
        BUILDER.pop().push("oneTrueFlag");
        // The minimum of 1 means a thrust always deals some damage. Unlike the turret damages, it
        // cannot be set to 0.
        FLAG_DAMAGE = BUILDER
                .comment("Damage of a thrust with the One True Flag.")
                .defineInRange("damage", 12.0, 1.0, 200.0);
        // Capped at 3 blocks, so with the stated default reach of 3 a player holding the flag
        // reaches at most 6 blocks.
        FLAG_REACH_BONUS = BUILDER
                .comment("Extra melee reach while holding the flag, in blocks (players reach 3 blocks by default).")
                .defineInRange("reachBonus", 2.5, 0.0, 3.0);
        // A double, so half-second steps like the default 1.5 are allowed. 0 is accepted and
        // disables the stagger.
        FLAG_STUN_SECONDS = BUILDER
                .comment("How long a thrust staggers what it hits (Slowness IV and Weakness I), in seconds; 0 = no stagger.")
                .defineInRange("stunSeconds", 1.5, 0.0, 10.0);
        FLAG_RALLY_RADIUS = BUILDER
                .comment("Players within this many blocks of a carried or planted flag are rallied (extra melee damage, slow healing).",
                        "The one carrying a flag is not rallied by it; a planted flag rallies everyone. 0 = off.")
                .defineInRange("rallyRadius", 16.0, 0.0, 64.0);
        FLAG_TAUNT_RADIUS = BUILDER
                .comment("Hostile mobs within this many blocks that can see the one carrying a flag go after them instead. 0 = off.")
                .defineInRange("tauntRadius", 24.0, 0.0, 64.0);
        // The upper bound of 86400 seconds is 24 hours, while the minimum of 5 seconds stops a
        // flag from vanishing instantly.
        FLAG_PLANTED_SECONDS = BUILDER
                .comment("How long a planted flag stays before it is gone, in seconds.")
                .defineInRange("plantedSeconds", 300, 5, 86400);
        BUILDER.pop().push("items");
        GIVE_TERMINAL_ON_FIRST_JOIN = BUILDER
                .comment("Give every player a Stratagem Terminal the first time they join the world.")
                .define("giveTerminalOnFirstJoin", true);
        GIVE_MANUAL_ON_FIRST_JOIN = BUILDER
                .comment("Give every player a Helldiver Field Manual the first time they join the world.")
                .define("giveManualOnFirstJoin", true);
        // 0 is in range and, per the comment, turns chip loot off. 10 is the highest factor the
        // spec accepts.
        CHIP_LOOT_MULTIPLIER = BUILDER
                .comment("Multiplier on the chance that a generated chest contains stratagem chips (0 = never).",
                        "The chances by structure, how many chips and how common each one is are in the data file",
                        "data/mcdivers/loot_modifiers/stratagem_chips.json, which a datapack can replace.")
                .defineInRange("chipLootMultiplier", 1.0, 0.0, 10.0);
        ALLOW_RENAMING = BUILDER
                .comment("Let players rename their Super Destroyer on the last page of the Helldiver Field Manual.",
                        "The name is shown on the ship in the sky, so every player who sees the ship sees it.")
                .define("allowRenaming", true);
        BUILDER.pop().push("callouts");
        CALLOUTS_ENABLED = BUILDER
                .comment("Chat callouts like in HELLDIVERS 2: the Helldiver calling in a stratagem, Mission Control and Eagle 1 answering.")
                .define("enabled", true);
        // An integer radius in blocks, unlike the double radii of the flag. 0 is valid and narrows
        // callouts to the caller alone.
        CALLOUTS_RADIUS = BUILDER
                .comment("Players within this many blocks of the caller (same dimension) see the callouts; 0 = only the caller.")
                .defineInRange("radius", 128, 0, 1024);
        // The last pop closes callouts and returns to the root, so every push has a matching pop.
        // build() must come after all define calls, since only values defined by then become part
        // of SPEC.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * Delegates to SPEC.isLoaded(), letting callers check whether the file has been read before
     * they call get on any of the handles above.
     */
    public static boolean loaded() {
        return SPEC.isLoaded();
    }
}
