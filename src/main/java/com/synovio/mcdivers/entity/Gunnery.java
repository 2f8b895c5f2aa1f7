package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Hostility, line of sight and hitscan fire: who {@link SentryEntity a turret}
 * will shoot at, who it can see, and where its rounds land.
 */
public final class Gunnery
{
    /** How long an entity that hurt our side stays hostile, in ticks (30 s). */
    private static final int AGGRESSOR_TICKS = 30 * 20;

    /**
     * Most remembered aggressors before stale entries are swept; the sweep is lazy so
     * the common case never iterates the map.
     */
    private static final int AGGRESSORS_CLEAN_UP_AT = 256;

    private Gunnery() {}

    private enum Rule
    { DEFAULT, ALWAYS, NEVER }

    /**
     * Entities that hurt our side, and the game time until which they count as hostile.
     */
    private static final Map<LivingEntity, Long> AGGRESSORS = new WeakHashMap<>();

    /**
     * Resolved {@link Config#TARGET_ALWAYS}{@code /}{@link Config#TARGET_NEVER}
     * membership per entity type. Rebuilt whenever the lists themselves are replaced.
     */
    private static final Map<EntityType<?>, Rule> RULES = new IdentityHashMap<>();

    /** The lists the memoised rules were built from; a new list object invalidates it. */
    private static List<? extends String> rulesAlways;

    /** See {@link #rulesAlways}. */
    private static List<? extends String> rulesNever;

    /** Range of a sentry's rounds, in blocks. */
    public static final double SENTRY_BULLET_RANGE = 256.0;

    /** Length of one entity query along a bullet lane, in blocks. */
    private static final double LANE_SEGMENT = 32.0;

    /**
     * Step, in blocks, at which {@link #loadedReach} checks that the chunks along a
     * round's path are loaded.
     */
    private static final double LOADED_CHECK_STEP = 4.0;

    /**
     * @return whether a sentry will treat {@code target} as an enemy — the
     *         server's single source of truth for "shoot this".
     */
    public static boolean isHostile(LivingEntity target)
    {
        // Exclusions come first, so config overrides can never make a player, trooper, turret,
        // armour stand or tamed pet a target; an owned pet is spared only while it has an owner
        // id.
        if (!target.isAlive()
            || target instanceof SentryEntity
            || target instanceof Player
            || target instanceof SeafTrooperEntity
            || target instanceof ArmorStand
            || target instanceof OwnableEntity pet && pet.getOwnerUUID() != null)
            return false;
        // Config overrides beat the category test, so a listed monster can be spared and a listed
        // passive mob can be marked hostile.
        Rule rule = rule(target.getType());
        if (rule != Rule.DEFAULT)
            return rule == Rule.ALWAYS;
        if (target instanceof Enemy || target.getType().getCategory() == MobCategory.MONSTER)
            return true;
        // Entities that target our friendlies are hostile independent of category.
        if (target instanceof Mob mob && isOurSide(mob.getTarget()))
            return true;
        // Remembered aggressors only count while the stored game time is still ahead; an expired
        // entry stays in the map until the next sweep.
        Long until = AGGRESSORS.get(target);
        return until != null && until > target.level().getGameTime();
    }

    /**
     * @return whether {@code entity} fights for us, and is therefore never a turret's
     *         target.
     */
    public static boolean isOurSide(@Nullable Entity entity)
    {
        return entity instanceof Player player && !player.isSpectator()
               || entity instanceof SeafTrooperEntity || entity instanceof SentryEntity;
    }

    /**
     * Remembers a living attacker of our side as hostile for {@link #AGGRESSOR_TICKS},
     * unless it is one of ours, an armour stand or an owned pet.
     */
    public static void attacked(LivingEntity victim, @Nullable Entity attacker)
    {
        // Only hits on our side by a living non-friendly are remembered; self-damage, client-side
        // calls, projectiles with no living owner passed in, stands and owned pets are ignored.
        if (!(attacker instanceof LivingEntity living) || living == victim
            || victim.level().isClientSide()
            || !isOurSide(victim) || isOurSide(living)
            || living instanceof ArmorStand
            || living instanceof OwnableEntity pet && pet.getOwnerUUID() != null)
            return;
        long now = victim.level().getGameTime();
        // The sweep runs only once the map holds 256 entries, and it removes expired entries only;
        // if none have expired, the map keeps growing.
        if (AGGRESSORS.size() >= AGGRESSORS_CLEAN_UP_AT)
            AGGRESSORS.values().removeIf(expiresAt -> expiresAt <= now);
        // A repeat attack replaces the old expiry, so hostility always lasts 600 ticks from the
        // latest hit.
        AGGRESSORS.put(living, now + AGGRESSOR_TICKS);
    }

    /** Drops every cache: the aggressor memory and the resolved rules. */
    public static void clearServerState()
    {
        AGGRESSORS.clear();
        RULES.clear();
    }

    /**
     * @return the configured override for {@code type}, memoised and invalidated on
     *         list replacement.
     */
    private static Rule rule(EntityType<?> type)
    {
        List<? extends String> always = Config.TARGET_ALWAYS.get();
        List<? extends String> never = Config.TARGET_NEVER.get();
        // Staleness is checked by list identity, not contents: a config reload that swaps the list
        // objects resets the cache, but changing the same list in place does not.
        if (always != rulesAlways || never != rulesNever)
        {
            RULES.clear();
            rulesAlways = always;
            rulesNever = never;
        }
        Rule rule = RULES.get(type);
        if (rule == null)
        {
            // NEVER is tested before ALWAYS, so a type matched by both lists is spared.
            rule = listed(type, never) ? Rule.NEVER
                                       : listed(type, always) ? Rule.ALWAYS : Rule.DEFAULT;
            RULES.put(type, rule);
        }
        return rule;
    }

    /**
     * @return whether {@code type} matches any of {@code entries}, each either an
     *         entity id or a {@code #}-prefixed entity-type tag.
     */
    private static boolean listed(EntityType<?> type, List<? extends String> entries)
    {
        for (String raw : entries)
        {
            // Entries are trimmed, and an entry that does not parse as an id is skipped rather
            // than treated as an error.
            String entry = raw.trim();
            boolean tag = entry.startsWith("#");
            ResourceLocation id = ResourceLocation.tryParse(tag ? entry.substring(1) : entry);
            if (id == null)
                continue;
            if (tag
                ? type.is(TagKey.create(Registries.ENTITY_TYPE, id))
                : id.equals(EntityType.getKey(type)))
                return true;
        }
        return false;
    }

    /** @return whether {@code from} has an unobstructed shot at {@code target}. */
    public static boolean canSee(Level level, Vec3 from, LivingEntity target, Entity shooter)
    {
        return sightPoint(level, from, target, shooter) != null;
    }

    /**
     * @return the point of {@code target} with a clear line from {@code from} — its
     *         bounding-box centre, else its eyes if they are higher — or null.
     */
    @Nullable
    public static Vec3 sightPoint(Level level, Vec3 from, LivingEntity target, Entity shooter)
    {
        Vec3 middle = target.getBoundingBox().getCenter();
        if (clear(level, from, middle, shooter))
            return middle;
        Vec3 eyes = target.getEyePosition();
        // The eyes are tried only if they sit more than 0.1 above the box centre, so a second ray
        // is not cast for a point at nearly the same height.
        return eyes.y > middle.y + 0.1 && clear(level, from, eyes, shooter) ? eyes : null;
    }

    private static boolean clear(Level level, Vec3 from, Vec3 to, Entity shooter)
    {
        // Only collision shapes block the ray and fluids are ignored, so targets behind glass
        // block the shot but targets underwater do not.
        HitResult hit = level.clip(new ClipContext(from, to,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
        return hit.getType() == HitResult.Type.MISS;
    }

    /**
     * Casts at most {@code rays} times, skipping candidates {@code sightings} recently
     * found blocked.
     *
     * <p>When the gun is under open sky, candidates under a roof are tried last.
     *
     * @return the first unobstructed candidate, else null.
     */
    @Nullable
    public static LivingEntity firstInSight(ServerLevel level, Vec3 from, Entity shooter,
                                            List<LivingEntity> candidates, int rays,
                                            Sightings sightings)
    {
        long now = level.getGameTime();
        boolean gunInOpen = underOpenSky(level, from);
        // Roof state is worked out before any ray is cast; when the gun itself is roofed, every
        // candidate counts as open, so the order stays as given.
        boolean[] roofed = new boolean[candidates.size()];
        for (int i = 0; i < roofed.length; i++)
            roofed[i] = gunInOpen && !underOpenSky(level, candidates.get(i).getEyePosition());
        int cast = 0;
        for (int pass = 0; pass < 2; pass++)
            for (int i = 0; i < roofed.length; i++)
            {
                LivingEntity candidate = candidates.get(i);
                // The first pass takes open-sky candidates and the second takes roofed ones;
                // candidates seen blocked recently are skipped and cost no ray.
                if (roofed[i] != (pass == 1) || sightings.hidden(candidate, now))
                    continue;
                // The ray budget is checked before each cast, so at most `rays` casts happen; with
                // rays == 0 the method returns null at the first eligible candidate.
                if (cast++ == rays)
                    return null;
                if (canSee(level, from, candidate, shooter))
                    return candidate;
                // Only a failed cast is remembered, so a visible target is cast again on each
                // scan.
                sightings.hide(candidate, now);
            }
        return null;
    }

    /** @return whether {@code pos} is at or above the surface column beneath it. */
    private static boolean underOpenSky(Level level, Vec3 pos)
    {
        // The heightmap is sampled at the floored column, and leaves do not count as a roof.
        return pos.y >= level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(pos.x), Mth.floor(pos.z));
    }

    /**
     * One shooter's memory of candidates recently found out of sight, so a blocked
     * line is not cast again on every scan. Keyed by entity id.
     */
    public static final class Sightings
    {
        /** Ticks a negative {@code canSee} result is trusted before it is cast again. */
        private static final int RECHECK_TICKS = 20;

        /** Entries held before stale ones are swept. */
        private static final int CLEAN_UP_AT = 64;

        /**
         * Entries are keyed by entity id, so they apply only within one level.
         */
        private final Map<Integer, Long> hiddenUntil = new HashMap<>();

        /** @return whether {@code entity} was seen blocked within the last second. */
        boolean hidden(Entity entity, long now)
        {
            Long until = hiddenUntil.get(entity.getId());
            return until != null && until > now;
        }

        void hide(Entity entity, long now)
        {
            // The sweep runs at 64 entries and removes expired entries only.
            if (hiddenUntil.size() >= CLEAN_UP_AT)
                hiddenUntil.values().removeIf(until -> until <= now);
            hiddenUntil.put(entity.getId(), now + RECHECK_TICKS);
        }
    }

    /**
     * Fires one gun's worth of hitscan rounds and awards any damage.
     *
     * <p>Each round is scattered within {@code spread} degrees of the aim and stops at
     * the first block or unloaded chunk; it hurts the nearest hittable entity it passes
     * through. All rounds share one entity query along the aim lane.
     */
    public static void fireRounds(ServerLevel level, Entity shooter, Vec3 muzzle, float aimYaw,
                                  float aimPitch, float spread, int rounds, double range,
                                  float damage, DamageSource source,
                                  Predicate<LivingEntity> hittable)
    {
        // A round count of zero or less fires nothing and draws no random numbers.
        if (rounds <= 0)
            return;
        RandomSource random = level.getRandom();
        Vec3 aim = Vec3.directionFromRotation(aimPitch, aimYaw);

        Vec3[] ends = new Vec3[rounds];
        double laneLength = 0.0;
        for (int i = 0; i < rounds; i++)
        {
            // Pitch and yaw are each offset uniformly in [-spread, +spread] degrees, so the
            // scatter is a square in angle space rather than a cone.
            Vec3 dir = Vec3.directionFromRotation(
                    aimPitch + (random.nextFloat() - 0.5F) * spread * 2.0F,
                    aimYaw + (random.nextFloat() - 0.5F) * spread * 2.0F);
            // Stop at the first unloaded chunk along the path.
            Vec3 to = muzzle.add(dir.scale(loadedReach(level, muzzle, dir, range)));
            // The block ray ends at the loaded reach, so a round never reads blocks in an unloaded
            // chunk.
            HitResult blockHit = level.clip(new ClipContext(muzzle, to,
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, shooter));
            ends[i] = blockHit.getLocation();
            // The lane runs as long as the longest round, so the shared entity query covers every
            // end point.
            laneLength = Math.max(laneLength, muzzle.distanceTo(ends[i]));
        }

        // Entities along the aim lane, gathered once for all rounds.
        List<LivingEntity> inLane = entitiesInLane(level, shooter, muzzle, aim,
                laneLength + 1.0, spread, hittable);

        for (Vec3 end : ends)
        {
            LivingEntity victim = null;
            // The starting best distance is the round's own end, so only entities in front of the
            // block hit can be struck.
            double best = muzzle.distanceToSqr(end);
            for (LivingEntity candidate : inLane)
            {
                if (!candidate.isAlive())
                    continue;
                // Boxes are grown by 0.3 on each side to make thin targets easier to hit; the
                // nearest entry point wins, so a round never passes through one entity to hit
                // another behind it.
                Optional<Vec3> hit = candidate.getBoundingBox().inflate(0.3).clip(muzzle, end);
                if (hit.isPresent() && muzzle.distanceToSqr(hit.get()) < best)
                {
                    best = muzzle.distanceToSqr(hit.get());
                    victim = candidate;
                }
            }
            if (victim != null)
            {
                // Clearing the hurt cooldown lets every round in the volley deal damage, not only
                // the first.
                victim.invulnerableTime = 0;
                victim.hurt(source, damage);
            }
        }
    }

    /**
     * @return how far along {@code dir} the lane is known to run — the distance to the first
     *         unloaded column, else {@code range}.
     */
    private static double loadedReach(Level level, Vec3 from, Vec3 dir, double range)
    {
        // Points are checked every 4 blocks, with the last check clamped to range. For example,
        // with range 10 it checks 4, 8 and 10. At the first unready column it returns the previous
        // step, so the lane may stop up to 4 blocks short of the unloaded border.
        for (double d = LOADED_CHECK_STEP; d < range + LOADED_CHECK_STEP; d += LOADED_CHECK_STEP)
        {
            double t = Math.min(d, range);
            if (!LoadedChunks.isReady(level,
                    SectionPos.posToSectionCoord(from.x + dir.x * t),
                    SectionPos.posToSectionCoord(from.z + dir.z * t)))
                return Math.max(0.0, d - LOADED_CHECK_STEP);
        }
        return range;
    }

    /**
     * Collects the hittable entities along the aim lane in segments of
     * {@link #LANE_SEGMENT} blocks, each box padded by the spread's widening at its far
     * end plus 1.5 blocks.
     */
    private static List<LivingEntity> entitiesInLane(ServerLevel level, Entity shooter,
                                                     Vec3 muzzle, Vec3 aim, double length,
                                                     float spread,
                                                     Predicate<LivingEntity> hittable)
    {
        // The padding grows with the far end of each segment. For example, with spread 5° a
        // segment ending at 32 is padded by 32·tan5° + 1.5 ≈ 4.3 blocks.
        double widening = Math.tan(Math.toRadians(spread));
        // Boxes of neighbouring segments overlap, so the set keeps each entity only once, and the
        // list keeps them in the order found.
        Set<LivingEntity> seen = new HashSet<>();
        List<LivingEntity> found = new ArrayList<>();
        for (double d0 = 0.0; d0 < length; d0 += LANE_SEGMENT)
        {
            double d1 = Math.min(length, d0 + LANE_SEGMENT);
            AABB box = new AABB(muzzle.add(aim.scale(d0)), muzzle.add(aim.scale(d1)))
                    .inflate(d1 * widening + 1.5);
            for (LivingEntity e : level.getEntitiesOfClass(LivingEntity.class, box,
                    e -> e != shooter && e.isAlive() && !e.isSpectator() && hittable.test(e)))
                if (seen.add(e))
                    found.add(e);
        }
        return found;
    }
}
