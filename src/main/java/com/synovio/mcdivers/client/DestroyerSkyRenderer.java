/*
 * Draws one distant destroyer per qualifying player in the sky around the camera, sized from the
 * captured terrain fog so each hull spans a fixed angle. captureTerrainFog must run before render,
 * and render bails out until it has. render chooses the players, places and orients each ship
 * relative to the camera, steps the turret state and culls against the frustum. Drawing happens at
 * AFTER_ENTITIES when a shader pack is in use. Otherwise it happens at AFTER_SKY through
 * drawInSky, which fits a private depth range around the ships and then writes their depth again
 * at scene scale. drawShips draws the layers in order: hull and turrets, own-ship decals, names,
 * glow and blinking lights with flash halos, then muzzle cones.
 */
package com.synovio.mcdivers.client;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.synovio.mcdivers.client.render.LevelStage;
import com.synovio.mcdivers.client.render.MuzzleFlash;
import com.synovio.mcdivers.client.render.ObjParts;
import com.synovio.mcdivers.client.render.ShipRenderTypes;
import com.synovio.mcdivers.destroyer.SuperDestroyer;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.lwjgl.opengl.GL11;

public final class DestroyerSkyRenderer {
    /**
     * Apparent length of a hull in degrees of view, used to derive the model scale in render.
     */
    private static final double ANGULAR_LENGTH = 14.0D;
    /**
     * Bounds for the camera-to-ship distance; a fog-derived distance below MIN_DISTANCE skips the
     * frame, and one above MAX_DISTANCE is clamped to it.
     */
    private static final double MAX_DISTANCE = 300.0D;
    private static final double MIN_DISTANCE = 24.0D;
    /**
     * Hull tint at full daylight and full night; render interpolates between them from the sky
     * darkening.
     */
    private static final float DAY_BRIGHTNESS = 0.80F;
    private static final float NIGHT_BRIGHTNESS = 0.22F;
    /**
     * Model-space hull length and bounding radius; both are multiplied by the scale to get world
     * sizes.
     */
    private static final float SHIP_LENGTH = 8.0F;
    private static final float SHIP_RADIUS = 4.8F;
    private static final float BEAM_OUT = 0.72F;
    private static final float NAME_BAND_BOTTOM = 0.21F;
    private static final float NAME_BAND_TOP = 0.38F;
    /**
     * Model-space z where the name text meets the stern end of its band, on both sides of the
     * hull.
     */
    private static final float NAME_STERN_Z = -0.60F;
    /**
     * Longest a name may run in model units; longer names get a smaller font pixel.
     */
    private static final float NAME_MAX_LENGTH = 3.2F;
    private static final int NAME_COLOR = 0xFFE8C23A;
    /**
     * Lights are on for BLINK_ON ticks out of every BLINK_PERIOD.
     */
    private static final int BLINK_PERIOD = 30;
    private static final int BLINK_ON = 4;
    /**
     * Padding on the fitted depth range, as a multiple of the cull radius, so hull parts near the
     * bounding sphere are not clipped.
     */
    private static final float DEPTH_MARGIN = 1.25F;
    /**
     * Scratch stack for halo quads; it is reset with setIdentity before each use, so it carries
     * nothing between halos.
     */
    private static final PoseStack BILLBOARD = new PoseStack();
    /**
     * -1 means no fog has been captured yet, and render returns while the start is negative.
     */
    private static float terrainFogStart = -1.0F;
    private static float terrainFogEnd = -1.0F;

    private DestroyerSkyRenderer() {
    }

    /**
     * Reads whatever fog range the render system holds at the time of the call; render derives the
     * ship distance from it, so it belongs where terrain fog is set.
     */
    public static void captureTerrainFog() {
        terrainFogStart = RenderSystem.getShaderFogStart();
        terrainFogEnd = RenderSystem.getShaderFogEnd();
    }

    public static void render(RenderLevelStageEvent event) {
        var minecraft = Minecraft.getInstance();
        var level = minecraft.level;
        if (level == null || minecraft.player == null || !SuperDestroyer.hasSky(level) || !ClientConfig.SHOW_DESTROYERS.get()
                || terrainFogStart < 0.0F) {
            return;
        }
        boolean shaderPack = ShaderPacks.inUse();
        // Exactly one stage per frame draws the ships, so every other stage event returns here.
        if (event.getStage() != (shaderPack ? RenderLevelStageEvent.Stage.AFTER_ENTITIES : RenderLevelStageEvent.Stage.AFTER_SKY)) {
            return;
        }
        // The distance stays inside the fog. For example, a fog of 192..256 gives min(153.6, 128)
        // = 128 blocks. A fog start of 20 gives 16, which is under MIN_DISTANCE, so nothing is
        // drawn.
        double distance = Math.min(MAX_DISTANCE, Math.min(terrainFogStart * 0.80D, terrainFogEnd * 0.50D));
        if (distance < MIN_DISTANCE) {
            return;
        }
        var owners = shipOwners(minecraft, level);
        float partialTick = ClientTime.partialTick();
        long dayTime = level.getDayTime();
        double highResTime = dayTime + partialTick;
        // Chord length for the angle at this distance, divided by the model length. At 128 blocks,
        // 2*128*tan(7°) is about 31.4 blocks, so the scale is about 3.93.
        float scale = (float) (2.0D * distance * Math.tan(Math.toRadians(ANGULAR_LENGTH * 0.5D)) / SHIP_LENGTH);
        var frustum = event.getFrustum();
        var cameraPos = event.getCamera().getPosition();
        double cullRadius = SHIP_RADIUS * scale;
        // Ship placement and rotation follow day time, while flashes and blinking follow game
        // time.
        long gameTime = level.getGameTime();
        double flashTime = gameTime + partialTick;
        var ships = new ArrayList<Ship>();
        for (var owner : owners) {
            long seed = SuperDestroyer.seedOf(owner);
            var offset = SuperDestroyer.direction(seed, dayTime, partialTick).scale(distance);
            var rotation = rotation(seed, highResTime);
            // Turret state is updated for every owner before culling, so off-screen ships keep
            // advancing their guns.
            DestroyerTurrets.update(seed, DestroyerTurrets.beaconFor(seed, cameraPos, partialTick), offset, rotation, scale,
                    flashTime);
            // Offsets are relative to the camera, so each ship stays the same distance away
            // however the player moves.
            Vec3 world = cameraPos.add(offset);
            if (frustum.isVisible(new AABB(world, world).inflate(cullRadius))) {
                var name = SuperDestroyer.nameComponent(owner);
                // The list keeps the order of shipOwners, so the local player's ship comes first
                // whenever it survives culling.
                ships.add(new Ship(seed, offset, rotation, owner == minecraft.player, name != null ? name.getString() : ""));
            }
        }
        // Called after all updates this frame, so flashes of ships no longer listed can be
        // dropped.
        DestroyerTurrets.forgetStale(flashTime);
        if (ships.isEmpty()) {
            return;
        }
        // Maps a sky darkening of 0.2 to 0 and 1.0 to 1. For example, 0.6 gives 0.5, and the
        // brightness becomes 0.22 + 0.5*0.58 = 0.51. Mth.lerp does not clamp.
        float fade = (level.getSkyDarken(partialTick) - 0.20F) / (1.0F - 0.20F);
        float brightness = Mth.lerp(fade, NIGHT_BRIGHTNESS, DAY_BRIGHTNESS);
        var poseStack = event.getPoseStack();
        var buffer = minecraft.renderBuffers().bufferSource();
        if (shaderPack) {
            // With a shader pack the ships are drawn directly at the entity stage.
            drawShips(minecraft, poseStack, buffer, ships, scale, brightness, gameTime, flashTime);
            return;
        }
        // Vanilla: draw in the sky stage with the camera set up by LevelStage.
        boolean translated = LevelStage.pushCamera(event);
        try {
            drawInSky(event, level, poseStack, buffer, ships, scale, cullRadius, brightness, gameTime, flashTime);
        } finally {
            LevelStage.popCamera(translated);
        }
    }

    /**
     * Draws the ships in the sky stage with a projection whose depth range is fitted around them,
     * then clears depth and writes their silhouettes with the scene projection.
     */
    private static void drawInSky(RenderLevelStageEvent event, ClientLevel level, PoseStack poseStack,
            MultiBufferSource.BufferSource buffer, List<Ship> ships, float scale, double cullRadius,
            float brightness, long gameTime, double flashTime) {
        var minecraft = Minecraft.getInstance();
        var view = LevelStage.view(event);
        // View-space z is negative in front of the camera, so -near.z is the ship's depth. Each
        // depth is padded by the cull radius times DEPTH_MARGIN. A ship at depth 128 with radius
        // 18.9 gives a range of about 104.4..151.6.
        float ahead = Float.MAX_VALUE;
        float beyond = 0.0F;
        for (var ship : ships) {
            var near = view.transformPosition((float) ship.offset().x, (float) ship.offset().y,
                    (float) ship.offset().z, new Vector3f());
            ahead = Math.min(ahead, -near.z - (float) cullRadius * DEPTH_MARGIN);
            beyond = Math.max(beyond, -near.z + (float) cullRadius * DEPTH_MARGIN);
        }
        var projection = RenderSystem.getProjectionMatrix();
        // The near plane is kept at 0.05 or more, because padding can push it behind the camera
        // when a ship is close.
        var shipProjection = withDepthRange(projection, Math.max(ahead, 0.05F), beyond);
        RenderSystem.backupProjectionMatrix();
        RenderSystem.setProjectionMatrix(shipProjection, RenderSystem.getVertexSorting());
        // Push the fog start out so the ships are not fogged.
        float fogStart = RenderSystem.getShaderFogStart();
        RenderSystem.setShaderFogStart(Float.MAX_VALUE);
        // Dimensions with constant ambient light get the Nether lighting setup, and all others get
        // the normal level lighting, matching how the world itself is shaded.
        if (level.effects().constantAmbientLight()) {
            Lighting.setupNetherLevel();
        } else {
            Lighting.setupLevel();
        }
        try {
            drawShips(minecraft, poseStack, buffer, ships, scale, brightness, gameTime, flashTime);
        } finally {
            // Fog start and projection are restored in finally, because the terrain drawn after
            // this stage depends on both.
            RenderSystem.setShaderFogStart(fogStart);
            RenderSystem.restoreProjectionMatrix();
        }
        // Clear depth and write the ships' silhouettes with the restored projection.
        RenderSystem.depthMask(true);
        RenderSystem.clear(GL11.GL_DEPTH_BUFFER_BIT, Minecraft.ON_OSX);
        var depth = buffer.getBuffer(ShipRenderTypes.HULL_DEPTH);
        for (var ship : ships) {
            pushShip(poseStack, ship, scale);
            ObjParts.render(poseStack, depth, ship.own() ? ObjParts.SHIP : ObjParts.SHIP_LOD, LightTexture.FULL_BRIGHT,
                    OverlayTexture.NO_OVERLAY);
            DestroyerTurrets.render(poseStack, depth, ship.seed(), LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    1.0F, 1.0F, 1.0F);
            poseStack.popPose();
        }
        buffer.endBatch(ShipRenderTypes.HULL_DEPTH);
    }

    /**
     * The projection with its depth range replaced by near..far. The z row is rebuilt from the w
     * row, using the dominant axis to recover the old depth factor, so off-centre projections
     * survive too.
     */
    static Matrix4f withDepthRange(Matrix4f projection, float near, float far) {
        // JOML mCR names column C, row R, so w0..w3 are the clip-w row. The z row is modelled as
        // -factor * w row plus offset in the last column.
        float w0 = projection.m03();
        float w1 = projection.m13();
        float w2 = projection.m23();
        float w3 = projection.m33();
        float factor;
        // The factor is divided out of the w entry with the largest magnitude, which avoids
        // dividing by a near-zero entry when the projection is tilted or off-centre.
        if (Math.abs(w2) >= Math.abs(w0) && Math.abs(w2) >= Math.abs(w1)) {
            factor = -projection.m22() / w2;
        } else if (Math.abs(w1) >= Math.abs(w0)) {
            factor = -projection.m12() / w1;
        } else {
            factor = -projection.m02() / w0;
        }
        float offset = projection.m32() + factor * w3;
        // Standard OpenGL depth terms for the new range. For near 104.4 and far 151.6 they are
        // about -5.42 and -670.6.
        float newFactor = (far + near) / (near - far);
        float newOffset = 2.0F * far * near / (near - far);
        // Scaling the whole z row by ratio and adding shift times the w row leaves -newFactor * w
        // row plus newOffset, while keeping any off-axis terms in proportion. This needs a nonzero
        // old offset and near < far.
        float ratio = newOffset / offset;
        float shift = ratio * factor - newFactor;
        return new Matrix4f(projection)
                .m02(ratio * projection.m02() + shift * w0)
                .m12(ratio * projection.m12() + shift * w1)
                .m22(ratio * projection.m22() + shift * w2)
                .m32(ratio * projection.m32() + shift * w3);
    }

    private static void drawShips(Minecraft minecraft, PoseStack poseStack, MultiBufferSource.BufferSource buffer,
            List<Ship> ships, float scale, float brightness, long gameTime, double flashTime) {
        int light = LightTexture.FULL_BRIGHT;
        int overlay = OverlayTexture.NO_OVERLAY;
        // All hulls and turrets share one batch with a slight blue lift; only the local player's
        // ship uses the full model, and the others use the LOD model.
        var hull = buffer.getBuffer(ShipRenderTypes.HULL);
        for (var ship : ships) {
            pushShip(poseStack, ship, scale);
            ObjParts.render(poseStack, hull, ship.own() ? ObjParts.SHIP : ObjParts.SHIP_LOD, light, overlay,
                    brightness, brightness, brightness * 1.06F);
            DestroyerTurrets.render(poseStack, hull, ship.seed(), light, overlay, brightness, brightness,
                    brightness * 1.06F);
            poseStack.popPose();
        }
        buffer.endBatch(ShipRenderTypes.HULL);
        // Safe because render returns on an empty list. If the own ship was culled, the first
        // entry belongs to another player and no decals are drawn.
        var ownShip = ships.get(0);
        if (ownShip.own()) {
            pushShip(poseStack, ownShip, scale);
            // Decals only on the local player's own ship, which is always listed first.
            ObjParts.render(poseStack, buffer.getBuffer(ShipRenderTypes.DECALS), ObjParts.SHIP_DECALS, light, overlay,
                    brightness, brightness, brightness * 1.06F);
            buffer.endBatch(ShipRenderTypes.DECALS);
            poseStack.popPose();
        }
        for (var ship : ships) {
            pushShip(poseStack, ship, scale);
            drawName(poseStack, buffer, minecraft.font, ship.name());
            poseStack.popPose();
        }
        // Flushes the text buffers filled by drawName before the glow pass starts.
        buffer.endLastBatch();

        var glow = buffer.getBuffer(ShipRenderTypes.GLOW);
        boolean flashing = false;
        for (var ship : ships) {
            pushShip(poseStack, ship, scale);
            ObjParts.render(poseStack, glow, ship.own() ? ObjParts.SHIP_GLOW : ObjParts.SHIP_GLOW_LOD, light, overlay);
            // Blinking lights, offset by seed so ships do not blink in sync.
            if (Math.floorMod(gameTime + (ship.seed() & 0xFFL), BLINK_PERIOD) < BLINK_ON) {
                ObjParts.render(poseStack, glow, ObjParts.SHIP_LIGHTS, light, overlay);
            }
            flashing |= drawFlashHalos(poseStack, glow, ship, flashTime, scale);
            poseStack.popPose();
        }
        buffer.endBatch(ShipRenderTypes.GLOW);
        // Muzzle cones only while some flash is still young.
        if (flashing) {
            for (var ship : ships) {
                drawMuzzleFlashes(poseStack, buffer, ship, flashTime, scale);
            }
            buffer.endLastBatch();
        }
    }

    // Glow halos at each glowing muzzle, drawn unrotated at the muzzle's position; returns whether
    // any flash is young enough for a muzzle cone.
    private static boolean drawFlashHalos(PoseStack poseStack, VertexConsumer glow, Ship ship, double flashTime,
            float scale) {
        boolean any = false;
        for (var flash : DestroyerFlashes.flashes()) {
            // Only this ship's flashes that DestroyerFlashes still counts as glowing get a halo.
            if (flash.seed() != ship.seed() || !DestroyerFlashes.glowing(flash, flashTime)) {
                continue;
            }
            float age = (float) (flashTime - flash.startTick());
            any |= age < DestroyerFlashes.MUZZLE_TICKS;
            // Quadratic falloff to zero.
            float fade = 1.0F - age / DestroyerFlashes.HALO_TICKS;
            float alpha = DestroyerFlashes.HALO_PEAK * fade * fade;
            poseStack.pushPose();
            // The muzzle is posed only to read its position, then popped. The halo keeps that
            // point but none of the muzzle's orientation or the ship's scale, which is why the
            // size is multiplied by scale.
            DestroyerTurrets.poseMuzzle(poseStack, ship.seed(), flash.muzzle());
            var world = poseStack.last().pose().transformPosition(0.0F, 0.0F, 0.0F, new Vector3f());
            poseStack.popPose();
            float size = (flash.heavy() ? DestroyerFlashes.HALO_SIZE_HEAVY : DestroyerFlashes.HALO_SIZE_LIGHT) * scale;
            BILLBOARD.setIdentity();
            BILLBOARD.translate(world.x, world.y, world.z);
            BILLBOARD.scale(size, size, size);
            ObjParts.render(BILLBOARD, glow, ObjParts.SHIP_FLASH, LightTexture.FULL_BRIGHT, OverlayTexture.NO_OVERLAY,
                    alpha, alpha, alpha);
        }
        return any;
    }

    private static void drawMuzzleFlashes(PoseStack poseStack, MultiBufferSource buffer, Ship ship, double flashTime,
            float scale) {
        for (var flash : DestroyerFlashes.flashes()) {
            double age = flashTime - flash.startTick();
            // Cones show for ages in [0, MUZZLE_TICKS); a flash that starts later in the frame is
            // skipped.
            if (flash.seed() != ship.seed() || age < 0.0D || age >= DestroyerFlashes.MUZZLE_TICKS) {
                continue;
            }
            // Each cone gets the full ship and muzzle pose, so it points along the barrel, unlike
            // the halos.
            pushShip(poseStack, ship, scale);
            DestroyerTurrets.poseMuzzle(poseStack, ship.seed(), flash.muzzle());
            float size = flash.heavy() ? DestroyerFlashes.MUZZLE_SIZE_HEAVY : DestroyerFlashes.MUZZLE_SIZE_LIGHT;
            // Seed changes with each whole tick of the flash's age.
            MuzzleFlash.render(poseStack, buffer, size, (int) (flash.startTick() * 31L + flash.muzzle() + (long) age));
            poseStack.popPose();
        }
    }

    /** One ship as the renderer sees it: where it is this frame and who it belongs to. */
    private record Ship(long seed, Vec3 offset, Quaternionf rotation, boolean own, String name) {
    }

    /**
     * Yaw is 180 minus the heading in degrees. Roll sways within ±1.5°, with a period of about
     * 1885 ticks (2π·300) and a phase set by the seed.
     */
    private static Quaternionf rotation(long seed, double highResTime) {
        return new Quaternionf()
                .rotationY((180.0F - SuperDestroyer.heading(seed, highResTime)) * Mth.DEG_TO_RAD)
                .rotateZ((float) Math.sin(highResTime / 300.0D + seed)
                        * 1.5F * Mth.DEG_TO_RAD);
    }

    /**
     * Translates, then rotates, then scales, so model units are rotated and scaled about the
     * ship's centre. Every call must be matched by popPose.
     */
    private static void pushShip(PoseStack poseStack, Ship ship, float scale) {
        poseStack.pushPose();
        poseStack.translate(ship.offset().x, ship.offset().y, ship.offset().z);
        poseStack.mulPose(ship.rotation());
        poseStack.scale(scale, scale, scale);
    }

    private static void drawName(PoseStack poseStack, MultiBufferSource buffer, Font font, String name) {
        int textWidth = font.width(name);
        // Empty names, including the "" used when a player has no name component, draw nothing.
        if (textWidth <= 0) {
            return;
        }
        // Caps both the size of a font pixel and the total length. A width of 100 keeps 0.01943
        // per pixel, giving a length of 1.94. A width of 300 drops to 0.01067 per pixel, giving a
        // length of 3.2.
        float pixel = Math.min(0.019428572F, NAME_MAX_LENGTH / textWidth);
        // Raises the text by 3.5 font pixels above 0.295, so the offset grows with the text size.
        float y = 0.295F + 3.5F * pixel;
        float length = textWidth * pixel;
        for (int side = -1; side <= 1; side += 2) {
            poseStack.pushPose();
            // A +90° turn about Y runs text toward -z, and a -90° turn runs it toward +z. Starting
            // the -1 side at NAME_STERN_Z - length makes both sides cover the same z span.
            poseStack.translate(side * 0.72300005F, y, side > 0 ? NAME_STERN_Z : NAME_STERN_Z - length);
            poseStack.mulPose(Axis.YP.rotationDegrees(side * 90.0F));
            // Y is flipped because font coordinates grow downward.
            poseStack.scale(pixel, -pixel, pixel);
            // POLYGON_OFFSET mode nudges the text toward the camera so it does not z-fight with
            // the hull it lies on.
            font.drawInBatch(name, 0.0F, 0.0F, NAME_COLOR, false, poseStack.last().pose(), buffer,
                    Font.DisplayMode.POLYGON_OFFSET, 0, LightTexture.FULL_BRIGHT);
            poseStack.popPose();
        }
    }

    /**
     * Players whose ships are drawn: the local player's own first, if it has one, then the
     * nearest other players up to the configured cap.
     */
    static List<Player> shipOwners(Minecraft minecraft, ClientLevel level) {
        var owners = new ArrayList<Player>();
        // A seed of 0 means the player has no ship.
        if (SuperDestroyer.seedOf(minecraft.player) != 0L) {
            owners.add(minecraft.player);
        }
        int cap = ClientConfig.MAX_OTHER_DESTROYERS.get();
        if (ClientConfig.SHOW_OTHER_DESTROYERS.get() && cap > 0) {
            // Other players are ordered by squared distance to the local player, and the cap
            // counts only them. A disabled toggle or a cap of 0 or less leaves only the own ship.
            level.players().stream()
                    .filter(player -> player != minecraft.player && SuperDestroyer.seedOf(player) != 0L)
                    .sorted(Comparator.comparingDouble(player -> player.distanceToSqr(minecraft.player)))
                    .limit(cap)
                    .forEach(owners::add);
        }
        return owners;
    }

    /** The seeds of the ships being drawn. */
    static List<Long> shipSeeds(Minecraft minecraft, ClientLevel level) {
        // Seeds come out in the same order as shipOwners, own ship first.
        return shipOwners(minecraft, level).stream().map(SuperDestroyer::seedOf).toList();
    }
}
