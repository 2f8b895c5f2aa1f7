package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.entity.LoadedChunks;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.item.StratagemTerminalItem;
import com.synovio.mcdivers.network.ModNetwork;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * Server-side stratagem handling: arming, indicator strikes and beacon throws from the
 * {@link StratagemTerminalItem}, so call policy lives in one place.
 */
public final class StratagemService {
    /** Throw speed of a terminal beacon, blocks/tick. */
    private static final float THROW_VELOCITY = 1.3F;
    /**
     * Max blocks to walk down from an indicator target looking for solid ground to plant the
     * beacon on.
     */
    private static final int INDICATOR_GROUND_SEARCH = 16;

    private StratagemService() {
    }

    /**
     * Arms {@code stratagem} if the player's current call source offers it (an indicator source
     * only while the indicator weapon is in use). Refused on cooldown, which drops any arm.
     * Instant stratagems (Eagle Rearm) are used right away instead of being armed.
     */
    public static void arm(ServerPlayer player, Stratagem stratagem) {
        CallSource source = CallSource.of(player);
        // The `&&` binds tighter than `||`: an indicator source is rejected only when the player
        // is not using an indicator item.
        if (source == null || source.indicator() && !SuperbWarfare.isIndicator(player.getUseItem())
                || !source.stratagems().contains(stratagem)) {
            return;
        }
        StratagemData data = PlayerData.stratagemData(player);
        long now = player.level().getGameTime();
        // Creative sources skip cooldown checks entirely.
        if (!source.creative() && !data.status(stratagem, now).ready()) {
            // Changing to a still-cooling option drops the arm rather than keeping the old one.
            data.setArmed(null);
            ModNetwork.syncStratagemData(player);
            return;
        }

        if (stratagem.isInstant()) {
            // Instant: starts the re-arm immediately (no beacon ever drops) and nothing stays armed.
            data.recordUse(stratagem, now);
            data.setArmed(null);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.EAGLE_REARM.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
            player.displayClientMessage(
                    Component.translatable("message.mcdivers.eagle_rearming").withStyle(ChatFormatting.AQUA),
                    true);
            // The true flag marks the rearm announcement as coming from arming rather than from a
            // launch.
            StratagemCallouts.rearmStarted(player, data.eagleRearmUntil(), true);
        } else {
            data.setArmed(stratagem);
        }
        ModNetwork.syncStratagemData(player);
    }

    /**
     * Strikes the indicator target with the armed stratagem. The target comes from the held
     * indicator weapon (see {@link SuperbWarfare#target}); it must be in range and loaded, and the
     * active strike limit must not be reached. A beacon is then planted on the ground at that spot.
     */
    public static void strikeAtIndicator(ServerPlayer player) {
        StratagemData data = PlayerData.stratagemData(player);
        Stratagem stratagem = data.armed();
        CallSource source = CallSource.of(player);
        // Only indicator sources and stratagems permitted for indicator use may strike here;
        // anything else returns silently with the arm kept.
        if (stratagem == null || source == null || !source.indicator() || !CallSource.forIndicator(stratagem)
                || !source.stratagems().contains(stratagem)) {
            return;
        }
        long now = player.level().getGameTime();
        // Re-check the live cooldown against a stale arm.
        if (!source.creative() && !data.status(stratagem, now).ready()) {
            clearArmed(player);
            return;
        }
        Optional<BlockPos> target = SuperbWarfare.target(player.getMainHandItem());
        Level level = player.level();
        if (target.isEmpty()) {
            refuse(player, "message.mcdivers.indicator_no_target");
            return;
        }
        double range = Config.INDICATOR_RANGE.get();
        // Compared on squared distances to avoid a square root; range is measured to the target
        // block's centre.
        if (player.position().distanceToSqr(target.get().getCenter()) > range * range) {
            refuse(player, "message.mcdivers.indicator_too_far", (int) range);
            return;
        }
        // The spot itself must be loaded to plant the beacon.
        if (!LoadedChunks.isReady(level, target.get())) {
            refuse(player, "message.mcdivers.indicator_unloaded");
            return;
        }
        // The limit counts beacons across the server, not per player, so one player's strikes can
        // refuse another's.
        if (StratagemBeaconEntity.activeServerBeacons() >= Config.MAX_ACTIVE_STRIKES.get()) {
            refuse(player, "message.mcdivers.destroyer_busy");
            return;
        }
        // The arm is cleared only after every check passes; a refused strike keeps it for another
        // try.
        data.setArmed(null);
        level.addFreshEntity(StratagemBeaconEntity.planted(level, stratagem,
                groundAt(level, target.get()), player.position(), player));
        launched(player, stratagem, source.creative(), data, now);
        ModNetwork.syncStratagemData(player);
    }

    /** Rejection feedback on the action bar, in red. */
    private static void refuse(ServerPlayer player, String key, Object... args) {
        player.displayClientMessage(
                Component.translatable(key, args).withStyle(ChatFormatting.RED), true);
    }

    /**
     * Where to plant a beacon for an indicator target: the top face of the first collision shape
     * found walking down from the target block. Staying within {@link #INDICATOR_GROUND_SEARCH}
     * keeps floating targets from dropping the beacon to some distant floor; past that the
     * target block's bottom centre is used.
     */
    private static Vec3 groundAt(Level level, BlockPos target) {
        BlockPos pos = target;
        // Checks the target block plus up to 16 below, 17 blocks in all.
        for (int i = 0; i <= INDICATOR_GROUND_SEARCH; i++) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (!shape.isEmpty()) {
                // Horizontal position stays at the target column centre; only the height comes
                // from the found shape's top, e.g. a slab gives y + 0.5.
                return new Vec3(target.getX() + 0.5D, pos.getY() + shape.max(Direction.Axis.Y),
                        target.getZ() + 0.5D);
            }
            pos = pos.below();
        }
        return Vec3.atBottomCenterOf(target);
    }

    /** Clears a pending arm and syncs the change. */
    public static void clearArmed(ServerPlayer player) {
        StratagemData data = PlayerData.stratagemData(player);
        // Syncs only when something changed, avoiding a packet every tick from tickArmed.
        if (data.armed() != null) {
            data.setArmed(null);
            ModNetwork.syncStratagemData(player);
        }
    }

    /**
     * Throws the armed stratagem as a beacon from the terminal held in hand. Re-validates
     * availability and cooldown against the held terminal, so a stale arm can't slip through, and
     * refuses the throw while the active strike limit is reached. The arm is consumed either way.
     */
    public static void throwArmed(ServerPlayer player, ItemStack terminalStack, StratagemTerminalItem terminal) {
        StratagemData data = PlayerData.stratagemData(player);
        Stratagem stratagem = data.armed();
        if (stratagem == null) {
            return;
        }
        // Cleared before validation so that every outcome, refused or thrown, consumes the arm.
        data.setArmed(null);
        long now = player.level().getGameTime();
        // Validated against the held terminal's stratagems, not the player's CallSource, so a
        // terminal swap cannot throw an option it lacks.
        boolean allowed = terminal.availableStratagems(terminalStack).contains(stratagem)
                && (terminal.isCreative() || data.status(stratagem, now).ready());
        if (allowed && StratagemBeaconEntity.activeServerBeacons() >= Config.MAX_ACTIVE_STRIKES.get()) {
            player.displayClientMessage(
                    Component.translatable("message.mcdivers.destroyer_busy").withStyle(ChatFormatting.RED),
                    true);
            allowed = false;
        }
        if (allowed) {
            StratagemBeaconEntity beacon = new StratagemBeaconEntity(player.level(), player, stratagem);
            // Zero roll offset with inaccuracy 1.0 gives the normal thrown-item spread along the
            // player's look.
            beacon.shootFromRotation(player, player.getXRot(), player.getYRot(), 0.0F, THROW_VELOCITY, 1.0F);
            player.level().addFreshEntity(beacon);
            launched(player, stratagem, terminal.isCreative(), data, now);
        }
        ModNetwork.syncStratagemData(player);
    }

    /**
     * The shared launch epilogue: the sound and callout, and — outside creative — the cooldown
     * and the Eagle re-arm announcement.
     */
    private static void launched(ServerPlayer player, Stratagem stratagem, boolean creative,
                                 StratagemData data, long now) {
        player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                ModSounds.TERMINAL_READY.get(), SoundSource.PLAYERS, 0.6F, 1.4F);
        StratagemCallouts.thrown(player, stratagem);
        if (!creative) {
            // Record the use; announce the Eagle re-arm only if this use started a new one
            // (an already-running shared re-arm stays muted).
            long rearmUntil = data.eagleRearmUntil();
            data.recordUse(stratagem, now);
            if (data.eagleRearmUntil() != rearmUntil) {
                StratagemCallouts.rearmStarted(player, data.eagleRearmUntil(), false);
            }
        }
    }

    /** Drops a stale arm once its source is gone from the hand (indicator weapon swapped, terminal put away). */
    public static void tickArmed(ServerPlayer player) {
        StratagemData data = PlayerData.stratagemData(player);
        // The arm stays while either a terminal is in active use or an indicator weapon is in the
        // main hand; losing both drops it.
        if (data.armed() != null
                && (!player.isUsingItem() || !(player.getUseItem().getItem() instanceof StratagemTerminalItem))
                && !SuperbWarfare.isIndicator(player.getMainHandItem())) {
            clearArmed(player);
        }
    }
}
