// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.locale;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/** Translations: by default every assets/<namespace>/lang/en_us.json on the classpath. */
public abstract class Language {
	/**
	 * Vanilla builds its default language once, at class load, from the minecraft namespace's
	 * en_us file alone. This stub builds it lazily on the first getInstance call and merges the
	 * en_us file of every namespace. Keys in later namespaces overwrite earlier ones.
	 */
	public static final String DEFAULT = "en_us";
	private static volatile Language instance;

	public static Language getInstance() {
		Language current = instance;
		if (current == null) {
			synchronized (Language.class) {
				if (instance == null) instance = loadDefault();
				current = instance;
			}
		}
		return current;
	}

	public abstract String getOrDefault(String key, String fallback);

	public abstract boolean has(String key);

	public String getOrDefault(String key) {
		return getOrDefault(key, key);
	}

	/** A language of the given entries. */
	public static Language of(Map<String, String> entries) {
		Map<String, String> copy = Map.copyOf(entries);
		return new Language() {
			@Override
			public String getOrDefault(String key, String fallback) {
				return copy.getOrDefault(key, fallback);
			}

			@Override
			public boolean has(String key) {
				return copy.containsKey(key);
			}
		};
	}

	/** Reads the named language file of every namespace on the classpath (minecraft first, the others in name order). */
	public static Language loadFromClasspath(String code) {
		Map<String, String> entries = new HashMap<>();
		ClassLoader loader = Language.class.getClassLoader();
		TreeSet<String> namespaces = new TreeSet<>(namespaces(loader));
		if (namespaces.remove("minecraft")) load(loader, "minecraft", code, entries);
		for (String ns : namespaces) load(loader, ns, code, entries);
		return of(entries);
	}

	private static Language loadDefault() {
		return loadFromClasspath(DEFAULT);
	}

	private static void load(ClassLoader loader, String namespace, String code, Map<String, String> out) {
		try {
			for (URL url : Collections.list(loader.getResources("assets/" + namespace + "/lang/" + code + ".json"))) {
				try (InputStream in = url.openStream()) {
					JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
					// Values are stored exactly as written. When reading, vanilla rewrites %d and
					// %f style placeholders to %s; this stub does not.
					for (Map.Entry<String, JsonElement> e : json.entrySet()) out.put(e.getKey(), e.getValue().getAsString());
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Failed to read language file of " + namespace, e);
		}
	}

	/** The directory names under assets/ in every classpath root (directories and jars). */
	static TreeSet<String> namespaces(ClassLoader loader) {
		TreeSet<String> result = new TreeSet<>();
		try {
			for (URL url : Collections.list(loader.getResources("assets"))) {
				if ("file".equals(url.getProtocol())) {
					try (Stream<Path> dirs = Files.list(Paths.get(url.toURI()))) {
						dirs.filter(Files::isDirectory).forEach(d -> result.add(d.getFileName().toString()));
					}
				} else if ("jar".equals(url.getProtocol())) {
					JarURLConnection connection = (JarURLConnection) url.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						for (JarEntry entry : Collections.list(jar.entries())) {
							String[] parts = entry.getName().split("/");
							if (parts.length >= 2 && parts[0].equals("assets") && !parts[1].isEmpty()) result.add(parts[1]);
						}
					}
				}
			}
		} catch (IOException | URISyntaxException e) {
			throw new IllegalStateException("Failed to list the asset namespaces", e);
		}
		return result;
	}
}
