// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.neoforged.api.distmarker.Dist;
import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

/**
 * Reads the class files of the classpath (every directory root, and the jars holding a
 * META-INF/neoforge.mods.toml) for the @Mod and @EventBusSubscriber annotations, without loading the classes.
 */
final class ModScanner {
	private static final String MOD = "Lnet/neoforged/fml/common/Mod;";
	private static final String SUBSCRIBER = "Lnet/neoforged/fml/common/EventBusSubscriber;";

	record ModClass(String className, String modId) {
	}

	/** modId is "" when the annotation leaves it to the mod owning the package. */
	record SubscriberClass(String className, String modId, Set<Dist> dists) {
	}

	final List<ModClass> mods = new ArrayList<>();
	final List<SubscriberClass> subscribers = new ArrayList<>();

	static ModScanner scan(ClassLoader loader) {
		ModScanner scanner = new ModScanner();
		try {
			Set<Path> dirs = new LinkedHashSet<>();
			Set<Path> jars = new LinkedHashSet<>();
			for (Enumeration<URL> roots = loader.getResources(""); roots.hasMoreElements();) {
				URL url = roots.nextElement();
				if (url.getProtocol().equals("file")) dirs.add(Paths.get(url.toURI()));
			}
			for (Enumeration<URL> tomls = loader.getResources("META-INF/neoforge.mods.toml"); tomls.hasMoreElements();) {
				URL url = tomls.nextElement();
				if (url.getProtocol().equals("jar")) {
					jars.add(Paths.get(((JarURLConnection) url.openConnection()).getJarFileURL().toURI()));
				}
			}
			for (Path dir : dirs) {
				try (Stream<Path> files = Files.walk(dir)) {
					for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
						try (InputStream in = Files.newInputStream(file)) {
							scanner.read(in);
						}
					}
				}
			}
			for (Path jar : jars) {
				try (JarFile file = new JarFile(jar.toFile())) {
					for (Enumeration<JarEntry> entries = file.entries(); entries.hasMoreElements();) {
						JarEntry entry = entries.nextElement();
						if (!entry.getName().endsWith(".class")) continue;
						try (InputStream in = file.getInputStream(entry)) {
							scanner.read(in);
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return scanner;
	}

	private void read(InputStream in) throws IOException {
		ClassReader reader = new ClassReader(in);
		reader.accept(new ClassVisitor(Opcodes.ASM9) {
			private String name;

			@Override
			public void visit(int version, int access, String name, String signature, String superName, String[] interfaces) {
				this.name = name.replace('/', '.');
			}

			@Override
			public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
				if (descriptor.equals(MOD)) {
					return new AnnotationVisitor(Opcodes.ASM9) {
						@Override
						public void visit(String key, Object value) {
							if (key.equals("value")) mods.add(new ModClass(name, (String) value));
						}
					};
				}
				if (descriptor.equals(SUBSCRIBER)) {
					String[] modId = {""};
					Set<Dist> dists = new LinkedHashSet<>();
					return new AnnotationVisitor(Opcodes.ASM9) {
						@Override
						public void visit(String key, Object value) {
							if (key.equals("modid")) modId[0] = (String) value;
						}

						@Override
						public AnnotationVisitor visitArray(String key) {
							if (!key.equals("value")) return null;
							return new AnnotationVisitor(Opcodes.ASM9) {
								@Override
								public void visitEnum(String n, String descriptor, String value) {
									dists.add(Dist.valueOf(value));
								}
							};
						}

						@Override
						public void visitEnd() {
							if (dists.isEmpty()) dists.addAll(List.of(Dist.values()));
							subscribers.add(new SubscriberClass(name, modId[0], dists));
						}
					};
				}
				return null;
			}
		}, ClassReader.SKIP_CODE | ClassReader.SKIP_DEBUG | ClassReader.SKIP_FRAMES);
	}
}
