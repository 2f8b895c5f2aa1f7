// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.neoforge.client.model.data;

import java.util.Map;

import javax.annotation.Nullable;

/** Extra data a block gives its model when quads are asked for; EMPTY when there is none. */
public final class ModelData {
	public static final ModelData EMPTY = new ModelData(Map.of());

	private final Map<String, Object> properties;

	private ModelData(Map<String, Object> properties) {
		this.properties = properties;
	}

	@Nullable
	public Object get(String property) {
		return properties.get(property);
	}
}
