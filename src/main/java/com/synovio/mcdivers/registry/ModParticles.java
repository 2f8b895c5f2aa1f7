/*
 * Registers three simple particle types in a deferred register, which register binds to the mod
 * bus.
 */
package com.synovio.mcdivers.registry;

import java.util.function.Supplier;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {
    private static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "mcdivers");

    public static final Supplier<SimpleParticleType> CASING = PARTICLES.register("casing", () -> new SimpleParticleType(false));
    /**
     * True marks these types as overriding the client's particle limiter, so tracer and flare
     * still spawn where casing, created with false, may be culled by distance or by the particle
     * setting.
     */
    public static final Supplier<SimpleParticleType> TRACER = PARTICLES.register("tracer", () -> new SimpleParticleType(true));
    public static final Supplier<SimpleParticleType> FLARE = PARTICLES.register("flare", () -> new SimpleParticleType(true));

    private ModParticles() {}

    public static void register(IEventBus modBus) {
        PARTICLES.register(modBus);
    }
}
