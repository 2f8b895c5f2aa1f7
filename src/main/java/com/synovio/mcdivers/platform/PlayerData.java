/*
 * Registers one player attachment holding StratagemData, which is stored through a codec that
 * round-trips it via a CompoundTag and is carried over when the player dies. register must bind
 * ATTACHMENTS to the mod bus before stratagemData is used.
 */
package com.synovio.mcdivers.platform;

import com.mojang.serialization.Codec;
import com.synovio.mcdivers.stratagem.StratagemData;

import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/** Keeps the mod's per-player state, persisted and copied on death. */
public final class PlayerData {
    private static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
            DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "mcdivers");

    /**
     * Decoding builds an empty StratagemData and fills it with load, and encoding calls save, so
     * the tag layout is whatever those two methods agree on.
     */
    private static final Codec<StratagemData> CODEC = CompoundTag.CODEC.xmap(
            tag -> {
                StratagemData data = new StratagemData();
                data.load(tag);
                return data;
            },
            StratagemData::save);

    /**
     * Players with no saved data get a fresh StratagemData from the default factory.
     */
    private static final Supplier<AttachmentType<StratagemData>> STRATAGEM_DATA = ATTACHMENTS.register(
            "stratagem_data",
            () -> AttachmentType.builder(StratagemData::new).serialize(CODEC).copyOnDeath().build());

    private PlayerData() {}

    public static void register(IEventBus modEventBus) {
        ATTACHMENTS.register(modEventBus);
    }

    public static StratagemData stratagemData(Player player) {
        // getData creates and stores the default instance on first access, so every player has
        // data to return.
        return player.getData(STRATAGEM_DATA);
    }
}
