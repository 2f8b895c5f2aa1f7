/*
 * Routes NeoForge game events to the mod's server-side systems. Level ticks drive jets, pelicans,
 * ordnance and flag rallies on server levels, the server tick drives callouts and emotes, and
 * player ticks advance each player's armed stratagem. Static per-server state in many classes is
 * wiped both before a server starts and after it stops, so one session's data never reaches the
 * next. Login, respawn, dimension change and tracking events resend stratagem data and destroyer
 * seeds and refresh the guard dog. Hits and projectile impacts are reported to Gunnery, and
 * monsters joining a server level gain extra targeting goals.
 */
package com.synovio.mcdivers;

import com.synovio.mcdivers.emote.Emotes;
import com.synovio.mcdivers.entity.EagleJetEntity;
import com.synovio.mcdivers.entity.FlagRally;
import com.synovio.mcdivers.entity.GuardDogEntity;
import com.synovio.mcdivers.entity.Gunnery;
import com.synovio.mcdivers.entity.OrdnanceEntity;
import com.synovio.mcdivers.entity.PelicanEntity;
import com.synovio.mcdivers.entity.PlantedFlagEntity;
import com.synovio.mcdivers.entity.SeafSquads;
import com.synovio.mcdivers.entity.SeafTargetGoal;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.entity.SentryEntity;
import com.synovio.mcdivers.entity.SentryTargetGoal;
import com.synovio.mcdivers.entity.StratagemBeaconEntity;
import com.synovio.mcdivers.entity.StratagemExplosionDamage;
import com.synovio.mcdivers.item.GuardDogBackpackItem;
import com.synovio.mcdivers.item.OneTrueFlagItem;
import com.synovio.mcdivers.network.ModNetwork;
import com.synovio.mcdivers.platform.PlayerData;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.stratagem.StratagemCallouts;
import com.synovio.mcdivers.stratagem.StratagemData;
import com.synovio.mcdivers.stratagem.StratagemService;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.entity.ProjectileImpactEvent;
import net.neoforged.neoforge.event.entity.item.ItemTossEvent;
import net.neoforged.neoforge.event.entity.living.LivingEquipmentChangeEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Common game event handlers: ticks jets, pelicans, ordnance and flag rallies
 * on server levels, syncs player state and clears per-server state.
 */
@EventBusSubscriber(modid = "mcdivers")
public final class CommonEvents {

    /**
     * Holds only static handlers, so it is never instantiated.
     */
    private CommonEvents() {
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        Level level = event.getLevel();
        // The post-tick event fires once per level, so each server dimension is ticked separately
        // and client levels are skipped.
        if (level instanceof ServerLevel server) {
            EagleJetEntity.tickServerJets(server);
            PelicanEntity.tickServerPelicans(server);
            OrdnanceEntity.tickServerOrdnance(server);
            FlagRally.tick(server);
        }
    }

    /**
     * Tossing the One True Flag on the server plants it instead of dropping it.
     */
    @SubscribeEvent
    public static void onItemToss(ItemTossEvent event) {
        ItemStack stack = event.getEntity().getItem();
        // The item type is checked first so ordinary tosses return at once; a toss without a
        // server player falls through to the normal drop.
        if (!(stack.getItem() instanceof OneTrueFlagItem)) return;
        if (!(event.getPlayer() instanceof ServerPlayer player)) return;
        // Cancelling stops the dropped item entity from spawning, and the same stack is handed to
        // the planted flag instead.
        event.setCanceled(true);
        PlantedFlagEntity.plant(player, stack);
    }

    /** Ticks the player's armed stratagem (server-side). */
    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            StratagemService.tickArmed(player);
        }
    }

    /**
     * Runs once per server tick after the levels have ticked, for systems that span all
     * dimensions.
     */
    @SubscribeEvent
    public static void onServerTick(ServerTickEvent.Post event) {
        StratagemCallouts.tick(event.getServer());
        Emotes.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerAboutToStart(ServerAboutToStartEvent event) {
        clearServerState();
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        clearServerState();
    }

    /**
     * Runs from both the about-to-start and the stopped handlers, so state is empty even if a
     * previous server stopped abnormally.
     */
    private static void clearServerState() {
        StratagemCallouts.clear();
        StratagemBeaconEntity.resetServerCount();
        EagleJetEntity.clearServerState();
        PelicanEntity.clearServerState();
        OrdnanceEntity.clearServerState();
        SentryEntity.clearServerState();
        GuardDogEntity.clearServerState();
        PlantedFlagEntity.clearServerState();
        SeafSquads.clearServerState();
        Gunnery.clearServerState();
        Emotes.clear();
    }

    /** Reports every incoming hit and its attacker to the gunnery tracking. */
    @SubscribeEvent
    public static void onLivingDamage(LivingIncomingDamageEvent event) {
        // Every incoming damage event is passed on, including environmental damage whose source
        // entity is null.
        Gunnery.attacked(event.getEntity(), event.getSource().getEntity());
    }

    /**
     * On the server, a projectile hitting a living entity counts as an attack by
     * its owner; a struck trooper strikes back at a hostile shooter.
     */
    @SubscribeEvent
    public static void onProjectileImpact(ProjectileImpactEvent event) {
        // Attacks are tracked only on the server; client-side impacts are ignored.
        if (event.getProjectile().level().isClientSide()) return;
        // All three must hold: the projectile hit an entity, the entity is living, and the
        // projectile has a living owner. Block hits and ownerless projectiles return here.
        if (!(event.getRayTraceResult() instanceof EntityHitResult hit)
                || !(hit.getEntity() instanceof LivingEntity victim)
                || !(event.getProjectile().getOwner() instanceof LivingEntity shooter)) return;
        Gunnery.attacked(victim, shooter);
        // Only hostile shooters provoke retaliation: a skeleton's arrow hitting a trooper is both
        // recorded and answered, while a friendly player's stray shot is only recorded.
        if (victim instanceof SeafTrooperEntity trooper && Gunnery.isHostile(shooter)) {
            trooper.attackedBy(shooter);
        }
    }

    /** Hands detonations to the stratagem explosion damage handling. */
    @SubscribeEvent
    public static void onExplosion(ExplosionEvent.Detonate event) {
        StratagemExplosionDamage.onDetonate(event);
    }

    @SubscribeEvent
    public static void onEntityJoin(EntityJoinLevelEvent event) {
        // Goals are added only server-side, where mob AI runs.
        if (event.getLevel().isClientSide()) return;
        if (event.getEntity() instanceof Monster monster) {
            // Both goals share priority 2 in the monster's target selector.
            monster.targetSelector.addGoal(2, new SentryTargetGoal(monster));
            monster.targetSelector.addGoal(2, new SeafTargetGoal(monster));
        }
    }

    /**
     * Shared by login, respawn and dimension change. Emote state is forgotten first, then the
     * player's stratagem data and own destroyer seed are resent and the guard dog is refreshed.
     */
    private static void syncOwnState(PlayerEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            Emotes.forget(player);
            ModNetwork.syncStratagemData(player);
            // The player is both receiver and subject here; onStartTracking sends another player's
            // seed to a tracker.
            ModNetwork.sendDestroyerSeed(player, player);
            GuardDogEntity.update(player);
        }
    }

    /**
     * Updates the guard dog whenever a guard dog backpack is put into or taken
     * out of the chest slot.
     */
    @SubscribeEvent
    public static void onEquipmentChange(LivingEquipmentChangeEvent event) {
        // Only chest-slot changes on the server matter.
        if (event.getSlot() != EquipmentSlot.CHEST) return;
        if (event.getEntity().level().isClientSide()) return;
        // Refreshes when a backpack is put on, taken off, or swapped for another backpack.
        if (event.getFrom().getItem() instanceof GuardDogBackpackItem
                || event.getTo().getItem() instanceof GuardDogBackpackItem) {
            GuardDogEntity.update(event.getEntity());
        }
    }

    @SubscribeEvent
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        syncOwnState(event);
    }

    @SubscribeEvent
    public static void onPlayerChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        syncOwnState(event);
    }

    @SubscribeEvent
    public static void onStartTracking(PlayerEvent.StartTracking event) {
        // The tracker gets the target player's seed and current emote state when that player comes
        // into view.
        if (event.getEntity() instanceof ServerPlayer tracker
                && event.getTarget() instanceof Player target) {
            ModNetwork.sendDestroyerSeed(tracker, target);
            Emotes.startTracking(tracker, target);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Own state is synced before any first-join items are handed out.
        syncOwnState(event);
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        StratagemData data = PlayerData.stratagemData(player);
        // Each gift's flag is set before giving and is checked separately. While a config option
        // is off its flag stays false, so turning the option on later grants the item at the next
        // login.
        if (Config.GIVE_TERMINAL_ON_FIRST_JOIN.get() && !data.receivedTerminal()) {
            data.setReceivedTerminal(true);
            give(player, new ItemStack(ModItems.STRATAGEM_TERMINAL.get()));
        }
        if (Config.GIVE_MANUAL_ON_FIRST_JOIN.get() && !data.receivedManual()) {
            data.setReceivedManual(true);
            give(player, new ItemStack(ModItems.HELLDIVER_MANUAL.get()));
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Forgets the player's emote state so nothing lingers after logout.
        if (event.getEntity() instanceof ServerPlayer player) {
            Emotes.forget(player);
        }
    }

    private static void give(ServerPlayer player, ItemStack stack) {
        // Inventory.add shrinks the stack by what fits and returns false if anything is left, so
        // only the remainder is dropped near the player.
        if (!player.getInventory().add(stack)) {
            player.drop(stack, false);
        }
    }
}
