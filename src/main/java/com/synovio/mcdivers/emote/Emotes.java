package com.synovio.mcdivers.emote;

import com.synovio.mcdivers.entity.Gunnery;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.network.PlayerEmotePacket;
import com.synovio.mcdivers.platform.Network;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/**
 * Who is performing which {@link Emote} right now, and the rules that keep them honest: emotes
 * cannot be spammed, and an emote ends when its performer moves, is hit or does something else.
 *
 * <p>{@link #ACTIVE} holds the running emotes and {@link #LAST_REQUEST} the last request time,
 * both keyed by player UUID.
 */
public final class Emotes {
   /** How close (blocks) two sides must be for a hug to start. */
   public static final double HUG_RANGE = 2.5;

   /** How far in front of the requester the partner is placed, between their centres. */
   private static final double HUG_DISTANCE = 0.62;

   /** Troopers within this range of a salute may answer it. The nearest ones answer. */
   private static final double SALUTE_ANSWER_RANGE = 12.0;
   /**
    * At most this many troopers answer one salute, counting only those whose answerSalute
    * accepted.
    */
   private static final int SALUTE_ANSWERS = 8;

   /** How far the performer may drift horizontally before the emote breaks, in blocks. */
   private static final double MOVE_TOLERANCE = 0.2;

   /** How far a hugger may turn from the facing the hug began with, in degrees. */
   private static final float HUG_TURN_TOLERANCE = 60.0f;

   /** Minimum ticks between two requests from the same player. */
   private static final int REQUEST_INTERVAL = 10;

   /** What one player is doing. */
   private static final class Active {
      final Emote emote;
      final long start;
      /** The other hugger - and, for a waiting request, the one being asked. Null for everything
       *  that has no partner. */
      @Nullable
      final UUID partner;
      /** The partner's entity id for the clients, or -1. */
      final int partnerId;
      /** Whether this side leads the hug. */
      final boolean leads;
      /** Where this started, and the way it was facing. Moving or turning breaks it. */
      Vec3 anchor;
      /**
       * Taken once at the start; only hugs are checked against it for turning.
       */
      float yaw;
      /** The last hurt time seen; a rise means the player was hit. */
      int hurtTime;

      Active(Emote emote, long start, @Nullable Entity partner, boolean leads, ServerPlayer player) {
         this.emote = emote;
         this.start = start;
         this.partner = partner == null ? null : partner.getUUID();
         this.partnerId = partner == null ? -1 : partner.getId();
         this.leads = leads;
         this.anchor = player.position();
         this.yaw = player.getYRot();
         this.hurtTime = player.hurtTime;
      }
   }

   /**
    * Keyed by UUID and only touched from the server thread; entries for players who left are
    * dropped in tick.
    */
   private static final Map<UUID, Active> ACTIVE = new HashMap<>();
   private static final Map<UUID, Long> LAST_REQUEST = new HashMap<>();

   private Emotes() {}

   /** What this player is doing. */
   public static Emote of(Player player) {
      Active active = ACTIVE.get(player.getUUID());
      return active == null ? Emote.NONE : active.emote;
   }

   /**
    * A request arrived. Rate-limits, rejects people who are in no condition to perform, and hands
    * off to whatever the emote does.
    */
   public static void request(ServerPlayer player, Emote emote, int targetId) {
      if (emote == Emote.NONE) {
         stop(player);
         return;
      }
      long now = player.level().getGameTime();
      Long last = LAST_REQUEST.get(player.getUUID());
      // The last <= now test lets a request through if the stored time lies ahead of the game
      // clock, so a clock set back cannot lock a player out.
      if (last != null && now - last < REQUEST_INTERVAL && last <= now) {
         return;
      }
      // Recorded before the state check, so a refused request still counts toward the rate limit.
      LAST_REQUEST.put(player.getUUID(), now);

      if (!canEmote(player)) {
         return;
      }
      switch (emote) {
         case SALUTE -> salute(player);
         // An unknown or missing target id gives null, which hug treats as no target.
         case HUG, HUG_WAIT -> hug(player, player.level().getEntity(targetId));
         default -> { }
      }
   }

   private static boolean canEmote(ServerPlayer player) {
      // The client may send a request at any time, so the server checks the player's state.
      return player.isAlive()
         && !player.isSpectator()
         && !player.isSleeping()
         && !player.isPassenger()
         && !player.isFallFlying()
         && !player.isSwimming()
         && !player.isShiftKeyDown();
   }

   // --- Salute --------------------------------------------------------------

   private static void salute(ServerPlayer player) {
      // Start is called before the answers go out, so the performer's own broadcast precedes the
      // troopers' reactions.
      start(player, new Active(Emote.SALUTE, player.level().getGameTime(), null, false, player));

      // Troopers within range who can also see him.
      ServerLevel level = player.serverLevel();
      List<SeafTrooperEntity> troopers = new ArrayList<>(level.getEntitiesOfClass(SeafTrooperEntity.class,
         player.getBoundingBox().inflate(SALUTE_ANSWER_RANGE), trooper ->
            trooper.isAlive() && trooper.distanceToSqr(player) <= SALUTE_ANSWER_RANGE * SALUTE_ANSWER_RANGE
      ));
      // Sorted by distance so the nearest visible troopers take the limited answer slots.
      troopers.sort(Comparator.comparingDouble(trooper -> trooper.distanceToSqr(player)));

      // Nearest first, each answer a little later than the one before.
      int answered = 0;
      for (SeafTrooperEntity trooper : troopers) {
         if (answered >= SALUTE_ANSWERS) {
            break;
         }
         if (!Gunnery.canSee(level, trooper.getEyePosition(), player, trooper)) {
            continue;
         }
         // Delay grows by 3 ticks per answer plus 0-3 random: the first answers after 4-7 ticks,
         // the third after 10-13.
         if (trooper.answerSalute(player, 4 + answered * 3 + player.getRandom().nextInt(4))) {
            answered++;
         }
      }
   }

   // --- Hug -----------------------------------------------------------------

   private static void hug(ServerPlayer player, @Nullable Entity target) {
      // A dead or distant target is treated as no target, which then allows a search for anyone
      // waiting nearby.
      if (target != null && (!target.isAlive() || target.distanceToSqr(player) > HUG_RANGE * HUG_RANGE)) {
         target = null;
      }

      // A trooper is hugged at once, without a request.
      if (target instanceof SeafTrooperEntity trooper) {
         hugTrooper(player, trooper);
         return;
      }

      // Answering a request: the targeted player if he is waiting, otherwise the nearest one waiting.
      ServerPlayer waiting = target instanceof ServerPlayer other && waitsFor(other, player) ? other : null;
      // The search runs only when no target was given; a player aiming at someone not waiting
      // makes a new request instead.
      if (waiting == null && target == null) {
         for (ServerPlayer other : player.serverLevel().players()) {
            if (other == player || other.distanceToSqr(player) > HUG_RANGE * HUG_RANGE) {
               continue;
            }
            if (!waitsFor(other, player)) {
               continue;
            }
            if (waiting == null || other.distanceToSqr(player) < waiting.distanceToSqr(player)) {
               waiting = other;
            }
         }
      }
      if (waiting != null) {
         hugBack(player, waiting);
         return;
      }

      // Nobody asked: make the request, and tell the player being asked.
      ServerPlayer asked = target instanceof ServerPlayer other && !other.isSpectator() ? other : null;
      // A request with no asked player has partner null and can be answered by anyone in range.
      start(player, new Active(Emote.HUG_WAIT, player.level().getGameTime(), asked, true, player));
      if (asked != null) {
         asked.displayClientMessage(Component.translatable("message.mcdivers.emote.hug_request",
            player.getDisplayName()), true);
      }
   }

   /** Whether {@code other} has a hug waiting on {@code player}. */
   private static boolean waitsFor(ServerPlayer other, ServerPlayer player) {
      Active active = ACTIVE.get(other.getUUID());
      // A null partner means an open request that any player may answer.
      return active != null
         && active.emote == Emote.HUG_WAIT
         && (active.partner == null || active.partner.equals(player.getUUID()));
   }

   private static void hugBack(ServerPlayer player, ServerPlayer first) {
      Vec3 spot = spotInFront(first);
      // Facing the requester.
      float yaw = Mth.wrapDegrees(first.getYRot() + 180.0f);

      // Moved in front of the requester if there is room there; otherwise he stays put, as long
      // as he is close enough.
      if (player.level().noCollision(player, player.getBoundingBox().move(spot.subtract(player.position())))
         && Math.abs(spot.y - player.getY()) < 1.0) {
         // The height test keeps a move to a spot more than a block up or down from happening.
         player.connection.teleport(spot.x, spot.y, spot.z, yaw, 0f);
      } else if (player.distanceTo(first) > 1.5) {
         player.displayClientMessage(Component.translatable("message.mcdivers.emote.hug_blocked"), true);
         return;
      }

      long now = player.level().getGameTime();
      // Requester starts first; the answerer's start then replaces his own HUG_WAIT if any.
      start(first, new Active(Emote.HUG, now, player, true, first));
      start(player, new Active(Emote.HUG, now, first, false, player));
   }

   private static void hugTrooper(ServerPlayer player, SeafTrooperEntity trooper) {
      Vec3 spot = spotInFront(player);
      // The trooper needs room at the spot in front of the player.
      if (!trooper.level().noCollision(trooper, trooper.getBoundingBox().move(spot.subtract(trooper.position())))
         || Math.abs(spot.y - trooper.getY()) > 1.2) {
         player.displayClientMessage(Component.translatable("message.mcdivers.emote.hug_blocked"), true);
         return;
      }
      // He faces the player.
      if (!trooper.hug(player, spot, Mth.wrapDegrees(player.getYRot() + 180.0f), Emote.HUG.ticks)) {
         player.displayClientMessage(Component.translatable("message.mcdivers.emote.hug_busy"), true);
         return;
      }
      start(player, new Active(Emote.HUG, player.level().getGameTime(), trooper, true, player));
   }

   /** The spot directly in front of a player, at his feet' height. */
   private static Vec3 spotInFront(Player player) {
      float yaw = player.getYRot() * Mth.DEG_TO_RAD;
      // Minecraft yaw 0 faces +Z, so forward is (-sin, cos); at yaw 90 the spot is 0.62 blocks
      // toward -X.
      return player.position().add(-Mth.sin(yaw) * HUG_DISTANCE, 0.0, Mth.cos(yaw) * HUG_DISTANCE);
   }

   // --- Table upkeep --------------------------------------------------------

   private static void start(ServerPlayer player, Active active) {
      Active old = ACTIVE.put(player.getUUID(), active);
      // Interrupting a hug with some other emote is interrupting both of them.
      if (old != null && old.emote == Emote.HUG && old.partner != null && !old.partner.equals(active.partner)) {
         // ACTIVE already holds the new entry here, so endPartner's lookup of this player sees the
         // new emote.
         endPartner(player, old);
      }
      broadcast(player, active.emote, active.partnerId, active.leads, 0);
   }

   /** Stop whatever this player is doing, and tell the clients. */
   public static void stop(ServerPlayer player) {
      // Removed before endPartner runs, so the partner's own stop finds nothing here and does not
      // recurse back.
      Active active = ACTIVE.remove(player.getUUID());
      if (active == null) {
         return;
      }
      broadcast(player, Emote.NONE, -1, false, 0);
      if (active.emote == Emote.HUG) {
         endPartner(player, active);
      }
   }

   /** Ends the partner's side of a hug, whether player or trooper. */
   private static void endPartner(ServerPlayer player, Active active) {
      Entity partner = player.serverLevel().getEntity(active.partner);
      if (partner instanceof ServerPlayer other) {
         // Only if he is still hugging this player.
         Active theirs = ACTIVE.get(other.getUUID());
         // A partner who has since moved on to another hug is left alone.
         if (theirs != null && theirs.emote == Emote.HUG && player.getUUID().equals(theirs.partner)) {
            stop(other);
         }
      } else if (partner instanceof SeafTrooperEntity trooper) {
         trooper.endEmote();
      }
   }

   /** The partner is gone, so the hugging player's hug with him ends. */
   public static void partnerLeft(Entity partner, @Nullable UUID player, MinecraftServer server) {
      // A null UUID or offline player means there is nothing to stop.
      ServerPlayer hugger = player == null ? null : server.getPlayerList().getPlayer(player);
      Active active = hugger == null ? null : ACTIVE.get(hugger.getUUID());
      if (active != null && active.emote == Emote.HUG && partner.getUUID().equals(active.partner)) {
         stop(hugger);
      }
   }

   private static void broadcast(ServerPlayer player, Emote emote, int partner, boolean leads, int age) {
      PlayerEmotePacket packet = new PlayerEmotePacket(player.getId(), emote, partner, leads, age);
      // The performer and everyone tracking him.
      Network.sendToPlayer(player, packet);
      Network.sendToTracking(player, packet);
   }

   /** Tells a newly tracking player about the target's running emote, if any. */
   public static void startTracking(ServerPlayer tracker, Player target) {
      Active active = ACTIVE.get(target.getUUID());
      if (active != null) {
         // Clamped at zero in case the stored start lies after the current game time.
         int age = (int)Math.max(0, target.level().getGameTime() - active.start);
         Network.sendToPlayer(tracker, new PlayerEmotePacket(target.getId(), active.emote, active.partnerId, active.leads, age));
      }
   }

   // --- Per-tick upkeep -----------------------------------------------------

   public static void tick(MinecraftServer server) {
      // Skips the player-list lookups on ticks with no emotes running.
      if (ACTIVE.isEmpty()) {
         return;
      }
      // Players who went offline are dropped here; broken emotes are stopped after the pass,
      // since stopping one can also stop its partner and change the map.
      List<ServerPlayer> ending = new ArrayList<>();
      Iterator<Map.Entry<UUID, Active>> iterator = ACTIVE.entrySet().iterator();
      while (iterator.hasNext()) {
         Map.Entry<UUID, Active> entry = iterator.next();
         ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
         if (player == null) {
            // Removed through the iterator, the only safe way to delete during this pass.
            iterator.remove();
            continue;
         }
         if (broken(player, entry.getValue())) {
            ending.add(player);
         }
      }
      // Stopping one hugger may already have stopped the other; a second stop finds no entry and
      // returns.
      ending.forEach(Emotes::stop);
   }

   /**
    * Whether the emote ran out, or the player moved, turned, went down, was hit or used his
    * hands, and so ends the emote.
    */
   private static boolean broken(ServerPlayer player, Active active) {
      long age = player.level().getGameTime() - active.start;
      // A negative age means the game clock went back; it ends the emote instead of letting it run
      // on.
      if (age >= active.emote.ticks || age < 0
         || !player.isAlive() || player.isSpectator() || player.isSleeping()
         || player.isPassenger() || player.isShiftKeyDown()) {
         return true;
      }
      // Using an item, or swinging after the first few ticks.
      if (player.isUsingItem() || (player.swinging && age > 6)) {
         return true;
      }
      // A rising hurt time means a hit.
      if (player.hurtTime > active.hurtTime) {
         return true;
      }
      // Updated each tick so hurt time counting down is not mistaken for a new hit.
      active.hurtTime = player.hurtTime;
      // Being moved off the spot.
      Vec3 moved = player.position().subtract(active.anchor);
      // Vertical drift up to 0.6 blocks is allowed, so stepping or small drops don't end it.
      if (moved.horizontalDistanceSqr() > MOVE_TOLERANCE * MOVE_TOLERANCE || Math.abs(moved.y) > 0.6) {
         return true;
      }
      if (active.emote == Emote.HUG) {
         // Turning away from the partner.
         if (Math.abs(Mth.wrapDegrees(player.getYRot() - active.yaw)) > HUG_TURN_TOLERANCE) {
            return true;
         }
         // The partner gone, dead or out of reach.
         Entity partner = active.partner == null ? null : player.serverLevel().getEntity(active.partner);
         // 4 is 2 blocks squared, tighter than HUG_RANGE used to start a hug.
         if (partner == null || !partner.isAlive() || partner.distanceToSqr(player) > 4) {
            return true;
         }
      }
      return false;
   }

   /** Stops the player's emote and drops his request record. */
   public static void forget(ServerPlayer player) {
      stop(player);
      LAST_REQUEST.remove(player.getUUID());
   }

   /** Drops all state. */
   public static void clear() {
      ACTIVE.clear();
      // Does not notify clients; any emote still shown there stays until they hear otherwise.
      LAST_REQUEST.clear();
   }
}
