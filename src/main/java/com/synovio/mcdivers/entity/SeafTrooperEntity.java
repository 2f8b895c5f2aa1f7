/*
 * Runs a server-side trooper mob that belongs to a squad, may have an owner, and leaves at a fixed
 * game time. Each server step, customServerAiStep counts down its timers and spaces out idle
 * troopers. It removes the trooper once leaveAt is reached, winds it down just before that with a
 * cease-fire and a farewell salute, and otherwise runs combatTick. combatTick rescans for targets,
 * picks a weapon, checks aim, javelin safety and the friendly firing lane, then fires. The
 * registered goals handle floating, emote posture, walking to the formation slot or hold post, and
 * idle glancing, and they read fields that the combat code sets. Synced entity data carries what
 * clients need, and save data keeps squad, slot, departure time and hold post across reloads.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.compat.SuperbWarfareGuns;
import com.synovio.mcdivers.emote.Emote;
import com.synovio.mcdivers.emote.Emotes;
import com.synovio.mcdivers.registry.ModEntities;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.FlyingMob;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.animal.IronGolem;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.npc.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * SEAF trooper: follows its owner in formation or holds a post, engages hostiles with a rifle,
 * or, as a rocket trooper, spends a single javelin on a large target before switching to a
 * machine gun and pistol. Leaves on its own once its time is up, saluting the owner on the way.
 */
public class SeafTrooperEntity extends PathfinderMob {
    /**
     * Owner id. Empty means ownerless, and create then starts the trooper in hold mode.
     */
    private static final EntityDataAccessor<Optional<UUID>> DATA_OWNER =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.OPTIONAL_UUID);
    /**
     * Ordinal of the weapon currently in hand, decoded with SeafWeapon.byId. setWeapon keeps it in
     * step with the main-hand item.
     */
    private static final EntityDataAccessor<Integer> DATA_WEAPON =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.INT);
    /**
     * Ordinal of the current SeafAction. Any change restamps actionStart in onSyncedDataUpdated.
     */
    private static final EntityDataAccessor<Integer> DATA_ACTION =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.INT);
    /**
     * Holds MODE_FOLLOW or MODE_HOLD. Loading turns any other stored number into MODE_FOLLOW.
     */
    private static final EntityDataAccessor<Integer> DATA_MODE =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.INT);
    /**
     * Variant number given to create, saved and synced. This class stores it but does not
     * otherwise act on it.
     */
    private static final EntityDataAccessor<Integer> DATA_VARIANT =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.INT);
    /** Ordinal of the trooper's primary weapon, synced to clients. */
    private static final EntityDataAccessor<Integer> DATA_PRIMARY =
            SynchedEntityData.defineId(SeafTrooperEntity.class, EntityDataSerializers.INT);

    /** Follow the owner; in hold mode the trooper stands at a fixed post. */
    public static final int MODE_FOLLOW = 0;
    public static final int MODE_HOLD = 1;

    /**
     * Ticks between target scans and between spacing checks. At the usual 20 ticks per second,
     * both run about twice a second.
     */
    private static final int SCAN_INTERVAL = 10;
    /** Every Nth scan the javelin takes a look well beyond the engagement range. */
    private static final int JAVELIN_FAR_SCAN_EVERY = 4;
    /** Line-of-sight candidates probed per scan. */
    private static final int LOS_CHECKS_PER_SCAN = 3;
    /**
     * Ticks FormationGoal waits between path requests.
     */
    private static final int REPATH_INTERVAL = 10;
    /**
     * Largest yaw or pitch error, in degrees, that aimed() accepts for a shot.
     */
    private static final float FIRE_TOLERANCE = 10.0f;
    /**
     * Aim ticks needed on a new target before a rifle, machine gun or pistol shot.
     */
    private static final int ACQUIRE_TICKS = 6;
    /** Aim ticks required before a javelin shot. */
    private static final int JAVELIN_AIM_TICKS = 20;
    /** Targets with at least this max health are worth the javelin. */
    private static final float JAVELIN_MIN_HEALTH = 40.0f;
    /** Never javelin anything closer than this. */
    private static final double JAVELIN_MIN_DISTANCE = 8.0;
    /** No javelin while a player is within this radius of the target. */
    private static final double JAVELIN_PLAYER_CLEARANCE = 5.0;
    /** Height above the ground from which an airborne target counts as flying. */
    private static final double FLYING_HEIGHT = 2.5;
    /** Once the rocket is spent, targets closer than this get the pistol. */
    private static final double PISTOL_DISTANCE = 5.0;
    /** Ticks before leaving at which the trooper stops fighting. */
    private static final int CEASE_FIRE_TICKS = 70;
    /** Ticks before leaving at which the farewell salute starts. */
    private static final int FAREWELL_TICKS = 50;
    /** Farewell salutes need the owner this close. */
    private static final double FAREWELL_RANGE = 32.0;

    /** Distance from the station before a trooper walks back to it. */
    private static final double SLOT_LEAVE = 2.5;
    /** Distance at which the trooper counts as back at its station. */
    private static final double SLOT_ARRIVED = 1.0;
    /** Past this distance from the owner a following trooper teleports near him. */
    private static final double FOLLOW_TELEPORT = 24.0;
    /** Idle troopers closer than this step apart. */
    private static final double PERSONAL_SPACE = 2.0;
    /** Margin around friends checked against the firing line. */
    private static final double LANE_MARGIN = 0.6;
    /** How far beyond the target the firing line is checked. */
    private static final double LANE_PAST_TARGET = 8.0;
    /** Sideways offsets tried in order when a friend blocks the line. */
    private static final double[] SIDESTEPS = {2.5, -2.5, 4.0, -4.0};

    /**
     * How long a sidestep lasts. While it runs, FormationGoal stays off and sidestep picks no new
     * spot.
     */
    private static final int SIDESTEP_TICKS = 40;
    /** Ticks after disembarking during which fall damage is suppressed. */
    private static final int DISEMBARK_TICKS = 60;
    /** Half-width in degrees of the sector swept while watching. */
    private static final float WATCH_SWEEP = 40.0f;
    /**
     * Squad id shared by squadmates. keepApart does nothing without it, and threatens compares it.
     */
    @Nullable
    private UUID squad;
    /**
     * Position within the squad. followSlot reads it through this entity, and it staggers the
     * farewell salute.
     */
    private int slot;
    /** Game time at which the trooper leaves. */
    private long leaveAt = Long.MAX_VALUE;
    /** Position to hold (and sweep the view around) when not following. */
    @Nullable
    private Vec3 holdPos;
    /**
     * Yaw that idle glances centre on. station() may rewrite it while following.
     */
    private float watchYaw;
    /**
     * Ticks until the next shot is allowed. Counts down once per server step.
     */
    private int shotCooldown;
    /**
     * Shots left in the current burst. Zero means the next shot starts a full burst.
     */
    private int burstLeft;
    /**
     * Ticks spent aiming at the current target. Reset whenever a different target is picked.
     */
    private int aimTicks;
    /**
     * Ticks until the next scan. Attacks and lost targets pull it down so a rescan comes sooner.
     */
    private int scanCooldown;
    /**
     * Near scans since the last far javelin scan.
     */
    private int javelinScans;
    private int sidestepTicks;
    private int disembarkTicks;
    /** Set once the javelin has been fired. */
    private boolean rocketUsed;
    /** Target is locked for the javelin. */
    private boolean javelinLocked;
    /**
     * Fixed at creation and decides which weapons chooseWeapon can hand out.
     */
    private boolean rocketTrooper;
    /**
     * Current engagement target, or null when idle. WatchGoal only runs while this is null.
     */
    @Nullable
    private LivingEntity target;
    /** Last attacker; engaged out to the return-fire range. */
    @Nullable
    private LivingEntity priority;
    /**
     * Sighting state passed to Gunnery.firstInSight on every scan.
     */
    private final Gunnery.Sightings sightings = new Gunnery.Sightings();

    /**
     * Pending or playing emote. Non-null counts as emoting even while the start delay runs and the
     * action is not yet shown.
     */
    @Nullable
    private SeafAction emote;
    /**
     * The entity the emote is aimed at. The emote ends if it dies or changes level.
     */
    @Nullable
    private Entity emotePartner;
    /**
     * Ticks left before the emote's action is shown.
     */
    private int emoteDelay;
    /**
     * Ticks the shown action lasts. Counted only after the delay has run out.
     */
    private int emoteTicks;
    /**
     * Makes farewell run at most once.
     */
    private boolean farewellDone;
    /** Game time the current action began. */
    public long actionStart;

    /**
     * Persistence keeps the trooper from despawning. Zero drop chances mean its equipped guns
     * never drop on death.
     */
    public SeafTrooperEntity(EntityType<? extends SeafTrooperEntity> type, Level level) {
        super(type, level);
        setPersistenceRequired();
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            setDropChance(slot, 0.0f);
        }
    }

    /**
     * Base attributes. create raises max health to the configured value.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.FOLLOW_RANGE, 48.0);
    }

    /**
     * Builds a trooper without adding it to the level. Rocket troopers start with the javelin and
     * everyone else with the rifle. A null owner means hold mode. Health is set after the
     * max-health base so the trooper starts full.
     */
    public static SeafTrooperEntity create(ServerLevel level, @Nullable UUID owner, UUID squad,
                                           boolean rocketTrooper, int slot, int variant, long leaveAt) {
        SeafTrooperEntity trooper = new SeafTrooperEntity(ModEntities.SEAF_TROOPER.get(), level);
        trooper.entityData.set(DATA_OWNER, Optional.ofNullable(owner));
        trooper.entityData.set(DATA_VARIANT, variant);
        trooper.squad = squad;
        trooper.slot = slot;
        trooper.leaveAt = leaveAt;
        trooper.rocketTrooper = rocketTrooper;
        trooper.setWeapon(rocketTrooper ? SeafWeapon.JAVELIN : SeafWeapon.RIFLE);
        trooper.updatePrimary();
        trooper.getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.SEAF_HEALTH.get());
        trooper.setHealth(trooper.getMaxHealth());
        trooper.entityData.set(DATA_MODE, owner == null ? MODE_HOLD : MODE_FOLLOW);
        return trooper;
    }

    /** Sets the post to hold after landing and suppresses fall damage for a while. */
    public void disembark(Vec3 to, float watch) {
        // The countdown runs in customServerAiStep, while tick clears fall distance for as long as
        // it is positive.
        this.disembarkTicks = DISEMBARK_TICKS;
        this.holdPos = to;
        this.watchYaw = watch;
    }

    /**
     * Registers each synced accessor of this class with its default value.
     */
    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_OWNER, Optional.empty());
        builder.define(DATA_WEAPON, SeafWeapon.RIFLE.ordinal());
        builder.define(DATA_ACTION, SeafAction.NONE.ordinal());
        builder.define(DATA_MODE, MODE_FOLLOW);
        builder.define(DATA_VARIANT, 0);
        builder.define(DATA_PRIMARY, SeafWeapon.RIFLE.ordinal());
    }

    /**
     * Called whenever a synced value changes. A new action therefore stamps actionStart with the
     * current game time.
     */
    @Override
    public void onSyncedDataUpdated(EntityDataAccessor<?> accessor) {
        super.onSyncedDataUpdated(accessor);
        if (DATA_ACTION.equals(accessor)) {
            this.actionStart = level().getGameTime();
        }
    }

    /**
     * MOVE is claimed by both EmoteGoal and FormationGoal, so an emote halts formation walking.
     * LOOK is shared by EmoteGoal and WatchGoal, so glancing pauses during an emote.
     */
    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(0, new FloatGoal(this));
        this.goalSelector.addGoal(1, new EmoteGoal(this));
        this.goalSelector.addGoal(2, new FormationGoal(this));
        this.goalSelector.addGoal(7, new WatchGoal(this));
    }

    @Nullable
    public UUID ownerId() {
        return this.entityData.get(DATA_OWNER).orElse(null);
    }

    /** Base weapon: the javelin until it is spent, then the machine gun; the rifle for everyone else. */
    public SeafWeapon primaryWeapon() {
        return SeafWeapon.byId(this.entityData.get(DATA_PRIMARY));
    }

    /**
     * Derives the primary weapon from rocketTrooper and rocketUsed. Call it after either of them
     * changes so clients see the result.
     */
    private void updatePrimary() {
        SeafWeapon primary = !this.rocketTrooper ? SeafWeapon.RIFLE
                : this.rocketUsed ? SeafWeapon.MACHINE_GUN : SeafWeapon.JAVELIN;
        this.entityData.set(DATA_PRIMARY, primary.ordinal());
    }

    public SeafWeapon weapon() {
        return SeafWeapon.byId(this.entityData.get(DATA_WEAPON));
    }

    public SeafAction action() {
        return SeafAction.byId(this.entityData.get(DATA_ACTION));
    }

    public int mode() {
        return this.entityData.get(DATA_MODE);
    }

    public int variant() {
        return this.entityData.get(DATA_VARIANT);
    }

    @Nullable
    public UUID squad() {
        return this.squad;
    }

    public int slot() {
        return this.slot;
    }

    /**
     * Puts the weapon's gun in the main hand and arms it with the weapon's backup ammo. It also
     * empties the burst and forces at least an 8-tick cooldown, so a swap delays the next shot.
     */
    private void setWeapon(SeafWeapon weapon) {
        this.entityData.set(DATA_WEAPON, weapon.ordinal());
        ItemStack stack = SuperbWarfareGuns.gun(weapon.item);
        this.setItemSlot(EquipmentSlot.MAINHAND, stack);
        SuperbWarfareGuns.arm(stack, this, weapon.backupAmmo);
        this.burstLeft = 0;
        this.shotCooldown = Math.max(this.shotCooldown, 8);
    }

    /**
     * Writes only when the value differs, so actionStart resets only on a real change of action.
     */
    private void setAction(SeafAction action) {
        if (action() != action) {
            this.entityData.set(DATA_ACTION, action.ordinal());
        }
    }

    /**
     * Switching to hold mode pins the current position and facing as the post.
     */
    void setMode(int mode) {
        this.entityData.set(DATA_MODE, mode);
        if (mode == MODE_HOLD) {
            this.holdPos = position();
            this.watchYaw = getYRot();
        }
    }

    /** Hold an exact spot, watching the given direction. */
    void holdAt(Vec3 at, float watch) {
        // Clears any running sidestep so FormationGoal can head for the new spot at once.
        this.entityData.set(DATA_MODE, MODE_HOLD);
        this.holdPos = at;
        this.watchYaw = watch;
        this.sidestepTicks = 0;
    }

    /** Brings the departure forward to that many ticks from now; never pushes it out. */
    void leaveSoon(int ticks) {
        this.leaveAt = Math.min(this.leaveAt, level().getGameTime() + ticks);
    }

    /**
     * Returns the owner only while they are found in this level, alive and not spectating.
     * Otherwise it returns null, and a following trooper falls back to holding.
     */
    @Nullable
    public Player owner() {
        UUID id = ownerId();
        if (id == null) {
            return null;
        }
        Player player = level().getPlayerByUUID(id);
        return player != null && player.isAlive() && !player.isSpectator() ? player : null;
    }

    private boolean following() {
        // True only in follow mode with a present owner.
        return this.mode() == MODE_FOLLOW && owner() != null;
    }

    /**
     * While following, gets the formation spot from SeafSquads.followSlot, which can adjust
     * watchYaw through the one-element array. Otherwise returns the hold post, which may be null.
     */
    @Nullable
    private Vec3 station() {
        Player owner = this.mode() == MODE_FOLLOW ? owner() : null;
        if (owner != null) {
            float[] yaw = {this.watchYaw};
            Vec3 spot = SeafSquads.followSlot(this, owner, level().getGameTime(), yaw);
            this.watchYaw = yaw[0];
            return spot;
        }
        return this.holdPos;
    }

    @Override
    protected InteractionResult mobInteract(Player player, InteractionHand hand) {
        // Only the owner's main-hand click counts.
        UUID owner = ownerId();
        if (hand == InteractionHand.MAIN_HAND && owner != null && owner.equals(player.getUUID())) {
            if (!level().isClientSide()) {
                // Only the server toggles. Both sides report success so the click is consumed.
                SeafSquads.toggle(this, player);
            }
            return InteractionResult.sidedSuccess(level().isClientSide());
        }
        return InteractionResult.PASS;
    }

    public boolean emoting() {
        return this.emote != null;
    }

    /** Only when no target is engaged and the trooper is not about to leave. */
    private boolean canEmote() {
        // Emotes stop being offered CEASE_FIRE_TICKS before departure, which is the same point at
        // which fighting stops.
        return this.target == null && level().getGameTime() < this.leaveAt - CEASE_FIRE_TICKS;
    }

    /** Returns a player's salute after the given delay, if idle. */
    public boolean answerSalute(Player player, int delay) {
        // A busy or already emoting trooper declines, and the player's salute goes unanswered.
        if (!canEmote() || emoting()) {
            return false;
        }
        startEmote(SeafAction.SALUTE, player, delay, Emote.SALUTE.ticks);
        return true;
    }

    /** Answer a player's hug: move to the spot, face the given yaw and hug for the given ticks. */
    public boolean hug(Player player, Vec3 to, float yaw, int ticks) {
        // Refuses if already hugging someone else. Hugging the same player again restarts the hug.
        if (!canEmote() || (emote == SeafAction.HUG && emotePartner != player)) {
            return false;
        }
        // Stops walking and snaps position, head and body to the given pose so both partners line
        // up.
        getNavigation().stop();
        moveTo(to.x, to.y, to.z, yaw, 0.0f);
        setYHeadRot(yaw);
        yBodyRot = yaw;
        startEmote(SeafAction.HUG, player, 0, ticks);
        return true;
    }

    /**
     * With a positive delay the action stays hidden until emoteTick has counted the delay down.
     * Only a delay of zero or less shows it at once.
     */
    private void startEmote(SeafAction emote, Entity partner, int delay, int ticks) {
        this.emote = emote;
        this.emotePartner = partner;
        this.emoteDelay = delay;
        this.emoteTicks = ticks;
        if (delay <= 0) {
            setAction(emote);
        }
    }

    /**
     * Clears only SALUTE or HUG, so an AIM action set by combat survives. When a hug ends, Emotes
     * is told so the partner's side can react.
     */
    public void endEmote() {
        boolean hug = this.emote == SeafAction.HUG;
        Entity partner = this.emotePartner;
        this.emote = null;
        this.emotePartner = null;
        if (action() == SeafAction.SALUTE || action() == SeafAction.HUG) {
            setAction(SeafAction.NONE);
        }
        if (hug && partner != null && level().getServer() != null) {
            Emotes.partnerLeft(this, partner.getUUID(), level().getServer());
        }
    }

    /**
     * Example: delay 3 and ticks 20. Three calls bring the delay to 0 and show the action on the
     * third call. Twenty further calls then run the action down and end it.
     */
    private void emoteTick() {
        if (this.emote == null) {
            return;
        }
        if (this.emotePartner == null || !this.emotePartner.isAlive() || this.emotePartner.level() != level()) {
            endEmote();
            return;
        }
        if (this.emoteDelay > 0) {
            if (--this.emoteDelay == 0) {
                setAction(this.emote);
            }
            return;
        }
        if (--this.emoteTicks <= 0) {
            endEmote();
        }
    }

    /** Salutes the owner once before leaving, if he is near and in sight. */
    private void farewell(ServerLevel level) {
        // Marked done before the checks, so the farewell is tried only once even when the owner is
        // away or out of sight.
        this.farewellDone = true;
        Player owner = owner();
        if (owner == null || owner.distanceToSqr(this) > FAREWELL_RANGE * FAREWELL_RANGE
                || !Gunnery.canSee(level, getEyePosition(), owner, this)) {
            return;
        }
        if (emoting()) {
            endEmote();
        }
        // Delay is 1 + 2 × slot. Slot 0 salutes after 1 tick and slot 3 after 7, so a squad
        // salutes in a ripple.
        startEmote(SeafAction.SALUTE, owner, 1 + this.slot * 2, Emote.SALUTE.ticks);
    }

    @Override
    public void tick() {
        // Runs on both sides, so fall distance is cleared wherever the trooper ticks.
        super.tick();
        // No fall damage while disembarking.
        if (this.disembarkTicks > 0) {
            resetFallDistance();
        }
    }

    @Override
    protected void customServerAiStep() {
        super.customServerAiStep();
        ServerLevel level = (ServerLevel) level();
        long now = level.getGameTime();
        // Once the departure time arrives, a puff of particles is shown and the entity is
        // discarded before any other work.
        if (now >= this.leaveAt) {
            level.sendParticles(ParticleTypes.POOF, getX(), getY() + 1.0, getZ(), 12, 0.3, 0.6, 0.3, 0.02);
            discard();
            return;
        }

        if (this.disembarkTicks > 0) {
            this.disembarkTicks--;
        }
        if (this.sidestepTicks > 0) {
            this.sidestepTicks--;
        }
        if (this.shotCooldown > 0) {
            this.shotCooldown--;
        }
        // Without an owner to follow, hold the current spot.
        if (this.holdPos == null && !following()) {
            this.holdPos = position();
            this.watchYaw = getYRot();
        }
        // Spacing runs on the scan cadence and never during an emote, so an emote's posture is not
        // disturbed.
        if (this.tickCount % SCAN_INTERVAL == 0 && !emoting()) {
            keepApart(level);
        }

        // The gun's own tick result tells whether it can fire now. combatTick refuses to shoot
        // while it is false.
        boolean ready = SuperbWarfareGuns.tick(getMainHandItem(), this);

        // Stop fighting shortly before leaving.
        if (now >= this.leaveAt - CEASE_FIRE_TICKS) {
            // Cleared every tick in the wind-down window, so no target can be kept. Emotes still
            // advance, so the farewell salute can play.
            clearTarget();
            if (!this.farewellDone && now >= this.leaveAt - FAREWELL_TICKS) {
                farewell(level);
            }
            emoteTick();
            return;
        }

        combatTick(level, ready, now);
        emoteTick();
    }

    /** Idle troopers standing too close step apart; only the one with the higher id moves. */
    private void keepApart(ServerLevel level) {
        if (!getNavigation().isDone() || this.squad == null) {
            return;
        }
        for (SeafTrooperEntity other : level.getEntitiesOfClass(SeafTrooperEntity.class, getBoundingBox().inflate(PERSONAL_SPACE),
                e -> e != this && e.isAlive())) {
            Vec3 away = new Vec3(getX() - other.getX(), 0, getZ() - other.getZ());
            if (away.lengthSqr() < PERSONAL_SPACE * PERSONAL_SPACE
                    && other.getNavigation().isDone() && other.getId() < getId()) {
                Vec3 dir = away.lengthSqr() < 1.0e-4 ? SeafSquads.right(getYRot()) : away.normalize();
                Vec3 to = position().add(dir.scale(PERSONAL_SPACE));
                getNavigation().moveTo(to.x, to.y, to.z, 1.0);
                return;
            }
        }
    }

    /**
     * Drops the target along with its javelin lock, aim progress and burst. The action is reset
     * only when no emote owns it.
     */
    private void clearTarget() {
        this.target = null;
        this.javelinLocked = false;
        this.aimTicks = 0;
        this.burstLeft = 0;
        if (!emoting()) {
            setAction(SeafAction.NONE);
        }
    }

    /**
     * One combat step: expire the priority, drop an unfit target, rescan on the countdown, then
     * aim, choose a weapon, check the lane and fire. Every early return leaves the trooper aiming
     * without shooting.
     */
    private void combatTick(ServerLevel level, boolean ready, long now) {
        double range = Config.SEAF_RANGE.get();
        double returnFire = returnFireRange(range);

        // The priority attacker is forgotten once dead or beyond the return-fire range.
        if (this.priority != null
                && (!this.priority.isAlive() || this.priority.distanceToSqr(this) > returnFire * returnFire)) {
            this.priority = null;
        }

        // A javelin-locked target is kept out to javelin range and the priority target out to
        // return-fire range, while anything else must stay in base range. Example: range 32 and
        // return fire 64. A priority at 50 blocks is kept, while an ordinary hostile at 50 is
        // dropped.
        double keep = this.javelinLocked ? javelinRange(range)
                : this.target != null && this.target == this.priority ? returnFire : range;
        Vec3 sight = null;
        // The sight point is computed only when the first two checks pass. A null result means no
        // line of sight, and the target is dropped.
        if (this.target != null && (!this.target.isAlive() || this.target.distanceToSqr(this) > keep * keep
                || (sight = sightPoint(level, this.target)) == null)) {
            clearTarget();
            // Lost the target: rescan soon.
            this.scanCooldown = Math.min(this.scanCooldown, 2);
        }
        // Remembered so a target that changes during the scan gets a fresh sight point.
        Entity previous = this.target;
        if (--this.scanCooldown <= 0) {
            this.scanCooldown = SCAN_INTERVAL;
            scan(level, range);
        }
        if (this.target != null && this.target != previous) {
            // new target: find its sight point
            sight = sightPoint(level, this.target);
        }
        if (this.target == null) {
            if (!emoting()) {
                setAction(SeafAction.NONE);
            }
            return;
        }
        // Combat takes precedence, so any emote stops as soon as a target exists.
        if (emoting()) {
            endEmote();
        }
        if (this.squad != null) {
            // Reports the threat position each tick while a target is held, stamped with the
            // current time.
            SeafSquads.reportThreat(this.squad, this.target.position(), now);
        }

        setAction(SeafAction.AIM);
        getLookControl().setLookAt(this.target, 40.0f, 40.0f);
        this.aimTicks++;
        Vec3 eye = getEyePosition();
        Vec3 aimPoint = sight != null ? sight : this.target.getBoundingBox().getCenter();

        // standing still, turn the body toward the target
        if (getNavigation().isDone()) {
            float wantYaw = yawTo(aimPoint.subtract(position()));
            // Turns at most 30 degrees a tick. Example: want 100 and facing 0 gives 30 this tick,
            // 60 the next.
            setYRot(getYRot() + Mth.clamp(Mth.wrapDegrees(wantYaw - getYRot()), -30.0f, 30.0f));
            this.yBodyRot = getYRot();
        }

        // May swap the gun, which raises shotCooldown to at least 8 and so blocks a shot this same
        // tick.
        SeafWeapon weapon = chooseWeapon();
        // Example: a new rifle target needs 6 aim ticks and a javelin target 20, on top of a ready
        // gun, no cooldown, and aim within 10 degrees.
        if (!ready || this.shotCooldown > 0 || !aimed(eye, aimPoint)
                || this.aimTicks < (weapon == SeafWeapon.JAVELIN ? JAVELIN_AIM_TICKS : ACQUIRE_TICKS)) {
            return;
        }
        // Checked again because a player may have walked up to the target since it was locked.
        if (weapon == SeafWeapon.JAVELIN && !javelinSafe(this.target)) {
            return;
        }
        // A friend in the line cancels the burst and tries a sidestep instead of firing.
        if (friendInLane(level, eye, aimPoint)) {
            this.burstLeft = 0;
            sidestep(level, aimPoint);
            return;
        }
        fire(weapon, eye, aimPoint);
    }

    /**
     * Snaps the body, head and pitch exactly onto the aim point and shoots. It then sets the
     * cooldown: javelin spent, next shot within the burst, or pause after the burst. Example:
     * burst 3, interval 2, pause 20. The first shot leaves 2 shots and waits 2 ticks, the second
     * leaves 1 and waits 2, and the third waits 20 plus 0 to 5 ticks.
     */
    private void fire(SeafWeapon weapon, Vec3 eye, Vec3 aimPoint) {
        Vec3 station = station();
        // Stops unless walking back to a station 2.5 or more blocks away, so a trooper can fire
        // while returning to a distant post.
        if (this.sidestepTicks > 0 || station == null || position().distanceToSqr(station) < SLOT_LEAVE * SLOT_LEAVE) {
            // plant the feet unless on the way back to a distant station
            getNavigation().stop();
        }
        Vec3 delta = aimPoint.subtract(eye);
        float yaw = yawTo(delta);
        // Minecraft pitch is negative when looking up, hence the negated angle. Example: a point 1
        // up and 1 across gives -45.
        float pitch = (float) (-Mth.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)) * Mth.RAD_TO_DEG);
        setYRot(yaw);
        setYHeadRot(yaw);
        this.yBodyRot = yaw;
        setXRot(pitch);
        SuperbWarfareGuns.shoot(getMainHandItem(), this, this.target, weapon.spread, weapon.zoom);
        // The javelin fires once. The trooper then marks it spent, switches to the machine gun,
        // and waits 20 ticks, which replaces the 8 that setWeapon imposed.
        if (weapon == SeafWeapon.JAVELIN) {
            this.rocketUsed = true;
            updatePrimary();
            this.javelinLocked = false;
            setWeapon(SeafWeapon.MACHINE_GUN);
            this.shotCooldown = 20;
        } else if ((this.burstLeft = (this.burstLeft > 0 ? this.burstLeft : weapon.burst) - 1) > 0) {
            this.shotCooldown = weapon.interval;
        } else {
            this.shotCooldown = weapon.pause + this.random.nextInt(6);
        }
    }

    /**
     * Rocket troopers: with the javelin unspent, a locked target gets the javelin and anything
     * else the pistol. Once it is spent, targets under 5 blocks get the pistol and farther ones
     * the machine gun. Example: spent, target at 4 blocks, so the pistol.
     */
    private SeafWeapon chooseWeapon() {
        if (!this.rocketTrooper) {
            return SeafWeapon.RIFLE;
        }
        SeafWeapon want;
        if (this.rocketUsed) {
            want = this.distanceToSqr(this.target) < PISTOL_DISTANCE * PISTOL_DISTANCE
                    ? SeafWeapon.PISTOL : SeafWeapon.MACHINE_GUN;
        } else {
            want = this.javelinLocked ? SeafWeapon.JAVELIN : SeafWeapon.PISTOL;
        }
        if (weapon() != want) {
            setWeapon(want);
        }
        return want;
    }

    /** Max health of the target, or of the vehicle it rides if that is larger. */
    private static float javelinHealth(LivingEntity target) {
        // A non-positive reported vehicle health falls back to the target's own max health.
        Entity vehicle = target.getRootVehicle();
        if (vehicle != target) {
            float reported = SuperbWarfareGuns.vehicleMaxHealth(vehicle);
            if (reported > 0.0f) {
                return Math.max(reported, target.getMaxHealth());
            }
        }
        return target.getMaxHealth();
    }

    private boolean javelinTarget(LivingEntity target) {
        // Worth a javelin when the health from javelinHealth is at least 40 and the shot passes
        // javelinSafe.
        return javelinHealth(target) >= JAVELIN_MIN_HEALTH && javelinSafe(target);
    }

    /** Far enough away and clear of players; checked again right before firing. */
    private boolean javelinSafe(LivingEntity target) {
        // Example: a target 7 blocks away fails, since 49 < 64. A non-spectator player within 5
        // blocks of the target's box also fails it.
        return distanceToSqr(target) >= JAVELIN_MIN_DISTANCE * JAVELIN_MIN_DISTANCE
                && level().getEntitiesOfClass(Player.class, target.getBoundingBox().inflate(JAVELIN_PLAYER_CLEARANCE),
                p -> !p.isSpectator()).isEmpty();
    }

    /** Flying mobs, or targets (or the vehicles they ride) well above the ground. */
    private boolean isFlying(LivingEntity target) {
        if (target instanceof FlyingMob) {
            return true;
        }
        Entity body = target.getVehicle() != null ? target.getRootVehicle() : target;
        if (body.onGround() || body.isInWater()) {
            return false;
        }
        int ground = level().getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                Mth.floor(body.getX()), Mth.floor(body.getZ()));
        return body.getY() - ground >= FLYING_HEIGHT;
    }

    /** Horizontal direction -> MC yaw. */
    private static float yawTo(Vec3 delta) {
        return (float) (Mth.atan2(-delta.x, delta.z) * Mth.RAD_TO_DEG);
    }

    /**
     * Compares the needed direction with the head yaw and current pitch. Both must be within
     * FIRE_TOLERANCE.
     */
    private boolean aimed(Vec3 eye, Vec3 aimPoint) {
        Vec3 delta = aimPoint.subtract(eye);
        float wantPitch = (float) (-Mth.atan2(delta.y, Math.sqrt(delta.x * delta.x + delta.z * delta.z)) * Mth.RAD_TO_DEG);
        return Math.abs(Mth.wrapDegrees(yawTo(delta) - getYHeadRot())) < FIRE_TOLERANCE
                && Math.abs(wantPitch - getXRot()) < FIRE_TOLERANCE;
    }

    /**
     * Friends are never targeted and block the firing line: non-spectator players, troopers, tamed
     * pets, villagers and iron golems.
     */
    public static boolean isFriend(LivingEntity entity) {
        return (entity instanceof Player player && !player.isSpectator())
                || entity instanceof SeafTrooperEntity
                || (entity instanceof TamableAnimal pet && pet.isTame())
                || entity instanceof AbstractVillager
                || entity instanceof IronGolem;
    }

    /** Whether a friend stands in the firing line, extended past the target. */
    private boolean friendInLane(ServerLevel level, Vec3 from, Vec3 aimPoint) {
        Vec3 dir = aimPoint.subtract(from);
        Vec3 to = aimPoint.add(dir.normalize().scale(LANE_PAST_TARGET));
        AABB lane = new AABB(from, to).inflate(1.0);
        for (LivingEntity entity : level.getEntitiesOfClass(LivingEntity.class, lane,
                e -> e != this && e != this.target && e.isAlive() && isFriend(e))) {
            if (entity.getBoundingBox().inflate(LANE_MARGIN).clip(from, to).isPresent()) {
                return true;
            }
        }
        return false;
    }

    /** The line is blocked: step sideways to a nearby spot with a clear line. */
    private void sidestep(ServerLevel level, Vec3 aimPoint) {
        if (this.sidestepTicks > 0) {
            return;
        }
        Vec3 toTarget = new Vec3(aimPoint.x - getX(), 0, aimPoint.z - getZ());
        if (toTarget.lengthSqr() < 1.0e-4) {
            return;
        }
        Vec3 side = new Vec3(-toTarget.z, 0, toTarget.x).normalize();
        double eyeHeight = getEyeY() - getY();
        for (double offset : SIDESTEPS) {
            Vec3 spot = SeafSquads.ground(level, position().add(side.scale(offset)), this);
            if (Math.abs(spot.y - getY()) > 1.5 || friendInLane(level, spot.add(0, eyeHeight, 0), aimPoint)) {
                continue;
            }
            this.sidestepTicks = SIDESTEP_TICKS;
            getNavigation().moveTo(spot.x, spot.y, spot.z, 1.2);
            return;
        }
    }

    @Nullable
    private Vec3 sightPoint(ServerLevel level, LivingEntity target) {
        return Gunnery.sightPoint(level, getEyePosition(), target, this);
    }

    /**
     * A hostile, living, non-friend within range. Gunnery.isHostile decides hostility.
     */
    private boolean isValidTarget(LivingEntity entity, double range) {
        return entity.isAlive() && !isFriend(entity) && entity.distanceToSqr(this) <= range * range
                && Gunnery.isHostile(entity);
    }

    /**
     * True for the priority attacker or for any mob whose target is this trooper, a squadmate or
     * the owner.
     */
    private boolean threatens(LivingEntity entity) {
        if (entity == this.priority) {
            return true;
        }
        if (entity instanceof Mob mob && mob.getTarget() != null) {
            LivingEntity aggro = mob.getTarget();
            return aggro == this || (aggro instanceof SeafTrooperEntity other && this.squad != null && this.squad.equals(other.squad))
                    || (ownerId() != null && ownerId().equals(aggro.getUUID()));
        }
        return false;
    }

    /**
     * Flying targets come first, then higher javelin health among equals.
     */
    private Comparator<LivingEntity> javelinOrder() {
        return Comparator.<LivingEntity>comparingInt(e -> isFlying(e) ? 0 : 1)
                .thenComparing(Comparator.comparingDouble(SeafTrooperEntity::javelinHealth).reversed());
    }

    private static double javelinRange(double range) {
        return Math.max(range, Config.SEAF_JAVELIN_RANGE.get());
    }

    /** Return fire reaches at least the configured return-fire range. */
    private static double returnFireRange(double range) {
        return Math.max(range, Config.SEAF_RETURN_FIRE_RANGE.get());
    }

    /**
     * Rocket troopers with the javelin unspent look for javelin-worthy targets first and lock the
     * first one in sight. Otherwise, or when none is seen, a plain scan keeps or replaces the
     * target. Only LOS_CHECKS_PER_SCAN candidates are sight-checked per scan.
     */
    private void scan(ServerLevel level, double range) {
        if (this.rocketTrooper && !this.rocketUsed) {
            if (this.javelinLocked && this.target != null && javelinSafe(this.target)) {
                return; // the lock holds while the target stays safe to hit
            }
            // Example: scans 1 to 3 use the base range and scan 4 uses the javelin range, which
            // resets the count. When the javelin range is not larger, reach stays at the base
            // range and the count is not reset.
            double reach = ++this.javelinScans >= JAVELIN_FAR_SCAN_EVERY ? javelinRange(range) : range;
            if (reach > range) {
                this.javelinScans = 0;
            }
            List<LivingEntity> armored = new ArrayList<>(level.getEntitiesOfClass(LivingEntity.class,
                    getBoundingBox().inflate(reach), e -> isValidTarget(e, reach) && javelinTarget(e)));
            // The priority attacker joins the list even beyond reach if it is javelin-worthy.
            if (this.priority != null && !armored.contains(this.priority) && this.priority.isAlive()
                    && javelinTarget(this.priority)) {
                armored.add(this.priority);
            }
            armored.sort(javelinOrder());
            LivingEntity pick = Gunnery.firstInSight(level, getEyePosition(), this, armored, LOS_CHECKS_PER_SCAN, this.sightings);
            if (pick != null) {
                if (pick != this.target) {
                    this.aimTicks = 0;
                }
                // Locking resets the burst. chooseWeapon will then hand out the javelin, which
                // still needs 20 aim ticks.
                this.target = pick;
                this.javelinLocked = true;
                this.burstLeft = 0;
                return;
            }
            // nothing for the javelin in sight: fall through to the plain range scan
            this.javelinLocked = false;
        }

        List<LivingEntity> candidates = level.getEntitiesOfClass(LivingEntity.class, getBoundingBox().inflate(range),
                e -> isValidTarget(e, range));
        // The priority attacker joins the candidates even when it is outside the base range.
        if (this.priority != null && !candidates.contains(this.priority) && this.priority.isAlive()) {
            candidates.add(this.priority);
        }
        if (candidates.isEmpty()) {
            return;
        }
        // Keep the current target unless a different priority threat exists.
        if (this.target != null && (this.priority == null || this.target == this.priority)) {
            return;
        }
        // Threats first, then nearest; only the first few get a sight check.
        candidates.sort(Comparator.<LivingEntity>comparingInt(e -> threatens(e) ? 0 : 1)
                .thenComparingDouble(this::distanceToSqr));
        LivingEntity pick = Gunnery.firstInSight(level, getEyePosition(), this, candidates, LOS_CHECKS_PER_SCAN, this.sightings);
        if (pick != null && pick != this.target) {
            this.target = pick;
            this.aimTicks = 0;
            this.burstLeft = 0;
        }
    }

    /**
     * Damage is applied first, and only a successful hit on the server triggers a response.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        boolean hurt = super.hurt(source, amount);
        // Answer attacks by living entities; environmental damage carries no attacker.
        if (hurt && !level().isClientSide() && source.getEntity() instanceof LivingEntity attacker) {
            attackedBy(attacker);
        }
        return hurt;
    }

    /** A non-friendly attacker becomes the priority target and the squad is alerted. */
    public void attackedBy(LivingEntity attacker) {
        if (isFriend(attacker) || attacker instanceof ArmorStand || attacker == this) {
            return;
        }
        if (attacker == this.priority) {
            this.scanCooldown = 0;
            return;
        }
        this.priority = attacker;
        this.scanCooldown = 0;
        // Tells the squad through SeafSquads.alert.
        SeafSquads.alert(this, attacker);
    }

    /** Take up a squadmate's attacker as the priority target. */
    void defend(LivingEntity attacker) {
        if (!isFriend(attacker)) {
            this.priority = attacker;
            this.scanCooldown = Math.min(this.scanCooldown, 2);
        }
    }

    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    public void onAddedToLevel() {
        super.onAddedToLevel();
        if (!level().isClientSide()) {
            SeafSquads.added(this);
        }
    }

    @Override
    public void onRemovedFromLevel() {
        super.onRemovedFromLevel();
        if (!level().isClientSide()) {
            SeafSquads.removed(this);
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        if (ownerId() != null) {
            tag.putUUID("Owner", ownerId());
        }
        if (this.squad != null) {
            tag.putUUID("Squad", this.squad);
        }
        tag.putInt("Slot", this.slot);
        tag.putLong("LeaveAt", this.leaveAt);
        tag.putInt("Mode", mode());
        tag.putInt("Variant", variant());
        tag.putString("Weapon", weapon().name());
        tag.putBoolean("RocketTrooper", this.rocketTrooper);
        tag.putBoolean("RocketUsed", this.rocketUsed);
        tag.putFloat("WatchYaw", this.watchYaw);
        if (this.holdPos != null) {
            tag.putDouble("HoldX", this.holdPos.x);
            tag.putDouble("HoldY", this.holdPos.y);
            tag.putDouble("HoldZ", this.holdPos.z);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        this.entityData.set(DATA_OWNER, tag.hasUUID("Owner") ? Optional.of(tag.getUUID("Owner")) : Optional.empty());
        this.squad = tag.hasUUID("Squad") ? tag.getUUID("Squad") : null;
        this.slot = tag.getInt("Slot");
        this.leaveAt = tag.contains("LeaveAt") ? tag.getLong("LeaveAt") : 0L;
        this.entityData.set(DATA_MODE, tag.getInt("Mode") == MODE_HOLD ? MODE_HOLD : MODE_FOLLOW);
        this.entityData.set(DATA_VARIANT, tag.getInt("Variant"));
        this.rocketTrooper = tag.getBoolean("RocketTrooper");
        this.rocketUsed = tag.getBoolean("RocketUsed");
        updatePrimary();
        this.watchYaw = tag.getFloat("WatchYaw");
        // a spent javelin is never restored
        SeafWeapon weapon = this.rocketTrooper
                ? (this.rocketUsed ? SeafWeapon.MACHINE_GUN : SeafWeapon.JAVELIN) : SeafWeapon.RIFLE;
        // A saved weapon name is accepted unless it is the javelin after it was spent. Otherwise
        // the default derived above stays.
        for (SeafWeapon w : SeafWeapon.values()) {
            if (w.name().equals(tag.getString("Weapon")) && (w != SeafWeapon.JAVELIN || !this.rocketUsed)) {
                weapon = w;
            }
        }
        // The gun is re-issued only when the loaded hand item does not match. A matching item is
        // kept as loaded and only the synced weapon id is set.
        if (!SuperbWarfareGuns.gun(weapon.item).is(getMainHandItem().getItem())) {
            setWeapon(weapon);
        } else {
            this.entityData.set(DATA_WEAPON, weapon.ordinal());
        }
        // The hold post is restored only if one was saved. Otherwise customServerAiStep pins it
        // when not following.
        if (tag.contains("HoldX")) {
            this.holdPos = new Vec3(tag.getDouble("HoldX"), tag.getDouble("HoldY"), tag.getDouble("HoldZ"));
        }
    }

    /** Keeps the trooper still and facing the partner while an emote plays. */
    private static final class EmoteGoal extends Goal {
        private final SeafTrooperEntity trooper;

        EmoteGoal(SeafTrooperEntity trooper) {
            this.trooper = trooper;
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.trooper.emoting();
        }

        @Override
        public void start() {
            // Stops any path so the trooper stays put for the emote.
            this.trooper.getNavigation().stop();
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Goals normally tick every other tick. This one ticks every tick so the facing stays
            // smooth.
            return true;
        }

        @Override
        public void tick() {
            Entity partner = this.trooper.emotePartner;
            if (partner == null) {
                return;
            }
            // Look at the partner; when saluting, also turn the body toward him.
            this.trooper.getLookControl().setLookAt(partner, 30.0f, 30.0f);
            if (this.trooper.emote == SeafAction.SALUTE) {
                float want = yawTo(partner.position().subtract(this.trooper.position()));
                // Turns at most 20 degrees a tick toward the partner. Example: partner at 90 and
                // facing 0 gives 20 after one tick.
                this.trooper.setYRot(this.trooper.getYRot() + Mth.clamp(Mth.wrapDegrees(want - this.trooper.getYRot()), -20.0f, 20.0f));
                this.trooper.yBodyRot = this.trooper.getYRot();
            }
        }
    }

    /** Walks to the formation slot while following, or back to the hold post otherwise. */
    private static final class FormationGoal extends Goal {
        private final SeafTrooperEntity trooper;
        @Nullable
        private Vec3 station;
        private int repath;

        FormationGoal(SeafTrooperEntity trooper) {
            this.trooper = trooper;
            setFlags(EnumSet.of(Flag.MOVE));
        }

        @Override
        public boolean canUse() {
            // Stays off during a sidestep so it does not pull the trooper back into the blocked
            // firing line.
            if (this.trooper.sidestepTicks > 0) {
                return false;
            }
            // Stored so canContinueToUse measures against the same spot until tick refreshes it.
            this.station = this.trooper.station();
            return this.station != null && this.trooper.position().distanceToSqr(this.station) > SLOT_LEAVE * SLOT_LEAVE;
        }

        @Override
        public boolean canContinueToUse() {
            return this.trooper.sidestepTicks <= 0 && this.station != null
                    && this.trooper.position().distanceToSqr(this.station) > SLOT_ARRIVED * SLOT_ARRIVED;
        }

        @Override
        public void start() {
            // Zero makes the first tick path at once.
            this.repath = 0;
        }

        @Override
        public void stop() {
            this.trooper.getNavigation().stop();
        }

        @Override
        public void tick() {
            if (--this.repath > 0) {
                return;
            }
            this.repath = REPATH_INTERVAL;
            // The station moves with the owner, so it is refreshed on every repath.
            this.station = this.trooper.station();
            if (this.station == null) {
                return;
            }
            Player owner = this.trooper.following() ? this.trooper.owner() : null;
            // Teleports only while the owner stands on the ground, so it does not pick a spot
            // under a falling or flying owner.
            if (owner != null && this.trooper.distanceToSqr(owner) > FOLLOW_TELEPORT * FOLLOW_TELEPORT && owner.onGround()) {
                teleportNear(owner);
                return;
            }
            // Hurry when far from the station.
            double far = this.trooper.position().distanceTo(this.station);
            // Example: 10 blocks from the station gives speed 1.25, and 5 blocks gives 1.0.
            this.trooper.getNavigation().moveTo(this.station.x, this.station.y, this.station.z, far > 8.0 ? 1.25 : 1.0);
        }

        /** Teleport to a free spot near the owner, as tamed pets do. */
        private void teleportNear(Player owner) {
            BlockPos base = owner.blockPosition();
            for (int i = 0; i < 10; i++) {
                int dx = this.trooper.random.nextIntBetweenInclusive(-4, 4);
                int dz = this.trooper.random.nextIntBetweenInclusive(-4, 4);
                if (Math.abs(dx) < 2 && Math.abs(dz) < 2) {
                    continue;
                }
                int dy = this.trooper.random.nextIntBetweenInclusive(-1, 1);
                BlockPos pos = base.offset(dx, dy, dz);
                BlockPos below = pos.below();
                if (!this.trooper.level().getBlockState(below).entityCanStandOn(this.trooper.level(), below, this.trooper)) {
                    continue;
                }
                Vec3 at = new Vec3(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
                if (this.trooper.level().noCollision(this.trooper, this.trooper.getBoundingBox().move(at.subtract(this.trooper.position())))) {
                    this.trooper.moveTo(at.x, at.y, at.z, this.trooper.getYRot(), this.trooper.getXRot());
                    this.trooper.getNavigation().stop();
                    return;
                }
            }
        }
    }

    /** Without a target, glance around within the watch sector. */
    private static final class WatchGoal extends Goal {
        private final SeafTrooperEntity trooper;
        private int glanceTicks;
        private float glanceYaw;
        private float glancePitch;

        WatchGoal(SeafTrooperEntity trooper) {
            this.trooper = trooper;
            setFlags(EnumSet.of(Flag.LOOK));
        }

        @Override
        public boolean canUse() {
            return this.trooper.target == null;
        }

        @Override
        public void start() {
            this.glanceTicks = 0;
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            return true;
        }

        @Override
        public void tick() {
            if (--this.glanceTicks <= 0) {
                this.glanceTicks = 40 + this.trooper.random.nextInt(41);
                this.glanceYaw = this.trooper.watchYaw + (this.trooper.random.nextFloat() * 2.0f - 1.0f) * WATCH_SWEEP;
                this.glancePitch = (this.trooper.random.nextFloat() - 0.5f) * 10.0f;
            }
            Vec3 eye = this.trooper.getEyePosition();
            // Turns the glance angles into a point 10 blocks out from the eye for the look
            // control.
            Vec3 look = Vec3.directionFromRotation(this.glancePitch, this.glanceYaw).scale(10.0);
            this.trooper.getLookControl().setLookAt(eye.x + look.x, eye.y + look.y, eye.z + look.z);
            // Standing still, slowly turn the body toward the glance.
            if (this.trooper.getNavigation().isDone()) {
                // Turns at most 8 degrees a tick. Example: glance at 30 and facing 0 takes four
                // ticks, 8, 16, 24, then 30.
                this.trooper.setYRot(this.trooper.getYRot()
                        + Mth.clamp(Mth.wrapDegrees(this.glanceYaw - this.trooper.getYRot()), -8.0f, 8.0f));
                this.trooper.yBodyRot = this.trooper.getYRot();
            }
        }
    }
}
