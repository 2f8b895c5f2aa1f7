package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.ClientHooks;
import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.registry.ModBlocks;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A deployed sentry: a stationary turret that scans for hostiles, turns toward them and fires,
 * lights up its surroundings, and packs up when its lifetime or ammo runs out.
 *
 * <p>The gun is described by {@link SentryType}, so one entity class serves every variant. Rounds
 * are fired through the shared {@link Gunnery} code; friendly fire is config-gated. A gun with
 * spin-up winds its barrels up before firing and down again once the target is lost.
 *
 * <p>Also: explodes when destroyed, shows a deploy and pack-up animation, and enforces a
 * per-player cap (the owner's oldest sentry of that type is packed when exceeded).
 *
 * <p>On the client the rig is stepped by {@link ClientSimulation}, following the synced aim,
 * spin and firing state.
 */
public class SentryEntity extends LivingEntity implements ClientSimulation.Simulated {
    // --- synced server → client state ---
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Boolean> DATA_SPINNING =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.BOOLEAN);
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.INT);
    /** Live aim, synced as floats so the client follows the server's gun directly. */
    private static final EntityDataAccessor<Float> DATA_AIM_YAW =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_PITCH =
            SynchedEntityData.defineId(SentryEntity.class, EntityDataSerializers.FLOAT);
    /** Re-sync the live aim only when it drifts this many degrees from the synced value. */
    private static final float AIM_SYNC_EPSILON = 0.2F;
    // --- state machine ---
    public static final int STATE_DEPLOYING = 0, STATE_ACTIVE = 1, STATE_PACKING = 2;
    public static final int DEPLOY_TICKS = 20, PACK_TICKS = 20;                     // 1 s open / close
    // --- combat tuning ---
    private static final float MIN_PITCH = -90f, MAX_PITCH = 60f, FIRE_TOLERANCE = 3f;
    private static final int SCAN_INTERVAL = 5;
    private static final double NEAR_RADIUS = 32;
    private static final int FULL_SCAN_EVERY = 4;        // every Nth scan covers the whole range;
    //                                                      in between only the near band rescans
    private static final int LOS_CHECKS_PER_SCAN = 4;    // candidates line-of-sight tested per scan
    /** Blocks above the sentry a hostile must be (off the ground, not in water) to read as airborne. */
    private static final double AIRBORNE_MIN_HEIGHT = 2.5;
    /** Minimum elevation slew while an airborne target is being tracked. */
    private static final float AIR_PITCH_SPEED = 4.8f;
    /** Wider aim cone for airborne targets. */
    private static final float AIR_FIRE_TOLERANCE = 5f;
    // --- gatling: sweeping + spin-up ---
    /** A spun-up gun that fires while traversing may shoot once its aim error is within this many
     *  degrees, rather than waiting for a dead-on lock. */
    private static final float TRAVERSE_FIRE_CONE = 30f;
    /** Blocks of distance that rank the same as one tick of turning when picking a target. */
    private static final double BLOCKS_PER_TURN_TICK = 4;
    /** {@code ticksSinceTarget} below this still counts as "on a target" and keeps the barrels
     *  spinning for a second after the target is lost. */
    private static final int SPIN_HOLD_TICKS = 20;
    /** A spun-up traversing gun keeps firing for this many ticks after losing its target. */
    private static final int SWEEP_FIRE_TICKS = 3;
    /** Ticks for the barrels to spin down from full speed. */
    private static final int SPIN_DOWN_TICKS = 30;
    /** Height of the gun pivot above the sentry's feet. */
    public static final double GUN_HEIGHT = 1.6;
    // --- server-side bookkeeping (not synced) ---
    /** Every sentry currently in a server level; the per-player cap and {@link #anyIn} walk this
     *  instead of the level's entity index. */
    private static final Set<SentryEntity> SERVER_SENTRIES =
            new HashSet<>();
    /** Clears the tracked server sentries. */
    public static void clearServerState() { SERVER_SENTRIES.clear(); }
    /** Monotonic deploy stamp, used for oldest-first cap culling. */
    private static long deployCounter;

    private final SentryType sentryType;
    private @Nullable UUID ownerId;
    private int ammo, lifeLeft, stateTicks, scanCooldown; private boolean hasLineOfSight;
    private final Gunnery.Sightings sightings = new Gunnery.Sightings(); private @Nullable LivingEntity target;
    /** Ticks since the gun last had a target. */
    private int ticksSinceTarget = (1 << 30) - 1;
    private double roundAccumulator; private int scanCount; private boolean rescanFull;
    /** Gun error from the last steer, degrees: the larger axis gap to the wanted aim. */
    private float aimError = 180f;
    /** Deployment order, for the per-player most-recent-wins cap. */
    private long deployOrder;
    /** Where we last placed a sentry light (to remove it when the sentry leaves the level); null if none. */
    private @Nullable BlockPos lightPos;
    private static final int LIGHT_CHECK_TICKS = 40;      // re-verify/replace the light every 2 s
    // --- gun aim: steered on the server, followed from the synced aim on the client ---
    public float aimYaw, aimPitch, aimYawO, aimPitchO;
    public float spin, barrelRoll, barrelRollO;                     // barrel spin-up and roll
    private double clientRoundAccumulator; private int clientShots; private long clientSteppedAt = Long.MIN_VALUE;
    // --- client-stepped gun animation ---
    /** Recoil kick level + belt-advance buffer for the gun animation (client-owned). */
    public float recoil, recoilO;
    public float beltTravel, beltTravelO, beltTarget; private int clientSteps, lastShotStep = Integer.MIN_VALUE;

    public SentryEntity(EntityType<? extends SentryEntity> type, Level level, SentryType sentryType) {
        super(type, level);
        this.sentryType = sentryType;
    }

    public SentryType sentryType() { return sentryType; }

    public static AttributeSupplier.Builder createAttributes() {
        return LivingEntity.createLivingAttributes()
                .add(Attributes.MAX_HEALTH, 40.0)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    /** Place a fresh sentry facing {@code yaw} (degrees). Handles ammo/lifetime/health, ownership, and
     *  the per-player cap (packing this owner's oldest of this type past
     *  {@code Config.MAX_SENTRIES_PER_PLAYER}). */
    public static SentryEntity deploy(ServerLevel level, SentryType sentryType, Vec3 pos, @Nullable Entity owner, float yaw) {
        SentryEntity sentry = new SentryEntity(sentryType.entityType(), level, sentryType);
        sentry.setPos(pos);
        sentry.setYRot(yaw); sentry.yBodyRot = yaw;
        sentry.aimYawO = yaw; sentry.aimYaw = yaw; sentry.entityData.set(DATA_AIM_YAW, yaw);
        sentry.ownerId = owner != null ? owner.getUUID() : null;
        sentry.ammo = sentryType.ammo();
        sentry.lifeLeft = sentryType.lifetimeTicks();
        sentry.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.SENTRY_HEALTH.get());
        sentry.setHealth(sentry.getMaxHealth());
        // The counter is static and is not saved with the entity, so the order only holds among
        // sentries deployed since it last started from zero.
        sentry.deployOrder = deployCounter++;
        // Per-player cap, most-recent-wins: pack this owner's oldest sentries of this type so that,
        // with the new one, the cap is not exceeded.
        if (sentry.ownerId != null) {
            List<SentryEntity> mine = new ArrayList<>();
            for (SentryEntity s : SERVER_SENTRIES) {
                // Sentries already packing are left out, so they neither count toward the cap nor
                // get packed twice.
                if (s.sentryType == sentryType && sentry.ownerId.equals(s.ownerId) && s.state() != STATE_PACKING) mine.add(s);
            }
            // deployOrder comes from a counter that only ever increases, so sorting by it puts the
            // oldest sentry first.
            mine.sort(Comparator.comparingLong(s -> s.deployOrder));
            int excess = mine.size() - Config.MAX_SENTRIES_PER_PLAYER.get();
            // Packs excess + 1 sentries so that the new one still fits under the cap. For example,
            // with a cap of 2 and 2 live sentries, excess is 0 and the oldest one is packed. A
            // negative excess packs nothing.
            for (int i = 0; i <= excess; i++) mine.get(i).packUp();
        }
        return sentry;
    }

    /** True if any server sentry is in {@code level}. Walks this server's sentry set, not the
     *  level's whole entity index. */
    public static boolean anyIn(Level level) {
        // Compares levels by identity.
        for (SentryEntity s : SERVER_SENTRIES) if (s.level() == level) return true;
        return false;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        super.defineSynchedData(synched);
        synched.define(DATA_TARGET, -1);
        synched.define(DATA_FIRING, false);
        synched.define(DATA_SPINNING, false);
        synched.define(DATA_STATE, STATE_DEPLOYING);
        synched.define(DATA_AIM_YAW, 0f);
        synched.define(DATA_AIM_PITCH, 0f);
    }

    /** Publish the live aim whenever it has drifted more than {@link #AIM_SYNC_EPSILON} degrees. */
    private void syncAim() {
        // Yaw is compared with wrapping so that 179 and -179 count as 2 degrees apart. Pitch never
        // wraps. Both values are written together so they stay consistent.
        if (Math.abs(Mth.wrapDegrees(entityData.get(DATA_AIM_YAW) - aimYaw)) > AIM_SYNC_EPSILON
                || Math.abs(entityData.get(DATA_AIM_PITCH) - aimPitch) > AIM_SYNC_EPSILON) {
            entityData.set(DATA_AIM_YAW, aimYaw);
            entityData.set(DATA_AIM_PITCH, aimPitch);
        }
    }

    // --- renderer-facing synced reads ---
    public int state() { return entityData.get(DATA_STATE); }
    public boolean isFiring() { return entityData.get(DATA_FIRING); }
    public boolean isSpinning() { return entityData.get(DATA_SPINNING); }
    public @Nullable Entity syncedTarget() {
        int id = entityData.get(DATA_TARGET);
        return id < 0 ? null : level().getEntity(id);
    }

    /** 0→1 ramp for the open/close animation. Full otherwise. */
    public float deployProgress(float partialTicks) {
        float t = stateTicks + partialTicks;
        return switch (state()) {
            case STATE_DEPLOYING -> Mth.clamp(t / DEPLOY_TICKS, 0f, 1f);
            case STATE_PACKING -> Mth.clamp(1f - t / PACK_TICKS, 0f, 1f);
            default -> 1f;
        };
    }

    private void setState(int state) {
        // Setting the value on the server also fires onSyncedDataUpdated, so stateTicks is reset
        // there as well.
        entityData.set(DATA_STATE, state);
        stateTicks = 0;
    }

    /** Resets {@code stateTicks} the instant {@code DATA_STATE} changes, on both sides, so the
     *  deploy/pack ramp restarts with the new state. */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        // Also runs on the client when DATA_STATE arrives, which keeps the client's stateTicks in
        // step with the server.
        if (DATA_STATE.equals(accessor)) stateTicks = 0;
    }

    /** Begin packing up (on expiry, when out of ammo, or when a newer sentry exceeds the cap). */
    public void packUp() {
        if (state() == STATE_PACKING) return;
        setState(STATE_PACKING);
        setFlag(DATA_FIRING, false);
        setFlag(DATA_SPINNING, false);
        entityData.set(DATA_TARGET, -1);
        target = null;
    }

    /** Write a flag only when it actually changes. */
    private void setFlag(EntityDataAccessor<Boolean> flag, boolean value) {
        if (entityData.get(flag) != value) entityData.set(flag, value);
    }

    @Override
    public void tick() {
        super.tick();
        // Records the frame before stepping so simulateIfMissed does not step this frame a second
        // time.
        if (level().isClientSide()) { clientSteppedAt = ClientSimulation.frame(); clientTick(); return; }
        stateTicks++;
        aimYawO = aimYaw; aimPitchO = aimPitch;
        ServerLevel level = (ServerLevel) level();

        // keep its light source placed while it's up (re-place if the block was broken)
        if (tickCount % LIGHT_CHECK_TICKS == 0 && state() != STATE_PACKING) placeLight(level);

        switch (state()) {
            case STATE_DEPLOYING -> {
                if (stateTicks >= DEPLOY_TICKS) setState(STATE_ACTIVE);
            }
            case STATE_PACKING -> {
                // Packing ends by removing the entity. onRemovedFromLevel then drops it from
                // SERVER_SENTRIES and clears its light.
                if (stateTicks >= PACK_TICKS) discard();
            }
            case STATE_ACTIVE -> {
                // Lifetime counts down only while the sentry is active, not during deploy or
                // pack-up. The sentry packs up at zero lifetime or zero ammo.
                if (--lifeLeft <= 0 || ammo <= 0) { packUp(); return; }
                combatTick(level);
            }
        }
    }

    /**
     * Fire control: rescans every {@link #SCAN_INTERVAL} ticks, re-checks the sight to the current
     * target in between, steers the gun toward it and fires when the aim allows. Guns with spin-up
     * keep spinning for a short while after losing the target and only fire at full spin.
     */
    private void combatTick(ServerLevel level) {
        // A dead target forces an immediate full-range rescan on this tick instead of waiting out
        // the cooldown.
        if (target != null && !target.isAlive()) { scanCooldown = 0; rescanFull = true; }
        Vec3 sightPoint = null;
        // A scan runs when the cooldown reaches 0. After that the cooldown is reset, so scans fall
        // every SCAN_INTERVAL ticks.
        if (--scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL; scan(level);
            if (target != null) sightPoint = sightPoint(level, target);
        } else if (target != null) {
            // Between scans, drop the target as soon as no point on it is in sight and
            // rescan soon over the full range.
            if ((sightPoint = sightPoint(level, target)) == null) {
                target = null; hasLineOfSight = false;
                entityData.set(DATA_TARGET, -1);
                // Shortens the wait to at most 2 ticks but never lengthens it, so a sooner scan
                // that is already due stays as it is.
                scanCooldown = Math.min(scanCooldown, 2);
                rescanFull = true;
            }
        }
        // Resets to 0 on every tick with a target. SPIN_HOLD_TICKS and SWEEP_FIRE_TICKS both count
        // from this value after the target is lost.
        ticksSinceTarget = target != null ? 0 : ticksSinceTarget + 1;
        boolean aligned = target != null && sightPoint != null
                && steerTowards(sightPoint, isAirTarget(target));
        syncAim();
        boolean shooting;
        if (sentryType.hasSpinUp()) {
            // Spin up while a target is held (or was lost only moments ago); fire only at full
            // spin. A gun that fires while traversing shoots within the traverse cone, and keeps
            // firing for a few ticks after losing the target; otherwise it needs a settled aim.
            boolean wantSpin = ticksSinceTarget < SPIN_HOLD_TICKS;
            setFlag(DATA_SPINNING, wantSpin);
            spin = updateSpin(spin, wantSpin);
            // Firing needs full spin, and the ?: binds looser than && and ||. A traversing gun
            // fires if it holds a visible target within TRAVERSE_FIRE_CONE, or if it lost its
            // target fewer than SWEEP_FIRE_TICKS ago. Any other spun-up gun needs a settled aim
            // and line of sight.
            shooting = spin >= 1F && (sentryType.firesWhileTraversing()
                    ? target != null && hasLineOfSight && aimError <= TRAVERSE_FIRE_CONE
                            || target == null && ticksSinceTarget < SWEEP_FIRE_TICKS
                    : aligned && hasLineOfSight);
        } else {
            shooting = aligned && hasLineOfSight;
        }
        setFlag(DATA_FIRING, shooting);
        // Clearing the leftover fraction means each new burst starts on a whole round, with no
        // carry from the last one.
        if (!shooting) { roundAccumulator = 0; return; }
        // Fractional rate carried between ticks. For example, at 0.5 rounds per tick one round
        // fires every other tick. At 2.5 it fires 2, 3, 2, 3 and so on.
        roundAccumulator += sentryType.roundsPerTick();
        int rounds = (int) roundAccumulator;
        if (rounds <= 0) return;
        roundAccumulator -= rounds;
        // Capped by the ammo left, so ammo never goes below zero. An empty gun is packed on the
        // next active tick.
        fireRounds(level, Math.min(rounds, ammo));
    }

    /** Spin motor: climbs across the spin-up window while wanted, winds down over
     *  {@link #SPIN_DOWN_TICKS} when not. */
    private float updateSpin(float current, boolean wantSpin) {
        // The spin-up step is 1/spinUpTicks per tick and the spin-down step is 1/30. The result is
        // always clamped to [0, 1].
        return wantSpin
                ? Math.min(1f, current + 1f / sentryType.spinUpTicks())
                : Math.max(0f, current - 1f / SPIN_DOWN_TICKS);
    }

    /**
     * Steers the gun toward {@code point} at the per-axis {@linkplain SentryType turn rates}.
     *
     * @return whether the gun is on the line: both the yaw and the pitch gap within
     *         {@link #FIRE_TOLERANCE} (widened to {@link #AIR_FIRE_TOLERANCE} for an airborne target).
     */
    private boolean steerTowards(Vec3 point, boolean air) {
        // Airborne targets get at least the fixed air elevation speed.
        float pitchSpeed = air ? Math.max(AIR_PITCH_SPEED, sentryType.pitchSpeed())
                : sentryType.pitchSpeed();
        float tolerance = air ? AIR_FIRE_TOLERANCE : FIRE_TOLERANCE;
        Vec3 eye = position().add(0, GUN_HEIGHT, 0);
        double dx = point.x - eye.x, dy = point.y - eye.y, dz = point.z - eye.z;
        // The atan2(-dx, dz) form matches the game's yaw convention, where 0 faces +Z.
        float wantYaw = (float)(Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        // Positive pitch aims down. The clamp keeps the aim between straight up (-90) and 60
        // degrees down.
        float wantPitch = Mth.clamp((float)(-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG),
                MIN_PITCH, MAX_PITCH);
        float yawErr = Mth.wrapDegrees(wantYaw - aimYaw);
        float pitchErr = wantPitch - aimPitch;
        // The gun turns by at most the per-tick speed on each axis. yawErr is wrapped, so it
        // always takes the short way round.
        aimYaw += Mth.clamp(yawErr, -sentryType.yawSpeed(), sentryType.yawSpeed());
        aimPitch += Mth.clamp(pitchErr, -pitchSpeed, pitchSpeed);
        // Remaining error on the slower axis, read by the traverse fire cone.
        aimError = Math.max(Math.abs(Mth.wrapDegrees(wantYaw - aimYaw)), Math.abs(wantPitch - aimPitch));
        // The test uses strict < while the traverse cone uses <=.
        return Math.abs(Mth.wrapDegrees(wantYaw - aimYaw)) < tolerance
                && Math.abs(wantPitch - aimPitch) < tolerance;
    }

    /**
     * Picks the cheapest-to-engage hostile with clear line of sight.
     *
     * <p>Only every {@link #FULL_SCAN_EVERY}th scan (or one requested via {@code rescanFull}) queries
     * the whole range; the others only the band within {@link #NEAR_RADIUS}. Full scans also look
     * for airborne targets out to the air range when it exceeds the ground range.
     */
    private void scan(ServerLevel level) {
        // Keep a still-valid target that is still in view.
        if (target != null && isValidTarget(target) && canSee(level, target)) { hasLineOfSight = true; return; }
        double groundRange = sentryType.range(), airRange = sentryType.airRange();
        // Small-range guns always do full scans because the near band would cover their whole
        // range anyway.
        boolean fullScan = rescanFull || ++scanCount % FULL_SCAN_EVERY == 0 || Math.max(groundRange, airRange) <= NEAR_RADIUS;
        // Cleared on every scan, including near-band scans, because fullScan has already been
        // worked out from it.
        rescanFull = false;   // consumed: this scan honors any pending rescan request
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(fullScan ? groundRange : Math.min(groundRange, NEAR_RADIUS)),
                this::isValidTarget);
        // Airborne targets beyond the ground range, up to the air range.
        if (fullScan && airRange > groundRange) {
            // The box reaches down only groundRange but up to airRange, since airborne targets sit
            // above the sentry.
            AABB box = new AABB(
                    getX() - airRange, getY() - groundRange, getZ() - airRange,
                    getX() + airRange, getY() + airRange, getZ() + airRange);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> isAirTarget(e) && isValidTarget(e)))
                if (!candidates.contains(e)) candidates.add(e);
        }
        // Rank by turning time plus distance, so the gun picks what it can engage soonest.
        if (!candidates.isEmpty()) {
            candidates.sort(Comparator.comparingDouble(this::engageCost));
        }
        // At most LOS_CHECKS_PER_SCAN candidates in cost order get a sight test per scan. If those
        // are blocked, the scan finds no target even when later candidates are visible.
        target = Gunnery.firstInSight(level, position().add(0, GUN_HEIGHT, 0), this, candidates, LOS_CHECKS_PER_SCAN, sightings);
        hasLineOfSight = target != null;
        entityData.set(DATA_TARGET, target != null ? target.getId() : -1);
    }

    /** Ranking cost: ticks of turning to lay the gun on {@code e} (slower axis) plus the distance
     *  to it divided by 4. */
    private double engageCost(LivingEntity e) {
        Vec3 c = e.getBoundingBox().getCenter();
        double dx = c.x - getX(), dy = c.y - (getY() + GUN_HEIGHT), dz = c.z - getZ();
        double h = Math.sqrt(dx * dx + dz * dz);
        float wantYaw = (float)(Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        float wantPitch = (float)(-Mth.atan2(dy, h) * Mth.RAD_TO_DEG);
        // Cost is the number of turning ticks on the slower axis. For example, a 90 degree yaw gap
        // at 10 degrees per tick costs 9. The pitch here is not clamped, unlike in steerTowards.
        double turnTicks = Math.max(Math.abs(Mth.wrapDegrees(wantYaw - aimYaw)) / sentryType.yawSpeed(),
                Math.abs(wantPitch - aimPitch) / sentryType.pitchSpeed());
        // Distance is divided by BLOCKS_PER_TURN_TICK (4), so a target 40 blocks away adds 10,
        // about the same as 10 ticks of turning.
        return turnTicks + Math.sqrt(h * h + dy * dy) / BLOCKS_PER_TURN_TICK;
    }

    /** True for an entity off the ground, out of water, and more than {@link #AIRBORNE_MIN_HEIGHT}
     *  blocks above the sentry. */
    private boolean isAirTarget(LivingEntity entity) {
        return !entity.onGround() && !entity.isInWater() && entity.getY() > getY() + AIRBORNE_MIN_HEIGHT;
    }

    /** A valid target for this sentry: a hostile within the air range if airborne, else within the
     *  ground range. */
    private boolean isValidTarget(LivingEntity entity) {
        if (!Gunnery.isHostile(entity)) return false;
        // The range depends on whether the entity is airborne at this moment, so a flyer that
        // lands is judged against the ground range again.
        double range = isAirTarget(entity) ? sentryType.airRange() : sentryType.range();
        return entity.distanceToSqr(this) <= range * range;
    }

    /** Line-of-sight check from the gun pivot (see {@link Gunnery#canSee}). */
    private boolean canSee(ServerLevel level, LivingEntity target) {
        return Gunnery.canSee(level, position().add(0, GUN_HEIGHT, 0), target, this);
    }

    /** A point on {@code target} visible from the gun pivot, or null if none is (see
     *  {@link Gunnery#sightPoint}). */
    private @Nullable Vec3 sightPoint(ServerLevel level, LivingEntity target) {
        return Gunnery.sightPoint(level, position().add(0, GUN_HEIGHT, 0), target, this);
    }

    /** Fire {@code rounds} rounds along the current aim through {@link Gunnery#fireRounds}, with the
     *  gun's spread and damage, credited to the owner. Other sentries are never hit; players only
     *  with friendly fire on. */
    private void fireRounds(ServerLevel level, int rounds) {
        if (rounds <= 0) return;
        // Ammo is charged before the rounds are simulated. SENTRY_BULLET_RANGE is the bullet reach
        // and is separate from the targeting range.
        ammo -= rounds;
        Vec3 muzzle = position().add(0, GUN_HEIGHT, 0)
                .add(Vec3.directionFromRotation(aimPitch, aimYaw).scale(0.8));
        boolean friendlyFire = Config.SENTRY_FRIENDLY_FIRE.get();
        // Null if the owner is offline or not in this level. The damage is then credited to the
        // sentry alone.
        Entity ownerEntity = ownerId != null ? level.getEntity(ownerId) : null;
        // attribute the damage to the owning entity
        DamageSource damage = ModDamageTypes.source(level, sentryType.damageType(), this, ownerEntity);
        Gunnery.fireRounds(level, this, muzzle, aimYaw, aimPitch, sentryType.spread(), rounds, Gunnery.SENTRY_BULLET_RANGE, sentryType.damage(), damage,
                victim -> !(victim instanceof SentryEntity) && (friendlyFire || !(victim instanceof Player)));
    }

    @Override
    public void simulateIfMissed(long frame) {
        // Runs at most one client step per frame. Whichever of tick() or the simulation reaches a
        // frame first does the step.
        if (clientSteppedAt == frame) return;
        clientSteppedAt = frame;
        clientTick();
    }

    /** Advance the client rig one step toward the latest synced state. */
    private void clientTick() {
        stateTicks++; clientSteps++;
        aimYawO = aimYaw; aimPitchO = aimPitch; barrelRollO = barrelRoll; recoilO = recoil;
        // 0.45 per step brings a full kick of 1 down to about 0.09 after 3 steps.
        recoil *= 0.45f;                                       // recoil settles each step
        // The belt catches up to beltTarget by at most 1.6 per step, so a large burst feeds
        // smoothly over several steps.
        beltTravelO = beltTravel; beltTravel += Math.min(beltTarget - beltTravel, 1.6f);
        Entity synced = syncedTarget();
        // Follow the server-authoritative live aim.
        float serverYaw = entityData.get(DATA_AIM_YAW);
        // Adds only the wrapped difference, so the interpolation from aimYawO never swings through
        // 360 degrees.
        aimYaw += Mth.wrapDegrees(serverYaw - aimYaw);         // keeps the yaw continuous across the wrap
        aimPitch = entityData.get(DATA_AIM_PITCH);
        if (sentryType.hasSpinUp()) {
            spin = updateSpin(spin, isSpinning());
            barrelRoll += spin * 60f;
            ClientHooks.tickSentrySounds(this);
        }
        // The client runs its own round accumulator from the synced firing flag, so its effects
        // track the server's rate without a per-shot packet.
        if (!isFiring()) { clientRoundAccumulator = 0; return; }
        clientRoundAccumulator += sentryType.roundsPerTick();
        int rounds = (int) clientRoundAccumulator;
        if (rounds <= 0) return;
        clientRoundAccumulator -= rounds;
        // Records the step of this release so muzzleFlash() is true for this step only.
        lastShotStep = clientSteps;
        beltTarget += rounds;                                  // belt advances per round fired
        if (!sentryType.hasSpinUp()) recoil = 1f;              // kick (not for the gatling)
        boolean gatling = sentryType.hasSpinUp();
        Vec3 axis = position().add(0, GUN_HEIGHT, 0);
        Vec3 muzzle = axis.add(SentryGeometry.gunPoint(aimYaw, aimPitch,
                new Vec3(0, 0, -(gatling ? SentryGeometry.MUZZLE_GATLING : SentryGeometry.MUZZLE_MG)))); // barrel tip
        Vec3 port = axis.add(SentryGeometry.gunPoint(aimYaw, aimPitch, // the receiver port
                gatling ? SentryGeometry.PORT_GATLING : SentryGeometry.PORT_MG));
        level().addParticle(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z, 0, 0.02, 0);
        clientShots = GunEffects.fire(this, sentryType.hasSpinUp() ? GunEffects.Weapon.GATLING : GunEffects.Weapon.MACHINE_GUN,
                muzzle, port, aimYaw, aimPitch, sentryType.spread(), synced, rounds, clientShots);
        if (!sentryType.hasSpinUp())                            // gatling sounds come from ClientHooks.tickSentrySounds
            level().playLocalSound(muzzle.x, muzzle.y, muzzle.z, ModSounds.SENTRY_FIRE.get(),
                    SoundSource.HOSTILE, 1.2F, 0.95F + random.nextFloat() * 0.1F, false);
    }

    /** Interpolated recoil kick for the renderer (settles every step, set to full per shot). */
    public float recoil(float partialTicks) { return Mth.lerp(partialTicks, recoilO, recoil); }
    /** Interpolated cumulative belt feed for the renderer. */
    public float beltTravel(float partialTicks) { return Mth.lerp(partialTicks, beltTravelO, beltTravel); }
    /** Muzzle flash trigger: true for the step a shot was released (lastShotStep==clientSteps). */
    public boolean muzzleFlash() { return lastShotStep == clientSteps; }

    @Override public AABB getBoundingBoxForCulling() {
        // Widened so the barrels, which stick out past the hitbox, are not culled at screen edges.
        return getBoundingBox().inflate(1.4, 0.6, 1.4);      // cover the barrel overhang
    }

    @Override
    public void die(DamageSource source) {
        super.die(source);
        // Blow up (without breaking blocks) when destroyed.
        if (level() instanceof ServerLevel serverLevel) {
            // Power 1.5 with ExplosionInteraction.NONE damages entities but leaves blocks intact.
            serverLevel.explode(this, getX(), getY() + 0.6, getZ(), 1.5F, Level.ExplosionInteraction.NONE);
            // Removed right away on the server, so the normal death delay does not apply.
            discard();
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) {
            SERVER_SENTRIES.add(this);
            level().playSound(null, getX(), getY(), getZ(), ModSounds.SENTRY_DEPLOY.get(),
                    SoundSource.HOSTILE, 1.0F, 1.0F);
            placeLight((ServerLevel) level());
        } else ClientSimulation.add(this);
    }

    @Override public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) {
            SERVER_SENTRIES.remove(this);
            removeLight();
        } else { ClientSimulation.remove(this); ClientHooks.sentryRemoved(this); }
    }

    /** Place a sentry light block at the entity's block, or the one above if that isn't air. */
    private void placeLight(ServerLevel level) {
        // Returns early only if the tracked block is still a sentry light. Otherwise it searches
        // again.
        if (lightPos != null && level.getBlockState(lightPos).is(ModBlocks.SENTRY_LIGHT.get())) return; // still there
        lightPos = null; // the block we tracked is gone - find a spot again
        BlockPos at = blockPosition();
        // Only the feet block and the one above are tried. If neither is air or a light, no light
        // is placed and lightPos stays null.
        for (BlockPos p : new BlockPos[]{at, at.above()}) {
            BlockState st = level.getBlockState(p);
            // An existing light is adopted, so removeLight will later remove it too.
            if (st.is(ModBlocks.SENTRY_LIGHT.get())) { lightPos = p; return; }          // already a light
            if (st.isAir()) {
                level.setBlock(p, ModBlocks.SENTRY_LIGHT.get().defaultBlockState(), Block.UPDATE_ALL);
                lightPos = p; return;
            }
        }
    }

    /** Remove the light block we placed (if it's still a light). */
    private void removeLight() {
        // The isLoaded check keeps removal from loading an unloaded chunk.
        if (lightPos != null && level().isLoaded(lightPos) && level().getBlockState(lightPos).is(ModBlocks.SENTRY_LIGHT.get()))
            level().removeBlock(lightPos, false);
        lightPos = null;
    }

    // LivingEntity plumbing: not pushable, no experience, no equipment.
    @Override public boolean isPushable() { return false; }
    @Override public boolean shouldDropExperience() { return false; }
    @Override public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    @Override public Iterable<ItemStack> getArmorSlots() { return NonNullList.withSize(0, ItemStack.EMPTY); }
    @Override public ItemStack getItemBySlot(EquipmentSlot slot) { return ItemStack.EMPTY; }
    @Override public void setItemSlot(EquipmentSlot slot, ItemStack stack) {}
    /**
     * Renders only within 128 blocks, since distance is squared.
     */
    @Override public boolean shouldRenderAtSqrDistance(double distance) { return distance < 128 * 128; }
    /**
     * No sentry fields are saved, so ammo, lifetime, owner and light position are not written to
     * the entity's save data.
     */
    @Override public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); }
    @Override public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); }
}
