// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.particle;

import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/** A client-side particle: moves with block collision, ages out, draws itself into a buffer. */
public abstract class Particle {
	private static final AABB INITIAL_AABB = new AABB(0.0, 0.0, 0.0, 0.0, 0.0, 0.0);
	private static final double MAXIMUM_COLLISION_VELOCITY_SQUARED = 100.0 * 100.0;

	protected final ClientLevel level;
	protected double xo;
	protected double yo;
	protected double zo;
	protected double x;
	protected double y;
	protected double z;
	protected double xd;
	protected double yd;
	protected double zd;
	private AABB bb = INITIAL_AABB;
	protected boolean onGround;
	protected boolean hasPhysics = true;
	private boolean stoppedByCollision;
	protected boolean removed;
	protected float bbWidth = 0.6F;
	protected float bbHeight = 1.8F;
	protected final RandomSource random = RandomSource.create();
	protected int age;
	protected int lifetime;
	protected float gravity;
	protected float rCol = 1.0F;
	protected float gCol = 1.0F;
	protected float bCol = 1.0F;
	protected float alpha = 1.0F;
	protected float roll;
	protected float oRoll;
	protected float friction = 0.98F;
	protected boolean speedUpWhenYMotionIsBlocked;

	protected Particle(ClientLevel level, double x, double y, double z) {
		this.level = level;
		setSize(0.2F, 0.2F);
		setPos(x, y, z);
		this.xo = x;
		this.yo = y;
		this.zo = z;
		this.lifetime = (int) (4.0F / (random.nextFloat() * 0.9F + 0.1F));
	}

	public Particle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		this(level, x, y, z);
		this.xd = xSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
		this.yd = ySpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
		this.zd = zSpeed + (Math.random() * 2.0 - 1.0) * 0.4F;
		double speed = (Math.random() + Math.random() + 1.0) * 0.15F;
		double length = Math.sqrt(xd * xd + yd * yd + zd * zd);
		this.xd = xd / length * speed * 0.4F;
		this.yd = yd / length * speed * 0.4F + 0.1F;
		this.zd = zd / length * speed * 0.4F;
	}

	public Particle setPower(float multiplier) {
		xd *= multiplier;
		yd = (yd - 0.1F) * multiplier + 0.1F;
		zd *= multiplier;
		return this;
	}

	public void setParticleSpeed(double xd, double yd, double zd) {
		this.xd = xd;
		this.yd = yd;
		this.zd = zd;
	}

	public Particle scale(float scale) {
		setSize(0.2F * scale, 0.2F * scale);
		return this;
	}

	public void setColor(float r, float g, float b) {
		this.rCol = r;
		this.gCol = g;
		this.bCol = b;
	}

	protected void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void setLifetime(int lifetime) {
		this.lifetime = lifetime;
	}

	public int getLifetime() {
		return lifetime;
	}

	public void tick() {
		xo = x;
		yo = y;
		zo = z;
		if (age++ >= lifetime) {
			remove();
			return;
		}
		yd -= 0.04 * gravity;
		move(xd, yd, zd);
		if (speedUpWhenYMotionIsBlocked && y == yo) {
			xd *= 1.1;
			zd *= 1.1;
		}
		xd *= friction;
		yd *= friction;
		zd *= friction;
		if (onGround) {
			xd *= 0.7F;
			zd *= 0.7F;
		}
	}

	public abstract void render(VertexConsumer buffer, Camera camera, float partialTicks);

	public abstract ParticleRenderType getRenderType();

	public void remove() {
		removed = true;
	}

	public boolean isAlive() {
		return !removed;
	}

	protected void setSize(float width, float height) {
		if (width != bbWidth || height != bbHeight) {
			bbWidth = width;
			bbHeight = height;
			AABB box = getBoundingBox();
			double x0 = (box.minX + box.maxX - width) / 2.0;
			double z0 = (box.minZ + box.maxZ - width) / 2.0;
			setBoundingBox(new AABB(x0, box.minY, z0, x0 + width, box.minY + height, z0 + width));
		}
	}

	public void setPos(double x, double y, double z) {
		this.x = x;
		this.y = y;
		this.z = z;
		float half = bbWidth / 2.0F;
		setBoundingBox(new AABB(x - half, y, z - half, x + half, y + bbHeight, z + half));
	}

	public void move(double dx, double dy, double dz) {
		if (stoppedByCollision) return;
		double wantX = dx;
		double wantY = dy;
		double wantZ = dz;
		if (hasPhysics && (dx != 0.0 || dy != 0.0 || dz != 0.0) && dx * dx + dy * dy + dz * dz < MAXIMUM_COLLISION_VELOCITY_SQUARED) {
			Vec3 got = Entity.collideBoundingBox(null, new Vec3(dx, dy, dz), getBoundingBox(), level, List.of());
			dx = got.x;
			dy = got.y;
			dz = got.z;
		}
		if (dx != 0.0 || dy != 0.0 || dz != 0.0) {
			setBoundingBox(getBoundingBox().move(dx, dy, dz));
			setLocationFromBoundingbox();
		}
		if (Math.abs(wantY) >= 1.0E-5F && Math.abs(dy) < 1.0E-5F) stoppedByCollision = true;
		onGround = wantY != dy && wantY < 0.0;
		if (wantX != dx) xd = 0.0;
		if (wantZ != dz) zd = 0.0;
	}

	protected void setLocationFromBoundingbox() {
		AABB box = getBoundingBox();
		x = (box.minX + box.maxX) / 2.0;
		y = box.minY;
		z = (box.minZ + box.maxZ) / 2.0;
	}

	protected int getLightColor(float partialTick) {
		BlockPos pos = BlockPos.containing(x, y, z);
		return level.hasChunkAt(pos) ? LevelRenderer.getLightColor(level, pos) : 0;
	}

	public AABB getBoundingBox() {
		return bb;
	}

	public void setBoundingBox(AABB bb) {
		this.bb = bb;
	}

	/** NeoForge: the box the frustum test uses. */
	public AABB getRenderBoundingBox(float partialTicks) {
		return getBoundingBox().inflate(1.0);
	}

	public boolean shouldCull() {
		return true;
	}

	public Vec3 getPos() {
		return new Vec3(x, y, z);
	}

	public int getAge() {
		return age;
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ", Pos (" + x + "," + y + "," + z + "), RGBA (" + rCol + "," + gCol + "," + bCol + "," + alpha
				+ "), Age " + age;
	}
}
