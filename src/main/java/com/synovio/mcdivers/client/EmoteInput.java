/*
 * Turns the emote key into an open wheel screen, and turns a wheel pick into an EmotePacket for
 * the server. tick drains the key's queued presses, and the wheel screen later calls perform with
 * the chosen emote. Only a hug carries a target entity id: the crosshair entity if it qualifies,
 * else the nearest qualifying one in front, with -1 sent when none does.
 */
package com.synovio.mcdivers.client;

import com.mojang.blaze3d.platform.InputConstants;
import com.synovio.mcdivers.emote.Emote;
import com.synovio.mcdivers.entity.SeafTrooperEntity;
import com.synovio.mcdivers.network.EmotePacket;
import com.synovio.mcdivers.platform.Network;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.settings.KeyConflictContext;

/** Client half of the emote wheel: the keybind that opens it, and honouring a pick. */
public final class EmoteInput {
    public static final KeyMapping WHEEL = new KeyMapping(
            "key.mcdivers.emote_wheel", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM,
            InputConstants.KEY_B, "key.category.mcdivers.stratagems");

    private EmoteInput() {
    }

    public static void tick() {
        Minecraft minecraft = Minecraft.getInstance();
        // The loop drains every queued press; once the first press sets a screen, the rest are
        // dropped rather than reopening the wheel later.
        while (WHEEL.consumeClick()) {
            if (minecraft.screen == null && minecraft.player != null && !minecraft.player.isSpectator()) {
                minecraft.setScreen(new EmoteWheelScreen());
            }
        }
    }

    /** Send the player's pick. A hug takes the crosshair target, else the nearest huggable entity ahead. */
    static void perform(Emote emote) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) {
            return;
        }
        Entity target = emote == Emote.HUG ? hugTarget(player) : null;
        Network.sendToServer(new EmotePacket(emote, target == null ? -1 : target.getId()));
    }

    /** The aimed entity if it can be hugged, else the closest one within ~60° of the facing. */
    @Nullable
    private static Entity hugTarget(LocalPlayer player) {
        Entity aimed = Minecraft.getInstance().crosshairPickEntity;
        if (huggable(aimed, player)) {
            return aimed;
        }
        // Pitch 0 gives a level facing, so looking up or down does not change which entities count
        // as ahead.
        Vec3 look = Vec3.directionFromRotation(0, player.getYRot());
        Entity best = null;
        for (Entity e : player.level().getEntities(player, player.getBoundingBox().inflate(2.5),
                e -> huggable(e, player))) {
            Vec3 to = e.position().subtract(player.position());
            Vec3 flat = new Vec3(to.x, 0.0, to.z);
            // A dot product above 0.5 keeps entities within 60° either side of the facing. An
            // entity almost straight above or below has no flat direction and is skipped, which
            // also avoids normalising a zero vector.
            if (flat.lengthSqr() <= 0.0001 || flat.normalize().dot(look) <= 0.5) {
                continue;
            }
            // The nearest qualifying entity wins; on equal distance the first one found is kept.
            if (best == null || e.distanceToSqr(player) < best.distanceToSqr(player)) {
                best = e;
            }
        }
        return best;
    }

    private static boolean huggable(@Nullable Entity entity, LocalPlayer player) {
        return entity != null && entity != player && entity.isAlive()
                && entity.distanceTo(player) <= 2.5
                && ((entity instanceof Player other && !other.isSpectator()) || entity instanceof SeafTrooperEntity);
    }
}
