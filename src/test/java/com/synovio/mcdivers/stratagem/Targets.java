package com.synovio.mcdivers.stratagem;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

/** Zombies to shoot at, and the hits living entities take on the server as the game posts them. */
final class Targets {
    record Hit(LivingEntity victim, DamageSource source, float amount) {
    }

    /**
     * Copy-on-write lists iterate a snapshot, so hits() can stream while the listener adds a hit.
     */
    private static final List<Hit> HITS = new CopyOnWriteArrayList<>();

    static {
        // The listener is registered once, when the class first loads. The list is shared by every
        // test, so a test calls clear() before counting hits.
        NeoForge.EVENT_BUS.addListener((LivingIncomingDamageEvent e) -> HITS.add(new Hit(e.getEntity(), e.getSource(), e.getAmount())));
    }

    private Targets() {
    }

    /** A zombie standing still on the ground at (x, z). */
    static Zombie zombie(Level level, double x, double z) {
        Zombie zombie = EntityType.ZOMBIE.create(level);
        // Without AI the zombie stays where it is put.
        zombie.setNoAi(true);
        // The height is fixed at 65, so the zombie stands on the ground only where the terrain is
        // at that level.
        zombie.moveTo(x, 65.0, z, 0.0F, 0.0F);
        level.addFreshEntity(zombie);
        return zombie;
    }

    /** The hits the victim took since the last clear. */
    static List<Hit> hits(LivingEntity victim) {
        // The victim is compared by identity: only hits on this very entity object count.
        return HITS.stream().filter(h -> h.victim() == victim).toList();
    }

    static void clear() {
        HITS.clear();
    }
}
