// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A translation key with arguments, resolved through {@link Language} when shown. */
public final class TranslatableContents implements ComponentContents {
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

	private final String key;
	@Nullable
	private final String fallback;
	private final Object[] args;

	public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public String resolve() {
		Language language = Language.getInstance();
		// The key is looked up and formatted again on every call. The game splits the template
		// once and keeps the parts until the language instance changes.
		String format = fallback != null ? language.getOrDefault(key, fallback) : language.getOrDefault(key);
		return format(format);
	}

	/** %s and %n$s take the arguments in turn or by number, %% is a percent sign; any other format shows as written. */
	private String format(String format) {
		StringBuilder out = new StringBuilder();
		Matcher m = FORMAT.matcher(format);
		int next = 0;
		int end = 0;
		while (m.find()) {
			out.append(format, end, m.start());
			end = m.end();
			String type = m.group(2);
			if ("%".equals(type)) {
				out.append('%');
				continue;
			}
			if (!"s".equals(type)) return format;
			int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			if (index < 0 || index >= args.length) return format;
			out.append(argText(args[index]));
		}
		out.append(format.substring(end));
		return out.toString();
	}

	private static String argText(@Nullable Object arg) {
		// Only a component argument's plain string goes into the result, so its style is lost. The
		// game inserts such an argument as a component and keeps its style.
		if (arg instanceof Component c) return c.getString();
		return String.valueOf(arg);
	}

	@Override
	public boolean equals(Object o) {
		return this == o || o instanceof TranslatableContents t && key.equals(t.key)
				&& Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback, Arrays.hashCode(args));
	}

	@Override
	public String toString() {
		return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
	}
}
