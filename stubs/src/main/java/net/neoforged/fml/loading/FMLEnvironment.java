// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

/**
 * dist here is a writable field starting at DEDICATED_SERVER; in NeoForge it is final and comes
 * from the loader.
 */
public final class FMLEnvironment {
	/** Set by the loader. */
	public static Dist dist = Dist.DEDICATED_SERVER;

	private FMLEnvironment() {
	}
}
