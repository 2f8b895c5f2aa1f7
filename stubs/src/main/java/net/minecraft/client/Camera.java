// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;

/** The viewpoint of a frame: at the entity's eyes, or behind/in front of it in third person. */
public class Camera {
	private static final Vector3f FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
	private static final Vector3f UP = new Vector3f(0.0F, 1.0F, 0.0F);
	private static final Vector3f LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);
	/** How far a third-person camera stands from the eyes. */
	private static final float THIRD_PERSON_DISTANCE = 4.0F;

	private boolean initialized;
	private BlockGetter level;
	private Entity entity;
	private Vec3 position = Vec3.ZERO;
	private final BlockPos.MutableBlockPos blockPosition = new BlockPos.MutableBlockPos();
	private final Vector3f forwards = new Vector3f(FORWARDS);
	private final Vector3f up = new Vector3f(UP);
	private final Vector3f left = new Vector3f(LEFT);
	private float xRot;
	private float yRot;
	private final Quaternionf rotation = new Quaternionf();
	private boolean detached;
	private float partialTickTime;

	public void setup(BlockGetter level, Entity entity, boolean detached, boolean thirdPersonReverse, float partialTick) {
		this.initialized = true;
		this.level = level;
		this.entity = entity;
		this.detached = detached;
		this.partialTickTime = partialTick;
		setRotation(entity.getViewYRot(partialTick), entity.getViewXRot(partialTick));
		setPosition(Mth.lerp(partialTick, entity.xo, entity.getX()),
				Mth.lerp(partialTick, entity.yo, entity.getY()) + entity.getEyeHeight(),
				Mth.lerp(partialTick, entity.zo, entity.getZ()));
		if (detached) {
			if (thirdPersonReverse) setRotation(yRot + 180.0F, -xRot);
			// The camera moves the full four blocks back even through walls here; the game
			// shortens the distance to the first block in the way.
			move(-THIRD_PERSON_DISTANCE, 0.0F, 0.0F);
		}
	}

	protected void move(float zoom, float dy, float dx) {
		Vector3f offset = new Vector3f(dx, dy, -zoom).rotate(rotation);
		setPosition(position.x + offset.x, position.y + offset.y, position.z + offset.z);
	}

	protected void setRotation(float yRot, float xRot) {
		this.xRot = xRot;
		this.yRot = yRot;
		rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
		FORWARDS.rotate(rotation, forwards);
		UP.rotate(rotation, up);
		LEFT.rotate(rotation, left);
	}

	/** Angles as ViewportEvent.ComputeCameraAngles left them. */
	public void setAnglesInternal(float yRot, float xRot) {
		setRotation(yRot, xRot);
	}

	protected void setPosition(double x, double y, double z) {
		position = new Vec3(x, y, z);
		blockPosition.set(Mth.floor(x), Mth.floor(y), Mth.floor(z));
	}

	public Vec3 getPosition() {
		return position;
	}

	public float getXRot() {
		return xRot;
	}

	public float getYRot() {
		return yRot;
	}

	public Quaternionf rotation() {
		return rotation;
	}

	public Entity getEntity() {
		return entity;
	}

	public boolean isDetached() {
		return detached;
	}
}
