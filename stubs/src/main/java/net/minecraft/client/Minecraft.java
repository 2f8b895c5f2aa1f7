// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexSorting;

import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RegisterParticleProvidersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.InProcessNetwork;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

/**
 * The client. {@link #start()} makes it once the mods are loaded (ModLoader.load with Dist.CLIENT): it posts
 * the client's mod-bus setup events and builds the renderers. {@link #connect} logs it into the in-process
 * server as a server player; {@link #tick()} is one client tick, {@link #renderFrame(float)} one frame.
 */
public class Minecraft {
	public static final boolean ON_OSX = System.getProperty("os.name", "").toLowerCase(Locale.ROOT).contains("mac");
	@Nullable
	private static Minecraft instance;

	public final Options options;
	public final Font font;
	public final GameRenderer gameRenderer;
	public final ParticleEngine particleEngine;
	public final Gui gui;
	public final KeyboardHandler keyboardHandler;
	public final MouseHandler mouseHandler;
	@Nullable
	public ClientLevel level;
	@Nullable
	public LocalPlayer player;
	@Nullable
	public MultiPlayerGameMode gameMode;
	@Nullable
	public Screen screen;
	@Nullable
	public Entity crosshairPickEntity;
	@Nullable
	public HitResult hitResult;

	private final Window window = new Window(0L, 854, 480);
	private final DeltaTracker.Timer timer = new DeltaTracker.Timer();
	private final SoundManager soundManager = new SoundManager();
	private final RenderBuffers renderBuffers = new RenderBuffers();
	private final EntityModelSet entityModels = new EntityModelSet();
	private final ModelManager modelManager = new ModelManager();
	private final BlockEntityRenderDispatcher blockEntityRenderDispatcher;
	private final ItemRenderer itemRenderer;
	private final EntityRenderDispatcher entityRenderDispatcher;
	private final Set<ModelResourceLocation> additionalModels = new LinkedHashSet<>();
	@Nullable
	private MinecraftServer singleplayerServer;
	/** The server player the local player stands for (a respawn replaces it). */
	@Nullable
	private ServerPlayer shownServerPlayer;
	private int rightClickDelay;
	private int clientTickCount;
	private int frameCount;

	private Minecraft() {
		instance = this;
		options = new Options();
		font = new Font();
		gameRenderer = new GameRenderer(this);
		particleEngine = new ParticleEngine(null);
		gui = new Gui(this);
		keyboardHandler = new KeyboardHandler(this);
		mouseHandler = new MouseHandler(this);
		blockEntityRenderDispatcher = new BlockEntityRenderDispatcher(font, entityModels);
		itemRenderer = new ItemRenderer(new BlockEntityWithoutLevelRenderer(blockEntityRenderDispatcher, entityModels));
		entityRenderDispatcher = new EntityRenderDispatcher(this, itemRenderer, font, entityModels);
	}

	/** The client, made on first call: the mods must be loaded (for the client) before. */
	public static synchronized Minecraft start() {
		if (instance == null) {
			new Minecraft().setupClient();
		}
		return instance;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	/** The client's mod-bus setup events, in the game's order, then the renderers and models they feed. */
	private void setupClient() {
		ModLoader.postModEvent(new RegisterKeyMappingsEvent(options));
		ModLoader.postModEvent(new RegisterGuiLayersEvent(gui.layers().layers()));
		ModLoader.postModEvent(new RegisterClientExtensionsEvent());
		ModLoader.postModEvent(new EntityRenderersEvent.RegisterLayerDefinitions(entityModels));
		ModLoader.postModEvent(new EntityRenderersEvent.RegisterRenderers());
		ModLoader.postModEvent(new ModelEvent.RegisterAdditional(additionalModels));
		additionalModels.forEach(modelManager::getModel);
		ModLoader.postModEvent(new RegisterParticleProvidersEvent(particleEngine));
		particleEngine.loadSprites();
		blockEntityRenderDispatcher.reload();
		entityRenderDispatcher.reload();
		ModLoader.postModEvent(new EntityRenderersEvent.AddLayers(entityRenderDispatcher.getRenderers(),
				entityRenderDispatcher.getSkinMap(), new EntityRendererProvider.Context(entityRenderDispatcher, itemRenderer,
						entityRenderDispatcher.getItemInHandRenderer(), entityModels, font)));
	}

	// ---- connection

	/**
	 * Logs the client in as the server's player: the connection opens, the server places the player if it is not
	 * in its player list yet (PlayerLoggedInEvent; what the login sends waits for the client's next tick), then
	 * the client level (sharing the server level's chunks) and the local player are made.
	 */
	public void connect(MinecraftServer server, ServerPlayer serverPlayer) {
		if (level != null) disconnect();
		singleplayerServer = server;
		if (!serverPlayer.getUUID().equals(InProcessNetwork.clientPlayerId())) InProcessNetwork.connect(serverPlayer.getUUID());
		if (server.getPlayerList().getPlayer(serverPlayer.getUUID()) == null) server.getPlayerList().placeNewPlayer(serverPlayer);
		gameMode = new MultiPlayerGameMode(this, server);
		setLevel(serverPlayer.serverLevel());
		spawnLocalPlayer(serverPlayer);
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(gameMode, player));
	}

	private void setLevel(ServerLevel serverLevel) {
		ClientLevel clientLevel = new ClientLevel(serverLevel.dimension(), serverLevel.dimensionType(), serverLevel.registryAccess(),
				serverLevel.getChunkSource(), serverLevel.getSeed());
		clientLevel.setGameTime(serverLevel.getGameTime());
		clientLevel.setDayTime(serverLevel.getDayTime());
		level = clientLevel;
		particleEngine.setLevel(clientLevel);
	}

	private void spawnLocalPlayer(ServerPlayer serverPlayer) {
		LocalPlayer local = new LocalPlayer(this, level, serverPlayer.getGameProfile(), gameMode);
		local.setId(serverPlayer.getId());
		player = local;
		shownServerPlayer = serverPlayer;
		gameMode.adjustPlayer(local, serverPlayer);
		level.addEntity(local);
	}

	/** The server replaced the player (respawn) or moved it to another level: a new local player, as the game does. */
	private void followServerPlayer() {
		ServerPlayer serverPlayer = gameMode.serverPlayer();
		if (serverPlayer == null || player == null) return;
		boolean otherLevel = serverPlayer.serverLevel().dimension() != level.dimension();
		if (!otherLevel && serverPlayer == shownServerPlayer) return;
		level.removeEntity(player.getId(), Entity.RemovalReason.DISCARDED);
		if (otherLevel) setLevel(serverPlayer.serverLevel());
		spawnLocalPlayer(serverPlayer);
	}

	/** Leaves the server: LoggingOut, the server logs the player out, the level and player are dropped. */
	public void disconnect() {
		if (level == null) return;
		NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(gameMode, player));
		ServerPlayer serverPlayer = gameMode.serverPlayer();
		InProcessNetwork.disconnect();
		if (serverPlayer != null) singleplayerServer.getPlayerList().remove(serverPlayer);
		setScreen(null);
		// The game goes to its next screen, which lets go of every key held in the world.
		KeyMapping.releaseAll();
		soundManager.stop();
		particleEngine.setLevel(null);
		level = null;
		player = null;
		gameMode = null;
		crosshairPickEntity = null;
		hitResult = null;
		singleplayerServer = null;
		shownServerPlayer = null;
	}

	public boolean isSingleplayer() {
		return singleplayerServer != null;
	}

	// ---- tick

	/**
	 * One client tick: the server's packets, ClientTickEvent.Pre, the player's game mode, the crosshair target, the
	 * open screen, the key bindings, the level's entities and time, sounds, particles, ClientTickEvent.Post.
	 */
	public void tick() {
		clientTickCount++;
		if (rightClickDelay > 0) rightClickDelay--;
		boolean paused = isPaused();
		// The game handles the respawn (or level change) in order with the packets: what follows it reaches the new player.
		if (level != null && !paused) followServerPlayer();
		InProcessNetwork.handleClientbound();
		timer.setPaused(paused);
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Pre());
		if (level != null && !paused) gameMode.tick();
		if (level != null && player != null) {
			// Runs may tick without drawing frames: the camera still follows the player, for what reads it.
			CameraType type = options.getCameraType();
			gameRenderer.getMainCamera().setup(level, player, !type.isFirstPerson(), type.isMirrored(), 1.0F);
		}
		pick(1.0F);
		if (screen != null) screen.tick();
		if (screen == null && player != null) handleKeybinds();
		if (level != null) {
			if (!paused) {
				level.tickEntities();
				level.tick();
			}
			soundManager.tick(paused);
			if (!paused) particleEngine.tick();
		} else {
			soundManager.tick(paused);
		}
		NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
	}

	/**
	 * Only the perspective, hotbar, drop, attack and use bindings act in this stub; the game also
	 * handles inventory, chat, hand swap and more here.
	 */
	private void handleKeybinds() {
		while (options.keyTogglePerspective.consumeClick()) options.setCameraType(options.getCameraType().cycle());
		for (int i = 0; i < 9; i++) {
			if (options.keyHotbarSlots[i].consumeClick() && !player.isSpectator()) player.getInventory().selected = i;
		}
		while (options.keyDrop.consumeClick()) {
			// The drop key always passes false here, so it drops one item; the game passes whether
			// Control is held, which drops the whole stack.
			if (!player.isSpectator()) player.drop(false);
		}
		if (player.isUsingItem()) {
			if (!options.keyUse.isDown()) gameMode.releaseUsingItem(player);
			while (options.keyAttack.consumeClick()) {
			}
			while (options.keyUse.consumeClick()) {
			}
		} else {
			while (options.keyAttack.consumeClick()) startAttack();
			while (options.keyUse.consumeClick()) startUseItem();
		}
		if (options.keyUse.isDown() && rightClickDelay == 0 && !player.isUsingItem()) startUseItem();
	}

	/**
	 * This stub attacks at once and never starts breaking a block, so a block target only gets a
	 * swing; the game under NeoForge first posts InputEvent.InteractionKeyMappingTriggered and
	 * keeps a miss cooldown.
	 */
	private void startAttack() {
		if (player.isSpectator()) return;
		if (crosshairPickEntity != null) {
			gameMode.attack(player, crosshairPickEntity);
		} else {
			player.swing(InteractionHand.MAIN_HAND);
		}
	}

	/**
	 * No InputEvent.InteractionKeyMappingTriggered is posted before each hand's use here, unlike
	 * the game under NeoForge, which lets listeners cancel it.
	 */
	private void startUseItem() {
		rightClickDelay = 4;
		for (InteractionHand hand : InteractionHand.values()) {
			// An entity under the crosshair is interacted with first (empty hand or not).
			if (crosshairPickEntity != null) {
				// Only interact is tried; the game first calls interactAt with the exact hit point
				// and falls back to interact when that does not consume the action.
				InteractionResult result = gameMode.interact(player, crosshairPickEntity, hand);
				if (result.consumesAction()) {
					if (result.shouldSwing()) player.swing(hand);
					return;
				}
			}
			// Then the block under the crosshair (the block's use, then the item's use on it).
			if (hitResult instanceof net.minecraft.world.phys.BlockHitResult blockHit && hitResult.getType() == HitResult.Type.BLOCK) {
				InteractionResult result = gameMode.useItemOn(player, hand, blockHit);
				if (result.consumesAction()) {
					if (result.shouldSwing()) player.swing(hand);
					return;
				}
				if (result == InteractionResult.FAIL) return;
			}
			ItemStack stack = player.getItemInHand(hand);
			if (stack.isEmpty()) continue;
			InteractionResult result = gameMode.useItem(player, hand);
			if (result.consumesAction()) {
				if (result.shouldSwing()) player.swing(hand);
				return;
			}
		}
	}

	/** The block and entity under the crosshair, within the player's reach (its block and entity interaction ranges). */
	public void pick(float partialTick) {
		crosshairPickEntity = null;
		hitResult = null;
		if (player == null || level == null) return;
		Vec3 eye = player.getEyePosition(partialTick);
		Vec3 view = player.getViewVector(partialTick);
		double blockReach = player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE);
		double entityReach = player.getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE);
		hitResult = level.clip(new ClipContext(eye, eye.add(view.scale(blockReach)), ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
		double limitSq = hitResult.getType() == HitResult.Type.MISS ? entityReach * entityReach
				: Math.min(entityReach * entityReach, hitResult.getLocation().distanceToSqr(eye));
		Vec3 end = eye.add(view.scale(entityReach));
		AABB search = player.getBoundingBox().expandTowards(view.scale(entityReach)).inflate(1.0);
		Entity best = null;
		Vec3 bestAt = null;
		double bestSq = limitSq;
		for (Entity entity : level.getEntities(player, search, e -> !e.isSpectator() && e.isPickable())) {
			AABB box = entity.getBoundingBox().inflate(entity.getPickRadius());
			if (box.contains(eye)) {
				best = entity;
				bestAt = eye;
				bestSq = 0.0;
				continue;
			}
			Optional<Vec3> at = box.clip(eye, end);
			if (at.isPresent() && eye.distanceToSqr(at.get()) < bestSq) {
				best = entity;
				bestAt = at.get();
				bestSq = eye.distanceToSqr(at.get());
			}
		}
		if (best != null) {
			hitResult = new EntityHitResult(best, bestAt);
			crosshairPickEntity = best;
		}
	}

	// ---- frame

	/**
	 * One frame drawn partialTick into the next tick: the level (camera, RenderLevelStageEvent stages, entities
	 * through their renderers, block entities, particles, first-person hands), the HUD layers and the open screen.
	 * Returns the GuiGraphics that recorded the HUD and screen; the buffer source then holds this frame's draws.
	 */
	public GuiGraphics renderFrame(float partialTick) {
		frameCount++;
		renderBuffers.bufferSource().clearDraws();
		timer.advance(partialTick, partialTick);
		float frameTick = timer.getGameTimeDeltaPartialTick(true);
		if (level != null && player != null) renderLevel(frameTick);
		GuiGraphics graphics = new GuiGraphics(this, renderBuffers.bufferSource());
		if (level != null) gui.render(graphics, timer);
		if (screen != null) {
			double mouseX = mouseHandler.xpos() * window.getGuiScaledWidth() / window.getWidth();
			double mouseY = mouseHandler.ypos() * window.getGuiScaledHeight() / window.getHeight();
			screen.render(graphics, (int) mouseX, (int) mouseY, frameTick);
		}
		graphics.flush();
		return graphics;
	}

	private void renderLevel(float partialTick) {
		Camera camera = gameRenderer.getMainCamera();
		CameraType cameraType = options.getCameraType();
		camera.setup(level, player, !cameraType.isFirstPerson(), cameraType.isMirrored(), partialTick);
		ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
				new ViewportEvent.ComputeCameraAngles(camera, partialTick, camera.getYRot(), camera.getXRot(), 0.0F));
		camera.setAnglesInternal(angles.getYaw(), angles.getPitch());
		Matrix4f modelView = new Matrix4f().rotationZ(angles.getRoll() * Mth.DEG_TO_RAD)
				.rotateX(camera.getXRot() * Mth.DEG_TO_RAD).rotateY((camera.getYRot() + 180.0F) * Mth.DEG_TO_RAD);
		float renderDistance = options.getEffectiveRenderDistance() * 16.0F;
		Matrix4f projection = new Matrix4f().perspective(options.fov().get() * Mth.DEG_TO_RAD,
				(float) window.getWidth() / window.getHeight(), 0.05F, renderDistance * 4.0F);
		RenderSystem.setProjectionMatrix(projection, VertexSorting.DISTANCE_TO_ORIGIN);
		Vec3 cam = camera.getPosition();
		Frustum frustum = new Frustum(modelView, projection);
		frustum.prepare(cam.x, cam.y, cam.z);
		PoseStack poseStack = new PoseStack();
		MultiBufferSource.BufferSource buffers = renderBuffers.bufferSource();
		entityRenderDispatcher.prepare(level, camera, crosshairPickEntity);
		blockEntityRenderDispatcher.prepare(level, camera);
		int renderTick = clientTickCount;

		// The sky, in sky fog.
		RenderSystem.setShaderFogStart(0.0F);
		// The fog distances are set directly here; the game computes them each frame from the
		// fluid the camera is in, blindness and NeoForge's ViewportEvent.RenderFog.
		RenderSystem.setShaderFogEnd(renderDistance);
		// No sky, terrain or weather is drawn in this stub, so the stages are posted around
		// nothing, whereas the game draws each block layer just before the stage after it.
		stage(RenderLevelStageEvent.Stage.AFTER_SKY, poseStack, modelView, projection, renderTick, camera, frustum);

		// The rest of the level, in terrain fog, with the camera on the model-view stack.
		RenderSystem.setShaderFogStart(renderDistance - Mth.clamp(renderDistance / 10.0F, 4.0F, 64.0F));
		RenderSystem.setShaderFogEnd(renderDistance);
		Matrix4fStack modelViewStack = RenderSystem.getModelViewStack();
		modelViewStack.pushMatrix();
		modelViewStack.mul(modelView);
		RenderSystem.applyModelViewMatrix();
		try {
			stage(RenderLevelStageEvent.Stage.AFTER_SOLID_BLOCKS, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_MIPPED_BLOCKS_BLOCKS, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_CUTOUT_BLOCKS, poseStack, modelView, projection, renderTick, camera, frustum);

			for (Entity entity : level.entitiesForRendering()) {
				if (entity == camera.getEntity() && !camera.isDetached()) continue;
				if (!entityRenderDispatcher.shouldRender(entity, frustum, cam.x, cam.y, cam.z)) continue;
				renderEntity(entity, cam, partialTick, poseStack, buffers);
			}
			buffers.endBatch();
			stage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, poseStack, modelView, projection, renderTick, camera, frustum);

			for (BlockEntity blockEntity : level.blockEntitiesNear(cam, (int) renderDistance)) {
				BlockPos pos = blockEntity.getBlockPos();
				poseStack.pushPose();
				poseStack.translate(pos.getX() - cam.x, pos.getY() - cam.y, pos.getZ() - cam.z);
				blockEntityRenderDispatcher.render(blockEntity, partialTick, poseStack, buffers);
				poseStack.popPose();
			}
			buffers.endBatch();
			stage(RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_TRIPWIRE_BLOCKS, poseStack, modelView, projection, renderTick, camera, frustum);

			particleEngine.render(camera, partialTick, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_PARTICLES, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_WEATHER, poseStack, modelView, projection, renderTick, camera, frustum);
			stage(RenderLevelStageEvent.Stage.AFTER_LEVEL, poseStack, modelView, projection, renderTick, camera, frustum);
		} finally {
			modelViewStack.popMatrix();
			RenderSystem.applyModelViewMatrix();
		}

		if (cameraType.isFirstPerson() && !options.hideGui) {
			// The hands are drawn without view bobbing or a hand field of view here; the game
			// applies both with its own projection.
			entityRenderDispatcher.getItemInHandRenderer().renderHandsWithItems(partialTick, new PoseStack(), buffers, player,
					entityRenderDispatcher.getPackedLightCoords(player, partialTick));
			buffers.endBatch();
		}
	}

	private void renderEntity(Entity entity, Vec3 cam, float partialTick, PoseStack poseStack, MultiBufferSource buffers) {
		if (entity.tickCount == 0) {
			entity.xOld = entity.getX();
			entity.yOld = entity.getY();
			entity.zOld = entity.getZ();
		}
		double x = Mth.lerp(partialTick, entity.xOld, entity.getX());
		double y = Mth.lerp(partialTick, entity.yOld, entity.getY());
		double z = Mth.lerp(partialTick, entity.zOld, entity.getZ());
		float yaw = Mth.lerp(partialTick, entity.yRotO, entity.getYRot());
		entityRenderDispatcher.render(entity, x - cam.x, y - cam.y, z - cam.z, yaw, partialTick, poseStack, buffers,
				entityRenderDispatcher.getPackedLightCoords(entity, partialTick));
	}

	private void stage(RenderLevelStageEvent.Stage stage, PoseStack poseStack, Matrix4f modelView, Matrix4f projection, int renderTick,
			Camera camera, Frustum frustum) {
		NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, poseStack, modelView, projection, renderTick, timer, camera, frustum));
	}

	// ---- screens

	public void setScreen(@Nullable Screen newScreen) {
		// No ScreenEvent.Opening or Closing is posted here, so listeners can neither replace nor
		// cancel the screen, unlike the game under NeoForge.
		if (screen != null) screen.removed();
		screen = newScreen;
		if (newScreen != null) {
			newScreen.added();
			mouseHandler.releaseMouse();
			KeyMapping.releaseAll();
			newScreen.init(this, window.getGuiScaledWidth(), window.getGuiScaledHeight());
		} else {
			mouseHandler.grabMouse();
		}
	}

	/** The game pauses in single player while a screen that pauses is open. */
	public boolean isPaused() {
		// Opening the world to LAN does not lift the pause here; the game pauses only while the
		// integrated server is not published.
		return isSingleplayer() && screen != null && screen.isPauseScreen();
	}

	// ---- parts

	public Window getWindow() {
		return window;
	}

	public DeltaTracker getTimer() {
		return timer;
	}

	public SoundManager getSoundManager() {
		return soundManager;
	}

	public RenderBuffers renderBuffers() {
		return renderBuffers;
	}

	public ModelManager getModelManager() {
		return modelManager;
	}

	public ItemRenderer getItemRenderer() {
		return itemRenderer;
	}

	public EntityRenderDispatcher getEntityRenderDispatcher() {
		return entityRenderDispatcher;
	}

	public BlockEntityRenderDispatcher getBlockEntityRenderDispatcher() {
		return blockEntityRenderDispatcher;
	}

	public EntityModelSet getEntityModels() {
		return entityModels;
	}
}
