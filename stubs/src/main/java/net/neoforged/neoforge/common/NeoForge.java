// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.neoforge.attachment.AttachmentInternals;

public final class NeoForge {
	/** The game bus; mod-bus events are refused here. */
	public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(type -> {
		if (IModBusEvent.class.isAssignableFrom(type)) {
			throw new IllegalArgumentException("IModBusEvent events are not allowed on the common NeoForge bus: " + type.getName());
		}
	}).build();

	static {
		// The host's own listener: attachments follow the player to the clone (copyOnDeath ones across death).
		EVENT_BUS.addListener(EventPriority.HIGHEST, AttachmentInternals::onPlayerClone);
	}

	private NeoForge() {
	}
}
