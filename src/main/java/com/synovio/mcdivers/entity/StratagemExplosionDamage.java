package com.synovio.mcdivers.entity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Damage rules for stratagem explosions.
 *
 * The source is an {@link OrdnanceEntity}, so kills are attributed to its owner through a
 * {@link DamageSource}.
 */
public final class StratagemExplosionDamage extends ExplosionDamageCalculator {

    /** Multiplier applied to the computed blast damage. */
    public static final float DAMAGE_MULTIPLIER = 6.0F;
    /** Fraction of damage lost from the centre to the edge of the blast range. */
    public static final double MAX_FALLOFF = 0.3D;
    /** Factor applied to the vanilla ray loss when it passes through a block. */
    private static final float RAY_LOSS_FACTOR = 1.1F;
    /** Ray strength vanilla loses on every step, regardless of blocks. */
    private static final float VANILLA_STEP_LOSS = 0.22500001F;

    /** One shared calculator for every blast. */
    public static final StratagemExplosionDamage INSTANCE = new StratagemExplosionDamage();

    private StratagemExplosionDamage() {
    }

    @Override
    public Optional<Float> getBlockExplosionResistance(Explosion explosion, BlockGetter level, BlockPos pos,
                                                       BlockState block, FluidState fluid) {
        // Pick the resistance that makes a block cost the ray RAY_LOSS_FACTOR times its vanilla cost.
        Optional<Float> vanilla = super.getBlockExplosionResistance(explosion, level, pos, block, fluid);
        // Vanilla charges a ray 0.225 per step plus (resistance + 0.3) * 0.3 inside a block; an
        // empty result means air, which costs only the step.
        float vanillaLoss = VANILLA_STEP_LOSS + vanilla.map(r -> (r + 0.3F) * 0.3F).orElse(0.0F);
        float wantedExtra = vanillaLoss * RAY_LOSS_FACTOR - VANILLA_STEP_LOSS;
        // Inverts the vanilla formula. For resistance 6 the vanilla loss is 0.225 + 1.89 = 2.115,
        // the wanted extra is 2.115 * 1.1 - 0.225 = 2.1015, and the returned resistance is 6.705.
        // Always present, so air also costs 10% more per step than vanilla.
        return Optional.of(wantedExtra / 0.3F - 0.3F);
    }

    /** Attribute the damage to the ordnance's owner. */
    public static DamageSource source(OrdnanceEntity ordnance) {
        // The ordnance is the direct entity and its owner the causing one; the owner may be null.
        return ordnance.level().damageSources().explosion(ordnance, ordnance.getOwner());
    }

    /**
     * Damage for an entity at {@code distance} (as a fraction of the blast range) with the given exposure.
     */
    public static float damage(float power, double distance, double exposure) {
        // Range is twice the power. With power 4, range is 8 and centre damage is (8 * 7 + 1) * 6
        // = 342 at full exposure.
        double range = power * 2.0D;
        double centre = range * 7.0D + 1.0D;
        // Distance is capped at 1, so at the edge damage is still 70% of the centre value.
        return (float) (centre * (1.0D - MAX_FALLOFF * Math.min(1.0D, distance)) * exposure * DAMAGE_MULTIPLIER);
    }

    /**
     * Applies this mod's damage and knockback to every entity the blast affects, then clears the list
     * so vanilla does not apply its own.
     */
    public static void onDetonate(ExplosionEvent.Detonate event) {
        Explosion explosion = event.getExplosion();
        // Only blasts from ordnance are handled here; all other explosions keep vanilla behaviour.
        if (!(explosion.getDirectSourceEntity() instanceof OrdnanceEntity ordnance)) {
            return;
        }

        float power = ordnance.explosionPower();
        double range = power * 2.0D;
        Vec3 centre = explosion.center();
        DamageSource source = StratagemExplosionDamage.source(ordnance);
        // Measure exposure from the top of the block at the centre so that block does not shield entities.
        Vec3 seenFrom = surfaceAbove(event.getLevel(), centre);

        List<Entity> entities = event.getAffectedEntities();
        for (Entity entity : entities) {
            if (entity.ignoreExplosion(explosion)) {
                continue;
            }
            // Distance as a fraction of the range; entities beyond it are skipped.
            double distance = Math.sqrt(entity.distanceToSqr(centre)) / range;
            if (distance > 1.0D) {
                continue;
            }

            // The push aims from the centre to the eyes, so an entity standing on the centre is
            // still pushed upward.
            Vec3 push = new Vec3(entity.getX() - centre.x, entity.getEyeY() - centre.y, entity.getZ() - centre.z);
            // A zero vector cannot be normalised, so an entity exactly at the centre gets neither
            // damage nor push.
            if (push.lengthSqr() == 0.0D) {
                continue;
            }

            // Exposure is 0 to 1; a fully hidden entity takes no damage and no push.
            double exposure = Explosion.getSeenPercent(seenFrom, entity);

            float amount = StratagemExplosionDamage.damage(power, distance, exposure);
            if (amount > 0.0F) {
                entity.hurt(source, amount);
            }

            double strength = (1.0D - distance) * exposure;
            if (entity instanceof LivingEntity living) {
                // A resistance of 1 cancels the knockback; the damage still applies.
                strength *= 1.0D - living.getAttributeValue(Attributes.EXPLOSION_KNOCKBACK_RESISTANCE);
            }

            Vec3 knockback = push.normalize().scale(strength);
            // Vanilla does not move players on the server, so their knockback is also recorded in
            // the hit-player map to be applied on their client.
            entity.setDeltaMovement(entity.getDeltaMovement().add(knockback));
            if (entity instanceof Player player && !player.isSpectator()
                    && !(player.isCreative() && player.getAbilities().flying)) {
                explosion.getHitPlayers().put(player, knockback);
            }
        }

        // Clear the list so vanilla does not damage or push these entities again.
        entities.clear();
    }

    /** Lifts the centre to just above the collision shape of the block it sits in. */
    private static Vec3 surfaceAbove(Level level, Vec3 centre) {
        BlockPos pos = BlockPos.containing(centre);
        VoxelShape shape = level.getBlockState(pos).getCollisionShape(level, pos);
        if (shape.isEmpty()) {
            return centre;
        }

        // The 0.05 lift keeps the sight rays from starting inside the block's own shape.
        double top = pos.getY() + shape.max(Direction.Axis.Y) + 0.05D;
        // Only ever raises the point; a centre already above the shape is left where it is.
        return top > centre.y ? new Vec3(centre.x, top, centre.z) : centre;
    }
}
