// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.BiConsumer;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.SlotAccess;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickAction;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.component.ItemAttributeModifiers;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * A stack holds an item, a count and only the components set on it. Unlike the game's stack, none
 * come from the item's defaults, so get returns null for a component the item would supply, such
 * as its rarity.
 */
public final class ItemStack {
	public static final ItemStack EMPTY = new ItemStack((Void) null);
	/** Any stack, the empty one included; sent as its saved NBT. */
	public static final StreamCodec<RegistryFriendlyByteBuf, ItemStack> OPTIONAL_STREAM_CODEC = StreamCodec.of(
			(buf, stack) -> buf.writeNbt(stack.saveOptional(buf.registryAccess())),
			buf -> {
				// This stub sends stacks as NBT; the game's codec writes a count, the item and a
				// component patch instead, so the two byte forms differ.
				CompoundTag tag = buf.readNbt();
				return tag == null ? EMPTY : parseOptional(buf.registryAccess(), tag);
			});

	@Nullable
	private final Item item;
	private int count;
	/** The stack's data components (values are immutable, so a copy shares them). */
	private final Map<DataComponentType<?>, Object> components = new LinkedHashMap<>();

	private ItemStack(Void empty) {
		this.item = null;
	}

	public ItemStack(Item item) {
		this(item, 1);
	}

	public ItemStack(Item item, int count) {
		this.item = item;
		this.count = count;
	}

	public boolean isEmpty() {
		return this == EMPTY || item == null || item == Items.AIR || count <= 0;
	}

	public Item getItem() {
		return isEmpty() ? Items.AIR : item;
	}

	public boolean is(Item other) {
		return getItem() == other;
	}

	public int getCount() {
		return isEmpty() ? 0 : count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void grow(int amount) {
		setCount(count + amount);
	}

	public void shrink(int amount) {
		grow(-amount);
	}

	public ItemStack split(int amount) {
		int taken = Math.min(amount, getCount());
		ItemStack part = copyWithCount(taken);
		shrink(taken);
		return part;
	}

	public ItemStack copy() {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = new ItemStack(item, count);
		copy.components.putAll(components);
		return copy;
	}

	public ItemStack copyWithCount(int count) {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = copy();
		copy.setCount(count);
		return copy;
	}

	public ItemStack copyAndClear() {
		if (isEmpty()) {
			return EMPTY;
		}
		ItemStack copy = copy();
		setCount(0);
		return copy;
	}

	public int getMaxStackSize() {
		// Read from the item only. The game reads the stack's max-stack-size component, so
		// changing it with set alters the limit there but not in this stub.
		return getItem().getDefaultMaxStackSize();
	}

	public boolean isStackable() {
		return getMaxStackSize() > 1 && (!isDamageableItem() || !isDamaged());
	}

	// Data components.

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T get(DataComponentType<? extends T> type) {
		return (T) components.get(type);
	}

	public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
		T value = get(type);
		return value != null ? value : fallback;
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T set(DataComponentType<? super T> type, @Nullable T value) {
		if (value == null) {
			return (T) components.remove(type);
		}
		return (T) components.put(type, value);
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public <T> T remove(DataComponentType<? extends T> type) {
		return (T) components.remove(type);
	}

	// Attributes.

	public ItemAttributeModifiers getAttributeModifiers() {
		return getItem().getDefaultAttributeModifiers(this);
	}

	/** Each attribute modifier this stack gives in the slot (the host applies them on equipment changes). */
	public void forEachModifier(EquipmentSlot slot, BiConsumer<Holder<Attribute>, AttributeModifier> action) {
		getAttributeModifiers().forEach(slot, action);
	}

	// Durability.

	public int getMaxDamage() {
		// Durability comes from the item only. The game reads the stack's max-damage component,
		// which set can change per stack.
		return getItem().getMaxDamage();
	}

	public boolean isDamageableItem() {
		return getMaxDamage() > 0;
	}

	public int getDamageValue() {
		return Math.max(0, Math.min(getOrDefault(DataComponents.DAMAGE, 0), getMaxDamage()));
	}

	public boolean isDamaged() {
		return isDamageableItem() && getDamageValue() > 0;
	}

	public boolean isBarVisible() {
		return getItem().isBarVisible(this);
	}

	// The item's callbacks, called by the host.

	public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
		return getItem().use(level, player, hand);
	}

	public InteractionResult useOn(UseOnContext context) {
		return getItem().useOn(context);
	}

	public void onUseTick(Level level, LivingEntity entity, int remainingUseDuration) {
		getItem().onUseTick(level, entity, this, remainingUseDuration);
	}

	public void releaseUsing(Level level, LivingEntity entity, int timeLeft) {
		getItem().releaseUsing(this, level, entity, timeLeft);
	}

	public boolean useOnRelease() {
		return getItem().useOnRelease(this);
	}

	public ItemStack finishUsingItem(Level level, LivingEntity entity) {
		return getItem().finishUsingItem(this, level, entity);
	}

	public int getUseDuration(LivingEntity entity) {
		return getItem().getUseDuration(this, entity);
	}

	public UseAnim getUseAnimation() {
		return getItem().getUseAnimation(this);
	}

	public void inventoryTick(Level level, Entity entity, int slot, boolean selected) {
		if (!isEmpty()) {
			getItem().inventoryTick(this, level, entity, slot, selected);
		}
	}

	public boolean hurtEnemy(LivingEntity target, Player attacker) {
		return getItem().hurtEnemy(this, target, attacker);
	}

	public void postHurtEnemy(LivingEntity target, Player attacker) {
		getItem().postHurtEnemy(this, target, attacker);
	}

	public boolean onEntitySwing(LivingEntity entity, InteractionHand hand) {
		return getItem().onEntitySwing(this, entity, hand);
	}

	public boolean overrideStackedOnOther(Slot slot, ClickAction action, Player player) {
		return getItem().overrideStackedOnOther(this, slot, action, player);
	}

	public boolean overrideOtherStackedOnMe(ItemStack other, Slot slot, ClickAction action, Player player,
			SlotAccess access) {
		return getItem().overrideOtherStackedOnMe(this, other, slot, action, player, access);
	}

	// Comparison.

	public static boolean isSameItem(ItemStack a, ItemStack b) {
		return a.getItem() == b.getItem();
	}

	public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
		if (!isSameItem(a, b)) {
			return false;
		}
		return a.isEmpty() && b.isEmpty() || a.components.equals(b.components);
	}

	public static boolean matches(ItemStack a, ItemStack b) {
		if (a == b) {
			return true;
		}
		return a.getCount() == b.getCount() && isSameItemSameComponents(a, b);
	}

	// NBT: {id, count, components: {"minecraft:custom_data": {...}, ...}}.

	public Tag save(RegistryAccess registries) {
		if (isEmpty()) {
			throw new IllegalStateException("Cannot encode empty ItemStack");
		}
		CompoundTag tag = new CompoundTag();
		tag.putString("id", BuiltInRegistries.ITEM.getKey(item).toString());
		tag.putInt("count", count);
		CompoundTag saved = new CompoundTag();
		components.forEach((type, value) -> saved.put(type.id(), saveComponent(type, value)));
		if (!saved.isEmpty()) {
			tag.put("components", saved);
		}
		return tag;
	}

	@SuppressWarnings("unchecked")
	private static <T> Tag saveComponent(DataComponentType<T> type, Object value) {
		return type.save((T) value);
	}

	/** Empty stacks save as an empty compound. */
	public Tag saveOptional(RegistryAccess registries) {
		return isEmpty() ? new CompoundTag() : save(registries);
	}

	public static Optional<ItemStack> parse(RegistryAccess registries, Tag tag) {
		if (!(tag instanceof CompoundTag compound)) {
			return Optional.empty();
		}
		ResourceLocation id = ResourceLocation.tryParse(compound.getString("id"));
		Item item = id == null ? null : BuiltInRegistries.ITEM.get(id);
		if (item == null || item == Items.AIR) {
			return Optional.empty();
		}
		ItemStack stack = new ItemStack(item, compound.contains("count") ? compound.getInt("count") : 1);
		CompoundTag saved = compound.getCompound("components");
		for (String key : saved.getAllKeys()) {
			DataComponentType<?> type = DataComponents.byId(key);
			if (type != null) {
				stack.components.put(type, type.load(saved.get(key)));
			}
		}
		return stack.isEmpty() ? Optional.empty() : Optional.of(stack);
	}

	/** An empty or unreadable tag gives EMPTY. */
	public static ItemStack parseOptional(RegistryAccess registries, CompoundTag tag) {
		return tag.isEmpty() ? EMPTY : parse(registries, tag).orElse(EMPTY);
	}

	@Override
	public String toString() {
		return getCount() + " " + getItem();
	}

	@Override
	public int hashCode() {
		return Objects.hash(item, components);
	}
}
