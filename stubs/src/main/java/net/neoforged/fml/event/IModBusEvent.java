// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.neoforged.fml.event;

/** Marks the events posted on the mods' own buses. */
public interface IModBusEvent {
}
