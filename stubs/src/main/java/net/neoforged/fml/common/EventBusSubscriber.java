// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import net.neoforged.api.distmarker.Dist;

/**
 * The loader registers the static @SubscribeEvent methods of the class; each goes to the mod bus when its event
 * is an IModBusEvent, to the game bus otherwise.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface EventBusSubscriber {
	Dist[] value() default {Dist.CLIENT, Dist.DEDICATED_SERVER};

	/** Empty: the mod whose @Mod class shares the package. */
	String modid() default "";

	/** The bus the mod names; this loader puts each listener on the bus its event type belongs to. */
	Bus bus() default Bus.GAME;

	enum Bus {
		GAME, MOD
	}
}
