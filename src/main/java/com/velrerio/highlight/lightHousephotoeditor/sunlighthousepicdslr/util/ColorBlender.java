/*
 * Mixes packed ARGB ints channel by channel. blendColors keeps the darker value of each RGB pair
 * and mixes by alpha only when base is not opaque, while applyDodgeBlend lightens a whole pixel
 * array in place using a second array.
 */
package com.velrerio.highlight.lightHousephotoeditor.sunlighthousepicdslr.util;

import android.graphics.Color;

public class ColorBlender {
    public static int blendColors(int base, int blend) {
        int blendAlpha = (blend >> 24) & 255;
        int baseAlpha = (base >> 24) & 255;
        int blendRed = (blend >> 16) & 255;
        int blendGreen = (blend >> 8) & 255;
        int blendBlue = blend & 255;
        int minRed = Math.min((base >> 16) & 255, blendRed);
        int minGreen = Math.min((base >> 8) & 255, blendGreen);
        int minBlue = Math.min(base & 255, blendBlue);
        // An opaque base skips this and keeps the minimums with alpha 255; for base alpha 0 and
        // blend alpha 255, baseWeight is 0 and blendWeight 255, so each channel becomes the
        // blend's channel and alpha becomes 255.
        if (baseAlpha != 255) {
            int baseWeight = (baseAlpha * 255) / 255;
            int blendWeight = ((255 - baseWeight) * blendAlpha) / 255;
            minRed = clampChannel((minRed * baseWeight + blendRed * blendWeight) / 255);
            minGreen = clampChannel((minGreen * baseWeight + blendGreen * blendWeight) / 255);
            minBlue = clampChannel((minBlue * baseWeight + blendBlue * blendWeight) / 255);
            baseAlpha = clampChannel(baseWeight + blendWeight);
        }
        return (((baseAlpha << 24) | (minRed << 16)) | (minGreen << 8)) | minBlue;
    }

    private static int clampChannel(int value) {
        return value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Both arrays hold width*height pixels in row-major order; source acts as the base, target as
     * the blend, and target is overwritten with opaque results.
     */
    public static void applyDodgeBlend(int[] source, int[] target, int width, int height) {
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                int index = (y * width) + x;
                int sourceColor = source[index];
                int targetColor = target[index];
                target[index] = Color.argb(255, dodgeChannel(Color.red(sourceColor), Color.red(targetColor)), dodgeChannel(Color.green(sourceColor), Color.green(targetColor)), dodgeChannel(Color.blue(sourceColor), Color.blue(targetColor)));
            }
        }
    }

    private static int dodgeChannel(int base, int blend) {
        // blend is at most 255, so the divisor stays at least 1; base 100 with blend 128 gives
        // 12800/128+100 = 200, while blend 200 gives 457, which is capped to 255.
        int result = (base * blend) / (256 - blend) + base;
        if (result > 255) {
            return 255;
        }
        return result;
    }
}
