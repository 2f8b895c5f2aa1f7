package com.synovio.mcdivers.stratagem;

import com.synovio.mcdivers.entity.StratagemBeaconEntity;

import net.minecraft.server.GameHost;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

/** What the strike tests share: a beacon thrown until it sticks, or planted on the spot. */
final class StrikePlay {
    private StrikePlay() {
    }

    /** Installs the chip, throws the stratagem 45 degrees up and ticks until the beacon sticks. */
    static StratagemBeaconEntity throwAndStick(GameHost host, Stratagem stratagem) {
        ServerPlayer player = host.player();
        TerminalPlay.install(player, 0, stratagem);
        // A negative pitch looks up, so -45 aims the throw 45 degrees above the horizon.
        host.client.player.setXRot(-45.0F);
        // One tick lets the new pitch reach the server before the throw.
        host.tick();
        TerminalPlay.throwStratagem(host, stratagem);
        // get(0) throws when no beacon is within 64 blocks, and it takes whichever beacon the
        // level lists first.
        StratagemBeaconEntity beacon = player.serverLevel()
                .getEntitiesOfClass(StratagemBeaconEntity.class, player.getBoundingBox().inflate(64.0)).get(0);
        // The wait is capped at 100 ticks and the beacon is returned either way, so a caller must
        // check isStuck itself.
        for (int i = 0; i < 100 && !beacon.isStuck(); i++) host.tick();
        return beacon;
    }

    /** A beacon of the caller's stuck at once on the spot, as the indicator strike plants it. */
    static StratagemBeaconEntity plant(ServerLevel level, Stratagem stratagem, Vec3 at, ServerPlayer caller) {
        StratagemBeaconEntity beacon = StratagemBeaconEntity.planted(level, stratagem, at, caller.position(), caller);
        level.addFreshEntity(beacon);
        return beacon;
    }
}
