// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import org.lwjgl.glfw.GLFW;

/** The client's settings: key mappings, camera type, particle setting, hidden GUI. */
public class Options {
	public final KeyMapping keyUp = new KeyMapping("key.forward", GLFW.GLFW_KEY_W, "key.categories.movement");
	public final KeyMapping keyLeft = new KeyMapping("key.left", GLFW.GLFW_KEY_A, "key.categories.movement");
	public final KeyMapping keyDown = new KeyMapping("key.back", GLFW.GLFW_KEY_S, "key.categories.movement");
	public final KeyMapping keyRight = new KeyMapping("key.right", GLFW.GLFW_KEY_D, "key.categories.movement");
	public final KeyMapping keyJump = new KeyMapping("key.jump", GLFW.GLFW_KEY_SPACE, "key.categories.movement");
	public final KeyMapping keyShift = new KeyMapping("key.sneak", GLFW.GLFW_KEY_LEFT_SHIFT, "key.categories.movement");
	public final KeyMapping keySprint = new KeyMapping("key.sprint", GLFW.GLFW_KEY_LEFT_CONTROL, "key.categories.movement");
	public final KeyMapping keyInventory = new KeyMapping("key.inventory", GLFW.GLFW_KEY_E, "key.categories.inventory");
	public final KeyMapping keyDrop = new KeyMapping("key.drop", GLFW.GLFW_KEY_Q, "key.categories.inventory");
	public final KeyMapping keyChat = new KeyMapping("key.chat", GLFW.GLFW_KEY_T, "key.categories.multiplayer");
	public final KeyMapping keyAttack = new KeyMapping("key.attack", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_LEFT, "key.categories.gameplay");
	public final KeyMapping keyUse = new KeyMapping("key.use", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_RIGHT, "key.categories.gameplay");
	public final KeyMapping keyPickItem = new KeyMapping("key.pickItem", InputConstants.Type.MOUSE, GLFW.GLFW_MOUSE_BUTTON_MIDDLE, "key.categories.gameplay");
	public final KeyMapping keyTogglePerspective = new KeyMapping("key.togglePerspective", GLFW.GLFW_KEY_F5, "key.categories.misc");
	public final KeyMapping[] keyHotbarSlots = new KeyMapping[9];
	/** Every mapping; RegisterKeyMappingsEvent appends the mods' mappings. */
	public KeyMapping[] keyMappings;
	public boolean hideGui;
	private CameraType cameraType = CameraType.FIRST_PERSON;
	private final OptionInstance<ParticleStatus> particles = new OptionInstance<>("options.particles", ParticleStatus.ALL);
	private final OptionInstance<Integer> fov = new OptionInstance<>("options.fov", 70);
	private final OptionInstance<Integer> renderDistance = new OptionInstance<>("options.renderDistance", 12);

	/**
	 * Unlike the game's Options, which loads the saved options file, this stub always starts from
	 * these fixed defaults.
	 */
	public Options() {
		for (int i = 0; i < 9; i++) {
			keyHotbarSlots[i] = new KeyMapping("key.hotbar." + (i + 1), GLFW.GLFW_KEY_1 + i, "key.categories.inventory");
		}
		// The game's list holds more mappings than this, such as the screenshot, fullscreen and
		// player-list keys.
		KeyMapping[] base = {keyAttack, keyUse, keyUp, keyLeft, keyDown, keyRight, keyJump, keyShift, keySprint,
				keyDrop, keyInventory, keyChat, keyPickItem, keyTogglePerspective};
		keyMappings = new KeyMapping[base.length + 9];
		System.arraycopy(base, 0, keyMappings, 0, base.length);
		System.arraycopy(keyHotbarSlots, 0, keyMappings, base.length, 9);
	}

	public CameraType getCameraType() {
		return cameraType;
	}

	public void setCameraType(CameraType type) {
		this.cameraType = type;
	}

	public OptionInstance<ParticleStatus> particles() {
		return particles;
	}

	public OptionInstance<Integer> fov() {
		return fov;
	}

	/** The render distance in chunks. */
	public int getEffectiveRenderDistance() {
		// Returns the option alone, unlike the game, which also caps it by a render distance the
		// server sends.
		return renderDistance.get();
	}
}
