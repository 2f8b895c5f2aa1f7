package com.synovio.mcdivers.block;

import net.minecraft.util.StringRepresentable;

/**
 * The flag designs, each a flag block with its own item. The declaration order is the order of
 * the creative tab.
 */
public enum FlagDesign implements StringRepresentable {
    /** The flag of Super Earth, 2:3. */
    SUPER_EARTH("super_earth_flag", 2.0F, 3.0F);

    /** Cloth height on the flag block, the same for every design, in blocks. */
    private static final float BLOCK_CLOTH_HEIGHT = 2.38F;

    /**
     * Also names the design's cloth texture, so renaming it moves the block, the item and the
     * texture.
     */
    private final String id;
    private final float aspect;

    FlagDesign(String id, float height, float length) {
        this.id = id;
        // For 2:3 the aspect is 2 / 3, about 0.667.
        this.aspect = height / length;
    }

    /** Registry name of the design's block and item. */
    public String id() {
        return id;
    }

    /** Cloth height divided by its length. */
    public float aspect() {
        return aspect;
    }

    /** Cloth length on the flag block, where the height is fixed and the aspect gives the length. */
    public float length() {
        // Super Earth: 2.38 / 0.667 = 3.57 blocks.
        return BLOCK_CLOTH_HEIGHT / aspect;
    }

    @Override
    public String getSerializedName() {
        return id;
    }
}
