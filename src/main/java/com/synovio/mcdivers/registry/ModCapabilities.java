package com.synovio.mcdivers.registry;

import com.synovio.mcdivers.stratagem.StratagemData;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;

/**
 * Registers and exposes MC Divers capabilities.
 *
 * <ol>
 *   <li>Register the capability type on {@link RegisterCapabilitiesEvent} ({@link #register}).</li>
 *   <li>Attach a provider to each player in {@code AttachCapabilitiesEvent} ({@link #attach}).</li>
 *   <li>Copy it across player cloning in {@code PlayerEvent.Clone} ({@link #copyOnClone}).</li>
 * </ol>
 * Use {@link #stratagemData(Player)} to read the attached {@link StratagemData}.
 */
public final class ModCapabilities {

    // Capability handle obtained from Forge through a type token.
    public static final Capability<StratagemData> STRATAGEM_DATA = CapabilityManager.get(new CapabilityToken<StratagemData>() {});

    /**
     * Key under which the provider is attached; it must be unique per entity or Forge rejects the
     * duplicate.
     */
    private static final ResourceLocation STRATAGEM_DATA_ID =
        ResourceLocation.fromNamespaceAndPath("mcdivers", "stratagem_data");

    private ModCapabilities() {
    }

    /** Step 1 — register the capability type with Forge. */
    public static void register(RegisterCapabilitiesEvent event) {
        event.register(StratagemData.class);
    }

    /** The player's stratagem data, or a fresh default if unavailable. */
    public static StratagemData stratagemData(Player player) {
        // A new default is returned when the capability is absent, so changes made to it are not
        // kept on the player.
        return player.getCapability(STRATAGEM_DATA).orElseGet(StratagemData::new);
    }

    /** Step 2 — attach a {@link StratagemData} provider to every player. */
    public static void attach(AttachCapabilitiesEvent<Entity> event) {
        // Non-player entities get no provider, so stratagemData on them always yields a throwaway
        // default.
        if (!(event.getObject() instanceof Player)) {
            return;
        }
        event.addCapability(STRATAGEM_DATA_ID, new Provider());
    }

    /** Step 3 — carry the data over from the original player to its clone. */
    public static void copyOnClone(PlayerEvent.Clone event) {
        Player original = event.getOriginal();
        // The original player's capabilities are invalidated once it dies or leaves the End, so
        // they must be revived before reading; otherwise stratagemData would fall back to a fresh
        // default and the clone would lose its data.
        original.reviveCaps();
        StratagemData oldData = stratagemData(original);
        stratagemData(event.getEntity()).copyFrom(oldData);
        // Invalidate again after copying so the discarded original does not keep handing out its
        // data.
        original.invalidateCaps();
    }

    /** Attaches a single {@link StratagemData} instance to a player and (de)serialises it to NBT. */
    private static final class Provider implements ICapabilitySerializable<CompoundTag> {

        private final StratagemData data = new StratagemData();
        /**
         * One LazyOptional wraps the single data instance, so every lookup on this player sees the
         * same object.
         */
        private final LazyOptional<StratagemData> optional = LazyOptional.of(() -> data);

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
            // Only answers for STRATAGEM_DATA; any other capability gets an empty result, and the
            // side is ignored.
            return STRATAGEM_DATA.orEmpty(cap, optional);
        }

        @Override
        public CompoundTag serializeNBT() {
            return data.save();
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            data.load(tag);
        }
    }
}
