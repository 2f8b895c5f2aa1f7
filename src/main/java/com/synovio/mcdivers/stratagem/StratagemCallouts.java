package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.Config;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Optional in-chat banter, gated by the callouts config. Delivered as system
 * chat lines to the caller and players within the configured radius.
 *
 * <p>Speakers are the Helldiver, Mission Control and Eagle 1.
 *
 * <p>The Helldiver speaks when throwing, Mission Control confirms non-Eagle
 * call-ins, and Eagle 1 confirms each run, announces rearming (at once when
 * requested, otherwise after the next run) and says when he is ready again.
 * Delayed lines ride a queue.
 */
public final class StratagemCallouts {
    /** A pool of {@code count} lines registered as {@code callout.mcdivers.<name>.<n>}. */
    private record Lines(String name, int count) {
        /**
         * Index is drawn from 0 to count - 1, so count must match the number of registered lang
         * entries and must be positive.
         */
        Component pick(RandomSource random) {
            return Component.translatable("callout.mcdivers." + name + "." + random.nextInt(count));
        }
    }

    private static final Lines HELLDIVER_ORBITAL = new Lines("helldiver.orbital", 3);
    private static final Lines HELLDIVER_EAGLE = new Lines("helldiver.eagle", 3);
    private static final Lines HELLDIVER_SENTRY = new Lines("helldiver.sentry", 2);
    private static final Lines HELLDIVER_SUPPORT = new Lines("helldiver.support", 4);

    private static final Lines CONTROL_STRIKE = new Lines("mission_control.strike", 2);
    private static final Lines CONTROL_BARRAGE = new Lines("mission_control.barrage", 2);
    private static final Lines CONTROL_LASER = new Lines("mission_control.laser", 2);
    private static final Lines CONTROL_SENTRY = new Lines("mission_control.sentry", 2);
    private static final Lines CONTROL_EQUIPMENT = new Lines("mission_control.equipment", 2);
    private static final Lines CONTROL_SEAF = new Lines("mission_control.seaf", 2);

    private static final Lines EAGLE_ATTACK = new Lines("eagle1.attack", 8);
    private static final Lines EAGLE_REARMING = new Lines("eagle1.rearming", 4);
    private static final Lines EAGLE_READY = new Lines("eagle1.ready", 6);

    /**
     * due is absolute game time compared against the overworld clock in tick.
     */
    private record Pending(long due, UUID player, Lines lines) {}

    /**
     * Static and not synchronised: shared by every player and only touched from the server thread.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /** Players whose unrequested rearm line waits until the next Eagle run is sent. */
    private static final Set<UUID> REARM_AFTER_RUN = new HashSet<>();

    private StratagemCallouts() {}

    /** The Helldiver's line when throwing a stratagem. */
    public static void thrown(ServerPlayer player, Stratagem stratagem) {
        Lines lines = switch (stratagem.category()) {
            case ORBITAL -> HELLDIVER_ORBITAL;
            case EAGLE -> HELLDIVER_EAGLE;
            case SENTRY -> HELLDIVER_SENTRY;
            case SUPPORT -> HELLDIVER_SUPPORT;
            // System stratagems get no line.
            case SYSTEM -> null;
        };
        if (lines != null) {
            // Wrapped in the vanilla chat format so it reads as the player speaking.
            send(player.serverLevel(), player.position(), player, Component.translatable("chat.type.text",
                    player.getDisplayName(), lines.pick(player.getRandom())));
        }
    }

    /** Mission Control confirms a call-in. */
    public static void missionControl(ServerLevel level, Stratagem stratagem, Entity owner, Vec3 at) {
        Lines lines = switch (stratagem) {
            case ORBITAL_PRECISION_STRIKE -> CONTROL_STRIKE;
            case ORBITAL_120MM_BARRAGE, ORBITAL_380MM_BARRAGE -> CONTROL_BARRAGE;
            case ORBITAL_LASER -> CONTROL_LASER;
            case SENTRY_MACHINE_GUN, SENTRY_GATLING -> CONTROL_SENTRY;
            case GUARD_DOG, ONE_TRUE_FLAG -> CONTROL_EQUIPMENT;
            case SEAF_SQUAD -> CONTROL_SEAF;
            // Eagle runs and the rearm are Eagle 1's to call, not Mission Control's.
            case EAGLE_STRAFING_RUN, EAGLE_AIRSTRIKE, EAGLE_500KG_BOMB, CARPET_BOMBING, EAGLE_REARM -> null;
        };
        if (lines != null) {
            // A non-player owner still triggers the line, but then nobody hears it by identity,
            // only by radius.
            ServerPlayer caller = owner instanceof ServerPlayer player ? player : null;
            send(level, center(level, caller, at), caller,
                    speaker("mission_control", ChatFormatting.GOLD, lines.pick(level.getRandom())));
        }
    }

    /** Eagle 1 confirms the run; a deferred rearm line is queued for when the attack ends. */
    public static void eagleSent(ServerLevel level, Entity owner, Vec3 at, long attackEnd) {
        ServerPlayer caller = owner instanceof ServerPlayer player ? player : null;
        send(level, center(level, caller, at), caller, eagle1(EAGLE_ATTACK.pick(level.getRandom())));

        // remove both tests and consumes the deferred flag, so one rearm queues at most one
        // rearming line.
        if (caller != null && REARM_AFTER_RUN.remove(caller.getUUID())) {
            // Queued for when the attack ends, not now, so the rearming line follows the run's
            // confirmation.
            PENDING.add(new Pending(attackEnd, caller.getUUID(), EAGLE_REARMING));
        }
    }

    /**
     * A rearm has started: the rearming line is sent now when requested,
     * otherwise after the next Eagle run; the ready line is queued for
     * {@code readyAt}.
     */
    public static void rearmStarted(ServerPlayer player, long readyAt, boolean requested) {
        if (requested) {
            send(player.serverLevel(), player.position(), player, eagle1(EAGLE_REARMING.pick(player.getRandom())));
        } else {
            // Deferred rather than sent so Eagle 1 announces rearming after the run that spent the
            // pool.
            REARM_AFTER_RUN.add(player.getUUID());
        }
        // Queued whether or not the rearm was requested.
        PENDING.add(new Pending(readyAt, player.getUUID(), EAGLE_READY));
    }

    /** Drains the due lines. A player gone offline simply misses his line. */
    public static void tick(MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        // Uses overworld time for every pending line, matching the game time passed in when
        // queued.
        long now = server.overworld().getGameTime();
        PENDING.removeIf(pending -> {
            if (now < pending.due()) {
                return false;
            }
            // Looked up by UUID each time, so a player who logged out misses the line but it is
            // still dropped.
            ServerPlayer player = server.getPlayerList().getPlayer(pending.player());
            if (player != null) {
                send(player.serverLevel(), player.position(), player,
                        eagle1(pending.lines().pick(player.getRandom())));
            }
            // Every due entry is removed whether or not it was delivered.
            return true;
        });
    }

    /** Drops pending lines and deferred rearm lines. */
    public static void clear() {
        PENDING.clear();
        REARM_AFTER_RUN.clear();
    }

    /** A line spoken by Eagle 1 in his own colour. */
    private static Component eagle1(Component line) {
        return speaker("eagle1", ChatFormatting.AQUA, line);
    }

    /** Render {@code line} through {@code callout.mcdivers.speaker} with the translated speaker name. */
    private static Component speaker(String who, ChatFormatting color, Component line) {
        return Component.translatable("callout.mcdivers.speaker", Component.translatable("callout.mcdivers.speaker." + who), line).withStyle(color);
    }

    /** The caller's position when in that level, else the fallback. */
    private static Vec3 center(ServerLevel level, @Nullable ServerPlayer caller, Vec3 fallback) {
        // Reference comparison; a caller in another dimension falls back to the event position.
        return caller != null && caller.level() == level ? caller.position() : fallback;
    }

    private static void send(ServerLevel level, Vec3 center, @Nullable ServerPlayer caller, Component message) {
        if (!Config.CALLOUTS_ENABLED.get()) {
            return;
        }
        int radius = Config.CALLOUTS_RADIUS.get();
        double radiusSqr = (double) radius * radius;
        for (ServerPlayer player : level.players()) {
            // The caller always hears it; a radius of 0 or less limits delivery to the caller
            // alone.
            if (player == caller || (radius > 0 && player.position().distanceToSqr(center) <= radiusSqr)) {
                player.sendSystemMessage(message);
            }
        }
        // A caller in another dimension still hears it.
        if (caller != null && caller.level() != level) {
            caller.sendSystemMessage(message);
        }
    }
}
