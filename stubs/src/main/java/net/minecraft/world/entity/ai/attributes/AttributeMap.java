// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

/** The live attributes of an entity, made from its type's supplier as they are first asked for. */
public class AttributeMap {
	private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
	private final AttributeSupplier supplier;

	public AttributeMap(AttributeSupplier supplier) {
		this.supplier = supplier;
	}

	@Nullable
	public AttributeInstance getInstance(Holder<Attribute> attribute) {
		// Changes go unrecorded here; the game's map tracks changed attributes to sync them.
		return attributes.computeIfAbsent(attribute.value(), key -> supplier.createInstance(changed -> {
		}, attribute));
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return attributes.get(attribute.value()) != null || supplier.hasAttribute(attribute);
	}

	public double getValue(Holder<Attribute> attribute) {
		AttributeInstance instance = attributes.get(attribute.value());
		return instance != null ? instance.getValue() : supplier.getValue(attribute);
	}

	/** The attributes this entity has used (base values and permanent modifiers). */
	public ListTag save() {
		ListTag list = new ListTag();
		for (AttributeInstance instance : attributes.values()) {
			if (instance != null) list.add(instance.save());
		}
		return list;
	}

	public void load(ListTag list) {
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.getCompound(i);
			ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
			if (id == null) continue;
			BuiltInRegistries.ATTRIBUTE.getHolder(id).ifPresent(holder -> {
				AttributeInstance instance = getInstance(holder);
				if (instance != null) instance.load(tag);
			});
		}
	}

}
