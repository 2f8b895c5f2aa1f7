// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.common.asm.enumextension;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

/**
 * The constructor arguments of an enum constant a mod adds. The file its neoforge.mods.toml names in
 * {@code enumExtensions} has an entry naming the enum, the constant, the constructor descriptor and this proxy
 * ({@code "parameters": {"class": ..., "field": ...}}); the first getValue() makes the constant with that
 * constructor (name, the next ordinal, the arguments), as the loader's enum extension does. It is not added to
 * values().
 */
public class EnumProxy<E extends Enum<E>> {
	private static final String MODS_TOML = "META-INF/neoforge.mods.toml";

	private final Class<E> enumClass;
	private final Object[] parameters;
	private E value;

	public EnumProxy(Class<E> enumClass, Object... parameters) {
		this.enumClass = enumClass;
		this.parameters = parameters;
	}

	public synchronized E getValue() {
		if (value == null) value = create(declaration());
		return value;
	}

	/** The entry of a mod's enum extension file (named by enumExtensions in its neoforge.mods.toml) for this proxy. */
	private JsonObject declaration() {
		String enumName = enumClass.getName().replace('.', '/');
		ClassLoader loader = enumClass.getClassLoader();
		try {
			for (Enumeration<URL> tomls = loader.getResources(MODS_TOML); tomls.hasMoreElements();) {
				CommentedConfig toml;
				try (Reader reader = new InputStreamReader(tomls.nextElement().openStream(), StandardCharsets.UTF_8)) {
					toml = TomlFormat.instance().createParser().parse(reader);
				}
				List<CommentedConfig> mods = toml.getOrElse("mods", List.of());
				for (CommentedConfig mod : mods) {
					String file = mod.get("enumExtensions");
					URL url = file == null ? null : loader.getResource(file);
					if (url == null) continue;
					JsonObject extensions;
					try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
						extensions = JsonParser.parseReader(reader).getAsJsonObject();
					}
					for (JsonElement element : extensions.getAsJsonArray("entries")) {
						JsonObject entry = element.getAsJsonObject();
						if (!entry.get("enum").getAsString().replace('.', '/').equals(enumName)) continue;
						if (!(entry.get("parameters") instanceof JsonObject params) || !params.has("field")) continue;
						if (refersToThis(params.get("class").getAsString(), params.get("field").getAsString())) return entry;
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		throw new IllegalStateException("No enumExtensions entry of a neoforge.mods.toml declares the constant of this EnumProxy<" + enumClass.getName() + ">");
	}

	private boolean refersToThis(String className, String fieldName) {
		try {
			Field field = Class.forName(className.replace('/', '.'), false, enumClass.getClassLoader()).getDeclaredField(fieldName);
			field.setAccessible(true);
			return field.get(null) == this;
		} catch (ReflectiveOperationException e) {
			return false;
		}
	}

	/** Calls the constructor the entry's "constructor" descriptor names (without the name and ordinal). */
	private E create(JsonObject declaration) {
		String name = declaration.get("name").getAsString();
		String descriptor = declaration.get("constructor").getAsString();
		// Counts only the declared constants, and the made one is never added, so every proxy of
		// one enum gets this same ordinal. NeoForge gives each added constant its own ordinal
		// after the declared ones and adds it to values().
		int ordinal = enumClass.getEnumConstants().length;
		for (Constructor<?> constructor : enumClass.getDeclaredConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			if (types.length != parameters.length + 2 || !fits(types)) continue;
			if (!MethodType.methodType(void.class, Arrays.copyOfRange(types, 2, types.length)).toMethodDescriptorString().equals(descriptor)) continue;
			Object[] args = new Object[types.length];
			args[0] = name;
			args[1] = ordinal;
			System.arraycopy(parameters, 0, args, 2, parameters.length);
			try {
				return enumClass.cast(MethodHandles.privateLookupIn(enumClass, MethodHandles.lookup())
						.unreflectConstructor(constructor).invokeWithArguments(args));
			} catch (Throwable e) {
				throw new IllegalStateException("Could not create enum constant " + name + " of " + enumClass.getName(), e);
			}
		}
		throw new IllegalStateException("No constructor " + descriptor + " of " + enumClass.getName() + " takes the EnumProxy's arguments");
	}

	private boolean fits(Class<?>[] types) {
		for (int i = 0; i < parameters.length; i++) {
			Class<?> type = types[i + 2];
			Object arg = parameters[i];
			if (arg == null ? type.isPrimitive() : !wrap(type).isInstance(arg)) return false;
		}
		return true;
	}

	private static Class<?> wrap(Class<?> type) {
		if (!type.isPrimitive()) return type;
		if (type == boolean.class) return Boolean.class;
		if (type == int.class) return Integer.class;
		if (type == float.class) return Float.class;
		if (type == double.class) return Double.class;
		if (type == long.class) return Long.class;
		if (type == char.class) return Character.class;
		if (type == byte.class) return Byte.class;
		return Short.class;
	}
}
