// Stand-in of the host (Minecraft/NeoForge) for the project's tests and start.
package net.minecraft.world.effect;

import javax.annotation.Nullable;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance implements Comparable<MobEffectInstance> {
	public static final int INFINITE_DURATION = -1;
	private final Holder<MobEffect> effect;
	private int duration;
	private int amplifier;
	private boolean ambient;
	private boolean visible;
	private boolean showIcon;

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier) {
		this(effect, duration, amplifier, false, true);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible) {
		this(effect, duration, amplifier, ambient, visible, visible);
	}

	public MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
		this.effect = effect;
		this.duration = duration;
		this.amplifier = amplifier;
		this.ambient = ambient;
		this.visible = visible;
		this.showIcon = showIcon;
	}

	public Holder<MobEffect> getEffect() {
		return effect;
	}

	public int getDuration() {
		return duration;
	}

	public int getAmplifier() {
		return amplifier;
	}

	public boolean isInfiniteDuration() {
		return duration == INFINITE_DURATION;
	}

	/** Takes the stronger or longer of the two; true when anything changed. */
	public boolean update(MobEffectInstance other) {
		if (this.effect.value() != other.effect.value()) return false;
		boolean changed = false;
		// A stronger effect just overwrites here, while the host keeps the weaker, longer one
		// hidden and resumes it when the stronger ends.
		if (other.amplifier > amplifier) {
			amplifier = other.amplifier;
			duration = other.duration;
			changed = true;
		} else if (other.amplifier == amplifier && (other.isInfiniteDuration() || !isInfiniteDuration() && other.duration > duration)) {
			duration = other.duration;
			changed = true;
		}
		if (other.ambient != ambient) {
			ambient = other.ambient;
			changed = true;
		}
		if (other.visible != visible) {
			visible = other.visible;
			changed = true;
		}
		if (other.showIcon != showIcon) {
			showIcon = other.showIcon;
			changed = true;
		}
		return changed;
	}

	/** One tick of the effect on its entity; false once it has run out. */
	public boolean tick(LivingEntity entity, Runnable onUpdate) {
		// onUpdate is never run, and an infinite effect passes -1 to
		// shouldApplyEffectTickThisTick, where the host passes the entity's tick count.
		if (isInfiniteDuration() || duration > 0) {
			if (effect.value().shouldApplyEffectTickThisTick(duration, amplifier) && !effect.value().applyEffectTick(entity, amplifier)) {
				entity.removeEffect(effect);
			}
			if (!isInfiniteDuration()) duration--;
		}
		return isInfiniteDuration() || duration > 0;
	}

	public void onEffectStarted(LivingEntity entity) {
		effect.value().onEffectStarted(entity, amplifier);
	}

	public CompoundTag save() {
		CompoundTag tag = new CompoundTag();
		tag.putString("id", String.valueOf(BuiltInRegistries.MOB_EFFECT.getKey(effect.value())));
		// (byte) 200 is -56 and load reads it back with getByte, so amplifier 200 does not
		// round-trip here; the host reads it unsigned.
		tag.putByte("amplifier", (byte) amplifier);
		tag.putInt("duration", duration);
		tag.putBoolean("ambient", ambient);
		tag.putBoolean("show_particles", visible);
		tag.putBoolean("show_icon", showIcon);
		return tag;
	}

	@Nullable
	public static MobEffectInstance load(CompoundTag tag) {
		ResourceLocation id = ResourceLocation.tryParse(tag.getString("id"));
		if (id == null) return null;
		return BuiltInRegistries.MOB_EFFECT.getHolder(id)
				.map(holder -> new MobEffectInstance(holder, tag.getInt("duration"), tag.getByte("amplifier"), tag.getBoolean("ambient"),
						tag.getBoolean("show_particles"), tag.getBoolean("show_icon")))
				.orElse(null);
	}

	public String getDescriptionId() {
		return effect.value().getDescriptionId();
	}

	@Override
	public int compareTo(MobEffectInstance other) {
		return Integer.compare(other.duration, duration);
	}

	@Override
	public String toString() {
		return getDescriptionId() + " x " + (amplifier + 1) + ", Duration: " + duration;
	}
}
