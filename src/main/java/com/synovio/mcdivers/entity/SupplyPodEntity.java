/*
 * Models a delivered pod that holds one item until a player claims it. deliver builds the pod at a
 * ground point, records the caller's UUID, turns it toward the caller, copies the stack into
 * synced data, stamps the landing game time and adds it to the level. On the server, tick advances
 * one of two counters, depending on whether the item is still inside, and removes the pod when
 * that counter hits its limit. interact hands the item to the player, stamps the emptied time and
 * clears the item. Clearing the item shrinks the hitbox and sets the timestamps that the Hellpod
 * animation accessors read.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.item.ItemData;
import com.synovio.mcdivers.registry.ModEntities;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A supply pod holding one item, which a player takes by interacting with the pod.
 */
public class SupplyPodEntity extends Entity {
    /** Ticks on the ground before an unclaimed pod is removed. */
    private static final int LIFETIME = 20 * 60 * 5;

    /** Size while the item is still inside. */
    private static final EntityDimensions FULL_SIZE = EntityDimensions.fixed(1.2F, 1.6F);
    /** Size once the item has been taken. */
    private static final EntityDimensions EMPTY_SIZE = EntityDimensions.fixed(1.2F, 1.1F);

    /**
     * The item inside, synced to clients; an empty stack is what marks the pod as claimed, and it
     * decides pickability, size and which timer runs.
     */
    private static final EntityDataAccessor<ItemStack> DATA_ITEM =
            SynchedEntityData.defineId(SupplyPodEntity.class, EntityDataSerializers.ITEM_STACK);
    /**
     * Game time of delivery, truncated to int; the deploy animation is measured from it.
     */
    private static final EntityDataAccessor<Integer> DATA_LANDED_AT =
            SynchedEntityData.defineId(SupplyPodEntity.class, EntityDataSerializers.INT);
    /** Game time the item was taken; 0 while it is still in the pod. */
    private static final EntityDataAccessor<Integer> DATA_EMPTIED_AT =
            SynchedEntityData.defineId(SupplyPodEntity.class, EntityDataSerializers.INT);

    /**
     * Server ticks spent full; at LIFETIME, 20 * 60 * 5 = 6000 ticks, or five minutes at 20 ticks
     * per second, an unclaimed pod is removed.
     */
    private int age;
    /** Counts up only while empty. Kept out of {@link #age}, which measures an untouched pod. */
    private int emptyTicks;
    /** Who called the pod in, if known. */
    @Nullable
    private UUID owner;

    /**
     * Called by the entity type factory and by deliver; a pod made here is empty, with zero
     * timestamps, until deliver or a save load fills it.
     */
    public SupplyPodEntity(EntityType<? extends SupplyPodEntity> type, Level level) {
        super(type, level);
    }

    /** Drop a pod on {@code ground}. {@code caller}, if any, becomes its owner and the pod faces them. */
    public static void deliver(ServerLevel level, Vec3 ground, ItemStack stack, @Nullable Entity caller) {
        SupplyPodEntity pod = new SupplyPodEntity(ModEntities.SUPPLY_POD.get(), level);
        pod.setPos(ground);

        if (caller != null) {
            pod.owner = caller.getUUID();

            // Face it at its caller so the pod opens toward the player.
            double dx = caller.getX() - ground.x;
            double dz = caller.getZ() - ground.z;
            // Yaw is set only when the caller is more than 0.01 blocks away horizontally (squared,
            // 1.0E-4), so a caller standing on the point leaves the default facing. Example: dx =
            // 3, dz = 0 gives atan2(-3, 0) = -90 degrees, which faces +X.
            if (dx * dx + dz * dz > 1.0E-4D) {
                pod.setYRot((float) Math.toDegrees(Math.atan2(-dx, dz)));
            }
        }

        // Copying keeps the pod's contents apart from the stack the caller passed in.
        pod.entityData.set(DATA_ITEM, stack.copy());
        pod.entityData.set(DATA_LANDED_AT, (int) level.getGameTime());
        // All synced fields and the owner are set before the pod is added to the level.
        level.addFreshEntity(pod);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched) {
        // Defaults describe a pod that is empty and has not landed: empty stack and zero times.
        synched.define(DATA_ITEM, ItemStack.EMPTY);
        synched.define(DATA_LANDED_AT, 0);
        synched.define(DATA_EMPTIED_AT, 0);
    }

    public ItemStack item() {
        return entityData.get(DATA_ITEM);
    }

    public float deployProgress(float partialTicks) {
        return Hellpod.deploy(level(), entityData.get(DATA_LANDED_AT), partialTicks);
    }

    /**
     * Closing depends on both whether the item is gone and when it was taken.
     */
    private float closing(float partialTicks) {
        return Hellpod.closing(level(), item().isEmpty(), entityData.get(DATA_EMPTIED_AT), partialTicks);
    }

    /**
     * Doors and mount both combine the same two inputs, deploy progress and closing, computed for
     * the same partial tick.
     */
    public float doorsOpen(float partialTicks) {
        return Hellpod.doorsOpen(deployProgress(partialTicks), closing(partialTicks));
    }

    public float mountRise(float partialTicks) {
        return Hellpod.mountRise(deployProgress(partialTicks), closing(partialTicks));
    }

    @Override
    public void tick() {
        super.tick();
        // Removal is decided only on the server; clients just render from synced data.
        if (level().isClientSide()) {
            return;
        }

        boolean empty = item().isEmpty();
        // Only one counter advances per tick: age while full, emptyTicks once emptied.
        // Pre-increment removes the pod on the tick the counter reaches its limit; a pod emptied
        // at age 100 keeps age at 100 while emptyTicks counts up from 0.
        if (empty ? ++emptyTicks >= Hellpod.EMPTY_TICKS : ++age >= LIFETIME) {
            ((ServerLevel) level()).sendParticles(ParticleTypes.POOF,
                    getX(), getY() + 0.5D, getZ(), 12, 0.4D, 0.3D, 0.4D, 0.02D);
            discard();
        }
    }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        ItemStack stack = item();
        // A claimed pod passes, so the click falls through to other handling.
        if (stack.isEmpty()) {
            return InteractionResult.PASS;
        }

        // Only the server moves the item; isAlive stops a pod already discarded from giving its
        // item a second time.
        if (!level().isClientSide() && isAlive()) {
            ItemStack taken = stack.copy();
            // The item goes to an empty main hand first, then the inventory; if the inventory add
            // reports failure, the stack is dropped at the player.
            if (player.getMainHandItem().isEmpty()) {
                player.setItemInHand(InteractionHand.MAIN_HAND, taken);
            } else if (!player.getInventory().add(taken)) {
                player.drop(taken, false, false);
            }

            level().playSound(null, getX(), getY(), getZ(),
                    SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4F, 1.0F);
            // The emptied time is written along with the cleared item so closing sees both.
            // Resetting emptyTicks starts the empty timer from zero.
            entityData.set(DATA_EMPTIED_AT, (int) level().getGameTime());
            entityData.set(DATA_ITEM, ItemStack.EMPTY);
            emptyTicks = 0;
        }

        // Both sides report success, so the client shows the interaction while only the server
        // changes state.
        return InteractionResult.sidedSuccess(level().isClientSide());
    }

    @Override
    public boolean isPickable() {
        // Once empty the pod can no longer be targeted, so it cannot be claimed again.
        return isAlive() && !item().isEmpty();
    }

    @Override
    public boolean skipAttackInteraction(Entity attacker) {
        // Returning true makes attacks do nothing to the pod.
        return true;
    }

    @Override
    public boolean isPushable() {
        return false;
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // 1.6 blocks tall with the item inside, 1.1 once it is taken; both are 1.2 wide.
        return item().isEmpty() ? EMPTY_SIZE : FULL_SIZE;
    }

    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> key) {
        super.onSyncedDataUpdated(key);
        // Any change to the item can switch between the two sizes, so the bounding box is rebuilt
        // on each side when it syncs.
        if (DATA_ITEM.equals(key)) {
            // The size depends on whether the item is still inside.
            refreshDimensions();
        }
    }

    /** Inflate the culling box so the model is not culled at its edges. */
    @Override
    public AABB getBoundingBoxForCulling() {
        // One block of padding on every side of the hitbox.
        return getBoundingBox().inflate(1.0D);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        entityData.set(DATA_ITEM, ItemData.loadStack(level(), tag.getCompound("Item")));
        entityData.set(DATA_LANDED_AT, tag.getInt("LandedAt"));
        entityData.set(DATA_EMPTIED_AT, tag.getInt("EmptiedAt"));
        age = tag.getInt("Age");
        emptyTicks = tag.getInt("EmptyTicks");
        // A pod saved without an owner loads with none.
        owner = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", ItemData.saveStack(level(), item()));
        tag.putInt("LandedAt", entityData.get(DATA_LANDED_AT));
        tag.putInt("EmptiedAt", entityData.get(DATA_EMPTIED_AT));
        tag.putInt("Age", age);
        tag.putInt("EmptyTicks", emptyTicks);
        // The owner is written only when known, which matches the hasUUID check on load.
        if (owner != null) {
            tag.putUUID("Owner", owner);
        }
    }
}
