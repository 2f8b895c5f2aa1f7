// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.item;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** An item stack lying in the world: falls, slides, is picked up by players once its delay is over, despawns after 5 minutes. */
public class ItemEntity extends Entity {
	private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
	private static final int LIFETIME = 6000;
	private int age;
	private int pickupDelay;
	private float health = 5.0F;
	@Nullable
	private UUID thrower;
	@Nullable
	private UUID target;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		this(EntityType.ITEM, level);
		setPos(x, y, z);
		setDeltaMovement(dx, dy, dz);
		setItem(stack);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_ITEM, ItemStack.EMPTY);
	}

	public ItemStack getItem() {
		return entityData.get(DATA_ITEM);
	}

	public void setItem(ItemStack stack) {
		entityData.set(DATA_ITEM, stack);
	}

	public void setPickUpDelay(int ticks) {
		pickupDelay = ticks;
	}

	public void setDefaultPickUpDelay() {
		pickupDelay = 10;
	}

	public void setThrower(Entity thrower) {
		this.thrower = thrower.getUUID();
	}

	@Override
	protected double getDefaultGravity() {
		return 0.04;
	}

	@Override
	public void tick() {
		if (getItem().isEmpty()) {
			discard();
			return;
		}
		super.tick();
		if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
		// Unlike vanilla, this tick has no floating in water or lava and no merging with nearby
		// stacks of the same item.
		applyGravity();
		move(MoverType.SELF, getDeltaMovement());
		// Ground friction here is always the default block value of 0.6; vanilla reads the
		// friction of the block below, so items slide further on ice.
		float friction = onGround() ? 0.6F * 0.98F : 0.98F;
		Vec3 motion = getDeltaMovement();
		setDeltaMovement(motion.x * friction, motion.y * 0.98, motion.z * friction);
		if (onGround() && getDeltaMovement().y < 0.0) setDeltaMovement(getDeltaMovement().multiply(1.0, -0.5, 1.0));
		if (!level().isClientSide() && ++age >= LIFETIME) discard();
	}

	@Override
	public void playerTouch(Player player) {
		if (level().isClientSide() || pickupDelay > 0) return;
		if (target != null && !target.equals(player.getUUID())) return;
		ItemStack stack = getItem();
		int count = stack.getCount();
		if (player.getInventory().add(stack)) {
			// Vanilla also awards the pickup statistic here, which this stub skips.
			player.take(this, count);
			if (stack.isEmpty()) discard();
		}
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source) || level().isClientSide()) return false;
		health -= amount;
		if (health <= 0.0F) discard();
		return true;
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(CompoundTag tag) {
		tag.putShort("Health", (short) health);
		tag.putShort("Age", (short) age);
		tag.putShort("PickupDelay", (short) pickupDelay);
		if (thrower != null) tag.putUUID("Thrower", thrower);
		if (target != null) tag.putUUID("Owner", target);
		if (!getItem().isEmpty()) tag.put("Item", getItem().save(registryAccess()));
	}

	@Override
	protected void readAdditionalSaveData(CompoundTag tag) {
		health = tag.getShort("Health");
		age = tag.getShort("Age");
		if (tag.contains("PickupDelay")) pickupDelay = tag.getShort("PickupDelay");
		if (tag.hasUUID("Owner")) target = tag.getUUID("Owner");
		if (tag.hasUUID("Thrower")) thrower = tag.getUUID("Thrower");
		setItem(tag.contains("Item") ? ItemStack.parseOptional(registryAccess(), tag.getCompound("Item")) : ItemStack.EMPTY);
		if (getItem().isEmpty()) discard();
	}
}
