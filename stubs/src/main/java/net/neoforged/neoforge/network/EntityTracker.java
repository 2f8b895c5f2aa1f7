// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.RemotePlayer;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/**
 * The server's entity tracking, as the game's ChunkMap does it: an entity is seen by every player of its level
 * within {@code min(clientTrackingRange * 16, viewDistance * 16)} blocks horizontally (StartTracking and
 * StopTracking are posted as that changes). The player the local client is logged in as gets a client copy of
 * each entity it sees (made by the entity's type, same id and UUID) that is kept in step: position and rotation
 * (lerpTo), motion, head rotation, equipment, dirty synched data (assignValues, which calls onSyncedDataUpdated),
 * removal. Call {@link #tick(ServerLevel)} after the level ticked its entities.
 */
public final class EntityTracker {
	public static int viewDistance = 10;

	private static final Map<Entity, Tracked> TRACKED = new IdentityHashMap<>();

	private static final class Tracked {
		final Entity entity;
		final ServerLevel level;
		final Set<ServerPlayer> seenBy = new LinkedHashSet<>();
		int tickCount;
		double x, y, z;
		float yRot, xRot, yHeadRot;
		net.minecraft.world.phys.Vec3 motion;
		final Map<EquipmentSlot, ItemStack> equipment = new IdentityHashMap<>();
		Entity clientCopy;
		ClientLevel copyLevel;

		Tracked(Entity entity, ServerLevel level) {
			this.entity = entity;
			this.level = level;
		}
	}

	private EntityTracker() {
	}

	/** The players that see the entity. */
	public static synchronized List<ServerPlayer> trackingPlayers(Entity entity) {
		Tracked tracked = TRACKED.get(entity);
		return tracked == null ? List.of() : List.copyOf(tracked.seenBy);
	}

	/** The client copy of a server entity, or null. */
	public static synchronized Entity clientCopy(Entity entity) {
		Tracked tracked = TRACKED.get(entity);
		return tracked == null ? null : tracked.clientCopy;
	}

	/** Forgets everything (server stopped). */
	public static synchronized void reset() {
		dropClientCopies();
		TRACKED.clear();
	}

	static synchronized void dropClientCopies() {
		for (Tracked tracked : TRACKED.values()) removeCopy(tracked);
	}

	public static synchronized void tick(ServerLevel level) {
		Set<Entity> present = Collections.newSetFromMap(new IdentityHashMap<>());
		for (Entity entity : level.getAllEntities()) {
			if (!entity.isRemoved()) present.add(entity);
		}
		// Entities gone from the level: every player stops seeing them.
		for (Iterator<Tracked> it = TRACKED.values().iterator(); it.hasNext();) {
			Tracked tracked = it.next();
			if (tracked.level != level || present.contains(tracked.entity)) continue;
			for (ServerPlayer player : new ArrayList<>(tracked.seenBy)) stopSeen(tracked, player);
			removeCopy(tracked);
			it.remove();
		}
		List<ServerPlayer> players = level.players();
		ClientLevel clientLevel = currentClientLevel();
		for (Entity entity : present) {
			Tracked tracked = TRACKED.computeIfAbsent(entity, e -> new Tracked(e, level));
			updatePlayers(tracked, players);
			updateClientCopy(tracked, clientLevel);
			sendChanges(tracked);
		}
	}

	private static void updatePlayers(Tracked tracked, List<ServerPlayer> players) {
		for (ServerPlayer player : new ArrayList<>(tracked.seenBy)) {
			if (!players.contains(player) || player.isRemoved() || !inRange(tracked.entity, player)) stopSeen(tracked, player);
		}
		for (ServerPlayer player : players) {
			if (player != tracked.entity && !player.isRemoved() && !tracked.seenBy.contains(player) && inRange(tracked.entity, player)) {
				tracked.seenBy.add(player);
				NeoForge.EVENT_BUS.post(new PlayerEvent.StartTracking(player, tracked.entity));
			}
		}
	}

	private static void stopSeen(Tracked tracked, ServerPlayer player) {
		tracked.seenBy.remove(player);
		NeoForge.EVENT_BUS.post(new PlayerEvent.StopTracking(player, tracked.entity));
	}

	private static boolean inRange(Entity entity, ServerPlayer player) {
		// Unlike the game's ChunkMap, this ignores passengers' ranges and the server's tracking
		// range scaling.
		int range = Math.min(entity.getType().clientTrackingRange() * 16, viewDistance * 16);
		double dx = entity.getX() - player.getX();
		double dz = entity.getZ() - player.getZ();
		// Distance alone decides; the game also requires broadcastToPlayer and a chunk the player
		// tracks.
		return dx * dx + dz * dz <= (double) range * range;
	}

	/** The local client's level while it is connected (null without a client). */
	private static ClientLevel currentClientLevel() {
		Minecraft minecraft = Minecraft.getInstance();
		return InProcessNetwork.clientPlayerId() == null || minecraft == null ? null : minecraft.level;
	}

	/** Spawns or removes the copy in the local client's level as the connected player sees the entity or not. */
	private static void updateClientCopy(Tracked tracked, ClientLevel clientLevel) {
		boolean wanted = clientLevel != null && tracked.seenBy.stream().anyMatch(InProcessNetwork::hasClient);
		if (tracked.clientCopy != null && (!wanted || tracked.copyLevel != clientLevel)) removeCopy(tracked);
		if (wanted && tracked.clientCopy == null) spawnCopy(tracked, clientLevel);
	}

	private static void spawnCopy(Tracked tracked, ClientLevel clientLevel) {
		Entity entity = tracked.entity;
		// The copy is built directly in the client level; the game builds it from a spawn packet.
		Entity copy = entity instanceof Player player
				? new RemotePlayer(clientLevel, player.getGameProfile())
				: entity.getType().create(clientLevel);
		if (copy == null) return;
		copy.setId(entity.getId());
		copy.setUUID(entity.getUUID());
		copy.moveTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot());
		copy.setYHeadRot(entity.getYHeadRot());
		copy.setDeltaMovement(entity.getDeltaMovement());
		copy.setOnGround(entity.onGround());
		List<SynchedEntityData.DataValue<?>> values = entity.getEntityData().getNonDefaultValues();
		if (values != null) copy.getEntityData().assignValues(values);
		if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
			for (EquipmentSlot slot : EquipmentSlot.values()) {
				ItemStack stack = living.getItemBySlot(slot);
				if (!stack.isEmpty()) livingCopy.setItemSlot(slot, stack.copy());
			}
		}
		clientLevel.addEntity(copy);
		tracked.clientCopy = copy;
		tracked.copyLevel = clientLevel;
		remember(tracked);
	}

	private static void removeCopy(Tracked tracked) {
		if (tracked.clientCopy == null) return;
		if (tracked.copyLevel == currentClientLevel()) {
			tracked.copyLevel.removeEntity(tracked.clientCopy.getId(), Entity.RemovalReason.DISCARDED);
		}
		tracked.clientCopy = null;
		tracked.copyLevel = null;
	}

	private static void remember(Tracked tracked) {
		Entity entity = tracked.entity;
		tracked.x = entity.getX();
		tracked.y = entity.getY();
		tracked.z = entity.getZ();
		tracked.yRot = entity.getYRot();
		tracked.xRot = entity.getXRot();
		tracked.yHeadRot = entity.getYHeadRot();
		tracked.motion = entity.getDeltaMovement();
		tracked.equipment.clear();
		if (entity instanceof LivingEntity living) {
			for (EquipmentSlot slot : EquipmentSlot.values()) tracked.equipment.put(slot, living.getItemBySlot(slot).copy());
		}
	}

	/**
	 * Like the game's ServerEntity: every updateInterval ticks, or at once after an impulse or a synched data
	 * change, the changed position, rotation and motion go out; dirty data is packed (clearing it) every tick.
	 */
	private static void sendChanges(Tracked tracked) {
		Entity entity = tracked.entity;
		Entity copy = tracked.clientCopy;
		SynchedEntityData data = entity.getEntityData();
		boolean due = tracked.tickCount % Math.max(1, entity.getType().updateInterval()) == 0 || entity.hasImpulse || data.isDirty();
		tracked.tickCount++;
		if (due) {
			if (copy != null) {
				boolean forced = tracked.tickCount % 60 == 0;
				if (forced || entity.getX() != tracked.x || entity.getY() != tracked.y || entity.getZ() != tracked.z
						|| entity.getYRot() != tracked.yRot || entity.getXRot() != tracked.xRot) {
					copy.lerpTo(entity.getX(), entity.getY(), entity.getZ(), entity.getYRot(), entity.getXRot(), 3);
					copy.setOnGround(entity.onGround());
				}
				// Any change is sent; the game's ServerEntity skips changes with a squared
				// distance of 1.0E-7 or less.
				if (entity.hasImpulse || !entity.getDeltaMovement().equals(tracked.motion)) {
					net.minecraft.world.phys.Vec3 motion = entity.getDeltaMovement();
					copy.lerpMotion(motion.x, motion.y, motion.z);
				}
				if (entity.getYHeadRot() != tracked.yHeadRot) copy.lerpHeadTo(entity.getYHeadRot(), 3);
			}
			List<SynchedEntityData.DataValue<?>> dirty = data.packDirty();
			if (dirty != null) {
				if (copy != null) copy.getEntityData().assignValues(dirty);
				if (entity instanceof ServerPlayer player && InProcessNetwork.hasClient(player)) {
					Player local = Minecraft.getInstance() == null ? null : Minecraft.getInstance().player;
					if (local != null) local.getEntityData().assignValues(dirty);
				}
			}
			if (copy != null) {
				if (entity instanceof LivingEntity living && copy instanceof LivingEntity livingCopy) {
					for (EquipmentSlot slot : EquipmentSlot.values()) {
						ItemStack now = living.getItemBySlot(slot);
						ItemStack last = tracked.equipment.get(slot);
						if (last == null || !ItemStack.matches(now, last)) livingCopy.setItemSlot(slot, now.copy());
					}
				}
				remember(tracked);
			}
			entity.hasImpulse = false;
		}
	}
}
