package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModSounds;
import com.synovio.mcdivers.stratagem.Stratagem;
import com.synovio.mcdivers.stratagem.StratagemEffects;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.projectile.ThrowableProjectile;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;

/**
 * The thrown stratagem beacon. Handles only the flight and the rest on the ground - the effect itself
 * is run by {@link StratagemEffects}.
 *
 * It bounces off walls and rolls across floors briefly, then sticks in place. It can also stick to a
 * living entity it hits and follow it. Client-side instances are collected in {@link #CLIENT_BEACONS}
 * for rendering.
 */
public class StratagemBeaconEntity extends ThrowableProjectile {
	private static final EntityDataAccessor<String> DATA_STRATAGEM = SynchedEntityData.defineId(StratagemBeaconEntity.class, EntityDataSerializers.STRING);
	private static final EntityDataAccessor<Integer> DATA_STATE = SynchedEntityData.defineId(StratagemBeaconEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Integer> DATA_ATTACHED = SynchedEntityData.defineId(StratagemBeaconEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Long> DATA_ARRIVE_AT = SynchedEntityData.defineId(StratagemBeaconEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_END_AT = SynchedEntityData.defineId(StratagemBeaconEntity.class, EntityDataSerializers.LONG);

	private static final int STATE_FLYING = 0;
	private static final int STATE_ROLLING = 1;
	private static final int STATE_STUCK = 2;
    
	/** The beacon's own radius. */
    public static final float RADIUS = 0.125f;
    /** Longest the beacon rolls before it sticks. */
    private static final int ROLL_TICKS = 10;
    private static final double GRAVITY = 0.05;
    /** Share of the horizontal speed kept on landing, when rolling starts. */
    private static final double LANDING_KEEP = 0.6;
    private static final double ROLL_FRICTION = 0.88;
    private static final double BOUNCE = 0.4;
    /** A beacon still flying or rolling after this long is discarded. */
    private static final int MAX_FLIGHT_TICKS = 400;
    private static final int MAX_LIFETIME_TICKS = 1200;
    /** How long the beacon stays after its effect has ended. */
    private static final int LINGER_TICKS = 60;

    /** How often the tracked entity is checked. */
    private static final int TRACK_CHECK_TICKS = 10;

    public static final int BEAM_HEIGHT = 192;

    /** Count of live server-side beacons. */
    private static int activeServerBeacons;
    /** Client-side instances, for the renderer. */
    private static final Set<StratagemBeaconEntity> CLIENT_BEACONS = new HashSet<>();

    private float throwerYaw;
    private Vec3 attachOffset = Vec3.ZERO;
    private int rollTicks;
    private int stuckTicks;
    /** -1 while the effect runs; counts linger ticks once it has finished. */
    private int finishedTicks = -1;

    /**
     * The entity this strike follows, if any. While set, it is checked periodically and the
     * timeline is cut short once it is gone.
     */
    @Nullable
    private UUID tracked;
    /** Last known position of the tracked entity. */
    private Vec3 trackedAt = Vec3.ZERO;

    /** Roll orientation, accumulated from the actual ground track each tick. */
    public final Quaternionf spin = new Quaternionf();
    public final Quaternionf spinO = new Quaternionf();

    public StratagemBeaconEntity(EntityType<? extends StratagemBeaconEntity> type, Level level) {
        super(type, level);
    }

    public StratagemBeaconEntity(Level level, LivingEntity thrower, Stratagem stratagem) {
        this(ModEntities.STRATAGEM_BEACON.get(), level);
        setOwner(thrower);
        setPos(thrower.getX(), thrower.getEyeY() - 0.1, thrower.getZ());
        this.throwerYaw = thrower.getYRot();
        this.entityData.set(DATA_STRATAGEM, stratagem.id());
    }

    /**
     * A beacon placed straight onto the spot and stuck immediately, facing as if thrown from {@code from}.
     */
    public static StratagemBeaconEntity planted(Level level, Stratagem stratagem, Vec3 pos, Vec3 from, @Nullable Entity owner) {
        StratagemBeaconEntity beacon = new StratagemBeaconEntity(ModEntities.STRATAGEM_BEACON.get(), level);
        beacon.setOwner(owner);
        // Yaw of the direction from `from` to `pos`; 0 when they (almost) coincide.
        double dx = pos.x - from.x, dz = pos.z - from.z;
        // atan2(-dx, dz) in degrees gives the yaw that faces from `from` toward `pos`; the
        // threshold avoids an unstable angle when the two points nearly coincide.
        beacon.throwerYaw = dx * dx + dz * dz < 1.0e-3 ? 0f : (float) Math.toDegrees(Math.atan2(-dx, dz));
        beacon.entityData.set(DATA_STRATAGEM, stratagem.id());
        beacon.setPos(pos);
        beacon.stick(pos);
        return beacon;
    }

	public static StratagemBeaconEntity thrown(Level level, Stratagem stratagem, Vec3 pos, float yaw, float pitch, float velocity, @Nullable Entity owner) {
		StratagemBeaconEntity beacon = new StratagemBeaconEntity(ModEntities.STRATAGEM_BEACON.get(), level);
		beacon.setOwner(owner);
		beacon.throwerYaw = yaw;
		beacon.entityData.set(DATA_STRATAGEM, stratagem.id());
		beacon.setPos(pos);
		Vec3 dir = Vec3.directionFromRotation(pitch, yaw);
		beacon.shoot(dir.x, dir.y, dir.z, velocity, 0f);
		return beacon;
	}

    public static Set<StratagemBeaconEntity> clientBeacons() {
        return CLIENT_BEACONS;
    }

    public static int activeServerBeacons() {
        return activeServerBeacons;
    }
    public static void resetServerCount() { activeServerBeacons = 0; }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        // An empty id resolves through Stratagem.byId; a stuck beacon with no stratagem is
        // discarded on its next server tick.
        synched.define(DATA_STRATAGEM, "");
        synched.define(DATA_STATE, STATE_FLYING);
        // -1 means not attached to any entity.
        synched.define(DATA_ATTACHED, -1);
        synched.define(DATA_ARRIVE_AT, 0L);
        synched.define(DATA_END_AT, 0L);
    }

    /**
     * Game time the strike arrives, set when the beacon sticks; 0 until then.
     */
    public long arriveAt() { return entityData.get(DATA_ARRIVE_AT); }
 	public long endAt() { return entityData.get(DATA_END_AT); }

    public void setTimeline(long arriveAt, long endAt) {
        entityData.set(DATA_ARRIVE_AT, arriveAt);
        entityData.set(DATA_END_AT, endAt);
    }

    /** Record the entity to follow and take its position. */
    public void track(Entity entity) {
        tracked = entity.getUUID();
        trackedAt = entity.position();
    }

    /**
     * Ends the effect at {@code end} and stops tracking.
     */
    public void finishAt(long end) {
        tracked = null;
        // Never move the arrival later than already set.
        setTimeline(Math.min(arriveAt(), end), end);
    }

    /** Ends the timeline once the tracked entity is dead or gone from a loaded area. */
    private void checkTracked(ServerLevel level) {
        Entity ref = level.getEntity(tracked);
        if (ref != null) {
            trackedAt = ref.position();
            if (ref.isAlive()) return;
        } else if (!LoadedChunks.isReady(level, BlockPos.containing(trackedAt))) {
            // Not loaded - the entity may still be alive; check again later.
            return;
        }
        tracked = null;

        // The target is gone: end now.
        long now = level.getGameTime();
        // Only a timeline still running is cut; the arrival is also pulled back so it never lies
        // after the new end.
        if (endAt() > now) setTimeline(Math.min(arriveAt(), now), now);
    }

    @Nullable
    public Stratagem stratagem() {
        return Stratagem.byId(this.entityData.get(DATA_STRATAGEM));
    }

    public boolean isStuck() {
        return this.entityData.get(DATA_STATE) == STATE_STUCK;
    }

    private boolean isRolling() { return this.entityData.get(DATA_STATE) == STATE_ROLLING; }

    public float throwerYaw() {
        return throwerYaw;
    }

    @Override
    protected double getDefaultGravity() {
        return GRAVITY;
    }

    @Override
    public void tick() {
        // The previous spin is kept before it changes, so the renderer can interpolate between the
        // two.
        if (level().isClientSide()) spinO.set(spin);

        if (!isStuck()) {
            if (isRolling()) {
                tickRolling();
            } else {
                super.tick();
            }
            if (level().isClientSide()) {
                updateSpin();
            } else if (tickCount > MAX_FLIGHT_TICKS || getY() < level().getMinBuildHeight() - 32) {
                discard();
            }
            return;
        } 

        followAttachedEntity();
        // Stuck beacons skip the projectile tick so no gravity, motion or hit detection applies.
        baseTick();
        if (level().isClientSide()) {
            if (tickCount % 4 == 0) {
                level().addParticle(ParticleTypes.ELECTRIC_SPARK,
                        getX(), getY() + 0.3, getZ(), 0, 0.05, 0);
            }
            return;
        }

        stuckTicks++;
        Stratagem stratagem = stratagem();
        // The lifetime cap grows with the effect duration, so a long effect is not cut off.
        if (stratagem == null || tickCount > MAX_LIFETIME_TICKS + StratagemEffects.durationTicks(stratagem)) {
            discard();
            return;
        }
        if (finishedTicks >= 0) {
            // Tracking is checked only every TRACK_CHECK_TICKS ticks, after the effect has
            // finished.
            if (tracked != null && tickCount % TRACK_CHECK_TICKS == 0) checkTracked((ServerLevel) level());
            // Keep the beacon until the effect's end time, then linger briefly.
            if (level().getGameTime() < endAt()) return;
            if (++finishedTicks > LINGER_TICKS) discard();
            return;
        }
        // The effect starts once the call-in time has passed.
        int activeTicks = stuckTicks - stratagem.callInTicks();
        if (activeTicks >= 0 && StratagemEffects.tick((ServerLevel) level(), this, stratagem, activeTicks)) {
            // A true return marks the effect finished; linger counting starts from 0.
            finishedTicks = 0;
        }
    }

    /** Floor rolling. Hit callbacks ({@link #onHitBlock}/{@link #onHitEntity}) only run in flight,
     *  so wall bounces are done by hand here. */
    private void tickRolling() {
        // Rolling bypasses the projectile tick, so gravity and wall bounces are applied by hand
        // below.
        baseTick();
        rollTicks++;

        Vec3 want = getDeltaMovement().add(0, -GRAVITY, 0);
        Vec3 before = position();
        move(MoverType.SELF, want);
        // If a wall stopped us, bounce the axis that it ate.
        Vec3 moved = position().subtract(before);
        // The 1e-4 tolerance keeps rounding in move() from counting as a wall hit.
        double vx = Math.abs(moved.x) + 1e-4 < Math.abs(want.x) ? -want.x * BOUNCE : want.x;
        double vz = Math.abs(moved.z) + 1e-4 < Math.abs(want.z) ? -want.z * BOUNCE : want.z;
        double vy = onGround() ? 0 : want.y;
        // Friction applies only on the ground; in the air 0.98 acts as drag.
        double f = onGround() ? ROLL_FRICTION : 0.98;
        setDeltaMovement(vx * f, vy, vz * f);

        if (level().isClientSide()) return;

        // Rolled into a living entity: stick to it.
        LivingEntity grabbed = touchedEntity();
        if (grabbed != null) {
            attachTo(grabbed, position());
            return;
        }

        // Stick after the roll time, or once it has come to rest on the ground.
        double speed = getDeltaMovement().horizontalDistance();
        // A roll lasts at most ROLL_TICKS ticks; the rest check waits more than 3 ticks so the
        // landing tick does not stick it at once.
        if (rollTicks >= ROLL_TICKS || (onGround() && speed < 0.01 && rollTicks > 3)) {
            stick(position());
        }
    }

    /** A living entity touching the beacon, other than its owner. */
    @Nullable
    private LivingEntity touchedEntity() {
        Entity owner = getOwner();
        for (LivingEntity e : level().getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(0.05))) {
            // The owner is skipped so the beacon does not latch onto its thrower.
            if (e != owner && e.isAlive() && !e.isSpectator()) return e;
        }
        return null;
    }

    /** Roll orientation from the per-tick horizontal travel. */
    private void updateSpin() {
        double dx = getX() - xo, dz = getZ() - zo;
        double d = Math.sqrt(dx * dx + dz * dz);
        if (d < 1e-4) return;
        // Rolling without slipping: the angle is travel over radius, e.g. 0.25 blocks gives 2
        // radians.
        float angle = (float) (d / RADIUS);
        // The axis is horizontal and perpendicular to travel; premultiplying adds this tick's roll
        // in world space.
        new Quaternionf().rotationAxis(angle, (float) (dz / d), 0f, (float) (-dx / d)).mul(spin, spin);
    }

    /** Keep the beacon on the entity it is attached to; detach once that entity is gone. */
    private void followAttachedEntity() {
        int id = entityData.get(DATA_ATTACHED);
        // Only the server moves an attached beacon; clients get the position from sync.
        if (id < 0 || level().isClientSide()) return;
        Entity target = level().getEntity(id);
        // If the target dies or is gone, the beacon detaches and stays stuck where it is.
        if (target == null || !target.isAlive()) {
            entityData.set(DATA_ATTACHED, -1);
            return;
        }
        setPos(target.position().add(attachOffset));
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
		super.onHitBlock(hit);

		Direction face = hit.getDirection();
		Vec3 normal = Vec3.atLowerCornerOf(face.getNormal());
		Vec3 velocity = getDeltaMovement();

        // Floor contact, the ball starts rolling.
        if (face == Direction.UP) {
            // Lifted slightly so the rolling move does not start inside the floor.
            setPos(hit.getLocation().add(0, 0.01, 0));
            setDeltaMovement(velocity.x * LANDING_KEEP, 0, velocity.z * LANDING_KEEP);
            entityData.set(DATA_STATE, STATE_ROLLING);
            if (!level().isClientSide()) {
                level().playSound(null, getX(), getY(), getZ(), ModSounds.BEACON_BOUNCE.get(), SoundSource.PLAYERS, 0.6f, 1.2f);
            }
            return;
        }
        // Wall / ceiling: reflect with some energy lost and keep flying.

        setPos(hit.getLocation().add(normal.scale(RADIUS)));
        // A factor of 1.4 rather than 2 softens the normal component, e.g. a head-on speed of 1
        // returns as 0.4 before the 0.7 scale, which makes 0.28.
        Vec3 reflected = velocity.subtract(normal.scale(velocity.dot(normal) * 1.4));
        setDeltaMovement(reflected.scale(0.7));
        if (!level().isClientSide()) {
            level().playSound(null, getX(), getY(), getZ(), ModSounds.BEACON_BOUNCE.get(), SoundSource.PLAYERS, 0.6f, 1.4f);
        }
    }

	@Override
	protected void onHitEntity(EntityHitResult hit) {
		super.onHitEntity(hit);
		if (!level().isClientSide() && hit.getEntity() instanceof LivingEntity living) {
			attachTo(living, hit.getLocation());
		}
	}

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Only living entities can be hit; anything else is passed through.
        return super.canHitEntity(entity) && entity instanceof LivingEntity;
    }

    /** Sticks the beacon to the target at the given point, so it follows the target from then on. */
    private void attachTo(Entity target, Vec3 at) {
        // The offset is stored relative to the target, so the beacon keeps that same spot as the
        // target moves.
        attachOffset = at.subtract(target.position());
        entityData.set(DATA_ATTACHED, target.getId());
        stick(at);
    }

    private void stick(Vec3 pos) {
        // State and timeline are set by the server alone and reach clients through synced data.
        if (level().isClientSide()) return;

        setPos(pos);
        setDeltaMovement(Vec3.ZERO);
        setNoGravity(true);
        entityData.set(DATA_STATE, STATE_STUCK);

        // The timeline is set when the beacon sticks.
        Stratagem stratagem = stratagem();
        if (stratagem != null) {
            // Arrival is the call-in delay plus the travel time after sticking; the end follows by
            // the effect duration.
            long arrive = level().getGameTime() + stratagem.callInTicks() + StratagemEffects.travelTicks(stratagem);
            setTimeline(arrive, arrive + StratagemEffects.durationTicks(stratagem));
        }

        level().playSound(null, getX(), getY(), getZ(), ModSounds.BEACON_LAND.get(), SoundSource.PLAYERS, 1.0f, 1.0f);
    }

    /** Rendered up to 256 blocks away. */
    public boolean shouldRenderAtSqrDistance(double d) {
        // 65536 is 256 squared, since the distance passed in is squared.
        return d < 65536.0;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (level().isClientSide()) {
            CLIENT_BEACONS.add(this);
        } else {
            // The server count must stay paired with the decrement on removal; resetServerCount
            // clears it back to 0.
            activeServerBeacons++;
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (level().isClientSide()) {
            CLIENT_BEACONS.remove(this);
        } else {
            activeServerBeacons--;
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {}
}
