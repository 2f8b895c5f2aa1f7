// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.multiplayer;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.Holder;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The local player's actions: done on the client and sent to the server, where the same action runs on the
 * server's player (the in-process server stands in for the packets, through its task queue). Each tick it also
 * takes what the server tells the client about its own player: inventory slots, game mode, teleports, knockback.
 */
public class MultiPlayerGameMode {
	private final Minecraft minecraft;
	private final MinecraftServer server;
	private GameType localPlayerMode = GameType.SURVIVAL;
	private int carriedIndex;
	private Vec3 lastSentPos;
	private float lastSentYRot;
	private float lastSentXRot;
	private boolean lastSentOnGround;
	private boolean lastSentShift;
	private int lastTeleport;
	private int ticks;

	public MultiPlayerGameMode(Minecraft minecraft, MinecraftServer server) {
		this.minecraft = minecraft;
		this.server = server;
	}

	/** The server's player of the local client (it changes on respawn). */
	@Nullable
	public ServerPlayer serverPlayer() {
		LocalPlayer player = minecraft.player;
		return player == null ? null : server.getPlayerList().getPlayer(player.getUUID());
	}

	public void setLocalMode(GameType mode) {
		localPlayerMode = mode;
		if (minecraft.player != null) minecraft.player.setGameMode(mode);
	}

	/** Starts from where the server has the player. */
	public void adjustPlayer(LocalPlayer player, ServerPlayer serverPlayer) {
		player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
		player.setYHeadRot(serverPlayer.getYHeadRot());
		lastSentPos = player.position();
		lastSentYRot = player.getYRot();
		lastSentXRot = player.getXRot();
		lastTeleport = serverPlayer.connection.teleportCount();
		setLocalMode(serverPlayer.gameMode());
		syncInventory(player, serverPlayer);
	}

	/**
	 * Handles the server's news about the local player and its level (weather as it changes, the time every
	 * 20 ticks), then sends the selected hotbar slot.
	 */
	public void tick() {
		LocalPlayer player = minecraft.player;
		ServerPlayer serverPlayer = serverPlayer();
		if (player == null || serverPlayer == null) return;
		ClientLevel level = minecraft.level;
		ServerLevel serverLevel = serverPlayer.serverLevel();
		if (level.getRainLevel(1.0F) != serverLevel.getRainLevel(1.0F)) level.setRainLevel(serverLevel.getRainLevel(1.0F));
		if (level.getThunderLevel(1.0F) != serverLevel.getThunderLevel(1.0F)) level.setThunderLevel(serverLevel.getThunderLevel(1.0F));
		if (++ticks % 20 == 0) {
			level.setGameTime(serverLevel.getGameTime());
			level.setDayTime(serverLevel.getDayTime());
		}
		if (serverPlayer.gameMode() != localPlayerMode) setLocalMode(serverPlayer.gameMode());
		if (serverPlayer.connection.teleportCount() != lastTeleport) {
			lastTeleport = serverPlayer.connection.teleportCount();
			player.moveTo(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ(), serverPlayer.getYRot(), serverPlayer.getXRot());
			player.setDeltaMovement(serverPlayer.getDeltaMovement());
			lastSentPos = player.position();
		}
		if (serverPlayer.hurtMarked) {
			serverPlayer.hurtMarked = false;
			player.setDeltaMovement(serverPlayer.getDeltaMovement());
		}
		syncInventory(player, serverPlayer);
		// The game's attribute updates for the local player: the reach its client picks with.
		syncAttribute(player, serverPlayer, Attributes.ENTITY_INTERACTION_RANGE);
		syncAttribute(player, serverPlayer, Attributes.BLOCK_INTERACTION_RANGE);
		ensureHasSentCarriedItem();
	}

	private static void syncAttribute(LocalPlayer player, ServerPlayer serverPlayer, Holder<Attribute> attribute) {
		AttributeInstance from = serverPlayer.getAttribute(attribute);
		AttributeInstance to = player.getAttribute(attribute);
		if (from != null && to != null && from.getValue() != to.getValue()) to.replaceFrom(from);
	}

	private static void syncInventory(LocalPlayer player, ServerPlayer serverPlayer) {
		Inventory from = serverPlayer.getInventory();
		Inventory to = player.getInventory();
		for (int i = 0; i < from.getContainerSize(); i++) {
			if (!ItemStack.matches(from.getItem(i), to.getItem(i))) to.setItem(i, from.getItem(i).copy());
		}
	}

	private void ensureHasSentCarriedItem() {
		int selected = minecraft.player.getInventory().selected;
		if (selected != carriedIndex) {
			carriedIndex = selected;
			toServer(serverPlayer -> serverPlayer.getInventory().selected = selected);
		}
	}

	/** Sends the sneak key's state, then the position, rotation and ground state, each when it changed. */
	public void sendPosition(LocalPlayer player) {
		boolean shift = player.isShiftKeyDown();
		if (shift != lastSentShift) {
			lastSentShift = shift;
			toServer(serverPlayer -> serverPlayer.setShiftKeyDown(shift));
		}
		Vec3 pos = player.position();
		boolean moved = lastSentPos == null || pos.distanceToSqr(lastSentPos) > 4.0E-8;
		boolean turned = player.getYRot() != lastSentYRot || player.getXRot() != lastSentXRot;
		if (!moved && !turned && player.onGround() == lastSentOnGround) return;
		lastSentPos = pos;
		lastSentYRot = player.getYRot();
		lastSentXRot = player.getXRot();
		lastSentOnGround = player.onGround();
		double x = pos.x;
		double y = pos.y;
		double z = pos.z;
		float yRot = player.getYRot();
		float xRot = player.getXRot();
		float yHeadRot = player.getYHeadRot();
		boolean onGround = player.onGround();
		toServer(serverPlayer -> {
			serverPlayer.absMoveTo(x, y, z, yRot, xRot);
			serverPlayer.setYHeadRot(yHeadRot);
			serverPlayer.setOnGround(onGround);
		});
	}

	/** Uses the item in the hand: on the client as a prediction, then on the server. */
	public InteractionResult useItem(Player player, InteractionHand hand) {
		// Unlike the game, neither side checks the item cooldown before using the item, so an item
		// that is cooling down is still used.
		if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
		ensureHasSentCarriedItem();
		toServer(serverPlayer -> {
			ItemStack stack = serverPlayer.getItemInHand(hand);
			if (stack.isEmpty()) return;
			InteractionResultHolder<ItemStack> result = stack.use(serverPlayer.level(), serverPlayer, hand);
			if (result.getObject() != stack) serverPlayer.setItemInHand(hand, result.getObject());
		});
		ItemStack stack = player.getItemInHand(hand);
		if (stack.isEmpty()) return InteractionResult.PASS;
		InteractionResultHolder<ItemStack> result = stack.use(player.level(), player, hand);
		if (result.getObject() != stack) player.setItemInHand(hand, result.getObject());
		return result.getResult();
	}

	/** Uses the item on the block: on the client as a prediction, then on the server. */
	public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
		if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
		ensureHasSentCarriedItem();
		toServer(serverPlayer -> performUseItemOn(serverPlayer, hand, hit));
		return performUseItemOn(player, hand, hit);
	}

	/**
	 * As the game's player game mode: unless sneaking with an item, the block's use (main hand only, as no block
	 * here uses the item itself), then the item's use on the block.
	 */
	private static InteractionResult performUseItemOn(Player player, InteractionHand hand, BlockHitResult hit) {
		ItemStack stack = player.getItemInHand(hand);
		boolean skipBlock = player.isShiftKeyDown() && !(player.getMainHandItem().isEmpty() && player.getOffhandItem().isEmpty());
		if (!skipBlock && hand == InteractionHand.MAIN_HAND) {
			InteractionResult result = player.level().getBlockState(hit.getBlockPos()).useWithoutItem(player.level(), player, hit);
			if (result.consumesAction()) return result;
		}
		if (stack.isEmpty()) return InteractionResult.PASS;
		return stack.useOn(new UseOnContext(player, hand, hit));
	}

	/** Stops using the item (the use key was let go). */
	public void releaseUsingItem(Player player) {
		ensureHasSentCarriedItem();
		toServer(ServerPlayer::releaseUsingItem);
		player.releaseUsingItem();
	}

	/** Attacks the entity: the server's player hits the server's entity of the same id. */
	public void attack(Player player, Entity target) {
		ensureHasSentCarriedItem();
		int id = target.getId();
		toServer(serverPlayer -> {
			Entity serverTarget = serverPlayer.level().getEntity(id);
			if (serverTarget != null) serverPlayer.attack(serverTarget);
		});
		player.swing(InteractionHand.MAIN_HAND);
	}

	/** Right-clicks the entity: on the client, then the server's player on the server's entity of the same id. */
	public InteractionResult interact(Player player, Entity target, InteractionHand hand) {
		if (localPlayerMode == GameType.SPECTATOR) return InteractionResult.PASS;
		ensureHasSentCarriedItem();
		int id = target.getId();
		toServer(serverPlayer -> {
			Entity serverTarget = serverPlayer.level().getEntity(id);
			if (serverTarget != null) serverPlayer.connection.handleInteract(serverTarget, hand);
		});
		return player.interactOn(target, hand);
	}

	/** Drops the selected stack through the server; true when there was something to drop. */
	public boolean drop(LocalPlayer player, boolean fullStack) {
		ensureHasSentCarriedItem();
		if (player.getInventory().getSelected().isEmpty()) return false;
		// The server's drop action: the stack is tossed through ItemTossEvent.
		toServer(serverPlayer -> serverPlayer.drop(fullStack));
		player.swing(InteractionHand.MAIN_HAND);
		return true;
	}

	private void toServer(java.util.function.Consumer<ServerPlayer> action) {
		server.execute(() -> {
			ServerPlayer serverPlayer = serverPlayer();
			if (serverPlayer != null) action.accept(serverPlayer);
		});
	}
}
