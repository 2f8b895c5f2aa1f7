// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/** One attribute of one entity: a base value and the modifiers on it (added, then base- and total-multiplied). */
public class AttributeInstance {
	private final Holder<Attribute> attribute;
	private final Map<ResourceLocation, AttributeModifier> modifiers = new LinkedHashMap<>();
	private final Map<ResourceLocation, AttributeModifier> permanent = new LinkedHashMap<>();
	private final Consumer<AttributeInstance> onDirty;
	private double baseValue;
	private double cachedValue;
	private boolean dirty = true;

	public AttributeInstance(Holder<Attribute> attribute, Consumer<AttributeInstance> onDirty) {
		this.attribute = attribute;
		this.onDirty = onDirty;
		this.baseValue = attribute.value().getDefaultValue();
	}

	public Holder<Attribute> getAttribute() {
		return attribute;
	}

	public void setBaseValue(double value) {
		if (value != baseValue) {
			baseValue = value;
			setDirty();
		}
	}

	private void setDirty() {
		dirty = true;
		onDirty.accept(this);
	}

	public void addTransientModifier(AttributeModifier modifier) {
		if (modifiers.putIfAbsent(modifier.id(), modifier) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
		setDirty();
	}

	public void addPermanentModifier(AttributeModifier modifier) {
		addTransientModifier(modifier);
		permanent.put(modifier.id(), modifier);
	}

	public boolean removeModifier(ResourceLocation id) {
		permanent.remove(id);
		if (modifiers.remove(id) == null) return false;
		setDirty();
		return true;
	}

	public double getValue() {
		if (dirty) {
			cachedValue = calculateValue();
			dirty = false;
		}
		return cachedValue;
	}

	private double calculateValue() {
		double value = baseValue;
		for (AttributeModifier m : modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_VALUE) value += m.amount();
		}
		double result = value;
		for (AttributeModifier m : modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_BASE) result += value * m.amount();
		}
		for (AttributeModifier m : modifiers.values()) {
			if (m.operation() == AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL) result *= 1.0 + m.amount();
		}
		// sanitizeValue in this Attribute stub returns the value unchanged, where the game's
		// ranged attributes clamp it to their bounds.
		return attribute.value().sanitizeValue(result);
	}

	/** The base value and the permanent modifiers, as the game saves them. */
	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		ResourceLocation id = BuiltInRegistries.ATTRIBUTE.getKey(attribute.value());
		tag.putString("id", String.valueOf(id));
		tag.putDouble("base", baseValue);
		if (!permanent.isEmpty()) {
			ListTag list = new ListTag();
			for (AttributeModifier modifier : permanent.values()) {
				CompoundTag m = new CompoundTag();
				m.putString("id", modifier.id().toString());
				m.putDouble("amount", modifier.amount());
				m.putString("operation", modifier.operation().name().toLowerCase(java.util.Locale.ROOT));
				list.add(m);
			}
			tag.put("modifiers", list);
		}
		return tag;
	}

	public void load(CompoundTag tag) {
		baseValue = tag.getDouble("base");
		ListTag list = tag.getList("modifiers", Tag.TAG_COMPOUND);
		for (int i = 0; i < list.size(); i++) {
			CompoundTag m = list.getCompound(i);
			ResourceLocation id = ResourceLocation.tryParse(m.getString("id"));
			if (id == null) continue;
			// An unknown operation name throws IllegalArgumentException here, whereas the game
			// logs the bad modifier and skips it.
			AttributeModifier.Operation operation = AttributeModifier.Operation.valueOf(m.getString("operation").toUpperCase(java.util.Locale.ROOT));
			AttributeModifier modifier = new AttributeModifier(id, m.getDouble("amount"), operation);
			modifiers.put(id, modifier);
			permanent.put(id, modifier);
		}
		setDirty();
	}

	public void replaceFrom(AttributeInstance other) {
		baseValue = other.baseValue;
		modifiers.clear();
		modifiers.putAll(other.modifiers);
		permanent.clear();
		permanent.putAll(other.permanent);
		setDirty();
	}
}
