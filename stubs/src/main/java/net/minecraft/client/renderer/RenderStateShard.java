// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/**
 * One piece of render state with its setup and clear actions. Without a GPU the vanilla shards only carry
 * their names; the actions a caller supplies (texturing, layering) really run around every draw.
 */
public abstract class RenderStateShard {
	protected final String name;
	private final Runnable setupState;
	private final Runnable clearState;

	protected static final ShaderStateShard NO_SHADER = new ShaderStateShard("none");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_SOLID_SHADER = new ShaderStateShard("rendertype_entity_solid");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_SHADER = new ShaderStateShard("rendertype_entity_cutout");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_CUTOUT_NO_CULL_SHADER = new ShaderStateShard("rendertype_entity_cutout_no_cull");
	protected static final ShaderStateShard RENDERTYPE_ENTITY_TRANSLUCENT_SHADER = new ShaderStateShard("rendertype_entity_translucent");
	protected static final ShaderStateShard RENDERTYPE_EYES_SHADER = new ShaderStateShard("rendertype_eyes");
	protected static final ShaderStateShard RENDERTYPE_BEACON_BEAM_SHADER = new ShaderStateShard("rendertype_beacon_beam");

	protected static final TransparencyStateShard NO_TRANSPARENCY = new TransparencyStateShard("no_transparency", () -> { }, () -> { });
	protected static final TransparencyStateShard ADDITIVE_TRANSPARENCY = new TransparencyStateShard("additive_transparency", () -> { }, () -> { });
	protected static final TransparencyStateShard TRANSLUCENT_TRANSPARENCY = new TransparencyStateShard("translucent_transparency", () -> { }, () -> { });

	protected static final EmptyTextureStateShard NO_TEXTURE = new EmptyTextureStateShard();
	protected static final TexturingStateShard DEFAULT_TEXTURING = new TexturingStateShard("default_texturing", () -> { }, () -> { });

	protected static final CullStateShard CULL = new CullStateShard(true);
	protected static final CullStateShard NO_CULL = new CullStateShard(false);
	protected static final LightmapStateShard LIGHTMAP = new LightmapStateShard(true);
	protected static final LightmapStateShard NO_LIGHTMAP = new LightmapStateShard(false);
	protected static final OverlayStateShard OVERLAY = new OverlayStateShard(true);
	protected static final OverlayStateShard NO_OVERLAY = new OverlayStateShard(false);

	protected static final WriteMaskStateShard COLOR_DEPTH_WRITE = new WriteMaskStateShard(true, true);
	protected static final WriteMaskStateShard COLOR_WRITE = new WriteMaskStateShard(true, false);
	protected static final WriteMaskStateShard DEPTH_WRITE = new WriteMaskStateShard(false, true);

	protected static final LayeringStateShard NO_LAYERING = new LayeringStateShard("no_layering", () -> { }, () -> { });
	protected static final LayeringStateShard POLYGON_OFFSET_LAYERING = new LayeringStateShard("polygon_offset_layering", () -> { }, () -> { });
	protected static final LayeringStateShard VIEW_OFFSET_Z_LAYERING = new LayeringStateShard("view_offset_z_layering", () -> { }, () -> { });

	public RenderStateShard(String name, Runnable setupState, Runnable clearState) {
		this.name = name;
		this.setupState = setupState;
		this.clearState = clearState;
	}

	public void setupRenderState() {
		setupState.run();
	}

	public void clearRenderState() {
		clearState.run();
	}

	@Override
	public String toString() {
		return name;
	}

	protected static class BooleanStateShard extends RenderStateShard {
		private final boolean enabled;

		public BooleanStateShard(String name, Runnable setupState, Runnable clearState, boolean enabled) {
			super(name, setupState, clearState);
			this.enabled = enabled;
		}

		@Override
		public String toString() {
			return name + "[" + enabled + "]";
		}
	}

	/**
	 * This shard is built from a plain shader name, while the host's shader shard is given the
	 * shader program itself.
	 */
	protected static class ShaderStateShard extends RenderStateShard {
		public ShaderStateShard(String shader) {
			super("shader[" + shader + "]", () -> { }, () -> { });
		}
	}

	protected static class TransparencyStateShard extends RenderStateShard {
		public TransparencyStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class EmptyTextureStateShard extends RenderStateShard {
		public EmptyTextureStateShard(Runnable setupState, Runnable clearState) {
			super("texture", setupState, clearState);
		}

		EmptyTextureStateShard() {
			this(() -> { }, () -> { });
		}
	}

	/** Binds one texture, with its blur and mipmap flags. */
	public static class TextureStateShard extends EmptyTextureStateShard {
		private final ResourceLocation texture;
		private final boolean blur;
		private final boolean mipmap;

		public TextureStateShard(ResourceLocation texture, boolean blur, boolean mipmap) {
			super(() -> { }, () -> { });
			this.texture = texture;
			this.blur = blur;
			this.mipmap = mipmap;
		}

		@Override
		public String toString() {
			return name + "[" + texture + "(blur=" + blur + ", mipmap=" + mipmap + ")]";
		}
	}

	public static class TexturingStateShard extends RenderStateShard {
		public TexturingStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}

	protected static class CullStateShard extends BooleanStateShard {
		/**
		 * Setup and clear are empty whatever the flag. In the host, a false flag turns face
		 * culling off for the draw and back on afterwards.
		 */
		public CullStateShard(boolean useCull) {
			super("cull", () -> { }, () -> { }, useCull);
		}
	}

	protected static class LightmapStateShard extends BooleanStateShard {
		public LightmapStateShard(boolean lightmap) {
			super("lightmap", () -> { }, () -> { }, lightmap);
		}
	}

	protected static class OverlayStateShard extends BooleanStateShard {
		public OverlayStateShard(boolean overlay) {
			super("overlay", () -> { }, () -> { }, overlay);
		}
	}

	protected static class WriteMaskStateShard extends RenderStateShard {
		private final boolean writeColor;
		private final boolean writeDepth;

		/**
		 * Neither flag changes anything in this stub. For the draw, the host's shard turns off
		 * colour writes when writeColor is false and depth writes when writeDepth is false.
		 */
		public WriteMaskStateShard(boolean writeColor, boolean writeDepth) {
			super("write_mask_state", () -> { }, () -> { });
			this.writeColor = writeColor;
			this.writeDepth = writeDepth;
		}

		@Override
		public String toString() {
			return name + "[writeColor=" + writeColor + ", writeDepth=" + writeDepth + "]";
		}
	}

	protected static class LayeringStateShard extends RenderStateShard {
		public LayeringStateShard(String name, Runnable setupState, Runnable clearState) {
			super(name, setupState, clearState);
		}
	}
}
