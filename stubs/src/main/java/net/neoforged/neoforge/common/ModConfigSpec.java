// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.common;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.neoforged.fml.config.IConfigSpec;

/**
 * A config layout: values at dotted paths with defaults and validators. {@link #load} takes a TOML tree, puts
 * the default in place of every missing or invalid entry (out of range, wrong type) and makes the values readable.
 */
public class ModConfigSpec implements IConfigSpec {
	private final List<ConfigValue<?>> values;
	private final Map<List<String>, String> sectionComments;
	private CommentedConfig config;

	private ModConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> sectionComments) {
		this.values = values;
		this.sectionComments = sectionComments;
	}

	@Override
	public boolean isLoaded() {
		return config != null;
	}

	@Override
	public boolean load(CommentedConfig config) {
		boolean corrected = false;
		for (ConfigValue<?> value : values) {
			Object raw = config.get(value.path);
			// A number outside its range fails parse, so this stub puts the default in its place,
			// unlike NeoForge, whose range correction clamps it to the nearer bound.
			if (value.parse(raw) == null) {
				config.set(value.path, value.defaultValue());
				corrected = true;
			}
			if (value.comment != null) config.setComment(value.path, value.comment);
			value.cached = null;
		}
		corrected |= removeUnknown(config, List.of());
		sectionComments.forEach(config::setComment);
		this.config = config;
		return corrected;
	}

	/** Drops the entries of the file that no value or section of the spec has. */
	private boolean removeUnknown(UnmodifiableConfig config, List<String> parent) {
		boolean removed = false;
		for (String key : new ArrayList<>(config.valueMap().keySet())) {
			List<String> path = new ArrayList<>(parent);
			path.add(key);
			boolean isValue = values.stream().anyMatch(v -> v.path.equals(path));
			boolean isSection = values.stream().anyMatch(v -> v.path.size() > path.size() && v.path.subList(0, path.size()).equals(path));
			Object entry = config.get(List.of(key));
			if (isSection && entry instanceof UnmodifiableConfig section) {
				removed |= removeUnknown(section, path);
			} else if (!isValue) {
				((com.electronwill.nightconfig.core.Config) config).remove(List.of(key));
				removed = true;
			}
		}
		return removed;
	}

	@Override
	public void unload() {
		config = null;
		for (ConfigValue<?> value : values) value.cached = null;
	}

	public static class Builder {
		private final List<String> currentPath = new ArrayList<>();
		private final List<ConfigValue<?>> values = new ArrayList<>();
		private final Map<List<String>, String> sectionComments = new LinkedHashMap<>();
		private String comment;
		/**
		 * No method of this stub's Builder sets translation, so it stays null, unlike NeoForge,
		 * whose Builder.translation sets the key that the next value uses.
		 */
		private String translation;

		public Builder comment(String... lines) {
			comment = String.join("\n", lines);
			return this;
		}

		public Builder push(String path) {
			List<String> parts = Arrays.asList(path.split("\\."));
			currentPath.addAll(parts);
			if (comment != null) sectionComments.put(List.copyOf(currentPath), comment);
			comment = null;
			translation = null;
			return this;
		}

		public Builder pop() {
			return pop(1);
		}

		public Builder pop(int count) {
			if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
			for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
			return this;
		}

		private <V, C extends ConfigValue<V>> C add(C value) {
			values.add(value);
			comment = null;
			translation = null;
			return value;
		}

		private List<String> path(String name) {
			List<String> path = new ArrayList<>(currentPath);
			path.addAll(Arrays.asList(name.split("\\.")));
			return List.copyOf(path);
		}

		public BooleanValue define(String path, boolean defaultValue) {
			return add(new BooleanValue(path(path), defaultValue, comment));
		}

		public IntValue defineInRange(String path, int defaultValue, int min, int max) {
			return add(new IntValue(path(path), defaultValue, min, max, comment));
		}

		public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
			return add(new DoubleValue(path(path), defaultValue, min, max, comment));
		}

		public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
			return defineList(path, defaultSupplier, elementValidator, true);
		}

		private <T> ConfigValue<List<? extends T>> defineList(String path, Supplier<List<? extends T>> defaultSupplier,
				Predicate<Object> elementValidator, boolean allowEmpty) {
			Function<Object, List<? extends T>> parse = raw -> {
				if (!(raw instanceof List<?> list) || (!allowEmpty && list.isEmpty())) return null;
				for (Object element : list) {
					if (!elementValidator.test(element)) return null;
				}
				return Collections.unmodifiableList((List<T>) new ArrayList<>(list));
			};
			return add(new ConfigValue<>(path(path), defaultSupplier, comment, parse));
		}

		public ModConfigSpec build() {
			ModConfigSpec spec = new ModConfigSpec(List.copyOf(values), Map.copyOf(sectionComments));
			for (ConfigValue<?> value : values) value.spec = spec;
			return spec;
		}
	}

	public static class ConfigValue<T> implements Supplier<T> {
		final List<String> path;
		private final Supplier<T> defaultSupplier;
		final String comment;
		private final Function<Object, T> parse;
		ModConfigSpec spec;
		T cached;

		ConfigValue(List<String> path, Supplier<T> defaultSupplier, String comment, Function<Object, T> parse) {
			this.path = path;
			this.defaultSupplier = defaultSupplier;
			this.comment = comment;
			this.parse = parse;
		}

		/** The valid value of raw (as this value's type), or null when raw is missing or invalid. */
		T parse(Object raw) {
			return raw == null ? null : parse.apply(raw);
		}

		public T getDefault() {
			return defaultSupplier.get();
		}

		Object defaultValue() {
			return getDefault();
		}

		@Override
		public T get() {
			if (spec == null || spec.config == null) {
				throw new IllegalStateException("Cannot get config value before config is loaded: " + String.join(".", path));
			}
			if (cached == null) {
				T value = parse(spec.config.get(path));
				cached = value != null ? value : getDefault();
			}
			return cached;
		}

		public void set(T value) {
			if (spec == null || spec.config == null) throw new IllegalStateException("Config is not loaded: " + String.join(".", path));
			spec.config.set(path, value instanceof Enum<?> e ? e.name() : value);
			cached = null;
		}
	}

	public static class BooleanValue extends ConfigValue<Boolean> {
		BooleanValue(List<String> path, boolean defaultValue, String comment) {
			super(path, () -> defaultValue, comment, raw -> raw instanceof Boolean b ? b : null);
		}
	}

	public static class IntValue extends ConfigValue<Integer> {
		IntValue(List<String> path, int defaultValue, int min, int max, String comment) {
			super(path, () -> defaultValue, ranged(comment, min, max), raw -> {
				if (!(raw instanceof Integer || raw instanceof Long)) return null;
				long v = ((Number) raw).longValue();
				return v >= min && v <= max ? (int) v : null;
			});
		}
	}

	public static class DoubleValue extends ConfigValue<Double> {
		DoubleValue(List<String> path, double defaultValue, double min, double max, String comment) {
			super(path, () -> defaultValue, ranged(comment, min, max), raw -> {
				if (!(raw instanceof Number n)) return null;
				double v = n.doubleValue();
				return v >= min && v <= max ? v : null;
			});
		}
	}

	private static String ranged(String comment, Object min, Object max) {
		String range = "Range: " + min + " ~ " + max;
		return comment == null ? range : comment + "\n" + range;
	}
}
