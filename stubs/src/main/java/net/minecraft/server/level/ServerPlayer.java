// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;

/** The server's player: game mode, its connection (messages recorded there, teleports), respawn copies. */
public class ServerPlayer extends net.minecraft.world.entity.player.Player {
	public final MinecraftServer server;
	public ServerGamePacketListenerImpl connection;
	private GameType gameMode = GameType.SURVIVAL;
	private boolean wonGame;

	public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
		super(level, level.getSharedSpawnPos(), 0.0F, profile);
		this.server = server;
		this.connection = new ServerGamePacketListenerImpl(this);
	}

	public ServerLevel serverLevel() {
		return (ServerLevel) level();
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	public GameType gameMode() {
		return gameMode;
	}

	public boolean setGameMode(GameType mode) {
		if (mode == gameMode) return false;
		gameMode = mode;
		mode.updatePlayerAbilities(getAbilities());
		if (mode == GameType.SPECTATOR) stopRiding();
		return true;
	}

	@Override
	public boolean isSpectator() {
		return gameMode == GameType.SPECTATOR;
	}

	@Override
	public boolean isCreative() {
		return gameMode == GameType.CREATIVE;
	}

	@Override
	public void displayClientMessage(Component message, boolean overlay) {
		sendSystemMessage(message, overlay);
	}

	@Override
	public void sendSystemMessage(Component message) {
		sendSystemMessage(message, false);
	}

	public void sendSystemMessage(Component message, boolean overlay) {
		connection.sendSystemMessage(message, overlay);
	}

	/** The drop key: one item (or the stack) from the selected slot, thrown through the toss event. */
	public boolean drop(boolean dropStack) {
		ItemStack selected = getInventory().removeFromSelected(dropStack);
		return drop(selected, true) != null;
	}

	@Override
	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return false;
		return super.hurt(source, amount);
	}

	@Override
	public void teleportTo(double x, double y, double z) {
		connection.teleport(x, y, z, getYRot(), getXRot());
	}

	/** A respawned (or returned) player takes over the old one: everything when kept, else the game mode and abilities. */
	public void restoreFrom(ServerPlayer old, boolean keepEverything) {
		this.wonGame = old.wonGame;
		this.gameMode = old.gameMode;
		getAbilities().flying = old.getAbilities().flying;
		old.gameMode.updatePlayerAbilities(getAbilities());
		// Only the inventory and health carry over here; the game's ServerPlayer also copies
		// experience, food data and more when keeping everything.
		if (keepEverything) {
			getInventory().replaceWith(old.getInventory());
			setHealth(old.getHealth());
		}
		// The old connection, with its recorded messages and teleport count, now serves the fresh
		// player.
		this.connection = old.connection;
		this.connection.player = this;
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.putInt("playerGameType", gameMode.getId());
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		if (tag.contains("playerGameType")) setGameMode(GameType.byId(tag.getInt("playerGameType")));
	}
}
