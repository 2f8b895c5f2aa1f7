// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

/** Another player, moved by the server's updates. */
public class RemotePlayer extends AbstractClientPlayer {
	/**
	 * Unlike the host, this does not lerp toward the positions the server sends.
	 */
	public RemotePlayer(ClientLevel level, GameProfile profile) {
		super(level, profile);
	}
}
