// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.ai.sensing.Sensing;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

/** A living entity with AI: goal and target selectors, navigation, move, look and jump controls, equipment. */
public abstract class Mob extends LivingEntity {
	private static final EntityDataAccessor<Byte> DATA_MOB_FLAGS_ID = SynchedEntityData.defineId(Mob.class, EntityDataSerializers.BYTE);
	public final GoalSelector goalSelector;
	public final GoalSelector targetSelector;
	protected LookControl lookControl;
	protected MoveControl moveControl;
	protected JumpControl jumpControl;
	protected PathNavigation navigation;
	private final Sensing sensing;
	private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
	protected final float[] handDropChances = new float[2];
	private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
	protected final float[] armorDropChances = new float[4];
	@Nullable
	private LivingEntity target;
	private boolean persistenceRequired;
	private int headStableTicks;
	private float lastStableYHeadRot;

	protected Mob(EntityType<? extends Mob> type, Level level) {
		super(type, level);
		this.goalSelector = new GoalSelector();
		this.targetSelector = new GoalSelector();
		this.lookControl = new LookControl(this);
		this.moveControl = new MoveControl(this);
		this.jumpControl = new JumpControl(this);
		this.navigation = createNavigation(level);
		this.sensing = new Sensing(this);
		Arrays.fill(handDropChances, 0.085F);
		Arrays.fill(armorDropChances, 0.085F);
		if (level != null && !level.isClientSide()) registerGoals();
	}

	public static AttributeSupplier.Builder createMobAttributes() {
		return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16.0);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		super.defineSynchedData(builder);
		builder.define(DATA_MOB_FLAGS_ID, (byte) 0);
	}

	protected void registerGoals() {
	}

	protected PathNavigation createNavigation(Level level) {
		return new GroundPathNavigation(this, level);
	}

	public PathNavigation getNavigation() {
		return navigation;
	}

	public LookControl getLookControl() {
		return lookControl;
	}

	public MoveControl getMoveControl() {
		return moveControl;
	}

	public JumpControl getJumpControl() {
		return jumpControl;
	}

	public Sensing getSensing() {
		return sensing;
	}

	@Nullable
	public LivingEntity getTarget() {
		return target;
	}

	/**
	 * Stores the target as given; NeoForge's Mob.setTarget first posts a change-target event that
	 * can cancel or replace it.
	 */
	public void setTarget(@Nullable LivingEntity target) {
		this.target = target;
	}

	public int getMaxHeadXRot() {
		return 40;
	}

	public int getMaxHeadYRot() {
		return 75;
	}

	public int getHeadRotSpeed() {
		return 10;
	}

	@Override
	public void setSpeed(float speed) {
		super.setSpeed(speed);
		setZza(speed);
	}

	public void setNoAi(boolean noAi) {
		byte flags = entityData.get(DATA_MOB_FLAGS_ID);
		entityData.set(DATA_MOB_FLAGS_ID, noAi ? (byte) (flags | 1) : (byte) (flags & -2));
	}

	public boolean isNoAi() {
		return (entityData.get(DATA_MOB_FLAGS_ID) & 1) != 0;
	}

	@Override
	protected boolean isImmobile() {
		return super.isImmobile() || isNoAi();
	}

	public void setPersistenceRequired() {
		persistenceRequired = true;
	}

	public boolean isPersistenceRequired() {
		return persistenceRequired;
	}

	public boolean removeWhenFarAway(double distanceToClosestPlayer) {
		return true;
	}

	/** The goal selectors run in full every other tick; in between only goals that ask for every tick. */
	/** Despawning as the game does it: not when persistent; at once beyond the category's distance, now and then past 32 blocks after 30 s idle. */
	public void checkDespawn() {
		// Unlike the game, there is no Peaceful-difficulty despawn, and a persistent mob returns
		// here without the reset of noActionTime to 0 that the game makes.
		if (isPersistenceRequired()) return;
		Player nearest = level().getNearestPlayer(this, -1.0);
		if (nearest == null) return;
		double distance = nearest.distanceToSqr(this);
		int despawn = getType().getCategory().getDespawnDistance();
		if (distance > (double) despawn * despawn && removeWhenFarAway(distance)) {
			discard();
		} else if (noActionTime > 600 && random.nextInt(800) == 0 && distance > 32.0 * 32.0 && removeWhenFarAway(distance)) {
			discard();
		} else if (distance < 32.0 * 32.0) {
			noActionTime = 0;
		}
	}

	@Override
	protected final void serverAiStep() {
		// The game calls checkDespawn from the server level's entity tick loop rather than here,
		// so in this stub it runs only as part of the AI step.
		checkDespawn();
		if (isRemoved()) return;
		noActionTime++;
		sensing.tick();
		// The game takes this parity from tickCount plus the entity id, so mobs stagger their full
		// ticks; here all mobs share the same ticks.
		if (tickCount % 2 != 0 && tickCount > 1) {
			targetSelector.tickRunningGoals(false);
			goalSelector.tickRunningGoals(false);
		} else {
			targetSelector.tick();
			goalSelector.tick();
		}
		navigation.tick();
		customServerAiStep();
		moveControl.tick();
		lookControl.tick();
		jumpControl.tick();
	}

	protected void customServerAiStep() {
	}

	@Override
	public void aiStep() {
		super.aiStep();
	}

	/** Body rotation: follows the walking direction, and otherwise keeps the head within 75 degrees. */
	@Override
	protected void tickHeadTurn() {
		double dx = getX() - xo, dz = getZ() - zo;
		if (dx * dx + dz * dz > 2.5000003E-7) {
			yBodyRot = getYRot();
			yHeadRot = yBodyRot - Mth.clamp(Mth.wrapDegrees(yHeadRot - yBodyRot), -getMaxHeadYRot(), getMaxHeadYRot());
			lastStableYHeadRot = yHeadRot;
			headStableTicks = 0;
		} else {
			if (Math.abs(yHeadRot - lastStableYHeadRot) > 15.0F) {
				headStableTicks = 0;
				lastStableYHeadRot = yHeadRot;
			} else {
				headStableTicks++;
			}
			float limit = headStableTicks > 10 ? Math.max(1.0F - (headStableTicks - 10) / 10.0F, 0.0F) * getMaxHeadYRot() : getMaxHeadYRot();
			yBodyRot = yHeadRot - Mth.clamp(Mth.wrapDegrees(yHeadRot - yBodyRot), -limit, limit);
		}
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand) {
		if (!isAlive()) return InteractionResult.PASS;
		// The game's Mob first checks name tags and spawn eggs before mobInteract; this stub goes
		// straight to it.
		InteractionResult result = mobInteract(player, hand);
		if (result.consumesAction()) return result;
		return super.interact(player, hand);
	}

	protected InteractionResult mobInteract(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public boolean isWithinMeleeAttackRange(LivingEntity target) {
		double reach = Math.sqrt(2.04F) - 0.6F;
		AABB box = getBoundingBox().inflate(reach, 0.0, reach);
		return box.intersects(target.getBoundingBox());
	}

	public boolean doHurtTarget(Entity target) {
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		DamageSource source = level().damageSources().mobAttack(this);
		boolean hurt = target.hurt(source, damage);
		if (hurt) {
			float knockback = getAttributes().hasAttribute(Attributes.ATTACK_KNOCKBACK) ? (float) getAttributeValue(Attributes.ATTACK_KNOCKBACK) : 0.0F;
			if (knockback > 0.0F && target instanceof LivingEntity living) {
				living.knockback(knockback * 0.5F, Mth.sin(getYRot() * Mth.DEG_TO_RAD), -Mth.cos(getYRot() * Mth.DEG_TO_RAD));
				setDeltaMovement(getDeltaMovement().multiply(0.6, 1.0, 0.6));
			}
		}
		return hurt;
	}

	// --- equipment ---

	@Override
	public Iterable<ItemStack> getArmorSlots() {
		return armorItems;
	}

	@Override
	public Iterable<ItemStack> getHandSlots() {
		return handItems;
	}

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> handItems.get(slot.getIndex());
			case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
			// The body slot reads empty and takes no writes here, whereas the game's Mob stores a
			// body-armour stack.
			case ANIMAL_ARMOR -> ItemStack.EMPTY;
		};
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		switch (slot.getType()) {
			case HAND -> handItems.set(slot.getIndex(), stack);
			case HUMANOID_ARMOR -> armorItems.set(slot.getIndex(), stack);
			case ANIMAL_ARMOR -> {
			}
		}
	}

	public void setDropChance(EquipmentSlot slot, float chance) {
		switch (slot.getType()) {
			case HAND -> handDropChances[slot.getIndex()] = chance;
			case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()] = chance;
			case ANIMAL_ARMOR -> {
			}
		}
	}

	protected float getEquipmentDropChance(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> handDropChances[slot.getIndex()];
			case HUMANOID_ARMOR -> armorDropChances[slot.getIndex()];
			case ANIMAL_ARMOR -> 0.0F;
		};
	}

	@Override
	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack stack = getItemBySlot(slot);
			float chance = getEquipmentDropChance(slot);
			if (!stack.isEmpty() && chance > 0.0F && (recentlyHit || chance > 1.0F) && random.nextFloat() < chance) {
				spawnAtLocation(stack);
				setItemSlot(slot, ItemStack.EMPTY);
			}
		}
	}

	@Override
	public HumanoidArm getMainArm() {
		return HumanoidArm.RIGHT;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		// Only these two flags are saved; the game's Mob also writes equipment, drop chances and
		// other state.
		tag.putBoolean("PersistenceRequired", persistenceRequired);
		if (isNoAi()) tag.putBoolean("NoAI", true);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		persistenceRequired = tag.getBoolean("PersistenceRequired");
		setNoAi(tag.getBoolean("NoAI"));
	}
}
