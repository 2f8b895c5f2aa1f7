/*
 * Declares the client-side settings as a NeoForge config spec in three sections: Super Destroyer
 * display, shell casings and the emote camera. The static block fills each public value handle
 * while the builder is inside that value's section, and only then builds SPEC, so every handle
 * belongs to the finished spec.
 */
package com.synovio.mcdivers.client;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class ClientConfig {

    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue SHOW_DESTROYERS;
    public static final ModConfigSpec.BooleanValue SHOW_OTHER_DESTROYERS;
    public static final ModConfigSpec.IntValue MAX_OTHER_DESTROYERS;
    public static final ModConfigSpec.BooleanValue CASINGS_ENABLED;
    public static final ModConfigSpec.IntValue CASINGS_LIFETIME_SECONDS;
    public static final ModConfigSpec.IntValue CASINGS_MAX_PER_AREA;
    public static final ModConfigSpec.IntValue CASINGS_MAX_TOTAL;
    public static final ModConfigSpec.BooleanValue EMOTE_CAMERA;

    static {
        // Each push opens a nested section, and values defined before the matching pop get their
        // keys under it, so pushes and pops must stay paired.
        BUILDER.push("superDestroyer");
        SHOW_DESTROYERS = BUILDER
                .comment("Show Super Destroyers in orbit.")
                .define("showDestroyers", true);
        SHOW_OTHER_DESTROYERS = BUILDER
                .comment("Also show the Super Destroyers of other players near you (false = only your own ship).")
                .define("showOtherPlayersDestroyers", true);
        MAX_OTHER_DESTROYERS = BUILDER
                .comment("At most this many other players' ships are drawn (the closest players first).")
                .defineInRange("maxOtherDestroyers", 8, 0, 64);
        BUILDER.pop();

        BUILDER.push("casings");
        CASINGS_ENABLED = BUILDER
                .comment("Sentries and the Guard Dog eject shell casings that lie on the ground for a while.",
                        "Purely visual and client-side; the particle video setting also applies (Decreased halves them, Minimal turns them off).")
                .define("enabled", true);
        CASINGS_LIFETIME_SECONDS = BUILDER
                .comment("How long a casing stays on the ground before it disappears, in seconds.")
                .defineInRange("lifetimeSeconds", 10, 1, 60);
        // Both casing limits accept 0 as their lowest value, while the lifetime setting starts at
        // 1 second.
        CASINGS_MAX_PER_AREA = BUILDER
                .comment("Most casings lying in one 8x8-block area; the oldest there disappears first.")
                .defineInRange("maxPerArea", 64, 0, 512);
        CASINGS_MAX_TOTAL = BUILDER
                .comment("Most casings in total (flying or lying); the oldest disappears first.")
                .defineInRange("maxTotal", 1000, 0, 8000);
        BUILDER.pop();

        BUILDER.push("emotes");
        EMOTE_CAMERA = BUILDER
                .comment("While you hug in first person, the camera turns around to show you (third person, front view),",
                        "and turns back after. (The salute never changes the view.)")
                .define("emoteCamera", true);
        BUILDER.pop();

        // The spec is built last, after every section has been popped, so it holds all the values
        // above; SPEC is a blank final assigned here even though its declaration comes later.
        SPEC = BUILDER.build();
    }

    public static final ModConfigSpec SPEC;

    private ClientConfig() {}
}
