package com.fenlavex.utils;

import com.badlogic.gdx.graphics.Color;

/**
 * Shared colours. Callers hand these instances out directly, so they must never be changed.
 */
public class Colors {

    /**
     * Tints for colourable clothes, picked at random for the pet and the restaurant customers.
     */
    public static final Color[] CLOTHES_COLORS = {
            new Color(0xe53935ff), new Color(0xfb8c00ff), new Color(0xfdd835ff), new Color(0x7cb342ff),
            new Color(0x00897bff), new Color(0x039be5ff), new Color(0x3949abff), new Color(0x8e24aaff),
            new Color(0xd81b60ff), new Color(0x6d4c41ff), new Color(0x546e7aff), new Color(0xffffffff)
    };

    // Only r, g and b are used: drawOverlay takes the alpha separately (0.6 to 0.8).
    public static final Color OVERLAY_GREEN = new Color(0x0b3d1aff);
    public static final Color OVERLAY_BLUE = new Color(0x0b1f4dff);
}
