/*
 * Registers a fixed list of standalone model locations and draws any of them at the caller's pose.
 * These are the sentry, eagle and pelican parts in the mcdivers namespace. Every factory helper
 * appends its location to ALL, and register hands that list to the model event, so a part must be
 * created during class initialisation to be loadable. render asks flat for the part's vertex
 * arrays, rebuilt whenever the model manager returns a different model, then writes each vertex
 * through the shared POS and NORMAL scratch vectors. register has to run in model registration
 * before any render call can find the part.
 */
package com.synovio.mcdivers.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.synovio.mcdivers.entity.EagleAirframe;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.inventory.InventoryMenu;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Shared loading and drawing of the standalone model parts.
 *
 * <p>A part is baked into its quads and then flattened -- position, UV,
 * normal and light per vertex, each face read once into buffers nobody else
 * mutates.
 */
public final class ObjParts {

    /**
     * Must stay declared above every part field: static fields initialise in textual order, so a
     * part() call that ran before this line would hit a null list.
     */
    private static final List<ResourceLocation> ALL = new ArrayList<>();

    /** Distance past which a part is replaced by its decimated variant. */
    public static final double LOD_DISTANCE = 32.0;

    /**
     * Builds a location under "sentry/" and records it in ALL as a side effect, so each constant
     * below is registered simply by existing.
     */
    private static ResourceLocation part(String name) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("mcdivers", "sentry/" + name);
        ALL.add(loc);
        return loc;
    }

    public static final ResourceLocation POD = part("pod");
    public static final ResourceLocation POD_LOD = part("pod_lod");
    public static final ResourceLocation POD_FULL = part("pod_full");
    public static final ResourceLocation DOOR = part("door");
    public static final ResourceLocation DOOR_LOD = part("door_lod");
    public static final ResourceLocation DRUM = part("drum");
    public static final ResourceLocation DRUM_LOD = part("drum_lod");
    public static final ResourceLocation FLAG_MOUNT = part("flag_mount");
    public static final ResourceLocation FLAG_MOUNT_LOD = part("flag_mount_lod");
    public static final ResourceLocation SUPPLY_MOUNT = part("supply_mount");
    public static final ResourceLocation SUPPLY_MOUNT_LOD = part("supply_mount_lod");
    public static final ResourceLocation TURRET = part("turret");
    public static final ResourceLocation TURRET_LOD = part("turret_lod");
    public static final ResourceLocation GUN_MG = part("gun_mg");
    public static final ResourceLocation GUN_MG_LOD = part("gun_mg_lod");
    public static final ResourceLocation GUN_GATLING = part("gun_gatling");
    public static final ResourceLocation GUN_GATLING_LOD = part("gun_gatling_lod");
    public static final ResourceLocation BARRELS_GATLING = part("barrels_gatling");
    public static final ResourceLocation BARRELS_GATLING_LOD = part("barrels_gatling_lod");
    public static final ResourceLocation BELT_LINK = part("belt_link");
    public static final ResourceLocation DOG_BODY = part("dog_body");
    public static final ResourceLocation DOG_BODY_LOD = part("dog_body_lod");
    public static final ResourceLocation DOG_GUN = part("dog_gun");
    public static final ResourceLocation DOG_GUN_LOD = part("dog_gun_lod");
    public static final ResourceLocation DOG_FAN = part("dog_fan");
    public static final ResourceLocation DOG_FLAME = part("dog_flame");
    public static final ResourceLocation PACK_FRAME = part("pack_frame");
    public static final ResourceLocation PACK_MAG = part("pack_mag");
    public static final ResourceLocation SHIP = part("ship");
    public static final ResourceLocation SHIP_LOD = part("ship_lod");
    public static final ResourceLocation SHIP_DECALS = part("ship_decals");
    public static final ResourceLocation SHIP_GLOW = part("ship_glow");
    public static final ResourceLocation SHIP_GLOW_LOD = part("ship_glow_lod");
    public static final ResourceLocation SHIP_LIGHTS = part("ship_lights");
    public static final ResourceLocation SHIP_FLASH = part("ship_flash");
    public static final ResourceLocation SHIP_TURRET = part("ship_turret");
    public static final ResourceLocation SHIP_GUN = part("ship_gun");
    public static final ResourceLocation SHIP_BARREL = part("ship_barrel");

    // Eagle airframes: four models each -- full, lod, far and glow, in that
    // order, so the first three line up with EagleDetail.
    private static final Map<EagleAirframe, ResourceLocation[]> EAGLE = new EnumMap<>(EagleAirframe.class);

    static {
        for (EagleAirframe airframe : EagleAirframe.values()) {
            // Each airframe yields four locations from one base name: the name itself, then
            // "_lod", "_far" and "_glow", stored at indices 0 to 3.
            String m = airframe.model();
            EAGLE.put(airframe, new ResourceLocation[] {
                    eaglePart(m), eaglePart(m + "_lod"), eaglePart(m + "_far"), eaglePart(m + "_glow")
            });
        }
    }

    private static ResourceLocation eaglePart(String name) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("mcdivers", "eagle/" + name);
        ALL.add(loc);
        return loc;
    }

    /** The model of one airframe at the given detail tier. */
    public static ResourceLocation eagle(EagleAirframe airframe, EagleDetail detail) {
        // Indexes by ordinal, so FULL, LOD and FAR read slots 0, 1 and 2; reordering EagleDetail
        // or the array in the static block would swap tiers.
        return EAGLE.get(airframe)[detail.ordinal()];
    }

    /** The airframe's glow part, stored after the detail tiers. */
    public static ResourceLocation eagleGlow(EagleAirframe airframe) {
        // Slot 3 is the "_glow" entry, outside the range any EagleDetail ordinal can reach.
        return EAGLE.get(airframe)[3];
    }

    private static ResourceLocation pelicanPart(String name) {
        ResourceLocation loc = ResourceLocation.fromNamespaceAndPath("mcdivers", "pelican/" + name);
        ALL.add(loc);
        return loc;
    }

    public static final ResourceLocation PELICAN = pelicanPart("pelican");
    public static final ResourceLocation PELICAN_LOD = pelicanPart("pelican_lod");
    public static final ResourceLocation PELICAN_FAR = pelicanPart("pelican_far");
    public static final ResourceLocation PELICAN_POD_R = pelicanPart("pelican_pod_r");
    public static final ResourceLocation PELICAN_POD_L = pelicanPart("pelican_pod_l");
    public static final ResourceLocation PELICAN_POD_LOD_R = pelicanPart("pelican_pod_lod_r");
    public static final ResourceLocation PELICAN_POD_LOD_L = pelicanPart("pelican_pod_lod_l");
    public static final ResourceLocation PELICAN_POD_FAR_R = pelicanPart("pelican_pod_far_r");
    public static final ResourceLocation PELICAN_POD_FAR_L = pelicanPart("pelican_pod_far_l");
    public static final ResourceLocation PELICAN_RAMP = pelicanPart("pelican_ramp");
    public static final ResourceLocation PELICAN_FLAP_R = pelicanPart("pelican_flap_r");
    public static final ResourceLocation PELICAN_FLAP_L = pelicanPart("pelican_flap_l");
    public static final ResourceLocation PELICAN_GEAR = pelicanPart("pelican_gear");
    public static final ResourceLocation PELICAN_REAR_GEAR = pelicanPart("pelican_rear_gear");
    public static final ResourceLocation PELICAN_BAY = pelicanPart("pelican_bay");
    public static final ResourceLocation PELICAN_GLOW_NAV = pelicanPart("pelican_glow_nav");
    public static final ResourceLocation PELICAN_GLOW_ENGINE = pelicanPart("pelican_glow_engine");
    public static final ResourceLocation PELICAN_GLOW_BAY = pelicanPart("pelican_glow_bay");
    public static final ResourceLocation PELICAN_GLOW_RAMP = pelicanPart("pelican_glow_ramp");
    public static final ResourceLocation PELICAN_GLOW_POD_R = pelicanPart("pelican_glow_pod_r");
    public static final ResourceLocation PELICAN_GLOW_POD_L = pelicanPart("pelican_glow_pod_l");
    public static final ResourceLocation PELICAN_GLOW_POD_ENGINE_R = pelicanPart("pelican_glow_pod_engine_r");
    public static final ResourceLocation PELICAN_GLOW_POD_ENGINE_L = pelicanPart("pelican_glow_pod_engine_l");

    /** The three detail tiers of an airframe, nearest first. The glow part
     * stored after them is not a distance tier. */
    public enum EagleDetail { FULL, LOD, FAR }

    /** Cutout, unculled draw over the block atlas. */
    public static final RenderType SOLID = RenderType.entityCutoutNoCull(InventoryMenu.BLOCK_ATLAS);

    /** Emissive draw over the block atlas. */
    public static final RenderType GLOW = RenderType.eyes(InventoryMenu.BLOCK_ATLAS);

    /**
     * Passed to getQuads only; it is the same instance for every part.
     */
    private static final RandomSource RANDOM = RandomSource.create();
    /**
     * Cache of flattened quads keyed by part, each entry remembering the BakedModel it was read
     * from so flat can detect a replaced model.
     */
    private static final Map<ResourceLocation, Flat> FLAT = new HashMap<>();

    /** Register every part as a standalone model. */
    public static void register(ModelEvent.RegisterAdditional event) {
        // Each location is wrapped as a standalone model location, the same form flat uses to look
        // it up, so both sides must keep using standalone().
        ALL.forEach(p -> event.register(ModelResourceLocation.standalone(p)));
    }

    /** Draw a registered part at the current pose. */
    public static void render(PoseStack stack, VertexConsumer buffer, ResourceLocation part, int light, int overlay) {
        render(stack, buffer, part, light, overlay, 1, 1, 1);
    }

    /** Draw a registered part, tinted. */
    public static void render(PoseStack stack, VertexConsumer buffer, ResourceLocation part,
            int light, int overlay, float r, float g, float b) {
        render(stack, buffer, part, light, overlay, r, g, b, 1);
    }

    /** Draw a registered part, tinted and faded. */
    public static void render(PoseStack stack, VertexConsumer buffer, ResourceLocation part,
            int light, int overlay, float r, float g, float b, float a) {
        Flat flat = flat(part);
        Matrix4f pose = stack.last().pose();
        Matrix3f normal = stack.last().normal();
        float[] p = flat.pos(), u = flat.uv(), n = flat.normal();
        int[] lights = flat.light();
        // lights holds one entry per vertex, four per quad, so its length drives the loop;
        // positions and normals are read at i*3 and UVs at i*2.
        for (int i = 0; i < lights.length; i++) {
            // POS and NORMAL are single shared vectors overwritten on every vertex, so their
            // values must be consumed before the next iteration.
            pose.transformPosition(p[i * 3], p[i * 3 + 1], p[i * 3 + 2], POS);
            normal.transform(n[i * 3], n[i * 3 + 1], n[i * 3 + 2], NORMAL);
            // Vertices without baked light take the given light; the rest take
            // the brighter of baked and given, per block and sky channel.
            int vertexLight = lights[i] == 0 ? light
                    : Math.max(light & 0xFFFF, lights[i] & 0xFFFF) | Math.max(light >>> 16, lights[i] >>> 16) << 16;
            // Worked example of the light merge: given light 0x00F000A0 (sky 0xF0, block 0xA0) and
            // baked 0x000000F0 give block max(0xA0, 0xF0) = 0xF0 and sky max(0xF0, 0) = 0xF0, so
            // the vertex gets 0x00F000F0.
            Vertices.entity(buffer, POS.x, POS.y, POS.z, r, g, b, a, u[i * 2], u[i * 2 + 1],
                    overlay, vertexLight, NORMAL.x, NORMAL.y, NORMAL.z);
        }
    }

    /** The part's quads, resolved against the live model so a resource reload
     * cannot leave a stale readback behind. */
    private static Flat flat(ResourceLocation part) {
        // Looked up on every draw so the cache check below compares against the model currently
        // held by the manager.
        BakedModel model = Minecraft.getInstance().getModelManager().getModel(ModelResourceLocation.standalone(part));
        Flat flat = FLAT.get(part);
        // Reference comparison: any model instance other than the one the entry was built from
        // triggers a fresh read, and the new entry replaces the old one.
        if (flat == null || flat.model() != model) {
            flat = Flat.of(model);
            FLAT.put(part, flat);
        }
        return flat;
    }

    /** Every quad of a part, read once into buffers nobody else mutates. */
    private record Flat(BakedModel model, float[] pos, float[] uv, float[] normal, int[] light) {
        static Flat of(BakedModel model) {
            // Reads the quads with no block state, no side and empty model data, so the part is
            // flattened the same way on every rebuild.
            List<BakedQuad> quads = model.getQuads(null, null, RANDOM, ModelData.EMPTY, null);
            // Every BakedQuad carries four vertices, so all arrays are sized from quads.size() *
            // 4; an empty model gives zero-length arrays and render draws nothing.
            int vertices = quads.size() * 4;
            float[] pos = new float[vertices * 3];
            float[] uv = new float[vertices * 2];
            float[] normal = new float[vertices * 3];
            int[] light = new int[vertices];
            int v = 0;
            for (BakedQuad quad : quads) {
                int[] data = quad.getVertices();
                Vec3i face = quad.getDirection().getNormal();
                for (int i = 0; i < 4; i++, v++) {
                    // Each vertex occupies STRIDE ints in the quad's data, with position, UV,
                    // light and normal at fixed offsets inside that block.
                    int at = i * IQuadTransformer.STRIDE;
                    for (int c = 0; c < 3; c++) {
                        // Position and UV floats are stored as raw int bits in the vertex data,
                        // hence the bit conversion rather than a cast.
                        pos[v * 3 + c] = Float.intBitsToFloat(data[at + IQuadTransformer.POSITION + c]);
                    }
                    uv[v * 2] = Float.intBitsToFloat(data[at + IQuadTransformer.UV0]);
                    uv[v * 2 + 1] = Float.intBitsToFloat(data[at + IQuadTransformer.UV0 + 1]);
                    // The packed light is copied as-is; 0 marks a vertex with no baked light,
                    // which render then replaces with the caller's light.
                    light[v] = data[at + IQuadTransformer.UV2];
                    int packed = data[at + IQuadTransformer.NORMAL];
                    // The normal is packed as three signed bytes from the low end up; dividing by
                    // 127 maps them to about -1..1, e.g. byte 127 gives 1.0 and -64 gives about
                    // -0.504.
                    byte nx = (byte) packed, ny = (byte) (packed >> 8), nz = (byte) (packed >> 16);
                    // An all-zero packed normal means none was baked, so the vertex falls back to
                    // the quad's face direction, e.g. a face pointing up yields (0, 1, 0).
                    boolean real = nx != 0 || ny != 0 || nz != 0;
                    normal[v * 3] = real ? nx / 127f : face.getX();
                    normal[v * 3 + 1] = real ? ny / 127f : face.getY();
                    normal[v * 3 + 2] = real ? nz / 127f : face.getZ();
                }
            }
            return new Flat(model, pos, uv, normal, light);
        }
    }

    /**
     * Scratch vectors reused by every render call to avoid allocating per vertex.
     */
    private static final Vector3f POS = new Vector3f();
    private static final Vector3f NORMAL = new Vector3f();

    /**
     * Static holder only; no instances.
     */
    private ObjParts() {
    }
}
