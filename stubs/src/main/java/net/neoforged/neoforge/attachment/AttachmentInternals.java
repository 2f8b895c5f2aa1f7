// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.attachment;

import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** The host's part of attachments: the clone of a player gets the old player's attachments. */
public final class AttachmentInternals {
	private AttachmentInternals() {
	}

	public static void onPlayerClone(PlayerEvent.Clone event) {
		AttachmentHolder.copyAttachments(event.getOriginal(), event.getEntity(), event.isWasDeath());
	}
}
