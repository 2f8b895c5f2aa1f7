// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

/** A player on the client: the local one or another player the server shows. */
public abstract class AbstractClientPlayer extends Player {
	public final ClientLevel clientLevel;
	/** The player's game mode as the server's player list reports it. */
	private GameType gameMode = GameType.SURVIVAL;

	public AbstractClientPlayer(ClientLevel level, GameProfile profile) {
		super(level, BlockPos.ZERO, 0.0F, profile);
		this.clientLevel = level;
	}

	public void setGameMode(GameType gameMode) {
		this.gameMode = gameMode;
		gameMode.updatePlayerAbilities(getAbilities());
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	/** The default skin for the player's UUID (no skin server): wide Steve or slim Alex. */
	public PlayerSkin getSkin() {
		// The host uses the downloaded skin or picks from many default skins; here it is only
		// Steve or Alex.
		boolean slim = (getUUID().hashCode() & 1) == 1;
		ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft",
				slim ? "textures/entity/player/slim/alex.png" : "textures/entity/player/wide/steve.png");
		return new PlayerSkin(texture, null, null, null, slim ? PlayerSkin.Model.SLIM : PlayerSkin.Model.WIDE, true);
	}
}
