package com.synovio.mcdivers.entity;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;

import org.joml.Vector3f;
import org.joml.Vector3fc;

/**
 * What an Eagle is flying: its model and the model-space points the effects are placed at.
 */
public enum EagleAirframe {
   /** Single engine. */
   F35A("f35a", "f35",
      List.of(new Vector3f(0f, 0.45f, 6.25f)),
      new Vector3f(5.37f, 0.2f, 3.05f),
      new Vector3f(-0.95f, 0.7f, -2.9f),
      new Vector3f(0.8f, -0.9f, 1.65f),
      1.0f),

   /** Twin engines. */
   F22A("f22a", "f22",
      List.of(new Vector3f(0.7f, 0.06f, 6.66f), new Vector3f(-0.7f, 0.06f, 6.66f)),
      new Vector3f(6.75f, 0.133f, 3.74f),
      new Vector3f(1.7f, 0.62f, -2.26f),
      new Vector3f(1.15f, -0.62f, 3.74f),
      0.78f);

   /** The fallback airframe. */
   public static final EagleAirframe DEFAULT = F35A;

   private final String id;
   private final String model;
   private final List<Vector3fc> nozzles;
   private final Vector3fc wingtip;
   private final Vector3fc gun;
   private final Vector3fc flarePort;
   private final float flameScale;

   EagleAirframe(String id, String model, List<Vector3f> nozzles, Vector3f wingtip, Vector3f gun, Vector3f flarePort, float flameScale) {
      this.id = id;
      this.model = model;
      // Copied so the enum's list cannot be changed through the caller's list; the vectors
      // themselves are kept as given and exposed read-only.
      this.nozzles = List.copyOf(nozzles);
      this.wingtip = wingtip;
      this.gun = gun;
      this.flarePort = flarePort;
      this.flameScale = flameScale;
   }

   /** The airframe's string id. */
   public String id() {
      return id;
   }

   /** The model's name. */
   public String model() {
      return model;
   }

   /** Where the engine flames come out, in model space. One per engine. */
   public List<Vector3fc> nozzles() {
      return nozzles;
   }

   /** The wingtip position, in model space. */
   public Vector3fc wingtip() {
      return wingtip;
   }

   /** The gun's muzzle, in model space. */
   public Vector3fc gun() {
      return gun;
   }

   /** Where flares are released, in model space. */
   public Vector3fc flarePort() {
      return flarePort;
   }

   /** Scale of the engine flames. */
   public float flameScale() {
      return flameScale;
   }

   /** The translated name of this airframe. */
   public Component displayName() {
      // Uses the id, not the model name, so F22A reads "eagle.mcdivers.airframe.f22a".
      return Component.translatable("eagle.mcdivers.airframe." + id);
   }

   /** The airframe with this id, or {@code null} for an unknown one. */
   @Nullable
   public static EagleAirframe byId(String id) {
      for (EagleAirframe airframe : values()) {
         // Ids compare case-sensitively; a null id matches nothing and returns null.
         if (airframe.id.equals(id)) {
            return airframe;
         }
      }
      return null;
   }

   /** By ordinal. An ordinal out of range gets {@link #DEFAULT}. */
   public static EagleAirframe byOrdinal(int ordinal) {
      EagleAirframe[] all = values();
      // Ordinals come from stored or sent data, so anything out of range gives F35A instead of
      // throwing. Reordering constants changes saved values.
      return ordinal >= 0 && ordinal < all.length ? all[ordinal] : DEFAULT;
   }
}
