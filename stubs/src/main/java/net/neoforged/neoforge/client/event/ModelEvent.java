// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.event;

import java.util.Set;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/** Model loading events. */
public abstract class ModelEvent extends Event {
	protected ModelEvent() {
	}

	/** Mods name extra models to load and bake, beyond those the blocks and items use. */
	public static class RegisterAdditional extends ModelEvent implements IModBusEvent {
		private final Set<ModelResourceLocation> models;

		public RegisterAdditional(Set<ModelResourceLocation> models) {
			this.models = models;
		}

		public void register(ModelResourceLocation model) {
			if (!"standalone".equals(model.variant())) {
				throw new IllegalArgumentException("Additional models must use the standalone variant: " + model);
			}
			models.add(model);
		}
	}
}
