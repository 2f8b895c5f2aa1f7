// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.tags.BlockTags;
import net.minecraft.util.StringRepresentable;
import net.minecraft.world.level.block.state.BlockState;

/** Heightmap kinds: each says which blocks count as the top of a column. */
public class Heightmap {
	public enum Types implements StringRepresentable {
		WORLD_SURFACE_WG("WORLD_SURFACE_WG", s -> !s.isAir()),
		WORLD_SURFACE("WORLD_SURFACE", s -> !s.isAir()),
		OCEAN_FLOOR_WG("OCEAN_FLOOR_WG", BlockState::blocksMotion),
		OCEAN_FLOOR("OCEAN_FLOOR", BlockState::blocksMotion),
		MOTION_BLOCKING("MOTION_BLOCKING", s -> s.blocksMotion() || !s.getFluidState().isEmpty()),
		/**
		 * Minecraft checks for LeavesBlock; this stub checks the leaves tag.
		 */
		MOTION_BLOCKING_NO_LEAVES("MOTION_BLOCKING_NO_LEAVES", s -> (s.blocksMotion() || !s.getFluidState().isEmpty()) && !s.is(BlockTags.LEAVES));

		private final String serializationKey;
		private final Predicate<BlockState> isOpaque;

		Types(String serializationKey, Predicate<BlockState> isOpaque) {
			this.serializationKey = serializationKey;
			this.isOpaque = isOpaque;
		}

		public Predicate<BlockState> isOpaque() {
			return isOpaque;
		}

		@Override
		public String getSerializedName() {
			return serializationKey;
		}
	}
}
