// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.sounds;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps the sounds it is given and ticks them; there is no audio. A sound that does not loop
 * plays for CLIP_TICKS (no clip lengths are known without audio data). As in the game, a sound
 * event its namespace's sounds.json does not name is not played (the game's own sounds are all known).
 */
public class SoundManager {
	public static final int CLIP_TICKS = 20;
	private static final Logger LOGGER = LoggerFactory.getLogger(SoundManager.class);

	private final Map<String, Set<String>> soundsJson = new HashMap<>();

	private final Map<SoundInstance, Integer> playing = new LinkedHashMap<>();
	private final Map<SoundInstance, Integer> delayed = new LinkedHashMap<>();
	private final List<SoundInstance> started = new ArrayList<>();
	private int tickCount;

	public void play(SoundInstance sound) {
		if (!sound.canPlaySound()) return;
		if (!isKnown(sound.getLocation())) {
			LOGGER.warn("Unable to play unknown soundEvent: {}", sound.getLocation());
			return;
		}
		if (sound.getVolume() <= 0.0F && !sound.canStartSilent()) return;
		if (sound.getDelay() > 0) {
			delayed.put(sound, tickCount + sound.getDelay());
			return;
		}
		start(sound);
	}

	public void playDelayed(SoundInstance sound, int delay) {
		delayed.put(sound, tickCount + delay);
	}

	private boolean isKnown(ResourceLocation location) {
		if (location.getNamespace().equals("minecraft")) return true;
		return soundsJson.computeIfAbsent(location.getNamespace(), SoundManager::readSoundsJson).contains(location.getPath());
	}

	/**
	 * Read from the classpath rather than from resource packs; a missing or unreadable file leaves
	 * every sound of that namespace unknown.
	 */
	private static Set<String> readSoundsJson(String namespace) {
		String path = "assets/" + namespace + "/sounds.json";
		try (InputStream in = SoundManager.class.getClassLoader().getResourceAsStream(path)) {
			if (in == null) return Set.of();
			return Set.copyOf(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().keySet());
		} catch (IOException | RuntimeException e) {
			LOGGER.warn("Unreadable {}: {}", path, e.toString());
			return Set.of();
		}
	}

	private void start(SoundInstance sound) {
		playing.put(sound, tickCount);
		started.add(sound);
	}

	public void stop() {
		playing.clear();
		delayed.clear();
	}

	/** One client tick: tickable sounds tick (not while paused), finished ones end, due delayed ones start. */
	public void tick(boolean paused) {
		if (paused) return;
		tickCount++;
		for (SoundInstance sound : new ArrayList<>(playing.keySet())) {
			if (sound instanceof TickableSoundInstance tickable) {
				if (tickable.canPlaySound()) tickable.tick();
				if (tickable.isStopped()) {
					playing.remove(sound);
					continue;
				}
			}
			if (!sound.isLooping() && tickCount - playing.get(sound) >= CLIP_TICKS) playing.remove(sound);
		}
		delayed.entrySet().removeIf(entry -> {
			if (entry.getValue() > tickCount) return false;
			start(entry.getKey());
			return true;
		});
	}

	/** Every sound started since the client began, in order. */
	public List<SoundInstance> getStarted() {
		return Collections.unmodifiableList(started);
	}
}
