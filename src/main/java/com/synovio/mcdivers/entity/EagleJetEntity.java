package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.client.ClientHooks;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.network.EagleInboundPacket;
import com.synovio.mcdivers.network.StrafeVolleyPacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/** An Eagle strike jet. Its flight is a pure function of its age since
 *  DATA_SPAWN_TIME: an approach along the heading that slows from
 *  {@link #ENTRY_SPEED} to {@link #BOTTOM_SPEED} while diving onto the attack
 *  line, the attack itself (strafing, bombs or a carpet string), then a
 *  climb-out. The server and the clients walk the same arithmetic from the
 *  synced plan, so no positions need to be replicated. */
public class EagleJetEntity extends Entity implements ClientSimulation.Simulated {

    private static final EntityDataAccessor<Float> DATA_YAW =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Vector3f> DATA_ORIGIN =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Vector3f> DATA_ARC =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Float> DATA_DIVE_DROP =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.FLOAT);
    // Server game time when the run began.
    private static final EntityDataAccessor<Long> DATA_SPAWN_TIME =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.LONG);
    // Age at which the attack ends and the climb-out begins. Integer.MAX_VALUE
    // until planAttack has run.
    private static final EntityDataAccessor<Integer> DATA_CLIMB_AGE =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_PAYLOAD =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.INT);
    // The owner's chosen airframe.
    private static final EntityDataAccessor<Integer> DATA_AIRFRAME =
            SynchedEntityData.defineId(EagleJetEntity.class, EntityDataSerializers.INT);

    public enum Payload { STRAFING_RUN, AIRSTRIKE, BOMB_500KG, CARPET_BOMBING }

    /** Speed at the start of the approach (blocks per tick). */
    private static final double ENTRY_SPEED = 9.0;
    /** Speed over the attack line (blocks per tick). */
    public static final double BOTTOM_SPEED = 5.0;
    /** Minimum approach length before the target (blocks); also how far back
     *  the terrain scan reaches. */
    private static final double APPROACH_DISTANCE = 480.0;
    /** Minimum approach length before the attack line begins. */
    private static final double MIN_DESCENT = 96.0;
    /** How far past the target the terrain scan reaches. */
    private static final double EXIT_DISTANCE = 64.0;
    /** Minimum attack altitude above the target. */
    private static final double CRUISE_HEIGHT = 50.0;
    /** Maximum height the jet dives down onto the attack line. */
    private static final double DIVE_DROP = 34.0;
    /** Per-tick gravity of a released bomb. */
    private static final double BOMB_GRAVITY = OrdnanceEntity.Kind.EAGLE_BOMB.gravity();
    /** Strafe band along the heading, relative to the target (blocks). */
    private static final double STRAFE_START = -2.0;
    private static final double STRAFE_END = 30.0;
    /** Horizontal lead of the gun's aim point per block of height. */
    private static final double GUN_SLOPE = 1.0;
    /** Cannon rounds fired per tick. */
    private static final int ROUNDS_PER_TICK = 6;
    /** Lateral spread of the strafe strip (blocks). */
    private static final double STRAFE_WIDTH = 5.0;
    /** Hit radius around each round's impact. */
    private static final double ROUND_HIT_RADIUS = 0.5;
    /** Damage per round. */
    private static final float ROUND_DAMAGE = 48;
    /** Fuse range of the 500kg bomb (ticks). */
    private static final int BOMB_FUSE_MIN = 6;
    private static final int BOMB_FUSE_MAX = 10;
    /** Bombs per formation member in a carpet string, and their spacing along
     *  the heading. */
    private static final int CARPET_BOMBS = 6;
    private static final double CARPET_SPACING = 8.0;
    /** How far past the plain release reach the bomb aim may be pushed to land
     *  on the target instead of on terrain short of it. */
    private static final double MAX_AIM_PAST = 24.0;
    /** Extra ticks after the last planned landing before the climb-out. */
    private static final int PULL_UP_DELAY = 0;
    /** Per-tick gravity used for the climb-out's load limits. */
    public static final double GRAVITY = 0.024525;
    /** Load factors limiting how fast the climb-out pitches up. */
    private static final double PULL_UP_LOAD = 4.0;
    private static final double CARPET_PULL_UP_LOAD = 2.5;
    /** Target pitch of the climb-out. */
    private static final double CLIMB_ANGLE = Math.toRadians(20);
    /** Fraction of the pitch gap to {@link #CLIMB_ANGLE} closed each tick. */
    private static final double CLIMB_EASE = 0.2;
    /** Speed the climb-out converges to. */
    private static final double EXIT_SPEED = 6.5;
    /** Fraction of the gap to {@link #EXIT_SPEED} closed each tick. */
    private static final double SPEED_RESPONSE = 0.05;
    public static final double VIEW_RANGE = 512.0;
    public static final double FADE_RANGE = 48.0;
    /** Lifetime of a flight in ticks; all flight tables span it. */
    public static final int MAX_AGE = 800;
    /** Radius around the target within which the inbound flight is announced. */
    public static final double HEARD_WITHIN = 480.0;

    /** Server-side jets, stepped by {@link #tickServerJets}. */
    private static final Set<EagleJetEntity> SERVER_JETS = new HashSet<>();

    /** Clears the server-side roster. */
    public static void clearServerState() {
        SERVER_JETS.clear();
    }

    /** The flight plan as sent in the inbound packet. */
    public record FlightPlan(float yaw, Vector3f origin, Vector3f arc,
            float diveDrop, long spawnTime, int climbAge, int payload, int airframe) {
        public void encode(FriendlyByteBuf buf) {
            buf.writeFloat(yaw);
            writeVector(buf, origin);
            writeVector(buf, arc);
            buf.writeFloat(diveDrop);
            buf.writeLong(spawnTime);
            buf.writeVarInt(climbAge);
            buf.writeVarInt(payload);
            buf.writeVarInt(airframe);
        }

        public static FlightPlan decode(FriendlyByteBuf buf) {
            return new FlightPlan(buf.readFloat(), readVector(buf), readVector(buf),
                    buf.readFloat(), buf.readLong(), buf.readVarInt(),
                    buf.readVarInt(), buf.readVarInt());
        }

        private static void writeVector(FriendlyByteBuf buf, Vector3fc v) {
            buf.writeFloat(v.x());
            buf.writeFloat(v.y());
            buf.writeFloat(v.z());
        }

        private static Vector3f readVector(FriendlyByteBuf buf) {
            return new Vector3f(buf.readFloat(), buf.readFloat(), buf.readFloat());
        }
    }

    /** One carpet bomb: release age, formation member, aim point and fall time
     *  in ticks. Sorted by age so releasing is a cursor walk. */
    private record CarpetDrop(int age, int member, Vec3 aim, double fall) {
    }

    private Vec3 target = Vec3.ZERO;
    @Nullable
    private Entity owner;
    private boolean released;
    private int bombFuse;

    /** Server-only: age of the previous serverStep, so a repeated age is
     *  skipped. */
    private int lastServerAge = -1;

    // --- Planned by planAttack (server-only) ---
    private int ticksToImpact;  // age of the first impact
    private int attackTicks;    // length of the attack after the first impact
    private int attackStart;    // age at which release or firing begins
    private int bombFallTicks = 1;
    private double bombSpeed;   // horizontal bomb speed at release
    private final List<Vec3> strafeImpacts = new ArrayList<>();

    /** Planned carpet drops, sorted by release age. */
    private final List<CarpetDrop> carpetDrops = new ArrayList<>();
    /** Cursor into {@link #carpetDrops}. Reset when the plan is built. */
    private int nextCarpetDrop;

    /** Distance along the heading flown at each tick age. */
    @Nullable
    private double[] alongTable;
    /** Flight position at each tick age, including the climb-out. */
    @Nullable
    private Vec3[] flightTable;
    /** Age of the last step. */
    private int stepAge;
    /** Position of the last step. */
    @Nullable
    private Vec3 stepPos;
    /** Velocity of the last step. */
    private Vec3 stepVel = Vec3.ZERO;
    private boolean clientStarted;
    /** {@link ClientSimulation#frame()} the client last stepped on. */
    private long clientSteppedAt = Long.MIN_VALUE;
    /** Client-only: the flight's age, advanced one tick per step. */
    private int clientAge = -1;
    /** Client-only: a copy built from a broadcast {@link FlightPlan} rather
     *  than a tracked entity. */
    private boolean replica;
    private int flightId;

    public EagleJetEntity(EntityType<? extends EagleJetEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Creates a jet for a strike on {@code target}. {@code yaw} is the flight
     *  direction. The caller adds it to the level. */
    public static EagleJetEntity create(ServerLevel level, Payload payload, Vec3 target,
            float yaw, @Nullable Entity owner) {
        EagleJetEntity jet = new EagleJetEntity(ModEntities.EAGLE_JET.get(), level);
        Vec3 dir = Vec3.directionFromRotation(0, yaw);
        jet.entityData.set(DATA_PAYLOAD, payload.ordinal());
        // The owner's chosen airframe, or the default for non-players.
        jet.entityData.set(DATA_AIRFRAME, (owner instanceof ServerPlayer crew
                ? PlayerData.stratagemData(crew).eagleAirframe()
                : EagleAirframe.DEFAULT).ordinal());
        jet.owner = owner;
        jet.target = target;
        jet.bombFuse = payload == Payload.BOMB_500KG
                ? BOMB_FUSE_MIN + level.getRandom().nextInt(BOMB_FUSE_MAX - BOMB_FUSE_MIN + 1)
                : 0;
        // The attack altitude clears the terrain along the run.
        double altitude = attackAltitude(level, target, dir);
        double height = altitude - target.y;
        boolean strafe = payload == Payload.STRAFING_RUN;
        // Where the attack line starts along the heading: the gun band for
        // strafing, the first carpet release, or one bomb fall before the target.
        double bottomStart = strafe ? STRAFE_START - height * GUN_SLOPE
                : payload == Payload.CARPET_BOMBING
                        ? carpetFirstRelease(level, target, dir, height)
                : -BOTTOM_SPEED * fallTicks(height);
        // Bombs and carpets have a zero-length line here. planCarpet later stretches arc.z to
        // cover every release.
        double bottomEnd = strafe ? STRAFE_END - height * GUN_SLOPE : bottomStart;
        // The approach starts at least APPROACH_DISTANCE before the target, and at least
        // MIN_DESCENT before the attack line. The later value wins when the line starts far back.
        double start = Math.min(-(APPROACH_DISTANCE), bottomStart - MIN_DESCENT);
        jet.entityData.set(DATA_YAW, yaw);
        jet.entityData.set(DATA_ORIGIN, new Vector3f((float) target.x, (float) altitude, (float) target.z));
        jet.entityData.set(DATA_ARC, new Vector3f((float) start, (float) bottomStart, (float) bottomEnd));
        jet.entityData.set(DATA_DIVE_DROP, (float) Mth.clamp(
                level.getMaxBuildHeight() - 5 - altitude, 0, DIVE_DROP));
        jet.entityData.set(DATA_SPAWN_TIME, level.getGameTime());
        // Must run after ARC, ORIGIN, DIVE_DROP and YAW are set, because planAttack builds the
        // flight tables from them. Setting ARC inside planCarpet clears those tables again.
        jet.entityData.set(DATA_CLIMB_AGE, jet.planAttack());
        // Spawn at the earliest planned position whose chunk is loaded, else
        // above the target.
        Vec3 standIn = new Vec3(target.x, altitude, target.z);
        // The scan stops at the climb age, so the jet falls back to the target column when no
        // planned point up to there is loaded.
        for (int a = 0; a <= jet.climbAge(); a++) {
            Vec3 p = jet.plannedPosition(a);
            if (LoadedChunks.isReady(level, BlockPos.containing(p))) {
                standIn = p;
                break;
            }
        }
        jet.setPos(standIn);
        jet.setDeltaMovement(dir.scale(ENTRY_SPEED));
        // Face the heading from the start.
        jet.setYRot(yaw);
        jet.yRotO = yaw;
        return jet;
    }

    /** Sends the flight plan to players near the target. */
    public void announce(ServerLevel level) {
        // Widened by the approach length, since the flight starts that far out.
        double radius = Math.max(VIEW_RANGE, HEARD_WITHIN) - entityData.get(DATA_ARC).x();
        Network.sendToNear(level, target.x, target.y, target.z, radius,
                new EagleInboundPacket(getId(), plan()));
    }

    /** The flight plan from the synced data. */
    public FlightPlan plan() {
        return new FlightPlan(entityData.get(DATA_YAW),
                new Vector3f(entityData.get(DATA_ORIGIN)),
                new Vector3f(entityData.get(DATA_ARC)),
                entityData.get(DATA_DIVE_DROP),
                entityData.get(DATA_SPAWN_TIME),
                entityData.get(DATA_CLIMB_AGE),
                entityData.get(DATA_PAYLOAD),
                entityData.get(DATA_AIRFRAME));
    }

    /** Client-only: builds a copy that flies the broadcast plan. */
    public static EagleJetEntity replica(Level level, int jetId, FlightPlan plan) {
        EagleJetEntity jet = new EagleJetEntity(ModEntities.EAGLE_JET.get(), level);
        jet.flightId = jetId;
        jet.replica = true;
        jet.entityData.set(DATA_YAW, plan.yaw());
        jet.entityData.set(DATA_ORIGIN, plan.origin());
        jet.entityData.set(DATA_ARC, plan.arc());
        jet.entityData.set(DATA_DIVE_DROP, plan.diveDrop());
        jet.entityData.set(DATA_SPAWN_TIME, plan.spawnTime());
        jet.entityData.set(DATA_CLIMB_AGE, plan.climbAge());
        jet.entityData.set(DATA_PAYLOAD, plan.payload());
        jet.entityData.set(DATA_AIRFRAME, plan.airframe());
        return jet;
    }

    /** The server entity id this flight belongs to: the announced id for a
     *  replica, the own id otherwise. */
    public int flightId() {
        return replica ? flightId : getId();
    }

    public boolean isReplica() {
        return replica;
    }

    /** Client-only: advances a replica by one step. */
    public void stepReplica() {
        setOldPosAndRot();
        clientStep();
    }

    /** Plans the attack and returns the age at which the climb-out begins. */
    private int planAttack() {
        if (payload() == Payload.CARPET_BOMBING) return planCarpet();
        Vector3fc arc = entityData.get(DATA_ARC);
        // For a bomb, the attack line has zero length, so this is the release age.
        attackStart = firstAgeAt(arc.y());
        if (payload() == Payload.STRAFING_RUN) {
            ticksToImpact = attackStart;            // firing begins here
            // 32 blocks at 5 blocks per tick rounds up to 7 ticks of firing.
            attackTicks = (int) Math.ceil(
                    (STRAFE_END - STRAFE_START) / BOTTOM_SPEED);
            return firstAgeAt(arc.z()) + PULL_UP_DELAY;
        }
        // Ticks for a bomb released at the start of the line to fall to the
        // target's height.
        double y = plannedPosition(attackStart).y - target.y;
        double vy = 0;
        int n = 0;
        // Integrates the bomb's fall tick by tick, with velocity updated before position. It is
        // capped at MAX_AGE ticks, and a fall of zero ticks is raised to 1.
        while (y > 0.0 && n < MAX_AGE) {
            n++;
            vy -= BOMB_GRAVITY;
            y += vy;
        }
        bombFallTicks = Math.max(1, n);
        Vec3 release = plannedPosition(attackStart);
        Vec3 dir = heading();
        // along(attackStart) is negative before the target, so reach is the positive horizontal
        // distance the bomb must cover.
        double reach = -along(attackStart);
        double aim = reach;
        int land = bombFallTicks;
        // If the bomb would hit terrain well short of the target, push the aim
        // forward by up to MAX_AIM_PAST blocks and keep the landing closest to it.
        int contact = groundContact(release, dir, reach / bombFallTicks);
        // Only corrects when the first ground contact lands more than one block short of the
        // target. A clean fall, or none at all, keeps the plain aim.
        if (contact >= 0 && along(attackStart) + reach / bombFallTicks * contact < -1.0) {
            double best = Double.MAX_VALUE;
            // The push is tried in 1-block steps. The first push with the smallest miss wins,
            // since ties are not replaced.
            for (double past = 0.0; past <= MAX_AIM_PAST; past += 1.0) {
                double speed = (reach + past) / bombFallTicks;
                int k = groundContact(release, dir, speed);
                double miss = k < 0
                        ? Double.MAX_VALUE
                        : Math.abs(along(attackStart) + speed * k);
                if (miss < best) {
                    best = miss;
                    aim = reach + past;
                    land = k;
                }
            }
        } else if (contact >= 0) {
            land = contact;
        }
        bombSpeed = aim / bombFallTicks;
        int landAge = attackStart + land;
        // The first impact of a 500kg bomb waits for its fuse after landing.
        ticksToImpact = landAge + bombFuse;
        attackTicks = 0;
        return landAge + PULL_UP_DELAY;
    }

    /** Plans the carpet string: each formation member drops
     *  {@link #CARPET_BOMBS} bombs at its own aim points, released so they fall
     *  onto them. Returns the age at which the climb-out begins, after the
     *  front members' last landing. */
    private int planCarpet() {
        Vector3fc arc = entityData.get(DATA_ARC);
        Vec3 dir = heading();
        double height = entityData.get(DATA_ORIGIN).y() - target.y;
        JetFormation formation = JetFormation.CARPET;
        carpetDrops.clear();
        nextCarpetDrop = 0;
        // attackStart and firstLand start at MAX_AGE so that the minimum over the drops replaces
        // them.
        attackStart = MAX_AGE;
        double bottomEnd = arc.y();
        int firstLand = MAX_AGE;
        int lastLand = 0;
        int frontLand = 0;
        for (int k = 0; k < formation.size(); k++) {
            JetFormation.Member m = formation.member(k);
            for (int i = 0; i < CARPET_BOMBS; i++) {
                Vec3 aim = carpetAim(level(), target, dir, m, i);
                // The fall height is measured from the member's own altitude down to ground level
                // at its aim point, not to the target's height.
                double fall = fallTicks(height + m.up() + target.y - aim.y);
                // The release point lies one fall's horizontal travel at BOTTOM_SPEED before the
                // aim point. This assumes the jet is at bottom speed by then.
                int pathAge = firstAgeAt(i * CARPET_SPACING - BOTTOM_SPEED * fall);
                int age = pathAge + m.lag();
                carpetDrops.add(new CarpetDrop(age, k, aim, fall));
                // The attack line extends to cover every release.
                bottomEnd = Math.max(bottomEnd, along(pathAge));
                int land = age + (int) Math.ceil(fall);
                attackStart = Math.min(attackStart, age);
                firstLand = Math.min(firstLand, land);
                lastLand = Math.max(lastLand, land);
                if (m.lag() == 0) frontLand = Math.max(frontLand, land);
            }
        }
        // Sorting by age lets tickCarpet release drops with a single forward cursor.
        carpetDrops.sort(Comparator.comparingInt(CarpetDrop::age));
        entityData.set(DATA_ARC, new Vector3f(arc.x(), arc.y(), (float) bottomEnd));
        ticksToImpact = firstLand;
        attackTicks = lastLand - firstLand;
        // The climb waits only for the front members, those with zero lag. Lagging members may
        // still release afterward, which serverStep allows for before discarding.
        return frontLand + PULL_UP_DELAY;
    }

    /** Aim point of member {@code m}'s {@code i}-th bomb: spaced along the
     *  heading, offset sideways by the member's lane, at ground height. */
    private static Vec3 carpetAim(Level level, Vec3 target, Vec3 dir, JetFormation.Member m, int i) {
        Vec3 point = target.add(dir.scale(i * CARPET_SPACING))
                .add(new Vec3(-dir.z, 0, dir.x).scale(m.lane()));
        // The ocean floor height where the chunk is ready, else the target's.
        BlockPos pos = BlockPos.containing(point);
        double ground = target.y;
        if (LoadedChunks.isReady(level, pos)) {
            int top = level.getHeight(Heightmap.Types.OCEAN_FLOOR, pos.getX(), pos.getZ());
            // Keeps the target's height when the heightmap reports only the bottom of the world.
            if (top > level.getMinBuildHeight()) ground = top;
        }
        return new Vec3(point.x, ground, point.z);
    }

    /** Earliest release point along the heading over all carpet drops. */
    private static double carpetFirstRelease(Level level, Vec3 target, Vec3 dir, double height) {
        double first = Double.MAX_VALUE;
        for (JetFormation.Member m : JetFormation.CARPET.members()) {
            for (int i = 0; i < CARPET_BOMBS; i++) {
                double fall = fallTicks(height + m.up() + target.y
                        - carpetAim(level, target, dir, m, i).y);
                first = Math.min(first, i * CARPET_SPACING - BOTTOM_SPEED * fall);
            }
        }
        return first;
    }

    /** Tick of the bomb's first ground contact when released from {@code from}
     *  at {@code speed} along {@code dir}, or {@code -1} if it makes none
     *  within the fall. */
    private int groundContact(Vec3 from, Vec3 dir, double speed) {
        Level level = level();
        // About one sample per block travelled per tick, and at least one.
        int steps = Math.max(1, (int) Math.ceil(speed));
        // Sampled about once per block travelled so fast bombs can't skip terrain.
        for (int k = 1; k <= bombFallTicks + 4; k++) {
            for (int i = 1; i <= steps; i++) {
                double t = (k - 1) + (double) i / steps;
                double fall = BOMB_GRAVITY * k * (k + 1) / 2.0;
                double previous = BOMB_GRAVITY * (k - 1) * k / 2.0;
                // Height is interpolated linearly within tick k, between the accumulated drops at
                // k-1 and k.
                double y = from.y - previous - (fall - previous) * (t - (k - 1));
                Vec3 p = from.add(dir.scale(speed * t));
                BlockPos column = BlockPos.containing(p.x, target.y, p.z);
                // Unloaded columns are skipped rather than counted as hits, so a contact may be
                // missed there.
                if (!LoadedChunks.isReady(level, column)) continue;
                if (y <= level.getHeight(Heightmap.Types.OCEAN_FLOOR,
                        column.getX(), column.getZ())) return k;
            }
        }
        return -1;
    }

    /** First age whose distance flown reaches {@code s}, else {@link #MAX_AGE}. */
    private int firstAgeAt(double s) {
        double[] table = alongTable();
        // Returns MAX_AGE when s is never reached. Callers then plan at the end of the flight.
        for (int a = 0; a < table.length; a++) if (table[a] >= s) return a;
        return MAX_AGE;
    }

    /** Ticks for a bomb to fall {@code height} from rest
     *  ({@code h = g·t(t+1)/2}). */
    private static double fallTicks(double height) {
        // Inverts h = g·t(t+1)/2 for t. Heights below 1 are raised to 1, so the result never drops
        // to zero or goes NaN for a target at or above the release height.
        return (-1 + Math.sqrt(1 + 8 * Math.max(1.0, height) / BOMB_GRAVITY)) / 2;
    }

    /** Age of the first impact. */
    public int ticksToImpact() {
        return ticksToImpact;
    }

    /** Length of the attack after the first impact, in ticks. */
    public int attackTicks() {
        return attackTicks;
    }

    /** Altitude of the attack line: 12 blocks over the tallest terrain along
     *  the run, at least {@link #CRUISE_HEIGHT} above the target, and below the
     *  build limit. */
    private static double attackAltitude(ServerLevel level, Vec3 target, Vec3 dir) {
        double highest = target.y;
        // Samples every 16 blocks from the approach distance before the target to EXIT_DISTANCE
        // past it.
        for (double d = -(APPROACH_DISTANCE); d <= EXIT_DISTANCE; d += 16) {
            Vec3 p = target.add(dir.scale(d));
            highest = Math.max(highest, level.getHeight(Heightmap.Types.MOTION_BLOCKING,
                    Mth.floor(p.x), Mth.floor(p.z)));
        }
        return Math.min(Math.max(highest + 12.0, target.y + CRUISE_HEIGHT),
                level.getMaxBuildHeight() - 5);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        synched.define(DATA_YAW, 0.0f);
        synched.define(DATA_ORIGIN, new Vector3f());
        synched.define(DATA_ARC, new Vector3f(-1, 0, 0));
        synched.define(DATA_DIVE_DROP, 0.0f);
        synched.define(DATA_SPAWN_TIME, 0L);
        synched.define(DATA_CLIMB_AGE, Integer.MAX_VALUE);
        synched.define(DATA_PAYLOAD, Payload.STRAFING_RUN.ordinal());
        synched.define(DATA_AIRFRAME, EagleAirframe.DEFAULT.ordinal());
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any change to the plan invalidates the cached tables and step.
        if (key.equals(DATA_ARC) || key.equals(DATA_ORIGIN) || key.equals(DATA_DIVE_DROP)
                || key.equals(DATA_CLIMB_AGE) || key.equals(DATA_YAW) || key.equals(DATA_PAYLOAD)) {
            alongTable = null;
            flightTable = null;
            stepPos = null;
        }
    }

    // --- Read helpers ---

    private Vec3 heading() {
        return Vec3.directionFromRotation(0, entityData.get(DATA_YAW));
    }

    public Payload payload() {
        Payload[] all = Payload.values();
        int ordinal = entityData.get(DATA_PAYLOAD);
        // Clamped so an out-of-range synced ordinal cannot index past the enum.
        return all[Mth.clamp(ordinal, 0, all.length - 1)];
    }

    /** The owner's chosen airframe. */
    public EagleAirframe airframe() {
        return EagleAirframe.byOrdinal(entityData.get(DATA_AIRFRAME));
    }

    /** Carpet bombing flies the carpet formation, everything else the trio. */
    public JetFormation formation() {
        return payload() == Payload.CARPET_BOMBING ? JetFormation.CARPET : JetFormation.TRIO;
    }

    /** Ticks since the run began, clamped to {@link #MAX_AGE}. */
    public int age() {
        // Clamped into 0..MAX_AGE, so a spawn time ahead of the clock reads as 0.
        return (int) Mth.clamp(
                level().getGameTime() - entityData.get(DATA_SPAWN_TIME), 0, MAX_AGE);
    }

    /** Whether the last step is past the climb-out age. */
    public boolean isClimbing() {
        // Strictly greater, so the climb age itself still counts as part of the attack.
        return stepAge > entityData.get(DATA_CLIMB_AGE);
    }

    /** Client-side age of the flight. */
    public int clientAge() {
        return clientAge;
    }

    /** Age at which the climb-out begins. */
    public int climbAge() {
        return entityData.get(DATA_CLIMB_AGE);
    }

    /** Yaw of the flight heading. */
    public float flightYaw() {
        return entityData.get(DATA_YAW);
    }

    // --- The flight solution ---
    //
    // Defined on distance along the heading: the speed eases from ENTRY_SPEED
    // down to BOTTOM_SPEED by the start of the attack line and holds there.

    /** Speed at distance {@code s}: quadratic ease from {@link #ENTRY_SPEED}
     *  at {@code start} to {@link #BOTTOM_SPEED} at {@code bottomStart}, flat
     *  from there on. */
    private static double groundSpeed(double s, double start, double bottomStart) {
        if (s >= bottomStart) return BOTTOM_SPEED;
        // f is clamped to at most 1, so distances before start hold ENTRY_SPEED. For example, at f
        // = 0.5 the speed is 9 - 4·0.75 = 6.
        double f = Math.min(1, (bottomStart - s) / (bottomStart - start));
        return ENTRY_SPEED + (BOTTOM_SPEED - ENTRY_SPEED) * (1 - f * f);
    }

    /** {@code alongTable()[a]} is the distance along the heading flown at tick
     *  age {@code a}. Built on first use. */
    private double[] alongTable() {
        if (alongTable == null) {
            Vector3fc arc = entityData.get(DATA_ARC);
            double[] table = new double[MAX_AGE + 1];
            table[0] = arc.x();
            for (int a = 1; a <= MAX_AGE; a++) {
                // Each entry adds the speed at the previous entry's distance. The table is
                // therefore monotonic, which is what lets firstAgeAt use a linear scan.
                table[a] = table[a - 1] + groundSpeed(table[a - 1], arc.x(), arc.y());
            }
            alongTable = table;
        }
        return alongTable;
    }

    private double along(double age) {
        double[] table = alongTable();
        // Ages at or before zero are extrapolated back along the entry speed rather than clamped.
        // That lets departure seed its velocity from age -1 when the climb begins at age 0.
        if (age <= 0) return table[0] + ENTRY_SPEED * age;  // ramp-in extrapolation
        // Clamped to MAX_AGE - 1 so that a + 1 always stays inside the table. Ages at or past
        // MAX_AGE therefore extrapolate linearly from the final segment.
        int a = Math.min((int) age, MAX_AGE - 1);
        return Mth.lerp(age - a, table[a], table[a + 1]);
    }

    /** Height above the attack line: the dive drop times {@code (d/span)²},
     *  where {@code d} is the distance before the line or past its end and
     *  {@code span} the approach length. */
    private double arcHeight(double s) {
        Vector3fc arc = entityData.get(DATA_ARC);
        double span = arc.y() - arc.x();
        // Zero along the attack line, between arc.y and arc.z. Before the line it grows with the
        // distance short of arc.y, and past the line with the distance beyond arc.z.
        double d = s < arc.y() ? arc.y() - s : Math.max(0, s - arc.z());
        // With d equal to span, at the start of the approach, the jet flies a full dive drop above
        // the line. At half the span it flies a quarter of that.
        return entityData.get(DATA_DIVE_DROP) * d * d / (span * span);
    }

    /** The planned position at {@code age} along the approach and the attack
     *  line. */
    public Vec3 plannedPosition(double age) {
        Vector3fc o = entityData.get(DATA_ORIGIN);
        double s = along(age);
        return new Vec3(o.x(), o.y() + arcHeight(s), o.z()).add(heading().scale(s));
    }

    /** Fills the table past {@code climbAge} with the climb-out: the speed
     *  converges to {@link #EXIT_SPEED} and the pitch eases toward
     *  {@link #CLIMB_ANGLE} within the load limits. */
    private void departure(Vec3[] table, int climbAge) {
        // Seeded from the velocity at the climb point.
        Vec3 p = table[climbAge];
        // The velocity over the last planned tick seeds the climb-out. At age 0 it falls back on
        // the extrapolated age -1.
        Vec3 last = p.subtract(climbAge > 0 ? table[climbAge - 1] : plannedPosition(climbAge - 1));
        // Floored at 1 so the up and down pitch limits below never divide by a near-zero speed.
        double speed = Math.max(1.0, last.length());
        double angle = Math.atan2(last.y, last.horizontalDistance());
        Vec3 forward = heading();
        double load = payload() == Payload.CARPET_BOMBING ? CARPET_PULL_UP_LOAD : PULL_UP_LOAD;
        for (int a = climbAge + 1; a < table.length; a++) {
            speed += (EXIT_SPEED - speed) * SPEED_RESPONSE;
            double gravity = GRAVITY * Math.cos(angle);
            // The pitch rate allowed by the load factor, less the gravity component. At speed 5
            // with PULL_UP_LOAD 4, that comes to at most about 3·0.0245/5 ≈ 0.0147 rad per tick.
            double up = (load * GRAVITY - gravity) / speed;
            // Pitching down is capped at half of g·cos/speed, so the nose drops much more slowly
            // than it can rise.
            double down = -0.5 * gravity / speed;  // limited pitch-down
            angle += Mth.clamp((CLIMB_ANGLE - angle) * CLIMB_EASE, down, up);
            p = p.add(forward.scale(speed * Math.cos(angle))).add(0, speed * Math.sin(angle), 0);
            table[a] = p;
        }
    }

    /** Flight position at every tick age: the planned path up to the climb
     *  age, the climb-out beyond. Built on first use. */
    private Vec3[] flightTable() {
        if (flightTable == null) {
            // Clamped because DATA_CLIMB_AGE defaults to Integer.MAX_VALUE. With that default the
            // whole table is planned path and departure adds nothing.
            int climbAge = Mth.clamp(entityData.get(DATA_CLIMB_AGE), 0, MAX_AGE);
            Vec3[] table = new Vec3[MAX_AGE + 1];
            for (int a = 0; a <= climbAge; a++) table[a] = plannedPosition(a);
            departure(table, climbAge);
            flightTable = table;
        }
        return flightTable;
    }

    /** Horizontal heading at a fractional age: the plan's heading up to the
     *  climb, the flown direction after. */
    public Vec3 headingAt(double age) {
        if (age <= climbAge()) return heading();
        // Finite difference over one tick centred on the age. Its horizontal part is normalised,
        // and the plan heading is returned when there is no horizontal motion.
        Vec3 d = flightPosition(age + 0.5).subtract(flightPosition(age - 0.5));
        double h = d.horizontalDistance();
        return h < 1.0e-6 ? heading() : new Vec3(d.x / h, 0, d.z / h);
    }

    /** Interpolated flight position at a fractional age. */
    public Vec3 flightPosition(double age) {
        if (age <= 0) return plannedPosition(age);
        Vec3[] table = flightTable();
        int a = Math.min((int) age, MAX_AGE - 1);
        return table[a].lerp(table[a + 1], Math.min(1.0, age - a));
    }

    /** Position of formation member {@code m} at {@code age}: trailing by its
     *  lag, offset sideways by {@code lateral} and {@code up} above, unless it
     *  flies at the entity itself. */
    public Vec3 memberPosition(JetFormation.Member m, double age) {
        // Trailing members fly the same path, lagged by their lag in ticks, so they reach each
        // point later than the leader.
        double a = age - m.lag();
        Vec3 p = flightPosition(a);
        if (m.atEntity()) return p;
        Vec3 dir = headingAt(a);
        return p.add(new Vec3(-dir.z, 0, dir.x).scale(m.lateral())).add(0, m.up(), 0);
    }

    /** Moves the step state to {@code age}, with the velocity from the
     *  previous tick. */
    private void advanceTo(int age) {
        Vec3[] table = flightTable();
        int a = Mth.clamp(age, 0, MAX_AGE);
        stepAge = a;
        stepPos = table[a];
        // The velocity is the displacement from the previous tick, or zero at age 0.
        stepVel = a > 0 ? table[a].subtract(table[a - 1]) : Vec3.ZERO;
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            serverStep((ServerLevel) level());
            return;
        }
        clientSteppedAt = ClientSimulation.frame();
        clientStep();
    }

    @Override
    public void simulateIfMissed(long frame) {
        // Steps only when tick() did not already step in this frame, so the client never advances
        // twice per frame.
        if (clientSteppedAt != frame) {
            setOldPosAndRot();
            clientSteppedAt = frame;
            clientStep();
        }
    }

    // The client computes the position itself, so server movement updates
    // are ignored there.
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // The server keeps normal handling. Only the client drops server position updates, since
        // it computes the path itself.
        if (!level().isClientSide()) super.lerpTo(x, y, z, yRot, xRot, steps);
    }

    @Override
    public void lerpMotion(double x, double y, double z) {
        if (!level().isClientSide()) super.lerpMotion(x, y, z);
    }

    private void clientStep() {
        // Wait until the spawn time has synced.
        if (clientAge < 0 && entityData.get(DATA_SPAWN_TIME) == 0L) return;
        // Start from the synced age, then advance one tick per step.
        clientAge = clientAge < 0 ? age() : Math.min(clientAge + 1, MAX_AGE);
        advanceTo(clientAge);
        setPos(stepPos);
        setDeltaMovement(stepVel);
        // On the first step, drop interpolation and notify the client hooks.
        if (!clientStarted) {
            clientStarted = true;
            // Old position equals the new one, so the first frame does not interpolate from the
            // constructor's origin.
            setOldPosAndRot();
            if (replica) {
                ClientHooks.playEagleFlyby(this);
            } else {
                ClientHooks.eagleTracked(this);
            }
        }
        if (replica) ClientHooks.eagleStepped(this);
    }

    // --- Server tick ---

    /** Steps every live server jet in {@code level}. */
    public static void tickServerJets(ServerLevel level) {
        if (SERVER_JETS.isEmpty()) return;
        // Iterates a copy, since stepping can discard a jet and remove it from the set during the
        // loop.
        for (EagleJetEntity jet : List.copyOf(SERVER_JETS)) {
            if (jet.level() == level && !jet.isRemoved()) jet.serverStep(level);
        }
    }

    private void serverStep(ServerLevel level) {
        int age = age();
        // Skip a repeated age so nothing is released twice.
        if (age == lastServerAge) return;
        lastServerAge = age;
        advanceTo(age);
        // The tables are advanced before the discard check, so the final step state is set even on
        // the last tick.
        if (age >= MAX_AGE) {
            discard();
            return;
        }
        // Only move the entity where its chunk is loaded.
        if (LoadedChunks.isReady(level, BlockPos.containing(stepPos))) {
            setPos(stepPos);
            setDeltaMovement(stepVel);
        }
        Payload payload = payload();
        // Carpet drops keep releasing after the climb begins, because lagging members release
        // late.
        if (payload == Payload.CARPET_BOMBING) tickCarpet(level, age);
        if (isClimbing()) {
            // Done once every carpet drop has been released.
            if (nextCarpetDrop >= carpetDrops.size()) discard();
            return;
        }
        switch (payload) {
            case STRAFING_RUN -> tickStrafe(level, stepPos, stepVel.horizontalDistance());
            case AIRSTRIKE, BOMB_500KG -> tickBombs(level, age);
            case CARPET_BOMBING -> { /* released above */ }
        }
    }

    /** Releases every carpet drop whose age has come, from its member's
     *  position toward its aim point. */
    private void tickCarpet(ServerLevel level, int age) {
        JetFormation formation = JetFormation.CARPET;
        while (nextCarpetDrop < carpetDrops.size()
                && carpetDrops.get(nextCarpetDrop).age() <= age) {
            CarpetDrop drop = carpetDrops.get(nextCarpetDrop++);
            Vec3 at = memberPosition(formation.member(drop.member()), drop.age());
            // Horizontal velocity that covers the distance to the aim in the fall time.
            Vec3 velocity = new Vec3(drop.aim().x - at.x, 0, drop.aim().z - at.z)
                    .scale(1.0 / drop.fall());
            // Passing the delay as elapsed ticks makes a late release spawn the bomb where it
            // would already be in its fall.
            release(level, OrdnanceEntity.Kind.CARPET_BOMB, at, velocity, age - drop.age(), 0);
        }
    }

    /** Releases the bombs once, at the planned release point. */
    private void tickBombs(ServerLevel level, int age) {
        if (released || age < attackStart) return;
        released = true;
        // Releases from the planned release point even when this tick is later.
        Vec3 at = flightPosition(attackStart);
        int late = age - attackStart;  // catch-up when the release tick was missed
        Vec3 dir = heading();
        Vec3 forward = dir.scale(bombSpeed);
        if (payload() == Payload.BOMB_500KG) {
            release(level, OrdnanceEntity.Kind.EAGLE_500KG, at, forward, late, bombFuse);
            return;
        }
        // Airstrike: five bombs spread sideways.
        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        for (var k = -2; k <= 2; k++) {
            // Lateral speeds of 0, ±4 and ±8 blocks divided by the fall time. The five bombs land
            // about 4 blocks apart.
            Vec3 lateral = side.scale(k * 4.0 / bombFallTicks);
            release(level, OrdnanceEntity.Kind.EAGLE_BOMB, at, forward.add(lateral), late, 0);
        }
    }

    /** Spawns the bomb at the first point of its fall, from {@code elapsed}
     *  ticks on, whose chunk is loaded; gives up once it falls out of the
     *  world. */
    private void release(ServerLevel level, OrdnanceEntity.Kind kind, Vec3 at,
                         Vec3 velocity, int elapsed, int fuse) {
        double g = kind.gravity();
        // If no point of the fall is loaded before MAX_AGE, no bomb is spawned.
        for (int k = Math.max(0, elapsed); k < MAX_AGE; k++) {
            // Uses the same discrete fall as the planning: g·k(k+1)/2 after k ticks.
            Vec3 p = at.add(velocity.x * k, velocity.y * k - g * k * (k + 1) / 2.0,
                    velocity.z * k);
            if (p.y < level.getMinBuildHeight()) return;  // fell out of the world
            if (LoadedChunks.isReady(level, BlockPos.containing(p))) {
                level.addFreshEntity(new OrdnanceEntity(level, kind, p,
                        velocity.add(0, -g * k, 0), ownerOrSelf(), fuse));
                return;
            }
        }
    }

    /** Fires a volley while the gun's aim point is inside the strafe band:
     *  {@link #ROUNDS_PER_TICK} rounds spread over this tick's step, then a
     *  pass over the strip for entities no round struck. */
    private void tickStrafe(ServerLevel level, Vec3 flight, double step) {
        Vec3 dir = heading();
        double height = flight.y - target.y;
        // The aim point leads the jet by its height times GUN_SLOPE along the heading. At 50
        // blocks up that is 50 blocks ahead.
        double aimAlong = flight.subtract(target).dot(dir) + height * GUN_SLOPE;
        if (aimAlong < STRAFE_START || aimAlong > STRAFE_END) return;
        // Fire from the jet, or from a stand-in point above the aim when the
        // jet's chunk isn't loaded.
        Vec3 gun = LoadedChunks.isReady(level, BlockPos.containing(flight))
                ? flight
                : target.add(dir.scale(aimAlong)).add(0, Math.min(height, 24.0), 0);

        Vec3 side = new Vec3(-dir.z, 0, dir.x);
        DamageSource source = ModDamageTypes.source(
                level, ModDamageTypes.EAGLE_STRAFE, this, owner);
        strafeImpacts.clear();
        boolean superbWarfare = false;
        // Entities already hit by a round are skipped by the strip pass.
        Set<LivingEntity> struck = new HashSet<>();
        for (int i = 0; i < ROUNDS_PER_TICK; i++) {
            // Each round falls in its own random sub-slot of this tick's step, centred on
            // aimAlong, so the rounds cover the strip without gaps.
            double offset = aimAlong + (i + random.nextDouble())
                    * step / ROUNDS_PER_TICK - step / 2.0;
            Vec3 aim = target.add(dir.scale(offset))
                    .add(side.scale((random.nextDouble() - 0.5) * STRAFE_WIDTH));
            Vec3 from = gun;
            Vec3 to = aim.add(aim.subtract(from).normalize().scale(16.0));  // overshoot into the ground
            HitResult hit = level.clip(new ClipContext(
                    from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            Vec3 impact = hit.getLocation();

            for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(impact, impact).inflate(ROUND_HIT_RADIUS))) {
                // Invulnerability frames are reset so every round in the volley does damage.
                victim.invulnerableTime = 0;
                victim.hurt(source, ROUND_DAMAGE);
                struck.add(victim);
            }

            superbWarfare |= SuperbWarfare.miniImpact(level, impact);
            strafeImpacts.add(impact);
        }
        Network.sendToTracking(this, new StrafeVolleyPacket(
                getId(), superbWarfare, List.copyOf(strafeImpacts)));
        hitMissedInStrip(level, source, gun, aimAlong - step / 2.0, aimAlong + step / 2.0,
                dir, side, struck);
        // One cannon sound per volley, at its middle impact.
        Vec3 p = strafeImpacts.get(strafeImpacts.size() / 2);
        level.playSound(null, p.x, p.y, p.z, ModSounds.EAGLE_CANNON.get(),
                SoundSource.HOSTILE, 3.0f, 0.8f + random.nextFloat() * 0.3f);
    }

    /** Hits living entities in this tick's strip that no round struck, if the
     *  gun has a clear line to their center. */
    private void hitMissedInStrip(ServerLevel level, DamageSource source, Vec3 gun,
                                  double from, double to, Vec3 dir, Vec3 side,
                                  Set<LivingEntity> struck) {
        double halfWidth = STRAFE_WIDTH / 2;
        Vec3 a = target.add(dir.scale(from));
        Vec3 b = target.add(dir.scale(to));
        // Widened by one block past the half width for entity sizes, and by 4 blocks up and down
        // for height differences.
        AABB area = new AABB(a, b).inflate(halfWidth + 1, 0, halfWidth + 1)
                .expandTowards(0, 4, 0)
                .expandTowards(0, -4, 0);
        for (LivingEntity victim : level.getEntitiesOfClass(LivingEntity.class,
                area, e -> e.isAlive() && !struck.contains(e))) {
            Vec3 offset = victim.position().subtract(target);
            double along = offset.dot(dir);
            double lateral = Math.abs(offset.dot(side));
            // The along check has a half-open interval, so adjacent ticks' strips do not
            // double-hit an entity standing on the boundary.
            if (along < from || along >= to
                    || lateral > halfWidth + victim.getBbWidth() / 2) continue;
            Vec3 aim = victim.getBoundingBox().getCenter();
            // Hits only when nothing solid lies between the gun and the victim's centre.
            if (level.clip(new ClipContext(gun, aim, ClipContext.Block.COLLIDER,
                    ClipContext.Fluid.NONE, this)).getType() != HitResult.Type.MISS) continue;
            victim.invulnerableTime = 0;
            victim.hurt(source, ROUND_DAMAGE);
            level.sendParticles(ParticleTypes.CRIT, aim.x, aim.y, aim.z,
                    6, 0.3, 0.3, 0.3, 0.4);
        }
    }

    private Entity ownerOrSelf() {
        return owner != null ? owner : this;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) {
            SERVER_JETS.add(this);
        } else {
            ClientSimulation.add(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) {
            SERVER_JETS.remove(this);
        } else {
            ClientSimulation.remove(this);
        }
    }

    // The vanilla distance check never renders the jet.
    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendering is handled through ClientHooks instead.
        return false;
    }

    // Eagles cannot be damaged.
    @Override
    public boolean hurt(DamageSource source, float damage) {
        return false;
    }

    public boolean isPickable() {
        return false;
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
