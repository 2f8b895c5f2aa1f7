/*
 * Registers the mod's sound events in one deferred register. The private register helper creates
 * each event, and the public register overload binds the whole register to the mod bus. The dotted
 * names become the event ids, so "sentry.fire" resolves to mcdivers:sentry.fire, and the client
 * finds the sound files by that id.
 */
package com.synovio.mcdivers.registry;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    private static final DeferredRegister<SoundEvent> SOUNDS = DeferredRegister.create(Registries.SOUND_EVENT, "mcdivers");

    public static final Supplier<SoundEvent> TERMINAL_INPUT = register("terminal.input");
    public static final Supplier<SoundEvent> TERMINAL_ERROR = register("terminal.error");
    public static final Supplier<SoundEvent> TERMINAL_READY = register("terminal.ready");
    public static final Supplier<SoundEvent> CHIP_INSERT = register("terminal.chip_insert");
    public static final Supplier<SoundEvent> CHIP_REMOVE = register("terminal.chip_remove");
    public static final Supplier<SoundEvent> BEACON_BOUNCE = register("beacon.bounce");
    public static final Supplier<SoundEvent> BEACON_LAND = register("beacon.land");
    public static final Supplier<SoundEvent> ORBITAL_INCOMING = register("orbital.incoming");
    public static final Supplier<SoundEvent> EXPLOSION_FAR = register("explosion.far");
    public static final Supplier<SoundEvent> BOMB_LAND = register("ordnance.bomb_land");
    public static final Supplier<SoundEvent> ORBITAL_LASER = register("orbital.laser");
    public static final Supplier<SoundEvent> EAGLE_FLYBY_APPROACH = register("eagle.flyby_approach");
    public static final Supplier<SoundEvent> EAGLE_FLYBY_PASS = register("eagle.flyby_pass");
    public static final Supplier<SoundEvent> EAGLE_FLYBY_RECEDE = register("eagle.flyby_recede");
    public static final Supplier<SoundEvent> EAGLE_SONIC_BOOM = register("eagle.sonic_boom");
    public static final Supplier<SoundEvent> EAGLE_CANNON = register("eagle.cannon");
    public static final Supplier<SoundEvent> EAGLE_REARM = register("eagle.rearm");
    public static final Supplier<SoundEvent> SENTRY_FIRE = register("sentry.fire");
    public static final Supplier<SoundEvent> SENTRY_DEPLOY = register("sentry.deploy");
    public static final Supplier<SoundEvent> GATLING_SPIN = register("sentry.gatling_spin");
    public static final Supplier<SoundEvent> GATLING_FIRE = register("sentry.gatling_fire");
    public static final Supplier<SoundEvent> PELICAN_ENGINE = register("pelican.engine");
    public static final Supplier<SoundEvent> PELICAN_RAMP = register("pelican.ramp");
    public static final Supplier<SoundEvent> CASING_LAND = register("casing.land");

    /**
     * Java picks the overload by argument type: a String name registers one event, and an
     * IEventBus binds the whole register. A variable range event has no fixed audible distance; it
     * is 16 blocks, or 16 times the volume when the volume is above 1, so playing at volume 4
     * reaches 64 blocks.
     */
    private static Supplier<SoundEvent> register(String name) {
        // The id is built inside the supplier, so nothing is created until the registry fires.
        return SOUNDS.register(name, () -> SoundEvent.createVariableRangeEvent(ResourceLocation.fromNamespaceAndPath("mcdivers", name)));
    }

    private ModSounds() {}

    public static void register(IEventBus modBus) {
        // Must run before any of the suppliers above is read.
        SOUNDS.register(modBus);
    }
}
