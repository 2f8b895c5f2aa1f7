package com.synovio.mcdivers.entity;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Which entities are simulated on this client, and a frame counter that advances once per
 * {@link #tick}. Each {@link Simulated} entity is asked to catch up on the current frame if
 * nothing else has stepped it.
 */
public final class ClientSimulation {
   /** Entities that want to be simulated. */
   private static final Set<Entity> ENTITIES = new HashSet<>();

   /** How many ticks have happened. */
   private static long frame;

   private ClientSimulation() {
   }

   /** The current frame number. */
   public static long frame() {
      return frame;
   }

   public static void add(Entity entity) {
      ENTITIES.add(entity);
   }

   public static void remove(Entity entity) {
      ENTITIES.remove(entity);
   }

   /**
    * Steps every live simulated entity in this level, dropping removed ones and ones from other
    * levels, then advances the frame counter.
    */
   public static void tick(Level level) {
      if (!ENTITIES.isEmpty()) {
         // Iterates a copy because removed entities are taken out of the set during the loop.
         for (Entity entity : List.copyOf(ENTITIES)) {
            // Entities from other levels are dropped, not kept for later, so an entity must be
            // added again after changing level.
            if (entity.isRemoved() || entity.level() != level) {
               ENTITIES.remove(entity);
               continue;
            }
            if (entity instanceof Simulated simulated) {
               // Passes the frame before the increment, so every entity in one tick sees the same
               // number.
               simulated.simulateIfMissed(frame);
            }
         }
      }
      // Advances even with no entities, so frame counts ticks, not simulation steps.
      frame++;
   }

   public static void clear() {
      ENTITIES.clear();
   }

   /** For entities that are stepped by {@link ClientSimulation}. */
   public interface Simulated {
      /** Advances the simulation to {@code frame} if nothing has done so yet. */
      void simulateIfMissed(long frame);
   }
}
