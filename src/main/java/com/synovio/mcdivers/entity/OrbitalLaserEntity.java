package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.registry.ModDamageTypes;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModSounds;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * A beam from orbit that stands on the ground for
 * {@link Config#ORBITAL_LASER_SECONDS}, drifts toward the nearest hostile
 * ({@link Gunnery#isHostile}) within a leash of where it was called down, and burns
 * every living entity in a narrow column around it.
 */
public class OrbitalLaserEntity extends Entity
{
    /** Direction toward the beam's source in the sky, synced to clients. */
    private static final EntityDataAccessor<Vector3f> DATA_SKY_DIR =
            SynchedEntityData.defineId(OrbitalLaserEntity.class, EntityDataSerializers.VECTOR3);

    /** Ticks between target re-scans (0.5 s). */
    private static final int RETARGET_INTERVAL = 10;

    /** Ticks between damage/fire application (5 ticks = 0.25 s). */
    private static final int DAMAGE_INTERVAL = 5;

    /** Horizontal acquisition radius around the column base. */
    private static final double SEARCH_RADIUS = 24.0;

    /** Targets farther than this from {@link #origin} are ignored. */
    private static final double LEASH_RADIUS = 32.0;
    private static final double MOVE_SPEED = 0.35;
    private static final double BURN_RADIUS = 2.0;
    private static final float BURN_DAMAGE = 30.0F;

    /** Where the laser was called down; the centre of its leash. */
    private Vec3 origin = Vec3.ZERO;
    private int lifetime = 240;
    @Nullable
    private Entity owner;
    @Nullable
    private LivingEntity target;

    public OrbitalLaserEntity(EntityType<? extends OrbitalLaserEntity> type, Level level)
    {
        super(type, level);
        // With no physics the entity does not collide; it is placed directly on the surface each
        // tick.
        noPhysics = true; // positioned directly in tick
        setNoGravity(true);
    }

    /**
     * Creates a laser on the ground at {@code groundPos}, beaming from the direction
     * {@code toSky}, lasting {@link Config#ORBITAL_LASER_SECONDS} seconds.
     */
    public static OrbitalLaserEntity create(ServerLevel level, Vec3 groundPos, @Nullable Entity owner, Vec3 toSky)
    {
        OrbitalLaserEntity laser = new OrbitalLaserEntity(ModEntities.ORBITAL_LASER.get(), level);
        laser.entityData.set(DATA_SKY_DIR, new Vector3f((float) toSky.x, (float) toSky.y, (float) toSky.z));
        laser.setPos(groundPos);
        laser.origin = groundPos;
        laser.owner = owner;
        // Lifetime is in ticks, at 20 per second. The field's 240-tick default applies only when
        // the laser is built without create.
        laser.lifetime = Config.ORBITAL_LASER_SECONDS.get() * 20;
        return laser;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder synched)
    {
        synched.define(DATA_SKY_DIR, new Vector3f(0.0F, 1.0F, 0.0F));
    }

    /** @return the synced direction toward the beam's source in the sky. */
    public Vector3fc skyDirection()
    {
        return entityData.get(DATA_SKY_DIR);
    }

    @Override
    public void tick()
    {
        super.tick();
        Level level = level();

        if (level.isClientSide())
        {
            if (random.nextInt(2) == 0)
                level.addParticle(ParticleTypes.LAVA, getX(), getY() + 0.1, getZ(), 0.0, 0.0, 0.0);
            level.addParticle(ParticleTypes.WAX_OFF, getX() + random.nextGaussian() * 0.8, getY() + 0.2, getZ() + random.nextGaussian() * 0.8, 0.0, 0.1, 0.0);
            level.addParticle(ParticleTypes.LARGE_SMOKE, getX() + random.nextGaussian() * 0.6, getY() + 0.2, getZ() + random.nextGaussian() * 0.6, 0.0, 0.08, 0.0);
            return;
        }
        ServerLevel serverLevel = (ServerLevel) level;

        if (tickCount > lifetime)
        {
            discard();
            return;
        }

        // The first target scan happens on tick 1, not tick 0, and each scan runs before the move
        // on the same tick.
        if (tickCount % RETARGET_INTERVAL == 1)
            target = findTarget(serverLevel);
        moveTowardsTarget(serverLevel);

        // Damage uses a separate phase from retargeting, landing on ticks 5, 10 and so on.
        if (tickCount % DAMAGE_INTERVAL == 0)
            burn(serverLevel);

        if (tickCount % 20 == 1)
            serverLevel.playSound(null, getX(), getY(), getZ(), ModSounds.ORBITAL_LASER.get(), SoundSource.HOSTILE, 4.0F, 0.8F + random.nextFloat() * 0.2F);
    }

    /**
     * @return the current target if it is alive and within {@link #SEARCH_RADIUS},
     *         else the nearest hostile in reach and on the leash, else null.
     */
    @Nullable
    private LivingEntity findTarget(ServerLevel level)
    {
        // A current target is kept while it stays within 24 blocks of the beam, even outside the
        // leash; 24 matches SEARCH_RADIUS.
        if (target != null && target.isAlive() && target.distanceToSqr(this) < SEARCH_RADIUS * SEARCH_RADIUS)
            return target;
        // The search box reaches 24 blocks sideways and 16 blocks vertically around the beam's
        // current position.
        AABB reach = new AABB(position(), position()).inflate(SEARCH_RADIUS, 16.0, SEARCH_RADIUS);
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, reach, Gunnery::isHostile))
        {
            // The leash is measured from the origin, not from the beam, so a drifting beam cannot
            // be drawn outward step by step.
            if (entity.position().distanceToSqr(origin) > LEASH_RADIUS * LEASH_RADIUS)
                continue; // on a leash
            double distance = entity.distanceToSqr(this);
            if (distance < bestDistance)
            {
                bestDistance = distance;
                best = entity;
            }
        }
        return best;
    }

    /**
     * Moves the column horizontally toward its target at {@link #MOVE_SPEED} blocks per
     * tick and sets it on the surface of the column it moved to. No target: holds
     * position.
     */
    private void moveTowardsTarget(ServerLevel level)
    {
        Vec3 position = position();
        if (target != null)
        {
            Vec3 delta = new Vec3(target.getX() - position.x, 0.0, target.getZ() - position.z);
            double length = delta.length();
            // Under 0.05 blocks the beam stops moving, which avoids dividing by a near-zero
            // length; any step is capped so it never overshoots the target.
            if (length > 0.05)
                position = position.add(delta.scale(Math.min(MOVE_SPEED, length) / length));
        }

        int ground = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, Mth.floor(position.x), Mth.floor(position.z));
        // If the heightmap reports no ground above the minimum build height, the beam keeps its
        // current height.
        double y = ground > level.getMinBuildHeight() ? ground : position.y;
        setPos(position.x, y, position.z);
    }

    /** Hurts and sets fire to every living entity in the column. */
    private void burn(ServerLevel level)
    {
        DamageSource damage = ModDamageTypes.source(level, ModDamageTypes.ORBITAL_LASER, this, owner);
        AABB column = new AABB(getX() - BURN_RADIUS, getY() - 1.0, getZ() - BURN_RADIUS, getX() + BURN_RADIUS, getY() + 6.0, getZ() + BURN_RADIUS);
        // The column has no filter, so it burns every living entity inside it, friendly or not,
        // including the owner.
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, column))
        {
            entity.hurt(damage, BURN_DAMAGE);
            entity.igniteForSeconds(5.0F);
        }
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag)
    {
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag)
    {
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance)
    {
        // Rendering reaches 320 blocks, so the beam stays visible from far away.
        return distance < 320.0 * 320.0;
    }

    // Cannot be damaged.
    @Override
    public boolean hurt(DamageSource source, float amount)
    {
        return false;
    }

    @Override
    public boolean isPickable()
    {
        return false;
    }
}
