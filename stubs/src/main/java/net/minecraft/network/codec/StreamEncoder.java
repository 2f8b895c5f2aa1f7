// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
	void encode(O buffer, T value);
}
