package com.synovio.mcdivers.entity;

import net.minecraft.resources.ResourceLocation;

/**
 * Weapons SEAF troopers carry, as items from the superbwarfare namespace,
 * with their firing rhythm.
 */
public enum SeafWeapon {
    /**
     * Arguments: item path, burst, interval, pause, spread, zoom, backup ammo.
     */
    RIFLE("m_4", 4, 2, 16, 1.5, true, 9999),
    MACHINE_GUN("m_60", 8, 2, 16, 2.5, false, 9999),
    PISTOL("m_1911", 1, 8, 8, 2.0, false, 9999),
    /** Single shot, with one round of backup ammo. */
    JAVELIN("javelin", 1, 0, 0, 0.0, true, 1);

    public final ResourceLocation item;
    public final int burst;
    public final int interval;
    public final int pause;
    public final double spread;
    public final boolean zoom;
    public final int backupAmmo;

    SeafWeapon(String item, int burst, int interval, int pause, double spread,
               boolean zoom, int backupAmmo) {
        // Every weapon item comes from the superbwarfare namespace, e.g. superbwarfare:m_4.
        this.item = ResourceLocation.fromNamespaceAndPath("superbwarfare", item);
        this.burst = burst;
        this.interval = interval;
        this.pause = pause;
        this.spread = spread;
        this.zoom = zoom;
        this.backupAmmo = backupAmmo;
    }

    /**
     * Looked up by ordinal, so reordering constants changes which weapon a stored id names.
     */
    public static SeafWeapon byId(int id) {
        SeafWeapon[] all = values();
        // An out-of-range id falls back to the rifle rather than failing.
        return id >= 0 && id < all.length ? all[id] : RIFLE;
    }

    /** Everything but the pistol is held in both hands. */
    public boolean twoHanded() {
        return this != PISTOL;
    }
}
