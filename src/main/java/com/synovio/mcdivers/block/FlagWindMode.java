package com.synovio.mcdivers.block;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** How the wind blows a flag block: a fixed strength along the block's facing, or AUTO from the weather. */
public enum FlagWindMode implements StringRepresentable {
    CALM,
    BREEZE,
    STRONG,
    AUTO;

    @Override
    public String getSerializedName() {
        // The state value is the lower-case name, e.g. "breeze"; renaming a constant changes it.
        return name().toLowerCase(Locale.ROOT);
    }
}
