// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.player;

import javax.annotation.Nullable;

import com.mojang.authlib.GameProfile;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.InventoryMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** A player: inventory, abilities, attacking and interacting, dropping items (ItemTossEvent), the tick events. */
public abstract class Player extends LivingEntity {
	/**
	 * Keeps only a small part of Minecraft's Player. There is no food, experience, sleeping, item
	 * cooldowns, statistics, critical hits or sweeping, and the save writes only the inventory,
	 * the selected slot and the abilities.
	 */
	private final Inventory inventory = new Inventory(this);
	private final Abilities abilities = new Abilities();
	private final GameProfile gameProfile;
	public final InventoryMenu inventoryMenu;
	public AbstractContainerMenu containerMenu;

	public Player(Level level, BlockPos pos, float yRot, GameProfile gameProfile) {
		super(EntityType.PLAYER, level);
		this.gameProfile = gameProfile;
		setUUID(gameProfile.getId());
		this.inventoryMenu = new InventoryMenu(inventory, !level.isClientSide(), this);
		this.containerMenu = inventoryMenu;
		moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yRot, 0.0F);
	}

	public static AttributeSupplier.Builder createAttributes() {
		return LivingEntity.createLivingAttributes()
				.add(Attributes.ATTACK_DAMAGE, 1.0)
				.add(Attributes.MOVEMENT_SPEED, 0.1F)
				.add(Attributes.BLOCK_INTERACTION_RANGE, 4.5)
				.add(Attributes.ENTITY_INTERACTION_RANGE, 3.0);
	}

	public abstract boolean isSpectator();

	public abstract boolean isCreative();

	public boolean isLocalPlayer() {
		return false;
	}

	public GameProfile getGameProfile() {
		return gameProfile;
	}

	@Override
	public Component getName() {
		return Component.literal(gameProfile.getName());
	}

	public Inventory getInventory() {
		return inventory;
	}

	public Abilities getAbilities() {
		return abilities;
	}

	public boolean hasInfiniteMaterials() {
		return abilities.instabuild;
	}

	/** Shows a message: in the action bar when overlay is true, else in chat (the server player sends it). */
	public void displayClientMessage(Component message, boolean overlay) {
	}

	@Override
	public SoundSource getSoundSource() {
		return SoundSource.PLAYERS;
	}

	@Override
	public void playSound(SoundEvent sound, float volume, float pitch) {
		level().playSound(this, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
	}

	// --- ticking ---

	@Override
	public void tick() {
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(this));
		noPhysics = isSpectator();
		if (isSpectator()) setOnGround(false);
		super.tick();
		if (!level().isClientSide() && containerMenu != null && !containerMenu.stillValid(this)) containerMenu = inventoryMenu;
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(this));
	}

	@Override
	public void aiStep() {
		inventory.tick();
		setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
		super.aiStep();
		if (getHealth() > 0.0F && !isSpectator() && !level().isClientSide()) {
			for (Entity entity : level().getEntities(this, getBoundingBox().inflate(1.0, 0.5, 1.0))) {
				if (!entity.isRemoved()) entity.playerTouch(this);
			}
		}
	}

	@Override
	protected float getFlyingSpeed() {
		if (abilities.flying && !isPassenger()) return isSprinting() ? abilities.getFlyingSpeed() * 2.0F : abilities.getFlyingSpeed();
		return isSprinting() ? 0.025999999F : 0.02F;
	}

	@Override
	public void travel(Vec3 input) {
		if (abilities.flying && !isPassenger()) {
			double y = getDeltaMovement().y;
			super.travel(input);
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(motion.x, y * 0.6, motion.z);
			resetFallDistance();
		} else {
			super.travel(input);
		}
	}

	// --- damage ---

	@Override
	public boolean isInvulnerableTo(DamageSource source) {
		return super.isInvulnerableTo(source)
				|| abilities.invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL);
	}

	@Override
	public boolean canBeSeenAsEnemy() {
		return !abilities.invulnerable && super.canBeSeenAsEnemy();
	}

	@Override
	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		if (abilities.mayfly) return false;
		return super.causeFallDamage(distance, multiplier, source);
	}

	@Override
	public void die(DamageSource source) {
		super.die(source);
		setPos(getX(), getY(), getZ());
	}

	@Override
	protected void dropEquipment() {
		inventory.dropAll();
	}

	@Override
	public boolean shouldDropExperience() {
		return !isSpectator();
	}

	/** Melee: the attack damage attribute on the target, then the held item's hurtEnemy. */
	public void attack(Entity target) {
		// Unlike NeoForge's Player, this posts no AttackEntityEvent first, so nothing can cancel
		// the attack.
		if (!target.isAttackable() || target.skipAttackInteraction(this)) return;
		float damage = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
		if (damage <= 0.0F) return;
		boolean hurt = target.hurt(level().damageSources().playerAttack(this), damage);
		if (hurt) {
			if (target instanceof LivingEntity living) {
				float yaw = getYRot() * Mth.DEG_TO_RAD;
				// Minecraft scales knockback by the knockback attribute and sprinting, and skips
				// it when that comes to zero; this stub always uses 0.4.
				living.knockback(0.4F, Mth.sin(yaw), -Mth.cos(yaw));
				ItemStack weapon = getMainHandItem();
				if (!weapon.isEmpty()) {
					weapon.hurtEnemy(living, this);
					weapon.postHurtEnemy(living, this);
				}
			}
		}
	}

	/** Right-click on an entity: the entity's interact, else nothing. */
	public InteractionResult interactOn(Entity entity, InteractionHand hand) {
		// Minecraft also posts NeoForge's entity interact event, and if the entity does not
		// consume the action it tries the held item's interactLivingEntity; this stub only asks
		// the entity.
		if (isSpectator()) return InteractionResult.PASS;
		return entity.interact(this, hand);
	}

	// --- equipment ---

	@Override
	public Iterable<ItemStack> getArmorSlots() {
		return inventory.armor;
	}

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot) {
			case MAINHAND -> inventory.getSelected();
			case OFFHAND -> inventory.offhand.get(0);
			case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.getIndex());
			case BODY -> ItemStack.EMPTY;
		};
	}

	@Override
	public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
		// Sets the slot without calling onEquipItem, unlike Minecraft's Player, so no equip sound
		// plays.
		switch (slot) {
			case MAINHAND -> inventory.setItem(inventory.selected, stack);
			case OFFHAND -> inventory.offhand.set(0, stack);
			case FEET, LEGS, CHEST, HEAD -> inventory.armor.set(slot.getIndex(), stack);
			case BODY -> {
			}
		}
	}

	@Override
	public HumanoidArm getMainArm() {
		// Always right here; Minecraft's Player reads the main arm from its synced entity data.
		return HumanoidArm.RIGHT;
	}

	// --- dropping ---

	/** Throws the stack (ItemTossEvent first: a cancelled toss drops nothing). */
	@Nullable
	public ItemEntity drop(ItemStack stack, boolean includeThrowerName) {
		ItemEntity item = createItemStackToDrop(stack, false, includeThrowerName);
		if (item == null) return null;
		ItemTossEvent event = NeoForge.EVENT_BUS.post(new ItemTossEvent(item, this));
		if (event.isCanceled()) return null;
		if (!level().isClientSide()) level().addFreshEntity(event.getEntity());
		return event.getEntity();
	}

	@Nullable
	public ItemEntity drop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		ItemEntity item = createItemStackToDrop(stack, dropAround, includeThrowerName);
		if (item != null && !level().isClientSide()) level().addFreshEntity(item);
		return item;
	}

	@Nullable
	protected ItemEntity createItemStackToDrop(ItemStack stack, boolean dropAround, boolean includeThrowerName) {
		if (stack.isEmpty()) return null;
		if (level().isClientSide()) swing(InteractionHand.MAIN_HAND);
		ItemEntity item = new ItemEntity(level(), getX(), getEyeY() - 0.3, getZ(), stack);
		item.setPickUpDelay(40);
		if (includeThrowerName) item.setThrower(this);
		if (dropAround) {
			float speed = random.nextFloat() * 0.5F;
			float angle = random.nextFloat() * (float) (Math.PI * 2);
			item.setDeltaMovement(-Mth.sin(angle) * speed, 0.2F, Mth.cos(angle) * speed);
		} else {
			float sinPitch = Mth.sin(getXRot() * Mth.DEG_TO_RAD);
			float cosPitch = Mth.cos(getXRot() * Mth.DEG_TO_RAD);
			float sinYaw = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
			float cosYaw = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
			float spread = random.nextFloat() * (float) (Math.PI * 2);
			float jitter = 0.02F * random.nextFloat();
			item.setDeltaMovement(-sinYaw * cosPitch * 0.3F + Math.cos(spread) * jitter,
					-sinPitch * 0.3F + 0.1F + (random.nextFloat() - random.nextFloat()) * 0.1F,
					cosYaw * cosPitch * 0.3F + Math.sin(spread) * jitter);
		}
		return item;
	}

	// --- save and load ---

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.put("Inventory", inventory.save(new ListTag()));
		tag.putInt("SelectedItemSlot", inventory.selected);
		abilities.addSaveData(tag);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		inventory.load(tag.getList("Inventory", Tag.TAG_COMPOUND));
		inventory.selected = tag.getInt("SelectedItemSlot");
		abilities.loadSaveData(tag);
	}
}
