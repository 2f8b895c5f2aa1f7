// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.neoforged.neoforge.client.settings.IKeyConflictContext;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** A named key binding: pressed and released through the keyboard or mouse handler. */
public class KeyMapping implements Comparable<KeyMapping> {
	private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

	private final String name;
	private final InputConstants.Key defaultKey;
	private final String category;
	private final IKeyConflictContext keyConflictContext;
	private InputConstants.Key key;
	private boolean isDown;
	private int clickCount;

	public KeyMapping(String name, int keyCode, String category) {
		this(name, KeyConflictContext.UNIVERSAL, InputConstants.Type.KEYSYM, keyCode, category);
	}

	public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
		this(name, KeyConflictContext.UNIVERSAL, type, keyCode, category);
	}

	public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int keyCode, String category) {
		this.name = name;
		this.keyConflictContext = context;
		this.defaultKey = type.getOrCreate(keyCode);
		this.key = defaultKey;
		this.category = category;
		ALL.put(name, this);
	}

	/** Every mapping bound to the key whose context is live now. */
	private static List<KeyMapping> active(InputConstants.Key key) {
		List<KeyMapping> found = new ArrayList<>();
		for (KeyMapping mapping : ALL.values()) {
			if (key != InputConstants.UNKNOWN && mapping.key == key && mapping.keyConflictContext.isActive()) {
				found.add(mapping);
			}
		}
		return found;
	}

	/** A press of the key: one click for each live mapping bound to it. */
	public static void click(InputConstants.Key key) {
		for (KeyMapping mapping : active(key)) mapping.clickCount++;
	}

	/** The key went down or up. Release reaches every mapping on the key, whatever its context. */
	public static void set(InputConstants.Key key, boolean down) {
		if (down) {
			for (KeyMapping mapping : active(key)) mapping.setDown(true);
		} else {
			for (KeyMapping mapping : ALL.values()) {
				if (mapping.key == key) mapping.setDown(false);
			}
		}
	}

	public static void releaseAll() {
		for (KeyMapping mapping : ALL.values()) mapping.release();
	}

	public boolean consumeClick() {
		if (clickCount == 0) return false;
		clickCount--;
		return true;
	}

	public boolean isDown() {
		// No key modifier here; NeoForge also requires the mapping's modifier key to be held.
		return isDown && keyConflictContext.isActive();
	}

	public void setDown(boolean down) {
		this.isDown = down;
	}

	private void release() {
		clickCount = 0;
		setDown(false);
	}

	public String getName() {
		return name;
	}

	public InputConstants.Key getKey() {
		return key;
	}

	public boolean matches(int keysym, int scancode) {
		return keysym == InputConstants.UNKNOWN.getValue()
				? key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode
				: key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
	}

	public boolean matchesMouse(int button) {
		return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
	}

	@Override
	public int compareTo(KeyMapping other) {
		return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
	}
}
