// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.sounds.SoundEvent;

/**
 * The client's own player: moved by the movement keys, its position sent to the server each tick,
 * its sounds played here.
 */
public class LocalPlayer extends AbstractClientPlayer {
	protected final Minecraft minecraft;
	private final MultiPlayerGameMode gameMode;
	/** Movement input this tick (the keyboard input of the game). */
	public float leftImpulse;
	public float forwardImpulse;
	public boolean jumpInput;
	public boolean shiftInput;

	public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile, MultiPlayerGameMode gameMode) {
		super(level, profile);
		this.minecraft = minecraft;
		this.gameMode = gameMode;
	}

	@Override
	public boolean isLocalPlayer() {
		return true;
	}

	/** The local player's movement is worked out here, from the input. */
	@Override
	public boolean isEffectiveAi() {
		return true;
	}

	@Override
	public void tick() {
		super.tick();
		if (!isRemoved()) gameMode.sendPosition(this);
	}

	@Override
	public void aiStep() {
		readInput();
		super.aiStep();
	}

	private void readInput() {
		Options options = minecraft.options;
		boolean inGame = minecraft.screen == null;
		forwardImpulse = inGame ? (options.keyUp.isDown() ? 1.0F : 0.0F) - (options.keyDown.isDown() ? 1.0F : 0.0F) : 0.0F;
		leftImpulse = inGame ? (options.keyLeft.isDown() ? 1.0F : 0.0F) - (options.keyRight.isDown() ? 1.0F : 0.0F) : 0.0F;
		jumpInput = inGame && options.keyJump.isDown();
		shiftInput = inGame && options.keyShift.isDown();
		// The host slows movement only while crouching or crawling, so not while flying; here the
		// shift key alone slows it.
		if (shiftInput) {
			leftImpulse *= 0.3F;
			forwardImpulse *= 0.3F;
		}
		if (isUsingItem() && !isPassenger()) {
			leftImpulse *= 0.2F;
			forwardImpulse *= 0.2F;
		}
		setShiftKeyDown(shiftInput);
	}

	@Override
	protected void serverAiStep() {
		super.serverAiStep();
		xxa = leftImpulse;
		zza = forwardImpulse;
		jumping = jumpInput;
	}

	@Override
	public void playSound(SoundEvent sound, float volume, float pitch) {
		level().playLocalSound(getX(), getY(), getZ(), sound, getSoundSource(), volume, pitch, false);
	}

	/** Drops the selected stack (all of it, or one item) through the server. */
	public boolean drop(boolean fullStack) {
		return gameMode.drop(this, fullStack);
	}
}
