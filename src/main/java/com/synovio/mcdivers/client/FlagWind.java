package com.synovio.mcdivers.client;

import com.synovio.mcdivers.block.FlagBlock;
import com.synovio.mcdivers.block.FlagWindMode;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ambient wind for flags. Fixed modes use their set strength and the block's facing; AUTO derives
 * strength from weather, altitude and sky access, and direction from quarter turns shared by the
 * whole dimension. Everything is a function of game time and the dimension, so AUTO flags in a
 * level swell and calm together, with a small per-position wobble.
 */
public final class FlagWind {
    /** Discrete strengths: calm / breeze / strong. */
    private static final float[] LEVELS = { 0.04F, 0.45F, 0.92F };

    /** Strength dwell slots (2 min) and their smoothstep blend window (10 s). */
    private static final int STRENGTH_PERIOD = 2400;
    private static final int STRENGTH_BLEND = 200;

    /** Direction quarter-turn epochs (8 min) and blend window (15 s): turns are slow. */
    private static final int DIRECTION_PERIOD = 9600;
    private static final int DIRECTION_BLEND = 300;

    private static final int HIGH_ALTITUDE = 120;
    private static final int FLAG_MIDDLE = 7;

    private FlagWind() {
    }

    /** Effective wind strength for the flag at this instant, in [0, 1]. */
    public static float strength(Level level, BlockPos pos, BlockState state, double time, float dt) {
        return switch (state.getValue(FlagBlock.WIND)) {
            case CALM -> LEVELS[0];
            case BREEZE -> gusty(LEVELS[1], time, pos);
            case STRONG -> gusty(LEVELS[2], time, pos);
            case AUTO -> natural(level, pos, time, dt);
        };
    }

    /** Wind direction in degrees: the block's facing for fixed modes, the shared natural direction for AUTO. */
    public static float direction(Level level, BlockState state, double time) {
        if (state.getValue(FlagBlock.WIND) != FlagWindMode.AUTO) {
            Direction facing = state.getValue(FlagBlock.FACING);
            return (float) Math.toDegrees(Math.atan2(facing.getStepZ(), facing.getStepX()));
        }
        return naturalDirection(level, time);
    }

    /** Shared natural direction in degrees; used by every AUTO flag in the level. */
    public static float naturalDirection(Level level, double time) {
        // Epochs are floored, so a time just below a period boundary still belongs to the earlier
        // epoch; for example time 9599 gives epoch 0, into 9599.
        long epoch = (long) Math.floor(time / DIRECTION_PERIOD);
        float into = (float) (time - epoch * DIRECTION_PERIOD);
        // For the first 300 ticks of an epoch this turns from the previous epoch's quarter to the
        // new one, taking the shorter way round through rotLerp; after that it holds the new
        // quarter.
        return Mth.rotLerp(smoothstep(into / DIRECTION_BLEND), quarter(level, epoch - 1), quarter(level, epoch));
    }

    /** Natural wind strength for a flag whose middle is at the given position. */
    public static float naturalAt(Level level, BlockPos middle, double time, float dt) {
        // The position passed in is the flag's middle, and natural adds FLAG_MIDDLE back for its
        // sky check, so both entry points test the same cell.
        return natural(level, middle.below(FLAG_MIDDLE), time, dt);
    }

    private static float natural(Level level, BlockPos cell, double time, float dt) {
        // Dimensions without skylight and flags under cover stay calm whatever the weather.
        if (!level.dimensionType().hasSkyLight() || !level.canSeeSky(cell.above(FLAG_MIDDLE))) {
            return LEVELS[0];
        }
        float rain = level.getRainLevel(dt);
        float thunder = level.getThunderLevel(dt);
        // At or above Y 120 the rolled level goes up one step, capped at strong by the min below.
        int alpine = cell.getY() >= HIGH_ALTITUDE ? 1 : 0;
        long slot = (long) Math.floor(time / STRENGTH_PERIOD);
        float into = (float) (time - slot * STRENGTH_PERIOD);

        // Both neighbouring slots are rolled so that the first 200 ticks of a slot blend from the
        // old strength to the new one.
        int before = Math.min(2, level(level, slot - 1, rain, thunder) + alpine);
        int now = Math.min(2, level(level, slot, rain, thunder) + alpine);
        float blended = Mth.lerp(smoothstep(into / STRENGTH_BLEND), LEVELS[before], LEVELS[now]);
        // Calm is returned without wobble, so a sheltered or calm flag stays perfectly still.
        return blended > LEVELS[0] ? gusty(blended, time, cell) : blended;
    }

    /** Weather-weighted roll of the strength level for a slot; rain and thunder push it towards strong. */
    private static int level(Level level, long slot, float rain, float thunder) {
        float u = unit(hash(level, slot, 0x57L));
        // With no weather, the thresholds are 0.35 and 0.85, giving 35% calm, 50% breeze and 15%
        // strong. Full rain moves them to 0.05 and 0.5. Full thunder zeroes both thresholds, so
        // the result is always strong.
        float calmBelow = Mth.lerp(rain, 0.35F, 0.05F) * (1.0F - thunder);
        float breezeBelow = Mth.lerp(rain, 0.85F, 0.5F) * (1.0F - thunder);
        return u < calmBelow ? 0 : u < breezeBelow ? 1 : 2;
    }

    /** Per-position wobble on a strength: two slow sines phased by the position hash. */
    private static float gusty(float base, double time, BlockPos cell) {
        // The low byte of the position hash gives a phase in [0, 6.375), so neighbouring flags
        // wobble out of step. Each sine term adds at most ±0.03.
        float phase = (cell.hashCode() & 0xFF) / 40.0F;
        float wobble = (float) (Math.sin(time * 0.021 + phase) + Math.sin(time * 0.047 + phase * 2.0)) * 0.03F;
        return Mth.clamp(base + wobble, 0.0F, 1.0F);
    }

    /** Random quarter-turn direction in degrees for a direction epoch. */
    private static float quarter(Level level, long epoch) {
        return (hash(level, epoch, 0xD1L) & 3L) * 90.0F;
    }

    private static long hash(Level level, long value, long salt) {
        // The value depends only on the slot, salt and dimension key. This keeps every client and
        // every flag in a dimension in agreement, and different salts keep strength and direction
        // rolls independent.
        long z = value * 0x9E3779B97F4A7C15L + level.dimension().location().hashCode() * 0xBF58476D1CE4E5B9L + salt;
        z = (z ^ z >>> 30) * 0xBF58476D1CE4E5B9L;
        z = (z ^ z >>> 27) * 0x94D049BB133111EBL;
        return z ^ z >>> 31;
    }

    private static float unit(long h) {
        // The top 24 bits are divided by 2^24, giving a value in [0, 1) that a float holds
        // exactly.
        return (h >>> 40) / (float) (1 << 24);
    }

    private static float smoothstep(float x) {
        float t = Mth.clamp(x, 0.0F, 1.0F);
        return t * t * (3.0F - 2.0F * t);
    }
}
