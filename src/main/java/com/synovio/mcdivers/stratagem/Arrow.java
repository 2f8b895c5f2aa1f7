package com.synovio.mcdivers.stratagem;

/** One directional input of a stratagem code. */
public enum Arrow {
    UP("↑"),
    DOWN("↓"),
    LEFT("←"),
    RIGHT("→");

    /**
     * Set once per constant when the enum is built and never changed afterwards.
     */
    private final String glyph;

    Arrow(String glyph) {
        this.glyph = glyph;
    }

    /** The arrow as one character, as the HUD and the terminal tooltip show it. */
    public String glyph() {
        return glyph;
    }
}
