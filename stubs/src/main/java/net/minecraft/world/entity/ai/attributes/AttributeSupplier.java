// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;

/** The default attributes of an entity type: the attributes it has and their base values. */
public class AttributeSupplier {
	private final Map<Attribute, AttributeInstance> instances;

	AttributeSupplier(Map<Attribute, AttributeInstance> instances) {
		this.instances = Map.copyOf(instances);
	}

	public static Builder builder() {
		return new Builder();
	}

	@Nullable
	private AttributeInstance template(Holder<Attribute> attribute) {
		return instances.get(attribute.value());
	}

	public double getValue(Holder<Attribute> attribute) {
		return getAttributeInstance(attribute).getValue();
	}

	private AttributeInstance getAttributeInstance(Holder<Attribute> attribute) {
		AttributeInstance instance = template(attribute);
		if (instance == null) throw new IllegalArgumentException("Can't find attribute " + attribute.value().getDescriptionId());
		return instance;
	}

	public boolean hasAttribute(Holder<Attribute> attribute) {
		return template(attribute) != null;
	}

	@Nullable
	public AttributeInstance createInstance(java.util.function.Consumer<AttributeInstance> onDirty, Holder<Attribute> attribute) {
		AttributeInstance template = template(attribute);
		if (template == null) return null;
		AttributeInstance instance = new AttributeInstance(template.getAttribute(), onDirty);
		instance.replaceFrom(template);
		return instance;
	}

	public static class Builder {
		private final Map<Attribute, AttributeInstance> builder = new LinkedHashMap<>();

		public Builder() {
		}

		private AttributeInstance create(Holder<Attribute> attribute) {
			// The game's builder makes this callback throw once built, so a template's value
			// cannot change afterwards; here it does nothing.
			AttributeInstance instance = new AttributeInstance(attribute, changed -> {
			});
			builder.put(attribute.value(), instance);
			return instance;
		}

		public Builder add(Holder<Attribute> attribute) {
			create(attribute);
			return this;
		}

		public Builder add(Holder<Attribute> attribute, double value) {
			create(attribute).setBaseValue(value);
			return this;
		}

		public AttributeSupplier build() {
			return new AttributeSupplier(builder);
		}
	}
}
