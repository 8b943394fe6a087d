/*
 * Builds the emoji panel's list from code point ranges, in range order.
 */
package com.zenrimex.cloud.chat.utils;

import java.util.ArrayList;
import java.util.List;

public class EmojiUtils {
    private static final int[][] RANGES = {{0x1F600, 0x1F64F}, {0x1F44D, 0x1F44F}, {0x2764, 0x2764}};

    /** The emoji the panel offers: faces, hands and a heart. */
    public static List<String> getAllEmoji() {
        List<String> emoji = new ArrayList<>();
        for (int[] range : RANGES) {
            // Both ends are inclusive, giving 80, 3 and 1 strings, 84 in all; toChars yields a
            // surrogate pair for the points above 0xFFFF.
            for (int codePoint = range[0]; codePoint <= range[1]; codePoint++) {
                emoji.add(new String(Character.toChars(codePoint)));
            }
        }
        return emoji;
    }
}
