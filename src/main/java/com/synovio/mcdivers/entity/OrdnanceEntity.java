package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.client.ClientHooks;
import com.synovio.mcdivers.compat.SuperbWarfare;
import com.synovio.mcdivers.item.OneTrueFlagItem;
import com.synovio.mcdivers.network.DustCloudPacket;
import com.synovio.mcdivers.network.StratagemExplosionPacket;
import com.synovio.mcdivers.platform.Network;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModSounds;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Vector3f;

/**
 * One piece of incoming ordnance — an orbital shell, a bomb or a hellpod.
 * All kinds fly the same ballistic arc; {@link Kind} sets how fast it falls,
 * how hard it explodes and what it does on landing.
 */
public class OrdnanceEntity extends Projectile implements ClientSimulation.Simulated {
    /**
     * Constructor arguments are power, gravity per tick, render scale and dust-cloud radius.
     * HELLPOD's power of 0 means detonate() never explodes it.
     */
    public enum Kind {
        /** Orbital strike shell; flies without gravity. */
        ORBITAL_SHELL(6.0f, 0.0, 1.6f, 0f),
        /** Walking-barrage shell: same strike, a fraction of the power. */
        BARRAGE_SHELL(3.5f, 0.0, 1.0f, 4.5f),
        /** Heavier orbital shell. */
        HEAVY_SHELL(7.8f, 0.0, 1.8f, 10.4f),
        /** Eagle bomb. */
        EAGLE_BOMB(3.5f, 0.08, 1.0f, 0f),
        /** Carpet-bomber bomb. */
        CARPET_BOMB(8.0f, 0.08, 1.0f, 5.5f),
        /** 500 kg Eagle bomb: the strongest blast; buries itself on impact
         * when launched with a fuse. */
        EAGLE_500KG(12.0f, 0.08, 2.4f, 11.0f),
        /** Hellpod: not a bomb — a supply pod or a deployed sentry arriving on
         * a stratagem. Detonates nothing; crushes whoever was standing
         * where it lands instead. See {@link #hellpod} and {@link #landHellpod}. */
        HELLPOD(0f, 0.0, 1.0f, 3.0f);

        private final float power;
        private final double gravity;
        private final float scale;
        /** >0 → the landing sends a dust-cloud burst of this radius. */
        private final float dustRadius;

        Kind(float power, double gravity, float scale, float dustRadius) {
            this.power = power;
            this.gravity = gravity;
            this.scale = scale;
            this.dustRadius = dustRadius;
        }

        public double gravity() {
            return gravity;
        }

        public float scale() {
            return scale;
        }

        public boolean isOrbitalShell() {
            return this == ORBITAL_SHELL || this == BARRAGE_SHELL || this == HEAVY_SHELL;
        }
    }

    private static final EntityDataAccessor<Integer> DATA_KIND =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.INT);
    private static final EntityDataAccessor<Boolean> DATA_LANDED =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.BOOLEAN);
    // Full launch state, so the client flies its own copy of the shell.
    private static final EntityDataAccessor<Long> DATA_LAUNCH_X =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_LAUNCH_Y =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Long> DATA_LAUNCH_Z =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.LONG);
    private static final EntityDataAccessor<Vector3f> DATA_LAUNCH_VELOCITY =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Long> DATA_LAUNCH_TIME =
            SynchedEntityData.defineId(OrdnanceEntity.class, EntityDataSerializers.LONG);

    private static final double EMBED_DEPTH = 0.5;
    private static final int MAX_LIFETIME = 20 * 20; // safety net against runaway shells
    private static final double DUST_VISIBLE_RANGE = 160.0;
    /** Extra margin around entity hitboxes for the swept entity hit test. */
    private static final float ENTITY_HIT_MARGIN = 0.3f;

    /** Fuse countdown (server only); 0 = not armed, detonates on contact. */
    private int fuseTicks;

    /** The hellpod-only data: what arrives when this lands. */
    @Nullable
    private Entity podOwner;
    private float podYaw;
    private ItemStack podItem = ItemStack.EMPTY;

    /** The sentry type a sentry pod deploys. */
    private SentryType podSentry = SentryType.MACHINE_GUN;

    /** Set by {@link #withBeacon}: the beacon this pod was called in by. */
    @Nullable
    private StratagemBeaconEntity podBeacon;

    /** Damage dealt to everything under a landing hellpod. */
    private static final float HELLPOD_CRUSH_DAMAGE = 240.0f;
    private static final double HELLPOD_CRUSH_RADIUS = 1.6;
    /** Dedupes server steps that share a game tick (the entity tick and
     * {@link #tickServerOrdnance} both step the entity). */
    private long lastServerStep = Long.MIN_VALUE;
    private int serverAge;

    private float explosionPower;

    /** Every server-side ordnance entity, stepped by {@link #tickServerOrdnance}. */
    private static final Set<OrdnanceEntity> SERVER_ORDNANCE = new HashSet<>();

    public static void clearServerState() {
        SERVER_ORDNANCE.clear();
    }

    public OrdnanceEntity(EntityType<? extends OrdnanceEntity> type, Level level) {
        super(type, level);
        // Movement and collision are handled by moveHit and the step methods, not by vanilla
        // entity physics.
        noPhysics = true;
    }

    public OrdnanceEntity(Level level, Kind kind, Vec3 pos, Vec3 velocity, Entity owner) {
        this(level, kind, pos, velocity, owner, 0);
    }

    public OrdnanceEntity(Level level, Kind kind, Vec3 pos, Vec3 velocity, @Nullable Entity owner, int fuseTicks) {
        this(ModEntities.ORDNANCE.get(), level);
        this.entityData.set(DATA_KIND, kind.ordinal());
        this.fuseTicks = fuseTicks;
        setOwner(owner);
        setPos(pos);
        setDeltaMovement(velocity);
        updateRotation();
        // Sync the launch state so the client can simulate the flight itself.
        this.entityData.set(DATA_LAUNCH_X, Double.doubleToRawLongBits(pos.x));
        this.entityData.set(DATA_LAUNCH_Y, Double.doubleToRawLongBits(pos.y));
        this.entityData.set(DATA_LAUNCH_Z, Double.doubleToRawLongBits(pos.z));
        this.entityData.set(DATA_LAUNCH_VELOCITY,
                new Vector3f((float) velocity.x, (float) velocity.y, (float) velocity.z));
        this.entityData.set(DATA_LAUNCH_TIME, level.getGameTime());
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        synched.define(DATA_KIND, 0);
        synched.define(DATA_LANDED, false);
        synched.define(DATA_LAUNCH_X, 0L);
        synched.define(DATA_LAUNCH_Y, 0L);
        synched.define(DATA_LAUNCH_Z, 0L);
        synched.define(DATA_LAUNCH_VELOCITY, new Vector3f());
        // Long.MIN_VALUE marks "no launch data yet". Entities built through the bare type
        // constructor keep it, and hasLaunchData() then reports false.
        synched.define(DATA_LAUNCH_TIME, Long.MIN_VALUE);
    }

    /** Analytic position at {@code steps} ticks after launch — the gravity
     * term is the arithmetic series sum of the per-tick fall accumulation. */
    private Vec3 flightPosition(int steps) {
        // Worked example: a bomb with gravity 0.08 after 10 steps has fallen 0.08 * 10 * 11 / 2 =
        // 4.4 blocks below its straight-line path. This matches the server exactly because
        // serverStep adds gravity before moving, so step k moves by v - g*k.
        Vector3f v = this.entityData.get(DATA_LAUNCH_VELOCITY);
        double g = kind().gravity();
        return new Vec3(
                Double.longBitsToDouble(this.entityData.get(DATA_LAUNCH_X)) + v.x() * steps,
                Double.longBitsToDouble(this.entityData.get(DATA_LAUNCH_Y)) + v.y() * steps - g * steps * (steps + 1) / 2.0,
                Double.longBitsToDouble(this.entityData.get(DATA_LAUNCH_Z)) + v.z() * steps);
    }

    private Vec3 flightVelocity(int steps) {
        Vector3f v = this.entityData.get(DATA_LAUNCH_VELOCITY);
        return new Vec3(v.x(), v.y() - kind().gravity() * steps, v.z());
    }

    private boolean hasLaunchData() {
        return this.entityData.get(DATA_LAUNCH_TIME) != Long.MIN_VALUE;
    }

    private boolean isLanded() {
        return this.entityData.get(DATA_LANDED);
    }

    /** Power of the explosion this ordnance set off; 0 until it detonates. */
    float explosionPower() {
        return explosionPower;
    }

    /** A hellpod that deploys a sentry of type {@code sentry} on landing. */
    public static OrdnanceEntity hellpod(Level level, Vec3 pos, Vec3 velocity, @Nullable Entity owner,
            float sentryYaw, SentryType sentry) {
        OrdnanceEntity pod = new OrdnanceEntity(level, Kind.HELLPOD, pos, velocity, owner, 0);
        pod.podOwner = owner;
        pod.podYaw = sentryYaw;
        pod.podSentry = sentry;
        return pod;
    }

    /** Links this pod to the beacon that called it in and lets the beacon
     * track it. */
    public OrdnanceEntity withBeacon(StratagemBeaconEntity beacon) {
        this.podBeacon = beacon;
        beacon.track(this);
        return this;
    }

    /** A hellpod that delivers a copy of {@code item} on landing. */
    public static OrdnanceEntity hellpod(Level level, Vec3 pos, Vec3 velocity, @Nullable Entity owner,
            ItemStack item) {
        OrdnanceEntity pod = new OrdnanceEntity(level, Kind.HELLPOD, pos, velocity, owner, 0);
        pod.podOwner = owner;
        // The pod keeps its own copy, so later changes to the caller's stack don't alter what is
        // delivered.
        pod.podItem = item.copy();
        return pod;
    }

    // =========================================================================
    // Hellpod fall
    // =========================================================================

    /** The top of the collision shapes stacked at the landing point (up to
     * four blocks), or the landing height itself if there are none. */
    private static Vec3 groundAt(ServerLevel level, Vec3 at) {
        // The 0.001 lift makes a hit exactly on a block top resolve to the space above it, not the
        // block it landed on. At most four stacked shapes are climbed, e.g. a slab on top of a
        // full block.
        BlockPos pos = BlockPos.containing(at.x, at.y + 0.001, at.z);
        double y = at.y;
        for (int i = 0; i < 4; i++) {
            VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
            if (shape.isEmpty()) break;
            y = pos.getY() + shape.max(Direction.Axis.Y);
            pos = pos.above();
        }
        return new Vec3(at.x, y, at.z);
    }

    /**
     * The kind is synced as its ordinal, so reordering the enum constants changes what every
     * synced value means. Any out-of-range index falls back to ORBITAL_SHELL.
     */
    public Kind kind() {
        Kind[] kinds = Kind.values();
        int i = this.entityData.get(DATA_KIND);
        return i >= 0 && i < kinds.length ? kinds[i] : Kind.ORBITAL_SHELL;
    }

    /** Steps every live server ordnance entity in {@code level}. */
    public static void tickServerOrdnance(ServerLevel level) {
        if (SERVER_ORDNANCE.isEmpty()) return;
        // Iterates over a copy because serverStep can discard the entity, and removal takes it out
        // of SERVER_ORDNANCE mid-loop. The level check is needed because one set holds ordnance
        // from every level.
        for (OrdnanceEntity ordnance : List.copyOf(SERVER_ORDNANCE)) {
            if (ordnance.level() == level && !ordnance.isRemoved()) {
                ordnance.serverStep(level);
            }
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide()) {
            serverStep((ServerLevel) level());
            return;
        }
        this.clientSteppedAt = ClientSimulation.frame();
        clientStep();
    }

    @Override
    public void simulateIfMissed(long frame) {
        if (this.clientSteppedAt != frame) {
            // Resets the previous position first, so rendering interpolates from where the entity
            // is now rather than from a stale frame.
            setOldPosAndRot();
            this.clientSteppedAt = frame;
            clientStep();
        }
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) SERVER_ORDNANCE.add(this);
        else ClientSimulation.add(this);
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) SERVER_ORDNANCE.remove(this);
        else ClientSimulation.remove(this);
    }

    /** Clipped sweep for the whole movement vector, so fast ordnance can't
     * tunnel through thin floors or walls. */
    private HitResult moveHit() {
        Vec3 delta = getDeltaMovement();
        // Start the clip slightly behind the current position along the
        // direction of travel.
        Vec3 back = delta.lengthSqr() > 1.0E-8 ? delta.normalize().scale(0.1) : Vec3.ZERO;
        Vec3 to = position().add(delta);
        HitResult blockHit = level().clip(new ClipContext(position().subtract(back), to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
        // Entities are queried only up to where the terrain stopped us, so an
        // entity behind a block can never out-hit it.
        Vec3 end = blockHit.getType() != HitResult.Type.MISS ? blockHit.getLocation() : to;
        EntityHitResult entityHit = ProjectileUtil.getEntityHitResult(level(), this,
                position(), end, getBoundingBox().expandTowards(delta).inflate(1.0),
                this::canHitEntity, ENTITY_HIT_MARGIN);
        return entityHit != null ? entityHit : blockHit;
    }

    // --- Client-side simulation ---

    private long clientSteppedAt = Long.MIN_VALUE;
    private int clientSteps = -1;
    /** Set once the launch data has been seen on the client, so the launch
     * effect plays only once. */
    private boolean clientLaunchSeen;
    /** Only launches this close to the entity's position get the launch flash. */
    private static final double LAUNCH_FLASH_MAX_DISTANCE = 16.0;
    private boolean clientLanded;

    @Override
    public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
        super.onSyncedDataUpdated(values);
        if (level().isClientSide() && !this.clientLaunchSeen && hasLaunchData()) {
            this.clientLaunchSeen = true;
            Kind kind = kind();
            // The flash only plays when the entity is still within 16 blocks of its launch point,
            // so a client that starts tracking a shell mid-flight skips it. The direction is the
            // reversed launch velocity, pointing back the way the shell came.
            if (kind.isOrbitalShell() && position().distanceToSqr(flightPosition(0)) < LAUNCH_FLASH_MAX_DISTANCE * LAUNCH_FLASH_MAX_DISTANCE) {
                Vector3f v = this.entityData.get(DATA_LAUNCH_VELOCITY);
                ClientHooks.orbitalShellFired(new Vec3(-v.x(), -v.y(), -v.z()).normalize(), kind != Kind.BARRAGE_SHELL);
            }
        }
    }

    @Override
    public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
        // Landed shells snap to the server's resting spot; in flight, our own
        // arc is the truth and the position syncs are discarded.
        if (!level().isClientSide() || isLanded() || !hasLaunchData()) {
            super.lerpTo(x, y, z, yRot, xRot, steps);
        }
    }

    @Override
    public void lerpMotion(double x, double y, double z) {
        if (!level().isClientSide() || isLanded() || !hasLaunchData()) {
            super.lerpMotion(x, y, z);
        }
    }

    /** One tick of client-side flight: step along our own analytic arc, check
     * the same swept clip the server uses, embed on impact, and trail smoke. */
    private void clientStep() {
        Kind kind = kind();
        // clientLanded lets the client stop at its own predicted impact before the server's
        // DATA_LANDED update arrives.
        if (isLanded() || this.clientLanded) {
            tickLanded(kind);
            return;
        }
        if (!hasLaunchData()) return;

        // The first step starts from the ticks elapsed since launch; after
        // that the counter advances by one per step, capped at the lifetime.
        this.clientSteps = this.clientSteps < 0
                ? (int) Mth.clamp(level().getGameTime() - this.entityData.get(DATA_LAUNCH_TIME) + 1, 0, MAX_LIFETIME)
                : Math.min(this.clientSteps + 1, MAX_LIFETIME);
        int steps = this.clientSteps;

        Vec3 next = flightPosition(steps);
        // The delta here is the jump to the next arc point, so moveHit sweeps the same segment the
        // server moved along.
        setDeltaMovement(next.subtract(position()));
        HitResult clientHit = moveHit();
        if (clientHit.getType() == HitResult.Type.BLOCK) {
            // The 500 kg bomb is buried like on the server; every other kind
            // rests at the hit itself.
            setPos(kind == Kind.EAGLE_500KG
                    ? embedded(flightVelocity(steps), clientHit.getLocation())
                    : clientHit.getLocation());
            setDeltaMovement(Vec3.ZERO);
            this.clientLanded = true;
            return;
        }
        setPos(next);
        setDeltaMovement(flightVelocity(steps));
        updateRotation();
        // Half a step behind the nose so we never sit inside our own tip.
        Vec3 back = position().subtract(getDeltaMovement().scale(0.5));
        level().addParticle(ParticleTypes.LARGE_SMOKE, back.x, back.y, back.z, 0.0, 0.02, 0.0);
        // Orbital shells also trail flame beside the smoke.
        if (kind.isOrbitalShell()) {
            level().addParticle(ParticleTypes.FLAME, back.x, back.y, back.z, 0.0, 0.0, 0.0);
        }
    }

    /** One server-side step of flight, at most once per game tick. */
    private void serverStep(ServerLevel level) {
        long now = level.getGameTime();
        // Both tick() and tickServerOrdnance call this method. Without the check, gravity and the
        // fuse would advance twice in one tick.
        if (now == this.lastServerStep) return;
        this.lastServerStep = now;

        Kind kind = kind();
        if (isLanded()) {
            tickLanded(kind);
            return;
        }
        setDeltaMovement(getDeltaMovement().add(0.0, -kind.gravity(), 0.0));
        HitResult hit = moveHit();

        // Hellpods deliver their payload instead of exploding.
        if (hit.getType() != HitResult.Type.MISS && kind == Kind.HELLPOD) {
            landHellpod(level, hit.getLocation());
            return;
        }
        if (hit.getType() != HitResult.Type.MISS) {
            // Ordnance with a fuse sticks into the ground instead of exploding
            // and detonates when the fuse runs out.
            if (fuseTicks > 0) {
                setPos(embedded(hit.getLocation()));
                setDeltaMovement(Vec3.ZERO);
                this.entityData.set(DATA_LANDED, true);
                level().playSound(null, getX(), getY(), getZ(), ModSounds.BOMB_LAND.get(),
                        SoundSource.HOSTILE, 3.0f, 0.6f);
                return;
            }
            setPos(hit.getLocation());
            detonate(level, kind);
            return;
        }
        Vec3 next = position().add(getDeltaMovement());
        BlockPos nextPos = BlockPos.containing(next);
        // Flying into an unloaded chunk removes the shell without detonating it.
        if (!LoadedChunks.isReady(level, nextPos)) {
            discard();
            return;
        }
        setPos(next);
        updateRotation();
        // MAX_LIFETIME is 400 ticks. Whichever comes first, that limit or falling 16 blocks below
        // the build floor, removes the shell without an explosion.
        if (++serverAge > MAX_LIFETIME || getY() < level.getMinBuildHeight() - 16) {
            discard();
        }
    }

    private Vec3 embedded(Vec3 hit) {
        return embedded(getDeltaMovement(), hit);
    }

    /** The hit point pushed {@link #EMBED_DEPTH} further along the direction of travel. */
    private static Vec3 embedded(Vec3 velocity, Vec3 hit) {
        // Near-zero velocity has no usable direction, so the hit point is returned unchanged.
        return velocity.lengthSqr() < 1.0E-6 ? hit : hit.add(velocity.normalize().scale(EMBED_DEPTH));
    }

    private void landHellpod(ServerLevel level, Vec3 at) {
        // Everything standing where the pod lands is crushed.
        DamageSource crush = ModDamageTypes.source(level, ModDamageTypes.HELLPOD, this, this.podOwner);
        // The crush box is 3.2 blocks wide on each horizontal axis and 3 blocks tall, centred on
        // the landing point.
        for (LivingEntity anyone : level.getEntitiesOfClass(LivingEntity.class,
                new AABB(at, at).inflate(HELLPOD_CRUSH_RADIUS, 1.5, HELLPOD_CRUSH_RADIUS))) {
            anyone.hurt(crush, HELLPOD_CRUSH_DAMAGE);
        }
        setPos(at);
        sendDustCloud(level, Kind.HELLPOD.dustRadius);
        level.playSound(null, at.x, at.y, at.z, ModSounds.BOMB_LAND.get(),
                SoundSource.HOSTILE, 4.0F, 0.8F);
        // The payload is placed on the ground surface at the landing point.
        Vec3 ground = groundAt(level, at);
        // Payload priority: a flag item first, then any other non-empty item, and otherwise a
        // sentry. Only the sentry branch notifies the beacon.
        if (this.podItem.getItem() instanceof OneTrueFlagItem) {
            PlantedFlagEntity.deliver(level, ground, this.podItem, this.podOwner);
        } else if (!this.podItem.isEmpty()) {
            SupplyPodEntity.deliver(level, ground, this.podItem, this.podOwner);
        } else {
            SentryEntity sentry = SentryEntity.deploy(level, this.podSentry, ground,
                    this.podOwner, this.podYaw);
            level.addFreshEntity(sentry);
            // The call-in was answered: let the beacon finish a second later.
            if (this.podBeacon != null && !this.podBeacon.isRemoved()) {
                // 20 ticks is one second.
                this.podBeacon.finishAt(level.getGameTime() + 20);
            }
        }
        discard();
    }

    private void tickLanded(Kind kind) {
        if (level().isClientSide()) {
            // A buried fuse smokes the ground until the blast.
            level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 0.8, getZ(), 0.0, 0.05, 0.0);
            if (random.nextBoolean()) {
                level().addParticle(ParticleTypes.SMALL_FLAME, getX(), getY() + 0.6, getZ(), 0.0, 0.02, 0.0);
            }
            return;
        }
        // Runs once per server tick while landed. A fuse of 40 detonates 40 ticks after burial.
        if (--fuseTicks <= 0) {
            detonate((ServerLevel) level(), kind);
        }
    }

    private void detonate(ServerLevel level, Kind kind) {
        if (kind.dustRadius > 0.0f) {
            sendDustCloud(level, kind.dustRadius);
        }
        // Example: the 500 kg bomb with a multiplier of 1.5 gives 18. A multiplier of 0 turns
        // every detonation into a silent removal. explosionPower stays 0 in that case.
        float power = (float) (kind.power * Config.EXPLOSION_POWER_MULTIPLIER.get());
        if (power > 0.0f) {
            this.explosionPower = power;
            Level.ExplosionInteraction interaction = Config.TERRAIN_DAMAGE.get()
                    ? Level.ExplosionInteraction.BLOCK : Level.ExplosionInteraction.NONE;
            Explosion explosion = level.explode(this, StratagemExplosionDamage.source(this),
                    StratagemExplosionDamage.INSTANCE,
                    getX(), getY(), getZ(), power, false, interaction, false, ParticleTypes.EXPLOSION,
                    ParticleTypes.EXPLOSION_EMITTER, SoundEvents.GENERIC_EXPLODE);
            // Client effects are sent only when Superb Warfare didn't handle the explosion.
            sendExplosion(level, explosion, power, !SuperbWarfare.explosion(level, position(), power));
        }
        discard();
    }

    /** Sends every player within 160 blocks a compact explosion packet with
     * their own knockback vector. */
    private void sendExplosion(ServerLevel level, Explosion explosion, float power, boolean effects) {
        boolean breaksBlocks = explosion.interactsWithBlocks();
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(getX(), getY(), getZ()) < 160.0 * 160.0) {
                // Players the explosion didn't push get a zero knockback vector but still receive
                // the packet for the visuals.
                Vec3 knockback = explosion.getHitPlayers().getOrDefault(player, Vec3.ZERO);
                Network.sendToPlayer(player, new StratagemExplosionPacket(getX(), getY(), getZ(), power,
                        breaksBlocks, effects, (float) knockback.x, (float) knockback.y, (float) knockback.z));
            }
        }
    }

    private void sendDustCloud(ServerLevel level, float radius) {
        // Ground material under the impact — the cloud kicks up what's there.
        BlockState ground = Blocks.DIRT.defaultBlockState();
        // The scan starts 0.2 below the entity and goes down four blocks, skipping air and fluids.
        // Dirt-tagged blocks are reported as plain dirt, and if nothing solid is found the cloud
        // defaults to dirt.
        BlockPos.MutableBlockPos below = BlockPos.containing(getX(), getY() - 0.2, getZ()).mutable();
        for (int i = 0; i < 4; i++) {
            BlockState state = level.getBlockState(below);
            if (!state.isAir() && state.getFluidState().isEmpty()) {
                ground = state.is(BlockTags.DIRT) ? Blocks.DIRT.defaultBlockState() : state;
                break;
            }
            below.move(0, -1, 0);
        }
        Network.sendToNear(level, getX(), getY(), getZ(), DUST_VISIBLE_RANGE,
                new DustCloudPacket(getX(), getY(), getZ(), radius, Block.getId(ground)));
    }

    @Override
    protected boolean canHitEntity(Entity entity) {
        // Hellpods only land on blocks.
        if (kind() == Kind.HELLPOD) return false;
        // Ordnance never hits other ordnance, beacons or Eagle jets.
        return super.canHitEntity(entity)
                && !(entity instanceof OrdnanceEntity)
                && !(entity instanceof StratagemBeaconEntity)
                && !(entity instanceof EagleJetEntity);
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        // Visible out to 192 blocks.
        return distance < 192.0 * 192.0;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
    }
}
