// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.NonNullList;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The armor stand: holds equipment; a player breaks it with two hits in quick succession (one in creative). */
public class ArmorStand extends LivingEntity {
	private final NonNullList<ItemStack> handItems = NonNullList.withSize(2, ItemStack.EMPTY);
	private final NonNullList<ItemStack> armorItems = NonNullList.withSize(4, ItemStack.EMPTY);
	public long lastHit;

	public ArmorStand(EntityType<? extends ArmorStand> type, Level level) {
		super(type, level);
	}

	@Override
	public Iterable<ItemStack> getHandSlots() {
		return handItems;
	}

	@Override
	public Iterable<ItemStack> getArmorSlots() {
		return armorItems;
	}

	@Override
	public ItemStack getItemBySlot(EquipmentSlot slot) {
		return switch (slot.getType()) {
			case HAND -> handItems.get(slot.getIndex());
			case HUMANOID_ARMOR -> armorItems.get(slot.getIndex());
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

	@Override
	public HumanoidArm getMainArm() {
		return HumanoidArm.RIGHT;
	}

	@Override
	public boolean isPushable() {
		return false;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (level().isClientSide() || isRemoved() || isInvulnerableTo(source)) return false;
		// Only damage from a player counts here; in vanilla, explosions, fire and arrows can also
		// damage or break the stand.
		if (!(source.getEntity() instanceof Player player)) return false;
		if (player.isCreative()) {
			kill();
			return true;
		}
		long now = level().getGameTime();
		if (now - lastHit > 5L) {
			lastHit = now;
			return true;
		}
		// Only the equipment drops here; vanilla also drops the armor stand item itself.
		for (ItemStack stack : handItems) spawnAtLocation(stack);
		for (ItemStack stack : armorItems) spawnAtLocation(stack);
		kill();
		return true;
	}

	@Override
	public void kill() {
		remove(RemovalReason.KILLED);
	}
}
