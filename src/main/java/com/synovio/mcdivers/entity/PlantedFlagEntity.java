/*
 * A flag pole entity that a player plants or a pod delivers. A pole from plant() either sticks at
 * once into a large mob in reach or drops in front of the player and falls under gravity. It
 * sticks into the first large mob or block it meets and damages what it hits. A stuck pole keeps
 * its entry offset and lean axis in the host's body-yaw frame, so clients can place it with
 * entryPoint, axis and poleBase. Server ticks handle its lifetime, following the host, unsticking
 * and emptying the pod. Server instances sit in a static set that in() filters. interact hands the
 * flag item back.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.item.ItemData;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModItems;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

public class PlantedFlagEntity extends Entity {

    /** How far the pole sits inside whatever it is stuck in. */
    public static final float INSERT = 0.35F;

    /**
     * Degrees the pole leans from vertical, toward its facing direction, when it sticks in the
     * ground.
     */
    private static final float GROUND_TILT = 6.0F;

    /**
     * Degrees the pole leans outward, away from the host's centre, when it sticks into a mob.
     */
    private static final float HOST_TILT = 25.0F;
    /**
     * Minimum bounding-box width for takesFlag; also the width of both pod sizes.
     */
    private static final float LARGE_WIDTH = 1.2F;

    private static final float LARGE_HEIGHT = 2.5F;

    /**
     * Horizontal half-size of the box hurt when the pole hits the ground.
     */
    private static final double IMPACT_RADIUS = 0.9;

    /**
     * Downward speed added each falling tick, before the 0.98 drag in fall().
     */
    private static final double GRAVITY = 0.08;

    /**
     * Height above the player's feet at which a dropped pole starts to fall.
     */
    private static final double DROP_HEIGHT = 1.2;

    /**
     * Server-only registry, filled in onAddedToLevel and emptied in onRemovedFromLevel; it is
     * static, so it spans levels and in() filters by level.
     */
    private static final Set<PlantedFlagEntity> SERVER_FLAGS = new HashSet<>();

    public static void clearServerState() {
        SERVER_FLAGS.clear();
    }

    /**
     * Network id of the host entity, or -1 when the pole is not in a mob.
     */
    private static final EntityDataAccessor<Integer> DATA_HOST = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.INT);
    /**
     * Entry point relative to the host's position, stored un-rotated by the host's body yaw so it
     * turns with the host.
     */
    private static final EntityDataAccessor<Vector3f> DATA_OFFSET = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.VECTOR3);
    /**
     * Pole direction, in the host's frame while hosted and in world space otherwise.
     */
    private static final EntityDataAccessor<Vector3f> DATA_AXIS = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Boolean> DATA_STUCK = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Set only by deliver; pod poles never fall, follow a host or unstick.
     */
    private static final EntityDataAccessor<Boolean> DATA_POD = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Cleared when the flag is taken from a pod, which starts the pod's closing and removal.
     */
    private static final EntityDataAccessor<Boolean> DATA_HAS_FLAG = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.BOOLEAN);

    /**
     * Game time, cut to int, at which the pod landed; it drives the deploy animation.
     */
    private static final EntityDataAccessor<Integer> DATA_LANDED_AT = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.INT);

    private static final EntityDataAccessor<Integer> DATA_EMPTIED_AT = SynchedEntityData.defineId(
            PlantedFlagEntity.class, EntityDataSerializers.INT);

    /**
     * Height above the pod's position of the pole base, before mountRise is added.
     */
    private static final double FLAG_SEAT = Hellpod.MOUNT_TOP + 0.05;

    private static final EntityDimensions POD_SIZE = EntityDimensions.fixed(LARGE_WIDTH, 3.4F);

    private static final EntityDimensions EMPTY_POD_SIZE = EntityDimensions.fixed(LARGE_WIDTH, 1.1F);

    /**
     * Copy of the planted item; when empty, interact hands out a fresh flag instead.
     */
    private ItemStack stack = ItemStack.EMPTY;
    /**
     * Server ticks lived, saved with the entity and checked against the configured lifetime.
     */
    private int age;
    private int emptyTicks;
    /**
     * Thrower's UUID, credited in the damage source and spared by ground impact damage.
     */
    @Nullable
    private UUID owner;
    /**
     * Host UUID read from save, turned into a network id on the next tick, since network ids do
     * not survive reloads.
     */
    @Nullable
    private UUID savedHost;

    public PlantedFlagEntity(EntityType<? extends PlantedFlagEntity> type, Level level) {
        super(type, level);
    }

    /**
     * Tries a mob first: a ray from the eye of length 3 plus the reach bonus (2.5 by default, 5.5
     * blocks in all) against entities that pass takesFlag. A hit only counts if no block collider
     * lies between eye and hit point.
     */
    public static void plant(ServerPlayer player, ItemStack flag) {
        ServerLevel level = player.serverLevel();
        PlantedFlagEntity pole = new PlantedFlagEntity(ModEntities.PLANTED_FLAG.get(), level);
        pole.stack = flag.copy();
        pole.owner = player.getUUID();
        float yaw = player.getYRot();
        pole.setYRot(yaw);

        Vec3 eye = player.getEyePosition();
        Vec3 reach = player.getViewVector(1.0F).scale(3.0
                + (Config.loaded() ? Config.FLAG_REACH_BONUS.get() : 2.5));
        EntityHitResult mob = ProjectileUtil.getEntityHitResult(player, eye, eye.add(reach),
                player.getBoundingBox().expandTowards(reach).inflate(1.0), PlantedFlagEntity::takesFlag,
                reach.lengthSqr());
        if (mob != null && level.clip(new ClipContext(eye, mob.getLocation(),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS) {
            pole.setPos(mob.getLocation());
            level.addFreshEntity(pole);
            pole.stickInto((LivingEntity) mob.getEntity(), mob.getLocation());
            return;
        }

        // Horizontal unit vector for the player's yaw; yaw 0 gives (0,0,1) and yaw 90 gives
        // (-1,0,0).
        Vec3 ahead = new Vec3(-Mth.sin(yaw * Mth.DEG_TO_RAD), 0.0, Mth.cos(yaw * Mth.DEG_TO_RAD));
        Vec3 feet = player.position().add(0.0, 0.5, 0.0);
        // Steps one block ahead from half a block above the feet; if a block collider is in the
        // way, the pole drops on the player's own spot.
        Vec3 spot = level.clip(new ClipContext(feet, feet.add(ahead),
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, player)).getType() == HitResult.Type.MISS
                        ? player.position().add(ahead) : player.position();
        pole.setPos(spot.x, player.getY() + DROP_HEIGHT, spot.z);
        // Starts already moving down at 0.4, so the first fall() step moves it 0.4704 blocks.
        pole.setDeltaMovement(0.0, -0.4, 0.0);
        level.addFreshEntity(pole);
    }

    /**
     * Spawns a pole that stands upright in a pod at ground, already stuck, with its landing time
     * set for the deploy animation.
     */
    public static void deliver(ServerLevel level, Vec3 ground, ItemStack stack, @Nullable Entity caller) {
        PlantedFlagEntity pole = new PlantedFlagEntity(ModEntities.PLANTED_FLAG.get(), level);
        pole.stack = stack.copy();
        pole.setPos(ground);
        if (caller != null) {
            pole.owner = caller.getUUID();
            double dx = caller.getX() - ground.x;
            double dz = caller.getZ() - ground.z;
            // Skips facing when the caller is within 0.01 blocks horizontally, where atan2 has no
            // useful direction. Example: caller 1 block east gives atan2(-1,0) = -90°, and yaw -90
            // faces (1,0,0), toward the caller.
            if (dx * dx + dz * dz > 1.0E-4) {
                pole.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
            }
        }
        pole.entityData.set(DATA_AXIS, new Vector3f(0.0F, 1.0F, 0.0F));
        pole.entityData.set(DATA_STUCK, true);
        pole.entityData.set(DATA_POD, true);
        pole.entityData.set(DATA_LANDED_AT, (int) level.getGameTime());
        level.addFreshEntity(pole);
    }

    /**
     * Only live living entities that are neither players nor armor stands, and whose box is at
     * least 1.2 wide or 2.5 tall.
     */
    public static boolean takesFlag(Entity entity) {
        return entity instanceof LivingEntity && !(entity instanceof Player) && !(entity instanceof ArmorStand)
                && entity.isAlive() && (entity.getBbWidth() >= LARGE_WIDTH || entity.getBbHeight() >= LARGE_HEIGHT);
    }

    /**
     * Returns a new list of live, stuck poles still bearing a flag in the given level; on the
     * client the set is never filled, so it is empty.
     */
    public static List<PlantedFlagEntity> in(Level level) {
        List<PlantedFlagEntity> flags = new ArrayList<>();
        for (PlantedFlagEntity flag : SERVER_FLAGS) {
            if (flag.level() == level && flag.isStuck() && flag.hasFlag() && flag.isAlive()) {
                flags.add(flag);
            }
        }
        return flags;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        synched.define(DATA_HOST, -1);
        synched.define(DATA_OFFSET, new Vector3f());
        synched.define(DATA_AXIS, new Vector3f(0.0F, 1.0F, 0.0F));
        synched.define(DATA_STUCK, false);
        synched.define(DATA_POD, false);
        synched.define(DATA_HAS_FLAG, true);
        synched.define(DATA_LANDED_AT, 0);
        synched.define(DATA_EMPTIED_AT, 0);
    }

    public boolean isStuck() {
        return entityData.get(DATA_STUCK);
    }

    public boolean hasPod() {
        return entityData.get(DATA_POD);
    }

    public boolean hasFlag() {
        return entityData.get(DATA_HAS_FLAG);
    }

    /**
     * Non-pod poles report full deployment, so the door and mount helpers treat them as finished.
     */
    public float deployProgress(float partialTicks) {
        if (!hasPod()) {
            return 1.0F;
        }
        return Hellpod.deploy(level(), entityData.get(DATA_LANDED_AT), partialTicks);
    }

    private float closing(float partialTicks) {
        return Hellpod.closing(level(), !hasFlag(), entityData.get(DATA_EMPTIED_AT), partialTicks);
    }

    public float doorsOpen(float partialTicks) {
        return Hellpod.doorsOpen(deployProgress(partialTicks), closing(partialTicks));
    }

    public float mountRise(float partialTicks) {
        return Hellpod.mountRise(deployProgress(partialTicks), closing(partialTicks));
    }

    /**
     * A pod pole sits on the pod top, raised by mountRise. A free or hosted pole's base is INSERT
     * back along the axis from the entry point: upright at (0,64,0) gives (0,63.65,0).
     */
    public Vec3 poleBase(float partialTicks) {
        if (hasPod()) {
            return getPosition(partialTicks).add(0.0, FLAG_SEAT + mountRise(partialTicks), 0.0);
        }
        return entryPoint(partialTicks).subtract(axis(partialTicks).normalize().scale(INSERT));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // Non-pod poles keep the type's size; a pod is 3.4 tall with its flag and 1.1 once
        // emptied.
        return !hasPod() ? super.getDimensions(pose) : hasFlag() ? POD_SIZE : EMPTY_POD_SIZE;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Both keys change the size getDimensions returns, so the box is rebuilt when either one
        // syncs, on client and server.
        if (DATA_POD.equals(key) || DATA_HAS_FLAG.equals(key)) {
            refreshDimensions();
        }
    }

    @Nullable
    public LivingEntity host() {
        int id = entityData.get(DATA_HOST);
        // Null when the id is -1, the entity is not loaded here, or it is not living.
        return id >= 0 && level().getEntity(id) instanceof LivingEntity living ? living : null;
    }

    public Vec3 entryPoint(float partialTicks) {
        LivingEntity host = host();
        if (host == null) {
            return getPosition(partialTicks);
        }
        // Uses the host's interpolated body yaw and position, so the pole moves smoothly with the
        // host between ticks.
        float yaw = Mth.rotLerp(partialTicks, host.yBodyRotO, host.yBodyRot);
        return host.getPosition(partialTicks).add(turn(entityData.get(DATA_OFFSET), yaw));
    }

    public Vec3 axis(float partialTicks) {
        LivingEntity host = host();
        Vector3f axis = entityData.get(DATA_AXIS);
        return host == null ? new Vec3(axis)
                : turn(axis, Mth.rotLerp(partialTicks, host.yBodyRotO, host.yBodyRot));
    }

    /**
     * Rotates about the Y axis by yaw in degrees; unturn is its inverse. Example: (1,0,0) turned
     * by 90 gives (0,0,1), and unturn((0,0,1), 90) gives back (1,0,0).
     */
    private static Vec3 turn(Vector3f v, float yaw) {
        float sin = Mth.sin(yaw * Mth.DEG_TO_RAD);
        float cos = Mth.cos(yaw * Mth.DEG_TO_RAD);
        return new Vec3(v.x() * cos - v.z() * sin, v.y(), v.x() * sin + v.z() * cos);
    }

    private static Vector3f unturn(Vec3 v, float yaw) {
        float sin = Mth.sin(yaw * Mth.DEG_TO_RAD);
        float cos = Mth.cos(yaw * Mth.DEG_TO_RAD);
        return new Vector3f((float) (v.x * cos + v.z * sin), (float) v.y, (float) (-v.x * sin + v.z * cos));
    }

    @Override
    public void tick() {
        super.tick();
        if (level().isClientSide()) {
            return;
        }
        // Lifetime in ticks, from seconds times 20; the default 300 seconds is 6000 ticks. Poles
        // more than 64 blocks below the build floor are removed too.
        int lifetime = (Config.loaded() ? Config.FLAG_PLANTED_SECONDS.get() : 300) * 20;
        if (++age >= lifetime || getY() < level().getMinBuildHeight() - 64) {
            ((ServerLevel) level()).sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0,
                    getZ(), 8, 0.2, 0.6, 0.2, 0.02);
            discard();
            return;
        }
        // Pod poles only wait out Hellpod.EMPTY_TICKS once emptied, then vanish.
        if (hasPod()) {
            if (!hasFlag() && ++emptyTicks >= Hellpod.EMPTY_TICKS) {
                ((ServerLevel) level()).sendParticles(ParticleTypes.POOF, getX(), getY() + 0.5, getZ(),
                        12, 0.4, 0.3, 0.4, 0.02);
                discard();
            }
            return;
        }
        // Resolved once; if the saved host is gone, DATA_HOST stays -1 and a pole saved as stuck
        // falls to the ground check below.
        if (savedHost != null) {
            if (((ServerLevel) level()).getEntity(savedHost) instanceof LivingEntity living
                    && living.isAlive()) {
                entityData.set(DATA_HOST, living.getId());
            }
            savedHost = null;
        }
        if (entityData.get(DATA_HOST) >= 0) {
            LivingEntity host = host();
            // A dead or unloaded host frees the pole, which then falls from its current spot.
            if (host == null || !host.isAlive()) {
                entityData.set(DATA_HOST, -1);
                entityData.set(DATA_STUCK, false);
                setDeltaMovement(Vec3.ZERO);
            } else {
                // Follows with the current body yaw, while the render helpers interpolate between
                // ticks.
                setPos(host.position().add(turn(entityData.get(DATA_OFFSET), host.yBodyRot)));
            }
            return;
        }
        if (!isStuck()) {
            // A grounded pole checks the block 0.1 below every 20 ticks of age and starts falling
            // from rest once that block has no collision shape.
            fall();
        } else if (age % 20 == 0
                && level().getBlockState(BlockPos.containing(getX(), getY() - 0.1, getZ()))
                        .getCollisionShape(level(), BlockPos.containing(getX(), getY() - 0.1, getZ())).isEmpty()) {
            entityData.set(DATA_STUCK, false);
            setDeltaMovement(Vec3.ZERO);
        }
    }

    private void fall() {
        Vec3 from = position();
        // Gravity is added first, then drag: from rest the first step is -0.0784.
        Vec3 velocity = getDeltaMovement().add(0.0, -GRAVITY, 0.0).scale(0.98);
        Vec3 to = from.add(velocity);
        BlockHitResult block = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this));
        EntityHitResult mob = ProjectileUtil.getEntityHitResult(level(), this, from, to,
                getBoundingBox().expandTowards(velocity).inflate(0.3), PlantedFlagEntity::takesFlag);
        // Entry point on the mob's box grown by 0.3, or the mob's position when the segment gives
        // no entry hit.
        Vec3 into = mob == null ? null : mob.getEntity().getBoundingBox().inflate(0.3)
                .clip(from, to).orElse(mob.getEntity().position());
        // The mob wins when no block is hit or its entry point is closer to the start than the
        // block hit.
        if (into != null && (block.getType() == HitResult.Type.MISS
                || from.distanceToSqr(into) < from.distanceToSqr(block.getLocation()))) {
            setPos(into);
            stickInto((LivingEntity) mob.getEntity(), into);
        } else if (block.getType() != HitResult.Type.MISS) {
            setPos(block.getLocation());
            stickInGround();
        } else {
            setPos(to);
            setDeltaMovement(velocity);
        }
    }

    private void stickInGround() {
        standUp();
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_HIT_GROUND,
                SoundSource.PLAYERS, 1.0F, 0.9F);
        impact(null);
    }

    private void standUp() {
        float yaw = getYRot() * Mth.DEG_TO_RAD;
        float tilt = GROUND_TILT * Mth.DEG_TO_RAD;
        // Unit vector tilted GROUND_TILT toward the facing direction: the yaw's ahead vector
        // scaled by sin(tilt), plus cos(tilt) upward.
        entityData.set(DATA_AXIS, new Vector3f(-Mth.sin(yaw) * Mth.sin(tilt), Mth.cos(tilt),
                Mth.cos(yaw) * Mth.sin(tilt)));
        entityData.set(DATA_STUCK, true);
        setDeltaMovement(Vec3.ZERO);
    }

    private void stickInto(LivingEntity host, Vec3 at) {
        float yaw = host.yBodyRot;
        // Horizontal direction from the host's box centre to the hit point; the pole leans outward
        // along it.
        Vec3 out = at.subtract(host.getBoundingBox().getCenter()).multiply(1.0, 0.0, 1.0);
        // A hit straight above or below the centre has no usable direction, so it uses (sin yaw,
        // 0, -cos yaw), the side opposite the host's facing.
        out = out.lengthSqr() < 1.0E-4 ? turn(new Vector3f(0.0F, 0.0F, -1.0F), yaw) : out.normalize();
        float tilt = HOST_TILT * Mth.DEG_TO_RAD;
        Vec3 axis = new Vec3(out.x * Mth.sin(tilt), Mth.cos(tilt), out.z * Mth.sin(tilt));
        // Offset and axis are stored un-rotated by the current body yaw, so turn() with later yaws
        // keeps them fixed to the host.
        entityData.set(DATA_OFFSET, unturn(at.subtract(host.position()), yaw));
        entityData.set(DATA_AXIS, unturn(axis, yaw));
        entityData.set(DATA_HOST, host.getId());
        entityData.set(DATA_STUCK, true);
        setDeltaMovement(Vec3.ZERO);
        level().playSound(null, getX(), getY(), getZ(), SoundEvents.TRIDENT_HIT, SoundSource.PLAYERS, 1.0F, 0.9F);
        impact(host);
    }

    private void impact(@Nullable LivingEntity host) {
        // The thrower is only found while loaded in this level; otherwise the damage has no owner
        // and no one is spared.
        Entity thrower = owner != null ? ((ServerLevel) level()).getEntity(owner) : null;
        DamageSource source = level().damageSources().trident(this, thrower);
        // Configured damage, 12 by default, goes to the host alone when there is one.
        float damage = (float) (Config.loaded() ? Config.FLAG_DAMAGE.get() : 12.0);
        if (host != null) {
            host.hurt(source, damage);
            return;
        }
        // Box 1.8 by 1.8 around the pole, from its position up 1.5 blocks.
        AABB area = new AABB(position(), position()).inflate(IMPACT_RADIUS, 0.0, IMPACT_RADIUS)
                .expandTowards(0.0, 1.5, 0.0);
        for (LivingEntity victim : level().getEntitiesOfClass(LivingEntity.class, area,
                e -> e != thrower && e.isAlive())) {
            victim.hurt(source, damage);
        }
    }

    public InteractionResult interact(Player player, InteractionHand hand) {
        // An emptied pod yields nothing, so the use passes on.
        if (!hasFlag()) {
            return InteractionResult.PASS;
        }
        if (!level().isClientSide() && isAlive()) {
            // Gives the flag into an empty main hand, else into the inventory, else drops it at
            // the player.
            ItemStack flag = stack.isEmpty() ? new ItemStack(ModItems.ONE_TRUE_FLAG.get()) : stack.copy();
            if (player.getMainHandItem().isEmpty()) {
                player.setItemInHand(InteractionHand.MAIN_HAND, flag);
            } else if (!player.getInventory().add(flag)) {
                player.drop(flag, false, false);
            }
            level().playSound(null, getX(), getY(), getZ(), SoundEvents.ITEM_PICKUP,
                    SoundSource.PLAYERS, 0.4F, 1.0F);
            // A pod stays to play its closing animation and counts toward removal from zero; a
            // plain pole is removed at once.
            if (hasPod()) {
                entityData.set(DATA_EMPTIED_AT, (int) level().getGameTime());
                entityData.set(DATA_HAS_FLAG, false);
                emptyTicks = 0;
            } else {
                discard();
            }
        }
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isPickable() {
        // Emptied pods cannot be targeted, so they take no more interactions.
        return isAlive() && hasFlag();
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // Returning true makes attacks on the pole do nothing.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public AABB getBoundingBoxForCulling() {
        // Grown by 2 sideways and 1 up and down, so the leaning pole and flag still render when
        // the box itself is off screen.
        return getBoundingBox().inflate(2.0, 1.0, 2.0);
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) {
            SERVER_FLAGS.add(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) {
            SERVER_FLAGS.remove(this);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // The host is kept as a UUID until the next tick resolves it.
        stack = ItemData.loadStack(level(), tag.getCompound("Item"));
        age = tag.getInt("Age");
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
        savedHost = tag.hasUUID("Host") ? tag.getUUID("Host") : null;
        entityData.set(DATA_STUCK, tag.getBoolean("Stuck"));
        entityData.set(DATA_POD, tag.getBoolean("Pod"));
        // A missing HasFlag key means the flag is still present.
        entityData.set(DATA_HAS_FLAG, !tag.contains("HasFlag") || tag.getBoolean("HasFlag"));
        entityData.set(DATA_LANDED_AT, tag.getInt("LandedAt"));
        entityData.set(DATA_EMPTIED_AT, tag.getInt("EmptiedAt"));
        emptyTicks = tag.getInt("EmptyTicks");
        entityData.set(DATA_OFFSET, new Vector3f(tag.getFloat("OffsetX"), tag.getFloat("OffsetY"),
                tag.getFloat("OffsetZ")));
        Vector3f axis = new Vector3f(tag.getFloat("AxisX"), tag.getFloat("AxisY"), tag.getFloat("AxisZ"));
        // Missing axis keys read as zero, so a near-zero axis falls back to upright.
        entityData.set(DATA_AXIS, axis.lengthSquared() > 1.0E-6F ? axis : new Vector3f(0.0F, 1.0F, 0.0F));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", ItemData.saveStack(level(), stack));
        tag.putInt("Age", age);
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
        LivingEntity host = host();
        // The host is saved only while it resolves now; otherwise the pole reloads without one.
        if (host != null) {
            tag.putUUID("Host", host.getUUID());
        }
        tag.putBoolean("Stuck", isStuck());
        tag.putBoolean("Pod", hasPod());
        tag.putBoolean("HasFlag", hasFlag());
        tag.putInt("LandedAt", entityData.get(DATA_LANDED_AT));
        tag.putInt("EmptiedAt", entityData.get(DATA_EMPTIED_AT));
        tag.putInt("EmptyTicks", emptyTicks);
        Vector3f offset = entityData.get(DATA_OFFSET);
        tag.putFloat("OffsetX", offset.x());
        tag.putFloat("OffsetY", offset.y());
        tag.putFloat("OffsetZ", offset.z());
        Vector3f axis = entityData.get(DATA_AXIS);
        tag.putFloat("AxisX", axis.x());
        tag.putFloat("AxisY", axis.y());
        tag.putFloat("AxisZ", axis.z());
    }
}
