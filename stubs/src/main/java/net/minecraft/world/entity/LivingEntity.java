// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.EntityTracker;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/**
 * Health, damage with invulnerability time, death, effects, attributes, equipment and the item-use cycle.
 * Movement physics run where the entity is simulated (the server, or the client's own player).
 */
public abstract class LivingEntity extends Entity {
	protected static final EntityDataAccessor<Byte> DATA_LIVING_ENTITY_FLAGS = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
	protected static final int LIVING_ENTITY_FLAG_IS_USING = 1;
	protected static final int LIVING_ENTITY_FLAG_OFF_HAND = 2;
	/**
	 * Fixed at 6 ticks here; the game shortens the swing with haste and lengthens it with mining
	 * fatigue.
	 */
	public static final int SWING_DURATION = 6;

	private final AttributeMap attributes;
	private final Map<MobEffect, MobEffectInstance> activeEffects = new LinkedHashMap<>();
	private final Map<EquipmentSlot, ItemStack> lastEquipment = new EnumMap<>(EquipmentSlot.class);
	public final WalkAnimationState walkAnimation = new WalkAnimationState();

	public int hurtTime;
	public int hurtDuration;
	public int deathTime;
	public int removeArrowTime;
	protected float lastHurt;
	protected boolean dead;
	public float yBodyRot;
	public float yBodyRotO;
	public float yHeadRot;
	public float yHeadRotO;
	public boolean swinging;
	public int swingTime;
	public InteractionHand swingingArm = InteractionHand.MAIN_HAND;
	public float attackAnim;
	public float oAttackAnim;
	public float xxa;
	public float yya;
	public float zza;
	protected boolean jumping;
	private int noJumpDelay;
	private float speed;
	private float absorptionAmount;
	protected int noActionTime;
	@Nullable
	private LivingEntity lastHurtByMob;
	private int lastHurtByMobTimestamp;
	@Nullable
	protected Player lastHurtByPlayer;
	protected int lastHurtByPlayerTime;
	protected ItemStack useItem = ItemStack.EMPTY;
	protected int useItemRemaining;
	protected int lerpSteps;
	protected double lerpX;
	protected double lerpY;
	protected double lerpZ;
	protected double lerpYRot;
	protected double lerpXRot;
	protected double lerpYHeadRot;
	protected int lerpHeadSteps;

	@SuppressWarnings("unchecked")
	protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
		super(type, level);
		this.attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
		setHealth(getMaxHealth());
		this.yHeadRot = getYRot();
	}

	public static AttributeSupplier.Builder createLivingAttributes() {
		return AttributeSupplier.builder()
				.add(Attributes.MAX_HEALTH)
				.add(Attributes.KNOCKBACK_RESISTANCE)
				.add(Attributes.MOVEMENT_SPEED)
				.add(Attributes.ARMOR)
				.add(Attributes.ARMOR_TOUGHNESS)
				.add(Attributes.STEP_HEIGHT)
				.add(Attributes.SCALE)
				.add(Attributes.GRAVITY)
				.add(Attributes.SAFE_FALL_DISTANCE)
				.add(Attributes.FALL_DAMAGE_MULTIPLIER)
				.add(Attributes.JUMP_STRENGTH)
				.add(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE)
				.add(Attributes.ATTACK_KNOCKBACK);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_LIVING_ENTITY_FLAGS, (byte) 0);
		builder.define(DATA_HEALTH_ID, 1.0F);
	}

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
		super.onSyncedDataUpdated(accessor);
		// A client copy follows the server's item use from the synced flags.
		if (DATA_LIVING_ENTITY_FLAGS.equals(accessor) && level() != null && level().isClientSide()) {
			if (isUsingItem() && useItem.isEmpty()) {
				useItem = getItemInHand(getUsedItemHand());
				if (!useItem.isEmpty()) useItemRemaining = useItem.getUseDuration(this);
			} else if (!isUsingItem() && !useItem.isEmpty()) {
				useItem = ItemStack.EMPTY;
				useItemRemaining = 0;
			}
		}
	}

	// --- attributes ---

	public AttributeMap getAttributes() {
		return attributes;
	}

	@Nullable
	public AttributeInstance getAttribute(Holder<Attribute> attribute) {
		return attributes.getInstance(attribute);
	}

	public double getAttributeValue(Holder<Attribute> attribute) {
		return attributes.getValue(attribute);
	}

	public int getArmorValue() {
		return Mth.floor(getAttributeValue(Attributes.ARMOR));
	}

	public float getSpeed() {
		return speed;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public float getScale() {
		return attributes.hasAttribute(Attributes.SCALE) ? (float) getAttributeValue(Attributes.SCALE) : 1.0F;
	}

	// --- health ---

	public float getHealth() {
		return entityData.get(DATA_HEALTH_ID);
	}

	public void setHealth(float health) {
		entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
	}

	public final float getMaxHealth() {
		return (float) getAttributeValue(Attributes.MAX_HEALTH);
	}

	public void heal(float amount) {
		float health = getHealth();
		// NeoForge posts LivingHealEvent first, which can cancel the heal or change the amount;
		// this stub posts none.
		if (health > 0.0F) setHealth(health + amount);
	}

	public float getAbsorptionAmount() {
		return absorptionAmount;
	}

	public void setAbsorptionAmount(float amount) {
		// Only floored at 0 here; the game also caps absorption at the max absorption attribute.
		absorptionAmount = Math.max(0.0F, amount);
	}

	public boolean isDeadOrDying() {
		return getHealth() <= 0.0F;
	}

	@Override
	public boolean isAlive() {
		return !isRemoved() && getHealth() > 0.0F;
	}

	public boolean isBaby() {
		return false;
	}

	// --- damage ---

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return false;
		if (level().isClientSide()) return false;
		if (isDeadOrDying()) return false;
		if (hasEffect(MobEffects.FIRE_RESISTANCE) && (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.LAVA))) return false;
		LivingIncomingDamageEvent incoming = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
		if (incoming.isCanceled()) return false;
		amount = Math.max(0.0F, incoming.getAmount());
		noActionTime = 0;
		walkAnimation.setSpeed(1.5F);
		boolean full = true;
		// Unlike the game, no damage type bypasses this cooldown, and there is no shield blocking
		// or totem of undying check before death.
		if (invulnerableTime > 10) {
			// Within the invulnerability time only the part above the last hit gets through.
			if (amount <= lastHurt) return false;
			actuallyHurt(source, amount - lastHurt);
			lastHurt = amount;
			full = false;
		} else {
			lastHurt = amount;
			invulnerableTime = 20;
			actuallyHurt(source, amount);
			hurtDuration = 10;
			hurtTime = hurtDuration;
		}
		Entity attacker = source.getEntity();
		if (attacker != null) {
			if (attacker instanceof LivingEntity living) setLastHurtByMob(living);
			if (attacker instanceof Player player) {
				lastHurtByPlayerTime = 100;
				lastHurtByPlayer = player;
			}
		}
		if (full) {
			markHurt();
			// The game broadcasts the hit; the client copy flashes (hurtTime) as it does.
			if (EntityTracker.clientCopy(this) instanceof LivingEntity copy) copy.handleDamageEvent(source);
			Entity direct = source.getDirectEntity();
			if (direct != null && direct != this) {
				double dx = direct.getX() - getX();
				double dz = direct.getZ() - getZ();
				while (dx * dx + dz * dz < 1.0E-4) {
					dx = (Math.random() - Math.random()) * 0.01;
					dz = (Math.random() - Math.random()) * 0.01;
				}
				knockback(0.4F, dx, dz);
			}
		}
		if (isDeadOrDying()) die(source);
		return true;
	}

	/** A hit seen by a client copy. */
	public void handleDamageEvent(DamageSource source) {
		walkAnimation.setSpeed(1.5F);
		invulnerableTime = 20;
		hurtDuration = 10;
		hurtTime = hurtDuration;
	}

	protected void actuallyHurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return;
		amount = getDamageAfterArmorAbsorb(source, amount);
		amount = getDamageAfterMagicAbsorb(source, amount);
		float left = Math.max(amount - getAbsorptionAmount(), 0.0F);
		setAbsorptionAmount(getAbsorptionAmount() - (amount - left));
		// The game also records the hit in its combat tracker, and NeoForge posts
		// LivingDamageEvent.Pre and Post around the health change; this stub does neither.
		if (left != 0.0F) setHealth(getHealth() - left);
	}

	/** The damage types the game's bypasses_armor tag lists. */
	private static final List<net.minecraft.resources.ResourceKey<net.minecraft.world.damagesource.DamageType>> BYPASSES_ARMOR = List.of(
			DamageTypes.ON_FIRE, DamageTypes.GENERIC, DamageTypes.FALL, DamageTypes.FELL_OUT_OF_WORLD, DamageTypes.GENERIC_KILL);

	protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
		// Only these five types skip armor here; the game's bypasses_armor tag holds more, such as
		// drown and starve, and the game also damages worn armor.
		for (var key : BYPASSES_ARMOR) {
			if (source.is(key)) return amount;
		}
		float armor = getArmorValue();
		float toughness = (float) (attributes.hasAttribute(Attributes.ARMOR_TOUGHNESS) ? getAttributeValue(Attributes.ARMOR_TOUGHNESS) : 0.0);
		float f = 2.0F + toughness / 4.0F;
		float effective = Mth.clamp(armor - amount / f, armor * 0.2F, 20.0F);
		return amount * (1.0F - effective / 25.0F);
	}

	protected float getDamageAfterMagicAbsorb(DamageSource source, float amount) {
		// Only the resistance effect reduces damage here; the game also applies protection
		// enchantments and lets tagged damage types skip resistance.
		MobEffectInstance resistance = getEffect(MobEffects.DAMAGE_RESISTANCE);
		if (resistance != null) {
			int level = (resistance.getAmplifier() + 1) * 5;
			amount = Math.max(amount * (25 - level) / 25.0F, 0.0F);
		}
		return amount;
	}

	public void knockback(double strength, double x, double z) {
		// NeoForge posts LivingKnockBackEvent first, letting listeners change or cancel the push;
		// this stub posts none.
		strength *= 1.0 - (attributes.hasAttribute(Attributes.KNOCKBACK_RESISTANCE) ? getAttributeValue(Attributes.KNOCKBACK_RESISTANCE) : 0.0);
		if (strength > 0.0) {
			hasImpulse = true;
			Vec3 motion = getDeltaMovement();
			Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
			setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y, motion.z / 2.0 - push.z);
		}
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		// NeoForge posts LivingFallEvent first, which can cancel the fall or change its distance;
		// this stub posts none.
		double safe = attributes.hasAttribute(Attributes.SAFE_FALL_DISTANCE) ? getAttributeValue(Attributes.SAFE_FALL_DISTANCE) : 3.0;
		double factor = attributes.hasAttribute(Attributes.FALL_DAMAGE_MULTIPLIER) ? getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER) : 1.0;
		int damage = Mth.ceil((distance - safe) * multiplier * factor);
		if (damage <= 0) return false;
		hurt(source, damage);
		return true;
	}

	@Override
	protected void onBelowWorld() {
		hurt(level().damageSources().fellOutOfWorld(), 4.0F);
	}

	@Override
	public void kill() {
		hurt(level().damageSources().genericKill(), Float.MAX_VALUE);
	}

	public void die(DamageSource source) {
		// Unlike the game, this posts no LivingDeathEvent, credits no killer, drops no experience
		// and tells no client; it only drops loot and sets the dying pose.
		if (isRemoved() || dead) return;
		dead = true;
		if (level() instanceof ServerLevel serverLevel) dropAllDeathLoot(serverLevel, source);
		setPose(Pose.DYING);
	}

	protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
		// The game also rolls the loot table, and NeoForge gathers the drops into
		// LivingDropsEvent; here only the two hooks run.
		dropCustomDeathLoot(level, source, lastHurtByPlayerTime > 0);
		dropEquipment();
	}

	protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
	}

	protected void dropEquipment() {
	}

	public boolean shouldDropExperience() {
		return !isBaby();
	}

	protected void tickDeath() {
		deathTime++;
		if (deathTime >= 20 && !level().isClientSide() && !isRemoved()) remove(RemovalReason.KILLED);
	}

	@Nullable
	public LivingEntity getLastHurtByMob() {
		return lastHurtByMob;
	}

	public void setLastHurtByMob(@Nullable LivingEntity entity) {
		lastHurtByMob = entity;
		lastHurtByMobTimestamp = tickCount;
	}

	public boolean canAttack(LivingEntity target) {
		// The game refuses a player target on peaceful difficulty before this check; this stub
		// ignores difficulty.
		return target.canBeSeenAsEnemy();
	}

	public boolean canBeSeenAsEnemy() {
		return !isInvulnerable() && canBeSeenByAnyone();
	}

	public boolean canBeSeenByAnyone() {
		return !isSpectator() && isAlive();
	}

	@Override
	public boolean isPickable() {
		return !isRemoved();
	}

	@Override
	public boolean isPushable() {
		return isAlive() && !isSpectator();
	}

	public boolean isSleeping() {
		// Always false in this stub; the game reports sleeping whenever a sleeping position is
		// set.
		return false;
	}

	public boolean isFallFlying() {
		return getSharedFlag(FLAG_FALL_FLYING);
	}

	public boolean hasLineOfSight(Entity entity) {
		if (entity.level() != level()) return false;
		Vec3 from = new Vec3(getX(), getEyeY(), getZ());
		Vec3 to = new Vec3(entity.getX(), entity.getEyeY(), entity.getZ());
		if (to.distanceTo(from) > 128.0) return false;
		return level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
	}

	// --- effects ---

	public boolean addEffect(MobEffectInstance effect) {
		return addEffect(effect, null);
	}

	public boolean addEffect(MobEffectInstance effect, @Nullable Entity source) {
		if (!canBeAffected(effect)) return false;
		MobEffectInstance existing = activeEffects.get(effect.getEffect().value());
		if (existing == null) {
			activeEffects.put(effect.getEffect().value(), effect);
			onEffectAdded(effect, source);
			return true;
		}
		if (existing.update(effect)) {
			onEffectUpdated(existing);
			return true;
		}
		return false;
	}

	public boolean canBeAffected(MobEffectInstance effect) {
		// Always true in this stub; the game refuses some effects by entity type tag, such as
		// poison and regeneration.
		return true;
	}

	protected void onEffectAdded(MobEffectInstance effect, @Nullable Entity source) {
		if (!level().isClientSide()) {
			effect.getEffect().value().addAttributeModifiers(attributes, effect.getAmplifier());
			effect.onEffectStarted(this);
		}
	}

	protected void onEffectUpdated(MobEffectInstance effect) {
		if (!level().isClientSide()) {
			MobEffect mobEffect = effect.getEffect().value();
			mobEffect.removeAttributeModifiers(attributes);
			mobEffect.addAttributeModifiers(attributes, effect.getAmplifier());
		}
	}

	protected void onEffectRemoved(MobEffectInstance effect) {
		if (!level().isClientSide()) effect.getEffect().value().removeAttributeModifiers(attributes);
	}

	public boolean hasEffect(Holder<MobEffect> effect) {
		return activeEffects.containsKey(effect.value());
	}

	@Nullable
	public MobEffectInstance getEffect(Holder<MobEffect> effect) {
		return activeEffects.get(effect.value());
	}

	public Collection<MobEffectInstance> getActiveEffects() {
		return List.copyOf(activeEffects.values());
	}

	public boolean removeEffect(Holder<MobEffect> effect) {
		// NeoForge posts MobEffectEvent.Remove, which can cancel the removal; this stub removes at
		// once.
		MobEffectInstance removed = activeEffects.remove(effect.value());
		if (removed == null) return false;
		onEffectRemoved(removed);
		return true;
	}

	protected void tickEffects() {
		if (level().isClientSide()) return;
		for (MobEffectInstance effect : new ArrayList<>(activeEffects.values())) {
			if (activeEffects.get(effect.getEffect().value()) != effect) continue;
			if (!effect.tick(this, () -> onEffectUpdated(effect))) {
				activeEffects.remove(effect.getEffect().value());
				onEffectRemoved(effect);
			}
		}
	}

	// --- equipment ---

	public abstract Iterable<ItemStack> getArmorSlots();

	public abstract ItemStack getItemBySlot(EquipmentSlot slot);

	public abstract void setItemSlot(EquipmentSlot slot, ItemStack stack);

	public abstract HumanoidArm getMainArm();

	public Iterable<ItemStack> getHandSlots() {
		return List.of(getMainHandItem(), getOffhandItem());
	}

	public ItemStack getMainHandItem() {
		return getItemBySlot(EquipmentSlot.MAINHAND);
	}

	public ItemStack getOffhandItem() {
		return getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public ItemStack getItemInHand(InteractionHand hand) {
		return hand == InteractionHand.MAIN_HAND ? getItemBySlot(EquipmentSlot.MAINHAND) : getItemBySlot(EquipmentSlot.OFFHAND);
	}

	public void setItemInHand(InteractionHand hand, ItemStack stack) {
		setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
	}

	/** Server side: posts LivingEquipmentChangeEvent and moves the item attribute modifiers for each changed slot. */
	private void detectEquipmentUpdates() {
		for (EquipmentSlot slot : EquipmentSlot.values()) {
			ItemStack last = lastEquipment.getOrDefault(slot, ItemStack.EMPTY);
			ItemStack now = getItemBySlot(slot);
			if (!ItemStack.matches(now, last)) {
				NeoForge.EVENT_BUS.post(new LivingEquipmentChangeEvent(this, slot, last, now));
				if (!last.isEmpty()) {
					last.forEachModifier(slot, (attribute, modifier) -> {
						AttributeInstance instance = attributes.getInstance(attribute);
						if (instance != null) instance.removeModifier(modifier.id());
					});
				}
				if (!now.isEmpty()) {
					now.forEachModifier(slot, (attribute, modifier) -> {
						AttributeInstance instance = attributes.getInstance(attribute);
						if (instance != null) {
							instance.removeModifier(modifier.id());
							instance.addTransientModifier(modifier);
						}
					});
				}
				lastEquipment.put(slot, now.copy());
			}
		}
	}

	/** The entity picked up (part of) an item entity. */
	public void take(Entity entity, int amount) {
	}

	// --- swinging ---

	public void swing(InteractionHand hand) {
		// NeoForge's hook: the held item may take the swing over.
		ItemStack held = getItemInHand(hand);
		if (!held.isEmpty() && held.onEntitySwing(this, hand)) return;
		if (!swinging || swingTime >= SWING_DURATION / 2 || swingTime < 0) {
			swingTime = -1;
			swinging = true;
			swingingArm = hand;
		}
	}

	protected void updateSwingTime() {
		if (swinging) {
			swingTime++;
			if (swingTime >= SWING_DURATION) {
				swingTime = 0;
				swinging = false;
			}
		} else {
			swingTime = 0;
		}
		attackAnim = (float) swingTime / SWING_DURATION;
	}

	public float getAttackAnim(float partialTicks) {
		float delta = attackAnim - oAttackAnim;
		if (delta < 0.0F) delta++;
		return oAttackAnim + delta * partialTicks;
	}

	// --- item use ---

	protected void setLivingEntityFlag(int flag, boolean set) {
		byte flags = entityData.get(DATA_LIVING_ENTITY_FLAGS);
		entityData.set(DATA_LIVING_ENTITY_FLAGS, (byte) (set ? flags | flag : flags & ~flag));
	}

	public boolean isUsingItem() {
		return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_IS_USING) > 0;
	}

	public InteractionHand getUsedItemHand() {
		return (entityData.get(DATA_LIVING_ENTITY_FLAGS) & LIVING_ENTITY_FLAG_OFF_HAND) > 0 ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
	}

	public ItemStack getUseItem() {
		return useItem;
	}

	public int getUseItemRemainingTicks() {
		return useItemRemaining;
	}

	public int getTicksUsingItem() {
		return isUsingItem() ? useItem.getUseDuration(this) - useItemRemaining : 0;
	}

	public void startUsingItem(InteractionHand hand) {
		ItemStack stack = getItemInHand(hand);
		if (!stack.isEmpty() && !isUsingItem()) {
			useItem = stack;
			// NeoForge posts LivingEntityUseItemEvent.Start, which can cancel the use or change
			// this duration; this stub posts none.
			useItemRemaining = stack.getUseDuration(this);
			if (!level().isClientSide() || this instanceof Player) {
				setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, true);
				setLivingEntityFlag(LIVING_ENTITY_FLAG_OFF_HAND, hand == InteractionHand.OFF_HAND);
			}
		}
	}

	private void updatingUsingItem() {
		if (isUsingItem()) {
			ItemStack inHand = getItemInHand(getUsedItemHand());
			if (ItemStack.isSameItem(inHand, useItem)) {
				useItem = inHand;
				updateUsingItem(useItem);
			} else {
				stopUsingItem();
			}
		}
	}

	protected void updateUsingItem(ItemStack stack) {
		if (!stack.isEmpty()) stack.onUseTick(level(), this, getUseItemRemainingTicks());
		if (--useItemRemaining == 0 && !level().isClientSide() && !stack.useOnRelease()) completeUsingItem();
	}

	protected void completeUsingItem() {
		if (level().isClientSide() && !isUsingItem()) return;
		InteractionHand hand = getUsedItemHand();
		if (!useItem.equals(getItemInHand(hand))) {
			releaseUsingItem();
			return;
		}
		if (!useItem.isEmpty() && isUsingItem()) {
			ItemStack result = useItem.finishUsingItem(level(), this);
			if (result != useItem) setItemInHand(hand, result);
			stopUsingItem();
		}
	}

	public void releaseUsingItem() {
		if (!useItem.isEmpty()) {
			useItem.releaseUsing(level(), this, getUseItemRemainingTicks());
			if (useItem.useOnRelease()) updatingUsingItem();
		}
		stopUsingItem();
	}

	public void stopUsingItem() {
		if (!level().isClientSide() || this instanceof Player) {
			boolean wasUsing = isUsingItem();
			setLivingEntityFlag(LIVING_ENTITY_FLAG_IS_USING, false);
			if (!wasUsing && useItem.isEmpty()) return;
		}
		useItem = ItemStack.EMPTY;
		useItemRemaining = 0;
	}

	// --- rotation ---

	@Override
	public float getYHeadRot() {
		return yHeadRot;
	}

	@Override
	public void setYHeadRot(float yHeadRot) {
		this.yHeadRot = yHeadRot;
	}

	@Override
	public float getVisualRotationYInDegrees() {
		return yBodyRot;
	}

	// --- ticking ---

	@Override
	public void baseTick() {
		oAttackAnim = attackAnim;
		// This override adds no in-wall suffocation and no air supply or drowning, which the
		// game's living tick does.
		super.baseTick();
		if (hurtTime > 0) hurtTime--;
		if (invulnerableTime > 0) invulnerableTime--;
		if (isDeadOrDying()) tickDeath();
		if (lastHurtByPlayerTime > 0) lastHurtByPlayerTime--;
		else lastHurtByPlayer = null;
		if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) setLastHurtByMob(null);
		tickEffects();
		yHeadRotO = yHeadRot;
		yBodyRotO = yBodyRot;
		yRotO = getYRot();
		xRotO = getXRot();
	}

	@Override
	public void tick() {
		super.tick();
		updatingUsingItem();
		if (!level().isClientSide()) detectEquipmentUpdates();
		if (!isRemoved()) aiStep();
		updateSwingTime();
		tickHeadTurn();
	}

	/** The body turns toward the way it walks and stays within 75 degrees of the head. */
	protected void tickHeadTurn() {
		double dx = getX() - xo, dz = getZ() - zo;
		float body = yBodyRot;
		if (dx * dx + dz * dz > 0.0025) body = (float) Mth.atan2(dz, dx) * Mth.RAD_TO_DEG - 90.0F;
		if (attackAnim > 0.0F) body = getYRot();
		yBodyRot += Mth.wrapDegrees(body - yBodyRot) * 0.3F;
		float offset = Mth.clamp(Mth.wrapDegrees(getYRot() - yBodyRot), -75.0F, 75.0F);
		yBodyRot = getYRot() - offset;
	}

	public boolean isEffectiveAi() {
		return !level().isClientSide();
	}

	public boolean isControlledByLocalInstance() {
		LivingEntity controller = getControllingPassenger();
		return controller instanceof Player player ? player.isLocalPlayer() : isEffectiveAi();
	}

	protected boolean isImmobile() {
		return isDeadOrDying();
	}

	public void aiStep() {
		if (noJumpDelay > 0) noJumpDelay--;
		if (isControlledByLocalInstance()) {
			lerpSteps = 0;
		}
		if (lerpSteps > 0) {
			double step = 1.0 / lerpSteps;
			setPos(Mth.lerp(step, getX(), lerpX), Mth.lerp(step, getY(), lerpY), Mth.lerp(step, getZ(), lerpZ));
			setRot(getYRot() + (float) (Mth.wrapDegrees(lerpYRot - getYRot()) * step), getXRot() + (float) ((lerpXRot - getXRot()) * step));
			lerpSteps--;
		}
		if (lerpHeadSteps > 0) {
			yHeadRot += (float) (Mth.wrapDegrees(lerpYHeadRot - yHeadRot) / lerpHeadSteps);
			lerpHeadSteps--;
		}
		Vec3 motion = getDeltaMovement();
		setDeltaMovement(Math.abs(motion.x) < 0.003 ? 0.0 : motion.x, Math.abs(motion.y) < 0.003 ? 0.0 : motion.y, Math.abs(motion.z) < 0.003 ? 0.0 : motion.z);
		if (isImmobile()) {
			jumping = false;
			xxa = 0.0F;
			zza = 0.0F;
		} else if (isEffectiveAi()) {
			serverAiStep();
		}
		if (jumping && isInWater()) {
			addDeltaMovement(new Vec3(0.0, 0.04, 0.0));
		} else if (jumping && onGround() && noJumpDelay == 0) {
			jumpFromGround();
			noJumpDelay = 10;
		}
		xxa *= 0.98F;
		zza *= 0.98F;
		travel(new Vec3(xxa, yya, zza));
		if (!level().isClientSide()) pushEntities();
	}

	protected void pushEntities() {
		for (Entity other : level().getEntities(this, getBoundingBox(), e -> e.isPushable() && !e.isSpectator())) {
			other.push(this);
		}
	}

	protected void serverAiStep() {
	}

	public void setZza(float zza) {
		this.zza = zza;
	}

	@Override
	public float maxUpStep() {
		return attributes.hasAttribute(Attributes.STEP_HEIGHT) ? (float) getAttributeValue(Attributes.STEP_HEIGHT) : 0.6F;
	}

	public void setJumping(boolean jumping) {
		this.jumping = jumping;
	}

	protected float getJumpPower() {
		// Only the attribute counts here; the game also multiplies by the block's jump factor and
		// adds the jump boost effect.
		return (float) (attributes.hasAttribute(Attributes.JUMP_STRENGTH) ? getAttributeValue(Attributes.JUMP_STRENGTH) : 0.42);
	}

	public void jumpFromGround() {
		float power = getJumpPower();
		if (power > 1.0E-5F) {
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
			if (isSprinting()) {
				float yaw = getYRot() * Mth.DEG_TO_RAD;
				addDeltaMovement(new Vec3(-Mth.sin(yaw) * 0.2, 0.0, Mth.cos(yaw) * 0.2));
			}
			hasImpulse = true;
		}
	}

	@Override
	protected double getDefaultGravity() {
		return attributes.hasAttribute(Attributes.GRAVITY) ? getAttributeValue(Attributes.GRAVITY) : 0.08;
	}

	protected float getFlyingSpeed() {
		return 0.02F;
	}

	/** Walking physics (ground friction 0.6, air drag 0.91/0.98), run where the entity is simulated. */
	public void travel(Vec3 input) {
		if (isControlledByLocalInstance()) {
			double gravity = getGravity();
			if (isInWater()) {
				moveRelative(0.02F, input);
				move(MoverType.SELF, getDeltaMovement());
				Vec3 motion = getDeltaMovement().scale(0.8);
				if (!isNoGravity()) motion = motion.add(0.0, -gravity / 16.0, 0.0);
				setDeltaMovement(motion);
			} else {
				// The game reads friction from the block below, such as ice at 0.98; here any
				// ground counts as 0.6, with no lava, elytra, climbing or slow falling.
				float blockFriction = onGround() ? 0.6F : 1.0F;
				float friction = blockFriction * 0.91F;
				moveRelative(onGround() ? getSpeed() * (0.21600002F / (blockFriction * blockFriction * blockFriction)) : getFlyingSpeed(), input);
				move(MoverType.SELF, getDeltaMovement());
				Vec3 motion = getDeltaMovement();
				double y = motion.y - gravity;
				setDeltaMovement(motion.x * friction, y * 0.98, motion.z * friction);
			}
		}
		double dx = getX() - xo, dz = getZ() - zo;
		walkAnimation.update(Math.min((float) Math.sqrt(dx * dx + dz * dz) * 4.0F, 1.0F), 0.4F);
	}

	public void moveRelative(float speed, Vec3 input) {
		double lengthSqr = input.lengthSqr();
		if (lengthSqr < 1.0E-7) return;
		Vec3 v = (lengthSqr > 1.0 ? input.normalize() : input).scale(speed);
		float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
		float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
		setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
	}

	@Override
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		lerpX = x;
		lerpY = y;
		lerpZ = z;
		lerpYRot = yRot;
		lerpXRot = xRot;
		lerpSteps = steps;
		if (steps <= 0) {
			setPos(x, y, z);
			setRot(yRot, xRot);
		}
	}

	@Override
	public void lerpHeadTo(float yaw, int steps) {
		lerpYHeadRot = yaw;
		lerpHeadSteps = steps;
		if (steps <= 0) yHeadRot = yaw;
	}

	// --- save and load ---

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		tag.putFloat("Health", getHealth());
		tag.putShort("HurtTime", (short) hurtTime);
		tag.putShort("DeathTime", (short) deathTime);
		tag.putFloat("AbsorptionAmount", getAbsorptionAmount());
		tag.put("attributes", attributes.save());
		if (!activeEffects.isEmpty()) {
			ListTag effects = new ListTag();
			for (MobEffectInstance effect : activeEffects.values()) effects.add(effect.save());
			tag.put("active_effects", effects);
		}
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		setAbsorptionAmount(tag.getFloat("AbsorptionAmount"));
		if (tag.contains("attributes", Tag.TAG_LIST)) attributes.load(tag.getList("attributes", Tag.TAG_COMPOUND));
		ListTag effects = tag.getList("active_effects", Tag.TAG_COMPOUND);
		for (int i = 0; i < effects.size(); i++) {
			MobEffectInstance effect = MobEffectInstance.load(effects.getCompound(i));
			if (effect != null) activeEffects.put(effect.getEffect().value(), effect);
		}
		if (tag.contains("Health")) setHealth(tag.getFloat("Health"));
		hurtTime = tag.getShort("HurtTime");
		deathTime = tag.getShort("DeathTime");
	}
}
