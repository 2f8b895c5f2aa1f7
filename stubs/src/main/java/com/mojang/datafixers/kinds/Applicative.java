// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.datafixers.kinds;

/** Marker of the builder instance that combines the parts of a product. */
public interface Applicative<F, Mu> {
}
