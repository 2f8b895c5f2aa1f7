// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.damagesource;

import com.google.gson.JsonObject;

/** A kind of damage, as read from data/<ns>/damage_type/<name>.json. */
public record DamageType(String msgId, DamageScaling scaling, float exhaustion, DamageEffects effects, DeathMessageType deathMessageType) {
	public DamageType(String msgId, DamageScaling scaling, float exhaustion) {
		this(msgId, scaling, exhaustion, DamageEffects.HURT, DeathMessageType.DEFAULT);
	}

	public DamageType(String msgId, float exhaustion) {
		this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion);
	}

	public DamageType(String msgId, float exhaustion, DamageEffects effects) {
		this(msgId, DamageScaling.WHEN_CAUSED_BY_LIVING_NON_PLAYER, exhaustion, effects, DeathMessageType.DEFAULT);
	}

	/** Reads the data file's fields: message_id, scaling, exhaustion (required), effects and death_message_type (optional). */
	public static DamageType fromJson(JsonObject json) {
		// Missing fields and unknown names throw IllegalArgumentException here, whereas the host
		// reads damage types with a codec that reports bad input as an error result.
		if (!json.has("message_id") || !json.has("scaling") || !json.has("exhaustion")) {
			throw new IllegalArgumentException("A damage type needs message_id, scaling and exhaustion: " + json);
		}
		return new DamageType(json.get("message_id").getAsString(),
				byName(DamageScaling.values(), json.get("scaling").getAsString()),
				json.get("exhaustion").getAsFloat(),
				json.has("effects") ? byName(DamageEffects.values(), json.get("effects").getAsString()) : DamageEffects.HURT,
				json.has("death_message_type") ? byName(DeathMessageType.values(), json.get("death_message_type").getAsString()) : DeathMessageType.DEFAULT);
	}

	private static <E extends Enum<E> & net.minecraft.util.StringRepresentable> E byName(E[] values, String name) {
		for (E e : values) if (e.getSerializedName().equals(name)) return e;
		throw new IllegalArgumentException("Unknown value '" + name + "'");
	}
}
