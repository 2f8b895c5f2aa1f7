/*
 * Keeps a gun drone flying around a player or armor stand that wears a Guard Dog backpack, with a
 * client copy that recomputes its flight and shot effects locally. The static update compares the
 * carrier's chest slot with the drone stored in SERVER_DRONES under the owner's UUID, and spawns
 * or recalls a drone to match. Each server tick checks that the owner still qualifies, moves the
 * wander anchor, blends the drone between the dock and the anchor, and steps the cycle DEPLOYING,
 * ACTIVE, RETURNING, RELOADING, then back to DEPLOYING. Ammo lives in fields and is written into
 * the worn stack periodically, on reload and on removal. State, target, firing and aim reach the
 * client through synced data, and the client ignores server position updates.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Guard Dog drone. While its backpack is worn the entity deploys around its owner, orbits, fires,
 * returns to the dock and reloads. Removing the backpack recalls the drone and writes its ammo back.
 */
public class GuardDogEntity extends Entity implements ClientSimulation.Simulated {

    /**
     * Network id of the owner, -1 until setOwner runs; the client resolves it in owner() because
     * its owner field is never set.
     */
    private static final EntityDataAccessor<Integer> DATA_OWNER =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.INT);
    /**
     * One of the STATE_ constants; the client also resets its own stateTicks when this value
     * arrives.
     */
    private static final EntityDataAccessor<Integer> DATA_STATE =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.INT);
    /**
     * Target id or -1; only the client reads it, to aim shot effects through syncedTarget.
     */
    private static final EntityDataAccessor<Integer> DATA_TARGET =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.INT);
    /**
     * True only while the server is releasing rounds; it alone starts the client's shot
     * simulation.
     */
    private static final EntityDataAccessor<Boolean> DATA_FIRING =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.BOOLEAN);
    /**
     * Aim in degrees, resent only after drifting past AIM_SYNC_EPSILON.
     */
    private static final EntityDataAccessor<Float> DATA_AIM_YAW =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.FLOAT);
    private static final EntityDataAccessor<Float> DATA_AIM_PITCH =
            SynchedEntityData.defineId(GuardDogEntity.class, EntityDataSerializers.FLOAT);

    /** Degrees the aim must drift from the synced value before it is sent again. */
    private static final float AIM_SYNC_EPSILON = 0.2f;

    /**
     * The cycle runs 0 to 1 to 2 to 3, and reload returns to 0.
     */
    public static final int STATE_DEPLOYING = 0;
    public static final int STATE_ACTIVE = 1;
    public static final int STATE_RETURNING = 2;
    public static final int STATE_RELOADING = 3;

    /** Ticks a deploy or return transition lasts. */
    public static final int TRANSIT_TICKS = 10;

    // Orbit shape around the owner.
    private static final double WANDER_RADIUS = 4.0;
    /**
     * The orbit radius swings between 3 and 5 blocks.
     */
    private static final double WANDER_RADIUS_SWING = 1.0;
    /**
     * Height above the owner's feet, with a swing of 1.7 to 2.9 blocks before the small bob.
     */
    private static final double WANDER_HEIGHT = 2.3;
    private static final double WANDER_HEIGHT_SWING = 0.6;
    /**
     * Fraction of the remaining gap the anchor closes per tick; an anchor 8 blocks off moves 2
     * blocks.
     */
    private static final double FOLLOW = 0.25;
    /** Distance kept from a wall blocking the orbit point. */
    private static final double WALL_MARGIN = 0.6;
    /**
     * Compared squared, so a gap beyond 16 blocks (256 squared) snaps.
     */
    private static final double SNAP_DISTANCE = 16.0;

    /**
     * Ticks between target scans while no target is held.
     */
    private static final int SCAN_INTERVAL = 5;
    /**
     * Cap on line-of-sight checks passed to firstInSight per scan.
     */
    private static final int LOS_CHECKS_PER_SCAN = 4;
    /**
     * Maximum degrees the gun turns per tick on each axis.
     */
    private static final float TURN_SPEED = 15.0f;
    /**
     * Yaw and pitch error must both be under this many degrees before rounds are fired.
     */
    private static final float FIRE_TOLERANCE = 4.0f;
    /**
     * Spread handed to both server rounds and client effects.
     */
    private static final float SPREAD = 2.0f;
    /**
     * Extra trace length past the target so rounds can hit things behind it.
     */
    private static final double TRACE_PAST_TARGET = 8.0;
    /** Backpack ammo is written at this cadence and immediately on recall or reload. */
    private static final int AMMO_WRITE_INTERVAL = 10;

    /**
     * One drone per carrier UUID, static and so shared across levels; entries are added in
     * onAddedToLevel and removed in onRemovedFromLevel.
     */
    private static final Map<UUID, GuardDogEntity> SERVER_DRONES = new HashMap<>();

    /**
     * Drops the index without discarding any drone.
     */
    public static void clearServerState() {
        SERVER_DRONES.clear();
    }

    // Server-side flight state ---------------------------------------------------------------
    @Nullable
    private LivingEntity owner;
    /**
     * The exact worn stack instance; flies compares by reference and writeAmmo writes into it.
     */
    private ItemStack pack = ItemStack.EMPTY;
    /**
     * Total rounds left; combatTick lowers it together with magazineRounds, which ends the sortie
     * at zero.
     */
    private int ammo;
    private int magazineRounds;
    /**
     * Set when rounds are spent, cleared by writeAmmo.
     */
    private boolean ammoDirty;
    /**
     * Counts down each ACTIVE tick; only at zero or below does a scan run.
     */
    private int scanCooldown;
    @Nullable
    private LivingEntity target;
    /**
     * Handed to every firstInSight call so the result can carry across scans.
     */
    private final Gunnery.Sightings sightings = new Gunnery.Sightings();
    /**
     * Fractional rounds owed; whole rounds are taken out when fired.
     */
    private double roundAccumulator;
    /**
     * Ticks since the last state change, counted separately on server and client.
     */
    private int stateTicks;

    /** Filtered wander anchor; null until first set. */
    @Nullable
    private Vec3 flightPos;
    /** Previous tick's wander anchor, for render interpolation. */
    private Vec3 flightPosO = Vec3.ZERO;

    // Gun orientation, synced through DATA_AIM_* -----------------------------------------------
    public float aimYaw;
    /**
     * Current and previous-tick aim in degrees; aimYaw is not kept within ±180.
     */
    public float aimPitch;
    public float aimYawO;
    public float aimPitchO;

    // Client-side shot simulation -------------------------------------------------------------
    private long clientSteppedAt = Long.MIN_VALUE;
    /**
     * Client-side fractional rounds, fed by the same rate as the server.
     */
    private double clientRoundAccumulator;
    private int clientShots;
    public float recoil;
    public float recoilO;
    /** The client simulation's own step counter. */
    private int clientSteps;
    /**
     * Step of the last simulated shot; muzzleFlash compares it with clientSteps.
     */
    private int lastShotStep = Integer.MIN_VALUE;

    /**
     * The drone ignores collisions and gravity and cannot be damaged; its position is set directly
     * each tick.
     */
    public GuardDogEntity(EntityType<? extends GuardDogEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
        this.setNoGravity(true);
        this.setInvulnerable(true);
    }

    /** Only living non-spectator players and armor stands carry a drone. */
    private static boolean canOwn(LivingEntity entity) {
        // Dead carriers and spectators fail, which recalls the drone.
        return entity.isAlive() && (entity instanceof ArmorStand
                || entity instanceof Player player && !player.isSpectator());
    }

    /**
     * Checks the item type only; the identity of the stack is checked in flies.
     */
    private static boolean wearsBackpack(LivingEntity entity) {
        return entity.getItemBySlot(EquipmentSlot.CHEST).getItem() instanceof GuardDogBackpackItem;
    }

    /**
     * Reconciles the carrier's worn backpack with its remembered drone: spawns a drone for a newly
     * worn backpack and recalls one whose backpack is gone or replaced.
     */
    public static void update(LivingEntity entity) {
        // Runs only on the server and only for players and armor stands.
        if (!(entity.level() instanceof ServerLevel level)
                || !(entity instanceof Player || entity instanceof ArmorStand)) {
            return;
        }
        GuardDogEntity drone = SERVER_DRONES.get(entity.getUUID());
        boolean wearing = canOwn(entity) && wearsBackpack(entity);

        // A drone is replaced when missing, removed, in another level or flying for a different
        // stack; the old one is recalled first so its ammo returns to its own stack.
        if (wearing && (drone == null || drone.isRemoved() || drone.level() != level
                || !drone.flies(entity))) {
            if (drone != null && !drone.isRemoved()) {
                drone.recall();
            }
            GuardDogEntity created = new GuardDogEntity(ModEntities.GUARD_DOG.get(), level);
            // The owner must be set before addFreshEntity, because onAddedToLevel registers the
            // drone only when owner is non-null.
            created.setOwner(entity);
            level.addFreshEntity(created);
        } else if (!wearing && drone != null && !drone.isRemoved()) {
            drone.recall();
        }
    }

    private void setOwner(LivingEntity entity) {
        owner = entity;
        entityData.set(DATA_OWNER, entity.getId());
        pack = entity.getItemBySlot(EquipmentSlot.CHEST);
        // Ammo and the first magazine are read from the stack at spawn.
        ammo = GuardDogBackpackItem.ammo(pack);
        magazineRounds = GuardDogBackpackItem.roundsInMagazine(ammo);

        // No stale rotation interpolates from a random spawn orientation into the first dock.
        aimYaw = aimYawO = entity.getYRot();
        // The synced yaw starts at the owner's heading so the client copy does not swing in from
        // zero.
        entityData.set(DATA_AIM_YAW, aimYaw);
        // Setting both the current and the previous anchor to the dock gives the first render
        // frames nothing to interpolate from.
        flightPos = flightPosO = dockPoint(entity, 0.0f);
        setPos(flightPos);
    }

    /** Identity, not type: swapping in another backpack stack gets a fresh drone. */
    private boolean flies(LivingEntity entity) {
        // Reference equality, not an item comparison.
        return entity.getItemBySlot(EquipmentSlot.CHEST) == pack;
    }

    @Nullable
    public LivingEntity owner() {
        // The server holds the owner directly; the client looks the synced id up in its level.
        if (owner != null) {
            return owner;
        }
        return level().getEntity(entityData.get(DATA_OWNER)) instanceof LivingEntity living ? living : null;
    }

    /** Exposed for pose rendering: 0 = fully docked, 1 = fully deployed. */
    public float deployProgress(float partialTicks) {
        // Linear progress over TRANSIT_TICKS, mapped by direction of travel and eased with
        // smoothstep; deploying at 2 ticks gives t 0.2 and a result of 0.04×2.6=0.104, at 5 ticks
        // 0.5.
        float t = Mth.clamp((stateTicks + partialTicks) / TRANSIT_TICKS, 0.0f, 1.0f);
        float p = switch (state()) {
            case STATE_DEPLOYING -> t;
            case STATE_RETURNING -> 1.0f - t;
            case STATE_RELOADING -> 0.0f;
            default -> 1.0f;
        };
        return p * p * (3.0f - 2.0f * p);
    }

    /** Dock point on the owner's back, near shoulder height. */
    public Vec3 dockPoint(LivingEntity entity, float partialTicks) {
        // (-sin, 0, cos) of the body yaw is the body's facing vector, so scaling by -0.4 puts the
        // dock 0.4 blocks behind, at 0.86 of the owner's height.
        float bodyYaw = Mth.rotLerp(partialTicks, entity.yBodyRotO, entity.yBodyRot) * Mth.DEG_TO_RAD;
        Vec3 side = new Vec3(-Mth.sin(bodyYaw), 0.0, Mth.cos(bodyYaw));
        return entity.getPosition(partialTicks)
                .add(side.scale(-0.4))
                .add(0.0, entity.getBbHeight() * 0.86, 0.0);
    }

    /** A deterministic, player-centered path, pulled in front of any wall between it and the owner's eyes. */
    private Vec3 wanderTarget(LivingEntity entity) {
        // Depends only on game time and entity id, so the client copy can compute the same orbit
        // itself.
        double t = level().getGameTime();
        int id = getId();
        // A per-id start angle, a slow turn of 0.01 radians per tick, and a sway of ±1.2 radians.
        double angle = phase(id, 0) + t * 0.01 + 1.2 * Math.sin(t * 0.023 + phase(id, 1));
        double radius = WANDER_RADIUS + WANDER_RADIUS_SWING * Math.sin(t * 0.017 + phase(id, 2));
        double height = WANDER_HEIGHT + WANDER_HEIGHT_SWING * Math.sin(t * 0.029 + phase(id, 3))
                + 0.08 * Math.sin(t * 0.15);
        Vec3 want = entity.position().add(Math.cos(angle) * radius, height, Math.sin(angle) * radius);

        Vec3 eye = entity.getEyePosition();
        // The ray runs from the owner's eyes to the orbit point against block colliders, ignoring
        // fluids.
        HitResult hit = level().clip(new ClipContext(eye, want,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        if (hit.getType() != HitResult.Type.MISS) {
            Vec3 ray = want.subtract(eye);
            double length = ray.length();
            // A wall 3 blocks out on a 4.5-block ray gives free 2.4, so the point moves to 2.4
            // blocks along the ray; the length guard avoids dividing by zero.
            double free = Math.max(0.0, eye.distanceTo(hit.getLocation()) - WALL_MARGIN);
            want = length < 1.0e-6 ? eye : eye.add(ray.scale(free / length));
        }
        return want;
    }

    /** Hashes the entity id into a per-wave phase offset in radians. */
    private static double phase(int id, int wave) {
        // Mixes the id and the wave index so each of the four waves gets its own offset; the low
        // 16 bits are then scaled to [0, 2π).
        long h = id * -7046029254386353131L ^ wave * -4417276706812531889L;
        h ^= h >>> 29;
        h *= -4658895280553007687L;
        h ^= h >>> 32;
        return (h & 0xffffL) / 65536.0 * Mth.TWO_PI;
    }

    private void advanceFlight(LivingEntity entity) {
        Vec3 target = wanderTarget(entity);
        // The first call starts from the current position.
        if (flightPos == null) {
            flightPos = position();
        }
        // After a large jump, e.g. a teleport, snap to the target instead of chasing it.
        if (flightPos.distanceToSqr(target) > SNAP_DISTANCE * SNAP_DISTANCE) {
            // The previous anchor is copied after the snap, so render interpolation does not sweep
            // across the jump.
            flightPos = target;
        }
        flightPosO = flightPos;
        // Exponential chase toward the target at FOLLOW per tick.
        flightPos = flightPos.add(target.subtract(flightPos).scale(FOLLOW));
    }

    /** Blends from the owner's current dock to the separately filtered wander anchor. */
    private Vec3 currentPosition(LivingEntity entity) {
        // Progress 0 sits on the dock and 1 on the anchor, so transits slide between the two.
        return flightPos == null ? position()
                : dockPoint(entity, 0.0f).lerp(flightPos, deployProgress(0.0f));
    }

    /** Interpolated form of the dock-to-anchor blend, for rendering. */
    public Vec3 renderPosition(float partialTicks) {
        // Falls back to vanilla interpolation until both owner and anchor are known.
        LivingEntity entity = owner();
        if (entity == null || flightPos == null) {
            return getPosition(partialTicks);
        }
        return dockPoint(entity, partialTicks)
                .lerp(flightPosO.lerp(flightPos, partialTicks), deployProgress(partialTicks));
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        // Defaults mean no owner, no target, not firing, and deploying.
        synched.define(DATA_OWNER, -1);
        synched.define(DATA_STATE, STATE_DEPLOYING);
        synched.define(DATA_TARGET, -1);
        synched.define(DATA_FIRING, false);
        synched.define(DATA_AIM_YAW, 0.0f);
        synched.define(DATA_AIM_PITCH, 0.0f);
    }

    public int state() {
        return entityData.get(DATA_STATE);
    }

    public boolean isFiring() {
        return entityData.get(DATA_FIRING);
    }

    @Nullable
    public Entity syncedTarget() {
        int id = entityData.get(DATA_TARGET);
        return id < 0 ? null : level().getEntity(id);
    }

    private void setState(int state) {
        // Resetting the counter restarts the deploy and return timing for the new state.
        entityData.set(DATA_STATE, state);
        stateTicks = 0;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_STATE.equals(accessor)) {
            // Keeps the client's deployProgress in step with the server transition.
            stateTicks = 0;
        }
    }

    private void setFiring(boolean firing) {
        // Writes only on a change.
        if (entityData.get(DATA_FIRING) != firing) {
            entityData.set(DATA_FIRING, firing);
        }
    }

    /**
     * Re-syncs the aim only once it has drifted past AIM_SYNC_EPSILON, so an idle gun does not
     * send metadata every tick.
     */
    private void syncAim() {
        // Yaw error is wrapped so 359 against 1 counts as 2 degrees; pitch does not wrap.
        if (Math.abs(Mth.wrapDegrees(entityData.get(DATA_AIM_YAW) - aimYaw)) > AIM_SYNC_EPSILON
                || Math.abs(entityData.get(DATA_AIM_PITCH) - aimPitch) > AIM_SYNC_EPSILON) {
            entityData.set(DATA_AIM_YAW, aimYaw);
            entityData.set(DATA_AIM_PITCH, aimPitch);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            // Marks this frame as stepped so simulateIfMissed does not step the drone again.
            clientSteppedAt = ClientSimulation.frame();
            clientStep();
            return;
        }

        ServerLevel level = (ServerLevel) level();
        LivingEntity entity = owner;
        // Any break in ownership recalls the drone, including an owner field that setOwner never
        // filled.
        if (entity == null || entity.isRemoved() || !canOwn(entity)
                || entity.level() != level || !wearsBackpack(entity)) {
            recall();
            return;
        }
        // Same item type but a new stack: the drone is recalled and update spawns a fresh one
        // bound to the new stack.
        if (!flies(entity)) {
            recall();
            update(entity);
            return;
        }

        stateTicks++;
        aimYawO = aimYaw;
        aimPitchO = aimPitch;
        advanceFlight(entity);
        setPos(currentPosition(entity));

        // Outside combat the gun eases back to the owner's heading.
        if (state() != STATE_ACTIVE) {
            setFiring(false);
            steer(entity.getYRot(), 0.0f);
            syncAim();
        }

        switch (state()) {
            case STATE_DEPLOYING -> {
                if (stateTicks >= TRANSIT_TICKS) {
                    setState(STATE_ACTIVE);
                }
            }
            case STATE_ACTIVE -> combatTick(level, entity);
            case STATE_RETURNING -> {
                if (stateTicks >= TRANSIT_TICKS) {
                    setState(STATE_RELOADING);
                }
            }
            case STATE_RELOADING -> {
                // Seconds are turned into ticks minus 20 and floored at 0; 3 seconds gives
                // 60-20=40 ticks after the 10-tick return.
                int reloadTicks = Math.max(0,
                        (int) Math.round(Config.GUARD_DOG_RELOAD_SECONDS.get() * 20.0) - 20);
                if (stateTicks >= reloadTicks) {
                    reload(level, entity);
                }
            }
            default -> {
            }
        }
        // Ammo changes are flushed to the backpack stack periodically.
        if (ammoDirty && tickCount % AMMO_WRITE_INTERVAL == 0) {
            writeAmmo();
        }
    }

    private void combatTick(ServerLevel level, LivingEntity entity) {
        // An empty magazine clears the target and sends the drone home to reload.
        if (magazineRounds <= 0) {
            setFiring(false);
            target = null;
            entityData.set(DATA_TARGET, -1);
            setState(STATE_RETURNING);
            return;
        }

        double range = Config.GUARD_DOG_RANGE.get();
        // Drop a target that left range or sight and rescan soon; otherwise keep its visible aim point.
        Vec3 sight = null;
        // sightPoint runs only for a target still valid; a null result means it is out of view, so
        // it is dropped.
        if (target != null
                && (!isValidTarget(target, range)
                || (sight = Gunnery.sightPoint(level, position(), target, this)) == null)) {
            target = null;
            entityData.set(DATA_TARGET, -1);
            // Forces a rescan within two ticks instead of the full interval.
            scanCooldown = Math.min(scanCooldown, 2);
        }
        // The cooldown keeps counting while a target is held, but scans happen only without one.
        if (--scanCooldown <= 0) {
            scanCooldown = SCAN_INTERVAL;
            if (target == null) {
                scan(level, range);
                if (target != null) {
                    sight = Gunnery.sightPoint(level, position(), target, this);
                }
            }
        }

        boolean aligned;
        if (target != null) {
            // The box center is used when the new target had no visible point.
            aligned = steerTowards(sight != null ? sight : target.getBoundingBox().getCenter());
        } else {
            steer(entity.getYRot(), 0.0f);
            aligned = false;
        }
        syncAim();
        // The client fires only while the gun is aligned.
        setFiring(aligned);
        if (!aligned) {
            // Clearing the remainder keeps partial rounds from carrying over a pause.
            roundAccumulator = 0.0;
            return;
        }

        // At 10 rounds per second this adds 0.5 per tick, one round every second tick; at 30 it
        // alternates 1 and 2 rounds; rounds are capped by the magazine.
        roundAccumulator += Config.GUARD_DOG_ROUNDS_PER_SECOND.get() / 20.0;
        int rounds = Math.min((int) roundAccumulator, magazineRounds);
        if (rounds <= 0) {
            return;
        }
        roundAccumulator -= rounds;
        magazineRounds -= rounds;
        ammo -= rounds;
        ammoDirty = true;

        // With a range of 24 and a target 5 blocks away, min(28, 13) gives a 13-block trace.
        double traceRange = Math.min(range + 4.0,
                Math.sqrt(distanceToSqr(target)) + TRACE_PAST_TARGET);
        // Rounds start 0.4 blocks out along the aim.
        Vec3 muzzle = position().add(Vec3.directionFromRotation(aimPitch, aimYaw).scale(0.4));
        boolean friendlyFire = Config.SENTRY_FRIENDLY_FIRE.get();
        DamageSource source = ModDamageTypes.source(level, ModDamageTypes.GUARD_DOG, this, entity);
        // Rounds pass through the owner, sentries and armor stands, and through players unless
        // friendly fire is on.
        Gunnery.fireRounds(level, this, muzzle, aimYaw, aimPitch, SPREAD, rounds, traceRange,
                Config.GUARD_DOG_DAMAGE.get().floatValue(), source,
                e -> e != entity
                        && !(e instanceof SentryEntity)
                        && !(e instanceof ArmorStand)
                        && (friendlyFire || !(e instanceof Player)));
    }

    private boolean isValidTarget(LivingEntity entity, double range) {
        // Hostility is decided by Gunnery; range is compared squared.
        return Gunnery.isHostile(entity) && entity.distanceToSqr(this) <= range * range;
    }

    private boolean canSee(ServerLevel level, LivingEntity entity) {
        return Gunnery.canSee(level, position(), entity, this);
    }

    private void scan(ServerLevel level, double range) {
        // Candidates come from a box inflated by range and are sorted nearest first, so
        // firstInSight tries the closest ones within its LOS_CHECKS_PER_SCAN limit.
        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(range), e -> isValidTarget(e, range));
        candidates.sort(Comparator.comparingDouble(this::distanceToSqr));
        target = Gunnery.firstInSight(level, position(), this, candidates,
                LOS_CHECKS_PER_SCAN, sightings);
        if (target != null) {
            entityData.set(DATA_TARGET, target.getId());
        }
    }

    private boolean steerTowards(Vec3 point) {
        Vec3 from = position();
        double dx = point.x - from.x;
        double dy = point.y - from.y;
        double dz = point.z - from.z;
        // Yaw 0 faces +z, and a point on +x gives atan2(-1, 0) = -90°; pitch is negative when
        // aiming up.
        float wantYaw = (float) (Mth.atan2(-dx, dz) * Mth.RAD_TO_DEG);
        float wantPitch = (float) (-Mth.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * Mth.RAD_TO_DEG);
        steer(wantYaw, wantPitch);
        // Alignment is judged after this tick's turn.
        return Math.abs(Mth.wrapDegrees(wantYaw - aimYaw)) < FIRE_TOLERANCE
                && Math.abs(wantPitch - aimPitch) < FIRE_TOLERANCE;
    }

    private void steer(float wantYaw, float wantPitch) {
        // Yaw turns the short way; at aim 170 with want -170 the wrapped error is 20, clamped to
        // 15, giving 185.
        aimYaw += Mth.clamp(Mth.wrapDegrees(wantYaw - aimYaw), -TURN_SPEED, TURN_SPEED);
        aimPitch += Mth.clamp(wantPitch - aimPitch, -TURN_SPEED, TURN_SPEED);
    }

    private void reload(ServerLevel level, LivingEntity entity) {
        // Ammo is written first so the stack is current before the drone is discarded or
        // redeploys.
        writeAmmo();
        if (ammo <= 0) {
            // Out of ammo: the backpack is used up.
            entity.setItemSlot(EquipmentSlot.CHEST, ItemStack.EMPTY);
            level.playSound(null, entity.getX(), entity.getY(), entity.getZ(),
                    SoundEvents.ITEM_BREAK,
                    SoundSource.PLAYERS, 0.8f, 0.8f);
            if (entity instanceof Player player) {
                player.displayClientMessage(Component.translatable("message.mcdivers.guard_dog_empty")
                        .withStyle(ChatFormatting.GRAY), true);
            }
            discard();
            return;
        }
        // The magazine is refilled from the remaining ammo and the drone deploys again.
        magazineRounds = GuardDogBackpackItem.roundsInMagazine(ammo);
        level.playSound(null, getX(), getY(), getZ(),
                SoundEvents.CROSSBOW_LOADING_END,
                SoundSource.PLAYERS, 0.8f, 1.2f);
        setState(STATE_DEPLOYING);
    }

    private void writeAmmo() {
        // Writes only into a backpack stack whose stored ammo differs.
        if (!pack.isEmpty() && pack.getItem() instanceof GuardDogBackpackItem
                && GuardDogBackpackItem.ammo(pack) != ammo) {
            GuardDogBackpackItem.setAmmo(pack, ammo);
        }
        ammoDirty = false;
    }

    private void recall() {
        // Only the server owns ammo, so the client copy just discards.
        if (!level().isClientSide()) {
            writeAmmo();
        }
        discard();
    }

    /** Client copies join the client simulation; server drones are indexed by their owner's UUID. */
    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (level().isClientSide()) {
            ClientSimulation.add(this);
        } else if (owner != null) {
            // Indexed only when an owner was set before the drone was added.
            SERVER_DRONES.put(owner.getUUID(), this);
        }
    }

    /** Unregisters the drone and, on the server, flushes its ammo to the backpack. */
    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (level().isClientSide()) {
            ClientSimulation.remove(this);
        } else if (owner != null) {
            // The two-argument remove leaves a newer drone for the same owner registered.
            SERVER_DRONES.remove(owner.getUUID(), this);
            writeAmmo();
        }
    }

    @Override
    public void simulateIfMissed(long frame) {
        // Steps a client drone that missed its regular tick this frame, saving old position and
        // rotation first so interpolation stays smooth.
        if (clientSteppedAt != frame) {
            setOldPosAndRot();
            clientSteppedAt = frame;
            clientStep();
        }
    }

    // -- Client presentation simulation: recoil, particles, muzzle flash, sounds, state clocks ---
    private void clientStep() {
        stateTicks++;
        clientSteps++;
        recoilO = recoil;
        // Recoil decays from 1 to about 0.09 in three steps.
        recoil *= 0.45f;
        aimYawO = aimYaw;
        aimPitchO = aimPitch;
        // The shortest-way delta to the synced yaw keeps aimYaw continuous, so interpolating from
        // aimYawO never spins the long way round.
        aimYaw += Mth.wrapDegrees(entityData.get(DATA_AIM_YAW) - aimYaw);
        aimPitch = entityData.get(DATA_AIM_PITCH);

        // The client flies the drone itself from the owner's position.
        LivingEntity entity = owner();
        if (entity != null) {
            advanceFlight(entity);
            setPos(currentPosition(entity));
        }

        if (!isFiring()) {
            clientRoundAccumulator = 0.0;
            return;
        }
        // Without a loaded config the client assumes 0.4 rounds per step.
        clientRoundAccumulator += Config.loaded()
                ? Config.GUARD_DOG_ROUNDS_PER_SECOND.get() / 20.0 : 0.4;
        int rounds = (int) clientRoundAccumulator;
        if (rounds <= 0) {
            return;
        }
        clientRoundAccumulator -= rounds;
        // Full recoil, and muzzleFlash is true until the next step.
        recoil = 1.0f;
        lastShotStep = clientSteps;

        // Effects use the clamped gun pitch so muzzle and port match the rendered barrel.
        float pitch = GuardDogGeometry.gunPitch(aimPitch);
        Vec3 muzzle = position().add(
                GuardDogGeometry.gunPoint(aimYaw, pitch, GuardDogGeometry.MUZZLE));
        Vec3 port = position().add(
                GuardDogGeometry.gunPoint(aimYaw, pitch, GuardDogGeometry.PORT));
        level().addParticle(ParticleTypes.SMOKE, muzzle.x, muzzle.y, muzzle.z,
                0.0, 0.02, 0.0);
        // GunEffects returns the updated shot counter, which is fed back on the next call.
        clientShots = GunEffects.fire(this, GunEffects.Weapon.GUARD_DOG, muzzle, port,
                aimYaw, aimPitch, SPREAD, syncedTarget(), rounds, clientShots);
        level().playLocalSound(muzzle.x, muzzle.y, muzzle.z, ModSounds.SENTRY_FIRE.get(),
                SoundSource.PLAYERS, 0.8f, 1.25f + random.nextFloat() * 0.1f, false);
    }

    public float recoil(float partialTicks) {
        return Mth.lerp(partialTicks, recoilO, recoil);
    }

    public boolean muzzleFlash() {
        return lastShotStep == clientSteps;
    }

    // The client positions the drone itself, so server position and motion updates are ignored there.
    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // The client positions the drone from the owner, so server position updates would fight
        // it.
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

    @Override
    public boolean hurt(DamageSource source, float amount) {
        // Nothing damages the drone.
        return false;
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Drawn within 96 blocks.
        return distance < 96.0 * 96.0;
    }

    /**
     * Nothing is saved; ammo lives in the backpack, and update recreates the drone.
     */
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }
}
