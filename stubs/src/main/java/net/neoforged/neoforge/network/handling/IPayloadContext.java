// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.network.handling;

import java.util.concurrent.CompletableFuture;
import net.minecraft.world.entity.player.Player;

/** Where a payload is handled: the sending ServerPlayer on the server, the local player on the client. */
public interface IPayloadContext {
	Player player();

	/** Runs the task on the side's main thread (handlers already run there, so at once). */
	CompletableFuture<Void> enqueueWork(Runnable task);
}
