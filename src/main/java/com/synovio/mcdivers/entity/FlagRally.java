package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.item.OneTrueFlagItem;
import com.synovio.mcdivers.registry.ModEffects;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.phys.AABB;

/**
 * While a flag is carried in the main hand or planted, it rallies nearby players, and carried
 * flags draw nearby hostile mobs to their bearers.
 *
 * <p>The rally effect lasts {@link #EFFECT_TICKS}, longer than the interval that renews it.
 */
public final class FlagRally {

   /** How often the rally is renewed, in ticks. */
   private static final int INTERVAL = 20;

   /** Longer than {@link #INTERVAL}, so the effect does not lapse between renewals. */
   private static final int EFFECT_TICKS = 40;

   /** Health restored to a hurt rallied player each renewal. */
   private static final float HEALING = 0.4f;

   private FlagRally() {
   }

   public static void tick(ServerLevel level) {
      // Runs on one tick in 20; the 40-tick effect then lasts across one missed renewal.
      if (level.getGameTime() % INTERVAL != 0) {
         return;
      }

      List<ServerPlayer> bearers = new ArrayList<>();
      for (ServerPlayer player : level.players()) {
         // Only the main hand counts; a flag in the off hand neither rallies nor taunts.
         if (player.isAlive() && !player.isSpectator() && player.getMainHandItem().getItem() instanceof OneTrueFlagItem) {
            bearers.add(player);
         }
      }
      List<PlantedFlagEntity> planted = PlantedFlagEntity.in(level);
      // Nothing carried or planted means no rally and no taunt this round.
      if (bearers.isEmpty() && planted.isEmpty()) {
         return;
      }

      // A radius of 0 or less turns the rally off.
      double rally = Config.FLAG_RALLY_RADIUS.get();
      // Squared once so the distance checks avoid square roots.
      if (rally > 0) {
         double range2 = rally * rally;
         for (ServerPlayer player : level.players()) {
            if (!player.isAlive() || player.isSpectator() || !rallied(player, bearers, planted, range2)) {
               continue;
            }
            // Ambient and particle-less, but with its icon shown; level 0 is the first amplifier.
            player.addEffect(new MobEffectInstance(ModEffects.RALLIED, EFFECT_TICKS, 0, true, false, true));
            if (player.getHealth() < player.getMaxHealth()) {
               player.heal(HEALING);
            }
         }
      }

      // Only carried flags taunt, and not in creative mode.
      double taunt = Config.FLAG_TAUNT_RADIUS.get();
      if (taunt > 0) {
         for (ServerPlayer bearer : bearers) {
            if (!bearer.isCreative()) {
               taunt(level, bearer, taunt);
            }
         }
      }
   }

   /** Whether a bearer other than {@code player}, or a planted flag, is close enough to rally him. */
   private static boolean rallied(ServerPlayer player, List<ServerPlayer> bearers, List<PlantedFlagEntity> planted, double range2) {
      for (ServerPlayer bearer : bearers) {
         // A bearer never rallies himself; he needs another bearer or a planted flag in range.
         if (bearer != player && bearer.distanceToSqr(player) <= range2) {
            return true;
         }
      }
      for (PlantedFlagEntity flag : planted) {
         if (flag.distanceToSqr(player) <= range2) {
            return true;
         }
      }
      return false;
   }

   private static void taunt(ServerLevel level, ServerPlayer bearer, double range) {
      double range2 = range * range;
      // The box gives a coarse search; the exact squared distance is checked in the loop.
      AABB around = bearer.getBoundingBox().inflate(range);
      for (Mob mob : level.getEntitiesOfClass(Mob.class, around,
         mob -> mob instanceof Enemy && mob.isAlive() && mob.getTarget() != bearer
            // Neutral mobs are only drawn when they already have a target.
            && (!(mob instanceof NeutralMob) || mob.getTarget() != null))) {
         // Mobs that can't attack the bearer or lack line of sight keep their current target.
         if (mob.distanceToSqr(bearer) <= range2 && mob.canAttack(bearer) && mob.hasLineOfSight(bearer)) {
            mob.setTarget(bearer);
         }
      }
   }
}
