// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.DoubleTag;
import net.minecraft.nbt.FloatTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SyncedDataHolder;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.attachment.AttachmentHolder;

/**
 * Base of every entity. The level adds it (then calls {@link #onAddedToLevel()}), ticks it each game tick
 * ({@link #setOldPosAndRot()}, {@code tickCount++}, {@link #tick()}) and drops it once {@link #isRemoved()}
 * (then calls {@link #onRemovedFromLevel()}).
 */
public abstract class Entity extends AttachmentHolder implements SyncedDataHolder {
	public static final AtomicInteger ENTITY_COUNTER = new AtomicInteger();
	protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BYTE);
	private static final EntityDataAccessor<Boolean> DATA_NO_GRAVITY = SynchedEntityData.defineId(Entity.class, EntityDataSerializers.BOOLEAN);
	protected static final int FLAG_ONFIRE = 0;
	private static final int FLAG_SHIFT_KEY_DOWN = 1;
	private static final int FLAG_SPRINTING = 3;
	private static final int FLAG_SWIMMING = 4;
	private static final int FLAG_INVISIBLE = 5;
	protected static final int FLAG_GLOWING = 6;
	protected static final int FLAG_FALL_FLYING = 7;

	private final EntityType<?> type;
	private int id = ENTITY_COUNTER.incrementAndGet();
	protected UUID uuid;
	private Level level;
	protected final RandomSource random = RandomSource.create();
	protected final SynchedEntityData entityData;

	public double xo;
	public double yo;
	public double zo;
	public double xOld;
	public double yOld;
	public double zOld;
	private Vec3 position = Vec3.ZERO;
	private BlockPos blockPosition = BlockPos.ZERO;
	private Vec3 deltaMovement = Vec3.ZERO;
	private float yRot;
	private float xRot;
	public float yRotO;
	public float xRotO;
	private AABB bb;
	private EntityDimensions dimensions;
	private float eyeHeight;
	/**
	 * Pose is a plain field in this stub. Minecraft keeps it in synced entity data, so a pose
	 * change here never reaches the other side and never calls onSyncedDataUpdated.
	 */
	private Pose pose = Pose.STANDING;

	protected boolean onGround;
	public boolean horizontalCollision;
	public boolean verticalCollision;
	public boolean minorHorizontalCollision;
	public boolean hurtMarked;
	public boolean noPhysics;
	public float fallDistance;
	public int tickCount;
	public int invulnerableTime;
	protected boolean firstTick = true;
	protected boolean wasTouchingWater;
	private int remainingFireTicks = -1;
	private boolean invulnerable;
	private boolean silent;
	@Nullable
	private Component customName;
	private boolean customNameVisible;
	@Nullable
	private RemovalReason removalReason;

	@Nullable
	private Entity vehicle;
	private final List<Entity> passengers = new ArrayList<>();

	public Entity(EntityType<?> type, Level level) {
		this.type = type;
		this.level = level;
		this.dimensions = type.getDimensions();
		this.uuid = new UUID(random.nextLong() & 0xFFFFFFFFFFFF0FFFL | 0x4000L, random.nextLong() & 0x3FFFFFFFFFFFFFFFL | 0x8000000000000000L);
		this.bb = dimensions.makeBoundingBox(0, 0, 0);
		SynchedEntityData.Builder builder = new SynchedEntityData.Builder(this);
		builder.define(DATA_SHARED_FLAGS_ID, (byte) 0);
		builder.define(DATA_NO_GRAVITY, false);
		defineSynchedData(builder);
		this.entityData = builder.build();
		setPos(0.0, 0.0, 0.0);
		this.eyeHeight = dimensions.eyeHeight();
	}

	protected abstract void defineSynchedData(SynchedEntityData.Builder builder);

	protected abstract void readAdditionalSaveData(CompoundTag tag);

	protected abstract void addAdditionalSaveData(CompoundTag tag);

	// --- identity ---

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public void setUUID(UUID uuid) {
		this.uuid = uuid;
	}

	public EntityType<?> getType() {
		return type;
	}

	public Level level() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public net.minecraft.core.RegistryAccess registryAccess() {
		return level.registryAccess();
	}

	/** A player touched this entity (picks up items). */
	public void playerTouch(Player player) {
	}

	public void sendSystemMessage(Component message) {
	}

	@Nullable
	public MinecraftServer getServer() {
		return level.getServer();
	}

	public RandomSource getRandom() {
		return random;
	}

	public SynchedEntityData getEntityData() {
		return entityData;
	}

	public Component getName() {
		return customName != null ? customName : type.getDescription();
	}

	@Nullable
	public Component getCustomName() {
		return customName;
	}

	public void setCustomName(@Nullable Component name) {
		customName = name;
	}

	public boolean hasCustomName() {
		return customName != null;
	}

	public boolean isCustomNameVisible() {
		return customNameVisible;
	}

	public void setCustomNameVisible(boolean visible) {
		customNameVisible = visible;
	}

	public boolean shouldShowName() {
		return isCustomNameVisible() && hasCustomName();
	}

	/**
	 * Returns the bare name; Minecraft's version also applies team formatting and a hover event.
	 */
	public Component getDisplayName() {
		return getName();
	}

	public boolean is(Entity entity) {
		return entity == this;
	}

	// --- synced data hooks ---

	@Override
	public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
	}

	@Override
	public void onSyncedDataUpdated(List<SynchedEntityData.DataValue<?>> values) {
	}

	protected boolean getSharedFlag(int flag) {
		return (entityData.get(DATA_SHARED_FLAGS_ID) & 1 << flag) != 0;
	}

	protected void setSharedFlag(int flag, boolean set) {
		byte flags = entityData.get(DATA_SHARED_FLAGS_ID);
		entityData.set(DATA_SHARED_FLAGS_ID, (byte) (set ? flags | 1 << flag : flags & ~(1 << flag)));
	}

	public boolean isShiftKeyDown() {
		return getSharedFlag(FLAG_SHIFT_KEY_DOWN);
	}

	public void setShiftKeyDown(boolean down) {
		setSharedFlag(FLAG_SHIFT_KEY_DOWN, down);
	}

	public boolean isCrouching() {
		return pose == Pose.CROUCHING;
	}

	public boolean isSprinting() {
		return getSharedFlag(FLAG_SPRINTING);
	}

	public boolean isSwimming() {
		return getSharedFlag(FLAG_SWIMMING);
	}

	public boolean isInvisible() {
		return getSharedFlag(FLAG_INVISIBLE);
	}

	public boolean isNoGravity() {
		return entityData.get(DATA_NO_GRAVITY);
	}

	public void setNoGravity(boolean noGravity) {
		entityData.set(DATA_NO_GRAVITY, noGravity);
	}

	public boolean isSilent() {
		return silent;
	}

	public boolean isInvulnerable() {
		return invulnerable;
	}

	public void setInvulnerable(boolean invulnerable) {
		this.invulnerable = invulnerable;
	}

	/** Removed entities take no damage; invulnerable ones only from the void, /kill or a creative player; fire-immune ones no fire. */
	public boolean isInvulnerableTo(DamageSource source) {
		// Checks two single damage types for invulnerability and three for fire, where Minecraft
		// tests damage type tags. There is also no fall-damage immunity by entity type.
		return isRemoved()
				|| invulnerable && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL) && !source.isCreativePlayer()
				|| fireImmune() && (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.LAVA));
	}

	public Pose getPose() {
		return pose;
	}

	public void setPose(Pose pose) {
		this.pose = pose;
	}

	// --- position, rotation, motion ---

	public Vec3 position() {
		return position;
	}

	public BlockPos blockPosition() {
		return blockPosition;
	}

	public double getX() {
		return position.x;
	}

	public double getY() {
		return position.y;
	}

	public double getZ() {
		return position.z;
	}

	public double getX(double scale) {
		return position.x + getBbWidth() * scale;
	}

	public double getY(double scale) {
		return position.y + getBbHeight() * scale;
	}

	public double getZ(double scale) {
		return position.z + getBbWidth() * scale;
	}

	public Vec3 getPosition(float partialTicks) {
		return new Vec3(Mth.lerp(partialTicks, xo, getX()), Mth.lerp(partialTicks, yo, getY()), Mth.lerp(partialTicks, zo, getZ()));
	}

	public final void setPosRaw(double x, double y, double z) {
		// Updates only the position and block position; Minecraft also tracks the chunk position
		// and tells the level's entity callback about the move.
		if (position.x != x || position.y != y || position.z != z) {
			position = new Vec3(x, y, z);
			blockPosition = BlockPos.containing(x, y, z);
		}
	}

	public void setPos(double x, double y, double z) {
		setPosRaw(x, y, z);
		setBoundingBox(makeBoundingBox());
	}

	public final void setPos(Vec3 pos) {
		setPos(pos.x, pos.y, pos.z);
	}

	public void absMoveTo(double x, double y, double z, float yRot, float xRot) {
		// Minecraft goes through the three-argument absMoveTo here, which also resets xo/yo/zo.
		// This stub calls setPos, so the old position keeps its previous value.
		setPos(x, y, z);
		setYRot(yRot % 360.0F);
		setXRot(Mth.clamp(xRot, -90.0F, 90.0F) % 360.0F);
		yRotO = getYRot();
		xRotO = getXRot();
	}

	public void absMoveTo(double x, double y, double z) {
		setPos(x, y, z);
		xo = xOld = x;
		yo = yOld = y;
		zo = zOld = z;
	}

	public void moveTo(double x, double y, double z, float yRot, float xRot) {
		setPosRaw(x, y, z);
		setYRot(yRot);
		setXRot(xRot);
		setOldPosAndRot();
		setBoundingBox(makeBoundingBox());
	}

	public void moveTo(double x, double y, double z) {
		moveTo(x, y, z, getYRot(), getXRot());
	}

	public void moveTo(Vec3 pos) {
		moveTo(pos.x, pos.y, pos.z);
	}

	public void teleportTo(double x, double y, double z) {
		// Moves the entity on either side and leaves passengers where they are. Minecraft's base
		// version acts only on a server level and teleports passengers too.
		moveTo(x, y, z, getYRot(), getXRot());
	}

	public void setOldPosAndRot() {
		xo = xOld = getX();
		yo = yOld = getY();
		zo = zOld = getZ();
		yRotO = getYRot();
		xRotO = getXRot();
	}

	public float getYRot() {
		return yRot;
	}

	public void setYRot(float yRot) {
		if (Float.isFinite(yRot)) this.yRot = yRot;
	}

	public float getXRot() {
		return xRot;
	}

	public void setXRot(float xRot) {
		if (Float.isFinite(xRot)) this.xRot = xRot;
	}

	protected void setRot(float yRot, float xRot) {
		setYRot(yRot % 360.0F);
		setXRot(xRot % 360.0F);
	}

	public float getYHeadRot() {
		return 0.0F;
	}

	public void setYHeadRot(float yHeadRot) {
	}

	public float getVisualRotationYInDegrees() {
		return getYRot();
	}

	public float getViewYRot(float partialTicks) {
		return partialTicks == 1.0F ? getYRot() : Mth.lerp(partialTicks, yRotO, getYRot());
	}

	public float getViewXRot(float partialTicks) {
		return partialTicks == 1.0F ? getXRot() : Mth.lerp(partialTicks, xRotO, getXRot());
	}

	public Vec3 getDeltaMovement() {
		return deltaMovement;
	}

	public void setDeltaMovement(Vec3 motion) {
		this.deltaMovement = motion;
	}

	public void setDeltaMovement(double x, double y, double z) {
		setDeltaMovement(new Vec3(x, y, z));
	}

	public void addDeltaMovement(Vec3 motion) {
		setDeltaMovement(getDeltaMovement().add(motion));
	}

	public void push(double x, double y, double z) {
		setDeltaMovement(getDeltaMovement().add(x, y, z));
		hasImpulse = true;
	}

	public boolean hasImpulse;

	/** Two overlapping entities push each other apart (0.05 a tick at most). */
	public void push(Entity entity) {
		if (isPassengerOfSameVehicle(entity) || entity.noPhysics || noPhysics) return;
		double dx = entity.getX() - getX();
		double dz = entity.getZ() - getZ();
		double max = Math.max(Math.abs(dx), Math.abs(dz));
		if (max >= 0.01) {
			max = Math.sqrt(max);
			dx /= max;
			dz /= max;
			double factor = Math.min(1.0, 1.0 / max);
			dx *= factor * 0.05;
			dz *= factor * 0.05;
			if (!isVehicle() && isPushable()) push(-dx, 0.0, -dz);
			if (!entity.isVehicle() && entity.isPushable()) entity.push(dx, 0.0, dz);
		}
	}

	/** The client copy jumps to the position the server sent. */
	public void lerpTo(double x, double y, double z, float yRot, float xRot, int steps) {
		setPos(x, y, z);
		setRot(yRot, xRot);
	}

	public void lerpMotion(double x, double y, double z) {
		setDeltaMovement(x, y, z);
	}

	public void lerpHeadTo(float yaw, int steps) {
		setYHeadRot(yaw);
	}

	public Vec3 getViewVector(float partialTicks) {
		return calculateViewVector(getViewXRot(partialTicks), getViewYRot(partialTicks));
	}

	protected final Vec3 calculateViewVector(float xRot, float yRot) {
		float pitch = xRot * (float) (Math.PI / 180.0);
		float yaw = -yRot * (float) (Math.PI / 180.0);
		float cosYaw = Mth.cos(yaw);
		float sinYaw = Mth.sin(yaw);
		float cosPitch = Mth.cos(pitch);
		float sinPitch = Mth.sin(pitch);
		return new Vec3(sinYaw * cosPitch, -sinPitch, cosYaw * cosPitch);
	}

	public float getEyeHeight() {
		return eyeHeight;
	}

	public float getEyeHeight(Pose pose) {
		return getDimensions(pose).eyeHeight();
	}

	public double getEyeY() {
		return position.y + eyeHeight;
	}

	public final Vec3 getEyePosition() {
		return new Vec3(getX(), getEyeY(), getZ());
	}

	public final Vec3 getEyePosition(float partialTicks) {
		double x = Mth.lerp(partialTicks, xo, getX());
		double y = Mth.lerp(partialTicks, yo, getY()) + eyeHeight;
		double z = Mth.lerp(partialTicks, zo, getZ());
		return new Vec3(x, y, z);
	}

	public float distanceTo(Entity entity) {
		return (float) Math.sqrt(distanceToSqr(entity));
	}

	public double distanceToSqr(Entity entity) {
		return distanceToSqr(entity.position());
	}

	public double distanceToSqr(Vec3 pos) {
		return distanceToSqr(pos.x, pos.y, pos.z);
	}

	public double distanceToSqr(double x, double y, double z) {
		double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
		return dx * dx + dy * dy + dz * dz;
	}

	public boolean closerThan(Entity entity, double distance) {
		return distanceToSqr(entity) < distance * distance;
	}

	// --- size and box ---

	public EntityDimensions getDimensions(Pose pose) {
		return type.getDimensions();
	}

	public final float getBbWidth() {
		return dimensions.width();
	}

	public final float getBbHeight() {
		return dimensions.height();
	}

	public void refreshDimensions() {
		EntityDimensions now = getDimensions(getPose());
		this.dimensions = now;
		this.eyeHeight = now.eyeHeight();
		setBoundingBox(makeBoundingBox());
	}

	protected AABB makeBoundingBox() {
		return dimensions.makeBoundingBox(position);
	}

	public final AABB getBoundingBox() {
		return bb;
	}

	public final void setBoundingBox(AABB bb) {
		this.bb = bb;
	}

	public AABB getBoundingBoxForCulling() {
		return getBoundingBox();
	}

	public boolean shouldRenderAtSqrDistance(double distance) {
		double size = getBoundingBox().getSize();
		if (Double.isNaN(size)) size = 1.0;
		// Has no view-scale factor. Minecraft multiplies by a static view scale that defaults to
		// 1, so results match only at that default.
		size *= 64.0;
		return distance < size * size;
	}

	public boolean shouldRender(double x, double y, double z) {
		double dx = getX() - x, dy = getY() - y, dz = getZ() - z;
		return shouldRenderAtSqrDistance(dx * dx + dy * dy + dz * dz);
	}

	// --- ticking ---

	public void tick() {
		baseTick();
	}

	public void baseTick() {
		if (!level.isClientSide() && remainingFireTicks > 0) {
			if (fireImmune()) {
				remainingFireTicks = Math.max(0, remainingFireTicks - 4);
			} else {
				if (remainingFireTicks % 20 == 0) hurt(level.damageSources().onFire(), 1.0F);
				remainingFireTicks--;
			}
		}
		if (!level.isClientSide()) setSharedFlag(FLAG_ONFIRE, remainingFireTicks > 0);
		// Any fluid in the single block at the entity's position counts, lava included; Minecraft
		// checks water heights over the bounding box.
		wasTouchingWater = !level.getBlockState(blockPosition()).getFluidState().isEmpty();
		if (wasTouchingWater) {
			fallDistance = 0.0F;
			if (remainingFireTicks > 0) remainingFireTicks = 0;
		}
		if (getY() < level.getMinBuildHeight() - 64) onBelowWorld();
		firstTick = false;
	}

	protected void onBelowWorld() {
		discard();
	}

	public boolean isInWater() {
		return wasTouchingWater;
	}

	public boolean fireImmune() {
		return type.fireImmune();
	}

	public void igniteForSeconds(float seconds) {
		igniteForTicks(Mth.floor(seconds * 20.0F));
	}

	public void igniteForTicks(int ticks) {
		if (remainingFireTicks < ticks) remainingFireTicks = ticks;
	}

	// --- movement with block collision ---

	public boolean onGround() {
		return onGround;
	}

	public void setOnGround(boolean onGround) {
		this.onGround = onGround;
	}

	public void resetFallDistance() {
		fallDistance = 0.0F;
	}

	protected double getDefaultGravity() {
		return 0.0;
	}

	public final double getGravity() {
		return isNoGravity() ? 0.0 : getDefaultGravity();
	}

	protected void applyGravity() {
		double g = getGravity();
		if (g != 0.0) setDeltaMovement(getDeltaMovement().add(0.0, -g, 0.0));
	}

	/**
	 * The MoverType is ignored, and there is no step-up, no block-inside callbacks and no step
	 * sounds, unlike Minecraft's move.
	 */
	public void move(MoverType type, Vec3 movement) {
		if (noPhysics) {
			setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
			return;
		}
		Vec3 moved = collide(movement);
		if (moved.lengthSqr() > 1.0E-7) setPos(getX() + moved.x, getY() + moved.y, getZ() + moved.z);
		boolean xCollide = Math.abs(movement.x - moved.x) >= 1.0E-5F;
		boolean zCollide = Math.abs(movement.z - moved.z) >= 1.0E-5F;
		horizontalCollision = xCollide || zCollide;
		verticalCollision = movement.y != moved.y;
		minorHorizontalCollision = false;
		onGround = verticalCollision && movement.y < 0.0;
		if (horizontalCollision) {
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(xCollide ? 0.0 : motion.x, motion.y, zCollide ? 0.0 : motion.z);
		}
		if (verticalCollision) {
			Vec3 motion = getDeltaMovement();
			setDeltaMovement(motion.x, 0.0, motion.z);
		}
		checkFallDamage(moved.y, onGround);
	}

	protected void checkFallDamage(double dy, boolean onGround) {
		if (onGround) {
			// Calls causeFallDamage directly. In Minecraft the landed-on block's fallOn is called
			// instead; its default does the same, but blocks such as hay bales change the damage.
			if (fallDistance > 0.0F) causeFallDamage(fallDistance, 1.0F, level.damageSources().fall());
			resetFallDistance();
		} else if (dy < 0.0) {
			fallDistance -= (float) dy;
		}
	}

	public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
		return false;
	}

	/** The movement left after the block shapes (and collidable entities) in the way clip it, Y first. */
	protected Vec3 collide(Vec3 movement) {
		return collideBoundingBox(this, movement, getBoundingBox(), level, List.of());
	}

	/** Clips a box's movement against the block collision shapes around it, the given shapes and (for an entity) collidable entities. */
	public static Vec3 collideBoundingBox(@Nullable Entity entity, Vec3 movement, AABB box, Level level, List<VoxelShape> shapes) {
		// Each collision shape is reduced to one box spanning its bounds, so stairs or fences
		// block as their full extents, unlike Minecraft's exact voxel-shape collision. The world
		// border is not considered.
		List<AABB> obstacles = collisionBoxes(entity, level, box.expandTowards(movement));
		for (VoxelShape shape : shapes) {
			if (!shape.isEmpty()) obstacles.add(shapeBounds(shape, 0, 0, 0));
		}
		double dx = movement.x, dy = movement.y, dz = movement.z;
		if (dy != 0.0) {
			dy = clipAxis(box, obstacles, Direction.Axis.Y, dy);
			box = box.move(0.0, dy, 0.0);
		}
		boolean zFirst = Math.abs(dx) < Math.abs(dz);
		if (zFirst && dz != 0.0) {
			dz = clipAxis(box, obstacles, Direction.Axis.Z, dz);
			box = box.move(0.0, 0.0, dz);
		}
		if (dx != 0.0) {
			dx = clipAxis(box, obstacles, Direction.Axis.X, dx);
			box = box.move(dx, 0.0, 0.0);
		}
		if (!zFirst && dz != 0.0) {
			dz = clipAxis(box, obstacles, Direction.Axis.Z, dz);
		}
		return new Vec3(dx, dy, dz);
	}

	private static AABB shapeBounds(VoxelShape shape, double x, double y, double z) {
		return new AABB(x + shape.min(Direction.Axis.X), y + shape.min(Direction.Axis.Y), z + shape.min(Direction.Axis.Z),
				x + shape.max(Direction.Axis.X), y + shape.max(Direction.Axis.Y), z + shape.max(Direction.Axis.Z));
	}

	private static List<AABB> collisionBoxes(@Nullable Entity entity, Level level, AABB area) {
		List<AABB> boxes = new ArrayList<>();
		int x0 = Mth.floor(area.minX - 1.0E-7) - 1, x1 = Mth.floor(area.maxX + 1.0E-7) + 1;
		int y0 = Mth.floor(area.minY - 1.0E-7) - 1, y1 = Mth.floor(area.maxY + 1.0E-7) + 1;
		int z0 = Mth.floor(area.minZ - 1.0E-7) - 1, z1 = Mth.floor(area.maxZ + 1.0E-7) + 1;
		for (int x = x0; x <= x1; x++) {
			for (int y = y0; y <= y1; y++) {
				for (int z = z0; z <= z1; z++) {
					BlockPos pos = new BlockPos(x, y, z);
					if (!level.isLoaded(pos)) continue;
					BlockState state = level.getBlockState(pos);
					if (state.isAir()) continue;
					VoxelShape shape = state.getCollisionShape(level, pos);
					if (!shape.isEmpty()) boxes.add(shapeBounds(shape, x, y, z));
				}
			}
		}
		if (entity != null) {
			for (Entity other : level.getEntities(entity, area, e -> e.canBeCollidedWith() && !entity.isPassengerOfSameVehicle(e))) {
				boxes.add(other.getBoundingBox());
			}
		}
		return boxes;
	}

	private static double clipAxis(AABB box, List<AABB> obstacles, Direction.Axis axis, double d) {
		final double eps = 1.0E-7;
		for (AABB o : obstacles) {
			switch (axis) {
				case X -> {
					if (o.maxY - eps <= box.minY || o.minY + eps >= box.maxY || o.maxZ - eps <= box.minZ || o.minZ + eps >= box.maxZ) continue;
					if (d > 0.0 && o.minX >= box.maxX - eps) d = Math.min(d, o.minX - box.maxX);
					else if (d < 0.0 && o.maxX <= box.minX + eps) d = Math.max(d, o.maxX - box.minX);
				}
				case Y -> {
					if (o.maxX - eps <= box.minX || o.minX + eps >= box.maxX || o.maxZ - eps <= box.minZ || o.minZ + eps >= box.maxZ) continue;
					if (d > 0.0 && o.minY >= box.maxY - eps) d = Math.min(d, o.minY - box.maxY);
					else if (d < 0.0 && o.maxY <= box.minY + eps) d = Math.max(d, o.maxY - box.minY);
				}
				case Z -> {
					if (o.maxX - eps <= box.minX || o.minX + eps >= box.maxX || o.maxY - eps <= box.minY || o.minY + eps >= box.maxY) continue;
					if (d > 0.0 && o.minZ >= box.maxZ - eps) d = Math.min(d, o.minZ - box.maxZ);
					else if (d < 0.0 && o.maxZ <= box.minZ + eps) d = Math.max(d, o.maxZ - box.minZ);
				}
			}
		}
		return Math.abs(d) < eps ? 0.0 : d;
	}

	public float maxUpStep() {
		return 0.0F;
	}

	public boolean canBeCollidedWith() {
		return false;
	}

	public boolean isPickable() {
		return false;
	}

	public boolean isPushable() {
		return false;
	}

	public boolean isAttackable() {
		return true;
	}

	public float getPickRadius() {
		return 0.0F;
	}

	public boolean skipAttackInteraction(Entity attacker) {
		return false;
	}

	public boolean isSpectator() {
		return false;
	}

	public boolean ignoreExplosion(net.minecraft.world.level.Explosion explosion) {
		return false;
	}

	// --- damage and interaction ---

	public boolean hurt(DamageSource source, float amount) {
		if (isInvulnerableTo(source)) return false;
		markHurt();
		return false;
	}

	protected void markHurt() {
		hurtMarked = true;
	}

	public InteractionResult interact(Player player, InteractionHand hand) {
		return InteractionResult.PASS;
	}

	public void kill() {
		// No entity-death game event is emitted, unlike Minecraft's kill.
		remove(RemovalReason.KILLED);
	}

	@Nullable
	public ItemEntity spawnAtLocation(ItemStack stack) {
		return spawnAtLocation(stack, 0.0F);
	}

	@Nullable
	public ItemEntity spawnAtLocation(ItemStack stack, float yOffset) {
		if (stack.isEmpty() || level.isClientSide()) return null;
		ItemEntity item = new ItemEntity(level, getX(), getY() + yOffset, getZ(), stack);
		item.setDefaultPickUpDelay();
		// Always adds the item to the level; NeoForge first hands it to an active drop-capture
		// list when there is one.
		level.addFreshEntity(item);
		return item;
	}

	public void playSound(SoundEvent sound, float volume, float pitch) {
		if (!isSilent()) level.playSound(null, getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch);
	}

	public void playSound(SoundEvent sound) {
		playSound(sound, 1.0F, 1.0F);
	}

	public SoundSource getSoundSource() {
		return SoundSource.NEUTRAL;
	}

	// --- life cycle ---

	public boolean isAlive() {
		return !isRemoved();
	}

	public final boolean isRemoved() {
		return removalReason != null;
	}

	public void remove(RemovalReason reason) {
		setRemoved(reason);
	}

	public final void discard() {
		remove(RemovalReason.DISCARDED);
	}

	/** Marks the entity removed; the level takes it out (and calls onRemovedFromLevel) when it sees the mark. */
	public void setRemoved(RemovalReason reason) {
		// The level is not notified here, whereas Minecraft's version calls the level's entity
		// callback with the reason at once.
		if (removalReason == null) removalReason = reason;
		if (removalReason.shouldDestroy()) stopRiding();
		new ArrayList<>(passengers).forEach(Entity::stopRiding);
	}

	/** Host side: clears the removal mark (an entity put back into a level). */
	public void unsetRemoved() {
		removalReason = null;
	}

	/** NeoForge hook: the entity has just been added to its level. */
	public void onAddedToLevel() {
	}

	/** NeoForge hook: the entity has just left its level. */
	public void onRemovedFromLevel() {
	}

	public void onClientRemoval() {
	}

	// --- vehicles and passengers ---

	@Nullable
	public Entity getVehicle() {
		return vehicle;
	}

	public Entity getRootVehicle() {
		Entity root = this;
		while (root.isPassenger()) root = root.getVehicle();
		return root;
	}

	public boolean isPassenger() {
		return vehicle != null;
	}

	public boolean isVehicle() {
		return !passengers.isEmpty();
	}

	public List<Entity> getPassengers() {
		return List.copyOf(passengers);
	}

	@Nullable
	public LivingEntity getControllingPassenger() {
		return null;
	}

	public boolean hasPassenger(Entity entity) {
		return passengers.contains(entity);
	}

	public boolean isPassengerOfSameVehicle(Entity entity) {
		return getRootVehicle() == entity.getRootVehicle();
	}

	public boolean startRiding(Entity vehicle) {
		return startRiding(vehicle, false);
	}

	public boolean startRiding(Entity vehicle, boolean force) {
		if (vehicle == this.vehicle || vehicle == this) return false;
		for (Entity v = vehicle; v.vehicle != null; v = v.vehicle) {
			if (v.vehicle == this) return false;
		}
		// Has no canRide check on the rider and fires no NeoForge mount event, although either can
		// refuse the ride in the real class.
		if (!force && !vehicle.canAddPassenger(this)) return false;
		if (isPassenger()) stopRiding();
		setPose(Pose.STANDING);
		this.vehicle = vehicle;
		vehicle.addPassenger(this);
		return true;
	}

	protected boolean canAddPassenger(Entity passenger) {
		return passengers.isEmpty();
	}

	protected void addPassenger(Entity passenger) {
		// Minecraft throws IllegalStateException unless the passenger's vehicle is already this
		// entity; this stub adds it without that check.
		passengers.add(passenger);
	}

	protected void removePassenger(Entity passenger) {
		// Minecraft throws when the passenger still names this entity as its vehicle; this stub
		// removes it without checking.
		passengers.remove(passenger);
	}

	public void removeVehicle() {
		if (vehicle != null) {
			Entity old = vehicle;
			vehicle = null;
			old.removePassenger(this);
		}
	}

	public void stopRiding() {
		removeVehicle();
	}

	/** A passenger is ticked by the level after its vehicle, then placed on it. */
	public void rideTick() {
		setDeltaMovement(Vec3.ZERO);
		tick();
		if (isPassenger()) getVehicle().positionRider(this);
	}

	public void positionRider(Entity passenger) {
		if (hasPassenger(passenger)) {
			// Places the rider on top of the vehicle's box at the vehicle's x and z. Minecraft
			// positions riders using the passenger and vehicle attachment points of their types.
			passenger.setPos(getX(), getY() + getBbHeight(), getZ());
		}
	}

	// --- save and load ---

	public boolean shouldBeSaved() {
		return (removalReason == null || removalReason.shouldSave()) && !isPassenger() && type.canSerialize();
	}

	/** Writes the entity with its type id; false (nothing written) when it is not saved. */
	public boolean save(CompoundTag tag) {
		if (!shouldBeSaved()) return false;
		ResourceLocation key = EntityType.getKey(type);
		if (key == null) return false;
		tag.putString("id", key.toString());
		saveWithoutId(tag);
		return true;
	}

	public CompoundTag saveWithoutId(CompoundTag tag) {
		tag.put("Pos", newDoubleList(getX(), getY(), getZ()));
		Vec3 motion = getDeltaMovement();
		tag.put("Motion", newDoubleList(motion.x, motion.y, motion.z));
		tag.put("Rotation", newFloatList(getYRot(), getXRot()));
		tag.putFloat("FallDistance", fallDistance);
		tag.putShort("Fire", (short) remainingFireTicks);
		tag.putBoolean("OnGround", onGround);
		tag.putBoolean("Invulnerable", invulnerable);
		tag.putUUID("UUID", getUUID());
		if (isSilent()) tag.putBoolean("Silent", true);
		if (isNoGravity()) tag.putBoolean("NoGravity", true);
		CompoundTag attachments = serializeAttachments();
		if (attachments != null) tag.put(ATTACHMENTS_NBT_KEY, attachments);
		addAdditionalSaveData(tag);
		return tag;
	}

	public void load(CompoundTag tag) {
		ListTag pos = tag.getList("Pos", Tag.TAG_DOUBLE);
		ListTag motion = tag.getList("Motion", Tag.TAG_DOUBLE);
		ListTag rotation = tag.getList("Rotation", Tag.TAG_FLOAT);
		if (motion.size() == 3) {
			setDeltaMovement(clampMotion(motion.getDouble(0)), clampMotion(motion.getDouble(1)), clampMotion(motion.getDouble(2)));
		}
		if (pos.size() == 3) {
			// Non-finite coordinates are not rejected here. Minecraft throws IllegalStateException
			// for an invalid position after reading.
			setPosRaw(Mth.clamp(pos.getDouble(0), -3.0000512E7, 3.0000512E7), Mth.clamp(pos.getDouble(1), -2.0E7, 2.0E7),
					Mth.clamp(pos.getDouble(2), -3.0000512E7, 3.0000512E7));
		}
		if (rotation.size() == 2) {
			setYRot(rotation.getFloat(0));
			setXRot(rotation.getFloat(1));
		}
		setOldPosAndRot();
		setYHeadRot(getYRot());
		fallDistance = tag.getFloat("FallDistance");
		remainingFireTicks = tag.getShort("Fire");
		onGround = tag.getBoolean("OnGround");
		invulnerable = tag.getBoolean("Invulnerable");
		if (tag.hasUUID("UUID")) uuid = tag.getUUID("UUID");
		silent = tag.getBoolean("Silent");
		setNoGravity(tag.getBoolean("NoGravity"));
		if (tag.contains(ATTACHMENTS_NBT_KEY, Tag.TAG_COMPOUND)) deserializeAttachments(tag.getCompound(ATTACHMENTS_NBT_KEY));
		setBoundingBox(makeBoundingBox());
		readAdditionalSaveData(tag);
	}

	private static double clampMotion(double v) {
		return Math.abs(v) > 10.0 ? 0.0 : v;
	}

	protected ListTag newDoubleList(double... values) {
		ListTag list = new ListTag();
		for (double v : values) list.add(DoubleTag.valueOf(v));
		return list;
	}

	protected ListTag newFloatList(float... values) {
		ListTag list = new ListTag();
		for (float v : values) list.add(FloatTag.valueOf(v));
		return list;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.ROOT, "%s['%s'/%d, x=%.2f, y=%.2f, z=%.2f]", getClass().getSimpleName(),
				getName().getString(), id, getX(), getY(), getZ());
	}

	public enum RemovalReason {
		KILLED(true, false),
		DISCARDED(true, false),
		UNLOADED_TO_CHUNK(false, true),
		UNLOADED_WITH_PLAYER(false, false),
		CHANGED_DIMENSION(false, false);

		private final boolean destroy;
		private final boolean save;

		RemovalReason(boolean destroy, boolean save) {
			this.destroy = destroy;
			this.save = save;
		}

		public boolean shouldDestroy() {
			return destroy;
		}

		public boolean shouldSave() {
			return save;
		}
	}
}
