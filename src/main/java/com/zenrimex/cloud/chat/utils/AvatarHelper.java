package com.zenrimex.cloud.chat.utils;

import android.content.res.Resources;

public class AvatarHelper {
    private static final int[] COLORS = {0xFF1E88E5, 0xFF43A047, 0xFFFB8C00, 0xFF8E24AA, 0xFF00897B, 0xFFE53935};

    /** A background colour for an avatar, the same for the same name. */
    public static int getBackgroundColorByName(Resources resources, String name) {
        return COLORS[Math.floorMod(name.hashCode(), COLORS.length)];
    }
}
