/*
 * The server accepts a requested destroyer name in one of three forms: sanitized custom text, the
 * empty name, or a word pair from the fixed lists. An accepted name is stored in the sender's
 * stratagem data and broadcast. Any rejected request, or any request while renaming is disabled,
 * returns without changing state or replying.
 */
package com.synovio.mcdivers.network;

import com.synovio.mcdivers.Config;
import com.synovio.mcdivers.destroyer.ShipName;
import com.synovio.mcdivers.destroyer.SuperDestroyer;
import com.synovio.mcdivers.platform.PlayerData;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;

/** Requests a new name for the sender's Super Destroyer. */
public record RenameDestroyerPacket(ShipName name) implements ModPacket.Serverbound {
    @Override public void encode(FriendlyByteBuf buf) { name.write(buf); }

    public static RenameDestroyerPacket decode(FriendlyByteBuf buf) {
        return new RenameDestroyerPacket(ShipName.read(buf));
    }

    @Override
    public void handleServer(ServerPlayer sender) {
        // With renaming disabled in the config, every request is ignored.
        if (!Config.ALLOW_RENAMING.get()) return;

        ShipName accepted;
        if (name.isCustom()) {
            // Validation and storage both use the sanitized text, not the text sent.
            String clean = ShipName.sanitize(name.custom());
            if (!ShipName.isValidCustom(clean)) return;
            accepted = ShipName.custom(clean);
        } else if (name.isEmpty()) {
            accepted = ShipName.EMPTY;
        } else if (name.hasWords()) {
            // indexOf gives -1 for a word missing from its list.
            int first = ShipName.FIRST_WORDS.indexOf(name.first());
            int second = ShipName.SECOND_WORDS.indexOf(name.second());
            // A word not in its list is dropped with no reply, like an invalid custom name.
            if (first < 0 || second < 0) return;
            // Choosing the seed's default words stores an empty name.
            int[] own = ShipName.defaultWords(SuperDestroyer.seedOf(sender));
            // When the sent pair equals defaultWords(seed), the empty name is stored instead, so
            // picking the default words and clearing the name store the same value.
            boolean same = first == own[0] && second == own[1];
            accepted = same ? ShipName.EMPTY : new ShipName(name.first(), name.second(), "");
        } else {
            // A name that is none of custom, empty or a word pair is ignored.
            return;
        }

        // Stored first, then broadcast, so the packet reads the new name.
        PlayerData.stratagemData(sender).setDestroyerName(accepted);
        ModNetwork.broadcastDestroyer(sender);
    }
}
