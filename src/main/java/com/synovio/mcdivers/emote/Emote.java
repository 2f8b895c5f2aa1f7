package com.synovio.mcdivers.emote;

import java.util.List;
import java.util.Locale;

/**
 * Animations a player can perform on the server's order.
 *
 * <p>A salute plays on its own, and nearby troopers who can see it salute back. A hug is done
 * together: one asks, the other answers, and the server moves them into place and ends it when
 * either of them moves, turns away, is hit or uses an item.
 */
public enum Emote {
   /** Default state, and it doubles as "stop". */
   NONE(0),

   /** Hand to the brow. Troopers who can see it salute back. */
   SALUTE(40),

   /** Hug asked for, waiting for an answer. */
   HUG_WAIT(100),

   /** Both sides placed in position. Either can cancel any time. */
   HUG(60);

   /** Emotes the wheel offers, in ring order. */
   public static final List<Emote> WHEEL = List.of(SALUTE, HUG);

   /** Lifetime in ticks. */
   public final int ticks;

   Emote(int ticks) {
      this.ticks = ticks;
   }

   /** Translation key for the emote's name. */
   public String translationKey() {
      // Lower-cased with the root locale so the key does not change with the server's language;
      // SALUTE gives "emote.mcdivers.salute".
      return "emote.mcdivers." + name().toLowerCase(Locale.ROOT);
   }

   /** The emote with this ordinal, or NONE for anything out of range. */
   public static Emote byId(int id) {
      Emote[] values = values();
      // Ids arrive from the network, so a negative or too-large ordinal falls back to NONE rather
      // than throwing. Reordering the constants changes every id.
      return id >= 0 && id < values.length ? values[id] : NONE;
   }
}
