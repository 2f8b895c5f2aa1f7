/*
 * Connects the mod's client-side systems to NeoForge events, and is loaded only on the physical
 * client. ModBusEvents handles one-time registration during mod loading: key mappings, GUI layers,
 * item client extensions, model layer definitions, extra baked models, entity and block entity
 * renderers, particle providers and extra render layers. ForgeBusEvents names no bus, so it uses
 * the default game bus for per-frame and per-tick work. Flag and emote rendering depend on paired
 * begin and end calls across the living-render Pre and Post events. Each client tick polls input
 * and then advances the client simulations, and logging out clears their cached state.
 */
package com.synovio.mcdivers;

import com.synovio.mcdivers.client.BeaconIndicatorHud;
import com.synovio.mcdivers.client.ClientHooks;
import com.synovio.mcdivers.client.DestroyerSkyRenderer;
import com.synovio.mcdivers.client.EagleFlyby;
import com.synovio.mcdivers.client.EagleSky;
import com.synovio.mcdivers.client.EmoteClient;
import com.synovio.mcdivers.client.EmoteInput;
import com.synovio.mcdivers.client.HeldFlagPose;
import com.synovio.mcdivers.client.IndicatorStrike;
import com.synovio.mcdivers.client.StratagemHud;
import com.synovio.mcdivers.client.StratagemInput;
import com.synovio.mcdivers.client.model.ModModels;
import com.synovio.mcdivers.client.model.SeafTrooperModel;
import com.synovio.mcdivers.client.particle.CasingParticle;
import com.synovio.mcdivers.client.particle.CasingTracker;
import com.synovio.mcdivers.client.particle.FlareParticle;
import com.synovio.mcdivers.client.particle.GunEffects;
import com.synovio.mcdivers.client.particle.TracerParticle;
import com.synovio.mcdivers.client.render.EagleJetRenderer;
import com.synovio.mcdivers.client.render.FlagRenderer;
import com.synovio.mcdivers.client.render.GuardDogBackpackLayer;
import com.synovio.mcdivers.client.render.GuardDogRenderer;
import com.synovio.mcdivers.client.render.HeldFlagRenderer;
import com.synovio.mcdivers.client.render.ObjParts;
import com.synovio.mcdivers.client.render.OrbitalLaserRenderer;
import com.synovio.mcdivers.client.render.OrdnanceRenderer;
import com.synovio.mcdivers.client.render.PelicanRenderer;
import com.synovio.mcdivers.client.render.PlantedFlagRenderer;
import com.synovio.mcdivers.client.render.SeafGearLayer;
import com.synovio.mcdivers.client.render.SeafTrooperRenderer;
import com.synovio.mcdivers.client.render.SentryRenderer;
import com.synovio.mcdivers.client.render.StratagemBeaconRenderer;
import com.synovio.mcdivers.client.render.SupplyPodRenderer;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.entity.ClientSimulation;
import com.synovio.mcdivers.registry.ModBlocks;
import com.synovio.mcdivers.registry.ModEntities;
import com.synovio.mcdivers.registry.ModItems;
import com.synovio.mcdivers.registry.ModParticles;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.ArmorStandRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.RenderLivingEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

/** Client-only event wiring. */
public final class MCDiversClient {

  private MCDiversClient() {}

  /**
   * Mod-bus listeners fire once while the mod loads, before any world exists, so each method here
   * only registers things and keeps no per-game state.
   */
  @EventBusSubscriber(modid = "mcdivers", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
  public static final class ModBusEvents {

    private ModBusEvents() {}

    @SubscribeEvent
    public static void registerKeys(RegisterKeyMappingsEvent event) {
      // A key mapping must be registered here to be bindable and to appear in the controls screen;
      // the four stratagem directions and the emote wheel are the only keys this class adds.
      event.register(StratagemInput.UP);
      event.register(StratagemInput.DOWN);
      event.register(StratagemInput.LEFT);
      event.register(StratagemInput.RIGHT);
      event.register(EmoteInput.WHEEL);
    }

    // Own layers so we can control ordering around the vanilla hotbar explicitly.
    @SubscribeEvent
    public static void registerOverlays(RegisterGuiLayersEvent event) {
      // registerBelowAll places the beacon indicators beneath every other GUI layer, vanilla ones
      // included, so the hotbar, chat and menus draw over them. Both layers receive the frame's
      // partial tick from the delta tracker.
      event.registerBelowAll(
          ResourceLocation.fromNamespaceAndPath("mcdivers", "beacon_indicators"),
          (g, d) -> BeaconIndicatorHud.render(g, d.getGameTimeDeltaPartialTick(false)));
      // The stratagem HUD sits directly above the vanilla hotbar, so it draws over the hotbar but
      // under later layers.
      event.registerAbove(
          VanillaGuiLayers.HOTBAR,
          ResourceLocation.fromNamespaceAndPath("mcdivers", "stratagem_hud"),
          (g, d) -> StratagemHud.render(g, d.getGameTimeDeltaPartialTick(false)));
    }

    /** Wire {@link HeldFlagPose#EXTENSIONS} as the flag item's client extensions. */
    @SubscribeEvent
    public static void registerClientExtensions(RegisterClientExtensionsEvent event) {
      event.registerItem(HeldFlagPose.EXTENSIONS, ModItems.ONE_TRUE_FLAG.get());
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
      // Each layer location is paired with a supplier of its LayerDefinition. A renderer that
      // bakes a location that is not registered here fails when it is constructed.
      event.registerLayerDefinition(ModModels.BEACON, ModModels::beacon);
      event.registerLayerDefinition(ModModels.ORDNANCE, ModModels::ordnance);
      event.registerLayerDefinition(ModModels.FLAG_POLE, ModModels::flagPole);
      event.registerLayerDefinition(ModModels.SEAF_TROOPER, SeafTrooperModel::createLayer);
      event.registerLayerDefinition(ModModels.SEAF_GEAR, SeafGearLayer::createLayer);
    }

    /** Register the OBJ part models as additional models so they get baked. */
    @SubscribeEvent
    public static void registerModels(ModelEvent.RegisterAdditional event) {
      ObjParts.register(event);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
      // Renderers are given as factories that take the renderer context. Both sentry types use
      // SentryRenderer, and each picks its variant through a different static factory method.
      event.registerEntityRenderer(ModEntities.STRATAGEM_BEACON.get(), StratagemBeaconRenderer::new);
      event.registerEntityRenderer(ModEntities.ORDNANCE.get(), OrdnanceRenderer::new);
      event.registerEntityRenderer(ModEntities.EAGLE_JET.get(), EagleJetRenderer::new);
      event.registerEntityRenderer(ModEntities.PELICAN.get(), PelicanRenderer::new);
      event.registerEntityRenderer(ModEntities.ORBITAL_LASER.get(), OrbitalLaserRenderer::new);
      event.registerEntityRenderer(ModEntities.SENTRY.get(), SentryRenderer::machineGun);
      event.registerEntityRenderer(ModEntities.GATLING_SENTRY.get(), SentryRenderer::gatling);
      // The flag is a block entity, so it is registered through the same event but with the block
      // entity method.
      event.registerBlockEntityRenderer(ModBlocks.FLAG_ENTITY.get(), FlagRenderer::new);
      event.registerEntityRenderer(ModEntities.GUARD_DOG.get(), GuardDogRenderer::new);
      event.registerEntityRenderer(ModEntities.PLANTED_FLAG.get(), PlantedFlagRenderer::new);
      event.registerEntityRenderer(ModEntities.SUPPLY_POD.get(), SupplyPodRenderer::new);
      event.registerEntityRenderer(ModEntities.SEAF_TROOPER.get(), SeafTrooperRenderer::new);
    }

    @SubscribeEvent
    public static void registerParticles(RegisterParticleProvidersEvent event) {
      // Each provider first gives its sprite set to a static holder (GunEffects or FlareParticle),
      // so code outside the particle engine can reach the same sprites. The returned lambda then
      // builds one particle per spawn and picks a sprite with the level's random source.
      event.registerSpriteSet(
          ModParticles.CASING.get(),
          sprites -> {
            GunEffects.setCasingSprites(sprites);
            return (t, l, x, y, z, dx, dy, dz) ->
                new CasingParticle(
                    l, x, y, z, dx, dy, dz, sprites.get(l.random), 1.0F);
          });
      event.registerSpriteSet(
          ModParticles.FLARE.get(),
          sprites -> {
            FlareParticle.setSprites(sprites);
            return (t, l, x, y, z, dx, dy, dz) ->
                FlareParticle.create(
                    l,
                    new Vec3(x, y, z),
                    new Vec3(dx, dy, dz),
                    sprites.get(l.random));
          });
      event.registerSpriteSet(
          ModParticles.TRACER.get(),
          sprites -> {
            GunEffects.setTracerSprites(sprites);
            // The velocity arguments give the tracer direction; a zero vector falls back to +Z.
            return (t, l, x, y, z, dx, dy, dz) -> {
              // The spawn velocity is read only as a direction. For example, (3, 0, 4) has a
              // squared length of 25 and normalizes to (0.6, 0, 0.8), while (0, 0, 0) or any
              // vector shorter than 0.001 falls back to (0, 0, 1), so no near-zero vector is ever
              // normalized.
              Vec3 dir =
                  new Vec3(dx, dy, dz);
              if (dir.lengthSqr() < 1.0e-6) {
                dir = new Vec3(0, 0, 1);
              } else {
                dir = dir.normalize();
              }
              return new TracerParticle(
                  l,
                  new Vec3(x, y, z),
                  dir,
                  32,
                  0.06F,
                  sprites.get(l.random),
                  0,
                  null);
            };
          });
    }

    /** Add the guard-dog backpack layer to every player skin renderer and the armor stand. */
    @SubscribeEvent
    public static void addLayers(EntityRenderersEvent.AddLayers event) {
      // getSkins lists the player model types, and each has its own renderer. The instanceof check
      // skips any entry that is missing or is not a PlayerRenderer, so each real player renderer
      // gets exactly one backpack layer.
      for (PlayerSkin.Model skin : event.getSkins()) {
        if (event.getSkin(skin) instanceof PlayerRenderer renderer) {
          renderer.addLayer(
              new GuardDogBackpackLayer<>(renderer));
        }
      }
      // The armor stand renderer is looked up by entity type, and the layer is added only if it is
      // still an ArmorStandRenderer.
      if (event.getRenderer(
              EntityType.ARMOR_STAND) instanceof
          ArmorStandRenderer armorStand) {
        armorStand.addLayer(
            new GuardDogBackpackLayer<>(armorStand));
      }
    }
  }

  @EventBusSubscriber(modid = "mcdivers", value = Dist.CLIENT)
  public static final class ForgeBusEvents {

    private ForgeBusEvents() {}

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
      // The same render method runs at both AFTER_SKY and AFTER_ENTITIES, and it receives the
      // event, so it can tell the two passes apart by their stage.
      if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_SKY) {
        DestroyerSkyRenderer.render(event);
        return;
      }
      // All other render stages are ignored. The steps below run only once per frame, after
      // entities have drawn.
      if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) {
        return;
      }
      // Snapshot the camera and terrain fog before the destroyer and eagle sky rendering.
      BeaconIndicatorHud.captureCamera(event);
      DestroyerSkyRenderer.captureTerrainFog();
      DestroyerSkyRenderer.render(event);
      EagleSky.render(event);
    }

    /**
     * LOWEST priority makes this run after every other listener, so the captured angles include
     * any changes those listeners made.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
      HeldFlagRenderer.captureCamera(event);
    }

    @SubscribeEvent
    public static void onRenderLivingPre(RenderLivingEvent.Pre<?, ?> event) {
      // This opens per-entity flag state that HeldFlagRenderer.endEntity closes in the matching
      // Post event.
      HeldFlagRenderer.beginEntity(event.getEntity());
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
      HeldFlagRenderer.endEntity();
      // The Post event's pose stack is passed so EmoteClient can close the pose it began on that
      // same stack in onRenderLivingPreLast.
      EmoteClient.endEntity(event.getPoseStack());
    }

    /**
     * Runs at lowest priority, after the other Pre listeners: begins the emote pose for the entity
     * about to render. receiveCanceled lets a canceled render still close the emote pose.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onRenderLivingPreLast(RenderLivingEvent.Pre<?, ?> event) {
      // A canceled render draws nothing, so instead of beginning an emote pose, any open one is
      // closed at once with a null pose stack.
      if (event.isCanceled()) {
        EmoteClient.endEntity(null);
      } else {
        EmoteClient.beginEntity(
            event.getEntity(), event.getPoseStack());
      }
    }

    /** Close any open emote pose before the first-person hands render. */
    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
      EmoteClient.endEntity(null);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
      // ClientTickEvent.Post fires after the vanilla client tick, so all the work below sees the
      // state that tick produced.
      clientTick();
    }

    private static void clientTick() {
      // The three input and strike ticks run on every client tick, even in menus or with no world.
      // The simulation ticks need a loaded level and an unpaused game, so jets and simulated
      // entities freeze while the pause screen is open.
      StratagemInput.tick();
      IndicatorStrike.tick();
      EmoteInput.tick();
      Minecraft mc = Minecraft.getInstance();
      if (mc.level != null && !mc.isPaused()) {
        ClientSimulation.tick(mc.level);
        EagleSky.tick(mc.level);
        EagleFlyby.tick(mc.level);
      }
    }

    /** Drop cached client state when leaving a world so nothing stale carries over. */
    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
      SuperDestroyer.clearSynced();
      ClientSimulation.clear();
      ClientHooks.clear();
      EagleFlyby.clear();
      EagleSky.clear();
      CasingTracker.clear();
      EmoteClient.clear();
    }
  }
}
