// Stand-in of the Superb Warfare mod for the project's tests and start.
package com.atsuishio.superbwarfare;

import com.atsuishio.superbwarfare.init.ModEntities;
import com.atsuishio.superbwarfare.init.ModItems;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

/** Superb Warfare's entry point; the loader constructs it only in a run that loads the mod. */
@net.neoforged.fml.common.Mod(Mod.MODID)
public class Mod {
	public static final String MODID = "superbwarfare";

	public Mod(IEventBus modBus, ModContainer container) {
		ModItems.register(modBus);
		ModEntities.register(modBus);
	}
}
