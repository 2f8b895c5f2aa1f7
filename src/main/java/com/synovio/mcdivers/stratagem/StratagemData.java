package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.entity.EagleAirframe;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;

/**
 * Per-player stratagem state: an independent cooldown timer per stratagem, a
 * shared Eagle ammo pool that runs out and is rearmed, and the armed selection.
 */
public final class StratagemData {
    /**
     * UNAVAILABLE is only produced for Eagle Rearm when nothing has been spent.
     */
    public enum State { READY, COOLDOWN, REARMING, UNAVAILABLE }

    public record Status(State state, long remainingTicks, int usesLeft) {
        /**
         * usesLeft is 0 here, so this constant is not a faithful ready status for pooled Eagle
         * calls.
         */
        public static final Status READY = new Status(State.READY, 0L, 0);

        public boolean ready() {
            return state == State.READY;
        }
    }

    /** Stratagem id to absolute game time the cooldown clears. */
    private final Map<String, Long> cooldownUntil = new HashMap<>();
    /** Eagle uses spent since the last rearm, by stratagem id. */
    private final Map<String, Integer> eagleSpent = new HashMap<>();
    /** Absolute game time the Eagle pool finishes rearming. */
    private long eagleRearmUntil;
    /** The armed stratagem, or null when none. */
    @Nullable
    private Stratagem armed;
    /** Whether the terminal has been given to the player. */
    private boolean receivedTerminal;
    /** Whether the manual has been given to the player. */
    private boolean receivedManual;
    /** The player's destroyer name. */
    private ShipName destroyerName = ShipName.EMPTY;
    /** The player's Eagle airframe. */
    private EagleAirframe eagleAirframe = EagleAirframe.DEFAULT;

    public Status status(Stratagem stratagem, long now) {
        if (stratagem == Stratagem.EAGLE_REARM) {
            // Rearm takes priority; the pool must be non-empty for a manual rearm to be ready.
            if (now < eagleRearmUntil) return new Status(State.REARMING, eagleRearmUntil - now, 0);
            return eagleSpent.isEmpty() ? new Status(State.UNAVAILABLE, 0L, 0) : Status.READY;
        }
        // While rearming, pooled Eagle calls report REARMING rather than their own cooldown.
        if (stratagem.usesEagleRearm() && now < eagleRearmUntil) {
            return new Status(State.REARMING, eagleRearmUntil - now, 0);
        }
        long until = cooldownUntil.getOrDefault(stratagem.id(), 0L);
        int usesLeft = stratagem.usesEagleRearm()
                ? stratagem.eagleUses() - eagleSpent.getOrDefault(stratagem.id(), 0) : 0;
        if (now < until) return new Status(State.COOLDOWN, until - now, usesLeft);
        return new Status(State.READY, 0L, usesLeft);
    }

    /** Spends the call-in: restart its cooldown and draw down the Eagle pool. */
    public void recordUse(Stratagem stratagem, long now) {
        if (stratagem == Stratagem.EAGLE_REARM) {
            startRearm(now);
            return;
        }
        // E.g. 1800 ticks with multiplier 0.5 gives 900; rounded to whole ticks.
        long cooldown = Math.round(stratagem.baseCooldownTicks() * Config.COOLDOWN_MULTIPLIER.get());
        cooldownUntil.put(stratagem.id(), now + cooldown);
        if (stratagem.usesEagleRearm()) {
            // Spent is counted per stratagem id, so each Eagle call exhausts its own count before
            // the shared rearm starts.
            int spent = eagleSpent.merge(stratagem.id(), 1, Integer::sum);
            // Spending the last use starts the rearm right away.
            if (spent >= stratagem.eagleUses()) startRearm(now);
        }
        // Prune cooldowns that have already run out so the save doesn't creep.
        cooldownUntil.values().removeIf(t -> t <= now);
    }

    /**
     * Starts the Eagle rearm: empties the pool, clears every Eagle cooldown and
     * keeps Eagle calls rearming for {@code eagleRearmSeconds}.
     */
    private void startRearm(long now) {
        // Seconds to ticks at 20 per second; the long cast keeps the product from overflowing int.
        eagleRearmUntil = now + (long) Config.EAGLE_REARM_SECONDS.get() * 20L;
        // Clearing resets every Eagle call, not just the one that ran out.
        eagleSpent.clear();
        for (Stratagem s : Stratagem.values()) {
            if (s.usesEagleRearm()) cooldownUntil.remove(s.id());
        }
    }

    public long eagleRearmUntil() { return eagleRearmUntil; }

    @Nullable
    public Stratagem armed() { return armed; }

    public void setArmed(@Nullable Stratagem armed) { this.armed = armed; }

    public boolean receivedTerminal() { return receivedTerminal; }

    public void setReceivedTerminal(boolean receivedTerminal) { this.receivedTerminal = receivedTerminal; }

    public boolean receivedManual() { return receivedManual; }

    public void setReceivedManual(boolean receivedManual) { this.receivedManual = receivedManual; }

    /** The destroyer's name ({@link ShipName#EMPTY} until set). */
    public ShipName destroyerName() { return destroyerName; }

    public void setDestroyerName(ShipName destroyerName) { this.destroyerName = destroyerName; }

    /** The Eagle airframe; {@link EagleAirframe#DEFAULT} until set. */
    public EagleAirframe eagleAirframe() { return eagleAirframe; }

    public void setEagleAirframe(EagleAirframe eagleAirframe) { this.eagleAirframe = eagleAirframe; }

    /**
     * The armed selection is not copied, so it resets on copy.
     */
    public void copyFrom(StratagemData other) {
        cooldownUntil.clear();
        cooldownUntil.putAll(other.cooldownUntil);
        eagleSpent.clear();
        eagleSpent.putAll(other.eagleSpent);
        eagleRearmUntil = other.eagleRearmUntil;
        receivedTerminal = other.receivedTerminal;
        receivedManual = other.receivedManual;
        destroyerName = other.destroyerName;
        eagleAirframe = other.eagleAirframe;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        CompoundTag cooldowns = new CompoundTag();
        // Keys are stratagem ids; load accepts any key, including ids no longer defined.
        cooldownUntil.forEach(cooldowns::putLong);
        tag.put("cooldowns", cooldowns);
        CompoundTag spent = new CompoundTag();
        eagleSpent.forEach(spent::putInt);
        tag.put("eagle_spent", spent);
        tag.putLong("eagle_rearm_until", eagleRearmUntil);
        tag.putBoolean("received_terminal", receivedTerminal);
        tag.putBoolean("received_manual", receivedManual);
        tag.put("destroyer_name", destroyerName.save());
        tag.putString("eagle_airframe", eagleAirframe.id());
        return tag;
    }

    /**
     * Missing tags read as empty or zero, so an old save loads as ready with no rearm pending.
     */
    public void load(CompoundTag tag) {
        cooldownUntil.clear();
        var cooldowns = tag.getCompound("cooldowns");
        for (String key : cooldowns.getAllKeys()) {
            cooldownUntil.put(key, cooldowns.getLong(key));
        }
        eagleSpent.clear();
        var spent = tag.getCompound("eagle_spent");
        for (String key : spent.getAllKeys()) {
            eagleSpent.put(key, spent.getInt(key));
        }
        eagleRearmUntil = tag.getLong("eagle_rearm_until");
        receivedTerminal = tag.getBoolean("received_terminal");
        receivedManual = tag.getBoolean("received_manual");
        destroyerName = ShipName.load(tag.getCompound("destroyer_name"));
        // Unknown ids fall back to the default airframe.
        EagleAirframe airframe = EagleAirframe.byId(tag.getString("eagle_airframe"));
        eagleAirframe = airframe != null ? airframe : EagleAirframe.DEFAULT;
    }

    /**
     * The field order here must match read exactly; armed is synced but not saved to NBT.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeMap(cooldownUntil, FriendlyByteBuf::writeUtf, FriendlyByteBuf::writeVarLong);
        buf.writeMap(eagleSpent, FriendlyByteBuf::writeUtf, FriendlyByteBuf::writeVarInt);
        buf.writeVarLong(eagleRearmUntil);
        // An empty string stands for no armed stratagem; byId turns it back into null.
        buf.writeUtf(armed == null ? "" : armed.id());
    }

    public void read(FriendlyByteBuf buf) {
        cooldownUntil.clear();
        cooldownUntil.putAll(buf.readMap(FriendlyByteBuf::readUtf, FriendlyByteBuf::readVarLong));
        eagleSpent.clear();
        eagleSpent.putAll(buf.readMap(FriendlyByteBuf::readUtf, FriendlyByteBuf::readVarInt));
        eagleRearmUntil = buf.readVarLong();
        // An unknown id also yields null, leaving nothing armed.
        armed = Stratagem.byId(buf.readUtf());
    }
}
