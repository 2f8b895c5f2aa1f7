/*
 * Names the actions, with an index lookup, and maps SALUTE and HUG to their emotes.
 */
package com.synovio.mcdivers.entity;

import com.synovio.mcdivers.emote.Emote;

public enum SeafAction {

    NONE,
    AIM,

    SALUTE,

    HUG;

    public Emote emote() {
        return switch (this) {
            case SALUTE -> Emote.SALUTE;
            case HUG -> Emote.HUG;
            default -> Emote.NONE;
        };
    }

    public static SeafAction byId(int id) {
        SeafAction[] all = values();
        // Out-of-range ids give NONE.
        return id >= 0 && id < all.length ? all[id] : NONE;
    }
}
