// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package com.mojang.datafixers.kinds;

/** A value of kind F applied to A (here only record codec parts). */
public interface App<F, A> {
}
