// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.config.ConfigTracker;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The loader. {@link #load} finds the @Mod class and the @EventBusSubscriber classes of the mods asked for on the
 * classpath, constructs each mod with its own bus and container, registers the subscribers (each method on the
 * mod bus when its event is an IModBusEvent, on NeoForge.EVENT_BUS otherwise; classes whose Dist list lacks the
 * running dist are skipped), loads the COMMON (and on the client the CLIENT) configs, then posts on the mod buses:
 * RegisterEvent for every registry, EntityAttributeCreationEvent, RegisterPayloadHandlersEvent.
 * On the client, the client then posts its mod-bus setup events through {@link #postModEvent}.
 * Mods are loaded once per process; a later call loads only mods not loaded yet (and, when the process loaded
 * them for the server before and now runs the client, their client-only subscribers and CLIENT configs).
 */
public final class ModLoader {
	private static final Logger LOGGER = LoggerFactory.getLogger("ModLoader");

	/** The order the game's registries are filled in (others follow in the order they were created). */
	private static final List<ResourceLocation> REGISTRY_ORDER = List.of(
			Registries.SOUND_EVENT.location(), Registries.MOB_EFFECT.location(), Registries.BLOCK.location(),
			Registries.ENTITY_TYPE.location(), Registries.ITEM.location(), Registries.PARTICLE_TYPE.location(),
			Registries.BLOCK_ENTITY_TYPE.location(), Registries.ATTRIBUTE.location(), Registries.CREATIVE_MODE_TAB.location());

	private static final List<ModContainer> LOADED = new ArrayList<>();
	private static Path gameDir;

	private ModLoader() {
	}

	/**
	 * Loads the mods (e.g. {@code load(Dist.CLIENT, dir, "mcdivers")}, adding {@code "superbwarfare"} when a run
	 * wants it). gameDir holds config/ for the COMMON and CLIENT configs; null uses the defaults and writes no file.
	 */
	public static synchronized void load(Dist dist, @Nullable Path gameDir, String... modIds) {
		// A process that runs the client stays one; mods loaded before for the server get their client part now.
		boolean wasServer = !LOADED.isEmpty() && FMLEnvironment.dist == Dist.DEDICATED_SERVER;
		if (!LOADED.isEmpty() && FMLEnvironment.dist == Dist.CLIENT) dist = Dist.CLIENT;
		FMLEnvironment.dist = dist;
		ModLoader.gameDir = gameDir;
		// NeoForge's registries and its own game-bus listeners exist before any mod.
		NeoForgeRegistries.ATTACHMENT_TYPES.size();
		NeoForge.EVENT_BUS.getClass();

		ClassLoader loader = ModLoader.class.getClassLoader();
		ModScanner scan = ModScanner.scan(loader);
		Path configDir = gameDir == null ? null : gameDir.resolve("config");
		if (wasServer && dist == Dist.CLIENT) {
			for (ModContainer container : LOADED) {
				subscribe(scan, loader, container, dists -> dists.contains(Dist.CLIENT) && !dists.contains(Dist.DEDICATED_SERVER));
				loadConfigs(container, configDir, type -> type == ModConfig.Type.CLIENT);
			}
		}
		List<ModContainer> added = new ArrayList<>();
		for (String modId : new LinkedHashSet<>(List.of(modIds))) {
			if (ModList.get().isLoaded(modId)) continue;
			ModScanner.ModClass modClass = scan.mods.stream().filter(m -> m.modId().equals(modId)).findFirst()
					.orElseThrow(() -> new IllegalStateException("No @Mod(\"" + modId + "\") class on the classpath"));
			IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).allowPerPhasePost().build();
			ModContainer container = new ModContainer(modId, modBus);
			ModList.get().mods.put(modId, container);
			container.instance = construct(load(loader, modClass.className()), container, dist);
			Dist running = dist;
			subscribe(scan, loader, container, dists -> dists.contains(running));
			added.add(container);
			LOGGER.info("Constructed mod {} ({})", modId, modClass.className());
		}
		LOADED.addAll(added);

		for (ModContainer container : added) {
			loadConfigs(container, configDir, type -> type == ModConfig.Type.COMMON || type == ModConfig.Type.STARTUP
					|| (type == ModConfig.Type.CLIENT && running(Dist.CLIENT)));
		}

		for (Registry<?> registry : orderedRegistries()) {
			post(added, new RegisterEvent(registry.key(), registry));
		}
		Map<EntityType<? extends LivingEntity>, AttributeSupplier> attributes = new HashMap<>();
		post(added, new EntityAttributeCreationEvent(attributes));
		attributes.forEach(DefaultAttributes::put);
		post(added, new RegisterPayloadHandlersEvent());
	}

	private static boolean running(Dist dist) {
		return FMLEnvironment.dist == dist;
	}

	/** Registers the mod's @EventBusSubscriber classes whose Dist list passes the filter. */
	private static void subscribe(ModScanner scan, ClassLoader loader, ModContainer container, Predicate<Set<Dist>> dists) {
		Set<String> done = new LinkedHashSet<>();
		for (ModScanner.SubscriberClass subscriber : scan.subscribers) {
			if (!dists.test(subscriber.dists()) || !done.add(subscriber.className())) continue;
			String owner = subscriber.modId().isEmpty() ? ownerOf(scan, subscriber.className()) : subscriber.modId();
			if (container.getModId().equals(owner)) register(load(loader, subscriber.className()), container.getEventBus());
		}
	}

	private static void loadConfigs(ModContainer container, Path configDir, Predicate<ModConfig.Type> types) {
		for (ModConfig config : ConfigTracker.INSTANCE.configs()) {
			if (config.getModId().equals(container.getModId()) && types.test(config.getType())) {
				ConfigTracker.INSTANCE.loadConfig(config, configDir);
			}
		}
	}

	/**
	 * Posts a mod-bus event on the bus of every loaded mod, in load order. The client calls this for its setup
	 * events, in this order: RegisterKeyMappingsEvent, RegisterGuiLayersEvent, RegisterClientExtensionsEvent,
	 * EntityRenderersEvent.RegisterLayerDefinitions, EntityRenderersEvent.RegisterRenderers,
	 * ModelEvent.RegisterAdditional, RegisterParticleProvidersEvent, EntityRenderersEvent.AddLayers.
	 */
	public static <T extends Event & IModBusEvent> T postModEvent(T event) {
		post(LOADED, event);
		return event;
	}

	private static void post(List<ModContainer> containers, Event event) {
		for (ModContainer container : containers) container.getEventBus().post(event);
	}

	private static List<Registry<?>> orderedRegistries() {
		List<Registry<?>> registries = new ArrayList<>();
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) registries.add(registry);
		registries.sort(Comparator.comparingInt(r -> {
			int i = REGISTRY_ORDER.indexOf(r.key().location());
			return i < 0 ? REGISTRY_ORDER.size() : i;
		}));
		return registries;
	}

	/** The mod whose @Mod class's package contains the class (the longest match). */
	private static String ownerOf(ModScanner scan, String className) {
		String owner = null;
		int best = -1;
		for (ModScanner.ModClass mod : scan.mods) {
			String pkg = mod.className().substring(0, Math.max(0, mod.className().lastIndexOf('.')));
			if (className.startsWith(pkg + ".") && pkg.length() > best) {
				owner = mod.modId();
				best = pkg.length();
			}
		}
		return owner;
	}

	private static Class<?> load(ClassLoader loader, String name) {
		try {
			return Class.forName(name, true, loader);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Calls the constructor whose parameters are among (IEventBus, ModContainer, Dist). */
	private static Object construct(Class<?> modClass, ModContainer container, Dist dist) {
		for (Constructor<?> constructor : modClass.getDeclaredConstructors()) {
			Class<?>[] types = constructor.getParameterTypes();
			Object[] args = new Object[types.length];
			boolean fits = true;
			for (int i = 0; i < types.length; i++) {
				if (types[i] == IEventBus.class) args[i] = container.getEventBus();
				else if (types[i] == ModContainer.class) args[i] = container;
				else if (types[i] == Dist.class) args[i] = dist;
				else fits = false;
			}
			if (!fits) continue;
			try {
				constructor.setAccessible(true);
				return constructor.newInstance(args);
			} catch (InvocationTargetException e) {
				throw new IllegalStateException("Constructing mod " + container.getModId() + " failed", e.getCause());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		throw new IllegalStateException(modClass.getName() + " has no constructor taking (IEventBus, ModContainer, Dist)");
	}

	/** Each static @SubscribeEvent method goes on the mod bus or the game bus by its event type. */
	@SuppressWarnings("unchecked")
	private static void register(Class<?> subscriber, IEventBus modBus) {
		for (Method method : subscriber.getDeclaredMethods()) {
			SubscribeEvent annotation = method.getAnnotation(SubscribeEvent.class);
			if (annotation == null) continue;
			if (!Modifier.isStatic(method.getModifiers()) || method.getParameterCount() != 1
					|| !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
				throw new IllegalArgumentException("@SubscribeEvent method of an @EventBusSubscriber must be static with one event parameter: " + method);
			}
			Class<Event> type = (Class<Event>) method.getParameterTypes()[0];
			IEventBus bus = IModBusEvent.class.isAssignableFrom(type) ? modBus : NeoForge.EVENT_BUS;
			MethodHandle handle;
			try {
				method.setAccessible(true);
				handle = MethodHandles.lookup().unreflect(method);
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
			bus.addListener(annotation.priority(), annotation.receiveCanceled(), type, event -> {
				try {
					handle.invoke(event);
				} catch (RuntimeException | Error e) {
					throw e;
				} catch (Throwable e) {
					throw new RuntimeException(e);
				}
			});
		}
	}
}
