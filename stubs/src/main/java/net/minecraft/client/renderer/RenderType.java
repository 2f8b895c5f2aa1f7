// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.VertexFormat;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import net.minecraft.resources.ResourceLocation;

/**
 * A kind of draw: vertex format, primitive mode and the render state around it. The factories hand out one
 * instance per texture, so buffers keyed by render type batch like the host's.
 */
public abstract class RenderType extends RenderStateShard {
	private final VertexFormat format;
	private final VertexFormat.Mode mode;
	private final int bufferSize;
	private final boolean affectsCrumbling;
	private final boolean sortOnUpload;

	private static final Function<ResourceLocation, RenderType> ENTITY_CUTOUT = memoize(texture -> create("entity_cutout",
			DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false, CompositeState.builder()
					.setShaderState(RENDERTYPE_ENTITY_CUTOUT_SHADER)
					.setTextureState(new TextureStateShard(texture, false, false))
					.setTransparencyState(NO_TRANSPARENCY)
					.setLightmapState(LIGHTMAP)
					.setOverlayState(OVERLAY)
					.createCompositeState(true)));
	private static final Function<ResourceLocation, RenderType> ENTITY_CUTOUT_NO_CULL = memoize(texture -> create(
			"entity_cutout_no_cull", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, false,
			CompositeState.builder()
					.setShaderState(RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER)
					.setTextureState(new TextureStateShard(texture, false, false))
					.setTransparencyState(NO_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setLightmapState(LIGHTMAP)
					.setOverlayState(OVERLAY)
					.createCompositeState(true)));
	private static final Function<ResourceLocation, RenderType> ENTITY_TRANSLUCENT = memoize(texture -> create(
			"entity_translucent", DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, true, true,
			CompositeState.builder()
					.setShaderState(RENDERTYPE_ENTITY_TRANSLUCENT_SHADER)
					.setTextureState(new TextureStateShard(texture, false, false))
					.setTransparencyState(TRANSLUCENT_TRANSPARENCY)
					.setCullState(NO_CULL)
					.setLightmapState(LIGHTMAP)
					.setOverlayState(OVERLAY)
					.createCompositeState(true)));
	private static final Function<ResourceLocation, RenderType> EYES = memoize(texture -> create("eyes",
			DefaultVertexFormat.NEW_ENTITY, VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder()
					.setShaderState(RENDERTYPE_EYES_SHADER)
					.setTextureState(new TextureStateShard(texture, false, false))
					.setTransparencyState(ADDITIVE_TRANSPARENCY)
					.setWriteMaskState(COLOR_WRITE)
					.createCompositeState(false)));
	private static final Map<String, RenderType> BEACON_BEAMS = new ConcurrentHashMap<>();

	public RenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize, boolean affectsCrumbling,
			boolean sortOnUpload, Runnable setupState, Runnable clearState) {
		super(name, setupState, clearState);
		this.format = format;
		this.mode = mode;
		this.bufferSize = bufferSize;
		this.affectsCrumbling = affectsCrumbling;
		this.sortOnUpload = sortOnUpload;
	}

	private static Function<ResourceLocation, RenderType> memoize(Function<ResourceLocation, RenderType> factory) {
		Map<ResourceLocation, RenderType> cache = new ConcurrentHashMap<>();
		return texture -> cache.computeIfAbsent(texture, factory);
	}

	public static RenderType entityCutout(ResourceLocation texture) {
		return ENTITY_CUTOUT.apply(texture);
	}

	/**
	 * Only the one-argument forms of entityCutoutNoCull and entityTranslucent exist here. The host
	 * also has forms that take an outline flag, and its one-argument forms pass true, as the fixed
	 * createCompositeState(true) above does.
	 */
	public static RenderType entityCutoutNoCull(ResourceLocation texture) {
		return ENTITY_CUTOUT_NO_CULL.apply(texture);
	}

	public static RenderType entityTranslucent(ResourceLocation texture) {
		return ENTITY_TRANSLUCENT.apply(texture);
	}

	public static RenderType eyes(ResourceLocation texture) {
		return EYES.apply(texture);
	}

	public static RenderType beaconBeam(ResourceLocation texture, boolean translucent) {
		return BEACON_BEAMS.computeIfAbsent(texture + "|" + translucent, key -> create("beacon_beam",
				DefaultVertexFormat.BLOCK, VertexFormat.Mode.QUADS, 1536, false, true, CompositeState.builder()
						.setShaderState(RENDERTYPE_BEACON_BEAM_SHADER)
						.setTextureState(new TextureStateShard(texture, false, false))
						.setTransparencyState(translucent ? TRANSLUCENT_TRANSPARENCY : NO_TRANSPARENCY)
						.setWriteMaskState(translucent ? COLOR_WRITE : COLOR_DEPTH_WRITE)
						.createCompositeState(false)));
	}

	public static CompositeRenderType create(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
			boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
		return new CompositeRenderType(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload, state);
	}

	public VertexFormat format() {
		return format;
	}

	public VertexFormat.Mode mode() {
		return mode;
	}

	public int bufferSize() {
		return bufferSize;
	}

	public boolean affectsCrumbling() {
		return affectsCrumbling;
	}

	public boolean sortOnUpload() {
		return sortOnUpload;
	}

	public static final class CompositeRenderType extends RenderType {
		private final CompositeState state;

		CompositeRenderType(String name, VertexFormat format, VertexFormat.Mode mode, int bufferSize,
				boolean affectsCrumbling, boolean sortOnUpload, CompositeState state) {
			super(name, format, mode, bufferSize, affectsCrumbling, sortOnUpload,
					() -> state.states.forEach(RenderStateShard::setupRenderState),
					() -> state.states.forEach(RenderStateShard::clearRenderState));
			this.state = state;
		}

		@Override
		public String toString() {
			return "RenderType[" + name + ":" + state + "]";
		}
	}

	public static final class CompositeState {
		/**
		 * This is a plain flag here, while the host keeps an outline property instead, and this
		 * stub builds no outline render type from it.
		 */
		final boolean outline;
		final List<RenderStateShard> states;

		private CompositeState(boolean outline, List<RenderStateShard> states) {
			this.outline = outline;
			this.states = states;
		}

		public static CompositeStateBuilder builder() {
			return new CompositeStateBuilder();
		}

		@Override
		public String toString() {
			return "CompositeState[" + states + ", outline=" + outline + "]";
		}

		public static class CompositeStateBuilder {
			private EmptyTextureStateShard textureState = NO_TEXTURE;
			private ShaderStateShard shaderState = NO_SHADER;
			private TransparencyStateShard transparencyState = NO_TRANSPARENCY;
			private CullStateShard cullState = CULL;
			private LightmapStateShard lightmapState = NO_LIGHTMAP;
			private OverlayStateShard overlayState = NO_OVERLAY;
			private LayeringStateShard layeringState = NO_LAYERING;
			private WriteMaskStateShard writeMaskState = COLOR_DEPTH_WRITE;
			private TexturingStateShard texturingState = DEFAULT_TEXTURING;

			CompositeStateBuilder() {
			}

			public CompositeStateBuilder setTextureState(EmptyTextureStateShard textureState) {
				this.textureState = textureState;
				return this;
			}

			public CompositeStateBuilder setShaderState(ShaderStateShard shaderState) {
				this.shaderState = shaderState;
				return this;
			}

			public CompositeStateBuilder setTransparencyState(TransparencyStateShard transparencyState) {
				this.transparencyState = transparencyState;
				return this;
			}

			public CompositeStateBuilder setCullState(CullStateShard cullState) {
				this.cullState = cullState;
				return this;
			}

			public CompositeStateBuilder setLightmapState(LightmapStateShard lightmapState) {
				this.lightmapState = lightmapState;
				return this;
			}

			public CompositeStateBuilder setOverlayState(OverlayStateShard overlayState) {
				this.overlayState = overlayState;
				return this;
			}

			public CompositeStateBuilder setLayeringState(LayeringStateShard layeringState) {
				this.layeringState = layeringState;
				return this;
			}

			public CompositeStateBuilder setWriteMaskState(WriteMaskStateShard writeMaskState) {
				this.writeMaskState = writeMaskState;
				return this;
			}

			public CompositeStateBuilder setTexturingState(TexturingStateShard texturingState) {
				this.texturingState = texturingState;
				return this;
			}

			public CompositeState createCompositeState(boolean outline) {
				// The host's composite state also holds depth test, output target, line and colour
				// logic shards, which are missing here, so setup and clear run only these nine
				// shards, in list order.
				return new CompositeState(outline, List.of(textureState, shaderState, transparencyState,
						cullState, lightmapState, overlayState, layeringState, writeMaskState, texturingState));
			}
		}
	}
}
