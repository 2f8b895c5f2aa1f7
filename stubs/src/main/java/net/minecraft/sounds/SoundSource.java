// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.sounds;

/** The volume category a sound plays in. */
public enum SoundSource {
	MASTER("master"),
	MUSIC("music"),
	RECORDS("record"),
	WEATHER("weather"),
	BLOCKS("block"),
	HOSTILE("hostile"),
	NEUTRAL("neutral"),
	PLAYERS("player"),
	AMBIENT("ambient"),
	VOICE("voice");

	private final String name;

	SoundSource(String name) {
		this.name = name;
	}
}
