package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Tracks SEAF troopers and their squads: the shared follow formation, the
 * hold/follow toggle, squad-wide defence, the per-player squad cap and the
 * cargo that drops a fresh squad from a Pelican.
 *
 * <p>Server state only; it is cleared with {@link #clearServerState()}.
 */
public final class SeafSquads {
    /** Ticks a retired squad has left before it leaves. */
    private static final int EARLY_LEAVE_TICKS = 40;

    /** Gap between neighbouring troopers in a line. */
    public static final double SPACING = 3.5;

    /** How far the owner must move before the formation heading follows. */
    private static final double FORMATION_TURN_DISTANCE = 3.0;

    /**
     * Shared per-squad state: the anchor the owner last turned from, the heading, and the last
     * reported threat with its tick.
     */
    private static final class Formation {
        Vec3 anchor;
        float yaw;
        @Nullable Vec3 threat;
        long threatAt;

        Formation(Vec3 anchor, float yaw) {
            this.anchor = anchor;
            this.yaw = yaw;
        }
    }

    /**
     * Held by reference, so a trooper stays here until removed() runs; members() still filters out
     * removed ones.
     */
    private static final Set<SeafTrooperEntity> TROOPERS = new HashSet<>();
    /**
     * Arrival tick per squad, used to pick the oldest squads first when the cap is exceeded.
     */
    private static final Map<UUID, Long> ARRIVED = new HashMap<>();
    private static final Map<UUID, Formation> FORMATIONS = new HashMap<>();

    /** Forgets every tracked trooper, arrival and formation. */
    public static void clearServerState() {
        TROOPERS.clear();
        ARRIVED.clear();
        FORMATIONS.clear();
    }

    private SeafSquads() {}

    static void added(SeafTrooperEntity trooper) {
        TROOPERS.add(trooper);
    }

    /** Stops tracking a trooper; its squad's formation goes with the last member. */
    static void removed(SeafTrooperEntity trooper) {
        TROOPERS.remove(trooper);

        UUID squad = trooper.squad();
        // Runs after the trooper is taken out of the set, so an empty list means this was the last
        // member.
        if (squad != null && members(squad).isEmpty()) {
            FORMATIONS.remove(squad);
        }
    }

    public static boolean anyIn(Level level) {
        for (SeafTrooperEntity trooper : TROOPERS) {
            if (trooper.level() == level) {
                return true;
            }
        }

        return false;
    }

    static List<SeafTrooperEntity> members(UUID squad) {
        List<SeafTrooperEntity> list = new ArrayList<>();

        for (SeafTrooperEntity trooper : TROOPERS) {
            if (squad.equals(trooper.squad()) && !trooper.isRemoved()) {
                list.add(trooper);
            }
        }

        // Sorted by slot so line positions and follow slots stay stable between calls.
        list.sort(Comparator.comparingInt(SeafTrooperEntity::slot));

        return list;
    }

    static Vec3 forward(float yaw) {
        // Yaw 0 faces +Z and yaw 90 faces -X, so forward(0) is (0, 0, 1).
        return new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD), 0.0, Mth.cos(yaw * Mth.DEG_TO_RAD));
    }

    static Vec3 right(float yaw) {
        // right(0) is (-1, 0, 0), a quarter turn from forward.
        return new Vec3(-Mth.cos(yaw * Mth.DEG_TO_RAD), 0.0, -Mth.sin(yaw * Mth.DEG_TO_RAD));
    }

    static float yawOf(Vec3 dir) {
        // Inverse of forward(): yawOf(forward(y)) gives back y, up to wrapping.
        return (float) (Mth.atan2(-dir.x, dir.z) * Mth.RAD_TO_DEG);
    }

    /** A shallow chevron across the heading, centred on the given point, the outer troopers a little ahead. */
    static Vec3 linePoint(Vec3 centre, float yaw, int index, int count) {
        // Offset from the middle of the line; with 4 troopers it runs -1.5, -0.5, 0.5, 1.5.
        double offset = index - (count - 1) / 2.0;

        return centre.add(right(yaw).scale(offset * SPACING))
                .add(forward(yaw).scale(0.5 * Math.abs(offset)));
    }

    /** Outer troopers in a line look outward, by at most 45 degrees. */
    static float lineWatch(float yaw, int index, int count) {
        double offset = index - (count - 1) / 2.0;
        // Each step off centre turns 20 degrees, so an offset of 3 turns 60 and is clamped to 45.
        return yaw + (float) Mth.clamp(offset * 20.0, -45.0, 45.0);
    }

    /** The top of the column under a point, for troopers dropped while the ship hovers. */
    static Vec3 surface(ServerLevel level, Vec3 at) {
        return new Vec3(at.x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(at.x), Mth.floor(at.z)), at.z);
    }

    /**
     * The nearest spot within three blocks up or down of a point where the
     * trooper can stand with two free blocks; an unloaded or footless point
     * keeps its height.
     */
    static Vec3 ground(ServerLevel level, Vec3 at, Entity trooper) {
        BlockPos column = BlockPos.containing(at);
        if (!LoadedChunks.isReady(level, column)) {
            return at;
        }

        // Tried nearest first and alternating up and down, so the closest standable height wins.
        for (int dy : new int[] {0, 1, -1, 2, -2, 3, -3}) {
            BlockPos pos = column.above(dy);
            BlockPos below = pos.below();

            if (level.getBlockState(below).entityCanStandOn(level, below, trooper)
                    && level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()
                    && level.getBlockState(pos.above()).getCollisionShape(level, pos.above()).isEmpty()) {
                return new Vec3(at.x, pos.getY(), at.z);
            }
        }

        return at;
    }

    /** Records a threat position for the squad's formation, if it has one. */
    static void reportThreat(UUID squad, Vec3 at, long now) {
        Formation formation = FORMATIONS.get(squad);
        if (formation != null) {
            formation.threat = at;
            formation.threatAt = now;
        }
    }

    private static final int THREAT_TICKS = 60;

    /** Sideways offsets of the engagement line, cycled by slot, nearest first. */
    private static final double[] ENGAGE_LATERAL = {-3.0, 3.0, -6.0, 6.0,
            -9.0, 9.0, -12.0, 12.0};

    /**
     * Where a following squad member should stand around its owner, and the
     * heading it should watch (written to {@code watch[0]}); while a recent
     * threat is reported, the squad forms a line facing it instead.
     */
    static Vec3 followSlot(SeafTrooperEntity trooper, Player owner, long now, float[] watch) {
        UUID squad = trooper.squad();

        Vec3 at = owner.position();
        // The first follower to ask creates the formation at the owner's current spot and body
        // heading.
        Formation formation = squad == null ? null
                : FORMATIONS.computeIfAbsent(squad, k -> new Formation(at, owner.yBodyRot));

        float yaw = owner.yBodyRot;

        if (formation != null) {
            // the shared heading turns to the owner's direction of travel once
            // they have moved far enough from the last anchor
            Vec3 moved = new Vec3(at.x - formation.anchor.x, 0.0, at.z - formation.anchor.z);
            // Compared squared to avoid a square root; the anchor moves only on a turn, so small
            // steps add up until they pass 3 blocks.
            if (moved.lengthSqr() > FORMATION_TURN_DISTANCE * FORMATION_TURN_DISTANCE) {
                formation.yaw = yawOf(moved);
                formation.anchor = at;
            }

            yaw = formation.yaw;

            // a recent threat not right on top of the owner: line up facing it
            if (formation.threat != null && now - formation.threatAt < THREAT_TICKS) {
                Vec3 toThreat = new Vec3(formation.threat.x - at.x, 0.0,
                        formation.threat.z - at.z);

                // A threat within 2 blocks of the owner gives no useful heading, so the normal
                // follow slots are used.
                if (toThreat.lengthSqr() > 4.0) {
                    float face = yawOf(toThreat);
                    // Slots past the eighth wrap round and share positions with earlier slots.
                    double lateral = ENGAGE_LATERAL[trooper.slot() % ENGAGE_LATERAL.length];
                    watch[0] = face;
                    // The engagement line sits half a block behind the owner, across the threat
                    // direction.
                    return at.add(right(face).scale(lateral))
                            .subtract(forward(face).scale(0.5));
                }
            }
        }

        // alternate sides by slot, each row wider and further back
        int slot = trooper.slot();
        int side = slot % 2 == 0 ? -1 : 1;
        // Slots 0 and 1 form row 0 at 4 blocks out and 2 back; slots 2 and 3 form row 1 at 6 out
        // and 5 back.
        int row = slot / 2;
        double lateral = side * (4.0 + 2.0 * row);
        double back = 2.0 + 3.0 * row;
        // Even rows watch 50 degrees off the heading to their own side and odd rows 130, so
        // alternate rows cover the rear.
        watch[0] = yaw + side * (row % 2 == 0 ? 50.0F : 130.0F);

        return at.add(right(yaw).scale(lateral)).subtract(forward(yaw).scale(back));
    }

    /**
     * Switches the clicked trooper's squad between holding a line at the
     * clicked trooper, facing away from the player, and following.
     */
    static void toggle(SeafTrooperEntity clicked, Player player) {
        // Mode 0 is taken as following, so clicking a follower holds the squad and clicking
        // anything else sets it back to following.
        boolean hold = clicked.mode() == SeafTrooperEntity.MODE_FOLLOW;

        UUID squad = clicked.squad();
        // A trooper without a squad is toggled alone.
        List<SeafTrooperEntity> squadMembers = squad == null ? List.<SeafTrooperEntity>of(clicked) : members(squad);

        if (hold && clicked.level() instanceof ServerLevel level) {
            Vec3 away = new Vec3(clicked.getX() - player.getX(), 0.0, clicked.getZ() - player.getZ());
            // When the player stands within half a block of the trooper, the player's own facing
            // is used.
            float yaw = away.lengthSqr() > 0.25 ? yawOf(away) : player.getYRot();

            for (int i = 0; i < squadMembers.size(); i++) {
                SeafTrooperEntity trooper = squadMembers.get(i);
                trooper.holdAt(ground(level,
                        SeafSquads.linePoint(clicked.position(), yaw, i, squadMembers.size()), trooper),
                        SeafSquads.lineWatch(yaw, i, squadMembers.size()));
            }
        } else {
            for (SeafTrooperEntity trooper : squadMembers) {
                // Only mode is reset here; the hold branch leaves modes to holdAt().
                trooper.setMode(SeafTrooperEntity.MODE_FOLLOW);
            }
        }

        player.displayClientMessage(Component.translatable(hold ? "message.mcdivers.seaf_hold" : "message.mcdivers.seaf_follow")
                .withStyle(ChatFormatting.AQUA), true);
    }

    /** A squad member took a hit: the rest of the squad defends it. */
    static void alert(SeafTrooperEntity victim, LivingEntity attacker) {
        if (victim.squad() == null) {
            return;
        }

        for (SeafTrooperEntity trooper : members(victim.squad())) {
            if (trooper != victim) {
                trooper.defend(attacker);
            }
        }
    }

    /**
     * A squad sets down: record its arrival and send the owner's oldest other
     * squads away when they would exceed the per-player cap.
     */
    private static void arrive(UUID owner, UUID squad, long now) {
        ARRIVED.put(squad, now);

        Map<UUID, List<SeafTrooperEntity>> squads = new HashMap<>();
        for (SeafTrooperEntity trooper : TROOPERS) {
            if (owner.equals(trooper.ownerId()) && trooper.squad() != null
                    && !trooper.squad().equals(squad) && !trooper.isRemoved()) {
                squads.computeIfAbsent(trooper.squad(), k -> new ArrayList<>()).add(trooper);
            }
        }

        // The +1 counts the arriving squad, which is left out of the map and is never sent away.
        int excess = squads.size() + 1 - Config.SEAF_MAX_SQUADS_PER_PLAYER.get();
        if (excess <= 0) {
            return;
        }

        List<UUID> oldestFirst = new ArrayList<>(squads.keySet());
        // A squad with no recorded arrival sorts as oldest.
        oldestFirst.sort(Comparator.comparingLong(id -> ARRIVED.getOrDefault(id, 0L)));

        for (UUID old : oldestFirst.subList(0, excess)) {
            for (SeafTrooperEntity trooper : squads.get(old)) {
                trooper.leaveSoon(EARLY_LEAVE_TICKS);
            }
            // Its arrival is dropped so it is not counted as the oldest again.
            ARRIVED.remove(old);
        }
    }

    /** A fresh squad's worth of cargo, tied to its dropper. */
    public static PelicanEntity.Cargo cargo(@Nullable Player owner) {
        UUID ownerId = owner == null ? null : owner.getUUID();
        UUID squad = UUID.randomUUID();
        int size = Config.SEAF_SQUAD_SIZE.get();

        return new PelicanEntity.Cargo() {
            // Shared by every trooper from this drop, so the whole squad leaves on the same tick.
            private long leaveAt = -1;

            @Override
            public int count() {
                return size;
            }

            @Override
            public void unload(ServerLevel level, int index, Vec3 at, Vec3 out, boolean hovering) {
                long now = level.getGameTime();

                // Only the first unload sets the leave tick and records the arrival, so the cap is
                // checked once per drop.
                if (leaveAt < 0) {
                    // Seconds become ticks at 20 per second; 60 seconds gives now + 1200.
                    leaveAt = now + Config.SEAF_LIFETIME_SECONDS.get() * 20L;

                    if (ownerId != null) {
                        // Ownerless cargo is never counted against any player's cap.
                        SeafSquads.arrive(ownerId, squad, now);
                    }
                }

                // Only the last trooper unloaded gets the rocket.
                boolean rocket = index == size - 1;
                SeafTrooperEntity trooper = SeafTrooperEntity.create(level, ownerId, squad, rocket,
                        index, index % 4, leaveAt);

                float yaw = yawOf(out);
                trooper.moveTo(at.x, at.y, at.z, yaw, 0.0F);
                trooper.yHeadRot = yaw;
                trooper.yBodyRot = yaw;

                // Troopers line up 5 blocks out from the drop point, along the unload direction.
                Vec3 centre = at.add(out.scale(5.0));
                Vec3 to = linePoint(centre, yaw, index, size);
                // A hovering ship drops onto the column top; a landed one looks for footing near
                // the line point.
                to = hovering ? surface(level, to) : ground(level, to, trooper);

                trooper.disembark(to, lineWatch(yaw, index, size));
                level.addFreshEntity(trooper);
            }
        };
    }
}
