// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare.init;

import com.atsuishio.superbwarfare.Mod;
import com.atsuishio.superbwarfare.data.gun.DefaultGunData;
import com.atsuishio.superbwarfare.item.ArtilleryIndicatorItem;
import com.atsuishio.superbwarfare.item.gun.GunItem;

import java.util.function.Supplier;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The items of Superb Warfare that the project's compat talks to: the artillery indicator and four guns. */
public final class ModItems {
	private static final DeferredRegister<Item> ITEMS = DeferredRegister.create(Registries.ITEM, Mod.MODID);

	public static final Supplier<ArtilleryIndicatorItem> ARTILLERY_INDICATOR = ITEMS.register("artillery_indicator",
			ArtilleryIndicatorItem::new);

	// Magazine, rounds per minute, reload ticks, damage, range, explosion radius, guided.
	public static final Supplier<GunItem> M_4 = ITEMS.register("m_4",
			() -> new GunItem(new DefaultGunData(30, 750, 50, 6.0F, 256.0, 0.0F, false)));
	public static final Supplier<GunItem> M_60 = ITEMS.register("m_60",
			() -> new GunItem(new DefaultGunData(100, 600, 120, 8.0F, 256.0, 0.0F, false)));
	public static final Supplier<GunItem> M_1911 = ITEMS.register("m_1911",
			() -> new GunItem(new DefaultGunData(7, 300, 30, 5.0F, 128.0, 0.0F, false)));
	public static final Supplier<GunItem> JAVELIN = ITEMS.register("javelin",
			() -> new GunItem(new DefaultGunData(1, 60, 100, 40.0F, 512.0, 4.0F, true)));

	private ModItems() {}

	public static void register(IEventBus modBus) {
		ITEMS.register(modBus);
	}
}
