package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.client.ClientHooks;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.registry.ModEntities;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A scripted dropship: it flies in, lands (or hovers where it cannot land),
 * opens its ramp, unloads its cargo one unit every {@link #UNLOAD_INTERVAL}
 * ticks, closes up and flies away. No seat, no controls, and it cannot be hurt.
 *
 * <p>The whole flight is a pure function of its age, so the server and the
 * client ({@link ClientSimulation}) compute the same pose from the same
 * synced data.
 */
public class PelicanEntity extends Entity implements ClientSimulation.Simulated {

    private static final EntityDataAccessor<Long> DATA_SPAWN_TIME =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.LONG);
    /** Ground point of the landing site. */
    private static final EntityDataAccessor<Vector3f> DATA_LANDING =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.VECTOR3);
    /** Where the approach begins, {@link #approachAltitude} up. */
    private static final EntityDataAccessor<Vector3f> DATA_START =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.VECTOR3);
    /** Heading while on site and on departure. */
    private static final EntityDataAccessor<Float> DATA_YAW =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.FLOAT);
    /** Height above the ground the ship holds at on site; zero when it lands. */
    private static final EntityDataAccessor<Float> DATA_HOVER =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.FLOAT);
    /** Ticks the ramp stays fully open. */
    private static final EntityDataAccessor<Integer> DATA_HOLD =
        SynchedEntityData.defineId(PelicanEntity.class, EntityDataSerializers.INT);

    // --- flight clock --------------------------------------------------------
    /** Flight in toward the site. */
    public static final int APPROACH_TICKS = 240;
    /** Swinging onto the site heading above the site. */
    public static final int TURN_TICKS = 40;
    /** Descent from turn height to the site. */
    public static final int DESCEND_TICKS = 60;
    /** Ramp opening or closing. */
    public static final int RAMP_TICKS = 30;
    /** Climb back to turn height after the ramp closes. */
    public static final int ASCEND_TICKS = 60;
    /** Hold used when none is given. */
    public static final int DEFAULT_HOLD_TICKS = 200;
    /** Upper bound for the hold. */
    public static final int MAX_HOLD_TICKS = 2400;
    /** Flight away from the site. */
    public static final int DEPART_TICKS = 200;
    public static final int UNLOAD_INTERVAL = 8;

    // --- geometry (blocks) ---------------------------------------------------
    private static final double TURN_HEIGHT = 10.0;
    private static final double APPROACH_DISTANCE = 160.0;
    private static final double MIN_APPROACH_DISTANCE = 48.0;
    private static final double APPROACH_HEIGHT = 48.0;
    private static final double TERRAIN_CLEARANCE = 16.0;
    /** Approach distance in dimensions with a ceiling. */
    private static final double CEILING_APPROACH_DISTANCE = 64.0;
    private static final float FLARE = 12.0F;
    private static final double DEPART_DISTANCE = 260.0;
    private static final double DEPART_CLIMB = 0.35;
    private static final float DEPART_PITCH = 6.0F;
    /** Largest height spread across the footprint that still allows a landing. */
    private static final double MAX_GROUND_STEP = 1.5;
    /** Hover height above the ground where the site cannot be landed on. */
    private static final double HOVER_CLEARANCE = 1.5;
    /** How far the ramp opens while hovering. */
    public static final float HOVER_RAMP = 0.5F;
    private static final float CRUISE_THROTTLE = 0.75F;
    private static final float IDLE_THROTTLE = 0.55F;
    /** Throttle held while hovering on site. */
    private static final float HOVER_THROTTLE = 0.9F;
    private static final double FADE_IN = 20.0;
    private static final double FADE_OUT = 40.0;
    private static final double SURVEY_HALF_WIDTH = 6.0;
    private static final double SURVEY_FRONT = -5.5;
    private static final double SURVEY_BACK = 8.5;
    private static final double SURVEY_STEP = 1.5;
    /**
     * Model-space spots where cargo is put down: the ramp's foot when landed,
     * its lip when hovering.
     */
    private static final double RAMP_FOOT_Z = 4.1;
    private static final double RAMP_LIP_Y = 1.3;
    private static final double RAMP_LIP_Z = 4.0;

    /** Pelicans tracked on the server; see {@link #clearServerState()}. */
    private static final Set<PelicanEntity> SERVER_PELICANS = new HashSet<>();

    /** What the pelican unloads: one call per unit. */
    public interface Cargo {
        int count();

        /** Unit {@code index} out: ramp position and outward world direction. */
        void unload(ServerLevel level, int index, Vec3 spot, Vec3 outward, boolean hovering);
    }

    /** The render pose: where the rig is, where the parts are, and how hard it is working. */
    public record Pose(Vec3 pos, float yaw, float pitch, float pods, float gear, float ramp, float throttle) {
    }

    private int lastServerAge = -1;
    private @Nullable Cargo cargo;
    private int unloaded;

    // Client-side simulation state (see ClientSimulation).
    private boolean clientStarted;
    private long clientSteppedAt = Long.MIN_VALUE;
    private int clientAge = -1;

    public PelicanEntity(EntityType<? extends PelicanEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
    }

    /** Forgets every tracked server pelican. */
    public static void clearServerState() {
        SERVER_PELICANS.clear();
    }

    /**
     * Builds a pelican for a landing at {@code target}, called by
     * {@code caller}, that keeps its ramp open for {@code holdTicks}.
     */
    public static PelicanEntity create(
        ServerLevel level, Vec3 target, @Nullable Entity caller, int holdTicks
    ) {
        PelicanEntity pelican = new PelicanEntity(ModEntities.PELICAN.get(), level);

        // Face away from the caller; too close to tell, use the caller's facing.
        Vec3 fromCaller = caller == null
            ? Vec3.ZERO
            : new Vec3(target.x - caller.getX(), 0.0, target.z - caller.getZ());
        // The caller-to-target heading is used only past 2 blocks (squared length 4); closer than
        // that the direction is unreliable.
        float heading = fromCaller.lengthSqr() > 4.0
            ? yawOf(fromCaller)
            : caller != null ? caller.getYRot() : 0.0F;

        // Survey the footprint: an unloaded column, fluid or leaves on top,
        // or too much height spread means the ship hovers instead of landing.
        double lowest = Double.MAX_VALUE;
        double highest = -Double.MAX_VALUE;
        boolean flat = true;
        // The small epsilon keeps the last row and column despite float drift from adding 1.5
        // repeatedly. This gives 11 rows from -5.5 to 8.5 and 9 columns from -6 to 6.
        for (double mz = SURVEY_FRONT; mz <= SURVEY_BACK + 1.0e-6; mz += SURVEY_STEP) {
            for (double mx = -SURVEY_HALF_WIDTH; mx <= SURVEY_HALF_WIDTH + 1.0e-6; mx += SURVEY_STEP) {
                Vec3 column = target.add(toWorld(mx, 0.0, mz, heading));
                BlockPos at = BlockPos.containing(column);
                // A column that is not loaded cannot be read, so the site is treated as unlandable
                // and that column adds no height.
                if (!LoadedChunks.isReady(level, at)) {
                    flat = false;
                    continue;
                }
                int motion = level.getHeight(
                    Heightmap.Types.MOTION_BLOCKING, at.getX(), at.getZ());
                // The heightmap gives the first free Y, so the surface block sits one below it.
                BlockState top = level.getBlockState(new BlockPos(at.getX(), motion - 1, at.getZ()));
                if (!top.getFluidState().isEmpty() || top.is(BlockTags.LEAVES)) {
                    flat = false;
                }
                lowest = Math.min(lowest, motion);
                highest = Math.max(highest, motion);
            }
        }
        // No column was loaded, so the target height stands in for the ground.
        if (highest < lowest) {
            lowest = highest = target.y;
        }
        // The spread test is applied after the loop, so a wet or unloaded column already forces a
        // hover whatever the spread.
        flat &= highest - lowest <= MAX_GROUND_STEP;
        // The ship settles on the highest point of the footprint.
        Vec3 ground = new Vec3(target.x, highest, target.z);

        // Approach from the strike direction; if that is nearly vertical,
        // from behind the caller.
        Vec3 toShip = SuperDestroyer.strikeDirection(level, caller);
        Vec3 drop = new Vec3(toShip.x, 0.0, toShip.z);
        // A strike direction that is almost vertical has a tiny horizontal part that cannot give a
        // stable heading.
        if (drop.length() < 0.2) {
            drop = caller != null
                ? Vec3.directionFromRotation(0.0F, caller.getYRot()).reverse()
                : new Vec3(0.0, 0.0, -1.0);
        }
        drop = drop.normalize();
        // Pull the start in until its chunk is loaded; dimensions with a
        // ceiling get a short approach just above turn height.
        boolean enclosed = level.dimensionType().hasCeiling();
        double distance = enclosed ? CEILING_APPROACH_DISTANCE : APPROACH_DISTANCE;
        // The approach shrinks in TERRAIN_CLEARANCE steps (160, 144, ... 48) and stops at
        // MIN_APPROACH_DISTANCE even if that start is still unloaded.
        while (distance > MIN_APPROACH_DISTANCE
            && !LoadedChunks.isReady(level, BlockPos.containing(ground.add(drop.scale(distance)))))
        {
            distance -= TERRAIN_CLEARANCE;
        }
        double altitude = enclosed
            ? ground.y + TURN_HEIGHT
            : approachAltitude(level, ground, drop, distance);
        Vec3 start = new Vec3(ground.x + drop.x * distance, altitude, ground.z + drop.z * distance);

        double settle = flat
            ? 0.0
            : HOVER_CLEARANCE;

        pelican.entityData.set(DATA_SPAWN_TIME, level.getGameTime());
        pelican.entityData.set(DATA_LANDING, new Vector3f(
            (float) ground.x, (float) ground.y, (float) ground.z));
        pelican.entityData.set(DATA_START, new Vector3f(
            (float) start.x, (float) start.y, (float) start.z));
        pelican.entityData.set(DATA_YAW, heading);
        pelican.entityData.set(DATA_HOVER, (float) settle);
        // The hold is clamped to 0..MAX_HOLD_TICKS, so the whole timeline has a fixed upper
        // length.
        pelican.entityData.set(DATA_HOLD, Mth.clamp(holdTicks, 0, MAX_HOLD_TICKS));
        pelican.setPos(start);
        // The facing is set now, so the first frame already points along the approach line.
        pelican.setYRot(pelican.approachYaw());
        // yRotO matches yRot so the first rendered frame does not interpolate from zero.
        pelican.yRotO = pelican.getYRot();
        return pelican;
    }

    /** Sets the cargo to unload and restarts the unload count. */
    public void setCargo(Cargo cargo) {
        this.cargo = cargo;
        this.unloaded = 0;
    }

    /**
     * Approach altitude: at least {@link #APPROACH_HEIGHT} above the site and
     * {@link #TERRAIN_CLEARANCE} above the terrain along the approach line,
     * kept below the build limit.
     */
    private static double approachAltitude(ServerLevel level, Vec3 ground, Vec3 drop, double distance) {
        double ridge = ground.y;
        // Terrain is sampled every 16 blocks along the approach line, from the site out to the
        // start.
        for (double d = 0.0; d <= distance; d += TERRAIN_CLEARANCE) {
            Vec3 on = ground.add(drop.scale(d));
            ridge = Math.max(ridge, level.getHeight(
                Heightmap.Types.MOTION_BLOCKING, Mth.floor(on.x), Mth.floor(on.z)));
        }
        return Math.min(
            Math.max(ground.y + APPROACH_HEIGHT, ridge + TERRAIN_CLEARANCE),
            level.getMaxBuildHeight() - 8);
    }

    private static float yawOf(Vec3 drop) {
        return (float) Math.toDegrees(Math.atan2(-drop.x, drop.z));
    }

    /** Model-space offset to world space at the given yaw. */
    public static Vec3 toWorld(double x, double y, double z, float yaw) {
        double s = Mth.sin(yaw * Mth.DEG_TO_RAD);
        double c = Mth.cos(yaw * Mth.DEG_TO_RAD);
        // Model +z maps to the ship's rear. At yaw 0, (0, 0, 1) becomes world (0, 0, -1).
        return new Vec3(-x * c + z * s, y, -x * s - z * c);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        synched.define(DATA_SPAWN_TIME, 0L);
        synched.define(DATA_LANDING, new Vector3f());
        synched.define(DATA_START, new Vector3f());
        synched.define(DATA_YAW, 0.0F);
        synched.define(DATA_HOVER, 0.0F);
        // Matches the hold create() uses when none is given; create() overwrites it anyway.
        synched.define(DATA_HOLD, DEFAULT_HOLD_TICKS);
    }

    /** Whether the ship touches down rather than hovering. */
    public boolean lands() {
        // create() stores either 0 or HOVER_CLEARANCE, so a zero hover height means the ship
        // lands.
        return entityData.get(DATA_HOVER) <= 0.0F;
    }

    public int endAge() {
        return departAge() + DEPART_TICKS;
    }

    private int rampDownAge() {
        return APPROACH_TICKS + TURN_TICKS + DESCEND_TICKS;
    }

    public int rampOpenAge() {
        return rampDownAge() + RAMP_TICKS;
    }

    public int rampCloseAge() {
        return rampOpenAge() + entityData.get(DATA_HOLD);
    }

    private int liftOffAge() {
        return rampCloseAge() + RAMP_TICKS;
    }

    private int departAge() {
        return liftOffAge() + ASCEND_TICKS;
    }

    private float approachYaw() {
        Vector3f st = entityData.get(DATA_START);
        Vector3f l = entityData.get(DATA_LANDING);
        return yawOf(new Vec3(l.x() - st.x(), 0.0, l.z() - st.z()));
    }

    /**
     * The pose at {@code age} ticks. It depends only on {@code age} and the
     * synced data, so the server and the client agree.
     */
    public Pose pose(double age) {
        Vector3f l = entityData.get(DATA_LANDING);
        Vec3 landing = new Vec3(l.x(), l.y(), l.z());
        Vec3 overhead = landing.add(0.0, TURN_HEIGHT, 0.0);
        float drop = approachYaw();
        float away = entityData.get(DATA_YAW);
        boolean runway = lands();
        double settleY = landing.y + entityData.get(DATA_HOVER);
        // Hovering, the ramp only opens part way.
        float lower = runway ? 1.0F : HOVER_RAMP;
        float settle = runway ? IDLE_THROTTLE : HOVER_THROTTLE;

        int rampDown = rampDownAge();
        int rampOpen = rampOpenAge();
        int rampClose = rampCloseAge();
        int liftOff = liftOffAge();
        int depart = departAge();

        if (age < APPROACH_TICKS) {
            Vector3f st = entityData.get(DATA_START);
            // Age divided by an int constant stays a double here, so u runs 0..1 over the
            // approach; the clamp only matters if a negative age is ever passed in.
            double u = Mth.clamp(age / APPROACH_TICKS, 0.0, 1.0);
            // Ease-out: horizontal progress is fast early and slow near the site, e.g. u = 0.5
            // gives along = 0.75.
            double along = 1.0 - (1.0 - u) * (1.0 - u);
            // Altitude stays at the start height for the first 20% of the approach, then eases
            // down to turn height by u = 1.
            double y = Mth.lerp(smoothstep((u - 0.2) / 0.8), st.y(), overhead.y);
            Vec3 pos = new Vec3(
                Mth.lerp(along, st.x(), landing.x), y, Mth.lerp(along, st.z(), landing.z));
            float pods = (float) smoothstep((u - 0.45) / 0.45);
            // The nose-up flare is a single sine hump over the last 45% of the approach: zero at u
            // = 0.55, FLARE degrees at about u = 0.775, and zero again on arrival.
            float flare = FLARE * Mth.sin(
                (float) (Math.PI * Mth.clamp((u - 0.55) / 0.45, 0.0, 1.0)));
            return new Pose(pos, drop, flare, pods, 1.0F,
                0.0F, Mth.lerp(pods, CRUISE_THROTTLE, 1.0F));
        }
        if (age < APPROACH_TICKS + TURN_TICKS) {
            float turn = (float) smoothstep((age - APPROACH_TICKS) / TURN_TICKS);
            // wrapDegrees takes the short way round, so a turn from 170 to -170 degrees sweeps 20
            // degrees, not 340.
            return new Pose(overhead, drop + Mth.wrapDegrees(away - drop) * turn,
                0.0F, 1.0F, 1.0F, 0.0F, 1.0F);
        }
        if (age < rampDown) {
            // Age measured from the start of the descent: u is 0 at rampDown - DESCEND_TICKS and 1
            // at rampDown.
            double u = (age - rampDown + DESCEND_TICKS) / DESCEND_TICKS;
            Vec3 pos = new Vec3(landing.x, Mth.lerp(smoothstep(u), overhead.y, settleY), landing.z);
            // Landing, the gear retracts during the first half of the descent.
            float gear = runway
                ? 1.0F - (float) smoothstep(u / 0.5)
                : 1.0F;
            return new Pose(pos, away, 0.0F, 1.0F, gear, 0.0F,
                Mth.lerp((float) smoothstep(u), 1.0F, settle));
        }
        if (age < liftOff) {
            // The ramp eases open over RAMP_TICKS, stays at lower for the hold, then eases closed
            // over RAMP_TICKS, reaching zero exactly at lift-off.
            float ramp = age < rampOpen
                ? (float) smoothstep((age - rampDown) / RAMP_TICKS) * lower
                : age < rampClose
                ? lower
                : (1.0F - (float) smoothstep((age - rampClose) / RAMP_TICKS)) * lower;
            double hover = 0.0;
            if (!runway) {
                // Hovering bob, faded in after the descent and out before lift-off.
                double envelope = Math.min(
                    smoothstep((age - rampDown) / FADE_IN),
                    smoothstep((liftOff - age) / FADE_IN));
                hover = 0.06 * Math.sin(age * 0.15) * envelope;
            }
            float throttle = age < rampClose
                ? settle
                : Mth.lerp((float) smoothstep((age - rampClose) / RAMP_TICKS), settle, 1.0F);
            return new Pose(new Vec3(landing.x, settleY + hover, landing.z), away, 0.0F, 1.0F,
                runway ? 0.0F : 1.0F, ramp, throttle);
        }
        if (age < depart) {
            double u = (age - liftOff) / ASCEND_TICKS;
            Vec3 pos = new Vec3(landing.x, Mth.lerp(smoothstep(u), settleY, overhead.y), landing.z);
            float gear = runway ? (float) smoothstep((u - 0.2) / 0.5) : 1.0F;
            return new Pose(pos, away, 0.0F, 1.0F, gear, 0.0F, 1.0F);
        }
        // Elapsed departure time is capped at DEPART_TICKS, so an age past endAge holds the final
        // exit point. The distance grows with the square of time: 260 blocks at e = 200, 65 blocks
        // at e = 100.
        double e = Math.min(age - depart, DEPART_TICKS);
        double s = DEPART_DISTANCE * (e / DEPART_TICKS) * (e / DEPART_TICKS);
        Vec3 exit = overhead.add(Vec3.directionFromRotation(0.0F, away).scale(s))
            .add(0.0, s * DEPART_CLIMB, 0.0);
        // Pods start folding 20 ticks into the departure and finish by tick 120.
        float departFade = 1.0F - (float) smoothstep((e - FADE_IN) / 100.0);
        return new Pose(
            exit,
            away,
            DEPART_PITCH * (float) smoothstep(e / (DEPART_TICKS * 0.6)),
            departFade, 1.0F, 0.0F, 1.0F);
    }

    private static double smoothstep(double u) {
        double x = Mth.clamp(u, 0.0, 1.0);
        return x * x * (3.0 - 2.0 * x);
    }

    /** Fades in at the start and out over the last {@link #FADE_OUT} ticks. */
    public float alpha(double age) {
        return (float) Mth.clamp(
            Math.min(age / FADE_IN, (endAge() - age) / FADE_OUT), 0.0, 1.0);
    }

    public int age() {
        // Clamped so a game time earlier than the spawn time, or later than the end, still gives a
        // valid age.
        return (int) Mth.clamp(
            level().getGameTime() - entityData.get(DATA_SPAWN_TIME), 0, endAge());
    }

    public int clientAge() {
        return clientAge;
    }

    @Override
    public void tick() {
        super.tick();

        if (level().isClientSide()) {
            clientSteppedAt = ClientSimulation.frame();
            clientStep();
            return;
        }

        serverStep((ServerLevel) level());
    }

    @Override
    public void simulateIfMissed(long frame) {
        // Steps a pelican whose tick did not run this frame.
        if (clientSteppedAt != frame) {
            // The old position is updated before stepping so render interpolation covers exactly
            // one step.
            setOldPosAndRot();
            clientSteppedAt = frame;
            clientStep();
        }
    }

    // Clients place this rig from tick() alone, never from the wire.
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        if (!level().isClientSide()) {
            super.lerpTo(x, y, z, yRot, xRot, steps);
        }
    }

    @Override
    public void lerpMotion(double x, double y, double z) {
        if (!level().isClientSide()) {
            super.lerpMotion(x, y, z);
        }
    }

    private void clientStep() {
        // Nothing to simulate until the spawn time has been synced.
        if (clientAge < 0 && entityData.get(DATA_SPAWN_TIME) == 0L) {
            return;
        }

        // Age is taken from game time once, then counts up by one per step, so a gap in ticks
        // cannot make the pose jump.
        clientAge = clientAge < 0 ? age() : Math.min(clientAge + 1, endAge());

        Pose pose = pose(clientAge);
        setPos(pose.pos());
        setYRot(pose.yaw());

        if (!clientStarted) {
            clientStarted = true;
            // On the first step the old pose is set equal to the new one, so there is no streak
            // from the spawn point.
            setOldPosAndRot();
        }

        ClientHooks.pelicanStepped(this, clientAge, pose);
    }

    /** Steps the tracked pelicans of {@code level}; each age is handled once. */
    public static void tickServerPelicans(ServerLevel level) {
        if (SERVER_PELICANS.isEmpty()) {
            return;
        }
        // Iterates over a copy because serverStep can discard the entity, which removes it from
        // the set mid-loop.
        for (PelicanEntity pelican : List.copyOf(SERVER_PELICANS)) {
            if (pelican.level() == level && !pelican.isRemoved()) {
                pelican.serverStep(level);
            }
        }
    }

    private void serverStep(ServerLevel level) {
        int now = age();
        // tick() and tickServerPelicans can both reach serverStep in the same game tick; this
        // guard makes only the first call count.
        if (now == lastServerAge) {
            return;
        }
        lastServerAge = now;

        Pose pose = pose(now);
        boolean inFlight = now < endAge();
        // Out of time, or over an unloaded chunk: put down what is left and go.
        if (!inFlight || !LoadedChunks.isReady(level, BlockPos.containing(pose.pos()))) {
            unloadRest(level);
            discard();
            return;
        }

        setPos(pose.pos());
        setYRot(pose.yaw());

        // One unit every UNLOAD_INTERVAL ticks while the ramp is fully open. A 200-tick hold gives
        // 25 slots (ages 0, 8, ... 192 after opening); any units beyond that are put down by
        // unloadRest at the end.
        if (cargo != null && unloaded < cargo.count()
            && now >= rampOpenAge() && (now - rampOpenAge()) % UNLOAD_INTERVAL == 0
            && now < rampCloseAge())
        {
            unloadOne(level, pose);
        }
    }

    private void unloadOne(ServerLevel level, Pose pose) {
        boolean hovering = !lands();
        Vec3 spot = pose.pos().add(hovering
            // Hovering: from the ramp's lip.
            ? toWorld(0.0, RAMP_LIP_Y, RAMP_LIP_Z, pose.yaw())
            // Landed: at the ramp's foot.
            : toWorld(0.0, 0.0, RAMP_FOOT_Z, pose.yaw()));
        Vec3 outward = toWorld(0.0, 0.0, 1.0, pose.yaw());
        // unloaded is incremented only after the call has read its index, so indices run
        // 0..count-1 with none repeated.
        cargo.unload(level, unloaded++, spot, outward, hovering);
    }

    private void unloadRest(ServerLevel level) {
        if (cargo == null || unloaded >= cargo.count()) {
            return;
        }
        // The rest goes down at the landing site, and only if its chunk is loaded.
        Vector3f l = entityData.get(DATA_LANDING);
        Vec3 spot = new Vec3(l.x(), l.y(), l.z());
        if (!LoadedChunks.isReady(level, BlockPos.containing(spot))) {
            return;
        }
        Vec3 outward = toWorld(0.0, 0.0, 1.0, entityData.get(DATA_YAW));
        while (unloaded < cargo.count()) {
            // Everything left goes to one spot, and hovering is always passed as false here, since
            // the ship is gone by then.
            cargo.unload(level, unloaded++, spot, outward, false);
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) {
            SERVER_PELICANS.add(this);
        } else {
            ClientSimulation.add(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) {
            SERVER_PELICANS.remove(this);
        } else {
            ClientSimulation.remove(this);
        }
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Rendered out to 512 blocks.
        return distance < 512.0 * 512.0;
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        return false;
    }

    @Override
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
