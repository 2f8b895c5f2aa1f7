// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.data.gun;

/**
 * A gun's fixed numbers, which Superb Warfare reads from its data files.
 *
 * @param magazine rounds in a full magazine
 * @param rpm rounds per minute
 * @param reloadTicks ticks a reload takes
 * @param damage damage of a hit
 * @param range how far a shot reaches, in blocks
 * @param explosionRadius radius of the blast where a shot lands; 0 for bullets
 * @param guided whether a shot flies at the locked target
 */
public record DefaultGunData(int magazine, int rpm, int reloadTicks, float damage, double range, float explosionRadius,
		boolean guided) {
	/** Ticks between two shots. */
	public int shotInterval() {
		return Math.max(1, Math.round(1200.0F / rpm));
	}
}
